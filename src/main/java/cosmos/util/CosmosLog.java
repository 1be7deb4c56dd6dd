/*
 * Writes log lines under two fixed tags through the shared Logger, after joining the arguments
 * into one line. logCosmos and logCosmosMessage both use the SpeedCosmos tag.
 */
package cosmos.util;

import com.selmetix.log.log1.Logger;

/**
 * Cosmos 日志封装。
 */
public class CosmosLog {

    private static final String SPEED = "SpeedCosmos";
    private static final String INDICATOR = "SpeedCosmosIndicator";


    public static void logCosmos(Object... messages) {

        logCosmosMessage(messages);
    }

    public static void logIndicator(Object... messages) {

        String text = joinArgs(messages);
        Logger.getInstance().logInfo(INDICATOR, text);
    }

    public static void logCosmosMessage(Object... messages) {

        String text = joinArgs(messages);
        Logger.getInstance().logInfo(SPEED, text);
    }

    /**
     * Separates arguments with single spaces and prints null as "null". For example, ("a", 1,
     * null) gives "a 1 null", and no arguments give an empty string.
     */
    public static String joinArgs(Object... messages) {

        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < messages.length; index++) {
            if (index > 0) {
                builder.append(" ");
            }
            builder.append(messages[index]);
        }
        return builder.toString();
    }
}
