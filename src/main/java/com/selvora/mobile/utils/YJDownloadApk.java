/*
 * Downloads an update APK from one URL on a single background thread, resumes a partial file with
 * an HTTP Range request, then hands the finished file to the system installer or launches the
 * package if it is already installed. initDown must be called first: it picks the target file,
 * creates the single-thread executor and queues a size probe followed by a restore of progress
 * from the file on disk and SharedPreferences. startDown queues downApk on that same executor, so
 * the probe and restore always finish before a download begins. Progress and status codes go out
 * through the DownProcessListener, and error messages are toasted on the main activity's UI
 * thread. All state lives in one shared singleton.
 */
package com.selvora.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.selvora.common.CommonUtils;
import com.selvora.common.Log;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.YJState;
import com.selvora.mobile.dialog.DownProcessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YJDownloadApk {

    // 下载状态
    public static final int DOWN_START = 0;
    /**
     * These values are kept in currentStatus; DOWN_PAUSE and DOWN_FINISH are also sent through the
     * listener's status callback.
     */
    public static final int DOWN_PAUSE = 1;
    public static final int DOWN_ING = 2;
    public static final int DOWN_FINISH = 3;
    public static final int DOWN_INSTALL = 4;

    /**
     * Button codes share the listener's status callback with the DOWN_* values, so a listener
     * tells them apart by number.
     */
    public static final int BTN_DISABLE = 100;
    public static final int BTN_ABLE = 101;

    /**
     * Eagerly created singleton, so every caller shares the fields below and a second initDown
     * replaces the URL, file and preference keys for all of them.
     */
    private final static YJDownloadApk instance = new YJDownloadApk();
    /**
     * Volatile because the executor thread writes it while UI callers read it through
     * getCurrentStatus.
     */
    private volatile int currentStatus = DOWN_START;

    private ExecutorService executorService;
    private Context context;
    private String downUrl;
    /**
     * Checked on each pass of the copy loop; clearing it from another thread stops the copy after
     * the current 1 KB chunk and leaves a partial file to resume.
     */
    private volatile boolean isDownload;  //是否正在下载
    private boolean isJumpInstall;  //是否跳转安装
    /**
     * Set from Content-Length, which HttpURLConnection reports as -1 when the server omits it.
     */
    private long totalSize = 0;  //总大小
    private long processValue;  //当前大小
    private File downFile;  //文件
    private DownProcessListener processListener;
    /**
     * Both stay -1 until a caller sets them; this class only stores and returns them.
     */
    private int isTransfer = -1;
    private int isForce = -1;
    private boolean isInit = false; //是否初始化完成
    /**
     * Preference keys built from the file name: one holds the size last reported by the server,
     * the other the file length recorded once a download was judged complete.
     */
    private String totalSizeKeyName = "";
    private String downCompleteSizeKeyName = "";
    private String updatePackageName = "";
    private final String UPDATE_SP = "jl_update_sp";

    private YJDownloadApk() {
    }

    public static YJDownloadApk getInstance() {
        return instance;
    }

    public void initDown(Context context, String downUrl) {
        this.context = context;
        this.downUrl = downUrl;

        // Created once and reused, so queued tasks run one at a time in the order they were
        // submitted.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        // The name comes from an MD5 of the URL, so the same URL maps to the same file across
        // launches, which is what lets a later run resume it.
        downFile = getDownApkFile(context, downUrl, "1.0");
        totalSizeKeyName = downFile.getName() + "_total_size";
        downCompleteSizeKeyName = downFile.getName();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The probe must run first because initProcess compares the freshly probed size
                // with the stored one.
                getDownUrlSize();
                initProcess();
                isInit = true;
            }
        });
    }

    /**
     * Chooses the starting state: an installed package gives DOWN_INSTALL; a leftover file whose
     * stored size differs from the probed size is deleted, e.g. stored 5000 against probed 6000;
     * otherwise the stored size is kept and the file is either finished or left as DOWN_PAUSE for
     * resuming. A failed probe leaves totalSize at 0, which skips the mismatch check.
     */
    private void initProcess() {
        Log.e("updatePackageName: " + updatePackageName);
        if (Utils.isPackageInstalled(context, updatePackageName)) {
            currentStatus = DOWN_INSTALL;
            processValue = totalSize;
        } else {
            if (downFile.exists()) {
                long saveFileLength = readKeyLength(context, totalSizeKeyName);
                // 因本地已下载的文件 与 当前下载地址对应文件的 大小不一致，认定该文件 下载不完整，删除该文件
                if (saveFileLength != 0 && totalSize != 0 && saveFileLength != totalSize) {
                    downFile.delete();
                    processValue = 0;
                } else {
                    // A size that was never saved reads as 0, so totalSize may become 0 here.
                    totalSize = saveFileLength;
                    processValue = downFile.length();
                    long saveFilePropertyLength = readKeyLength(context, downCompleteSizeKeyName);
                    // Equality with the recorded completed length means the earlier run finished
                    // this file.
                    if (saveFilePropertyLength == downFile.length()) {
                        totalSize = downFile.length();
                        // false so that restoring a finished file at start-up updates status
                        // without opening the installer.
                        downloadComplete(false);
                    } else {
                        currentStatus = DOWN_PAUSE;
                    }
                }
            } else {
                processValue = 0;
            }
        }
    }

    public int getIsTransfer() {
        return isTransfer;
    }

    public void setIsTransfer(int isTransfer) {
        this.isTransfer = isTransfer;
    }


    public int getIsForce() {
        return isForce;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public int getCurrentStatus() {
        return this.currentStatus;
    }

    public void setCurrentStatus(int downStatus) {
        this.currentStatus = downStatus;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getProcessValue() {
        return processValue;
    }

    public boolean isInit() {
        return isInit;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public boolean isJumpInstall() {
        return isJumpInstall;
    }

    public void setJumpInstall(boolean jumpInstall) {
        isJumpInstall = jumpInstall;
    }

    public void setUpdatePackageName(String updatePackageName) {
        this.updatePackageName = updatePackageName;
    }

    public String getUpdatePackageName() {
        return this.updatePackageName;
    }

    public void setProcessListener(DownProcessListener listener) {
        this.processListener = listener;

    }

    /**
     * The copy loop runs only while isDownload is true, so callers set it through setDownload
     * before this.
     */
    public void startDown() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                downApk();
            }
        });
    }

    private void downApk() {
        currentStatus = DOWN_ING;
        long fileTempSize = 0;
        // BTN_DISABLE is sent while connecting; BTN_ABLE follows once streaming starts or on
        // failure.
        updateStatus(BTN_DISABLE, "");
        HttpURLConnection conn;
        try {
            URL url = new URL(downUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setRequestMethod("GET");
            if (downFile.exists()) {
                fileTempSize = downFile.length();
                // Asks only for the missing tail, e.g. a 3000-byte file sends "bytes=3000-".
                conn.setRequestProperty("Range", "bytes=" + fileTempSize + "-");
            }
        } catch (Exception e) {
            Log.e("down update apk exception, ");
            downException("连接下载链接失败，请检查网络后重试");
            updateStatus(BTN_ABLE, "");
            return;
        }
        conn.setDoOutput(false);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Charset", Charset.forName("UTF-8").name());
        RandomAccessFile tempRaf = null;
        OutputStream tempOs = null;
        long size = 0;
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            int code = conn.getResponseCode();
            // 206 Partial Content is the reply to an honoured Range; any other code ends the
            // attempt as paused.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                Log.e("down update apk, response code is not http_ok, code is " + code);
                downException("无法连接，请检查网络后重试");
                updateStatus(BTN_ABLE, "");
                return;
            }
            // 200 carries the whole file even when a Range was asked for, so it replaces the part.
            if (code == HttpURLConnection.HTTP_OK) {
                downFile.delete();
            }
            InputStream is = conn.getInputStream();
            // After a 206 the partial file still exists, and Content-Length covers only the rest:
            // 3000 bytes on disk plus 7000 sent gives totalSize 10000, with writing starting at
            // offset 3000.
            if (downFile.exists()) {
                totalSize = fileTempSize + conn.getContentLength();
                saveKeyLength(context, totalSizeKeyName, totalSize);
                // "rwd" mode writes file content to storage synchronously on each write.
                tempRaf = new RandomAccessFile(downFile, "rwd");
                tempRaf.seek(fileTempSize);
                size = fileTempSize;
                updateStatus(BTN_ABLE, "");
                // Stops at end of stream, when read returns -1, or once isDownload is cleared.
                while ((len = is.read(buffer)) > 0 && isDownload) {
                    tempRaf.write(buffer, 0, len);
                    size += len;
                    updateProcess(totalSize, size);
                }
            } else {
                // A fresh file, either because none existed or because a 200 deleted it, is
                // written from offset 0 and size counts from 0.
                tempOs = new FileOutputStream(downFile);
                totalSize = conn.getContentLength();
                updateStatus(BTN_ABLE, "");
                saveKeyLength(context, totalSizeKeyName, totalSize);
                while ((len = is.read(buffer)) > 0 && isDownload) {
                    tempOs.write(buffer, 0, len);
                    size += len;
                    updateProcess(totalSize, size);
                }
                tempOs.flush();
            }
        } catch (IOException e) {
            Log.e("down update apk exception");
            downException("下载apk出错，请检查网络后重试");
            updateStatus(BTN_ABLE, "");
        } finally {
            try {
                if (tempOs != null) {
                    tempOs.close();
                }
                if (tempRaf != null) {
                    tempRaf.close();
                }
                conn.disconnect();
            } catch (IOException e) {
                Log.e("down update apk close io exception");
            }
            updateStatus(BTN_ABLE, "");
            // Runs in finally, so it fires even after an error if the bytes on disk already equal
            // totalSize; a paused or failed partial file fails the equality and stays for
            // resuming.
            if (totalSize == downFile.length()) {
                downloadComplete(true);
            }
        }
    }

    /**
     * Marks the download paused so the next startDown resumes from the partial file, and shows the
     * message as a toast.
     */
    private void downException(String s) {
        currentStatus = DOWN_PAUSE;
        updateStatus(DOWN_PAUSE, s);
    }

    /**
     * Needs a known non-zero size and a file at least that long. The package name is read from the
     * archive itself, and the file length is stored under the completed key so initProcess
     * recognises the finished file on the next launch.
     */
    private void downloadComplete(boolean startInstall) {
        if (totalSize != 0 && downFile.exists() && downFile.length() >= totalSize) {
            String downPackageName = getPackageNameOnFile(context, downFile);
            currentStatus = DOWN_FINISH;
            updateStatus(DOWN_FINISH, "");
            if (!TextUtils.isEmpty(downPackageName)) {
                updatePackageName = downPackageName;
                // If that package is already installed the status becomes DOWN_INSTALL, though the
                // listener has just been told DOWN_FINISH.
                if (Utils.isPackageInstalled(context, updatePackageName))
                    currentStatus = DOWN_INSTALL;
            }
            Log.e("updatePackageName：" + updatePackageName);
            saveKeyLength(context, downCompleteSizeKeyName, downFile.length());
            if (startInstall) {
                checkInstall();
            }

        }
    }

    private void updateProcess(final long totalSize, final long currentSize) {
        if (processListener != null) {
            processListener.process(totalSize, currentSize);
        }
    }

    /**
     * The status code reaches the listener on the calling thread, which is the executor thread
     * during downloads; only the toast is posted to the UI thread.
     */
    private void updateStatus(final int downStatus, String msg) {
        if (processListener != null) {
            processListener.status(downStatus);
        }
        if (!TextUtils.isEmpty(msg)) {
            YJState.get().getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.toastShow(YJState.get().getMainActivity(), msg);
                }
            });
        }
    }

    /**
     * getDownApkFile always yields an .apk name. An installed package is launched; otherwise the
     * installer opens and isJumpInstall is set so callers can tell it was shown.
     */
    public void checkInstall() {
        String fileName = downFile.getName();
        if (fileName.endsWith(".apk")) {
            boolean installNow = Utils.isPackageInstalled(context, updatePackageName);
            if (installNow) {
                Log.i("已安装成功");
                launchApk();
            } else {
                installApk();
            }
        }
    }


    private void installApk() {
        CommonUtils.install(downFile, context);
        isJumpInstall = true;
    }


    /**
     * Does nothing when the package name is unknown or the package has no launcher activity.
     */
    public void launchApk() {
        if (TextUtils.isEmpty(updatePackageName)) return;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(updatePackageName);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * The name is version, underscore, 32 hex digits and ".apk". App-specific external storage is
     * used, with the internal files directory as the fallback when it is unavailable.
     */
    private File getDownApkFile(Context context, String fileUrl, String version) {
        String name = version + "_" + MD5(fileUrl) + ".apk";
        File file;
        String folderName = "mtx_download";
        file = context.getExternalFilesDir(folderName);
        if (file == null) {
            // Cannot access the external storage!
            file = new File(context.getFilesDir(), folderName);
        }
        if (!file.exists()) {
            file.mkdir();
        }
        return new File(file, name);
    }


    /**
     * A separate GET made only to read Content-Length, with no body read. On a non-2xx code or an
     * exception, totalSize keeps its current value, which is 0 on a first run.
     */
    private void getDownUrlSize() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(downUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", Charset.forName("UTF-8").name());
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                Log.e("get update apk size, response code is not http_ok, code is " + code);
                return;
            }
            totalSize = conn.getContentLength();
            Log.e("totalSize:" + totalSize);
        } catch (Exception e) {
            Log.e("get update apk size exception ");
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * %032x left-pads with zeros so leading zero bytes do not shorten the hex; an empty string is
     * returned if MD5 is unavailable.
     */
    private String MD5(String url) {
        String resultString = "";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return resultString;
        }
        md.update(url.getBytes(Charset.forName("UTF-8")));
        resultString = String.format("%032x", new BigInteger(1, md.digest()));
        return resultString;
    }


    /**
     * apply writes asynchronously; all values share one private preferences file, keyed by the
     * download file's name.
     */
    public void saveKeyLength(Context context, String key, long length) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_SP, Context.MODE_PRIVATE);
        sp.edit().putLong(key, length).apply();
    }

    /**
     * A key that was never saved reads as 0, which callers treat as unknown.
     */
    public long readKeyLength(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_SP, Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }

    /**
     * Returns an empty string when the context or file is null, the file is missing, or the
     * archive cannot be parsed.
     */
    public String getPackageNameOnFile(Context context, File file) {
        String packageName = "";
        if (context == null || file == null || !file.exists()) {
            return packageName;
        }
        PackageManager pManager = context.getPackageManager();
        PackageInfo pInfo = pManager.getPackageArchiveInfo(file.getPath(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                        | PackageManager.GET_PROVIDERS | PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
        if (pInfo != null) {
            packageName = pInfo.applicationInfo.packageName;
        }
        return packageName;
    }

    /**
     * Reads a boolean meta-data flag from the main activity's manifest entry, with transin
     * choosing which of the two keys; it returns false when the flag, the meta-data or the package
     * is missing. It never touches the isTransfer field.
     */
    public boolean isTransfer(boolean transin) {
        boolean isTransfer = false;
        try {
            ApplicationInfo appInfo = YJState.get().getMainActivity().getPackageManager()
                    .getApplicationInfo(YJState.get().getMainActivity().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = null;
            if (appInfo != null && appInfo.metaData != null) {
                metaData = appInfo.metaData;
            }
            if (metaData != null) {
                if (transin) {
                    isTransfer = metaData.getBoolean("YJSDK_IS_TRANSFER_NEW", false);

                } else {
                    isTransfer = metaData.getBoolean("YJSDK_IS_TRANSFER", false);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isTransfer;
    }
}
