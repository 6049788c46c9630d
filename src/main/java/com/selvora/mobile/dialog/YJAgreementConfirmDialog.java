/*
 * Asks, after the agreement is refused, whether to leave: exit dismisses the dialog and finishes
 * the hosting Activity, back only dismisses this dialog.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Asked when the player refuses the agreement: quit the game, or go back to it.
 */
public class YJAgreementConfirmDialog extends YJBaseDialog {

    public YJAgreementConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_agreement_confirm");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_tip_text"));
        contentView.findViewById(loadId("yj_confirm_exit")).setOnClickListener(v -> {
            dismiss();
            // getActivity is null when the dialog was built from a Context that isn't an Activity;
            // exit then only closes the dialog.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        });
        contentView.findViewById(loadId("yj_confirm_back")).setOnClickListener(v -> dismiss());
    }
}
