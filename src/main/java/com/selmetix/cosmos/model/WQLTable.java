/*
 * Gathers fixed string constants that name tables for queries to target. Plain names such as day,
 * minute or TICK sit beside longer paths that use a dotted prefix and slash-separated segments.
 * The class has no state or methods, so each constant is read by name and its text is used exactly
 * as written.
 */
package com.selmetix.cosmos.model;

public class WQLTable {

    public final static String STOCK_NEW_HIGH = "DerivativeMixDataNew.stock_new_high";

    public final static String STOCK_UP_ROAD = "DerivativeMixDataNew.stock_up_road";

    /**
     * Letter case differs between these names (AUCTION beside day), and the values keep that case,
     * so any equals comparison against them is case-sensitive.
     */
    public final static String TABLE_AUCTION = "AUCTION";
    public final static String TABLE_DAY = "day";
    public final static String TABLE_DAYEXT = "dayEXT";
    public final static String TABLE_MINUTE = "minute";
    public final static String TABLE_TICK = "TICK";
    public final static String TABLE_STEP = "step";
    public final static String TABLE_ASKBIDINTENTIONS = "ASKBIDINTENTIONS";
    public final static String TABLE_ORDERQUEUE = "orderqueue";
    public final static String TABLE_MONEYFLOW = "moneyflow";
    public final static String TABLE_PRETRADING = "pretrading";
    /**
     * The whole path, both segments and the slash between them, is one string, so callers get it
     * unchanged.
     */
    public final static String TABLE_DISTRIBUTION = "DerivativeMixDataNew.CHGRNG_DISTRIBUTION/distribution";
    public final static String TABLE_LIMITUP_COUNT = "DerivativeMixDataNew.market_temperature/limitup_count";
    public final static String TABLE_LONG_SHORT_CONTRAST = "DerivativeMixDataNew.market_temperature/long_short_contrast";
    public final static String TABLE_SHSC_MF_MINUTE = "DerivativeMixDataNew.SHSC/SHSC_MF_minute";
    public final static String TABLE_LIMIT_STATUS = "DerivativeMixDataNew.limit_status";
    public final static String TABLE_SHSC = "DerivativeMixDataNew.shsc";
    public final static String TABLE_F5REPORTDATA = "F5.F5ReportData";
    public final static String TABLE_LIANGBI_INTRADAY = "LIANGBI_INTRADAY";
    public final static String TABLE_L2_MF_INTRADAY = "L2_MF_INTRADAY";
    public final static String TABLE_LINGXIAN_MINUTE = "LINGXIAN_MINUTE";
    public final static String TABLE_L2_ORDERS_STAT_INTRADAY = "L2_ORDERS_STAT_INTRADAY";
    public final static String TABLE_HKBROKER = "brokerqueue/askbidBroker"; //香港经纪队列
    public final static String TABLE_REVSGBYWINDCODE = "STDCFGIV.REVSGBYWINDCODE";

    public final static String WARRANT = "QuoteData.PageWAC/Warrant";                //权证
    /**
     * The '...' segment is part of the literal value; nothing in this class fills it in.
     */
    public final static String WATCHLISTDATA = "cosmoswatchlist.user/watchlist/.../watchlistdata";
    public final static String WATCHLIST = "cosmoswatchlist.user/watchlist/watchlist";
    public final static String TABLE_COMPOSITION = "STDCFGIV.SYSGRPINFO/.../COMPOSITION";
}
