/*
 * Wraps the OneLogin SDK's one-key login flow behind a lazily created singleton. The constructor
 * probes for the SDK class by reflection and initialises it with the configured app id. login,
 * registerAppId, isReady and dismissAuthActivity each re-check that availability first. login
 * throttles rapid taps, then requestToken retries up to five times, 200 ms apart, until the SDK
 * reports successful init and a valid pre-fetched token. It then registers the custom footer and
 * header views, builds a theme config from the current theme, language and agreement settings, and
 * asks the SDK for a token. The JSON result becomes a token/processid/authcode map or an error,
 * delivered to the callback on the UI thread.
 */
package app.login.onekey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OLLanguageType;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.config.UserInterfaceStyle;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.selmetix.login.constant.model.AgreementConfig;
import com.selmetix.login.constant.model.ThemeConfig;
import com.selmetix.login.ui.widget.OneKeyOtherLoginView;
import com.selmetix.login.ui.widget.OneKeyTopView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import app.callback.ValueCallback2;
import app.login.click.ClickThrottle;
import app.login.click.LoginLogger;
import app.login.click.LoginToast;
import login.page.LoginHost;
import app.login.res.ColorRes;
import app.login.res.LoginApi;
import app.login.res.ResIds;
import app.login.status.LoginLanguage;
import app.login.ui.phone.AgreementChecker;
import login.config.model.LoginSupportConfig;
import login.config.model.SliderOffsetHelper;
import login.agreement.AgreementDialogListener;
import app.util.ResourceUtils;
import app.util.ThreadHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 一键登录
 */
public class OneKeyLogin {
    /**
     * Cached result of the reflection probe in isSdkAvailable; once true it is never reset, while
     * a false value makes each later check probe again.
     */
    public boolean sdkAvailable = false;

    private OneKeyLogin() {
        // Skipping init when the SDK class is absent keeps the singleton constructible;
        // sdkAvailable then stays false.
        if (!isSdkAvailable()) {
            return;
        }
        Context appContext = LoginApi.INSTANCE.getContext();
        initSdk(appContext);
    }

    public static class InstanceHolder {
        /**
         * Holder idiom: INSTANCE, and with it the constructor's SDK init, is created only on the
         * first access to this class, and JVM class initialisation prevents double construction.
         */
        public static final OneKeyLogin INSTANCE = new OneKeyLogin();

        public static OneKeyLogin getInstance() {
            return INSTANCE;
        }
    }

    /**
     * The first call here triggers the holder's class initialisation and thus SDK initialisation.
     */
    public static OneKeyLogin getInstance() {
        return InstanceHolder.getInstance();
    }

    public boolean isSdkAvailable() {
        if (sdkAvailable) return true;
        try {
            // Probing by name turns a missing SDK into a caught ClassNotFoundException, leaving
            // sdkAvailable false and logging a hint.
            Class.forName("com.geetest.onelogin.OneLoginHelper");
            sdkAvailable = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LoginLogger.logWithTag("YiMeiLogin", "不支持亿美SDK，请编译时添加依赖");
        }
        return sdkAvailable;
    }

    public final void initSdk(Context context) {
        // Reads the app id from the same support config that registerAppId uses.
        String appId = LoginApi.INSTANCE.getLoginSupportConfig().getOneKeyLoginConfig().getAppId();
        // TextUtils.isEmpty treats both null and empty as missing, so neither case reaches the SDK
        // init.
        if (TextUtils.isEmpty(appId)) {
            LoginLogger.logWithTag(" YiMeiLogin", "initAuth(login) 初始化失败 appId 为空");
            return;
        }
        // Enables SDK logging and sets both request timeout arguments to 3000.
        OneLoginHelper.with()
                .setLogEnable(true)
                .init(context, appId)
                .setRequestTimeout(3000, 3000);
    }

    /**
     * 注册APPID
     */
    public void registerAppId() {
        if (!isSdkAvailable()) {
            return;
        }
        // Same app id source as initSdk; an empty one skips registration with a log line.
        String appId = LoginApi.INSTANCE.getLoginSupportConfig().getOneKeyLoginConfig().getAppId();
        if (TextUtils.isEmpty(appId)) {
            LoginLogger.logWithTag(" YiMeiLogin", "register appId 为空");
            return;
        }
        OneLoginHelper.with().register(appId);
    }

    public boolean isReady() {
        if (!isSdkAvailable()) {
            return false;
        }
        // Ready only when init succeeded and the pre-fetched token result is still valid; the same
        // pair of checks gates requestToken.
        return OneLoginHelper.with().isInitSuccess() && OneLoginHelper.with().isPreGetTokenResultValidate();
    }

    public void login(final LoginHost loginHost, final ValueCallback2<HashMap<String, String>> callback) {
        if (!isSdkAvailable()) {
            // Reports -1 straight to the callback, without throttling, when the SDK is absent.
            callback.onError(-1, "当前不支持一键登录");
            return;
        }
        // A rapid repeat tap returns silently: the callback receives neither a result nor an
        // error.
        if (ClickThrottle.isRapidCall()) return;
        // Starting at 5 gives the SDK about one second of 200 ms retries to become ready.
        requestToken(loginHost, callback, 5);
    }

    /**
     * Callers must have checked isSdkAvailable first, since this method calls OneLoginHelper
     * directly.
     */
    public final void requestToken(final LoginHost loginHost, final ValueCallback2<HashMap<String, String>> callback, final int retryCount) {
        if (!OneLoginHelper.with().isInitSuccess() || !OneLoginHelper.with().isPreGetTokenResultValidate()) {
            // While not ready and retries remain, registers again and schedules another attempt on
            // the UI thread. Once retryCount reaches 0 the check falls through and the token is
            // requested anyway. With login's 5, the attempts carry counts 5, 4, 3, 2, 1 and 0: six
            // attempts in all, the last unconditional.
            if (retryCount > 0) {
                OneLoginHelper.with().register("");
                ThreadHelper.runOnUiDelayed(() -> retryLogin(loginHost, callback, retryCount), 200L);
                return;
            }
        }
        // Custom views are registered before each token request, so the SDK's auth page gets
        // footer and header views bound to this loginHost.
        addCustomViews(loginHost);
        OneLoginHelper.with().requestToken(buildThemeConfig(), new AbstractOneLoginListener() {
            @Override
            public void onResult(JSONObject msg) {
                try {
                    // getInt throws if status is missing or not numeric; the catch below turns
                    // that into onError.
                    int statusResult = msg.getInt("status");
                    LoginLogger.logInfo(" YiMeiLogin login statusResult =" + statusResult + (statusResult != 200 ? ", msg = " + msg : ""));
                    // Any status other than 200 is a failure. A non-zero errorCode goes to
                    // onStatusChanged with -1 as the first argument, and an errorCode of 0 or a
                    // missing errorCode goes to onError.
                    if (statusResult != 200) {
                        if (msg.has("errorCode")) {
                            int errorCode = msg.optInt("errorCode");
                            if (errorCode != 0) {
                                ThreadHelper.runOnUi(() -> callback.onStatusChanged(-1, errorCode, ""));
                            } else {
                                ThreadHelper.runOnUi(() -> callback.onError(-1, "errorCode=0"));
                            }
                        } else {
                            ThreadHelper.runOnUi(() -> callback.onError(-1, "未取到errorCode"));
                        }
                        return;
                    }
                    // getString throws when token is absent, while a present but empty token is
                    // caught by the check below.
                    final String token = msg.getString("token");
                    if (TextUtils.isEmpty(token)) {
                        ThreadHelper.runOnUi(() -> callback.onError(-1, "拉起授权页失败，获取的token为空"));
                        LoginLogger.logInfo(" YiMeiLogin login失败token为空");
                        return;
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("token", token);
                    // process_id and authcode are also required: getString throws if either is
                    // missing, so the callback then gets onError instead of a partial map.
                    params.put("processid", msg.getString("process_id"));
                    params.put("authcode", msg.getString("authcode"));
                    // Every outcome, success or error, is posted through ThreadHelper.runOnUi, so
                    // callbacks run on the UI thread.
                    ThreadHelper.runOnUi(() -> callback.call(params));
                    LoginLogger.logInfo(" YiMeiLogin login 获取token成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    // e.getMessage() may be null, in which case the message ends in the text null.
                    ThreadHelper.runOnUi(() -> callback.onError(-1, "拉起授权页失败，解析过程出错：" + e.getMessage()));
                    LoginLogger.logInfo(" YiMeiLogin login 失败 statusResult =" + e.getMessage());
                }
            }
        });
    }

    private void retryLogin(final LoginHost loginHost, final ValueCallback2<HashMap<String, String>> callback, final int retryCount) {
        // The count is decremented only here, which is what makes the countdown in requestToken
        // end.
        requestToken(loginHost, callback, retryCount - 1);
    }

    /**
     * 动态添加控件
     */
    public final void addCustomViews(LoginHost loginHost) {
        //添加自定义控件 1.此按钮是底部的"其他登录方式"入口按钮位置
        RelativeLayout relativeLayoutFooter = new OneKeyOtherLoginView(loginHost, new AgreementChecker() {
            @Override
            public void setListener(AgreementDialogListener listener) {
                // The footer's agreement checker defers to the SDK's own privacy checkbox:
                // setListener does not use the listener it is given and only shows a tip toast
                // while the box is unchecked.
                if (!OneLoginHelper.with().isPrivacyChecked()) {
                    LoginToast.showResIdToast(ResIds.login_user_agree_agreement_tips);
                }
            }

            @Override
            public boolean isChecked() {
                return OneLoginHelper.with().isPrivacyChecked();
            }
        });
        RelativeLayout.LayoutParams relativeLayoutFooterParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Full width, content height, lifted 28dp above the bottom edge.
        relativeLayoutFooterParams.setMargins(0, 0, 0, SizeUtils.dp2px(28));
        relativeLayoutFooterParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayoutFooterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayoutFooter.setLayoutParams(relativeLayoutFooterParams);
        // Registered under the key others_login; the header below uses others_top, so each view
        // gets its own key.
        OneLoginHelper.with().addOneLoginRegisterViewConfig(
                "others_login",
                new AuthRegisterViewConfig.Builder()
                        .setView(relativeLayoutFooter)
                        .setRootViewId(0)
                        .build()
        );
        //添加自定义控件 2.顶部视图
        RelativeLayout defaultItemView = new OneKeyTopView(loginHost);
        RelativeLayout.LayoutParams defaultItemViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The header sits 35dp below the top edge.
        defaultItemViewParams.setMargins(0, SizeUtils.dp2px(35), 0, 0);
        defaultItemViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        defaultItemViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        defaultItemView.setLayoutParams(defaultItemViewParams);
        OneLoginHelper.with().addOneLoginRegisterViewConfig(
                "others_top",
                new AuthRegisterViewConfig.Builder()
                        .setView(defaultItemView)
                        .setRootViewId(0)
                        .build()
        );
    }

    public final int getButtonWidth() {
        // Button width in dp: the screen width converted from px, minus 52. A 1080px screen at
        // density 3 gives 360 − 52 = 308dp, used for both the login button and the privacy layout.
        return SizeUtils.px2dp(ScreenUtils.getScreenWidth()) - 52;
    }

    public final OneLoginThemeConfig buildThemeConfig() {
        // Builds the auth page theme from ThemeConfig colours and drawables, the current language
        // and the agreement config. It is rebuilt on every requestToken, so theme or language
        // changes apply to the next request.
        LoginApi loginApi = LoginApi.INSTANCE;
        String logoPath = loginApi.getLoginSupportConfig().getOneKeyLoginConfig().getLogoPath();
        AgreementConfig agreementConfig = loginApi.getAgreementConfig();
        LoginSupportConfig loginSupportConfig = loginApi.getLoginSupportConfig();
        ThemeConfig theme = ThemeConfig.getTheme();
        //背景颜色
        int bgColor = ThemeConfig.getBgColor();
        //登录按钮文字颜色
        int loginTxtColor = ThemeConfig.getResColor(theme.getLoginTxtColorResId(), ColorRes.login_white);
        //手机号码字体颜色
        int normalTxtColor = ThemeConfig.getNormalTxtColor();
        //切换文本颜色
        int hintPlusTxtColor = ThemeConfig.getHintPlusTxtColor();
        //协议点击颜色
        int agreementClickColorResId = ThemeConfig.getResColor(theme.getAgreementClickColorResId(), ColorRes.login_color_00aec7);
        // Light status-bar style for the white theme, dark otherwise; the same flag is also passed
        // to setStatusBar.
        UserInterfaceStyle style = ThemeConfig.isWhiteTheme() ? UserInterfaceStyle.LIGHT : UserInterfaceStyle.DARK;
        //协议勾选框
        String checkBoxDrawableResName = ThemeConfig.getTheme().getOneKeyCheckBoxDrawableResName();
        String filledCheckBoxDrawableResName = ThemeConfig.getTheme().getOneKeyFilledCheckBoxDrawableResName();

        // Font sizes for the number, button text and clauses go through SliderOffsetHelper.adjust.
        // The login button passes the same drawable name twice, and
        // setLogBtnDisableIfUnChecked(false) keeps it clickable while the privacy box is
        // unchecked. The disclaimer title and URL fall back to empty strings when no disclaimer is
        // configured, while the user agreement and privacy entries are always read.
        OneLoginThemeConfig.Builder builder = new OneLoginThemeConfig.Builder()
                //弹窗模式设置
                .setDialogTheme(false, 300, 500, 0, 0, false, false)
                //状态栏相关
                .setStatusBar(bgColor, style, ThemeConfig.isWhiteTheme())
                //背景图片
                .setAuthBGImgPath(theme.getLoginPageBgDrawableResName())
                //导航栏
                .setAuthNavLayout(0xFF3973FF, 50, true, true)
                //导航条文字
                .setAuthNavTextView("", ColorUtils.getColor(ColorRes.login_black), 17, false, "", ColorUtils.getColor(ColorRes.login_black), 17)
                //导航条 设置返回按钮图标
                .setAuthNavReturnImgView("back", 20, 20, false, 8)
                // 设置返回键和物理返回键是否屏蔽
                .setBlockReturnEvent(false, false)
                //登录页logo
                .setLogoImgView(logoPath, 55, 55, false, 130, 0, 0)
                //手机号码字号、颜色、位置等
                .setNumberView(normalTxtColor, (int) SliderOffsetHelper.INSTANCE.adjust(24), 215, 0, 0)
                .setNumberText(null)
                //手机号码字体
                .setNumberViewTypeface(Typeface.DEFAULT_BOLD)
                //配置切换按钮
                .setSwitchView(" ", hintPlusTxtColor, 14, false, 0, 0, 0)
                .setSwitchViewLayout("", 120, 25)
                .setSwitchViewTypeface(Typeface.DEFAULT)
                //登录按钮
                .setLogBtnLayout(ThemeConfig.getTheme().getLoginBtnBgDrawableResName()
                        , ThemeConfig.getTheme().getLoginBtnBgDrawableResName(), getButtonWidth(), 43, 310, 0, 0)
                .setLogBtnTextView(loginSupportConfig.getLoginButtonText(), loginTxtColor, (int) SliderOffsetHelper.INSTANCE.adjust(16)).setLogBtnTextViewTypeface(Typeface.DEFAULT)
                //是否根据条款栏勾选状态设置登录按钮可点击
                .setLogBtnDisableIfUnChecked(false)
                .setLogBtnLoadingView("umcsdk_load_dot_white", 20, 20, 12)
                //描述
                .setSloganView(Color.RED, 10, 300, 0, 40)
                //运营商标识是否显示
                .setSlogan(false)
                .setSloganViewTypeface(Typeface.DEFAULT)
                //协议未勾选时，toast提示信息
                .setPrivacyUnCheckedToastText(ResourceUtils.getString(ResIds.login_local_mobile_agreement))
                //设置条款layout
                .setPrivacyLayout(getButtonWidth(), 370, 0, 0, true)
                //协议栏checkBox资源名字 正常和勾选的
                .setPrivacyCheckBox(checkBoxDrawableResName, filledCheckBoxDrawableResName, false, 17, 17, 0)
                //条款文字颜色与字号
                .setPrivacyClauseView(hintPlusTxtColor, agreementClickColorResId, (int) SliderOffsetHelper.INSTANCE.adjust(12)).setPrivacyClauseViewTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.defaultFromStyle(Typeface.NORMAL))
                //协议文本与链接
                .setPrivacyClauseText(agreementConfig.getAgreementTxt(), agreementConfig.getUserAgreementMata().getUrlWithLang(), agreementConfig.getUserPrivacyTxt(), agreementConfig.getUserPrivacyMata().getUrlWithLang()
                        , agreementConfig.getDisclaimerMata() != null ? agreementConfig.getDisclaimerMata().getTitle() : "", agreementConfig.getDisclaimerMata() != null ? agreementConfig.getDisclaimerMata().getUrlWithLang() : "")
                //条款是否增加有书名号
                .setPrivacyAddFrenchQuotes(false)
                //语言类型
                .setLanguageType(LoginLanguage.INSTANCE.isEnglish() ? OLLanguageType.ENGLISH : OLLanguageType.SIMPLIFIED_CHINESE)
                //条款文本对齐方式
                .setPrivacyTextGravity(Gravity.START | Gravity.TOP)
                .setPrivacyLineSpacing(0.8F, 1.0F);
        // When the agreement text contains the mark 《, the privacy line uses the and_start/and_end
        // pair; otherwise it uses and_start1 with an empty ending. In both cases 、 separates the
        // clauses.
        if (agreementConfig.getAgreementTxt().contains("《")) {
            //设置条款前后文本
            builder.setPrivacyTextView(ResourceUtils.getString(ResIds.login_agreement_agreetxt), "、", ResourceUtils.getString(ResIds.login_agreement_and_start), ResourceUtils.getString(ResIds.login_agreement_and_end));
        } else {
            //设置条款前后文本
            builder.setPrivacyTextView(ResourceUtils.getString(ResIds.login_agreement_agreetxt), "、", ResourceUtils.getString(ResIds.login_agreement_and_start1), "");
        }
        return builder.build();
    }

    /**
     * 关闭授权页
     */
    public void dismissAuthActivity() {
        // Does nothing without the SDK; an exception thrown by the SDK while closing is printed
        // and swallowed rather than passed to the caller.
        if (!isSdkAvailable()) {
            return;
        }
        try {
            OneLoginHelper.with().dismissAuthActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
