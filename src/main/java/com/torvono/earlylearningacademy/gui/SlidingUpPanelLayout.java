/*
 * One float, mSlideOffset, drives the layout: every change goes through setSlideOffset, which
 * clamps it, asks for a new layout and tells the listener, and onLayout turns it into the panel's
 * top edge using the slide range. Touches reach the offset in two steps: onInterceptTouchEvent
 * leaves events to the children until a vertical move past the touch slop starts in the drag area,
 * and from then on onTouchEvent moves the offset by the finger's travel over the slide range. On
 * release, smoothSlideTo animates to the nearer end. The expanded or collapsed callback fires only
 * when that animation ends without being cancelled. Any new slide, drag or hidePane cancels the
 * running animator first.
 */
package com.torvono.earlylearningacademy.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Layout with two children: the main content (child 0) and a panel (child 1) that slides up over
 * it from the bottom. Collapsed, only the top panelHeight pixels of the panel show; expanded, the
 * whole panel shows, up to the full height of this layout. The panel is dragged by the drag view,
 * or by the visible strip of the panel when no drag view is set.
 * A transparent layout lets the content fill the whole height under the panel and never dims it;
 * otherwise the content stops above the collapsed panel and is dimmed as the panel rises.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * onPanelSlide is called on every offset change; onPanelExpanded and onPanelCollapsed are
     * called only when an animation settles at an end.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);
        void onPanelCollapsed(View panel);
        void onPanelExpanded(View panel);
        void onPanelAnchored(View panel);
    }

    /**
     * Slide animation length in milliseconds.
     */
    private static final int SLIDE_DURATION = 300;
    /**
     * Dim alpha at full expansion, scaled by the offset: at offset 0.5 the content gets alpha
     * (int) (153 * 0.5) = 76.
     */
    private static final int DIM_ALPHA = 0x99;

    /**
     * Height in pixels of the strip that shows when collapsed; it is also the touch strip when no
     * drag view is set.
     */
    private int mPanelHeight;
    private boolean mIsTransparent;
    private View mDragView;
    private PanelSlideListener mPanelSlideListener;

    /** 0 is collapsed, 1 is expanded. */
    private float mSlideOffset;
    /**
     * Kept so that a new slide, a drag or hidePane can cancel it.
     */
    private ValueAnimator mAnimator;

    /**
     * Distance in pixels a finger must move before a touch counts as a drag.
     */
    private final int mTouchSlop;
    /**
     * Set on down when the touch starts in the drag area; mIsDragging turns true only once the
     * slop is passed.
     */
    private boolean mCanDrag;
    private boolean mIsDragging;
    /**
     * mDownY measures the slop; mLastY is the base for each move's delta.
     */
    private float mDownY;
    private float mLastY;
    /**
     * Reused on every touch so hit testing allocates nothing.
     */
    private final Rect mTmpRect = new Rect();

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /**
     * Both the content height and the panel top depend on this value, so a new layout is needed.
     */
    public void setPanelHeight(int panelHeight) {
        mPanelHeight = panelHeight;
        requestLayout();
    }

    /**
     * Changes the content height in onMeasure and the dimming in drawChild, so it needs both a new
     * layout and a redraw.
     */
    public void setIsTransparent(boolean isTransparent) {
        mIsTransparent = isTransparent;
        requestLayout();
        invalidate();
    }

    /**
     * Null falls back to the panel's top strip. The view must be a descendant of this layout, as
     * offsetDescendantRectToMyCoords requires.
     */
    public void setDragView(View dragView) {
        mDragView = dragView;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    /**
     * Slides the panel fully open. Returns false when the panel is hidden or missing.
     */
    public boolean expandPane() {
        return smoothSlideTo(1f);
    }

    public boolean collapsePane() {
        return smoothSlideTo(0f);
    }

    /**
     * Needs a second child that is VISIBLE; an INVISIBLE panel counts as not shown.
     */
    public boolean isPaneVisible() {
        View panel = getPanel();
        return panel != null && panel.getVisibility() == VISIBLE;
    }

    /**
     * The animation is cancelled first so it sends no more offset updates. mSlideOffset is kept,
     * so showPane brings the panel back at the same position.
     */
    public void hidePane() {
        View panel = getPanel();
        if (panel != null) {
            cancelAnimation();
            panel.setVisibility(GONE);
            requestLayout();
        }
    }

    public void showPane() {
        View panel = getPanel();
        if (panel != null) {
            panel.setVisibility(VISIBLE);
            requestLayout();
        }
    }

    /**
     * The panel is child 1; with fewer than two children there is none.
     */
    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * Pixels the panel travels between collapsed and expanded: a panel measured at 800 with a 120
     * strip gives 680. It is 0 before the first measure, or when the panel is no taller than the
     * strip.
     */
    private int getSlideRange() {
        View panel = getPanel();
        return panel == null ? 0 : Math.max(panel.getMeasuredHeight() - mPanelHeight, 0);
    }

    /**
     * Starts from the current offset, so an interrupted slide continues from where it stopped.
     */
    private boolean smoothSlideTo(float offset) {
        if (!isPaneVisible()) {
            return false;
        }
        cancelAnimation();
        mAnimator = ValueAnimator.ofFloat(mSlideOffset, offset);
        mAnimator.setDuration(SLIDE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setSlideOffset, so clamping, layout and the listener
                // apply as they do for a drag.
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel() also calls onAnimationEnd, so this flag keeps a cancelled slide from
            // reporting a settled state.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    dispatchSettled();
                }
            }
        });
        mAnimator.start();
        return true;
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void setSlideOffset(float offset) {
        // Clamped to 0..1: a drag that would give 1.2 stores 1.
        mSlideOffset = Math.max(0f, Math.min(1f, offset));
        requestLayout();
        invalidate();
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelSlide(getPanel(), mSlideOffset);
        }
    }

    /**
     * Only exact ends report; a slide that stops between them reports nothing.
     */
    private void dispatchSettled() {
        if (mPanelSlideListener == null) {
            return;
        }
        if (mSlideOffset >= 1f) {
            mPanelSlideListener.onPanelExpanded(getPanel());
        } else if (mSlideOffset <= 0f) {
            mPanelSlideListener.onPanelCollapsed(getPanel());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the parent's sizes whatever the spec mode.
        setMeasuredDimension(width, height);

        View content = getChildCount() > 0 ? getChildAt(0) : null;
        View panel = getPanel();
        boolean panelShown = isPaneVisible();

        if (content != null && content.getVisibility() != GONE) {
            // With a height of 1000 and a strip of 120, opaque with the panel shown gives 880;
            // transparent, or with no visible panel, gives 1000.
            int contentHeight = mIsTransparent || !panelShown ? height : Math.max(height - mPanelHeight, 0);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }
        if (panelShown) {
            // MATCH_PARENT gets the full height, WRAP_CONTENT at most the full height, and a fixed
            // height is capped at the layout height.
            int lpHeight = panel.getLayoutParams().height;
            int heightSpec;
            if (lpHeight == LayoutParams.MATCH_PARENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (lpHeight == LayoutParams.WRAP_CONTENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.min(lpHeight, height), MeasureSpec.EXACTLY);
            }
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null && content.getVisibility() != GONE) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        if (isPaneVisible()) {
            View panel = getPanel();
            // Height 1000, strip 120, panel 800 and offset 0.5 give a range of 680 and a top of
            // 1000 - 120 - 340 = 540. Offset 0 gives 880, and offset 1 gives 200, which puts the
            // panel's bottom at the layout's bottom.
            int top = height - mPanelHeight - (int) (mSlideOffset * getSlideRange());
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // Children draw in index order, so the dim covers the content after it is drawn, and the
        // panel is drawn over the dim without being dimmed itself.
        if (child == getChildAt(0) && !mIsTransparent && mSlideOffset > 0 && isPaneVisible()) {
            canvas.drawARGB((int) (DIM_ALPHA * mSlideOffset), 0, 0, 0);
        }
        return result;
    }

    private boolean isInDragArea(float x, float y) {
        if (!isPaneVisible()) {
            return false;
        }
        if (mDragView != null) {
            // The drag view's own bounds, mapped into this layout's coordinates so they can be
            // compared with the event position.
            mDragView.getDrawingRect(mTmpRect);
            offsetDescendantRectToMyCoords(mDragView, mTmpRect);
        } else {
            View panel = getPanel();
            // Strip of mPanelHeight pixels at the panel's current top, so it moves with the panel.
            mTmpRect.set(panel.getLeft(), panel.getTop(), panel.getRight(), panel.getTop() + mPanelHeight);
        }
        return mTmpRect.contains((int) x, (int) y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = false;
                mDownY = mLastY = ev.getY();
                mCanDrag = isInDragArea(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true, the children get a cancel and the following events go to
                // onTouchEvent; mLastY is set here so the offset does not jump by the slop.
                if (mCanDrag && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    mLastY = ev.getY();
                    // The drag takes over from any running slide.
                    cancelAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCanDrag = false;
                break;
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = false;
                mDownY = mLastY = ev.getY();
                mCanDrag = isInDragArea(ev.getX(), ev.getY());
                // Claims the gesture only when the down is in the drag area; other touches stay
                // unhandled.
                return mCanDrag;
            case MotionEvent.ACTION_MOVE:
                if (!mCanDrag) {
                    return false;
                }
                if (!mIsDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    cancelAnimation();
                }
                if (mIsDragging) {
                    int range = getSlideRange();
                    // A range of 0 means there is nothing to move, and it also avoids dividing by
                    // zero.
                    if (range > 0) {
                        // Moving the finger up lowers y and raises the offset: with a range of
                        // 680, a move of 68 pixels up adds 0.1.
                        setSlideOffset(mSlideOffset + (mLastY - ev.getY()) / range);
                    }
                    mLastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A released drag settles on the nearer end.
                if (mIsDragging) {
                    smoothSlideTo(mSlideOffset >= 0.5f ? 1f : 0f);
                }
                mIsDragging = mCanDrag = false;
                return true;
        }
        // Other actions, such as extra pointers, are not handled.
        return false;
    }

}
