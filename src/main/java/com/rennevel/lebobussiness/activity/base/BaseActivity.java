/*
 * Shared base for the app's activities that adds several lifecycle behaviours. A touch-down
 * outside every EditText the subclass lists hides the soft keyboard, while later touch events go
 * straight to the window and then to onTouchEvent. onCreate builds a Handler that passes each
 * message to handleMessage2, so getMessageHandler returns null until onCreate has run. The
 * AppApplication session values are written into the saved-state bundle and read back under the
 * same keys, and each activity it starts gets a timestamp and hash extra plus custom transition
 * animations.
 */
package com.rennevel.lebobussiness.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.sdk.signing.RequestSigner;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Made in onCreate with the no-argument Handler constructor, so it is bound to the looper of
     * the thread running onCreate, which is the main thread.
     */
    private Handler messageHandler;

    public abstract void handleMessage2(Message msg);

    /**
     * Lists the EditTexts whose bounds count as inside for keyboard hiding. Returning null turns
     * hiding off, while an empty array makes every touch count as outside.
     */
    public abstract EditText[] getEditTexts();

    /**
     * 返回当前点击点（x,y）是否在指定的EditText范围外
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText, the listed array is non-null,
        // and the touch misses every non-null listed EditText.
        if (v != null && (v instanceof EditText)) {
            EditText[] editTexts = getEditTexts();
            if (editTexts != null) {
                for (EditText editText : editTexts) {
                    if ((editText != null)) {
                        int[] location = {0, 0};
                        editText.getLocationInWindow(location);
                        int left = location[0];
                        int top = location[1];
                        int bottom = top + editText.getHeight();
                        int right = left + editText.getWidth();
                        // The bounds are strict. An EditText at window position (100, 200) sized
                        // 300 by 80 contains touches with 100 < x < 400 and 200 < y < 280, so a
                        // touch exactly on an edge counts as outside.
                        if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                            // 点击位置为EditText输入范围，不应该去隐藏键盘
                            return false;
                        }
                    }
                }
                // Reached only once every entry has been checked, meaning the touch is outside all
                // of them; this includes an empty array.
                return true;
            }
        }
        return false;
    }

    /**
     * dispatch touch event
     * 当点击EditText显示键盘时，当点击正在编辑的EditText范围以外的区域，隐藏键盘
     *
     * @param event motion event
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // v is null when nothing has focus, but the check returns true only for a non-null
            // EditText, so v.getWindowToken() below always has a view.
            if (isTouchOutsideEditText(v, event)) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

            }
            // The keyboard is hidden before the down event is dispatched, so the touched view
            // still receives the event as usual.
            result = super.dispatchTouchEvent(event);
        }
        else {
            // 必不可少，否则所有的组件都不会有TouchEvent了
            if (getWindow().superDispatchTouchEvent(event)) {
                result = true;
            }
            else {
                // When no view in the window consumed the event, it falls back to the activity's
                // own onTouchEvent.
                result = onTouchEvent(event);
            }
        }
        return result;
    }

    public Handler getMessageHandler() {
        return messageHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMessage2(msg);
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume, so the analytics library sees each period
        // this activity is in front.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // Keys must match those written in onSaveInstanceState. A missing key gives null for
        // strings and 0 for ints. The values reach AppApplication before
        // super.onRestoreInstanceState runs.
        AppApplication.setShopId(bundle.getString("id"));
        AppApplication.setUserPhone(bundle.getString("phoneno"));
        AppApplication.setPassword(bundle.getString("pwd"));
        AppApplication.setLogoUrl(bundle.getString("logoUrl"));
        AppApplication.setUserName(bundle.getString("uname"));
        AppApplication.setIsExpdate(bundle.getInt("isExpdate"));
        AppApplication.setJpushFlag(bundle.getInt("jpushflag"));
        AppApplication.setUserType(bundle.getInt("user_type"));
        AppApplication.setShopName(bundle.getString("shopName"));
        AppApplication.setIsGroupShop(bundle.getInt("Isgroupshop"));
        AppApplication.setApiSvr(bundle.getString("apiSvr"));
        AppApplication.setIsGroupShop(bundle.getInt("Isgroupshop"));
        AppApplication.setDiffDay(bundle.getInt("diffDay"));
        AppApplication.setExpdate(bundle.getString("expdata"));
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Copies the session state held in AppApplication into the bundle so that
        // onRestoreInstanceState can put it back after the activity is recreated.
        bundle.putString("phoneno", AppApplication.getUserPhone());
        bundle.putString("id", AppApplication.getShopId());
        bundle.putString("pwd", AppApplication.getPassword());
        bundle.putString("logoUrl", AppApplication.getLogoUrl());
        bundle.putString("uname", AppApplication.getUserName());
        bundle.putInt("isExpdate", AppApplication.getIsExpdate());
        bundle.putInt("jpushflag", AppApplication.getJpushFlag());
        bundle.putInt("user_type", AppApplication.getUserType());
        bundle.putString("shopName", AppApplication.getShopName());
        bundle.putInt("Isgroupshop", AppApplication.getIsGroupShop());
        bundle.putString("apiSvr", AppApplication.getApiSvr());
        bundle.putString("expdata", AppApplication.getExpdate());
        bundle.putInt("diffDay", AppApplication.getDiffDay());
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding after the layout is set lets ButterKnife find the annotated views in the new
        // content.
        ButterKnife.bind(this);
    }

    @Override
    public void startActivity(Intent intent) {

        // Changes the caller's Intent. One millisecond timestamp feeds both the timeStamp extra
        // and the hash input, which is AppApplication.packageName joined to the timestamp as text.
        long ts = System.currentTimeMillis();
        intent.putExtra("timeStamp", ts);
        intent.putExtra("hashVer", RequestSigner.hash(AppApplication.packageName + ts));

        // The flag suppresses the system transition. overridePendingTransition, which must come
        // right after the start call, supplies the app's enter and exit animations instead.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        super.startActivity(intent);
        overridePendingTransition(R.anim.anim_activity_in, R.anim.anim_activity_out);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Applies the same timestamp, hash, flag and animation steps as startActivity, for
        // launches that return a result.
        long ts = System.currentTimeMillis();
        intent.putExtra("timeStamp", ts);
        intent.putExtra("hashVer", RequestSigner.hash(AppApplication.packageName + ts));

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_activity_in, R.anim.anim_activity_out);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the anim_activity_in2/out2 pair replaces the default
        // closing transition.
        overridePendingTransition(R.anim.anim_activity_in2, R.anim.anim_activity_out2);
    }


    /**
     * Requests, as one request under requestCode, only those listed permissions not yet granted.
     * For example, [CAMERA, READ_EXTERNAL_STORAGE] with CAMERA already granted requests just
     * READ_EXTERNAL_STORAGE, and if all are granted no request is made. Answers arrive later in
     * onRequestPermissionsResult, so this returns before the user responds.
     */
    protected void requestPermissionsIfNeeded(int requestCode, String[] permissions) {
        if (permissions == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //API level小于23, 按照Android旧制定的规则执行
            return;
        }

        //定义一个数组用于存放用户没有允许的权限
        List<String> requestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }
        if (requestPermissions.size() > 0) {
            String[] permissionArray = requestPermissions.toArray(new String[requestPermissions
                    .size()]);
            requestPermissions(permissionArray, requestCode);
        }
    }

}
