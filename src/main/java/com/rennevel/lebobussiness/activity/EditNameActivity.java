/*
 * Edits the shop name with the same request-and-close flow as the email screen. onCreate sets up
 * the dialog and views and ends with initListeners, so the title bar handlers are attached only
 * after the fields are assigned. The blank check lives in the click handler rather than in
 * submitName, so a direct call to submitName sends whatever is in the field.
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
 * Screen for changing the shop name. It prefills from getShopName and on success writes back
 * through setShopName, so those two calls must stay paired.
 */
public class EditNameActivity extends BaseActivity {
	EditText nameEdit;
	LEBOTittleBar tittleBar;
	private final String tag = "EditNameActivity";
	ProgressDialog progressDialog;
	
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
		tittleBar.setRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means input of only spaces counts as empty and is rejected with a
				// toast.
				if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "名称不能为空", Toast.LENGTH_SHORT).show();
				} else {
					submitName();
				}
			}
		});
	}


	@Override
	public EditText[] getEditTexts() {
		return new EditText[]{nameEdit};
	}
	
	public void submitName() {
		// The name is the first text argument; the phone, email and fourth slots are sent as empty
		// strings.
		new PersonageApi(this).updateShopInfo(nameEdit.getText().toString().trim(), "", "", "", AppApplication.getShopId(), new ResultCallback() {
			@Override
			public void onStart() {
				progressDialog.show();
			}

			@Override
			public void onSuccess(Result result) {
				// The dialog is dismissed before the return code is read, so it closes on both the
				// success and the error branch.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result.getRetcode() != 0) {
					DialogUtils.showToast(EditNameActivity.this, result.getMessage());
				} else {
					// The trimmed text is read from the field again at response time. Whatever the
					// field holds then is what gets stored, even if it changed while the request
					// was in flight.
					AppApplication.setShopName(nameEdit.getText().toString().trim());
					EditNameActivity.this.finish();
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
		setContentView(R.layout.activity_edit_username);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		nameEdit = (EditText) findViewById(R.id.editChangeUserName);
		nameEdit.setText(AppApplication.getShopName());
		tittleBar = (LEBOTittleBar) findViewById(R.id.LEBOTitleEditUserName);
		tittleBar.setTittle("修改商家名称");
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
