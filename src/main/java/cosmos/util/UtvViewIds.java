/*
 * Re-exports four view ids from R.id under the same names, one for each of the bottom, left, right
 * and top icon views.
 */
package cosmos.util;

import com.selmetix.enterprise.R;

public final class UtvViewIds {

    public static final int utvBottomIconView = R.id.utvBottomIconView;
    public static final int utvLeftIconView = R.id.utvLeftIconView;
    public static final int utvRightIconView = R.id.utvRightIconView;
    public static final int utvTopIconView = R.id.utvTopIconView;

}
