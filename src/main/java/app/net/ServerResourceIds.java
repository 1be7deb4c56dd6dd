package app.net;

// Ids of the bundled server list resources.
public final class ServerResourceIds {

    public static final int skyserver = 2131951618;

    public static final int skyserver_test = 2131951619;

    public static final int skyserver_v6 = 2131951620;

}
