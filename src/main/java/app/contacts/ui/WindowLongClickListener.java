/*
 * Long-click handler that reports its fixed flag to the window screen and returns it as the
 * result.
 */
package app.contacts.ui;

import android.view.View;

import com.selmetix.wfc.enterprise.activity.NewWindowActivity;

public final class WindowLongClickListener implements View.OnLongClickListener {
    public final boolean enabled;

    public WindowLongClickListener(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean onLongClick(View view) {
        NewWindowActivity.isLongClickEnabled(enabled, view);
        // true marks the long click as consumed, so no further long-click handling runs.
        return enabled;
    }
}
