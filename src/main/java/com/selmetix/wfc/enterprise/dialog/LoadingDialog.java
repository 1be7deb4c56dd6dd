/*
 * Shows a dialog with the dialog_loading layout that ignores taps outside it by default; callers
 * can turn outside-tap cancelling back on.
 */
package com.selmetix.wfc.enterprise.dialog;

import android.app.Dialog;
import android.content.Context;

import com.selmetix.enterprise.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        // Theme id 0 lets Dialog fall back to the context's default dialog theme.
        this(context, 0);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupContent(context);
    }

    public final void setupContent(Context context) {

        setContentView(R.layout.dialog_loading);

        setCanceledOnTouchOutside(false);

    }

    public void setTouchOutsideCancelable(boolean cancelable){
        setCanceledOnTouchOutside(cancelable);
    }

}
