/*
 * Re-exports string resource ids from the app's R class as constants with the same names, so code
 * in this package can use them without importing R. Each constant equals the matching R.string
 * field, read when this class is initialized.
 */
package cosmos.util;

import com.selmetix.enterprise.R;

public final class ResourceStrings {


    public static final int china_mobile = R.string.china_mobile;
    public static final int china_telecom = R.string.china_telecom;
    public static final int china_unicom = R.string.china_unicom;
    public static final int choose_emailbox = R.string.choose_emailbox;
    public static final int follow_system = R.string.follow_system;
    /**
     * There are two sets of weekday entries: the plain names and the week_ prefixed ones further
     * down. Each entry points at its own resource.
     */
    public static final int friday = R.string.friday;
    public static final int lifecycleflag = R.string.lifecycleflag;
    public static final int monday = R.string.monday;
    public static final int no_network = R.string.no_network;
    public static final int no_operator = R.string.no_operator;
    public static final int saturday = R.string.saturday;
    public static final int sunday = R.string.sunday;
    public static final int thursday = R.string.thursday;
    public static final int tuesday = R.string.tuesday;
    public static final int unknown_network = R.string.unknown_network;
    public static final int unrecognized = R.string.unrecognized;
    public static final int wap_network = R.string.wap_network;
    public static final int wednesday = R.string.wednesday;
    public static final int week_friday = R.string.week_friday;
    public static final int week_monday = R.string.week_monday;
    public static final int week_saturday = R.string.week_saturday;
    public static final int week_sunday = R.string.week_sunday;
    public static final int week_thursday = R.string.week_thursday;
    public static final int week_tuesday = R.string.week_tuesday;
    public static final int week_wednesday = R.string.week_wednesday;
}
