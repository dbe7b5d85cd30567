/*
 * Lets a shop set an expiry time and a quantity for a coupon, asks the backend to create a QR
 * coupon, and draws the returned id as a QR bitmap in imgQR. Intent extras supply the coupon and
 * park data and the count still available. When an "id" extra is present, the first layout pass
 * fills in the saved expiry and quantity and draws that QR code, because the image width is only
 * known after layout. The qrBitmap field links the parts: the title-bar popup's share and save
 * actions refuse with a toast until it is set.
 */
package com.rennevel.lebobussiness.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.zxing.WriterException;
import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.lebobussiness.componets.PhotoPopupWindow;
import com.rennevel.lebobussiness.util.DateUtils;
import com.rennevel.lebobussiness.util.QrCodeUtils;
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.ModelShopPrivs;
import com.rennevel.sdk.datas.results.base.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponQRActivity extends BaseActivity {
	@BindView(R.id.tittleBar)
	LEBOTittleBar tittleBar;
	@BindView(R.id.ac_couponqr_imgQR)
	ImageView imgQR;
	@BindView(R.id.ac_couponqr_relaTime)
	RelativeLayout relaTime;
	@BindView(R.id.ac_couponqr_tvTime)
	TextView tvTime;
	@BindView(R.id.ac_couponqr_butCreate)
	Button butCreate;
	@BindView(R.id.ac_couponqr_edSize)
	EditText edSize;
	/**
	 * Copied from intent extras in onCreate and passed unchanged to createPrivilegeQR;
	 * privilegeNum comes from an int extra, so a missing one becomes "0".
	 */
	private String privilegeId, privilegeName, parkId, parkName, privilegeType, privilegeNum;
	private int privilegeCount;
	/**
	 * Gates the global-layout listener so the prefill runs on the first layout pass only; the
	 * listener is never removed and keeps firing on later layouts.
	 */
	private boolean firstLoad;// 是否为第一次进入
	private String logTag = "CouponQRActivity";
	private PhotoPopupWindow menuDialog;

	@Override
	public EditText[] getEditTexts() {
		return new EditText[0];
	}

	@Override
	public void handleMessage2(Message msg) {

	}

	/**
	 * 动态申请权限
	 */
	String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponqr);

		/**
		 * android的权限部分
		 */
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Asked only when write access is missing; both read and write are requested together
			// under request code 1.
			ActivityCompat.requestPermissions(this, storagePermissions, 1);
		}

		tittleBar.setTittle("设置");
		tvTime.setText("请设置");
		privilegeId = getIntent().getStringExtra("privilegeid");
		privilegeName = getIntent().getStringExtra("privilegename");
		parkId = getIntent().getStringExtra("pid");
		parkName = getIntent().getStringExtra("pname");
		privilegeType = getIntent().getStringExtra("privilegetype");
		privilegeNum = String.valueOf(getIntent().getIntExtra("privilegenum", 0));
		// The "size" extra must be a decimal string, since Integer.valueOf throws otherwise; it
		// caps the quantity accepted by the create button.
		privilegeCount = Integer.valueOf(getIntent().getStringExtra("size"));
		firstLoad = true;
		// Layout must finish before imgQR.getWidth() returns a usable size, so the QR code for an
		// existing id is drawn here rather than directly in onCreate.
		imgQR.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (firstLoad && getIntent().getStringExtra("id") != null) {
					tvTime.setText(DateUtils.utcToLocalMinute(getIntent().getStringExtra("expiredate")));
					edSize.setText(getIntent().getStringExtra("expirenum"));
					edSize.setSelection(edSize.getText().length());
					try {
						// Width is used for both sides, so the bitmap is a square matching the
						// view's width.
						qrBitmap = QrCodeUtils.generateQrCode("https://wx.coupons.example/view/parkcoupon?id=" + getIntent().getStringExtra("id"), imgQR.getWidth(),
								imgQR.getWidth());
						imgQR.setImageBitmap(qrBitmap);
					} catch (WriterException e) {
						e.printStackTrace();
					}
				}
				// Cleared even when there is no id, so a later layout pass cannot overwrite a QR
				// code that createCoupon has drawn.
				firstLoad = false;
			}
		});
		initView();
	}

	/**
	 * Set by the prefill or by a successful createCoupon; while null, share and save only show a
	 * toast.
	 */
	private Bitmap qrBitmap = null;

	public void initView() {
		/**
		 * 返回事件
		 */
		tittleBar.setLeftBtnImgResource(R.mipmap.back_);
		tittleBar.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/**
		 * 二维码menu
		 */
		tittleBar.setRightBtnImgResource(R.mipmap.qr_menu);
		tittleBar.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh popup is built on each click; the field keeps the latest one so the
				// share callback can dismiss it.
				menuDialog = new PhotoPopupWindow(CouponQRActivity.this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_take_photo:
							shareQrCode();
							menuDialog.dismiss();
							break;
						case R.id.btn_pick_photo:
							// With no bitmap the popup stays open after the toast; it is dismissed
							// only once a save has been attempted.
							if (qrBitmap == null) {
								Toast.makeText(CouponQRActivity.this, "您还未生成二维码哦！", Toast.LENGTH_LONG).show();
							} else {
								if (QrCodeUtils.saveBitmapToGallery(qrBitmap, CouponQRActivity.this)) {
									Toast.makeText(CouponQRActivity.this, "保存成功！", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(CouponQRActivity.this, "保存失败！", Toast.LENGTH_LONG).show();
								}
								menuDialog.dismiss();
							}
							break;
						default:
							break;
						}
					}
				});
				menuDialog.showAtLocation((View) findViewById(R.id.rl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		/**
		 * 生成二维码
		 */
		butCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: time picked (the label no longer reads the placeholder),
				// quantity entered, quantity non-zero, then quantity within privilegeCount. With
				// privilegeCount 5, entering 6 shows the shortage toast and entering 5 goes on to
				// createCoupon.
				if (tvTime.getText().toString().equals("请设置")) {
					Toast.makeText(CouponQRActivity.this, "您还未设置时间哦!", Toast.LENGTH_LONG).show();
				} else {
					if (edSize.getText().toString().equals("")) {
						Toast.makeText(CouponQRActivity.this, "您还未输入的发放数量哦！", Toast.LENGTH_LONG).show();
					} else {
						if (Integer.valueOf(edSize.getText().toString()) == 0) {
							Toast.makeText(CouponQRActivity.this, "您输入的发放数量有误哦！", Toast.LENGTH_LONG).show();
						} else {
							if (privilegeCount < Integer.valueOf(edSize.getText().toString())) {
								Toast.makeText(CouponQRActivity.this, "您的优惠劵不够哦!", Toast.LENGTH_LONG).show();
							} else {
								createCoupon();
							}
						}
					}
				}
			}
		});

		/**
		 * 时间
		 */
		relaTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each getCurrentDateParts call reads the clock again. The range runs from today
				// to the same day ten years ahead, and the default selection is the current time
				// plus one minute.
				cn.qqtheme.framework.picker.DateTimePicker picker = new cn.qqtheme.framework.picker.DateTimePicker(CouponQRActivity.this, 3);
				picker.setDateRangeStart(getCurrentDateParts().get(0), getCurrentDateParts().get(1), getCurrentDateParts().get(2));
				picker.setTimeRangeStart(0, 0);
				picker.setTimeRangeEnd(23, 59);
				picker.setDateRangeEnd(getCurrentDateParts().get(0) + 10, getCurrentDateParts().get(1), getCurrentDateParts().get(2));
				picker.setSelectedItem(getCurrentDateParts().get(0), getCurrentDateParts().get(1), getCurrentDateParts().get(2), getCurrentDateParts().get(3),
						getCurrentDateParts().get(4) + 1);
				picker.setOnDateTimePickListener(new cn.qqtheme.framework.picker.DateTimePicker.OnYearMonthDayTimePickListener() {

					@Override
					public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
						// Replaces the placeholder text, which is what lets the create button pass
						// its first check; createCoupon later appends seconds to this value.
						tvTime.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
					}
				});
				picker.show();
			}
		});
	}

	/**
	 * 分享二维码图片
	 */
	private void shareQrCode() {
		if (qrBitmap == null) {
			Toast.makeText(CouponQRActivity.this, "您还未生成二维码哦！", Toast.LENGTH_LONG).show();
		} else {
			final OnekeyShare oks = new OnekeyShare();
			// The bitmap is written to a cache file first, because the share dialog takes an image
			// path; the share is limited to the WeChat platform.
			oks.setImagePath(QrCodeUtils.saveBitmapToCachePath(qrBitmap, CouponQRActivity.this));
			oks.setPlatform(Wechat.NAME);
			oks.show(CouponQRActivity.this);
			Platform wechatFriend = ShareSDK.getPlatform(Wechat.NAME);
			// The listener is attached to the platform after the dialog is shown; on completion it
			// also closes the menu popup.
			wechatFriend.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					menuDialog.dismiss();
					Toast.makeText(CouponQRActivity.this, "分享成功！", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onError(Platform platform, int action, Throwable t) {
					Toast.makeText(CouponQRActivity.this, "分享失败！", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancel(Platform platform, int action) {
					Toast.makeText(CouponQRActivity.this, "分享取消！", Toast.LENGTH_LONG).show();
				}
			});
		}

	}

	/**
	 * 创建优惠券二维码
	 */
	public void createCoupon() {
		PersonageApi api = new PersonageApi(this);
		// Quantity is sent trimmed, and the expiry gets ":59" appended as seconds, so a picked
		// "hour:minute" covers the whole of that minute.
		api.createPrivilegeQR(privilegeId, privilegeName, parkId, parkName, AppApplication.getShopId(), edSize.getText().toString().trim(), tvTime.getText().toString() + ":59", privilegeType,
				privilegeNum, new ResultCallback<Result<ModelShopPrivs.ModelQR>>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(Result<ModelShopPrivs.ModelQR> result) {
						// Retcode 0 means success and the QR code is built from the first returned
						// item's id; any other code shows the server's message.
						if (result.getRetcode() == 0) {
							try {
								qrBitmap = QrCodeUtils.generateQrCode("https://wx.coupons.example/view/parkcoupon?id=" + result.getData().get(0).id, imgQR.getWidth(), imgQR.getWidth());
								imgQR.setImageBitmap(qrBitmap);
							} catch (WriterException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(CouponQRActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						Toast.makeText(CouponQRActivity.this, R.string.indent_gain_fail, Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 用于设置日期时间拾取器中的初始日期、时间。
	 */
	public List<Integer> getCurrentDateParts() {
		// Parsing depends on fixed character positions: year at 0–4, month at 5–7, day at 8–10,
		// hour at 11–13 and minute at 14–16, as in a "yyyy-MM-dd HH:mm" string. The result holds
		// exactly five ints in that order.
		String time = DateUtils.getTimeAfterHours(0);
		List<Integer> result = new ArrayList<Integer>();
		// 年
		result.add(Integer.valueOf(time.substring(0, 4)));
		// 月
		result.add(Integer.valueOf(time.substring(5, 7)));
		// 日
		result.add(Integer.valueOf(time.substring(8, 10)));
		// 时
		result.add(Integer.valueOf(time.substring(11, 13)));
		// 分
		result.add(Integer.valueOf(time.substring(14, 16)));
		return result;
	}
}
