/*
 * Changes the shop password. The title bar's right text runs a chain of checks on the three
 * entries, and once all pass, the trimmed confirmation is sent through updateShopInfo. On retcode
 * 0 the new value replaces the cached password, the auto-login preference and the saved login
 * state. A non-zero code or a failed request only shows a toast. Page start and end are reported
 * to MobclickAgent under pageName in onResume and onPause.
 */
package com.rennevel.lebobussiness.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.lebobussiness.util.DialogUtils;
import com.rennevel.sdk.LEBOSmartPark;
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.results.base.Result;
import com.umeng.analytics.MobclickAgent;

/**
 * Password change screen; the old password is checked against the value from getPassword before
 * anything is sent.
 */
public class PersonalPasswordActivity extends BaseActivity {
  private final String pageName = "PersonalPasswordActivity";
  private EditText oldPwdEt;
  private EditText newPwdEt;
  private EditText confirmPwdEt;
  private LEBOTittleBar tittleBar;
  private ProgressDialog progressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_personal_pwd);
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("加载中...");
    oldPwdEt = (EditText) findViewById(R.id.personalOldPwdEt);
    // The "One" and "Two" ids hold the new password and its confirmation.
    newPwdEt = (EditText) findViewById(R.id.personalOnePwdEt);
    confirmPwdEt = (EditText) findViewById(R.id.personalTwoPwdEt);
    tittleBar = (LEBOTittleBar) findViewById(R.id.LEBOTitlePwd);
    tittleBar.setTittle("修改密码");
    tittleBar.setRightText("完成");
    tittleBar.setRightTextColor(R.color.white);
    tittleBar.setLeftBtnImgResource(R.mipmap.back_);
    tittleBar.setLeftBtnListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    tittleBar.setRightTextListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The first failing check shows its toast and stops the chain. Example: old password
        // correct, new "abcdef", confirm "abcdefg" passes the length check but fails equality,
        // giving "新密码两次输入不一致". Confirm " abc12 " trims to 5 characters and gets "请输入正确密码". Since
        // new must equal confirm exactly, the length check on confirm also bounds the new entry.
        if (!oldPwdEt.getText().toString().equals(AppApplication.getPassword())) {
          DialogUtils.showToast(PersonalPasswordActivity.this, "您输入的密码与旧密码不一致，请查证后输入!");
        } else if (oldPwdEt.getText().toString().equals("")) {
          DialogUtils.showToast(PersonalPasswordActivity.this, "请输入正确密码");
        } else if (newPwdEt.getText().toString().equals("")) {
          DialogUtils.showToast(PersonalPasswordActivity.this, "请输入正确密码");
        } else if (confirmPwdEt.getText().toString().equals("")) {
          DialogUtils.showToast(PersonalPasswordActivity.this, "请输入正确密码");
        } else if (confirmPwdEt.getText().toString().trim().length() < 6) {
          DialogUtils.showToast(PersonalPasswordActivity.this, "请输入正确密码");
        } else if (!newPwdEt.getText().toString().equals(confirmPwdEt.getText().toString())) {
          DialogUtils.showToast(PersonalPasswordActivity.this, "新密码两次输入不一致");
        } else {
          submitNewPassword();
        }
      }
    });
  }


  public void submitNewPassword() {
    PersonageApi personageApi = new PersonageApi(this);
    // Only the trimmed confirmation is sent and the first three arguments are empty; the checks
    // above compared the untrimmed text, except the length check, made on the trimmed one.
    personageApi.updateShopInfo("", "", "", confirmPwdEt.getText().toString().trim(), AppApplication.getShopId(), new ResultCallback() {
      @Override
      public void onSuccess(Result result) {
        // Retcode 0 hands the new password to the old-password check above, the auto-login and the
        // re-login of a lapsed session, and closes the screen; any other code shows the server
        // message and keeps the entries for another try.
        if (result.getRetcode() == 0) {
          // Caches the same trimmed string that was sent, so cache and server stay in step.
          AppApplication.setPassword(confirmPwdEt.getText().toString().trim());
          // Writes the key that PersonalInformationActivity's clearAutoLogin empties on logout.
          getSharedPreferences("log_state", MODE_PRIVATE).edit().putString("auto_login_pwd", AppApplication.getPassword()).commit();
          LEBOSmartPark.saveLogState(AppApplication.getUserName(), AppApplication.getPassword(), AppApplication.getShopId());
          finish();
        } else {
          DialogUtils.showToast(PersonalPasswordActivity.this, result.getMessage());
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        // Shows the indent_gain_fail string; the screen stays open with its entries kept.
        Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onStart() {

      }

    });


  }

  @Override
  public void handleMessage2(Message msg) {

  }

  @Override
  public EditText[] getEditTexts() {
    // Hands the three password entries to the base class.
    return new EditText[]{oldPwdEt, newPwdEt, confirmPwdEt};
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Uses the same pageName as onPageStart, so start and end pair up.
    MobclickAgent.onPageEnd(pageName);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(pageName);
  }
}
