/*
 * Shows a two-slot plate-prefix keyboard in a bottom popup and reports the two typed characters
 * through PlateListener. Tapping a slot selects it and swaps the KeyboardView to that slot's
 * layout. A key press writes into the selected slot and then moves selection forward. Once both
 * slots hold a non-space character, the listener gets the pair and the popup closes. A slot must
 * be selected before any key or delete press, since those paths dereference selectedKey.
 */
package com.a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennevel.lebobussiness.R;

@SuppressLint("NewApi")
public class InstallPlateKeyboard {
	/**
	 * The slot that the next key press writes into; only keyClickListener assigns it, and it stays
	 * null until a slot is first clicked.
	 */
	private TextView selectedKey;
	private PlateListener listener;

	private final TextView[] keyViews = new TextView[2];

	private final Context context;

	private final PopupWindow popupWindow;

	private final KeyboardView keyboardView;
	/**
	 * All four layouts are parsed once here, and keyClickListener only swaps these instances into
	 * keyboardView.
	 */
	private Keyboard provinceKeyboard;// 省
	private Keyboard cityKeyboard;
	private Keyboard numberKeyboard;// 数字
	private Keyboard numberExtraKeyboard;// 数字

	private final boolean extended;

	private View deleteView;

	public InstallPlateKeyboard(Context context, boolean extended) {
		this.context = context;
		this.extended = extended;

		final View keyboardFrame = View.inflate(context, R.layout.vehicle_keyboard_install, null);
		keyViews[0] = (TextView) keyboardFrame.findViewById(R.id.keyboard_number_0);
		keyViews[1] = (TextView) keyboardFrame.findViewById(R.id.keyboard_number_1);

		// Every slot shares keyClickListener, so selecting a slot also picks its keyboard layout.
		for (TextView view : keyViews) {
			view.setOnClickListener(keyClickListener);
		}

		provinceKeyboard = new Keyboard(this.context, R.xml.keyboard_province);
		cityKeyboard = new Keyboard(this.context, R.xml.keyboard_city_code);
		numberKeyboard = new Keyboard(this.context, R.xml.keyboard_number);
		numberExtraKeyboard = new Keyboard(this.context, R.xml.keyboard_number_extra);

		keyboardView = (KeyboardView) keyboardFrame.findViewById(R.id.keyboard_view);
		keyboardView.setOnKeyboardActionListener(keyListener);
		keyboardView.setPreviewEnabled(false);

		popupWindow = new PopupWindow(keyboardFrame, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) {
			@Override
			public void setTouchInterceptor(View.OnTouchListener l) {
				super.setTouchInterceptor(l);
			}
		}; 
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {

			}
		});

		// This view acts as delete; it only moves the selection back and clears no text.
		deleteView = keyboardFrame.findViewById(R.id.keyboard_commit);
		deleteView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteCurrentKey();
			}
		});
	}

	/**
	 * Clicking slot 0 right after showing makes selectedKey non-null and installs the province
	 * layout before any key can arrive.
	 */
	private void showAt(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		keyViews[0].performClick();
	}

	/**
	 * Moves the highlight by clearing activated on the old slot and setting it on the clicked one,
	 * then installs the layout that belongs to that slot.
	 */
	private final View.OnClickListener keyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (selectedKey != null) {
				selectedKey.setActivated(false);
			}

			selectedKey = (TextView) v;
			selectedKey.setActivated(true);

			int id = v.getId();

			// Slot 0 takes the province layout, slot 1 the city-code layout, and any other id
			// falls to the plain number layout.
			if (id == R.id.keyboard_number_0) {
				if (keyboardResId != R.xml.keyboard_province) {
					keyboardResId = R.xml.keyboard_province;
					keyboardView.setKeyboard(provinceKeyboard);
				}
			} else if (id == R.id.keyboard_number_1) {
				if (keyboardResId != R.xml.keyboard_city_code) {
					keyboardResId = R.xml.keyboard_city_code;
					keyboardView.setKeyboard(cityKeyboard);
				}
			} else if (id == R.id.keyboard_number_6) {
					if (keyboardResId != R.xml.keyboard_number_extra) {
						keyboardResId = R.xml.keyboard_number_extra;
						keyboardView.setKeyboard(numberExtraKeyboard);
					}
			} else {
				if (keyboardResId != R.xml.keyboard_number) {
					keyboardResId = R.xml.keyboard_number;
					keyboardView.setKeyboard(numberKeyboard);
				}
			}

			// Forces the key grid to redraw after the layout may have changed.
			keyboardView.invalidateAllKeys();
			keyboardView.invalidate();
		}
	};

	private final View.OnClickListener notifyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			StringBuilder sb = new StringBuilder(2);
			for (TextView view : keyViews) {
				if (!" ".equals(view.getText())) {
					sb.append(view.getText());
				}
			}
			if (sb.length() == 2) {
				listener.onPlateChanged(sb.toString());
				dismiss();
			}

		}
	};

	/**
	 * Holds the XML id of the layout currently installed, so a repeat click skips setKeyboard; it
	 * starts at 0, so the first click always installs one.
	 */
	private int keyboardResId = 0;

	private final KeyboardActionListener keyListener = new KeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {

			// Codes of 400 and up are mapped to a character of the province string at index
			// primaryCode - 401, so code 401 becomes its first character.
			if (primaryCode >= 400) {
				primaryCode = context.getString(R.string.province).charAt(primaryCode - 401);
			}

			Log.d("wangwu", "mSelectedTextView  = " + selectedKey);

			selectedKey.setText(Character.toString((char) primaryCode));

			StringBuilder sb = new StringBuilder();
			// Joins the slots, skipping any that equal a single space; with "A" and " " this gives
			// "A" (length 1, no callback), and after slot 1 is typed, "AB" has length 2, so the
			// listener is told and the popup closes.
			for (TextView view : keyViews) {
				if (!" ".equals(view.getText()))
					sb.append(view.getText());
			}
			if (sb.length() == 2) {
				listener.onPlateChanged(sb.toString());
				dismiss();
			}

			 // Runs even after dismiss, so a completed entry still moves the selection to slot 1.
			 advanceToNextKey();
		}
	};

	/**
	 * 键入下一个键
	 */
	private void advanceToNextKey() {
		// From slot 0 this clicks slot 1, which switches to the city-code layout; from slot 1 the
		// selection stays where it is.
		int id = selectedKey.getId();

		if (id == R.id.keyboard_number_0) {
			keyViews[1].performClick();
		} else if (id == R.id.keyboard_number_1) {
			if (extended) {
			}
		} 
		}

	/**
	 * Either slot sends selection back to slot 0, and the old text stays until a new key
	 * overwrites it.
	 */
	private void deleteCurrentKey() {
		int id = selectedKey.getId();
		if (id == R.id.keyboard_number_0) {
			keyViews[0].performClick();
		} else if (id == R.id.keyboard_number_1) {
			keyViews[0].performClick();
		}  
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * The listener is stored before anything can call it; showAt already selects slot 0 before the
	 * slot texts are set here.
	 */
	public void show(Activity activity, String plate, PlateListener listener) {
		this.listener = listener;
		showAt(activity.getWindow().getDecorView().getRootView());
		if (TextUtils.isEmpty(plate)) {
			for (TextView view : keyViews) {
				view.setText(" ");
			}
		} else {
			// Only an empty plate or one of exactly two characters is accepted; any other length
			// throws.
			if (2 != plate.length()) {
				throw new IllegalArgumentException("Illegal vehicle number length");
			}

			char[] chars = plate.toUpperCase().toCharArray();
			for (int i = 0; i < 2; i++) {
				keyViews[i].setText(Character.toString(chars[i]));
			}
			// The listener gets the plate as passed, while the slots show its upper-cased form.
			this.listener.onPlateChanged(plate);
		}
		// Reselects slot 0; if the province layout is already installed, this only moves the
		// highlight.
		keyViews[0].performClick();
	}
}
