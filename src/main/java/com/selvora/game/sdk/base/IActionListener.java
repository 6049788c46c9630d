package com.selvora.game.sdk.base;

import android.os.Bundle;

/**
 * Hears the actions a screen sends and answers with {@link IActionContainer#notifyDataChanged}.
 */
public interface IActionListener {
    void onAction(IActionContainer container, int action, Bundle args);
}
