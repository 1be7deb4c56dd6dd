/*
 * Builds and shows an alert with a title, a message and up to three text buttons (cancel, neutral,
 * confirm) on a NoRestoreDialog. The button, title and message setters only store values in
 * fields, and refreshViews copies them into the views and the dialog each time showDialog runs, so
 * such changes take effect at the next show. initDialog builds the dialog, its views and a dismiss
 * Handler only on the main thread, and showWithTimeout likewise does nothing off it. Each button
 * click dismisses the dialog before calling its listener. As a LifecycleObserver, dispose runs on
 * ON_STOP, dismissing and dropping the dialog so the next show builds a new one.
 */
package com.selmetix.wfc.enterprise.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.selmetix.enterprise.R;

public class WAlertDialog implements LifecycleObserver {

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder() {
        }

    }

    /**
     * 恢复状态后自动关闭的Dialog
     */
    public static class NoRestoreDialog extends Dialog {

        public NoRestoreDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);
            dismiss();
        }
    }

    /**
     * The three button views and two dividers are looked up in inflateContentView and start GONE;
     * they stay null until a dialog is built on the main thread.
     */
    public TextView cancelButton;

    public TextView neutralButton;

    public TextView confirmButton;

    public Context context;

    /**
     * firstLine is shown only beside a visible cancel button, and secondLine only when confirm and
     * neutral are both visible; see updateDividers.
     */
    public View firstLine;

    public View secondLine;

    /**
     * Main-thread handler whose messages all dismiss the dialog; showDialog posts one after a
     * nonzero timeout.
     */
    public Handler handler;

    /**
     * buttonLayout and buttonLine are shown or hidden together by updateButtonsVisibility.
     */
    public LinearLayout buttonLayout;

    public View buttonLine;

    /**
     * Both flags default to true and are reapplied on every refresh, so they carry over to a
     * dialog rebuilt after dispose.
     */
    public boolean cancelable = true;

    public boolean canceledOnTouchOutside = true;

    /**
     * Copied into the views by refreshViews; titleText stays null until setTitle is called, which
     * leaves the title view's text empty.
     */
    public CharSequence messageText;

    public CharSequence titleText;

    public TextView messageView;

    public TextView titleView;

    public DialogInterface.OnDismissListener dismissListener;

    public DialogInterface.OnClickListener confirmListener;

    public DialogInterface.OnClickListener cancelListener;

    public DialogInterface.OnClickListener neutralListener;

    /**
     * A null text keeps a button hidden; the setters below replace a null argument with a default
     * string, so passing them an empty string is the way to hide a button.
     */
    public String cancelText;

    public String confirmText;

    public String neutralText;

    /**
     * Null before initDialog succeeds and after dispose.
     */
    public NoRestoreDialog dialog;

    /**
     * With a null context nothing is built; the dialog also stays null when constructed off the
     * main thread, and showDialog retries initDialog later.
     */
    public WAlertDialog(Context context) {
        if (context != null) {
            initDialog(context);
        }
    }

    /**
     * Dismisses before notifying, so the listener receives an already dismissed dialog (or null
     * after dispose) together with BUTTON_NEGATIVE.
     */
    private void onCancelClick(final DialogInterface.OnClickListener listener, final View view) {
        if (dialog != null) {
            dialog.dismiss();
        }

        if (listener != null) {
            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }


    /**
     * Same dismiss-then-notify order as onCancelClick.
     */
    private void onNeutralClick(final DialogInterface.OnClickListener listener, final View view) {
        if (dialog != null) {
            dialog.dismiss();
        }

        if (listener != null) {
            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    /**
     * Rewires the click listener on every refresh; a null or empty text hides the button, then the
     * dividers are recomputed from the current visibility of all three buttons.
     */
    public final void applyNeutralButton(String text, final DialogInterface.OnClickListener listener) {
        if (neutralButton != null) {
            neutralButton.setOnClickListener(v -> onNeutralClick(listener, v));
            neutralButton.setText(text);
            neutralButton.setTextColor(context.getResources().getColor(R.color.color_black));
            neutralButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            updateDividers();
        }
    }

    /**
     * A null listener is stored but not pushed to the dialog, so a listener already set on the
     * dialog stays in place.
     */
    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        if (dialog != null && this.dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
    }

    public void setTouchOutsideCancelable(boolean cancelable) {
        this.canceledOnTouchOutside = cancelable;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    /**
     * Stores the flag for later refreshes and applies it at once if the dialog exists;
     * setTouchOutsideCancelable works the same way.
     */
    public void setCancelable(final boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /**
     * Only stores the values, and the button appears at the next show. Example:
     * setCancelButton(null, l) shows the default cancel string, while setCancelButton("", l) hides
     * the button.
     */
    public void setCancelButton(String text, DialogInterface.OnClickListener listener) {
        this.cancelText = text != null ? text : context.getString(R.string.cancel);
        this.cancelListener = listener;
    }

    public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        this.neutralText = text != null ? text : context.getString(R.string.neutral);
        this.neutralListener = listener;
    }

    /**
     * Dismisses first, then reports BUTTON_POSITIVE to the listener.
     */
    private void onConfirmClick(final DialogInterface.OnClickListener listener, final View view) {

        if (dialog != null) {
            dialog.dismiss();
        }

        if (listener != null) {
            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }

    public void setConfirmButton(String text, DialogInterface.OnClickListener listener) {
        this.confirmText = text != null ? text : context.getString(R.string.sure);
        this.confirmListener = listener;
    }

    /**
     * A null or empty title falls back to the tips string resource.
     */
    public void setTitle(String title) {
        applyTitle(title);
    }

    public void setMessage(CharSequence message) {
        applyMessage(message == null ? "" : message);
    }

    /**
     * A timeout of 0 means there is no automatic dismiss.
     */
    public void show() {
        showWithTimeout(0);
    }

    public void showWithTimeout(long timeout) {
        // Off the main thread the call is ignored; nothing is posted to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showDialog(timeout);
        }
    }

    public final void applyTitle(CharSequence title) {
        titleText = TextUtils.isEmpty(title) ? context.getString(R.string.tips) : title;
    }

    public final void applyMessage(CharSequence message) {
        messageText = message;
    }

    /**
     * Order matters: each apply*Button call recomputes the dividers from the current visibility,
     * so only the state after the last call counts, and the button row is settled after all three.
     * The last three setters push the stored flags and listener into the current dialog.
     */
    public final void refreshViews() {

        if (titleView != null) {
            titleView.setText(titleText);
            titleView.setTextColor(context.getResources().getColor(R.color.color_black));
        }

        if (messageView != null) {
            messageView.setText(messageText);
            messageView.setTextColor(context.getResources().getColor(R.color.color_black));
        }

        applyConfirmButton(confirmText, confirmListener);
        applyNeutralButton(neutralText, neutralListener);
        applyCancelButton(cancelText, cancelListener);

        updateButtonsVisibility();
        setCancelable(cancelable);
        setTouchOutsideCancelable(canceledOnTouchOutside);
        setDismissListener(dismissListener);
    }

    /**
     * Runs on ON_STOP when registered with a Lifecycle. Clearing the confirm and cancel texts
     * keeps those buttons hidden on a later show unless they are set again; the neutral text,
     * title and message are kept.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void dispose() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;

        confirmText = null;
        cancelText = null;
    }

    /**
     * Used by the timeout handler; exceptions from dismiss are printed and not rethrown.
     */
    public void dismissDialog() {
        if (dialog == null) {
            return;
        }

        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the whole button row and its divider when all three buttons are GONE. Example: with
     * only confirm visible, the row stays shown.
     */
    public final void updateButtonsVisibility() {
        if (cancelButton.getVisibility() == View.GONE
                && neutralButton.getVisibility() == View.GONE
                && confirmButton.getVisibility() == View.GONE) {

            buttonLayout.setVisibility(View.GONE);
            buttonLine.setVisibility(View.GONE);

        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            buttonLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No dividers when zero or one button is visible; otherwise firstLine follows the cancel
     * button and secondLine needs both confirm and neutral. Example: cancel plus confirm gives
     * firstLine VISIBLE and secondLine GONE, and all three visible gives both VISIBLE.
     */
    public final void updateDividers() {
        if ((cancelButton.getVisibility() == View.GONE
                && confirmButton.getVisibility() == View.GONE
                && neutralButton.getVisibility() == View.GONE) ||
                (cancelButton.getVisibility() == View.VISIBLE
                        && confirmButton.getVisibility() == View.GONE
                        && neutralButton.getVisibility() == View.GONE) ||
                (confirmButton.getVisibility() == View.VISIBLE
                        && cancelButton.getVisibility() == View.GONE
                        && neutralButton.getVisibility() == View.GONE) ||
                (neutralButton.getVisibility() == View.VISIBLE
                        && cancelButton.getVisibility() == View.GONE
                        && confirmButton.getVisibility() == View.GONE)) {

            firstLine.setVisibility(View.GONE);
            secondLine.setVisibility(View.GONE);

        } else {
            if (cancelButton.getVisibility() == View.VISIBLE) {
                firstLine.setVisibility(View.VISIBLE);
            } else {
                firstLine.setVisibility(View.GONE);
            }

            if (confirmButton.getVisibility() == View.VISIBLE
                    && neutralButton.getVisibility() == View.VISIBLE) {
                secondLine.setVisibility(View.VISIBLE);
            } else {
                secondLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the context even off the main thread, so a later showDialog on the main thread can
     * build the dialog with it. The content view must be set before refreshViews, because the
     * refresh writes into the views that inflateContentView found.
     */
    public final void initDialog(final Context context) {
        this.context = context;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            dialog = new NoRestoreDialog(context, R.style.AlertDialogStyle);
            dialog.setContentView(inflateContentView(context));

            refreshViews();

            // Every message dismisses the dialog, whatever its what value.
            handler = new Handler(Looper.myLooper(), null) {
                @Override
                public void handleMessage(Message msg) {
                    dismissDialog();
                }
            };
        }
    }

    public final View inflateContentView(Context context) {
        // Inflated without a parent because it becomes the dialog's content view.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_common_dialog, null);

        view.setBackgroundResource(R.drawable.bg_rect_common_w_8);

        titleView = (TextView) view.findViewById(com.selmetix.enterprise.R.id.title);
        messageView = (TextView) view.findViewById(com.selmetix.enterprise.R.id.content);

        cancelButton = (TextView) view.findViewById(R.id.cancel);
        // Buttons and dividers start GONE; the apply*Button methods show a button only when its
        // text is non-empty.
        cancelButton.setVisibility(View.GONE);
        confirmButton = (TextView) view.findViewById(R.id.conform);
        confirmButton.setVisibility(View.GONE);
        neutralButton = (TextView) view.findViewById(R.id.neutral);
        neutralButton.setVisibility(View.GONE);

        secondLine = view.findViewById(R.id.line2);
        secondLine.setVisibility(View.GONE);
        firstLine = view.findViewById(R.id.line);
        firstLine.setVisibility(View.GONE);

        buttonLayout = (LinearLayout) view.findViewById(R.id.btn_layout);

        buttonLine = view.findViewById(R.id.btn_line);

        return view;
    }


    public final void showDialog(long timeout) {
        try {
            // Rebuilds the dialog after dispose, or when construction happened off the main
            // thread.
            if (dialog == null) {
                initDialog(context);
            }

            if (dialog != null) {
                // Refreshing before show applies the text and flags set since the last show.
                refreshViews();

                // A nonzero timeout schedules a dismiss that many milliseconds after show, e.g.
                // 3000 closes it about three seconds later.
                if (timeout != 0) {
                    dialog.show();
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(0, timeout);
                    }

                } else {
                    dialog.show();
                }

            }
        } catch (Exception e) {
            // Any exception from building or showing is printed and not rethrown.
            e.printStackTrace();
        }
    }


    public final void applyCancelButton(String text, final DialogInterface.OnClickListener listener) {

        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> onCancelClick(listener, v));
            cancelButton.setText(text);
            cancelButton.setTextColor(context.getResources().getColor(R.color.color_black));
            cancelButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            updateDividers();
        }
    }

    public final void applyConfirmButton(String text, final DialogInterface.OnClickListener listener) {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(v -> onConfirmClick(listener, v));
            confirmButton.setText(text);
            // The confirm text uses a fixed ARGB color literal, while the other buttons use the
            // color_black resource.
            confirmButton.setTextColor(0xff00aec7);
            confirmButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            updateDividers();
        }
    }

}
