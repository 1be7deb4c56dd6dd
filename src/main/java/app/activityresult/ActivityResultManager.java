/*
 * Routes activity results back to the callback that started each request. initialize creates the
 * single shared instance and registers activity and fragment lifecycle callbacks that forward
 * every result into dispatchResult. launchActivity starts an activity with the next request code
 * and records its handler under that code. When a result arrives, the matching handler is detached
 * from the host's lifecycle if it was wrapped, then run and dropped from the map; getInstance
 * stays null until initialize has run.
 */
package app.activityresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selmetix.init.component.ActivityLifecycle;
import com.selmetix.init.component.FragmentLifecycle;
import com.selmetix.util.startactivity.LifecycleResultAction;

import app.startup.ActivityLifecycleCallbacks;
import app.startup.FragmentLifecycleCallbacks;

import java.util.HashMap;
import java.util.Map;

public class ActivityResultManager {

    /**
     * Next request code to hand out, shared by all launches and raised by one after each
     * successful start: 33000, then 33001, and so on.
     */
    public static int requestCode = 33000;
    public static ActivityResultManager instance;
    /**
     * Keyed by request code; an entry lives from a successful launch until its result is
     * dispatched.
     */
    public final Map<Integer, ResultHandler> pendingResults = new HashMap<>();

    public static ActivityResultManager getInstance() {
        return instance;
    }

    public static boolean dispatch(ActivityResultManager manager,
                                   Object host,
                                   int requestCode,
                                   int resultCode,
                                   Intent data) {
        return manager.dispatchResult(host, requestCode, resultCode, data);
    }

    public static ActivityResultManager initialize() {
        // Only the first call builds the instance and registers the callbacks, so repeated calls
        // add no duplicate listeners and keep pending handlers.
        if (instance == null) {
            instance = new ActivityResultManager();

            ActivityLifecycle.getInstance().addLifecycleCallback(new ActivityLifecycleCallbacks() {
                @Override
                public boolean onActivityResult(Activity activity,
                                                int requestCode,
                                                int resultCode,
                                                Intent data) {
                    return dispatch(getInstance(), activity, requestCode, resultCode, data);
                }
            });

            FragmentLifecycle.getInstance().addLifecycleCallback(new FragmentLifecycleCallbacks() {
                @Override
                public boolean onFragmentActivityResult(FragmentManager fm,
                                                        Fragment fragment,
                                                        int requestCode,
                                                        int resultCode,
                                                        Intent data) {
                    return dispatch(getInstance(), fragment, requestCode, resultCode, data);
                }
            });
        }

        return instance;
    }

    public final boolean dispatchResult(Object host, int requestCode, int resultCode, Intent data) {
        // Codes this manager never issued return false; a known code returns true even when its
        // stored handler is null.
        if (pendingResults.containsKey(requestCode)) {
            ResultHandler handler = pendingResults.get(requestCode);

            if (handler == null)
                return true;

            // Wrapped handlers were added as lifecycle observers at launch, so they are removed
            // from the host before the result is delivered.
            if (handler instanceof LifecycleResultAction) {
                if (host instanceof FragmentActivity) {
                    FragmentActivity activity = (FragmentActivity) host;
                    activity.getLifecycle().removeObserver((LifecycleResultAction) handler);
                } else if (host instanceof Fragment) {
                    Fragment fragment = (Fragment) host;
                    fragment.getLifecycle().removeObserver((LifecycleResultAction) handler);
                }
            }

            handler.handleResult(resultCode, data);
            pendingResults.remove(requestCode);
            return true;
        }

        return false;
    }

    public void launchActivity(Activity activity, Intent intent, ResultHandler handler) {
        if (activity == null)
            return;

        try {
            if (activity instanceof FragmentActivity) {
                // On a FragmentActivity the handler is wrapped and observed on the activity's
                // lifecycle, and the wrapper is what gets stored and later dispatched.
                final LifecycleResultAction lifecycleAction = new LifecycleResultAction(handler);
                ((FragmentActivity) activity).getLifecycle().addObserver(lifecycleAction);
                handler = lifecycleAction;
            }

            activity.startActivityForResult(intent, requestCode);
            // Stored only after startActivityForResult returns, so a thrown exception leaves no
            // entry and does not advance the code.
            pendingResults.put(requestCode, handler);
            requestCode++;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void launchFromContext(Context from, Intent intent, ResultHandler handler) {
        // Contexts that are not activities are ignored, and the handler is never called.
        if (from instanceof Activity) {
            launchActivity((Activity) from, intent, handler);
        }
    }
}
