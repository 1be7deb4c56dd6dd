/*
 * Re-exports the utils_toast_view layout resource id as a constant.
 */
package cosmos.util;

import com.selmetix.enterprise.R;

public final class ToastIds {
    public static final int utils_toast_view = R.layout.utils_toast_view;
}
