package com.selvora.mobile.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvora.common.ResLoader;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.game.sdk.net.model.LoginBaseResultBean;
import com.selvora.mobile.dialog.YJBaseDialog;

/**
 * Base of the SDK's fragments, shown as a dialog or embedded in the game's content. Like the
 * dialogs, a fragment sends actions to its listener and gets the answers in notifyDataChanged.
 */
public abstract class YJBaseDialogFragment extends DialogFragment implements IActionContainer {

    private IActionListener actionListener;
    private IActionContainer parentContainer;

    protected abstract int getContentLayoutId();

    protected abstract void setupView(View view);

    public void show(Activity activity) {
        show(activity.getFragmentManager(), getClass().getSimpleName());
    }

    public void setActionListener(IActionListener listener) {
        actionListener = listener;
    }

    public void setParentContainer(IActionContainer parent) {
        parentContainer = parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, ResLoader.get(getActivity()).style("yj_common_dialog"));
    }

    /** Shown as a dialog, the fragment gets the width of the SDK's dialogs; embedded, it stays as it is. */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(YJBaseDialog.defaultWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        setupView(view);
        return view;
    }

    protected void sendAction(int action, Bundle args) {
        if (actionListener != null) {
            actionListener.onAction(this, action, args);
        }
    }

    /** Closes the parent screen, then dismisses the dialog or removes the embedded fragment. */
    @Override
    public void close() {
        if (parentContainer != null) {
            parentContainer.close();
        }
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        if (data instanceof LoginBaseResultBean && ((LoginBaseResultBean) data).ret != 1) {
            toast(((LoginBaseResultBean) data).msg);
        }
    }

    protected void toast(String msg) {
        if (getActivity() != null && !TextUtils.isEmpty(msg)) {
            ToastUtils.toastShow(getActivity(), msg);
        }
    }

    protected int loadLayout(String name) {
        return ResLoader.get(getActivity()).layout(name);
    }

    protected int loadId(String name) {
        return ResLoader.get(getActivity()).id(name);
    }

    protected String loadString(String name) {
        return getString(ResLoader.get(getActivity()).string(name));
    }
}
