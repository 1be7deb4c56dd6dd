/*
 * Long-click handler that reports its fixed flag to the login screen and uses it as the consumed
 * result.
 */
package app.contacts.ui;

import android.view.View;

import com.selmetix.wfc.enterprise.activity.LoginActivity;

public final class LoginLongClickListener implements View.OnLongClickListener {
    public final boolean enabled;

    public LoginLongClickListener(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean onLongClick(View view) {
        LoginActivity.isLongClickEnabled(enabled, view);
        // true marks the long click as consumed, so no further long-click handling runs.
        return enabled;
    }
}
