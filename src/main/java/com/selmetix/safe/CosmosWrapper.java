/*
 * Loads the cosmosWrapper native library once, when the class initializes. It exposes two session
 * calls that reach the native functions only if that load succeeded, and otherwise return -99.
 */
package com.selmetix.safe;

public class CosmosWrapper {

    public static boolean loaded;

    static
    {
        try
        {
            System.loadLibrary("cosmosWrapper");

            loaded = true;
        }catch(UnsatisfiedLinkError err)
        {
            err.printStackTrace();

            // A failed load is not fatal: the wrappers below check this flag instead of letting
            // native calls throw UnsatisfiedLinkError.
            loaded = false;
        }
    }

    public static int connectAndAuth(long session, String host, int authReportType, boolean isDomain)
    {
        if(loaded) return cosmosApiTwoConnectAndAuth(session, host, authReportType, isDomain);

        return -99;
    }

    public static int authSession(long session, boolean sync)
    {
        if(loaded) return cosmosApiTwoAuthSession(session, sync);

        return -99;
    }

    public static native int cosmosApiTwoAuthSession(long session, boolean sync);
    public static native int cosmosApiTwoConnectAndAuth(long session, String host, int authReportType, boolean isDomain);

}
