package app.base.util.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.PermissionUtils;

import java.util.List;

/**
 * 运行时权限：已授予时直接回调，否则申请（被拒过时先说明理由）。
 */
public final class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionGot();

        void onPermissionDenied(String permission);

        void onPermissionDeniedAndNeverAskAgain();
    }

    private PermissionHelper() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Context context, String permission, PermissionCallback callback, String rationale) {
        requestPermissions(context, new String[]{permission}, callback, true, rationale);
    }

    public static void requestPermissions(Context context, String[] permissions, PermissionCallback callback, String rationale) {
        requestPermissions(context, permissions, callback, true, rationale);
    }

    public static void requestPermissions(Context context, String[] permissions, final PermissionCallback callback,
                                          boolean showRationale, final String rationale) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= hasPermission(context, permission);
        }
        if (granted) {
            callback.onPermissionGot();
            return;
        }
        PermissionUtils request = PermissionUtils.permission(permissions)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        for (String permission : permissions) {
                            if (!hasPermission(context, permission)) {
                                return;
                            }
                        }
                        callback.onPermissionGot();
                    }

                    @Override
                    public void onDenied(List<String> deniedForever, List<String> denied) {
                        if (!deniedForever.isEmpty()) {
                            callback.onPermissionDeniedAndNeverAskAgain();
                        } else {
                            callback.onPermissionDenied(denied.isEmpty() ? null : denied.get(0));
                        }
                    }
                });
        if (showRationale && !TextUtils.isEmpty(rationale)) {
            request.rationale((activity, shouldRequest) -> new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> shouldRequest.again(true))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> shouldRequest.again(false))
                    .show());
        }
        request.request();
    }
}
