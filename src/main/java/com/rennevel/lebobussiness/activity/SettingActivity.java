/*
 * Runs the settings screen: picking a default plate prefix through a plate keyboard, toggling a
 * stored show flag, and, for accounts allowed to debug, switching between two server addresses
 * kept in preferences. The plate choice and the flag are saved through AppApplication as soon as
 * they change. The server switch flips several app-wide values and wipes the login session, in
 * memory and in the "log_state" preferences. It then opens LogInActivity and closes this screen,
 * and it posts an EventBus event that tells the main screen to exit.
 */
package com.rennevel.lebobussiness.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;

import com.a.InstallPlateKeyboard;
import com.a.PlateListener;
import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.MainActivity;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.activity.fragment.CouponFragment;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 *     设置activity
 */

public class SettingActivity extends BaseActivity {
    @BindView(R.id.tittleBar)
    LEBOTittleBar tittleBar;
    @BindView(R.id.ac_setting_defaultCar)
    RelativeLayout defaultCar;
    @BindView(R.id.ac_setting_province)
    TextView plateCity;
    @BindView(R.id.ac_setting_city)
    TextView plateProvince;
    @BindView(R.id.ac_setting_switch)
    Switch autoKeyboardSwitch;
    @BindView(R.id.ac_setting_domainName)
    LinearLayout domainName;
    @BindView(R.id.ac_setting_Name)
    TextView name;

    /**
     * Empty body: this screen handles no messages.
     */
    @Override
    public void handleMessage2(Message msg) {

    }

    public void initView() {
        tittleBar.setTittle("设置");
        tittleBar.setLeftBtnImgResource(R.mipmap.back_);
        tittleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        defaultCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a plate keyboard for picking; only its onPlateChanged result is used here.
                new InstallPlateKeyboard(SettingActivity.this, false).show(SettingActivity.this, null, new PlateListener() {
                    @Override
                    public void onPlateChanged(String plate) {
                        // Only a two-character selection is applied. Its first character goes to
                        // the plateProvince field and the second to the plateCity field, the whole string is
                        // saved, and the coupon screen is told to reset its car.
                        if (plate.length() == 2) {
                            plateProvince.setText(plate.substring(0, 1));
                            plateCity.setText(plate.substring(1, 2));
                            AppApplication.saveLeboPid(SettingActivity.this, plate);
                            EventBus.getDefault().post(new CouponFragment.ResetCarEvent());
                        }
                    }
                });
            }
        });
        // The server-switch row is shown only when canDebug is exactly 1.
        if(AppApplication.getCanDebug() == 1){
            domainName.setVisibility(View.VISIBLE);
        }else {
            domainName.setVisibility(View.GONE);
        }

        // The row label shows the server address currently in use.
        name.setText(AppApplication.getApiSvr());
        domainName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the stored "apiSvr" and "debugSvr" values. The debugServer and
                // jpushFlag values flip together: apiSvr pairs with false and 1, debugSvr with true and
                // 0. The session is then cleared and the user is sent to login, flagged with
                // "setting", while the main screen is told to exit.
                SharedPreferences preferences = getSharedPreferences("doMain_Name", MODE_PRIVATE);
                if (AppApplication.isDebugServer()) {
                    AppApplication.setApiSvr(preferences.getString("apiSvr", ""));
                    AppApplication.setDebugServer(false);
                    AppApplication.setJpushFlag(1);
                } else {
                    AppApplication.setApiSvr(preferences.getString("debugSvr", ""));
                    AppApplication.setDebugServer(true);
                    AppApplication.setJpushFlag(0);
                }
                // The session is cleared only after the new server values are set.
                clearLoginState();
                final Intent intent = new Intent();
                intent.putExtra("setting", true);
                intent.setClass(SettingActivity.this, LogInActivity.class);
                startActivity(intent);
                // The exit event goes out before this screen finishes, so the main screen closes
                // too and only the login screen is left.
                EventBus.getDefault().post(new MainActivity.ExitEvent());
                finish();
            }
        });
        autoKeyboardSwitch.setChecked(AppApplication.loadShowFlag(this));
        // Saving happens only on click, so the setChecked call above writes nothing back, and
        // isChecked here already holds the toggled state.
        autoKeyboardSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoKeyboardSwitch.isChecked()) {
                    AppApplication.saveShowFlag(SettingActivity.this, true);
                } else {
                    AppApplication.saveShowFlag(SettingActivity.this, false);
                }
            }
        });
        // The saved plate must have at least two characters, or substring throws. The first
        // character goes to plateProvince and the second to plateCity, the same as in the keyboard
        // callback.
        plateProvince.setText(AppApplication.loadLeboPid(this).substring(0, 1));
        plateCity.setText(AppApplication.loadLeboPid(this).substring(1, 2));
    }

    @Override
    public EditText[] getEditTexts() {
        return new EditText[0];
    }

    /**
     * 清空登录状态。
     */
    private void clearLoginState() {
        AppApplication.setUserName("");
        AppApplication.setPassword("");
        AppApplication.setShopName("");
        AppApplication.setShopId("");
        AppApplication.setIsGroupShop(0);
        AppApplication.setUserPhone("");
        AppApplication.setPklots(null);
        AppApplication.setLogoUrl("");
        AppApplication.setDayDiscount(0);
        AppApplication.setIsExpdate(0);
        AppApplication.setEmail("");
        AppApplication.setIsExpdate(0);
        // canDebug is reset to 0 as well, so the server row is hidden the next time this screen
        // opens.
        AppApplication.setCanDebug(0);

        // The saved auto-login name, password and flag are wiped too. Each edit is committed
        // synchronously before the next one starts.
        SharedPreferences sharedPref = getSharedPreferences("log_state", MODE_PRIVATE);

        sharedPref.edit().putString("auto_login_username", "").commit();
        sharedPref.edit().putString("auto_login_pwd", "").commit();
        sharedPref.edit().putBoolean("is_auto_login", false).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }
}
