/*
 * Scales the view while it is pressed and returns it to normal size on release. The factor
 * defaults to 1.025, a 2.5% zoom; the XML constructors may override it from the zoomLevel
 * attribute.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.R;

/**
 * Image button that zooms while pressed. The zoom level is the ABCImageView zoomLevel attribute.
 */
public class ABCImageView extends ImageView {

    private float mZoomLevel = 1.025f;

    public ABCImageView(Context context) {
        // A view built in code keeps the default zoom level.
        super(context);
    }

    public ABCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readZoomLevel(context, attrs);
    }

    public ABCImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readZoomLevel(context, attrs);
    }

    private void readZoomLevel(Context context, AttributeSet attrs) {
        // The attribute is read through the theme, and the array is recycled in finally even if
        // reading fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ABCImageView, 0, 0);

        try {
            // When the attribute is absent, the current value is kept as the fallback.
            mZoomLevel = a.getFloat(R.styleable.ABCImageView_zoomLevel, mZoomLevel);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // drawableStateChanged runs on every press and release, so the scale follows the finger.
        if (isPressed()) {
            setScaleX(mZoomLevel);
            setScaleY(mZoomLevel);
        } else {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }

}
