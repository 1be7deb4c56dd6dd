/*
 * Long-click handler that reports its fixed flag to the navigation-bar screen and returns it as
 * the result.
 */
package app.contacts.ui;

import android.view.View;

import com.selmetix.wfc.enterprise.activity.NewActivityWithNaviBar;

public final class NaviBarLongClickListener implements View.OnLongClickListener {
    public final boolean enabled;

    public NaviBarLongClickListener(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean onLongClick(View view) {
        NewActivityWithNaviBar.isLongClickEnabled(enabled, view);
        // true marks the long click as consumed, so no further long-click handling runs.
        return enabled;
    }
}
