/*
 * Fluent builder for an alert-style dialog: each setter returns the builder so calls chain, and
 * show displays the result. CrashHandler attaches it to the top activity, sets title, message,
 * outside-touch behaviour and a positive button, then calls show.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

public interface DialogBuilder {

    DialogBuilder attachTo(Context context);

    DialogBuilder setCancelable(boolean cancelable);

    DialogBuilder setCanceledOnTouchOutside(boolean cancel);

    DialogBuilder setIcon(int icon);

    DialogBuilder setTitle(String title);

    DialogBuilder setMessage(String message);

    @SuppressWarnings("unused")
    DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener);

    @SuppressWarnings("unused")
    DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener);

    void show();

}
