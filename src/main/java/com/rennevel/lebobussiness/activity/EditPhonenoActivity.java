/*
 * Edits the shop phone number and accepts only input that is exactly eleven characters after
 * trimming. The click handler validates the input. submitPhone then wraps the number in a
 * one-element JSON array and sends it as the second text argument of updateShopInfo. On a zero
 * return code it stores the number through AppApplication.setUserPhone and finishes.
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
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.results.base.Result;

import org.json.JSONArray;

public class EditPhonenoActivity extends BaseActivity {
	private EditText phoneEdit;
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
		tittleBar.setRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Length is counted after trimming only the ends, so "12345678901" passes. "123
				// 4567 8901" (13 characters) and any ten-digit entry are rejected, and the
				// characters themselves are not checked.
				if(phoneEdit.getText().toString().trim().length()!=11){
					DialogUtils.showToast(EditPhonenoActivity.this, "请输入正确的手机号");
					return;
				}
				submitPhone();
			}
		});
	}

	@Override
	public EditText[] getEditTexts() {
		return new EditText[]{phoneEdit};
	}



	public void submitPhone(){
		JSONArray phones=new JSONArray();
		// For input 12345678901 the array serializes to ["12345678901"], and that JSON text, not
		// the bare number, is what the request carries.
		phones.put(phoneEdit.getText().toString().trim());

		new PersonageApi(this).updateShopInfo("", phones.toString(), "", "", AppApplication.getShopId(), new ResultCallback() {
			@Override
			public void onStart() {
				progressDialog.show();
			}

			@Override
			public void onSuccess(Result result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result.getRetcode() != 0) {
					DialogUtils.showToast(EditPhonenoActivity.this, result.getMessage());
				} else {
					// The stored value is the plain trimmed number, not the JSON array string sent
					// to the server.
					AppApplication.setUserPhone(phoneEdit.getText().toString().trim());
					EditPhonenoActivity.this.finish();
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
		setContentView(R.layout.activity_edit_phoneno);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		// The title bar and field are looked up under the email-named ids, and the prefill below
		// reads the intent extra keyed "email". Renaming either side requires matching changes in
		// the layout or in whatever starts this screen.
		tittleBar = (LEBOTittleBar) findViewById(R.id.LEBOTitleEditEmail);
		phoneEdit = (EditText) findViewById(R.id.editEmail);
		phoneEdit.setText(getIntent().getStringExtra("email"));
		phoneEdit.setSelection(phoneEdit.getText().toString().length());

		tittleBar.setTittle("修改手机号");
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
