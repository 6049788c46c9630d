/*
 * Asks with action 210 for the accounts bound to a phone and shows each as a button; tapping one
 * sends 211 with that name and closes the list.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.net.model.BaseResultBean;

import java.util.List;

/**
 * Lists the accounts bound to a phone (action 210); picking one sends 211 with its name.
 */
public class YJBoundAccountDialog extends YJBaseDialog {

    private final String phone;
    private LinearLayout accountList;

    public YJBoundAccountDialog(Activity activity, String phone) {
        super(activity);
        this.phone = phone;
        setShowCloseButton(true);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_bound_account");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_bound_account_text"));
        accountList = contentView.findViewById(loadId("yj_bound_list"));
        // Sent once the list view is found, so the answer, which comes back through
        // notifyDataChanged, has a place to go.
        sendAction(210, stringArgs("phone", phone));
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        Object names = data instanceof BaseResultBean ? ((BaseResultBean<?>) data).data : null;
        // Any other action, a refused answer, or data that isn't a List goes to the base, which
        // toasts a refusal and ignores a success.
        if (action != 210 || !isSuccess(data) || !(names instanceof List)) {
            super.notifyDataChanged(action, data);
            return;
        }
        int style = ResLoader.get(mContext).style("yj_button");
        // Each successful 210 answer appends, and buttons from an earlier answer stay. Each entry
        // becomes text through String.valueOf, so a null entry shows "null".
        for (Object name : (List<?>) names) {
            String account = String.valueOf(name);
            Button item = new Button(getContext(), null, 0, style);
            item.setText(account);
            item.setOnClickListener(v -> {
                sendAction(211, stringArgs("account", account));
                close();
            });
            accountList.addView(item);
        }
    }
}
