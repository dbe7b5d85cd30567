/*
 * Callback that both keyboards call with the plate text built from their slots.
 */
package com.a;

/**
 * 监听车牌信息的变化. string为PlateKeyboard拼接的字符串（中间带空格），string为InstallPlateKeyboard拼接的字符串(不带空格)
 */
public interface PlateListener
{
	void onPlateChanged(String text);
}
