package app.net;

import com.selmetix.enterprise.R;

// Ids of the bundled server list resources (res/xml). They come from R: fixed values (0x7f110002..4)
// would fall in the type id the app's styles hold (0x7f11).
public final class ServerResourceIds {

    /**
     * Each field reads its id from R, so renaming or removing a resource fails compilation here.
     */
    public static final int skyserver = R.xml.skyserver;

    public static final int skyserver_test = R.xml.skyserver_test;

    public static final int skyserver_v6 = R.xml.skyserver_v6;

}
