package com.selvora.mobile.dialog;

/**
 * Hears a download's progress and its status (YJDownloadApk's DOWN_* and BTN_* values).
 */
public interface DownProcessListener {
    void process(long totalSize, long currentSize);

    void status(int downStatus);
}
