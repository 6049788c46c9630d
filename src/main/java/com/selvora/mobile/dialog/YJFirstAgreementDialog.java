/*
 * Shows an agreement prompt that the user cannot cancel, with two tappable links in its text and
 * two buttons. Each link opens YJAgreementDialog on agreementUrl, and the privacy link adds an
 * anchor. Agreeing stores the privacy flag through YJSharePreferences and dismisses. Disagreeing
 * opens YJAgreementConfirmDialog on top. Window width follows the screen's shorter side.
 */
package com.selvora.mobile.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvora.common.ResLoader;
import com.selvora.mobile.utils.YJSharePreferences;

/**
 * 第一次：显示用户协议和隐私说明，以及带不同意、同意
 * <p>
 * 如果不同意协议，则跳出二次公告提示
 */
public class YJFirstAgreementDialog extends YJBaseDialog implements View.OnClickListener {

    private String agreementUrl;
    private TextView contentTv;
    private Button disagreeBtn;
    private Button agreeBtn;

    public YJFirstAgreementDialog(Context context, String agreementUrl) {
        super(context, ResLoader.get(context).style("yj_common_dialog"));
        this.agreementUrl = agreementUrl;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_agreement_layout");
    }

    @Override
    protected void setupView(View contentView) {
        // Back key and outside touches cannot close the prompt, so the buttons decide.
        setCancelable(false);
        contentTv = contentView.findViewById(loadId("yj_agreement_content"));
        // Span offsets below index this exact string: 6 to 12 covers 《用户协议》 (indices 6–11), 13 to
        // 19 covers 《隐私政策》 (13–18); changing the text means recomputing them.
        String fullStr = "请您审慎阅读《用户协议》和《隐私政策》条款，如您已了解各条款，请点击“同意”开始接受我们提供的服务。";
        SpannableString spannableString = new SpannableString(fullStr);
        // 用户协议可点击
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                jumpDetailAgreement("");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws each link in the theme's dark blue without the default underline.
                ds.setColor(mContext.getResources().getColor(ResLoader.get(mContext).color("yj_customer_blue_dark_color")));
                ds.setUnderlineText(false);
            }
        }, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 隐私政策点击
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                jumpDetailAgreement("#privacy-line");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(ResLoader.get(mContext).color("yj_customer_blue_dark_color")));
                ds.setUnderlineText(false);
            }
        }, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentTv.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpans; the transparent highlight
        // hides the press colour it would otherwise paint.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));

        disagreeBtn = contentView.findViewById(loadId("yj_agreement_not_agree"));
        disagreeBtn.setOnClickListener(this);
        agreeBtn = contentView.findViewById(loadId("yj_agreement_agree"));
        agreeBtn.setOnClickListener(this);
    }

    private void jumpDetailAgreement(String privacy) {
        // An empty fragment opens agreementUrl unchanged; "#privacy-line" gives agreementUrl
        // followed by that anchor.
        String url = agreementUrl;
        if (!TextUtils.isEmpty(privacy)) {
            url += privacy;
        }
        new YJAgreementDialog(mContext, url).show();
    }

    @Override
    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        // 横屏按屏幕高度、竖屏按屏幕宽度的比例设置窗口宽度

        WindowManager wm = getActivity().getWindowManager();
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();
        // Landscape uses 90% of the height, portrait 85% of the width: 2400x1080 gives 972 px,
        // 1080x2400 gives 918 px; height wraps content.
        return w > h ? new RelativeLayout.LayoutParams((int) (h * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT) :
                new RelativeLayout.LayoutParams((int) (w * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        if (view == disagreeBtn) {
            // This prompt stays open beneath the confirmation.
            new YJAgreementConfirmDialog(mContext).show();
        } else if (view == agreeBtn) {
            // Acceptance is stored before the dialog closes.
            YJSharePreferences.setPrivacyAgreement(mContext, true);
            dismiss();
        }
    }
}
