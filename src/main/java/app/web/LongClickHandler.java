/*
 * Long-click listener that passes its fixed flag through WebFragment2.handleLongClick and returns
 * it, so true consumes the long click.
 */
package app.web;

import android.view.View;

public final class LongClickHandler implements View.OnLongClickListener {
    public final boolean enabled;

    public LongClickHandler(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean onLongClick(View view) {
        boolean z = this.enabled;
        WebFragment2.handleLongClick(z, view);
        return z;
    }
}
