/*
 * Checks a remote JSON endpoint for a newer Android version code and asks the user to update. It
 * then downloads the APK into an update folder of the external cache with a progress dialog, and
 * opens the system installer once the APK's package name and signing certificates match the
 * installed app. A single shared instance holds the context: init must run before checkUpdate does
 * anything, and drop makes later callbacks skip their UI work. The downloaded file is kept in
 * newApp so confirming again installs it without downloading, and autoCount caps how often
 * automatic checks may prompt.
 */
package com.bravimex.arguide.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bravimex.arguide.R;
import com.orhanobut.logger.Logger;
import com.gartavel.base.ui.LoadingDialog;
import com.ixralio.lib.core.CoreProvider;
import com.ixralio.lib.core.net.HttpCallback;
import com.ixralio.lib.core.utils.GsonUtil;
import com.ixralio.lib.core.utils.OkHttpUtil;
import com.ixralio.lib.core.utils.Run;
import com.ixralio.lib.core.utils.TextUtil;
import com.ixralio.lib.core.utils.ToastUtil;
import com.ixralio.lib.core.utils.VersionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * APP 更新管理器
 *
 */
public class AppUpdate {

    public static final String APK_NAME = "Bravimex.apk";

    public static final String URL = "https://update.example/json/check_version";

    /**
     * 保存下载 app 目录
     */
    private static final String UPDATE_PATH = "update";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile AppUpdate instance;

    private Context mContext;
    private File newApp;
    /**
     * Counts update dialogs shown; autoCheckUpdate stops once it exceeds 2, i.e. after the third
     * dialog, while checkUpdate called directly is not limited.
     */
    private int autoCount = 0;

    private AppUpdate() {
    }

    public static AppUpdate getInstance() {
        if (instance != null) return instance;
        synchronized (AppUpdate.class) {
            if (instance == null) {
                instance = new AppUpdate();
                return instance;
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        mContext = context;
    }

    /**
     * 销毁
     */
    public void drop() {
        mContext = null;
    }

    /**
     * 自动检查更新
     */
    public void autoCheckUpdate() {
        if (autoCount > 2) {
            return;
        }
        checkUpdate(false);
    }

    /**
     * 检查更新
     *
     * @param tip 是否提示检查中....
     */
    public void checkUpdate(boolean tip) {
        if (mContext == null) {
            return;
        }
        // The dialog is built every time but shown and dismissed only when tip is true, so silent
        // automatic checks show no loader.
        LoadingDialog dialog = createCheckingDialog();
        if (tip) {
            dialog.show();
        }
        OkHttpUtil.getInstance().getRequest(URL).enqueue(new HttpCallback() {
            @Override
            protected void onSuccess(@NonNull ResponseBody body) throws IOException {
                super.onSuccess(body);
                String json = body.string();
                Logger.d(json);
                // drop() may have cleared the context while the request was in flight, so the
                // response is discarded.
                if (mContext == null) {
                    return;
                }
                // Expected shape: {"data": {"android": [{"version": ..., "update_url": ...}]}};
                // each missing or wrongly typed level ends the callback quietly, and only the
                // first list entry is read.
                Map<?, ?> response = GsonUtil.getInstance().toObj(json, Map.class);
                if (response == null) {
                    return;
                }
                Object data = response.get("data");
                if (!(data instanceof Map)) {
                    return;
                }
                Object versions = ((Map<?, ?>) data).get("android");
                if (!(versions instanceof List) || ((List<?>) versions).isEmpty() || !(((List<?>) versions).get(0) instanceof Map)) {
                    return;
                }
                Map<?, ?> map = (Map<?, ?>) ((List<?>) versions).get(0);
                String version = (String) map.get("version");
                String url = (String) map.get("update_url");
                // Integer.decode reads the version string as a version code, also accepting 0x hex
                // and leading-zero octal, so "12" gives 12 but "012" gives 10; the dialog appears
                // only when that number is above the installed code and the URL passes
                // TextUtil.isUrl.
                if (!TextUtils.isEmpty(version) && TextUtil.isUrl(url) && Integer.decode(version) > VersionUtil.getVersionCode()) {
                    Run.runOnUiThread(() -> {
                        // drop() may have run before this reaches the UI thread.
                        if (mContext != null) showUpAppDialog(mContext, url);
                    });
                }
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                if (tip) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void showUpAppDialog(@NonNull Context context, String url) {
        new AlertDialog.Builder(context)
                .setTitle("APP 更新")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("检测到新版本")
                .setPositiveButton("确定", (dialog, which) -> downLoadProgressDialog(context, url))
                .setNegativeButton("取消", null)
                .create().show();
        // Counted when the dialog is shown, whatever the user then chooses.
        autoCount++;
    }

    private void downLoadProgressDialog(@NonNull Context context, String url) {
        // A file from an earlier download is installed directly instead of downloading again.
        if (newApp != null) {
            installApk(context, newApp);
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在下载新版 APP");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        // Cancel deletes the partial file and clears newApp so the next confirm starts a fresh
        // download.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> {
            if (newApp != null && newApp.exists()) {
                newApp.delete();
                newApp = null;
            }
            progressDialog.dismiss();
        });
        progressDialog.show();
        OkHttpUtil.getInstance().getRequest(url).enqueue(new HttpCallback() {
            @Override
            protected void onSuccess(@NonNull ResponseBody body) throws IOException {
                super.onSuccess(body);
                // Max is the body's byte length; OkHttp reports -1 when the server sends no
                // length.
                Run.runOnUiThread(() -> progressDialog.setMax((int) body.contentLength()));
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = body.byteStream();
                    File dir = getUpAppDir(context);
                    //noinspection ResultOfMethodCallIgnored
                    dir.mkdirs();
                    // Fixed name, so each download replaces the previous APK in the folder.
                    newApp = new File(dir, APK_NAME);
                    if (newApp.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        newApp.delete();
                    }
                    //noinspection ResultOfMethodCallIgnored
                    newApp.createNewFile();
                    Logger.d(newApp.getAbsolutePath());
                    fos = new FileOutputStream(newApp);
                    // Reads in 512 KiB chunks and posts the running byte total to the UI thread
                    // after each one, so progress and max share the same unit.
                    byte[] buf = new byte[1024 * 512];
                    int len, sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        final int progress = sum;
                        Run.runOnUiThread(() -> progressDialog.setProgress(progress));
                    }
                    fos.flush();
                } catch (IOException e) {
                    // Any I/O failure closes both streams, drops newApp so no partial file gets
                    // installed later, and returns before installApk.
                    Logger.e("DownLoadFailure:" + e.getMessage());
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e1) {
                            ////ignore
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e1) {
                            ////ignore
                        }
                    }
                    ToastUtil.showLongToast("下载失败");
                    newApp = null;
                    progressDialog.dismiss();
                    return;
                } catch (Throwable e) {
                    // Other errors get the same cleanup and are then rethrown to the caller of
                    // onSuccess.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e1) {
                            //ignore
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e1) {
                            //ignore
                        }
                    }
                    ToastUtil.showLongToast("下载失败");
                    newApp = null;
                    progressDialog.dismiss();
                    throw e;
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
                // Streams are closed first so the installer reads a fully written file.
                installApk(context, newApp);
                progressDialog.dismiss();
            }

            @Override
            protected void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                progressDialog.dismiss();
            }
        });
    }

    private void installApk(@NonNull Context context, @Nullable File apk) {
        if (apk == null) {
            return;
        }
        // An APK whose package name or certificate set differs from this app's is deleted and
        // forgotten instead of being offered to the installer.
        if (!isSignedLikeThisApp(context, apk)) {
            Logger.e("ApkSignatureMismatch:" + apk.getAbsolutePath());
            //noinspection ResultOfMethodCallIgnored
            apk.delete();
            newApp = null;
            ToastUtil.showLongToast("下载失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, CoreProvider.authorities, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    private boolean isSignedLikeThisApp(@NonNull Context context, @NonNull File apk) {
        PackageManager pm = context.getPackageManager();
        try {
            // GET_SIGNATURES is deprecated, hence the suppression; an archive that cannot be
            // parsed returns null and counts as a mismatch.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            // A NameNotFoundException here would mean this app's own package was not found; it is
            // treated as a mismatch.
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Certificates are compared as sets, so order is ignored, but every certificate must
            // match: one extra signer on either side fails.
            return installed.signatures != null && installed.signatures.length > 0
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Resolved on each call, so the APK path is the external cache folder, then update, then
     * Bravimex.apk.
     */
    private File getUpAppDir(@NonNull Context context) {
        return new File(context.getExternalCacheDir(), UPDATE_PATH);
    }

    private LoadingDialog createCheckingDialog() {
        LoadingDialog dialog = new LoadingDialog(mContext);
        // Not cancelable, so the checking loader stays until onFinished dismisses it.
        dialog.setCancelable(false);
        dialog.setText(mContext.getString(R.string.app_check_update));
        return dialog;
    }
}
