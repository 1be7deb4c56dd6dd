/*
 * Describes the login UI theme as resource ids and drawable names, and keeps a process-wide
 * current theme type plus a map of registered themes in the companion. Every color getter first
 * resolves the current theme through getTheme: it takes the map entry for the current type, or a
 * freshly built default when there is none. It then looks up the id through LoginApi.context and
 * uses a fixed fallback color if that lookup throws. Themes are registered by putting them into
 * the map returned by getThemeMap. setThemeType switches among the three known constants.
 */
package com.selmetix.login.constant.model

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import app.login.res.ColorRes
import app.login.res.DrawableRes
import app.login.res.LoginApi
import app.login.res.StyleRes
import com.selmetix.init.iface.IData
import kotlin.jvm.JvmStatic

/**
 * Each field holds a default for the white theme, and getDefaultTheme overrides some of them for
 * the black theme.
 */
class ThemeConfig : IData{
    /**
     * 最外层背景
     */
    var bgColorResId:Int = ColorRes.login_color_f8

    /**
     * 白色：login_bg_white ; 黑色：login_bg_black
     */
    var loginPageBgDrawableResName:String = "login_bg_white"

    /**
     * 弹窗背景
     */
    var dialogBgDrawableResId:Int = DrawableRes.login_dialog_bg_white

    /**
     * toast背景
     */
    var toastBgDrawableResId:Int = DrawableRes.login_shape_toast_bg_white


    /**
     * 一键登录未选中的CheckBox图片名
     */
    var oneKeyCheckBoxDrawableResName:String = "login_check_circle"

    /**
     * 一键登录选中的CheckBox图片名
     */
    var oneKeyFilledCheckBoxDrawableResName:String = "login_check_circle_filled"

    /**
     * 登录按钮背景
     */
    var loginBtnBgDrawableResId: Int = DrawableRes.login_btn_bg_blue_00aec7
    var disableLoginBtnDrawableResId: Int = DrawableRes.login_btn_bg_gray_999999
    /**
     * Property initializers run in order, so this copies the default blue id once at construction.
     * Assigning loginBtnBgDrawableResId later does not change this field.
     */
    var normalBtnDrawableResId: Int = loginBtnBgDrawableResId
    var loginBtnBgDrawableResName:String = "login_btn_blue"

    /**
     * CheckBox样式
     */
    var checkBoxStyleResId: Int = DrawableRes.login_checkbox_style

    /**
     * 第三方协议：点击交互
     */
    var agreementClickColorResId = ColorRes.login_color_00aec7
    /**
     * 第三方协议：弹窗
     */
    var agreementDialogColorResId = ColorRes.login_color_00aec7

    /**
     * 一般文字颜色             #131313
     */
    var normalTxtColorResId: Int = ColorRes.login_color_131313

    /**
     * 登录按钮文字颜色
     */
    var loginTxtColorResId: Int = ColorRes.login_white

    /**
     * 输入框提示文字颜色：白色主题 login_color_c6c6c6 ; 黑色主题 login_color_4b4b4b
     */
    var hintTextColorResId: Int = ColorRes.login_color_c6c6c6
    /**
     * The default here is ColorRes.color_99, while getHintPlusTxtColor falls back to
     * ColorRes.login_color_99 when the lookup fails.
     */
    var hintPlusTextColorResId: Int = ColorRes.color_99

    /**
     * 高亮文字颜色
     */
    var highlightColorId: Int = ColorRes.login_color_00aec7

    /**
     * 同意按钮文字颜色
     */
    var agreeBtnTxtColorId: Int = ColorRes.login_color_00aec7
    /**
     * Zero means unset. In that case getAgreementAgreeBtnTxtColor uses agreeBtnTxtColorId instead.
     */
    var agreementDialogAgreeBtnTxtColorId: Int = 0


    /**
     * This state is static and shared by all callers and threads, with no synchronization.
     */
    companion object{
        /**
         * login_white_theme
         */
        const val Theme_White: Int = 0
        /**
         * login_blcak_theme
         */
        const val Theme_Black: Int = 1
        /**
         * login_blcak_theme
         */
        const val Theme_Dark: Int = 2

        /**
         * 当前主题
         */
        private var themeType:Int = Theme_White

        /**
         * 按主题类型存放的主题配置
         */
        private val themes: MutableMap<Int, ThemeConfig> = mutableMapOf()


        fun getThemeType() = themeType

        /**
         * Returns the live mutable map, not a copy. An entry put here for a type replaces the
         * built default in every later getTheme call.
         */
        fun getThemeMap() = themes

        /**
         * login_color_00aec7
         */
        @JvmStatic
        fun getHighLightTxtColor(): Int {
            return getResColor(getTheme().highlightColorId, ColorRes.login_color_00aec7)
        }

        /**
         * login_color_131313
         */
        @JvmStatic
        fun getNormalTxtColor(): Int {
            return getResColor(getTheme().normalTxtColorResId, ColorRes.login_color_131313)
        }

        /**
         * 输入框提示文字颜色
         * login_color_c6c6c6
         */
        @JvmStatic
        fun getHintTxtColor(): Int {
            return getResColor(getTheme().hintTextColorResId, ColorRes.login_color_c6c6c6)
        }

        /**
         * login_color_99
         */
        @JvmStatic
        fun getHintPlusTxtColor(): Int {
            return getResColor(getTheme().hintPlusTextColorResId, ColorRes.login_color_99)
        }

        /**
         * login_white
         */
        @JvmStatic
        fun getLoginTxtColor(): Int {
            return getResColor(getTheme().loginTxtColorResId, ColorRes.login_white)
        }

        /**
         * login_color_00aec7
         */
        @JvmStatic
        fun getAgreementAgreeBtnTxtColor(): Int {
            // With the default of 0 this branch is skipped, and the color comes from
            // agreeBtnTxtColorId.
            if(getTheme().agreementDialogAgreeBtnTxtColorId != 0){
                return getResColor(getTheme().agreementDialogAgreeBtnTxtColorId, ColorRes.login_color_00aec7)
            }
            return getResColor(getTheme().agreeBtnTxtColorId, ColorRes.login_color_00aec7)
        }

        /**
         * login_color_00aec7
         */
        @JvmStatic
        fun getAgreeBtnTxtColor(): Int {
            return getResColor(getTheme().agreeBtnTxtColorId, ColorRes.login_color_00aec7)
        }

        /**
         * 判断当前是否属于白色主题
         *
         * @return true 表示白色主题 false 表示其他主题
         */
        @JvmStatic
        fun isWhiteTheme(): Boolean {
            // Black and Dark both count as not white.
            return getThemeType() == Theme_White
        }

        /**
         * 设置背景颜色
         */
        @JvmStatic
        fun setBackgroundColor(view: View, colorId: Int, fallbackColorId: Int) {
            // Any exception from the color lookup or from the view is printed and swallowed, and
            // the view keeps its old background.
            try {
                view.setBackgroundColor(getResColor(colorId, fallbackColorId))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * 获取资源文件颜色,带兜底
         *
         * @param colorId          颜色id
         * @param fallbackColorId  默认色
         * @return 颜色值
         */
        @JvmStatic
        fun getResColor(colorId: Int, fallbackColorId: Int): Int {
            // Resources.getColor throws Resources.NotFoundException for an unknown id, which leads
            // to the fallback. The fallback lookup is not guarded, so an invalid fallback id
            // throws to the caller.
            return try {
                LoginApi.context.resources.getColor(colorId)
            } catch (e: Exception) {
                e.printStackTrace()
                LoginApi.context.resources.getColor(fallbackColorId)
            }
        }

        /**
         * 获取资源drawable 文件,失败时返回null
         *
         * @param drawableId 资源图片id
         * @return 图片drawable
         */
        @JvmStatic
        fun getResDrawable(context: Context, drawableId: Int): Drawable? {
            // Returns null instead of throwing, so callers must handle a missing drawable.
            return try {
                context.getDrawable(drawableId)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * This single-argument overload always falls back to login_white.
         */
        @JvmStatic
        fun getResColor(colorId: Int): Int {
            return try {
                LoginApi.context.resources.getColor(colorId)
            } catch (e: Exception) {
                e.printStackTrace()
                LoginApi.context.resources.getColor(ColorRes.login_white)
            }
        }

        @JvmStatic
        fun getBgColor() :Int{
            return getResColor(getTheme().bgColorResId, ColorRes.login_color_f8)
        }

        @JvmStatic
        fun getDialogBg() :Int{
            // Returns the raw drawable id unresolved, unlike the color getters.
            return getTheme().dialogBgDrawableResId
        }

        @JvmStatic
        fun getTheme() : ThemeConfig {
            // When no theme is registered, a new default object is built on each call, so edits to
            // the returned object are lost on the next call.
            return getThemeMap()[getThemeType()] ?: getDefaultTheme(getThemeType())
        }

        @JvmStatic
        fun getTheme(type:Int) : ThemeConfig {
            return getThemeMap()[type] ?: getDefaultTheme(type)
        }

        @JvmStatic
        fun getDefaultTheme(type:Int) : ThemeConfig{
            // Only Black gets its own overrides; White, Dark and any unknown int get the plain
            // defaults. For example, an unregistered Dark theme gets the white background here,
            // while getThemeResId maps Dark to the black style. Fields not set in the black
            // branch, such as loginBtnBgDrawableResId, keep their white defaults.
            return when(type) {
                Theme_Black -> {
                    ThemeConfig().apply {
                        bgColorResId = ColorRes.login_color_131313
                        dialogBgDrawableResId = DrawableRes.login_dialog_bg_black
                        normalTxtColorResId = ColorRes.login_color_dddddd
                        hintTextColorResId = ColorRes.login_color_4b4b4b
                        hintPlusTextColorResId = ColorRes.login_color_ff787878
                        loginPageBgDrawableResName = "login_bg_black"
                        toastBgDrawableResId = DrawableRes.login_shape_toast_bg_black
                    }
                }
                else -> ThemeConfig()
            }
        }

        /**
         * 设置主题类型
         * @param type Type
         */
        fun setThemeType(type: Int) {
            // Values other than the three constants are ignored and the previous type is kept, so
            // setThemeType(5) changes nothing. Without @JvmStatic, Java callers reach this through
            // Companion.
            if (arrayOf(Theme_White, Theme_Black, Theme_Dark).contains(type)) {
                themeType = type
            }
        }

        /**
         * Theme id
         */
        @JvmStatic
        fun getThemeResId(type: Int): Int {
            // Black and Dark share one style, and any other int, including unknown values, gets
            // the white style.
            return when (type) {
                Theme_Black, Theme_Dark -> {
                    StyleRes.login_blcak_theme
                }
                else -> {
                    StyleRes.login_white_theme
                }
            }
        }

        @JvmStatic
        fun getThemeResId(): Int {
            // Uses the same mapping as getThemeResId(type), applied to the current theme type.
            return when (getThemeType()) {
                Theme_Black, Theme_Dark -> {
                    StyleRes.login_blcak_theme
                }
                else -> {
                    StyleRes.login_white_theme
                }
            }
        }
    }
}
