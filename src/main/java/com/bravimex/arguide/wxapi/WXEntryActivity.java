/*
 * Hands the intent that launched this activity to WeChatLibModule.handleIntent, then finishes at
 * once without ever setting a layout.
 */
package com.bravimex.arguide.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bravimex.arguide.react.module.wechat.WeChatLibModule;

public class WXEntryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WeChatLibModule.handleIntent(intent);
        finish();
    }
}
