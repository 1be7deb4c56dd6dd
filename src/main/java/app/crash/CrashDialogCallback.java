/*
 * Callback that receives a yes-or-no result about showing a crash dialog.
 */
package app.crash;

public interface CrashDialogCallback {

    void onResult(boolean show);
}
