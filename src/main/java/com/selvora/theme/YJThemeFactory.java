package com.selvora.theme;

import android.content.Context;

import com.selvora.game.sdk.base.IPresenter;

/**
 * Holds the one theme, made when the presenter is created.
 */
public class YJThemeFactory {

    private static ThemeController theme;

    public static void create(IPresenter presenter, Context context) {
        theme = new DFTheme(context, presenter);
    }

    public static ThemeController get() {
        return theme;
    }
}
