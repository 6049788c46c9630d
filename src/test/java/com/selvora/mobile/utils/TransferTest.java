/*
 * Robolectric tests of YJDownloadApk, the transfer download, against a 204800-byte file on the
 * server. Each test checks that the file written under the app's mtx_download directory matches
 * the served bytes exactly and that an install intent for it is started. Setup works out the file
 * name the download is expected to use and sets the status to DOWN_START. leaveHalf writes the
 * first half of that file together with a saved total size, so that initDown has a partial
 * download to resume or discard.
 */
package com.selvora.mobile.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selvora.game.sdk.SDKTestBase;
import com.selvora.mobile.dialog.YJZhuanduanDialog;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

/** The transfer download, its dialog, Range resume and the size check. */
public class TransferTest extends SDKTestBase {
    /**
     * serveApk fills it with 7s and a final 9, so a truncated file or one assembled at the wrong
     * offset fails the byte comparison.
     */
    private final byte[] apk = new byte[200 * 1024];
    private final YJDownloadApk down = YJDownloadApk.getInstance();
    private String url;
    private File file;

    @Before
    public void serveApk() throws Exception {
        Arrays.fill(apk, (byte) 7);
        apk[apk.length - 1] = 9;
        server.setFile("/new.apk", apk);
        url = server.url() + "/new.apk";
        // The expected name is "1.0_", then the MD5 of the URL as 32 lowercase hex digits
        // zero-padded by %032x, then ".apk".
        byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
        file = new File(activity.getExternalFilesDir("mtx_download"), "1.0_" + String.format("%032x", new BigInteger(1, md5)) + ".apk");
        // SDKTestBase does not reset YJDownloadApk.getInstance, so its status is set here before
        // each test.
        down.setCurrentStatus(YJDownloadApk.DOWN_START);
    }

    private void downloadsWhole() throws Exception {
        // Runs the download to the end. Once the install intent has been started, the file must
        // hold the whole body.
        down.setDownload(true);
        down.startDown();
        Intent install = installIntent();
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getPath(), install.getData().getPath());
    }

    private Intent installIntent() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in the array for the lambda to set.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private void leaveHalf(long savedTotal) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk, 0, apk.length / 2);
        }
        // Saves a total size for the partial file. The tests vary it against the real 204800
        // bytes.
        down.saveKeyLength(activity, file.getName() + "_total_size", savedTotal);
    }

    @Test
    public void loginWithTransferShowsTheDialogThatDownloadsAndInstalls() throws Exception {
        // The transfer flag in meta-data, the transfer package and URL in float info, and the
        // server's transfer answer together make the signed-up login show the transfer dialog.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putBoolean("YJSDK_IS_TRANSFER", true);
        server.setFloatInfo("{\"transferPackage\":\"com.example.newgame\",\"transferUrl\":\"" + url + "\"}");
        server.setTransfer(1, 1);
        initSdk();
        signUp("mover001", "secret1");
        await(() -> latestDialog() instanceof YJZhuanduanDialog);
        YJZhuanduanDialog dialog = (YJZhuanduanDialog) latestDialog();
        assertEquals(View.GONE, view(dialog, "yj_dialog_close").getVisibility());
        // The right button starts the download. When it finishes, the button shows the install
        // label and the progress text reads 100%.
        click(dialog, "yj_transfer_right");
        await(() -> "立即安装".equals(((TextView) view(dialog, "yj_transfer_right")).getText().toString()));
        await(() -> "100%".equals(((TextView) view(dialog, "yj_transfer_progress_text")).getText().toString()));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(file.getPath(), installIntent().getData().getPath());
    }

    @Test
    public void halfDownloadResumesFromItsLength() throws Exception {
        // The saved total matches, so initDown pauses at 102400 bytes, half of 204800, and the
        // rest is fetched from that length.
        leaveHalf(apk.length);
        down.initDown(activity, url);
        await(() -> down.getCurrentStatus() == YJDownloadApk.DOWN_PAUSE);
        assertEquals(apk.length / 2, down.getProcessValue());
        downloadsWhole();
    }

    @Test
    public void wholeAnswerToAResumeReplacesTheHalf() throws Exception {
        // The server ignores Range and sends the whole body. The download must replace the half
        // rather than append to it, or the file would be 307200 bytes.
        server.setRanges(false);
        leaveHalf(apk.length);
        down.initDown(activity, url);
        await(() -> down.getCurrentStatus() == YJDownloadApk.DOWN_PAUSE);
        downloadsWhole();
    }

    @Test
    public void savedFileOfAnotherSizeIsDownloadedAgain() throws Exception {
        // A saved total 5 bytes off the real size makes initDown delete the partial file and not
        // enter DOWN_PAUSE.
        leaveHalf(apk.length + 5);
        down.initDown(activity, url);
        await(() -> !file.exists());
        assertFalse(down.getCurrentStatus() == YJDownloadApk.DOWN_PAUSE);
        downloadsWhole();
    }
}
