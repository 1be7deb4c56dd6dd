/*
 * Static lookup tables filled once when the class loads. markets gives each market name a
 * position, and marketNames maps those positions to names. rules maps numeric rule ids to a
 * MarketRule holding the start of a code range, a digit count and an exchange prefix. decodeVarint
 * reads a short big-endian number packed seven bits per byte.
 */
package speed.market;

import speed.model.MarketRule;

import java.util.HashMap;
import java.util.Map;

public class MarketTable {

    /** 市场划分 */
    public static String[] markets = {
            "SH","SZ","HK","IB","DQ","OF","WI","MI","SI","XI",
            "CI","IL","HI","GI","NM","US","SG","OV","ZC","CRB",
            "IR","FX","CZC","DCE","SHF","IPE","NYM","ME","CFF"
    };

    /** 市场 name */
    public static Map<Integer, String> marketNames = new HashMap<>();
    /** 交易规则 */
    public static Map<Integer, MarketRule> rules;

    static {

        // Each array index becomes its key, so getMarketName(0) returns "SH" and getMarketName(28)
        // returns "CFF".
        for (int num = 0; num< markets.length; ++num) {
            marketNames.put(num, markets[num]);
        }

        rules = new HashMap<>();

        // The arguments are the id, first code, last code, digits, diff value and prefix, in the
        // order the MarketRule constructor takes them.
        rules.put(3, new MarketRule(3, 0, 999, 6, 100, "SH"));
        rules.put(4, new MarketRule(4, 399000, 399999, 6, 100, "SZ"));

        for (int m=60; m<=69; ++m){
            // Ids 60 to 69 each cover a block of 100 codes starting at 600000; for example, m=61
            // gives 600100 to 600199.
            rules.put(m, new MarketRule(m, (m%60)*100+600000, (m%60+1)*100+600000-1, 6, 100, "SH"));
        }
        for (int m=40; m<=49; ++m){
            // Ids 40 to 49 cover 100-code blocks from 601000; for example, m=42 gives 601200 to
            // 601299.
            rules.put(m, new MarketRule(m, (m%40)*100+601000, (m%40+1)*100+601000-1, 6, 100, "SH"));
        }

        // SZ
        for (int m=30; m<=39; ++m){
            // Ids 30 to 39 cover 100-code blocks from 0; for example, m=33 gives 300 to 399.
            rules.put(m, new MarketRule(m, (m%30)*100+0, (m%30+1)*100-1, 6, 100, "SZ"));
        }

        rules.put(2, new MarketRule(2, 2000, 2999, 6, 100, "SZ"));

        rules.put(50, new MarketRule(50, 500000, 500999, 6, 1000, "SH"));
        rules.put(18, new MarketRule(18, 184000, 184999, 6, 1000, "SZ"));
        rules.put(58, new MarketRule(58, 580000, 580999, 6, 1000, "SH"));
        rules.put(59, new MarketRule(59, 580900, 580999, 6, 1000, "SH"));
        rules.put(5, new MarketRule(5, 30000, 31999, 6, 1000, "SZ"));
        rules.put(6, new MarketRule(6, 38000, 39999, 6, 1000, "SZ"));
        rules.put(7, new MarketRule(7, 900900, 900999, 6, 1000, "SH"));
        rules.put(20, new MarketRule(20, 200000, 209999, 6, 1000, "SZ"));
        rules.put(16, new MarketRule(16, 160000, 169999, 6, 1000, "SZ"));
        rules.put(19, new MarketRule(19, 150000, 159999, 6, 1000, "SZ"));
        rules.put(51, new MarketRule(51, 510000, 510999, 6, 1000, "SH"));
        // HK
        rules.put(100, new MarketRule(100, 0, 4999, 4, 1000, "HK"));
        // Rules 29, 121 and 122 take the whole six-digit span 0 to 999999, so only their prefix
        // and id set them apart.
        rules.put(29, new MarketRule(29, 0, 999999, 6, 10000, "OF"));
        rules.put(121, new MarketRule(121, 0, 999999, 6, 100, "SZ"));
        rules.put(122, new MarketRule(122, 0, 999999, 6, 100, "SH"));
        // Rules 111 to 114 share the range 800000 to 899999 and differ only in prefix.
        rules.put(111, new MarketRule(111, 800000, 899999, 6, 100, "SI"));
        rules.put(112, new MarketRule(112, 800000, 899999, 6, 100, "CI"));
        rules.put(113, new MarketRule(113, 800000, 899999, 6, 100, "WI"));

        rules.put(114, new MarketRule(114, 800000, 899999, 6, 100, "XI"));
        rules.put(115, new MarketRule(115, 130000, 899999, 6, 100, "MI"));
    }

    /**
     * Any key outside 0 to 28 returns null.
     */
    public static String getMarketName(int market) {
        return marketNames.get(market);
    }

    /**
     * 解析变长整数，每字节取低7位
     */
    public static int decodeVarint(int len, byte[] tmp) {

        // Byte 0 is skipped and len counts it, so len 2, 3 and 4 decode 1, 2 and 3 payload bytes,
        // high bits first. For example, len 3 with tmp[1]=0x01 and tmp[2]=0x05 gives (1<<7)+5 =
        // 133. Any other len returns 0.
        if (len == 2) {
            return tmp[1]&0x7F;
        } else if (len == 3) {
            return ((tmp[1]&0x7F)<<7) + (tmp[2]&0x7F);
        } else if (len == 4) {
            return ((((tmp[1]&0x7F)<<7) + (tmp[2]&0x7F))<<7) + (tmp[3]&0x7F);
        }
        return 0;
    }
}
