/*
 * Routes connection setup to SpeedApi or CosmosApi depending on the static proxyEnabled flag. The
 * flag starts false, so by default status listeners and addresses go to CosmosApi. The class also
 * holds a fixed list of status codes and a ready flag, both set when the class loads.
 */
package cosmos.business;

import com.selmetix.cosmos.api.CosmosApi;

import cosmos.cache.CosmosCallback;
import cosmos.util.CosmosLog;
import app.speed.SpeedApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CosmosBusiness {
    /**
     * Filled once in the static block; the list is mutable and shared by all callers.
     */
    public static final List<Integer> validStatusCodes = new ArrayList();

    public static boolean proxyEnabled;
    public static boolean ready;

    static {
        new HashMap<>();
        validStatusCodes.add(Integer.valueOf(235));
        validStatusCodes.add(Integer.valueOf(237));
        validStatusCodes.add(Integer.valueOf(238));
        validStatusCodes.add(Integer.valueOf(239));
        validStatusCodes.add(Integer.valueOf(240));
        validStatusCodes.add(Integer.valueOf(241));
        validStatusCodes.add(Integer.valueOf(552));
        validStatusCodes.add(Integer.valueOf(553));
        validStatusCodes.add(Integer.valueOf(236));
        validStatusCodes.add(Integer.valueOf(242));

        proxyEnabled = false;
        ready = false;
    }

    public static boolean isReady() {
        return ready;
    }


    public static boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public static void registerStatusListener(CosmosCallback<Integer> cb) {
        if (isProxyEnabled()) {
            SpeedApi.addConnListener(cb);
            return;
        }
        CosmosApi.registerStatusListener(cb);
    }

    /**
     * A grade longer than 5 characters is cut to its first 3 for the log only: "ABCDEFG" logs as
     * "ABC", while "ABCDE" logs whole. The proxy path sends secondGrades and expiration but no
     * grade, the direct path sends the full grade, and flexibleGrade is only logged.
     */
    public static void setIpPort(String ip, int port, String grade, List<Integer> secondGrades, String expiration, boolean flexibleGrade) {
        String displayGrade = null;
        if (grade != null && grade.length() > 5) {
            displayGrade = grade.substring(0, 3);
        } else {
            displayGrade = grade;
        }
        CosmosLog.logCosmosMessage("CosmosBusiness setIpPort", ip, Integer.valueOf(port), displayGrade, secondGrades, expiration, Boolean.valueOf(flexibleGrade));
        if (isProxyEnabled()) {
            SpeedApi.connectIpPort(ip, port, secondGrades, expiration);
        } else {
            CosmosApi.setIpPort(ip, port, grade);
        }
    }

}
