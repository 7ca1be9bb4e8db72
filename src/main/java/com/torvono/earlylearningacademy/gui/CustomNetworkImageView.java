package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.utils.Utils;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class CustomNetworkImageView extends NetworkImageView {

    /**
     * Scale factor applied on both axes while pressed. At 1.025, a 200 px wide view draws about
     * 205 px wide.
     */
    private float mZoomLevel = 1.025f;

    /**
     * Instances created in code read no attributes, so they keep the 1.025 zoom unless
     * setZoomLevel is called.
     */
    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ABCImageView, 0, 0);

        try {
            // Reads the ABCImageView zoomLevel attribute. If the attribute is unset, the 1.025
            // default stays.
            mZoomLevel = a.getFloat(R.styleable.ABCImageView_zoomLevel, mZoomLevel);
        } finally {
            a.recycle();
        }

    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ABCImageView, 0, 0);

        try {
            mZoomLevel = a.getFloat(R.styleable.ABCImageView_zoomLevel, mZoomLevel);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {

        // When Utils.isEmpty reports the URL empty, nothing reaches the superclass, so the view
        // keeps its current request and image.
        if (!Utils.isEmpty(url)) {
            // Relative paths are resolved against the CDN
            if (url.contains("http://") || url.contains("https://"))
                super.setImageUrl(url, imageLoader);
            else
                super.setImageUrl(APIController.getInstance().getCDN(url), imageLoader);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Runs on every drawable state change. Pressed scales up by mZoomLevel and any other state
        // resets to 1.0, so the zoom lasts only while the press does.
        if (isPressed()) {
            setScaleX(mZoomLevel);
            setScaleY(mZoomLevel);
        } else if (!isPressed()) {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }

    }

    public float getZoomLevel() {
        return mZoomLevel;
    }

    /**
     * Takes effect at the next drawable state change, not on a view that is already pressed.
     */
    public void setZoomLevel(float mZoomLevel) {
        this.mZoomLevel = mZoomLevel;
    }

}
