/*
 * A dialog for editing a whole number: the field is prefilled with a default, capped at maxLength
 * characters, and the value is passed to Callback when the send button is pressed. The constructor
 * stores its arguments and only then calls initViews, so every field that initViews reads is set
 * first. The context is cast to Activity, so it must be one. A press well outside the content view
 * hides the soft keyboard before normal dialog touch handling runs.
 */
package com.rennevel.lebobussiness.componets;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rennevel.lebobussiness.R;

/**
 * 编辑数字的dialog
 */
public class EditNameDialog extends Dialog {

	private final String dialogTag = "DialogEditName";

	public interface Callback {
		void onNumberConfirmed(int number);
	}

	Callback callback;
	ProgressDialog progressDialog;
	private View contentView;
	EditText numberEdit;

	int defaultNumber;
	/**
	 * The default of 3 is always replaced by the constructor argument before initViews reads it.
	 */
	int maxLength = 3;
	Activity activity;
	String title;

	public EditNameDialog(Context context, String title, int number, int maxLength,
			Callback callback) {
		super(context);
		this.defaultNumber = number;
		activity = (Activity) context;
		this.callback = callback;
		this.title = title;
		this.maxLength = maxLength;
		initViews();
	}

	private void initViews() {
		// The keyboard starts hidden, and the window resizes rather than being covered once the
		// keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		contentView = LayoutInflater.from(getContext())
				.inflate(R.layout.dialog_edit, null);
		addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		progressDialog = new ProgressDialog(activity);
		numberEdit = (EditText) findViewById(R.id.editChangeUserName);
		// The filter limits characters, not the value: with maxLength 3, typing a fourth character
		// into "123" is rejected.
		numberEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
		// The number becomes text by concatenation, and the cursor is moved to the end of that
		// text so typing appends.
		numberEdit.setText(defaultNumber + "");
		numberEdit.setSelection(numberEdit.getText().toString().length());

		Button btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Empty text is reported as 0; any other text goes through Integer.valueOf before
                // the callback, and the dialog closes only after the callback returns.
                if(numberEdit.getText().toString().equals("")){
                    callback.onNumberConfirmed(0);
                }else{
                    callback.onNumberConfirmed(Integer.valueOf(numberEdit.getText().toString()));
                }
				dismiss();
			}
		});
		((TextView)contentView.findViewById(R.id.name)).setText(title);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN is checked, with a margin of 10 pixels on three sides and 20 below:
			// with a content width of 300, x = 315 counts as outside and x = 305 does not.
			if (event.getX() < -10 || event.getY() < -10
					|| event.getX() >= contentView.getWidth() + 10
					|| event.getY() >= contentView.getHeight() + 20) {
				View currentView = getCurrentFocus();
				InputMethodManager manager = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (manager != null) {
					manager.hideSoftInputFromWindow(
							currentView.getWindowToken(), 0);
				}
			}
		}
		// The event always reaches Dialog's default handling as well, whether or not the keyboard
		// was hidden.
		return super.onTouchEvent(event);
	}
}
