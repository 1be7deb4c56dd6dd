/*
 * Long-click handler that reports its fixed flag to the landscape window screen and returns it as
 * the result.
 */
package app.contacts.ui;

import android.view.View;

import com.selmetix.wfc.enterprise.activity.NewWindowLandActivity;

public final class WindowLandLongClickListener implements View.OnLongClickListener {
    public final boolean enabled;

    public WindowLandLongClickListener(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean onLongClick(View view) {
        NewWindowLandActivity.isLongClickEnabled(enabled, view);

        // true marks the long click as consumed, so no further long-click handling runs.
        return enabled;
    }
}
