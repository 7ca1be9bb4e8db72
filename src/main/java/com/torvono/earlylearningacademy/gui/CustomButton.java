/*
 * Button subclass with no behaviour of its own; both constructors pass the context, attributes and
 * style straight to Button.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button used for the movie player controls.
 */
public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
