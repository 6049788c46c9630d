/*
 * Shared base for the SDK's screens: it keeps the presenter given at construction and an optional
 * owner listener, and wraps toasts and AlertDialog building so subclasses show messages the same
 * way. The view type read from the presenter's settings tells a subclass how to present a screen.
 */
package com.selvora.game.sdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selvora.common.ToastUtils;

/**
 * What every UI of the SDK shares: the presenter, the listener that screens' actions go to,
 * toasts and plain dialogs.
 */
public abstract class BaseUI {
    protected IPresenter iPresenter;
    /**
     * Null until setOwnerActionListener runs; callers of getOwnerActionListener must allow for
     * that.
     */
    private IActionListener ownerActionListener;

    protected BaseUI(IPresenter presenter) {
        this.iPresenter = presenter;
    }

    public IActionListener getOwnerActionListener() {
        return ownerActionListener;
    }

    public void setOwnerActionListener(IActionListener listener) {
        this.ownerActionListener = listener;
    }

    protected void showToast(Activity activity, String msg) {
        ToastUtils.toastShow(activity, msg);
    }

    protected void showDialog(Activity activity, String title, String msg, String okText, DialogInterface.OnClickListener okListener,
                              String closeText, DialogInterface.OnClickListener closeListener, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okText, okListener)
                .setOnDismissListener(dismissListener);
        // A null closeText gives a one-button dialog; the dismiss listener is still attached and
        // fires however the dialog closes.
        if (closeText != null) {
            builder.setNegativeButton(closeText, closeListener);
        }
        builder.show();
    }

    /** 1: screens show as dialogs; otherwise pages of the inner view. */
    protected int getGameViewType() {
        // getInt answers 0 for a missing or non-numeric VIEW_TYPE, so such a setting falls into
        // the page mode.
        return iPresenter.getSDKConfig().getInt("VIEW_TYPE");
    }
}
