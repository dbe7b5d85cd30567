/*
 * A full-width popup offering two photo actions and a cancel button. One click listener supplied
 * by the caller handles both action buttons, while cancel and any touch lifted above the
 * pop_layout panel close the popup. The constructor only builds the window; the caller still has
 * to show it.
 */
package com.rennevel.lebobussiness.componets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.rennevel.lebobussiness.R;

/**
 * 拍照或选择
 */
public class PhotoPopupWindow extends PopupWindow {

	private Button cancelButton, takePhotoButton, pickPhotoButton;
	private View contentView;

	public PhotoPopupWindow(Activity activity, View.OnClickListener itemOnClick) {
		super(activity);
		contentView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.alert_dialog, null);
		takePhotoButton = (Button) contentView.findViewById(R.id.btn_take_photo);
		pickPhotoButton = (Button) contentView.findViewById(R.id.btn_pick_photo);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		// 取消按钮
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// Both action buttons share the caller's listener, which has to tell them apart by view
		// id; this popup does not dismiss itself when either is pressed.
		pickPhotoButton.setOnClickListener(itemOnClick);
		takePhotoButton.setOnClickListener(itemOnClick);
		// 设置PopupWindow的View
		this.setContentView(contentView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopuWindowStylr);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x30000000);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		contentView.setOnTouchListener(new View.OnTouchListener() {
			// The panel top is read on every event, and y is measured within contentView: with top
			// 400, lifting at y 250 dismisses and lifting at y 450 does not. Returning true
			// consumes every touch on the content view.
			public boolean onTouch(View v, MotionEvent event) {
				int top = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
	

}
