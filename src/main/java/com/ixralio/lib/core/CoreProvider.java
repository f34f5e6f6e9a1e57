/*
 * A FileProvider whose onCreate stores the Application, builds the authority string and registers
 * the ActivityManager listener. Its static helpers start activities, read resources and open
 * SharedPreferences through that Application. Every helper needs onCreate to have run first,
 * because mApplication is null until then.
 */
package com.ixralio.lib.core;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.FileProvider;

import com.ixralio.lib.core.manager.activity.ActivityManager;

public class CoreProvider extends FileProvider {
    /**
     * Stays empty until onCreate, then becomes the package name plus ".core.provider", such as
     * "com.example.app.core.provider".
     */
    public static String authorities = "";
    private static Application mApplication;


    @Override
    public boolean onCreate() {
        mApplication = (Application) getContext();
        authorities = mApplication.getPackageName() + ".core.provider";
        //注册Activity管理的监听器
        ActivityManager.getInstance().register();
        return true;
    }

    public static Application getApplication() {
        return CoreProvider.mApplication;
    }

    /**
     * 隐藏源码的点方法,全局可以使用
     */
    public static void startActivity(Intent intent) {
        if (intent == null) return;
        // NEW_TASK is needed because the intent starts from the Application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CoreProvider.getApplication().startActivity(intent);
    }

    public static Resources getRes(){
        return CoreProvider.getApplication().getResources();
    }

    public static Drawable getDraw(int res){
        return getRes().getDrawable(res);
    }

    public static SharedPreferences getSP(String name,int mode){
        return mApplication.getSharedPreferences(name,mode);
    }
}
