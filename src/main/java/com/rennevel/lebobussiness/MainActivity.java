/*
 * Main screen with a three-tab bottom bar that switches between the coupon, statistics and
 * personal-centre fragments by hiding and showing them. On creation it registers with EventBus,
 * builds the tabs, posts a message that registers the JPush alias and tag for this shop and
 * device, and requests storage and task permissions. When started from a notification it also
 * opens the message screen. A failed JPush registration (code 6002) schedules the same message
 * again a minute later. Back must be pressed twice within two seconds to finish, and a posted
 * ExitEvent finishes it.
 */
package com.rennevel.lebobussiness;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.rennevel.lebobussiness.activity.MessageActivity;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.activity.fragment.CouponFragment;
import com.rennevel.lebobussiness.activity.fragment.MyFragment;
import com.rennevel.lebobussiness.activity.fragment.StatisticsFragment;
import com.rennevel.lebobussiness.util.DensityUtil;
import com.rennevel.sdk.others.LogTool;
import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public class MainActivity extends BaseActivity {

    /**
     * Gets the JPush result for setAliasAndTags: 0 is logged, 6002 schedules a retry, and any
     * other code is ignored.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    LogTool.log(tag, "------");
                    break;
                case 6002:
                    // 设置失败时一分钟后重试
                    Message mMessage = getMessageHandler().obtainMessage();
                    mMessage.what = 0;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("username", alias);
                    // Uses the last tag the loop visits, or "1" if the set is empty. For example,
                    // tags {"AABBCCDDEEFF"} give deviceid "AABBCCDDEEFF".
                    String deviceId = "1";
                    for (String tag : tags) {
                        deviceId = tag;
                    }
                    mBundle.putString("deviceid", deviceId);
                    mMessage.setData(mBundle);
                    // Delay is 60 × 1000 = 60000 ms. Message what 0 matches the case in
                    // handleMessage2, which calls setAliasAndTags again.
                    getMessageHandler().sendMessageDelayed(mMessage, 60 * 1000);
                    break;
            }
        }
    };
    @BindView(R.id.bottom_navigation_bar)
    BottomNavigationBar bottomNavigationBar;
    Fragment currentFragment;
    /**
     * Time in ms of the last back press that showed the exit hint; 0 until the first press.
     */
    long lastBackPressTime;
    private String tag = "MainActivity";
    private CouponFragment couponFragment;
    private StatisticsFragment statisticsFragment;
    private MyFragment myFragment;


    private void requestAppPermissions() {
        LogTool.log(tag, "checkAllPermissions");
        // Request code 1 identifies this permission request.
        requestPermissionsIfNeeded(1, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_TASKS
        });
    }

    private void setupFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (couponFragment == null) {
            // Each fragment is looked up by tag only when the field is still null, so references
            // already held are reused.
            couponFragment = (CouponFragment) fragmentManager.findFragmentByTag("CouponFragment");
        }
        if (statisticsFragment == null) {
            statisticsFragment = (StatisticsFragment) fragmentManager.findFragmentByTag("StatisticsFragment");
        }
        if (myFragment == null) {
            myFragment = (MyFragment) fragmentManager.findFragmentByTag("MyFragment");
        }
        // Shows the coupon fragment first, matching tab 0 selected in initBottomNavigation, and
        // records it as current so switchFragment has something to hide.
        transaction.hide(statisticsFragment);
        transaction.show(couponFragment);
        transaction.hide(myFragment);
        transaction.commit();
        currentFragment = couponFragment;
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 0:
                msg.getData();
                String alias = "";
                Set<String> mTags = new HashSet<String>();
                // Both branches use the stored shop id as the alias and the MAC address without
                // colons as the tag. For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
                if (AppApplication.getShopId() == null || AppApplication.getShopId().length() == 0) {
                    alias = AppApplication.getShopId();
                    mTags.add((DensityUtil.getMacAddress(this)).replace(":", ""));
                } else {
                    alias = AppApplication.getShopId();
                    mTags.add((DensityUtil.getMacAddress(getApplicationContext())).replace(":", ""));
                }
                JPushInterface.setAliasAndTags(this, alias, mTags, aliasCallback);
                break;
        }
    }

    public void switchFragment(Fragment fragment) {
        // Does nothing when the tab's fragment is already showing. This needs currentFragment to
        // be set by setupFragments before the first tab switch.
        if (currentFragment != fragment) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).show(fragment).commit();
            currentFragment = fragment;
        }
    }

    public void initBottomNavigation() {
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_RIPPLE);
        bottomNavigationBar.setInActiveColor(R.color.nobarColors).setActiveColor(R.color.white).setBarBackgroundColor(R.color.barColor);
        bottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.coupon01, "优惠劵").setInactiveIcon(ContextCompat.getDrawable(this, R.mipmap.coupon02)))
                .addItem(new BottomNavigationItem(R.mipmap.statistics01, "统计").setInactiveIcon(ContextCompat.getDrawable(this, R.mipmap.statistics02)))
                .addItem(new BottomNavigationItem(R.mipmap.my01, "个人中心").setInactiveIcon(ContextCompat.getDrawable(this, R.mipmap.my02)))
                .initialise();
        // Tab 0 is selected before the listener is attached, so the first fragment comes from
        // setupFragments rather than from onTabSelected.
        bottomNavigationBar.selectTab(0, true);
        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Positions follow the order the items were added: 0 coupon, 1 statistics, 2
                // personal centre.
                switch (position) {
                    case 0:
                        switchFragment(couponFragment);
                        break;
                    case 1:
                        switchFragment(statisticsFragment);
                        break;
                    case 2:
                        switchFragment(myFragment);
                        break;
                }
            }

            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
        setupFragments();
    }

    @Override
    public EditText[] getEditTexts() {
        // This screen has no text fields, so an empty array is returned to the base class.
        return new EditText[0];
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms shows the hint and stores 10000. A second press at 11500 ms
        // (gap 1500, not over 2000) finishes. A press at 12500 ms instead (gap 2500) shows the
        // hint again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set, and removed in onDestroy, so ExitEvent is handled
        // for the whole life of the activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        initBottomNavigation();
        // Posts what 0 right away so the JPush alias and tag are set on every start of this
        // screen.
        getMessageHandler().sendEmptyMessage(0);
        requestAppPermissions();
        // The NOTIFICATION_MESSAGE extra defaults to false, so normal launches do not open
        // MessageActivity.
        if (getIntent().getBooleanExtra("NOTIFICATION_MESSAGE", false)) {
            startActivity(new Intent(this, MessageActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread whenever an ExitEvent is posted while the activity is
     * registered.
     */
    public void onEventMainThread(MainActivity.ExitEvent event) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public static class ExitEvent {

    }
}
