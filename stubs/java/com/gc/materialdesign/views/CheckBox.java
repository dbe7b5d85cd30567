/*
 * Only the two-argument constructor is offered.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the MaterialDesign library's CheckBox view: the framework check box, which keeps
 * its checked state and toggles on a click.
 */
public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
