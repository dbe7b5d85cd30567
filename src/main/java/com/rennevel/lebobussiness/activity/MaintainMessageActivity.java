/*
 * Shows the maintenance notice passed in the repairmsg extra, which LogInActivity sends when the
 * server reports isrepair == 1.
 */
package com.rennevel.lebobussiness.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;

/**
 * 设备维护公告
 */

public class MaintainMessageActivity extends BaseActivity {
    @BindView(R.id.companyLogo)
    TextView repairMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintainmessage);

        // The notice text goes into the view bound from R.id.companyLogo.
        repairMessage.setText(getIntent().getStringExtra("repairmsg"));
    }

    @Override
    public EditText[] getEditTexts() {
        return new EditText[0];
    }

    @Override
    public void handleMessage2(Message msg) {

    }
}
