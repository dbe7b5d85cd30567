/*
 * Lets the user edit one email value and save it through the shop info API. onCreate builds the
 * progress dialog and views, fills the field from the intent, then wires the title bar. The
 * right-hand title text triggers submitEmail, which sends the request. On a zero return code it
 * passes the value to AppApplication.setEmail and closes the screen. A nonzero code or a transport
 * failure keeps the screen open and shows a toast.
 */
package com.rennevel.lebobussiness.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.lebobussiness.util.DialogUtils;
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.results.base.Result;

/**
 * Screen for changing the shop email. It starts from the "email" intent extra and sends the
 * trimmed value through updateShopInfo.
 */
public class EditEmailActivity extends BaseActivity{
	private EditText emailEdit;
	private LEBOTittleBar tittleBar;
	private ProgressDialog progressDialog;

	@Override
	public void handleMessage2(Message msg) {

	}

	public void initListeners(){
		tittleBar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Only the right-hand title text submits; the left button drops the edit by finishing.
		tittleBar.setRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitEmail();
			}
		});
	}

	@Override
	public EditText[] getEditTexts() {
		return new EditText[]{emailEdit};
	}

	public void submitEmail(){
		//验证邮箱
		if (TextUtils.isEmpty(emailEdit.getText().toString().trim())){
			DialogUtils.showToast(this, "您输入的有误！");
			return;
		}

		// The email goes in the third text argument. The other text slots are empty strings, and
		// the shop id comes from AppApplication.
		new PersonageApi(this).updateShopInfo("", "", emailEdit.getText().toString().trim(), "", AppApplication.getShopId(), new ResultCallback() {
			@Override
			public void onStart() {
				// progressDialog is not null-checked here because onCreate creates it before
				// initListeners makes submission reachable.
				progressDialog.show();
			}

			@Override
			public void onSuccess(Result result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result.getRetcode() != 0) {
					DialogUtils.showToast(EditEmailActivity.this, result.getMessage());
				} else {
					// The new email is stored through setEmail, so later reads of the
					// email see the edited value.
					AppApplication.setEmail(emailEdit.getText().toString().trim());
					EditEmailActivity.this.finish();
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_email);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		tittleBar = (LEBOTittleBar) findViewById(R.id.LEBOTitleEditEmail);
		emailEdit = (EditText) findViewById(R.id.editEmail);
		emailEdit.setText(getIntent().getStringExtra("email"));
		// Places the cursor after the prefilled text so typing appends to it.
		emailEdit.setSelection(emailEdit.getText().toString().length());

		tittleBar.setTittle("修改邮箱");
		tittleBar.setRightText("完成");
		tittleBar.setRightTextColor(R.color.white);
		tittleBar.setLeftBtnImgResource(R.mipmap.back_);
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
    }

}
