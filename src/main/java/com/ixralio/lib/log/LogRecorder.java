/*
 * Collects diagnostics from the device log into a file. recordLog first writes device details and
 * a self-inspection result to logcat on the calling thread, so they appear in the dump. It then
 * runs "logcat -d -v time" on a background thread and copies every output line into Running.log
 * under the external cache "Log" directory. It reports the file, or the exception message, through
 * the callback. clearLogCache empties the log buffer so that a later dump starts from that point.
 */
package com.ixralio.lib.log;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.bravimex.selfinspection.Inspection;
import com.bravimex.selfinspection.SelfInspection;
import com.ixralio.lib.core.ResultCallback;
import com.ixralio.lib.core.utils.FileUtil;
import com.ixralio.lib.core.utils.Run;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class LogRecorder {

    private static final String TAG = "LogRecorder";

    /**
     * Runtime.exec starts logcat without waiting for it, so the buffer may not be cleared yet when
     * this method returns.
     */
    public static void clearLogCache() {
        try {
            String[] commands = new String[]{"logcat", "-d", "-c"};
            Runtime.getRuntime().exec(commands);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void recordLog(Context context, ResultCallback<File> callback) {
        // Must run before the dump is taken, or these lines would not be in the file.
        printDeviceInfo(context);
        printSelfInspection(context);
        Run.runOnBackground(() -> {
            BufferedReader reader = null;
            BufferedWriter writer = null;
            try {
                // Each call replaces the previous dump, so only the latest Running.log exists.
                File file = new File(FileUtil.getExternalCacheDir("Log"), "Running.log");
                if (file.exists()) file.delete();
                file.createNewFile();
                // -d makes logcat print the current buffer and exit, which lets readLine reach
                // null and end the loop. -v time prefixes each line with its timestamp.
                String[] commands = new String[]{"logcat", "-d", "-v", "time"};
                Process process = Runtime.getRuntime().exec(commands);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                writer = new BufferedWriter(new FileWriter(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    writer.write(line);
                    writer.newLine();
                    // Flushing after every line means a failure partway through leaves everything
                    // read so far in the file.
                    writer.flush();
                }
                // Called on the background thread, so a caller that touches UI must switch threads
                // itself.
                callback.onSuccess(file);
                Log.d(TAG, "recordLog: END");
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including file creation or exec, goes here; getMessage may be null.
                callback.onFailure(e.getMessage());
            } finally {
                // Runs on both the success and the failure path, so the stream and file handles
                // are released either way.
                try {
                    if (writer != null) writer.close();
                    if (reader != null) reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void printDeviceInfo(Context context) {
        // 打印设备当前相关信息
        Log.i(TAG, "=============================================================================================");
        Log.i(TAG, "设备 Version name : 3.0.1");
        Log.i(TAG, "设备 Version code : 6");
        Log.i(TAG, "设备 SDK 版本 : " + Build.VERSION.SDK_INT);
        Log.i(TAG, "设备品牌: " + Build.BRAND);
        Log.i(TAG, "设备制造商: " + Build.MANUFACTURER);
        Log.i(TAG, "设备型号设备名称: " + Build.MODEL);
        Log.i(TAG, "设备产品的名称: " + Build.PRODUCT);
        Log.i(TAG, "设备硬件名称,一般和基板名称一样: " + Build.HARDWARE);
        // CPU_ABI2 and CPU_ABI are logged on every API level, and the fuller list is added below
        // when available.
        Log.i(TAG, "设备支持的指令集: " + Arrays.toString(new String[]{Build.CPU_ABI2, Build.CPU_ABI}));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  // SDK>=21的设备
            Log.i(TAG, "设备支持的指令集 sdk 21+ : " + Arrays.toString(Build.SUPPORTED_ABIS));
        Log.i(TAG, "设备驱动名称: " + Build.DEVICE);
        Log.i(TAG, "设备显示的版本包: " + Build.DISPLAY);
        Log.i(TAG, "设备的唯一标识: " + Build.FINGERPRINT);
        Log.i(TAG, "设备版本号: " + Build.ID);
        Log.i(TAG, "设备序列号: " + Build.SERIAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // SDK>=26的设备
            // Build.getSerial needs API 26 and the READ_PHONE_STATE permission; it throws
            // SecurityException without the permission, hence the check.
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "设备序列号 sdk 26+ : " + Build.getSerial());
            }
        }
        Log.i(TAG, "设备用户名 : " + Build.USER);
        Log.i(TAG, "=============================================================================================");
    }

    private static void printSelfInspection(Context context) {
        Log.i(TAG, "=============================================================================================");
        // The inspection results are logged through the list's toString, so they end up inside the
        // dumped log.
        List<Inspection> inspection = SelfInspection.detection(context);
        Log.i(TAG, inspection.toString());
        Log.i(TAG, "=============================================================================================");
    }
}
