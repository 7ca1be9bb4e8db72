package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.torvono.earlylearningacademy.utils.DisplayHelper;

/**
 * Text view that shrinks its text size until the text fits its bounds. The size set from XML or
 * setTextSize is the largest size used. Size, margin and padding setters take design units scaled
 * through DisplayHelper.
 */
public class AutoResizeTextView extends TextView {

    public interface OnTextResizeListener {
        void onTextResize(TextView textView, float oldSize, float newSize);
    }

    /**
     * Smallest text size in sp. Text that still does not fit at this size is ellipsized when
     * ellipsis is enabled, otherwise clipped.
     */
    private static final float MIN_TEXT_SIZE = 8;

    private OnTextResizeListener mTextResizeListener;
    private float mMaxTextSize;
    private float mMinTextSize;
    private boolean mNeedsResize;
    private final TextPaint mTestPaint = new TextPaint();

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE, getResources().getDisplayMetrics());
        setAddEllipsis(true);
    }

    public void setOnResizeListener(OnTextResizeListener listener) {
        mTextResizeListener = listener;
    }

    /**
     * With ellipsis on, text that does not fit at the smallest size ends with an ellipsis.
     */
    public void setAddEllipsis(boolean addEllipsis) {
        setEllipsize(addEllipsis ? TextUtils.TruncateAt.END : null);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
        mNeedsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mNeedsResize = true;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
            mNeedsResize = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || mNeedsResize)
            resizeText();
    }

    /**
     * Picks the largest size, up to the set text size, at which the text fits the current bounds
     * and line limit, by halving the range of candidate sizes. Before the view has a size nothing
     * changes and the resize waits for the next layout.
     */
    public void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (width <= 0 || height <= 0 || mMaxTextSize <= 0)
            return;
        mNeedsResize = false;
        if (text == null || text.length() == 0)
            return;

        float size = mMaxTextSize;
        if (!fits(text, size, width, height)) {
            float low = Math.min(mMinTextSize, mMaxTextSize);
            float high = mMaxTextSize;
            while (high - low > 0.5f) {
                float mid = (low + high) / 2;
                if (fits(text, mid, width, height))
                    low = mid;
                else
                    high = mid;
            }
            size = low;
        }

        float oldSize = getTextSize();
        if (size != oldSize) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            if (mTextResizeListener != null)
                mTextResizeListener.onTextResize(this, oldSize, size);
        }
    }

    private boolean fits(CharSequence text, float size, int width, int height) {
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, mTestPaint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        int maxLines = getMaxLines();
        if ((maxLines > 0 && layout.getLineCount() > maxLines) || layout.getHeight() > height)
            return false;
        // A word wider than the view is broken mid-word by the layout; that does not count as
        // fitting. Ideographic text may break anywhere.
        for (int i = 1; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            if (isWordChar(text.charAt(start - 1)) && isWordChar(text.charAt(start)))
                return false;
        }
        return true;
    }

    private static boolean isWordChar(char c) {
        return c < '\u2E80' && Character.isLetterOrDigit(c);
    }

    /**
     * Width in pixels of the text drawn on one line at the current size.
     */
    public int getCurrentTextWidth() {
        return (int) getPaint().measureText(getText().toString());
    }

    public void setScaledSize(int width, int height) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledSize(width, height, this);
        }
    }

    public void setScaledWidth(int width) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledWidth(this, width);
        }
    }

    public void setScaledHeight(int height) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledHeight(this, height);
        }
    }

    public void setScaledMargin(int left, int top, int right, int bottom) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledMargin(left, top, right, bottom, this);
        }
    }

    public void setScaledPadding(int left, int top, int right, int bottom) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledPadding(this, left, top, right, bottom);
        }
    }

}
