/*
 * Static helpers that gather device, software, terminal and runtime info through InfoBuilder and
 * hand it to EagleManager under fixed event keys, plus timestamp formatting and a public-IP
 * lookup. The login flow runs fetchIpAndRecordLogin, then fetchInternetIp, whose callback calls
 * recordLogin; that waits 800 ms on EagleManager's handler and then posts terminal, hardware and
 * software events in that order. Each record method logs an error and returns when EagleManager
 * has no application. sessionId and userId are plain static fields, read at the moment the events
 * are built.
 */
package app.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.core.event.info.InfoBuilder;
import app.log.LogHelper;
import app.net.ServerListManager;
import app.util.DateFormats;
import app.util.TextUtil;
import app.http.HttpCallback;
import app.http.HttpUtil;
import app.core.util.env.AppEnvUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class EagleUtils {
    public interface IpCallback {
        void onIpResolved(String res);
    }

    /**
     * Produces 15 characters (yyMMddHHmmssSSS), and getCurrentTimeStamp relies on that length.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmssSSS");
    public static String sessionId;
    public static String userId;

    static {
        new HashMap<>();
        new HashMap<>();
    }

    /**
     * The four-digit year and the MMdd part of today's date are parsed as integers and added. The
     * sum is appended to "acme", and the result is Base64-encoded with default flags.
     */
    public static String buildAuthToken() {
        final String date = DateFormats.getInstance().format("yyyyMMdd");
        return Base64.encodeToString(("acme" + (TextUtil.parseInt(date.substring(0, 4)) + TextUtil.parseInt(date.substring(4, 8)))).getBytes(), 0);
    }

    public static String buildParamString(String key, Map param) {
        if (param == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("key&@&" + key);
        for (Object x : param.keySet()) {
            sb.append("@&@").append(x).append("&@&").append(param.get(x));
        }
        return sb.toString();
    }

    /**
     * Asks the server named by ServerListManager.eagleCServerName for the public IP and reports it
     * through cb. The method itself returns null on every path; with no server address it returns
     * before any request, and cb is never called.
     */
    public static String fetchInternetIp(final IpCallback cb) {
        String token = buildAuthToken();
        String serverAddr = ServerListManager.getInstance().getAddress(ServerListManager.eagleCServerName);
        if (TextUtils.isEmpty(serverAddr) || TextUtils.isEmpty(serverAddr)) {
            return null;
        }
        HttpUtil.get(String.format("%s/wcommserv/getInternetIP?token=%s", new Object[]{serverAddr, token}), null, null, new HttpCallback.StringCallback() {
            // A network failure reports a null IP to cb.
            public void onFailure(Call call, Exception e) {
                if (cb != null) {
                    cb.onIpResolved(null);
                }
            }

            public void handleResponse(Call call, Response response) {
                final String ip = parseResponse(call, response);
                LogHelper.debug("EagleUtils", " [EAGLE_C] get ip for eagle onSeccess = " + ip);
                HttpCallback.mainHandler.post(new Runnable() {
                    public void run() {
                        onSuccess(ip);
                    }
                });
                if (cb == null) {
                    return;
                }
                // A non-200 status or an empty body also reports null, so cb gets exactly one call
                // per completed request.
                if (response.code() != 200 || TextUtils.isEmpty(ip)) {
                    cb.onIpResolved(null);
                    return;
                }
                LogHelper.debug("EagleUtils", " [EAGLE_C] get ip for eagle response 000 = " + ip);
                cb.onIpResolved(ip);
            }



            public void onSuccess(String response) {
            }
        });
        return null;
    }

    /**
     * The login is recorded even when the lookup fails, with a null IP, but not when no server
     * address is configured.
     */
    public static void fetchIpAndRecordLogin(final String acc) {
        fetchInternetIp(new IpCallback() {
            public void onIpResolved(String ip) {
                recordLogin(acc, ip);
            }
        });
    }

    /**
     * Returns null if formatting throws.
     */
    public static String formatDate(Date date) {
        String returnDate = null;
        try {
            returnDate = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnDate;
    }

    public static String formatTime(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return formatDate(calendar.getTime());
    }

    /**
     * Falls back to epoch milliseconds as a decimal string when formatting failed or the result is
     * not 15 characters long, so the result is never empty.
     */
    public static String getCurrentTimeStamp() {
        String timeStamp = formatDate(new Date());
        if (TextUtils.isEmpty(timeStamp) || timeStamp.length() != 15) {
            timeStamp = "" + System.currentTimeMillis();
        }
        return timeStamp;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getUserId() {
        return userId;
    }

    public static boolean isSupported(Context context) {
        return AppEnvUtils.isNetworkAvailable();
    }

    public static void recordHardware(String acc) {
        recordHardwareInfo(acc);
    }

    public static void recordLogin(String acc, String extra) {
        scheduleLoginRecord(acc, extra);
    }

    public static void recordHardwareInfo(String acc) {
        if (EagleManager.getApplication() == null) {
            LogHelper.error(EagleManager.TAG, "recordHwInfo EagleC has not been init");
            return;
        }
        Map<String, String> map = InfoBuilder.buildHardwareInfo(acc);
        EagleManager.getInstance().postEvent("MOBILE_HW_INFO", map);
    }

    /**
     * Unlike the other record methods, this one goes straight to the uploader through recordEvent
     * rather than through the channel fan-out.
     */
    public static void recordRuntimeInfo() {
        if (EagleManager.getApplication() == null) {
            LogHelper.error(EagleManager.TAG, "recordRunTimeInfo EagleC has not been init");

            return;
        }
        Map<String, String> map = InfoBuilder.buildRuntimeInfo(getUserId());
        EagleManager.getInstance().recordEvent("MOBILE_RT_INFO", map);
    }

    public static void recordSoftware(String acc) {
        recordSoftwareInfo(acc);
    }

    public static void recordSoftwareInfo(String acc) {
        if (EagleManager.getApplication() == null) {
            LogHelper.error(EagleManager.TAG, "recordSWInfo EagleC has not been init");
            return;
        }
        Map<String, String> map = InfoBuilder.buildSoftwareInfo(acc);
        EagleManager.getInstance().postEvent("MOBILE_SW_INFO", map);
    }

    public static void recordTerminal(String acc, String sessionIdR, String extra) {
        recordTerminalInfo(acc, sessionIdR, extra);
    }

    public static void recordTerminalInfo(String acc, String sessionId, String extra) {
        if (EagleManager.getApplication() == null) {
            LogHelper.error(EagleManager.TAG, " recordLoginInfo EagleC has not been init");

            return;
        }
        Map<String, String> map = InfoBuilder.buildTerminalInfo(acc, sessionId, extra);
        EagleManager.getInstance().postEvent("MOBILE_TERMINAL", map);
    }

    /**
     * The runnable is scheduled only when EagleManager has an application; otherwise nothing is
     * recorded. sessionId is read when the runnable runs, 800 ms later, not at scheduling time.
     */
    public static void scheduleLoginRecord(final String acc, final String extra) {
        EagleManager.getInstance().postDelayed(new Runnable() {
            public void run() {
                String sessionId = getSessionId();
                recordTerminal(acc, sessionId, extra);
                recordHardware(acc);
                recordSoftware(acc);
            }
        }, 800);
    }

    public static void setSessionId(String sessionId) {
        EagleUtils.sessionId = sessionId;
    }
}
