/*
 * Gives every KeyboardView.OnKeyboardActionListener callback an empty body, so a subclass
 * overrides only the events it uses and all other keyboard events are ignored.
 */
package com.a;

import android.inputmethodservice.KeyboardView;

/**
 * OnKeyboardActionListener 的空实现，子类只需覆写用到的方法（如 onKey）
 */
public abstract class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener
{
	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
