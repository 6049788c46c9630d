/*
 * Looks up resource ids by type and name in the context's own package, through
 * Resources.getIdentifier.
 */
package com.selvora.common;

import android.content.Context;

/**
 * Finds the SDK's resource ids by name, so the code needs no generated R class.
 */
public class ResLoader {

    private final Context context;

    private ResLoader(Context context) {
        this.context = context;
    }

    public static ResLoader get(Context context) {
        return new ResLoader(context);
    }

    public int layout(String name) {
        return find(name, "layout");
    }

    public int id(String name) {
        return find(name, "id");
    }

    public int string(String name) {
        return find(name, "string");
    }

    public int color(String name) {
        return find(name, "color");
    }

    public int style(String name) {
        return find(name, "style");
    }

    public int drawable(String name) {
        return find(name, "drawable");
    }

    /**
     * getIdentifier returns 0 when no such resource exists, so a wrong name gives 0 rather than an
     * exception.
     */
    private int find(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
