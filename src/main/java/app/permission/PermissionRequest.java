package app.permission;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.functions.Consumer;

/**
 * Asks for runtime permissions and reports whether all of them were granted:
 * {@code new PermissionRequest(activity).permissions(a, b).request(granted -> ...)}, or
 * {@code new PermissionRequest(activity).request(a, b).onGranted(granted -> ...)}.
 */
public class PermissionRequest {

    private static final String TAG = "PermissionRequest";

    private final FragmentActivity activity;
    private String[] permissions = new String[0];

    public PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public PermissionRequest(Fragment fragment) {
        this(fragment.requireActivity());
    }

    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(Callback callback) {
        if (allGranted()) {
            callback.onResult(true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions, 42);
    }

    public Pending request(String... permissions) {
        this.permissions = permissions;
        return new Pending();
    }

    /** A request whose answer goes to {@link #onGranted}. */
    public class Pending {
        public void onGranted(Consumer<Boolean> action) {
            request(granted -> {
                try {
                    action.accept(granted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private boolean allGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface Callback {
        void onResult(boolean granted);
    }

    /** Headless fragment that receives the answer of the system dialog. */
    public static class RequestFragment extends Fragment {
        Callback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                callback.onResult(granted);
            }
        }
    }
}
