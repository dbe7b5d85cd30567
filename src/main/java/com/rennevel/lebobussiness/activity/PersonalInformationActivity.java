/*
 * Runs the shop's profile screen. Name, phone and email are read from the values cached in
 * AppApplication on every resume, so changes made while another screen was in front show on
 * return. The expiry date is fetched from the server once during creation. Each row opens its edit
 * screen, and the head row opens the image chooser; a chosen or taken image is uploaded, the
 * returned logo path is cached, and a message to the handler makes handleMessage2 reload the
 * picture. Logging out clears the saved auto-login values, opens the login screen, posts an exit
 * event and finishes.
 */
package com.rennevel.lebobussiness.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.MainActivity;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseChooseImageActivity;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.lebobussiness.util.DateUtils;
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.clients.base.UploadUtil;
import com.rennevel.sdk.datas.models.MaseegeModel;
import com.rennevel.sdk.datas.results.base.Result;
import com.rennevel.sdk.datas.urls.UrlHelper;
import com.rennevel.sdk.datas.urls.UrlUtil;
import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformationActivity extends BaseChooseImageActivity implements View.OnClickListener {

  /**
   * Comes from getMessageHandler; the upload callback sends message 0 through it, and
   * handleMessage2 then sets the new head image.
   */
  private Handler handler;
  @BindView(R.id.tittleBar)
  LEBOTittleBar tittleBar;//标题栏
  @BindView(R.id.ac_personal_relaHead)
  RelativeLayout relaHead;//头像相对布局
  @BindView(R.id.ac_personal_relaName)
  RelativeLayout relaName;//用户名相对布局
  @BindView(R.id.ac_personal_relaPhone)
  RelativeLayout relaPhone;//绑定手机号相对布局
  @BindView(R.id.ac_personal_relaPwd)
  RelativeLayout relaPwd;//修改密码相对布局
  @BindView(R.id.ac_personal_relaEmail)
  RelativeLayout relaEmail;//邮箱账号相对布局
  @BindView(R.id.ac_person_exitLogin)
  Button exitLogin;        //退出登录按钮
  @BindView(R.id.imgHead)
  SimpleDraweeView imgHead;    //头像
  @BindView(R.id.ac_personal_tvName)
  TextView tvName;            //用户名
  @BindView(R.id.ac_personal_tvPhone)
  TextView tvPhone;          //绑定手机号
  @BindView(R.id.ac_personal_tvEmail)
  TextView tvEmail;          //邮箱账号
  @BindView(R.id.ac_personal_tvTime)
  TextView tvTime;          //到期时间
  private Uri photoUri;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_personalinformation);
    // The handler is assigned before initView, ahead of any upload that would post to it.
    handler = getMessageHandler();
    initView();
  }

  /**
   * Empties the stored username and password and turns auto-login off in the "log_state"
   * preferences. Each value is written in its own edit and committed synchronously, so all three
   * are on disk before the login screen starts.
   */
  private void clearAutoLogin() {
    SharedPreferences sharedPreferences = getSharedPreferences("log_state", Context.MODE_PRIVATE);
    sharedPreferences.edit().putString("auto_login_username", "").commit();
    sharedPreferences.edit().putString("auto_login_pwd", "").commit();
    sharedPreferences.edit().putBoolean("is_auto_login", false).commit();
  }

  @Override
  public void onClick(View v) {
    // One Intent serves every case, but only the navigation cases fill it in.
    Intent intent = new Intent();
    switch (v.getId()) {
      case R.id.ac_personal_relaHead://点击头像
        // Passes request code 1 and a fresh name from buildHeadImageName to the base chooser; the
        // picture comes back through onImageSelected or onPhotoTaken below.
        showChooseImageDialog(this, AppApplication.buildHeadImageName(), 1);
        break;
      case R.id.ac_personal_relaName://点击用户名
        intent.setClass(PersonalInformationActivity.this, EditNameActivity.class);
        startActivity(intent);
        break;
      case R.id.ac_personal_relaPhone://点击绑定手机
        intent.setClass(PersonalInformationActivity.this, EditPhonenoActivity.class);
        // The phone number travels under the key "email", the same key the email case uses for the
        // address.
        intent.putExtra("email", AppApplication.getUserPhone());
        startActivity(intent);
        break;
      case R.id.ac_personal_relaPwd://点击修改密码
        intent.setClass(PersonalInformationActivity.this, PersonalPasswordActivity.class);
        startActivity(intent);
        break;
      case R.id.ac_personal_relaEmail://点击邮箱
        intent.setClass(PersonalInformationActivity.this, EditEmailActivity.class);
        intent.putExtra("email", AppApplication.getEmail());
        startActivity(intent);
        break;
      case R.id.ac_person_exitLogin://退出登录
        // The order is: clear the saved login, start LogInActivity with setting=true, post
        // ExitEvent on the default EventBus, then close this screen.
        clearAutoLogin();
        intent.setClass(PersonalInformationActivity.this, LogInActivity.class);
        intent.putExtra("setting", true);
        startActivity(intent);
        EventBus.getDefault().post(new MainActivity.ExitEvent());
        finish();
        break;
      default:
        break;
    }
  }

  public void initView() {
    tittleBar.setTittle("个人信息");
    tittleBar.setLeftBtnImgResource(R.mipmap.back_);
    tittleBar.setLeftBtnListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    //给组件添加监听
    relaHead.setOnClickListener(this);
    relaName.setOnClickListener(this);
    relaPhone.setOnClickListener(this);
    relaPwd.setOnClickListener(this);
    relaEmail.setOnClickListener(this);
    exitLogin.setOnClickListener(this);
    //加载头像
    imgHead.setImageURI(UrlHelper.getDownloadHeadPicFileUrl(AppApplication.getLogoUrl(), this));
    loadShopInfo();
  }

  /**
   * 获得商家信息
   */
  public void loadShopInfo() {
    // A new PersonageApi is created for each request.
    PersonageApi personageApi = new PersonageApi(this);
    personageApi.getShopBaseInfo(AppApplication.getShopId(), new ResultCallback<Result<MaseegeModel.BaseinfoModel>>() {
      @Override
      public void onSuccess(Result<MaseegeModel.BaseinfoModel> maseegeModelResult) {
        // Only retcode 0 updates the cache, and only from the first entry of data, so that list
        // must not be empty; expdate is kept through setExpdate.
        if (maseegeModelResult.getRetcode() == 0) {
          AppApplication.setIsExpdate(maseegeModelResult.getData().get(0).isExpdate);
          AppApplication.setExpdate(maseegeModelResult.getData().get(0).expdate);
          AppApplication.setDiffDay(maseegeModelResult.getData().get(0).diffDay);
        }

        // Runs for every retcode. If the server answered with a non-zero code, the date cached
        // earlier is still shown, formatted by utcToChineseDate; "未设置" appears only when nothing
        // is cached.
        if (AppApplication.getExpdate() == null) {
          tvTime.setText("未设置");
        } else {
          tvTime.setText(DateUtils.utcToChineseDate(AppApplication.getExpdate()));
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        // Uses the same display as the success path, so a network error still shows the last
        // cached expiry.
        if (AppApplication.getExpdate() == null) {
          tvTime.setText("未设置");
        } else {
          tvTime.setText(DateUtils.utcToChineseDate(AppApplication.getExpdate()));
        }
      }

      @Override
      public void onStart() {

      }

    });
  }


  @Override
  protected void onResume() {
    super.onResume();
    // A null value shows "未设置"; an empty string leaves the text blank.
    tvName.setText(AppApplication.getShopName() == null ? "未设置" : AppApplication.getShopName());
    tvPhone.setText(AppApplication.getUserPhone() == null ? "未设置" : AppApplication.getUserPhone());
    tvEmail.setText(AppApplication.getEmail() == null ? "未设置" : AppApplication.getEmail());
  }

  @Override
  public EditText[] getEditTexts() {
    // This screen has no text entries, so an empty array goes to the base class.
    return new EditText[0];
  }

  @Override
  public void onImageSelected(Bitmap bitmap, File cropImageFile) {

    // insertImage also saves the bitmap to the device's media store; photoUri is kept (null when
    // the media store refuses it), but the upload sends the file.
    String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
    photoUri = inserted == null ? null : Uri.parse(inserted);

    uploadHeadPic(cropImageFile);
  }

  @Override
  public boolean isCropEnabled() {
    return false;
  }

  @Override
  public void onPhotoTaken(Bitmap bitmap, File takePicFile) {
    // Works like onImageSelected, but uploads the camera file instead of the cropped one.
    String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
    photoUri = inserted == null ? null : Uri.parse(inserted);

    uploadHeadPic(takePicFile);
  }

  /**
   * Uploads to the URL from UrlUtil.getHeadPicUrl, tagged with the cached shop id. The size and
   * progress callbacks are left empty, so no progress is shown.
   */
  public void uploadHeadPic(File file) {
    PersonageApi personageApi = new PersonageApi(this);
    personageApi.uploadShopLogo(UrlUtil.getHeadPicUrl(this), file, AppApplication.getShopId(), new UploadUtil.OnUploadProcessListener() {
      @Override
      public void initUpload(int fileSize) {

      }

      @Override
      public void onUploadProcess(int uploadSize) {

      }

      @Override
      public void onUploadDone(int responseCode, String message) {
        // Only responseCode 1 is handled; result.data[0].picpath.pic is stored via setLogoUrl,
        // and the image is reloaded through the handler, not set here.
        if (responseCode == 1) {
          try {
            // A missing key or an empty data array throws JSONException. It is printed and caught,
            // so the cached logo path and the picture stay as they were.
            JSONObject jsonObject = new JSONObject(message.toString());
            String logoUrl = jsonObject.getJSONObject("result").getJSONArray("data")
                    .getJSONObject(0).getJSONObject("picpath").getString("pic");
            AppApplication.setLogoUrl(logoUrl);
            // handleMessage2 ignores the message's what value and only reloads the picture.
            handler.sendEmptyMessage(0);
          } catch (JSONException e) {
            e.printStackTrace();
          }

        }
      }
    });
  }

  @Override
  public void handleMessage2(Message msg) {
    // Reads the logo path at the moment the message is handled, not the one sent.
    imgHead.setImageURI(UrlHelper.getDownloadHeadPicFileUrl(AppApplication.getLogoUrl(), this));
  }
}
