/*
 * Shows a plate keyboard in a bottom popup with seven slots, or eight when the checkbox turns on
 * eight-digit mode. Slot clicks choose the active slot and its keyboard layout. Key presses fill
 * the active slot, report the assembled string to PlateListener, then move to the next slot.
 * Delete clears the current slot and steps back. show() preloads a plate and sets the mode from
 * its length. The mode flag, the checkbox and the visibility of slot 7 are shared state, and each
 * path that changes one of them also updates the others.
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
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennevel.lebobussiness.R;

@SuppressLint("NewApi")
public class PlateKeyboard {
	
	private PlateListener listener;
	
	/**
	 * Slot 7 is visible only in eight-digit mode; the other slots are always shown.
	 */
	private final TextView[] keyViews = new TextView[8];
	private TextView selectedKey;
	
	/**
	 * Set by the checkbox click and by show(); it decides whether slot 7 is shown, which layout
	 * slot 6 uses and when onKey reports.
	 */
	private boolean eightDigitMode;
	private CheckBox checkBox;
	
	private final Context context;
	private final PopupWindow popupWindow;

	private final KeyboardView keyboardView;
	private Keyboard provinceKeyboard;
	private Keyboard cityKeyboard;
	private Keyboard numberKeyboard;
	private Keyboard numberExtraKeyboard;
	
	private final boolean extended;
	
	private View deleteView;
	public PlateKeyboard(Context context, boolean extended) {
		this.context = context;
		this.extended = extended;
		
		eightDigitMode = false;

		final View keyboardFrame = View.inflate(context, R.layout.vehicle_keyboard, null);
		keyViews[0] = (TextView) keyboardFrame.findViewById(R.id.keyboard_number_0);
		keyViews[1] = (TextView) keyboardFrame.findViewById(R.id.keyboard_number_1);
		keyViews[2] = (TextView) keyboardFrame.findViewById(R.id.keyboard_number_2);
		keyViews[3] = (TextView) keyboardFrame.findViewById(R.id.keyboard_number_3);
		keyViews[4] = (TextView) keyboardFrame.findViewById(R.id.keyboard_number_4);
		keyViews[5] = (TextView) keyboardFrame.findViewById(R.id.keyboard_number_5);
		keyViews[6] = (TextView) keyboardFrame.findViewById(R.id.keyboard_number_6);
		keyViews[7] = (TextView) keyboardFrame.findViewById(R.id.keyboard_number_7);

		checkBox = (CheckBox)keyboardFrame.findViewById(android.support.design.R.id.checkbox);
		checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flips its own flag instead of reading the checkbox state, so show() must
                // set both together; setChecked from code does not deliver a click.
                eightDigitMode = !eightDigitMode;

                if (eightDigitMode){
                    keyViews[7].setVisibility(View.VISIBLE);
                }else{
                    keyViews[7].setVisibility(View.GONE);
                }

                // Reattaches the same listener set in the constructor, then blanks every slot to a
                // space and restarts entry at slot 0.
                for (TextView view : keyViews) {
                    view.setOnClickListener(keyClickListener);
                }
                for (TextView view : keyViews) {
                    view.setText(" ");
                }
                keyViews[0].performClick();
            }
        });

		for (TextView view : keyViews) {
			view.setOnClickListener(keyClickListener);
		}

		provinceKeyboard = new Keyboard(context, R.xml.keyboard_province);
		cityKeyboard = new Keyboard(context, R.xml.keyboard_city_code);
		numberKeyboard = new Keyboard(context, R.xml.keyboard_number);
		numberExtraKeyboard = new Keyboard(context, R.xml.keyboard_number_extra);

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

		popupWindow.setOnDismissListener(
				new PopupWindow.OnDismissListener() {
					public void onDismiss() {

					}
				});

		// This view acts as delete.
		deleteView = keyboardFrame.findViewById(R.id.keyboard_commit);
		deleteView.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v) {
						// Runs deleteCurrentKey first, so the listener sees the string with the
						// slot already cleared.
						deleteCurrentKey();
						notifyListener();
					}
				});
	}

	/**
	 * Moves the highlight to the clicked slot and installs its layout: province for slot 0, city
	 * code for slot 1, numbers for slots 2 to 5.
	 */
	private final View.OnClickListener keyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(selectedKey != null)
				{
				selectedKey.setActivated(false);
				}
			
			selectedKey = (TextView) v;
			selectedKey.setActivated(true);

			int id = v.getId();
			
			
			if (id == R.id.keyboard_number_0) {
				if(keyboardResId != R.xml.keyboard_province)
				{
					keyboardResId = R.xml.keyboard_province;
					keyboardView.setKeyboard(provinceKeyboard);
				}
			} else if (id == R.id.keyboard_number_1) {
				if(keyboardResId != R.xml.keyboard_city_code)
				{
					keyboardResId = R.xml.keyboard_city_code;
					keyboardView.setKeyboard(cityKeyboard);
				}
			} else if (id == R.id.keyboard_number_6) {
				// Slot 6 is the last slot in seven-digit mode and takes the extra layout there,
				// but it takes the plain number layout when slot 7 follows; slot 7 always takes
				// the extra layout.
				if(eightDigitMode == false) {
					if(keyboardResId != R.xml.keyboard_number_extra)
					{
						keyboardResId = R.xml.keyboard_number_extra;
						keyboardView.setKeyboard(numberExtraKeyboard);
					}
				}
				else
				{
					if(keyboardResId != R.xml.keyboard_number)
					{
						keyboardResId = R.xml.keyboard_number;
						keyboardView.setKeyboard(numberKeyboard);
					}
				}
			} else if (id == R.id.keyboard_number_7) {
			{
				if(keyboardResId != R.xml.keyboard_number_extra)
				{
					keyboardResId = R.xml.keyboard_number_extra;
					keyboardView.setKeyboard(numberExtraKeyboard);
				}
			}
			} else {
				if(keyboardResId != R.xml.keyboard_number)
				{
					keyboardResId = R.xml.keyboard_number;
					keyboardView.setKeyboard(numberKeyboard);
				}
			}
	
			keyboardView.invalidateAllKeys();
			keyboardView.invalidate();
		}
	};

	private final View.OnClickListener notifyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			notifyListener();
		}
	};
	
	/**
	 * Empty slots add nothing while space slots add a space, so cleared slots shorten the string;
	 * after show("AB12345") slot 7 is "", giving "AB12345" of length 7. The listener is called
	 * either way, and length 7 only adds a dismiss when slot 7 is selected.
	 */
	private void notifyListener()
	{
		StringBuilder sb = new StringBuilder(7);
		for (TextView view : keyViews) {
			if(TextUtils.isEmpty(view.getText()))
			{
				sb.append("");
			}
			else
			{
				sb.append(view.getText());
			}
		}
		if(sb.length() == 7)
		{
			listener.onPlateChanged(sb.toString());
			if(selectedKey.getId() == R.id.keyboard_number_7)
			{
				dismiss();
			}
			return;
		}
		listener.onPlateChanged(sb.toString());
	}

	/**
	 * Layout id currently installed; 0 at start, so the first slot click always sets a keyboard.
	 */
	private int keyboardResId = 0;

	private final KeyboardActionListener keyListener = new KeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			
			
			// Codes of 400 and up are taken from the province string at index primaryCode - 401.
			if(primaryCode >= 400)
			{
				primaryCode = context.getString(R.string.province).charAt(primaryCode - 401);
			}
			 
			Log.d("wangwu", "mSelectedTextView  = " + selectedKey);

			selectedKey.setText(Character.toString((char) primaryCode));

			StringBuilder sb = new StringBuilder();
			// Each slot adds exactly one character, a space if it is empty, so a character's index
			// in sb matches its slot number.
			for (TextView view : keyViews) {
				if(TextUtils.isEmpty(view.getText()))
				{
					sb.append(" ");
				}
				else
				{
					sb.append(view.getText());
				}
				
				// In seven-digit mode the listener fires once, when the loop reaches slot 6 and
				// holds the first seven characters; in eight-digit mode it fires after every slot
				// with a growing prefix, so eight calls per key press.
				if(eightDigitMode == false) {//7位
					if(view.getId() == R.id.keyboard_number_6) {
						listener.onPlateChanged(sb.toString());
					}
				}else {
					listener.onPlateChanged(sb.toString());
				}
                // Closes once the first seven characters have no space and the key just typed went
                // into slot 7; the selection has not advanced yet at this point.
                if (sb.toString().length() == 7){
                    if (!sb.toString().contains(" ")){
                        if (selectedKey.getId() == R.id.keyboard_number_7){
                            PlateKeyboard.this.dismiss();
                        }
                    }
                }
			}
			// A further callback goes out when the full string has the length the mode expects, 7
			// or 8.
			if(eightDigitMode == false) {//7位
				if(sb.length() == 7)
				{
					listener.onPlateChanged(sb.toString());
				}
			}else {
				if(sb.length() == 8)
				{
					listener.onPlateChanged(sb.toString());
				}
			}
			advanceToNextKey();
		}
	};

	/**
	 * 键入下一个键
	 */
	private void advanceToNextKey() {
		// Each slot selects the one after it, and slot 6 moves to slot 7 in both modes; from slot
		// 7 the selection stays.
		int id = selectedKey.getId();
		
		if(id == R.id.keyboard_number_0) {
			keyViews[1].performClick();
		}else if(id == R.id.keyboard_number_1) {
			keyViews[2].performClick();
		}else if(id == R.id.keyboard_number_2) {
			keyViews[3].performClick();
		}else if(id == R.id.keyboard_number_3) {
			keyViews[4].performClick();
		}else if(id == R.id.keyboard_number_4) {
			keyViews[5].performClick();
		}else if(id == R.id.keyboard_number_5) {
			keyViews[6].performClick();
		}else if(id == R.id.keyboard_number_6) {
			keyViews[7].performClick();
		}else if(id == R.id.keyboard_number_7) {
			if(extended){
				
			}
		}
	}

	/**
	 * Reads the id before performClick changes selectedKey, then clears the original slot to ""
	 * after selecting the one before it; slot 0 reselects itself. Cleared slots are "", not a
	 * space, so notifyListener drops them while onKey pads them.
	 */
	private void deleteCurrentKey()
	{
		int id = selectedKey.getId();
		if(id == R.id.keyboard_number_0)
		{
			keyViews[0].performClick();
			keyViews[0].setText("");
			
		}else if(id == R.id.keyboard_number_1)
		{
			keyViews[0].performClick();
			keyViews[1].setText("");
		}
		else if(id == R.id.keyboard_number_2)
		{
			keyViews[1].performClick();
			keyViews[2].setText("");
		}
		else if(id == R.id.keyboard_number_3)
		{
			keyViews[2].performClick();
			keyViews[3].setText("");
		}
		else if(id == R.id.keyboard_number_4)
		{
			keyViews[3].performClick();
			keyViews[4].setText("");
		}
		else if(id == R.id.keyboard_number_5)
		{
			keyViews[4].performClick();
			keyViews[5].setText("");
		} 
		else if(id == R.id.keyboard_number_6)
		{
			keyViews[5].performClick();
			keyViews[6].setText("");
		}else if(id == R.id.keyboard_number_7) {
			keyViews[6].performClick();
			keyViews[7].setText("");
		}

	}
	
	public void dismiss()
	{
		popupWindow.dismiss();
	}
	
	/**
	 * An empty plate resets all slots to spaces and starts at slot 0. Otherwise each character
	 * fills a slot and the later slots are cleared, so a plate longer than eight characters
	 * overruns keyViews.
	 */
	public void show(Activity activity, String plate, PlateListener listener) {
		// The listener is set before the callback below can use it.
		this.listener = listener;
		showAt(activity.getWindow().getDecorView().getRootView());
		if (TextUtils.isEmpty(plate)) {
			for (TextView view : keyViews) {
				view.setText(" ");
			}
			keyViews[0].performClick();
		} else {
			// For "ab12345" the slots get A, B, 1 to 5, slot 7 is set to "", the listener receives
			// the plate as passed, slot 7 is selected and seven-digit mode is set.
			char[] chars = plate.toUpperCase().toCharArray();
			for (int i = 0; i < chars.length; i++) {
				keyViews[i].setText(Character.toString(chars[i]));
			}
			for (int i = chars.length; i < keyViews.length; i++) {
				keyViews[i].setText("");
			}
			listener.onPlateChanged(plate);

			if (chars.length == 8)
			{
				// With eight characters there is no slot after the last, so the last slot is
				// selected, and the checkbox, the flag and slot 7 visibility are all set to
				// eight-digit mode.
				keyViews[chars.length - 1].performClick();
				checkBox.setChecked(true);
				eightDigitMode = true;
				keyViews[7].setVisibility(View.VISIBLE);
			}
			else {
				keyViews[chars.length].performClick();
                checkBox.setChecked(false);
                eightDigitMode = false;
                keyViews[7].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only shows the popup; unlike the two-slot keyboard it selects no slot, which show() does
	 * afterwards.
	 */
	public void showAt(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
