package com.bravimex.arguide;

import com.ixralio.lib.react.BaseReactActivity;

/**
 * The launcher activity: shows the JS side's main component.
 */
public class MainActivity extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        return "arguide";
    }
}
