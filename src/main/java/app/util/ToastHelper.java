package app.util;

import android.widget.Toast;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

/**
 * 提示：时长可以是 Toast.LENGTH_SHORT/LENGTH_LONG，也可以是毫秒数（不短于3500毫秒按长提示）。
 * 新提示替换正在显示的提示。
 */
public final class ToastHelper {

    private static Toast current;

    private ToastHelper() {
    }

    public static void show(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(final CharSequence msg, final int duration) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancel();
                int length = (duration == Toast.LENGTH_LONG || duration >= 3500) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                current = Toast.makeText(Utils.getApp(), msg, length);
                current.show();
            }
        });
    }

    public static void showToast(CharSequence msg) {
        show(msg);
    }

    public static void showToast(CharSequence msg, int duration) {
        show(msg, duration);
    }

    public static void showToastWithDuration(CharSequence msg, int duration) {
        show(msg, duration);
    }

    public static void cancel() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
