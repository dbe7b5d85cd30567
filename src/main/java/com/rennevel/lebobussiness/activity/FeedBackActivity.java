/*
 * Collects free-text feedback and posts it through the submitOpinion API. The title bar, edit text
 * and button are annotated for view binding, and initViews uses them right after setContentView,
 * so binding must have run by then. A tap on the button checks and sends the trimmed text. A zero
 * return code shows a success toast and finishes, while other codes show the server message.
 */
package com.rennevel.lebobussiness.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.lebobussiness.util.DialogUtils;
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.results.base.Result;

public class FeedBackActivity extends BaseActivity {
    @BindView(R.id.tittleBar)
    LEBOTittleBar tittleBar;
    @BindView(R.id.ac_feedbook_edt)
    EditText edt;
    @BindView(R.id.but)
    Button but;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    private void initViews() {
        tittleBar.setTittle("意见反馈");
        tittleBar.setLeftBtnImgResource(R.mipmap.back_);
        tittleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    @Override
    public void handleMessage2(Message msg) {

    }


    @Override
    public EditText[] getEditTexts() {
        // Returns an empty array, so the feedback field is not among the edit texts reported to
        // the base class.
        return new EditText[0];
    }

    //网络请求
    public void submitFeedback(){
        // Blank or whitespace-only input shows a toast and sends nothing.
        if (TextUtils.isEmpty(edt.getText().toString().trim())){
            DialogUtils.showToast(this, "你还未输入反馈的内容哦！");
            return;
        }
        new PersonageApi(this).submitOpinion(edt.getText().toString().trim(), new ResultCallback<Result>(){
            // onStart does nothing, so no progress indicator appears while the request runs.
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Result result) {
                if (result.getRetcode() == 0) {
                    DialogUtils.showToast(FeedBackActivity.this, "反馈成功");
                    finish();
                } else {
                    DialogUtils.showToast(FeedBackActivity.this, result.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // On transport failure the screen stays open with the entered text intact, so the
                // user can tap again.
                Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
