/*
 * Shows an ad layout that closes on any tap on its root view. The static resumed flag is true only
 * between onResume and onPause, so code outside the activity can tell whether the ad is on screen
 * before it starts another.
 */
package com.rennevel.lebobussiness.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;

/**
 * 轮播广告界面：由 LoopADReceiver 启动，点击任意处关闭
 */
public class ADServiceActivity extends BaseActivity {

    /**
     * 界面是否正在显示，LoopADReceiver 据此避免重复启动
     */
    public static boolean resumed = false;

    @Override
    public void handleMessage2(Message msg) {
    }

    @Override
    public EditText[] getEditTexts() {
        // The screen has no text fields, so it reports none.
        return new EditText[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adservice);
        findViewById(R.id.ac_adservice_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume, and cleared in onPause, so the flag stays true only while the
        // screen is in front.
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }
}
