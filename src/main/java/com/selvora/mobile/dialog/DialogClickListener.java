package com.selvora.mobile.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Hears the two buttons of a dialog.
 */
public interface DialogClickListener {
    void onLeftButtonClick(View v, Dialog dialog);

    void onRightButtonClick(View v, Dialog dialog);
}
