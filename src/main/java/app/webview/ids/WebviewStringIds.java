/*
 * Fixed int constants, one for each web-view string: SSL warnings, download notices, permission
 * explanations and image-source choices. Nothing computes these values, so any change must be made
 * here by hand.
 */
package app.webview.ids;

public final class WebviewStringIds {
    /**
     * Every member is static, so no instance is needed to read them.
     */
    public WebviewStringIds() {
    }

    /**
     * Constants for the SSL certificate prompt and its outcomes.
     */
    public static final int ssl_cancel = 2131755429;
    public static final int ssl_certificate_error = 2131755430;
    public static final int ssl_date_invalid = 2131755431;
    public static final int ssl_expired = 2131755432;
    public static final int ssl_idmismatch = 2131755433;
    public static final int ssl_notyetvalid = 2131755434;
    public static final int ssl_ok = 2131755435;
    public static final int ssl_tip = 2131755436;
    public static final int ssl_untrusted = 2131755437;

    /**
     * Confirm, download, permission and image-picker strings.
     */
    public static final int sure = 2131755440;
    public static final int download_size = 2131755106;
    public static final int download_name_size = 2131755104;
    public static final int webshelL_permission_rationale_camera_storage = 2131755477;
    public static final int webshell_permission_rationale_camera = 2131755481;
    public static final int webshell_permission_rationale_storage = 2131755483;

    public static final int webshell_permission_picture_storage_refuse = 2131755480;

    public static final int webshell_choose_image = 2131755479;
    public static final int webshell_choose_album = 2131755478;
    public static final int webshell_take_photo = 2131755484;
    public static final int download_remind = 2131755105;
}
