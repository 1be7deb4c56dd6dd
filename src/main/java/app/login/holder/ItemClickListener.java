/*
 * Receives child-view and whole-item clicks along with the item's adapter position.
 */
package app.login.holder;

import android.view.View;

public interface ItemClickListener {
    void onChildClick(View view, int position);

    void onItemClick(View view, int position);
}
