/*
 * Holds one process-wide handler that create makes and start returns; the plugin object is looked
 * up by reflection on the first event() call and kept once found.
 */
package com.selvora.game.sdk.plugin;

import com.selvora.common.Log;
import com.selvora.game.sdk.base.IPresenter;

/**
 * Finds the plugin named by the PLUGIN setting (its static getInstance()) and initialises it.
 */
public class PluginEventHandler {
    private static PluginEventHandler handler;
    private final IPresenter presenter;
    private IPluginEvent event;

    private PluginEventHandler(IPresenter presenter) {
        this.presenter = presenter;
    }

    public static void create(IPresenter presenter) {
        handler = new PluginEventHandler(presenter);
    }

    public static PluginEventHandler start() {
        // start answers null until create has run; a second create replaces the handler and drops
        // any plugin it had already loaded.
        return handler;
    }

    public IPluginEvent event() {
        if (event == null) {
            String name = presenter.getSDKConfig().getString("PLUGIN");
            try {
                // The named class must offer a public static no-argument getInstance returning an
                // IPluginEvent. A missing PLUGIN value, class or method, or a wrong type, is
                // logged and leaves event null, so the next call tries again.
                event = (IPluginEvent) Class.forName(name).getMethod("getInstance").invoke(null);
            } catch (Exception e) {
                Log.e("no plugin " + name + ": " + e);
            }
        }
        return event;
    }

    public void init() {
        if (event() != null) {
            event().init(presenter);
        }
    }

    public String getPayOpenKey() {
        return presenter.getSDKConfig().getString("PAY_OPEN_KEY");
    }
}
