/*
 * Turns a quote symbol into an integer market type code. getSymbolType asks CategoryQuery first
 * and falls back to resolveSymbolType only when that lookup reports -99. The fallback tests the
 * ending after the dot, then prefixes and, for numeric heads, numeric ranges, returning on the
 * first match. Because of this, branch order decides the result wherever rules overlap; -99 means
 * no type was found.
 */
package app.quote.util;

import android.text.TextUtils;

import app.category.CategoryQuery;
import app.util.TextUtil;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MarketTypeResolver {

    /**
     * 修正 代码自定义的类型
     * */
    public static HashMap<String, Integer> symbolTypeMap = new HashMap();

    static {
        // Seeds the override map with two entries; DJI.GI maps to 21, the same code the .GI rule
        // in resolveSymbolType gives.
        symbolTypeMap.put("DJI.GI", 21);
        new CacheHolder<String, String>();
        new CacheHolder<String, String>();
        new CacheHolder<String, Integer>();
        symbolTypeMap.put("AUDUSD.FX", 17);
    }

    public static int getSymbolType(String symbol) {
        int stockClazz = CategoryQuery.INSTANCE.getCategoryType(symbol);
        // -99 is the lookup's not-found value, the same one resolveSymbolType returns.
        if (stockClazz != -99) {
            return stockClazz;
        } else {
            return resolveSymbolType(symbol);
        }
    }

    public static int resolveSymbolType(String sssSymbol) {
        String sssSymbol1 =  sssSymbol;
        // Null and empty symbols return -99 before any suffix test.
        if (sssSymbol1 == null || sssSymbol1.length() < 1) {
            return -99;
        }
        // Futures suffixes are tested case-sensitively while prefixes are upper-cased. IF, IH or
        // IC on .CFE, or any CN prefix, gives 13; any T prefix on .CFE gives 26; the rest give 12.
        // For example, "CU.SHF" gives 12 and "TF.CFE" gives 26.
        if (sssSymbol1.endsWith(".SHF") || sssSymbol1.endsWith(".DCE") || sssSymbol1.endsWith(".SGE") || sssSymbol1.endsWith(".SG") || sssSymbol1.endsWith(".CZC") || sssSymbol1.endsWith(".CFE")) {
            if ((sssSymbol1.toUpperCase().startsWith("IF") || sssSymbol1.toUpperCase().startsWith("IH") || sssSymbol1.toUpperCase().startsWith("IC")) && sssSymbol1.endsWith(".CFE")) {
                return 13;
            } else if (sssSymbol1.toUpperCase().startsWith("CN")) {
                return 13;
            } else if ((sssSymbol1.toUpperCase().startsWith("TF") || sssSymbol1.toUpperCase().startsWith("TT") || sssSymbol1.toUpperCase().startsWith("T")) && sssSymbol1.endsWith(".CFE")) {
                return 26;
            } else {
                return 12;
            }
        } else if (sssSymbol1.endsWith(".LME") || sssSymbol1.endsWith(".IPE") || sssSymbol1.endsWith(".CBT") || sssSymbol1.endsWith(".CME") || sssSymbol1.endsWith(".NYM") || sssSymbol1.endsWith(".NYB") || sssSymbol1.endsWith(".BCE")) {
            return 12;
        } else if (sssSymbol1.endsWith(".LC")) {
            if (sssSymbol1.startsWith("ILC")) {
                return -99;
            }
            return -99;
        } else {
            // An NV.SH or NV.SZ anywhere in the symbol gives 18 before any range test.
            if (FormatUtils.isNvStockCode(sssSymbol1)) {
                return 18;
            }
            if (sssSymbol1.equalsIgnoreCase("ONS.IB")) {
                return 17;
            }
            if (sssSymbol1.endsWith(".CMX") || sssSymbol1.endsWith(".IDC")) {
                return 12;
            }
            // From here the symbol needs a dot; the head code, held in suffixes, is cut out by one
            // of the three rules below.
            int tlength = sssSymbol1.length();
            int iBr = sssSymbol1.indexOf(".");
            String suffixes = "";
            String market = "";
            if (-1 == iBr) {
                return -99;
            } else {
                market = sssSymbol1.substring(iBr + 1, tlength);
                int subLength = 0;
                int tUnderlineIndex = sssSymbol1.indexOf("_");
                int tVIndex = sssSymbol1.indexOf("V.");

                // With an underscore, the head is the text between the first underscore and the
                // first dot, so "A_123.SZ" gives "123". An underscore just before the dot, or
                // after it, leaves no head and returns -99.
                if (-1 != tUnderlineIndex) {
                    subLength = iBr - tUnderlineIndex;
                    if (subLength <= 1) {
                        return -99;
                    }//end-if
                    suffixes = sssSymbol1.substring(tUnderlineIndex + 1, iBr);
                } else if (-1 != tVIndex) {
                    // With V. inside, the head is everything before it. When the symbol starts
                    // with V., only a .N ending gives 41; any other ending leaves the head empty,
                    // which returns -99 below.
                    if (tVIndex > 0) {
                        suffixes = sssSymbol1.substring(0, tVIndex);
                    } else if (sssSymbol1.endsWith(".N")) {
                        return 41;
                    }
                } else {
                    // Without an underscore or V., the head is the text before the first dot, so
                    // "600000.SH" gives "600000".
                    suffixes = sssSymbol1.substring(0, sssSymbol1.indexOf("."));
                }

                if (suffixes == null) {
                    return -99;
                }
                if (suffixes.length() < 1) {
                    return -99;
                }
                // 0 is the fallback passed for a head that cannot be parsed, and the branches
                // below treat 0 as a non-numeric head.
                int redirector = TextUtil.parseIntOr(suffixes, 0);

                if (sssSymbol1.endsWith(".HK")) {
                    // HHIF is tested before the bare HHI prefix, so HHIF symbols give 13 while
                    // other HHI symbols give -99; the remaining .HK symbols give 38.
                    if (sssSymbol1.toUpperCase().startsWith("HSIF") || sssSymbol1.toUpperCase().startsWith("HHIF") || sssSymbol1.toUpperCase().startsWith("MCAF") || sssSymbol1.toUpperCase().startsWith("HTIF")) {
                        return 13;
                    } else if (sssSymbol1.toUpperCase().startsWith("HHI")) {
                        return -99;
                    } else {
                        return 38;
                    }
                } else if (isHiSymbol(sssSymbol1)) {
                    return 21;
                } else if (sssSymbol1.endsWith(".SG")) {
                    return 41;
                } else if (sssSymbol1.endsWith(".WI")) {
                    // For a non-numeric .WI head, a CI prefix gives 21 and a head ending in FI or
                    // RI gives 25, so "CUFI.WI" gives 25; numeric .WI heads give 21.
                    if (redirector == 0) {
                        if (sssSymbol1.startsWith("CI")) {
                            return 21;
                        } else {
                            String arrayCode[] = sssSymbol1.split("\\.");
                            if (arrayCode.length > 0) {
                                String CodeSymbol = arrayCode[0];
                                if (!TextUtils.isEmpty(CodeSymbol)) {
                                    if (CodeSymbol.endsWith("FI") || CodeSymbol.endsWith("RI")) {
                                        return 25;
                                    }
                                }
                            }
                        }
                        return -99;
                    } else {
                        return 21;
                    }
                } else if (sssSymbol1.endsWith(".SI")) {
                    return 21;
                } else if (isFundSymbol(sssSymbol1)) {
                    return 21;
                } else if (sssSymbol1.endsWith(".OC") || sssSymbol1.endsWith(".NQ")) {
                    return 39;
                } else if (sssSymbol1.endsWith(".FX") || sssSymbol1.endsWith(".EX")) {
                    return 17;
                } else if (sssSymbol1.equals("CNYX.CNI")) {
                    return 17;
                } else if (sssSymbol1.endsWith(".NM")) {
                    return 12;
                } else if (sssSymbol1.endsWith(".L") || sssSymbol1.endsWith(".N") || sssSymbol1.endsWith(".O") || sssSymbol1.endsWith(".A") || sssSymbol1.endsWith(".OO") || sssSymbol1.endsWith(".TW") || sssSymbol1.endsWith(".TWO")) {
                    return 41;
                } else if (sssSymbol1.endsWith(".XT")) {
                    // .XT symbols starting with XT give 54; other .XT symbols give 18.
                    if (sssSymbol1.startsWith("XT")) {
                        return 54;
                    } else {
                        return 18;
                    }
                } else if (sssSymbol1.endsWith(".OF")) {

                    // A J prefix in either case gives 43; other .OF symbols give 20.
                    if (sssSymbol1.startsWith("J") || sssSymbol1.startsWith("j")) {
                        return 43;
                    }

                    return 20;
                } else if (redirector > 0) {
                    // For numeric heads, .IB is excluded first. The ranges are then tried top to
                    // bottom and the first hit wins, so later ranges only see heads the earlier
                    // ones missed.
                    if (sssSymbol1.endsWith(".IB")) {
                        return -99;
                    }
                    if ((redirector >= 30001 && redirector <= 39999) || (redirector >= 580001 && redirector <= 580999)) {
                        return 20;
                    } else if ((redirector >= 900901 && redirector <= 900999) || (redirector >= 200001 && redirector <= 200999)) {
                        return 2;
                    } else if (sssSymbol1.endsWith(".SH") && redirector >= 1 && redirector <= 999) {
                        return 65;
                    } else if (sssSymbol1.endsWith(".SZ") && redirector >= 399001 && redirector <= 399999) {
                        return 65;
                    } else if ((redirector >= 150001 && redirector <= 150999) || (redirector >= 184600 && redirector <= 184799) || (redirector >= 500001 && redirector <= 509999) || (redirector >= 180001 && redirector <= 180999)) {

                        // Within these ranges, .SH and .SZ symbols give 77 when the head starts
                        // with 180 or 508, and 18 otherwise, so "180101.SH" gives 77; other
                        // suffixes give 20.
                        if ((sssSymbol1.endsWith(".SH") || sssSymbol1.endsWith(".SZ"))) {
                            if (suffixes.startsWith("180") || suffixes.startsWith("508")) {
                                return 77;
                            }
                            return 18;
                        }
                        return 20;
                    } else if ((redirector >= 159001 && redirector <= 159999)
                            || (redirector >= 510000 && redirector <= 519999)
                            || (redirector > 588000 && redirector < 589000)
                            || (redirector >= 560500 && redirector < 563000)) {
                        // For example, "510300.SH" falls in 510000 to 519999 and gives 18.
                        return 18;
                    } else if (redirector >= 160000 && redirector <= 169999) {
                        return 18;
                    } else if (sssSymbol1.endsWith(".SZ")
                            && ((redirector >= 9900 && redirector <= 9999) || (redirector >= 10000 && redirector <= 19999) || (redirector >= 100000 && redirector <= 109999) || (redirector >= 111000 && redirector <= 119999) || (redirector >= 120000 && redirector <= 129999))) {
                        return -99;
                    } else if (sssSymbol1.endsWith(".SH")
                            && ((redirector >= 9900 && redirector <= 9999) || (redirector >= 10000 && redirector <= 19999) || (redirector >= 20000 && redirector <= 29999) || (redirector >= 110000 && redirector <= 119999) || (redirector >= 120000 && redirector <= 129999) || (redirector >= 130000 && redirector <= 130999) || (redirector >= 136000 && redirector <= 136999) || (redirector >= 100000 && redirector <= 199999))) {
                        return -99;
                    } else if ((redirector >= 131800 && redirector <= 131999) || (redirector >= 202001 && redirector <= 204999)) {
                        return -99;
                    } else if ((sssSymbol1.endsWith(".OO") || sssSymbol1.endsWith(".00"))) {
                        return -99;
                    } else if (sssSymbol1.endsWith(".SH") && (sssSymbol1.startsWith("688") || sssSymbol1.startsWith("689"))) {
                        // For example, "688001.SH" gives 73 and "300001.SZ" gives 75.
                        return 73;
                    } else if (sssSymbol1.endsWith(".SZ") && sssSymbol1.startsWith("300")) {
                        return 75;
                    } else if (sssSymbol1.endsWith(".T")) {
                        return 41;
                    } else {
                        // Any remaining nine-character symbol gives 1, such as "600000.SH" or
                        // "000001.SZ".
                        if (sssSymbol1.length() == 9) {
                            return 1;
                        }
                        return -99;
                    }
                } else {
                    // Non-numeric heads ending in IB give 17 when any listed currency code appears
                    // anywhere in the symbol, such as "USDCNY.IB"; all other non-numeric heads
                    // give -99.
                    if (sssSymbol1.endsWith("IB")) {
                        if ((sssSymbol1.indexOf("CNY") != -1)
                                || (sssSymbol1.indexOf("USD") != -1)
                                || (sssSymbol1.indexOf("EUR") != -1)
                                || (sssSymbol1.indexOf("JPY") != -1)
                                || (sssSymbol1.indexOf("GBP") != -1)
                                || (sssSymbol1.indexOf("HKD") != -1)
                                || (sssSymbol1.indexOf("CAD") != -1)
                                || (sssSymbol1.indexOf("AUD") != -1)
                                || (sssSymbol1.indexOf("NZD") != -1)
                                || (sssSymbol1.indexOf("CHF") != -1)) {
                            return 17;
                        } else {
                            return -99;
                        }
                    } else {
                        return -99;
                    }
                }
            }
        }
    }



    public static boolean isHiSymbol(String tSymbol) {
        // The suffix test is case-sensitive, so a lowercase .hi gives false.
        if (tSymbol.endsWith(".HI")) {
            return true;
        } else {
            return false;
        }
    }



    public static boolean isFundSymbol(String symbol) {
        // TWII.TW is matched as a whole ending, unlike the other entries, which are endings after
        // a dot; .CS and .CSI are separate endings.
        if (symbol.endsWith(".SHB")
                || symbol.endsWith(".SZB")
                || symbol.endsWith(".GI")
                || symbol.endsWith(".CSI")
                || symbol.endsWith(".CS")
                || symbol.endsWith("TWII.TW")) {
            return true;
        } else {
            return false;
        }
    }
    public static class CacheHolder<K, V> {
        public CacheHolder() {
            new ConcurrentHashMap<K, V>();
        }
    }
}
