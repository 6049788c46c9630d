package com.selvora.game.sdk.base;

/**
 * A screen that sends actions and receives their results.
 */
public interface IActionContainer {
    void close();

    void notifyDataChanged(int action, Object data);
}
