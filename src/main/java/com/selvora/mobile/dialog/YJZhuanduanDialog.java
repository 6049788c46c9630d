/*
 * Drives the shared YJDownloadApk singleton from a dialog. setupView registers this dialog as the
 * progress listener and shows the current size and status; the right button steps the download
 * through start, pause, install and launch, and the left button hands off to the
 * DialogClickListener and closes. Progress and status callbacks move to the UI thread before they
 * touch views. A forced transfer hides the close and left buttons and blocks cancelling.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvora.mobile.utils.YJDownloadApk;

/**
 * Tells the player the game moved to a new package and downloads it: the right button starts,
 * pauses and, once finished, installs or opens the new game. A forced transfer can't be closed.
 */
public class YJZhuanduanDialog extends YJBaseDialog implements DownProcessListener, View.OnClickListener {

    /** The right button's text for each YJDownloadApk status, DOWN_START to DOWN_INSTALL. */
    private static final String[] LABELS = {"立即下载", "继续下载", "暂停", "立即安装", "打开游戏"};
    private final YJDownloadApk downloader = YJDownloadApk.getInstance();
    private DialogClickListener clickListener;
    private ProgressBar progressBar;
    private TextView tvProgress;
    private Button btnLeft;
    private Button btnRight;

    public YJZhuanduanDialog(Activity activity) {
        super(activity);
    }

    public void setClickListener(DialogClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_zhuanduan_layout");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_transfer_text"));
        progressBar = contentView.findViewById(loadId("yj_transfer_progress"));
        tvProgress = contentView.findViewById(loadId("yj_transfer_progress_text"));
        btnLeft = contentView.findViewById(loadId("yj_transfer_left"));
        btnRight = contentView.findViewById(loadId("yj_transfer_right"));
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        // A getIsForce value of 1 means forced: no close button, no cancel by back key or outside
        // tap, and no left button.
        boolean force = downloader.getIsForce() == 1;
        setShowCloseButton(!force);
        setCancelable(!force);
        btnLeft.setVisibility(force ? View.GONE : View.VISIBLE);
        downloader.setProcessListener(this);
        // Fills the bar and label from the downloader's current state, since a download may
        // already be under way when the dialog opens.
        showProcess(downloader.getTotalSize(), downloader.getProcessValue());
        showStatus();
    }

    @Override
    public void onClick(View v) {
        if (v == btnLeft) {
            if (clickListener != null) {
                // The listener runs before dismiss, while the dialog is still showing.
                clickListener.onLeftButtonClick(v, this);
            }
            dismiss();
            return;
        }
        if (clickListener != null) {
            // Called before the status changes below, so the listener sees the status the tap
            // acted on.
            clickListener.onRightButtonClick(v, this);
        }
        // Finished goes to the install check, installed to launching, downloading to pause; every
        // other status, such as a pause or the start, resumes with startDown.
        switch (downloader.getCurrentStatus()) {
            case YJDownloadApk.DOWN_FINISH:
                downloader.checkInstall();
                break;
            case YJDownloadApk.DOWN_INSTALL:
                downloader.launchApk();
                break;
            case YJDownloadApk.DOWN_ING:
                downloader.setDownload(false);
                downloader.setCurrentStatus(YJDownloadApk.DOWN_PAUSE);
                break;
            default:
                downloader.setDownload(true);
                downloader.setCurrentStatus(YJDownloadApk.DOWN_ING);
                downloader.startDown();
                break;
        }
        // Refreshes the label at once from the status just set, without waiting for a callback.
        showStatus();
    }

    @Override
    public void process(final long totalSize, final long currentSize) {
        // The downloader may call from its own thread, and views must only be touched on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProcess(totalSize, currentSize);
            }
        });
    }

    @Override
    public void status(final int downStatus) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // BTN_DISABLE and BTN_ABLE only switch the right button on or off; every status
                // value also refreshes the label.
                if (downStatus == YJDownloadApk.BTN_DISABLE || downStatus == YJDownloadApk.BTN_ABLE) {
                    btnRight.setEnabled(downStatus == YJDownloadApk.BTN_ABLE);
                }
                showStatus();
            }
        });
    }

    private void showProcess(long totalSize, long currentSize) {
        // Whole percent by long arithmetic: 12,500,000 of 50,000,000 gives 25, and a total of 0 or
        // less shows 0 instead of dividing by zero.
        int percent = totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0;
        progressBar.setProgress(percent);
        tvProgress.setText(percent + "%");
    }

    private void showStatus() {
        btnRight.setText(LABELS[downloader.getCurrentStatus()]);
    }
}
