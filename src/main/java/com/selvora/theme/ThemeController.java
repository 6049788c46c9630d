/*
 * Abstract base for a theme. Subclasses give the theme's name, the layout names its screens look
 * up, the progress icon, background and text colour, and the float-menu mode. The base loads one
 * ResLoader from the context when it is built.
 */
package com.selvora.theme;

import android.content.Context;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.base.IPresenter;

/**
 * A look of the SDK: the layouts and progress art its screens use, named by the theme.
 */
public abstract class ThemeController {

    private final ResLoader resource;

    protected ThemeController(Context context, IPresenter presenter) {
        // Only the context is used here. The ResLoader is fetched once and kept in a final field.
        resource = ResLoader.get(context);
    }

    public ResLoader getResource() {
        return resource;
    }

    public abstract String getThemeName();

    public abstract int getFloatViewMenuMode();

    public abstract int getProgressIcon();

    public abstract int getProgressBackground();

    public abstract int getProgressTextColor();

    /**
     * Returns the same layout name whatever index is passed. A subclass must override it to vary
     * the menu.
     */
    public String floatViewMenu(int index) {
        return "df_view_floatview_menu";
    }

    public abstract String loginLayout();

    public abstract String registerLayout(int pattern);

    public abstract String customerServiceLayout();

    public abstract String homeLayout();

    public abstract String gzhLayout();

    public abstract String findPwdLayout();

    public abstract String realNameLayout();

    public String loginHistoryAccountItemLayout() {
        return "yj_login_history_item";
    }
}
