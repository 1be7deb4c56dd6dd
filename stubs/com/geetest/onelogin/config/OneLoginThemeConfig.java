// Stand-in for the Geetest OneLogin SDK (carrier one-key login, com.geetest.onelogin), which no registry serves.
// The authorization page is drawn by the SDK; the stand-in has none, so the settings are taken and dropped.
package com.geetest.onelogin.config;

import android.graphics.Typeface;

public class OneLoginThemeConfig {
    public static class Builder {
        public Builder setDialogTheme(boolean dialog, int width, int height, int x, int y, boolean bottom, boolean webViewDialog) { return this; }
        public Builder setStatusBar(int color, UserInterfaceStyle style, boolean lightColor) { return this; }
        public Builder setAuthBGImgPath(String path) { return this; }
        public Builder setAuthNavLayout(int color, int height, boolean immersive, boolean hidden) { return this; }
        public Builder setAuthNavTextView(String text, int color, int size, boolean hidden, String webText, int webColor, int webSize) { return this; }
        public Builder setAuthNavReturnImgView(String path, int width, int height, boolean hidden, int offsetX) { return this; }
        public Builder setBlockReturnEvent(boolean blockReturnKey, boolean blockReturnBtn) { return this; }
        public Builder setLogoImgView(String path, int width, int height, boolean hidden, int offsetY, int offsetBottomY, int offsetX) { return this; }
        public Builder setNumberView(int color, int size, int offsetY, int offsetBottomY, int offsetX) { return this; }
        public Builder setNumberText(String text) { return this; }
        public Builder setNumberViewTypeface(Typeface typeface) { return this; }
        public Builder setSwitchView(String text, int color, int size, boolean hidden, int offsetY, int offsetBottomY, int offsetX) { return this; }
        public Builder setSwitchViewLayout(String path, int width, int height) { return this; }
        public Builder setSwitchViewTypeface(Typeface typeface) { return this; }
        public Builder setLogBtnLayout(String unCheckedPath, String checkedPath, int width, int height, int offsetY, int offsetBottomY, int offsetX) { return this; }
        public Builder setLogBtnTextView(String text, int color, int size) { return this; }
        public Builder setLogBtnTextViewTypeface(Typeface typeface) { return this; }
        public Builder setLogBtnDisableIfUnChecked(boolean disable) { return this; }
        public Builder setLogBtnLoadingView(String path, int width, int height, int offsetRightX) { return this; }
        public Builder setSloganView(int color, int size, int offsetY, int offsetBottomY, int offsetX) { return this; }
        public Builder setSlogan(boolean shown) { return this; }
        public Builder setSloganViewTypeface(Typeface typeface) { return this; }
        public Builder setPrivacyLayout(int width, int offsetY, int offsetBottomY, int offsetX, boolean center) { return this; }
        public Builder setPrivacyClauseView(int baseColor, int color, int size) { return this; }
        public Builder setPrivacyClauseViewTypeface(Typeface base, Typeface clause) { return this; }
        public Builder setPrivacyClauseText(String name1, String url1, String name2, String url2, String name3, String url3) { return this; }
        public Builder setPrivacyAddFrenchQuotes(boolean add) { return this; }
        public Builder setLanguageType(OLLanguageType type) { return this; }
        public Builder setPrivacyTextGravity(int gravity) { return this; }
        public Builder setPrivacyLineSpacing(float add, float mult) { return this; }
        public Builder setPrivacyTextView(String before, String between, String and, String after) { return this; }
        public Builder setPrivacyCheckBox(String unChecked, String checked, boolean isChecked, int width, int height, int offsetY) { return this; }
        public Builder setPrivacyUnCheckedToastText(String text) { return this; }

        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig();
        }
    }
}
