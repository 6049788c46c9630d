package com.selvora.mobile.dialog;

import android.app.Activity;

/**
 * Base of the register and phone-login screens: a registered account closes the screen and its
 * parent.
 */
public abstract class YJBaseRegisterDialog extends YJBaseDialog {

    protected YJBaseRegisterDialog(Activity activity) {
        super(activity);
        setShowCloseButton(true);
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        if ((action == 201 || action == 202) && isSuccess(data)) {
            closeWithParent();
        }
        super.notifyDataChanged(action, data);
    }
}
