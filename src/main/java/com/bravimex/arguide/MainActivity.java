package com.bravimex.arguide;

import android.os.Bundle;

import com.bravimex.arguide.update.AppUpdate;
import com.ixralio.lib.react.BaseReactActivity;

/**
 * The launcher activity: shows the JS side's main component and checks for an app update.
 */
public class MainActivity extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        // Must match the name the JS side registers its root component under, or nothing is shown.
        return "arguide";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUpdate.getInstance().init(this);
        AppUpdate.getInstance().autoCheckUpdate();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, while this activity, which init was given, is still
        // alive.
        AppUpdate.getInstance().drop();
        super.onDestroy();
    }
}
