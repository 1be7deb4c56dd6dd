/*
 * Base activity that gives every subclass shared setup: screen adaptation, an optional
 * secure-window flag, status bar styling and layout inflation in onCreate, and a locale override
 * applied in attachBaseContext. It also filters text-selection menus down to copy, paste and
 * select-all. Copy and paste are gated behind a consent dialog that is either remembered or
 * granted once. The callback captured in onWindowStartingActionMode is the shared state the dialog
 * buttons use to replay the deferred click. Loading-dialog helpers post to the UI thread and skip
 * their work once the activity is finishing. APK install and splash navigation helpers round it
 * out.
 */
package com.selmetix.wfc.enterprise.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;

import com.selmetix.enterprise.R;
import com.selmetix.wfc.enterprise.dialog.LoadingDialog;
import com.selmetix.wfc.enterprise.dialog.WAlertDialog;
import com.selmetix.wfc.enterprise.events.AppBackgroundMsgEvent;

import org.greenrobot.eventbus.EventBus;

import app.contacts.AppPaths;
import app.contacts.ShotFlagStore;
import app.pinyin.LanguageUtils;
import app.util.SpUtil;
import app.pinyin.ScreenInfo;
import com.blankj.utilcode.util.BarUtils;
import com.selmetix.log.log1.Logger;
import app.startup.ActivityStack;
import app.base.common.util.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Returning 0 makes onCreate skip status bar styling and setContentView, leaving the subclass
     * to set its own content.
     */
    public abstract int getLayoutId();
    /**
     * Created in onCreate for every activity, with a horizontal bar, a download title and cancel
     * enabled.
     */
    public ProgressDialog progressDialog;
    /**
     * Looked up lazily from loadingDialog by setProgressText and then cached; loadingDialog is
     * created only once, so the cached view stays valid.
     */
    public TextView messageView;
    public LoadingDialog loadingDialog;
    /**
     * Set in onWindowStartingActionMode; while it is null, checkClipboardPermission returns false
     * and menu items run normally.
     */
    public ActionMode.Callback actionModeCallback;

    public BaseActivity getActivity() {
        return this;
    }
    public static void installApk(Context context, File file) {
        if (file == null || !file.exists())
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Logger.getInstance().logInfo("ApkLogger", "file location " + file.getAbsolutePath());
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
    public void installApkFromPath(String filePath){
        getActivity();
        installApk(this, new File(filePath));
    }

    /**
     * Finishing after starting the splash removes this activity from the back stack.
     */
    public void goToSplash() {
        getActivity();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
    public void onStateChanged(boolean foreground) {
    }

    /*处理剪切板管理黑名单机制的方法*/
    @Override
    public void onActionModeStarted(ActionMode mode) {
        // The menu is filtered before super runs, so the action mode continues with the reduced
        // menu.
        removeClipboardMenuItems(mode);
        super.onActionModeStarted(mode);
    }
    /**
     * Items are matched by their title text against the localized copy, paste and select-all
     * strings. Other ids are collected first and removed after the loop, because removing while
     * indexing would shift positions and skip items. A null mode is returned unchanged.
     */
    public ActionMode removeClipboardMenuItems(ActionMode mode) {
        if (mode != null) {
            Menu menu = mode.getMenu();
            ArrayList<Integer> removeIds = null;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                String title = item.getTitle().toString();
                if (title.equals(getString(R.string.copy_c))
                        || title.equals(getString(R.string.copy_v))
                        ||title.equals(getString(R.string.select_all))
                ) {
                    // Returning true from this listener consumes the click, so the action is
                    // deferred to the dialog; returning false lets normal handling perform it.
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            return checkClipboardPermission(mode, menuItem);
                        }
                    });

                } else {
                    if (removeIds == null) {
                        removeIds = new ArrayList<>();
                    }
                    removeIds.add(item.getItemId());
                }
            }
            if (removeIds != null) {
                for (Integer id : removeIds) {
                    menu.removeItem(id);
                }
            }
        }
        return mode;
    }

    /**
     * Returns true only when a consent dialog is shown. For example, on a first copy copyAllowKey
     * is absent, getBoolean defaults to false, the dialog opens and true defers the copy.
     * Select-all, stored consent or a null callback all give false.
     */
    private boolean checkClipboardPermission(ActionMode mode, MenuItem menuItem) {
        boolean result = false;
        String title = menuItem.getTitle().toString();
        if (actionModeCallback != null) {
            if (title.equals(getString(R.string.copy_c))) { // 进行本地剪切板的操作
                boolean copyAllowed = SpUtil.getInstance().getBoolean(AppPaths.copyAllowKey,false);
                if (!copyAllowed) {//  还未获取写入粘贴板的权限
                    WAlertDialog alertDialog = new WAlertDialog(this);
                    alertDialog.setTitle(getString(R.string.tips));
                    alertDialog.setMessage(getString(R.string.wirte_clipboard));
                    alertDialog.setTouchOutsideCancelable(false);
                    // Prohibit just closes the action mode, so the copy never happens.
                    alertDialog.setCancelButton(getString(R.string.prohibit), (dialog, which) -> mode.finish());
                    alertDialog.setNeutralButton(getString(R.string.allowed_this_time), (dialog, which) -> onCopyOnce(mode, menuItem, dialog, which));
                    // Allow performs the copy and stores consent, so the next copy skips the
                    // dialog.
                    alertDialog.setConfirmButton(getString(R.string.allow), (dialog, which) -> onCopyAlways(mode, menuItem, dialog, which));
                    alertDialog.show();
                    result = true;
                }
            } else if (title.equals(getString(R.string.copy_v))) {// 粘贴操作
                // Paste uses its own key, so granting copy does not grant paste.
                boolean pauseAllowed = SpUtil.getInstance().getBoolean(AppPaths.pauseAllowKey, false);
                if (!pauseAllowed) {//还未获取读取粘贴板的权限
                    WAlertDialog alertDialog = new WAlertDialog(this);
                    alertDialog.setTitle(getString(R.string.tips));
                    alertDialog.setMessage(getString(R.string.read_clipboard));
                    alertDialog.setTouchOutsideCancelable(false);
                    alertDialog.setCancelButton(getString(R.string.prohibit), (dialog, which) -> mode.finish());
                    alertDialog.setNeutralButton(getString(R.string.allowed_this_time), (dialog, which) -> onReadOnce(mode, menuItem, dialog, which));
                    alertDialog.setConfirmButton(getString(R.string.allow), (dialog, which) -> onReadAlways(mode, menuItem, dialog, which));
                    alertDialog.show();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * The allow-once variants replay the deferred click through the saved callback without storing
     * consent, so the dialog appears again next time.
     */
    private void onCopyOnce(ActionMode mode, MenuItem menuItem, DialogInterface dialog, int which) {
        actionModeCallback.onActionItemClicked(mode, menuItem);
    }

    private void onCopyAlways(ActionMode mode, MenuItem menuItem, DialogInterface dialog, int which) {
        actionModeCallback.onActionItemClicked(mode, menuItem);
        SpUtil.getInstance().putBoolean(AppPaths.copyAllowKey, true);
    }

    private void onReadOnce(ActionMode mode, MenuItem menuItem, DialogInterface dialog, int which) {
        actionModeCallback.onActionItemClicked(mode, menuItem);
    }

    private void onReadAlways(ActionMode mode, MenuItem menuItem, DialogInterface dialog, int which) {
        actionModeCallback.onActionItemClicked(mode, menuItem);
        SpUtil.getInstance().putBoolean(AppPaths.pauseAllowKey, true);
    }


    /** 重写此方法就会使activity不具有屏幕尺寸适配效果 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first, before any layout is set.
        ScreenInfo.adaptScreen(this);
        // 防截屏（隐藏设置中可禁用）
        if (ShotFlagStore.shotFlag == 1) {
            // FLAG_SECURE blocks screenshots and screen recording of this window; it is applied
            // only when shotFlag equals 1.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        if(getLayoutId() != 0){
            // For a nonzero layout id the status bar is styled before super.onCreate and the
            // layout is set right after.
            applyStatusBarStyle();
            super.onCreate(savedInstanceState);
            setContentView(getLayoutId());
        }else{
            super.onCreate(savedInstanceState);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.download_tips);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
    public final void applyStatusBarStyle() {
        // Below API 23 the status bar is made transparent; light mode, meaning dark icons, is
        // requested on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // < 23
            BarUtils.transparentStatusBar(this);
        }
        BarUtils.setStatusBarLightMode(this, true);
    }


    /**
     * Mutates the base's own Configuration object f in place. It then wraps the new context in the
     * app theme, and its applyOverrideConfiguration replaces any incoming override with f so the
     * chosen locale is not lost.
     */
    public static ContextThemeWrapper createLocalizedContext(Context base, Locale locale) {
        final Configuration f = base.getResources().getConfiguration();
        // 设置新的语言环境
        Context newBase;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            f.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            // This changes the process-wide default locale list, which affects any other code that
            // reads the default.
            LocaleList.setDefault(localeList);
            f.setLocales(localeList);
            newBase = base.createConfigurationContext(f);
        } else {
            f.setLocale(locale);
            newBase = base.createConfigurationContext(f);
        }
        // 创建一个新的 ContextThemeWrapper 对象，使用新的 Configuration 对象和主题样式 ID

        return new ContextThemeWrapper(newBase, R.style.AppTheme_NoActionBar_Main) {

            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                if (overrideConfiguration != null) {
                    // setTo copies every field of f, not only the locale, into the override.
                    overrideConfiguration.setTo(f);
                }
                super.applyOverrideConfiguration(overrideConfiguration);
            }
        };
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // A null locale means no override, and the base context is attached unchanged.
        Locale locale = LanguageUtils.getLocale();
       if(locale ==  null){
           super.attachBaseContext(newBase);
       }else{
           newBase = createLocalizedContext(newBase, locale);
           super.attachBaseContext(newBase);
       }
    }


    @Override
    public void onDestroy() {
        // The DESTROY event is posted before super.onDestroy, only when AppInfo reports the app is
        // not in the foreground and ActivityStack has no top activity.
        if (!AppInfo.isForeground() && (ActivityStack.getTopActivity() == null)) {
            AppBackgroundMsgEvent msgEvent = new AppBackgroundMsgEvent(AppBackgroundMsgEvent.STATE.DESTROY);
            EventBus.getDefault().post(msgEvent);
        }
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /** 保存actionModeCallback，剪切板权限确认后用它继续执行菜单操作 */
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // Each new action mode replaces the saved callback, which the consent dialog later uses to
        // run the menu item.
        actionModeCallback = callback;
        return super.onWindowStartingActionMode(callback);
    }
    /**
     * isFinishing is checked both before posting and inside the runnable, because the activity may
     * start finishing in between. Calling this when the dialog was never shown does nothing.
     */
    public void dismissLoading() {
        if (isFinishing()){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }
    public void setProgressText(String text) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        // The first call finds the TextView with id progressBar1 and disables
                        // outside-touch cancel. Text set while the dialog is not showing is
                        // discarded.
                        if (messageView == null) {
                            messageView = (TextView) loadingDialog.findViewById(R.id.progressBar1);
                            loadingDialog.setTouchOutsideCancelable(false);
                        }
                        messageView.setText(text);
                    }
                }
            }
        });
    }
    public void showLoading() {
        if (isFinishing()){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()){
                    return;
                }
                // Created lazily once and reused across show and dismiss cycles.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(BaseActivity.this, R.style.CustomProgressDialog);
                }
                if (!loadingDialog.isShowing()&& !isFinishing()) {
                    loadingDialog.show();
                }

            }
        });

    }
    /**
     * Hides the soft keyboard only when some view has focus, using the decor view's application
     * window token. Any exception is printed and swallowed.
     */
    public void hideKeyboard(){
        try{
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); /* 得到InputMethodManager的实例 */
            if (getCurrentFocus() != null && inputMethodManager != null){
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch(Exception exception){
            exception.printStackTrace();
        }
    }

}
