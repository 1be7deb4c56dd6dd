/*
 * Concrete holder that adds no behaviour to the click wiring in ClickViewHolder.
 */
package app.login.holder;

import android.view.View;

public class SimpleHolder<DataType> extends ClickViewHolder<DataType> {
    public SimpleHolder(View view) {
        super(view);
    }
}
