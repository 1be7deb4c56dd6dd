/*
 * String keys for per-callback parameters. callbackSerialKey is where CallbackHelper caches a
 * callback's serial number.
 */
package cosmos.cache;

public class CosmosKeys {
    public static String sectorRankingKey = "REQ_SECTOR_PAGED_RANKING_LIST";
    public static String indQeHistoryKey = "REQ_IND_QE_HISTORY_4";
    public static String pushLatencyKey = "PUSH_LATENCY";
    public static String callbackSerialKey = "CALLBACK_SERIALNUM";
}
