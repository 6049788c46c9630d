/*
 * Process-wide holder that shows the real-name, change-password and bind-phone fragments inside
 * the activity's content view. toShowView records the activity weakly and then shows the page.
 * toShowNextView reuses that activity and falls back to the main activity once it has been
 * collected. Every shown fragment gets the listener set through setActionListener, which
 * YJSDK.init sets to itself.
 */
package com.selvora.mobile.widget;

import android.app.Activity;
import android.os.Bundle;

import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.mobile.fragment.YJBaseDialogFragment;
import com.selvora.mobile.fragment.YJBindingPhoneDialogFragment;
import com.selvora.mobile.fragment.YJChangePwdDialogFragment;
import com.selvora.mobile.fragment.YJFcmDialogFragment;

import java.lang.ref.WeakReference;

/**
 * Shows the inner-view pages (600 real name, 602 change password, 603 bind phone) embedded in the
 * game's content instead of as dialogs.
 */
public class YJInnerViewOperator {

    private static final YJInnerViewOperator instance = new YJInnerViewOperator();

    /**
     * Weak so a finished activity can be collected; it starts empty, so before any toShowView the
     * main activity is used.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private int pageIndex;
    private IActionListener actionListener;

    public static YJInnerViewOperator getInstance() {
        return instance;
    }

    public void setActionListener(IActionListener listener) {
        actionListener = listener;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public void toShowView(Activity activity, int index, int viewId, Bundle args) {
        activityRef = new WeakReference<>(activity);
        pageIndex = index;
        toShowNextView(viewId, args);
    }

    public void toShowNextView(int viewId, Bundle args) {
        Activity activity = activityRef.get();
        if (activity == null) {
            activity = YJState.get().getMainActivity();
        }
        YJBaseDialogFragment fragment = viewId == 600 ? new YJFcmDialogFragment()
                : viewId == 602 ? new YJChangePwdDialogFragment()
                : viewId == 603 ? new YJBindingPhoneDialogFragment() : null;
        // View ids other than 600, 602 and 603, or having no activity at all, show nothing.
        if (activity == null || fragment == null) {
            return;
        }
        fragment.setArguments(args);
        // Makes the DialogFragment add its view as an ordinary fragment, so the transaction below
        // places it under android.R.id.content with a tag such as "yj_inner_view_603".
        fragment.setShowsDialog(false);
        fragment.setActionListener(actionListener);
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "yj_inner_view_" + viewId)
                .commitAllowingStateLoss();
    }
}
