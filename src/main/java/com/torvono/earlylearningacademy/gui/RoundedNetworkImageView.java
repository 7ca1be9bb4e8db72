package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.utils.Utils;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image clipped to a rounded rectangle and framed with a stroke of the given colour.
 * Radius and stroke are in pixels.
 */
public class RoundedNetworkImageView extends NetworkImageView {

    private float mCornerRadius;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFramePaint.setStyle(Paint.Style.STROKE);
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidate();
    }

    public void setFrameStroke(float frameStroke) {
        mFramePaint.setStrokeWidth(frameStroke);
        invalidate();
    }

    public void setColor(int color) {
        mFramePaint.setColor(color);
        invalidate();
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Relative paths are resolved against the CDN, as in CustomNetworkImageView
        if (!Utils.isEmpty(url) && !url.contains("http://") && !url.contains("https://"))
            url = APIController.getInstance().getCDN(url);
        super.setImageUrl(url, imageLoader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame is stroked on a rectangle inset by half the stroke, so it stays inside the view.
        float inset = mFramePaint.getStrokeWidth() / 2;
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);

        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);

        if (mFramePaint.getStrokeWidth() > 0)
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mFramePaint);
    }

}
