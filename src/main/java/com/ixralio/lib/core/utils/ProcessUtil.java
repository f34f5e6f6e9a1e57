/*
 * Reads a process's name from the Linux /proc/<pid>/cmdline file and returns an empty string when
 * the file cannot be read.
 */
package com.ixralio.lib.core.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 运行进程工具
 */
public class ProcessUtil {

    /**
     * 获取一个应用进程的名称
     *
     * @param pid pid
     * @return 进程名称
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // The cmdline file has no newline, so readLine returns its whole content, and trim
            // strips the NUL separators at the ends; an empty file gives null, which is returned
            // unchanged.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable e) {
            // Catching Throwable also covers a pid with no /proc entry; the method then falls
            // through to return "".
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return "";
    }

}
