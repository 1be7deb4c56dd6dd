/*
 * Holds a single fixed int used as the web view's SSL tip tag key.
 */
package app.webview.ids;

public final class WebviewTagIds {
    public static final int tag_webview_ssl_tip = 2131296827;
}
