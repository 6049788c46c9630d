/*
 * Real-name form whose layout comes from the current theme. The name and id number are both
 * trimmed and required, and they are sent as action 208; a successful reply closes the form. The
 * cancelable flag set through setDialogArguments decides whether the close view shows. A
 * registered close listener is told from onDestroy, so it fires however the fragment ends.
 */
package com.selvora.mobile.fragment;

import android.view.View;
import android.widget.EditText;

import com.selvora.mobile.dialog.YJBaseDialog;
import com.selvora.theme.YJThemeFactory;

/**
 * Real-name check: name and id number (action 208).
 */
public class YJFcmDialogFragment extends YJBaseDialogFragment {

    private IDismissListener closeListener;
    private EditText etName;
    private EditText etIdNumber;

    /** Only cancelable changes this form: it may then be closed without submitting. */
    public void setDialogArguments(boolean cancelable, int button, boolean isGp) {
        setCancelable(cancelable);
    }

    public void setCloseListener(IDismissListener listener) {
        closeListener = listener;
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout(YJThemeFactory.get().realNameLayout());
    }

    @Override
    protected void setupView(View view) {
        etName = view.findViewById(loadId("yj_fcm_name"));
        etIdNumber = view.findViewById(loadId("yj_fcm_id_number"));
        View closeView = view.findViewById(loadId("yj_fcm_close"));
        // The flag is read while the view is built, so setDialogArguments must be called before
        // that for the close view to match.
        closeView.setVisibility(isCancelable() ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(v -> close());
        view.findViewById(loadId("yj_fcm_submit")).setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            String idNumber = etIdNumber.getText().toString().trim();
            if (name.isEmpty() || idNumber.isEmpty()) {
                toast("请填写姓名和身份证号");
            } else {
                sendAction(208, YJBaseDialog.stringArgs("name", name, "idNumber", idNumber));
            }
        });
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        if (action == 208 && YJBaseDialog.isSuccess(data)) {
            toast("实名认证成功");
            close();
        } else {
            super.notifyDataChanged(action, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on destruction, not on the close tap, so the listener also hears about a successful
        // verification.
        if (closeListener != null) {
            closeListener.onDismiss();
        }
    }
}
