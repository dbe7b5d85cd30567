/*
 * Runs the login screen: on creation it asks the server for version and server settings, then
 * either shows a maintenance notice, signs in automatically with stored credentials, or waits for
 * the login button. checkVersion stores the API server address and reloads BaseClient, so a login
 * started from it goes to the current server. Both login paths handle results the same way:
 * saveUserInfo copies the account into AppApplication and turns on auto-login, then a renew
 * dialog, an expiry warning or MainActivity follows. One progressDialog is shown when each request
 * starts and dismissed when it succeeds or fails.
 */
package com.rennevel.lebobussiness.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.MainActivity;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.util.DensityUtil;
import com.rennevel.lebobussiness.util.DialogUtils;
import com.rennevel.sdk.api.LoginApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.clients.base.BaseClient;
import com.rennevel.sdk.datas.models.ModelLogIn;
import com.rennevel.sdk.datas.results.base.Result;

/**
 * Login screen that starts with a version check and may sign in without user input; the button
 * runs a manual login.
 */
public class LogInActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.editLoginUserName)
    EditText userName;
    @BindView(R.id.editLoginPassword)
    EditText passWord;
    @BindView(R.id.btnLogin)
    Button btnLogin;
    /**
     * Holds the dialog most recently shown by showExpireDialog or showRenewDialog, so their button
     * handlers can dismiss it.
     */
    AlertDialog alertDialog;
    /**
     * Created in onCreate before checkVersion runs; every request callback shows it on start and
     * dismisses it on success or failure, behind null checks.
     */
    ProgressDialog progressDialog;

    /**
     * Fetches the newest version record and uses only its first element. Unless the activity was
     * opened with the setting extra set to true, the record's API server becomes the app-wide
     * server and both server addresses are stored. BaseClient is reloaded either way. An empty
     * data list leaves the screen waiting for a manual login.
     */
    public void checkVersion() {
        LoginApi loginApi = new LoginApi(this);
        loginApi.getVersionNew(new ResultCallback<Result<ModelLogIn.ModelVersionNew>>() {
            @Override
            public void onStart() {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(Result<ModelLogIn.ModelVersionNew> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                SharedPreferences sharedPreferences = getSharedPreferences("doMain_Name", Context.MODE_PRIVATE);
                // Every get(0) below depends on this size check.
                if (response.getData().size() > 0) {
                    // An opener that passes setting=true keeps the current server choice, so the
                    // stored addresses and app-wide fields are left as they are.
                    if (!getIntent().getBooleanExtra("setting", false)) {
                        AppApplication.setApiSvr(response.getData().get(0).apiSvr);
                        AppApplication.setJpushFlag(response.getData().get(0).jpushflag);
                        sharedPreferences.edit().putString("apiSvr", response.getData().get(0).apiSvr).
                                putString("debugSvr", response.getData().get(0).debugSvr).commit();
                    }
                    BaseClient.relodClient(getApplicationContext());
                    // isrepair equal to 1 sends the user to MaintainMessageActivity with the
                    // repair text and ends this screen; any other value falls through to the
                    // auto-login check.
                    if (response.getData().get(0).isrepair == 1) {
                        Intent intent = new Intent(LogInActivity.this, MaintainMessageActivity.class);
                        intent.putExtra("repairmsg", response.getData().get(0).repairmsg);
                        finish();
                        startActivity(intent);

                    } else {
                        SharedPreferences logState = getSharedPreferences("log_state", Context.MODE_PRIVATE);
                        // Only saveUserInfo sets this flag to true, so auto-login happens only
                        // after an earlier successful login has stored the credentials.
                        if (logState.getBoolean("is_auto_login", false)) {
                            autoLogin(logState);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(getApplicationContext(), R.string.err, Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    // 保存用户数据 适用于用户登录接口或自动登录接口
    private void saveUserInfo(ModelLogIn userInfo) {
        AppApplication.setUserName(userInfo.uname);
        AppApplication.setPassword(userInfo.pwd);
        AppApplication.setShopName(userInfo.name);
        AppApplication.setShopId(userInfo.id);
        AppApplication.setIsGroupShop(userInfo.isgroupshop);
        AppApplication.setUserPhone(userInfo.phoneno == null || userInfo.phoneno.isEmpty() ? "" : userInfo.phoneno.get(0));
        AppApplication.setPklots(userInfo.pklots);
        AppApplication.setLogoUrl(userInfo.picpath == null ? "" : userInfo.picpath.pic);
        AppApplication.setUserType(0);
        AppApplication.setDayDiscount(userInfo.daydiscount);
        AppApplication.setIsExpdate(userInfo.isExpdate);
        AppApplication.setEmail(userInfo.email);
        AppApplication.setCanDebug(userInfo.candebug);
        AppApplication.setExpdate(userInfo.expdate);
        AppApplication.setDiffDay(userInfo.diffDay);

        //保存自动登录状态
        SharedPreferences sharedPreferences = getSharedPreferences("log_state", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("auto_login_username", userInfo.uname).commit();
        sharedPreferences.edit().putString("auto_login_pwd", userInfo.pwd).commit();
        sharedPreferences.edit().putBoolean("is_auto_login", true).commit();
    }

    /**
     * 自动登录
     */
    public void autoLogin(SharedPreferences sharedPreferences) {
        userName.setText(sharedPreferences.getString("auto_login_username", ""));
        passWord.setText(sharedPreferences.getString("auto_login_pwd", ""));
        LoginApi loginApi = new LoginApi(this);
        loginApi.autoLogin(sharedPreferences.getString("auto_login_username", ""), sharedPreferences.getString("auto_login_pwd", ""),
                DensityUtil.getDeviceId(getApplicationContext()), new ResultCallback<Result<ModelLogIn>>() {
                    @Override
                    public void onStart() {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(Result<ModelLogIn> response) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // A non-zero retcode shows the server's message; retcode 0 with no records
                        // shows a generic failure toast.
                        if (response.getRetcode() == 0) {
                            if (response.getData().size() > 0) {
                                saveUserInfo(response.getData().get(0));
                                // isExpdate == 1 is checked before isTip == 1; only when neither
                                // is set does the screen go straight to MainActivity.
                                if (response.getData().get(0).isExpdate == 1) {
                                    showRenewDialog();
                                } else if (response.getData().get(0).isTip == 1) {
                                    showExpireDialog(response.getData().get(0).diffDay);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(LogInActivity.this, MainActivity.class);
                                    // Forwards the NOTIFICATION_MESSAGE flag this activity was
                                    // started with, or false if it was not given.
                                    intent.putExtra("NOTIFICATION_MESSAGE", getIntent().getBooleanExtra("NOTIFICATION_MESSAGE", false));
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                DialogUtils.showToast(LogInActivity.this, "登录失败");
                            }
                        } else {
                            DialogUtils.showToast(LogInActivity.this, response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Toast.makeText(getApplicationContext(), R.string.err, Toast.LENGTH_SHORT).show();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 登录
     */
    public void login() {
        String loginName = userName.getText().toString().trim();
        String loginPassWord = passWord.getText().toString().trim();
        LoginApi loginApi = new LoginApi(this);
        loginApi.login(loginName, loginPassWord, DensityUtil.getDeviceId(getApplicationContext()), new ResultCallback<Result<ModelLogIn>>() {
            @Override
            public void onStart() {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(Result<ModelLogIn> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (response.getRetcode() == 0) {
                    if (response.getData().size() > 0) {
                        saveUserInfo(response.getData().get(0));
                        if (response.getData().get(0).isExpdate == 1) {
                            showRenewDialog();
                        } else if (response.getData().get(0).isTip == 1) {
                            showExpireDialog(response.getData().get(0).diffDay);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(LogInActivity.this, MainActivity.class);
                            intent.putExtra("NOTIFICATION_MESSAGE", getIntent().getBooleanExtra("NOTIFICATION_MESSAGE", false));
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        DialogUtils.showToast(LogInActivity.this, "登录失败");
                    }
                } else {
                    DialogUtils.showToast(LogInActivity.this, response.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A failed request shows R.string.indent_gain_fail here, while the other two
                // requests show R.string.err.
                Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        login();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        // The bound view fields must already be set here, because btnLogin is used right after
        // setContentView.
        btnLogin.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");

        // NOTIFICATION_RELOG set to true shows a forced-logout notice. Its OK button does nothing
        // beyond closing the dialog, and the version check still runs.
        if (getIntent().getBooleanExtra("NOTIFICATION_RELOG", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("您的帐号已在另一台设备登录，您已被强制下线！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
        // Runs last every time, so the server settings are loaded before any automatic login.
        checkVersion();
    }

    /**
     * Shows the days left before expiry as the start string + days + the end string; for days = 5
     * the number 5 sits between the two resource texts. Confirming finishes this screen and opens
     * MainActivity with the forwarded NOTIFICATION_MESSAGE flag.
     */
    public void showExpireDialog(int days) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(getResources().getString(R.string.expire_message_start) + days + getResources().getString(R.string.expire_message_end));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                Intent intent = new Intent(LogInActivity.this, MainActivity.class);
                intent.putExtra("NOTIFICATION_MESSAGE", getIntent().getBooleanExtra("NOTIFICATION_MESSAGE", false));
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // show() returns the dialog, which is kept in alertDialog so the confirm handler can
        // dismiss it.
        alertDialog = builder.show();
    }

    //界面销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog so it does not outlive the activity's window.
        progressDialog.dismiss();
    }

    /**
     * Shown when the account has expired. The positive button, labelled cancel, continues to
     * MainActivity; the negative button, labelled renew, opens RenewActivity with ISRENEW set to
     * true. Either way the dialog is dismissed and this screen finishes.
     */
    public void showRenewDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(getResources().getString(R.string.employ_message));
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(LogInActivity.this, MainActivity.class);
                intent.putExtra("NOTIFICATION_MESSAGE", getIntent().getBooleanExtra("NOTIFICATION_MESSAGE", false));
                startActivity(intent);
                alertDialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("续费", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(LogInActivity.this, RenewActivity.class);
                intent.putExtra("ISRENEW", true);
                startActivity(intent);
                alertDialog.dismiss();
                finish();
            }
        });
        alertDialog = builder.show();
    }

    @Override
    public EditText[] getEditTexts() {
        return new EditText[0];
    }

    @Override
    public void handleMessage2(Message msg) {

    }
}
