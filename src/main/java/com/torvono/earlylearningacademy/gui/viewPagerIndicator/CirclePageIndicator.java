package com.torvono.earlylearningacademy.gui.viewPagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvono.earlylearningacademy.utils.DisplayHelper;

/**
 * Row of circles, one per page of a ViewPager, centred in the view. The circle of the current
 * page is drawn over in the fill colour. Without snap the fill follows the scroll; with snap it
 * jumps when a page is selected.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private float mRadius;
    private int mCurrentPage;
    private int mSnapPage;
    private float mPageOffset;
    private boolean mSnap;

    public CirclePageIndicator(Context context) {
        super(context);
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintFill.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mSnapPage = mViewPager.getCurrentItem();
        mPageOffset = 0;
        invalidate();
    }

    /**
     * The radius is in design units.
     */
    public void setScaledRadius(int radius) {
        mRadius = DisplayHelper.getInstance().getScaledSize(radius);
        invalidate();
    }

    public void setPageColor(int pageColor) {
        mPaintPage.setColor(pageColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null || mRadius <= 0) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // Centres are three radii apart, so neighbouring circles have one radius between them.
        float spacing = mRadius * 3;
        float left = (getWidth() - (count - 1) * spacing) / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, centerY, mRadius, mPaintPage);
        }

        float position = mSnap ? mSnapPage : mCurrentPage + mPageOffset;
        canvas.drawCircle(left + position * spacing, centerY, mRadius, mPaintFill);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        if (!mSnap) {
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        mSnapPage = position;
        if (mSnap) {
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
