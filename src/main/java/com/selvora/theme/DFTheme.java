/*
 * Gives the SDK's screens the DF look by overriding ThemeController hooks with fixed values.
 * Layouts are returned as resource names, while drawables are turned into ids through
 * getResource().
 */
package com.selvora.theme;

import android.content.Context;

import com.selvora.game.sdk.base.IPresenter;

public class DFTheme extends ThemeController {

    public DFTheme(Context context, IPresenter presenter) {
        super(context, presenter);
    }

    @Override
    public String getThemeName() {
        return "DF";
    }

    @Override
    public int getFloatViewMenuMode() {
        return 101;
    }

    @Override
    public int getProgressIcon() {
        return getResource().drawable("df_custom_icon_loading");
    }

    @Override
    public int getProgressBackground() {
        return getResource().drawable("df_custom_bg_progress");
    }

    @Override
    public int getProgressTextColor() {
        // Returns the platform's resource id for white, not an ARGB color value.
        return android.R.color.white;
    }

    @Override
    public String floatViewMenu(int index) {
        // The mode here is always 101, so every index gets the DF menu layout; the super call runs
        // only if a subclass overrides the mode.
        if (getFloatViewMenuMode() == 101) {
            return "df_view_floatview_menu";
        } else {
            return super.floatViewMenu(index);
        }
    }

    @Override
    public String loginLayout() {
        return "df_custom_login";
    }

    // 100: normal registration, 102: login by phone
    @Override
    public String registerLayout(int pattern) {
        // Pattern 102 picks the phone-login layout, while 100 and any other value fall back to the
        // normal registration layout.
        if (pattern == 100) {
            return "yl_register";
        } else if (pattern == 102) {
            return "yl_login_by_phone";
        }
        return "yl_register";
    }

    @Override
    public String customerServiceLayout() {
        return "df_theme_service";
    }

    @Override
    public String homeLayout() {
        return "df_view_homepage";
    }

    @Override
    public String gzhLayout() {
        return "df_custom_view_gzh";
    }

    @Override
    public String findPwdLayout() {
        return "yl_view_findpwd";
    }

    /**
     * 返回实名的布局文件
     */
    @Override
    public String realNameLayout() {
        return "yl_fcm";
    }

}
