/*
 * Holds string resource ids as int literals, so each is a compile-time constant usable in switch
 * labels. Unlike R references, they do not follow a rebuild, so each value has to match the id the
 * build assigns to the resource of that name.
 */
package app.net;

// Ids of the string resources.
public final class StringResourceIds {

    /**
     * Ids are not consecutive (2131755008 is followed by 2131755011), so a new entry cannot be
     * derived from a neighbour.
     */
    public static final int GOV_WEB_SERVER_TEST = 2131755008;
    public static final int SPEED_POOL_WIND_APP_TEST = 2131755011;
    public static final int WFT_WEB_SERVER_DEV = 2131755012;
    public static final int WFT_WEB_SERVER_TEST = 2131755013;

    public static final int account_disabled_tip = 2131755043;

    public static final int account_expired_tip = 2131755044;

    public static final int account_not_bound = 2131755046;

    public static final int account_password_error = 2131755047;

    public static final int account_unable_record = 2131755048;

    public static final int data_format_error = 2131755095;

    public static final int data_parsing_error = 2131755096;

    public static final int data_request_timeout = 2131755097;

    public static final int error_check_relogin = 2131755114;

    public static final int gps_positioning_shutdown = 2131755135;

    public static final int invalid_data = 2131755166;

    public static final int location_request_timeout = 2131755171;

    public static final int login_success = 2131755273;

    public static final int network_connection_failed = 2131755350;

    public static final int network_in_connection = 2131755352;

    public static final int no_data = 2131755355;

    /**
     * Listed after no_data though its id is lower; order here does not matter, only the value.
     */
    public static final int no_account_exists = 2131755354;

    public static final int password_error = 2131755370;

    public static final int request_format_error = 2131755413;

    public static final int server_connection_failed = 2131755420;

    public static final int server_error = 2131755421;

    public static final int server_login_failed = 2131755422;

    public static final int sky_return_timeout = 2131755427;

    public static final int terminal_account_tip = 2131755446;

    public static final int unknown_error = 2131755457;

}
