/*
 * Builds a FrameLayout that holds an ImageView with an AutoResizeTextView drawn over it, and
 * scales the pair up together while pressed. The XML constructors read text, image, size, margin,
 * padding and alignment values from the CustomNetworkImageViewWithText and ABCImageView styleables
 * into fields. init then builds both children from those fields, taking the text view from an
 * inflated layout and moving it into this one. Later setters update a field and push it to the
 * matching child at once. Integer sizes pass through DisplayHelper or the text view's setScaled
 * methods, and the CustomViewScaler methods size this layout the same way, except in the layout
 * editor.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.utils.CustomViewScaler;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Utils;

public class CustomNetworkImageViewWithText extends FrameLayout implements CustomViewScaler {

    /**
     * Values for the textAlignment attribute and mTextAlignment. init maps 1 and 2 to left and
     * right gravity, and maps any other value, including the default 0, to centered.
     */
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_RIGHT = 2;

    /**
     * On API level 15 (ICE_CREAM_SANDWICH_MR1) and lower, both setText overloads wrap the text in
     * this string on both sides.
     */
    public static String DOUBLE_BYTE_SPACE = "\u3000";
    private final int DEFAULT_HEIGHT = 24;
    /**
     * init calls setScaledWidth only for widths above zero, so this -1 default leaves the text
     * view at its inflated width.
     */
    private final int DEFAULT_WIDTH = -1;
    private final int DEFAULT_MARGIN = 0;
    private final int DEFAULT_PADDING = 0;
    /**
     * init calls setMaxLines only for counts above 1, so with this default the inflated layout's
     * own line limit stays.
     */
    private final int DEFAULT_TEXT_MAX_LINES = 1;
    private final float DEFAULT_SCALE = 1.025f;
    /**
     * As a color int, -1 is 0xFFFFFFFF, opaque white, which init applies when no textColor
     * attribute is set.
     */
    private int mTextColor = -1;
    private int mImagePaddingBottom = 0;
    private AutoResizeTextView mTextView;
    /**
     * Null until init for the one-argument constructor. The XML constructors create it beforehand,
     * which steers init down its other branch.
     */
    private ImageView mImage;
    private int mTextHeight = DEFAULT_HEIGHT;
    private int mTextWidth = DEFAULT_WIDTH;
    private int mTextMarginLeft = DEFAULT_MARGIN;
    private int mTextMarginRight = DEFAULT_MARGIN;
    private int mTextMarginBottom = DEFAULT_MARGIN;
    /**
     * Stays 0 when the image attribute is absent. init passes it to setImageResource in either
     * case.
     */
    private int mImageResId;
    private String mText;
    private Context mContext;
    /**
     * Pressed scale, read from the same ABCImageView zoomLevel attribute that
     * CustomNetworkImageView uses.
     */
    private float mScale = DEFAULT_SCALE;
    private int mTextMaxLines = DEFAULT_TEXT_MAX_LINES;
    private int mTextPaddingBottom = DEFAULT_PADDING;
    private int mTextPaddingRight = DEFAULT_PADDING;
    private int mTextPaddingTop = DEFAULT_PADDING;
    private int mTextPaddingLeft = DEFAULT_PADDING;

    private int mTextAlignment = ALIGN_CENTER;

    /**
     * Reads no attributes before init, so every field keeps its default, and mText is null.
     */
    public CustomNetworkImageViewWithText(Context context) {
        super(context);
        setId(Utils.generateViewId());
        init(context);
    }

    /**
     * Every field is filled before init runs, because init applies the fields to the children only
     * once. A missing attribute keeps the field's initial value or the given default, and both
     * TypedArrays are recycled even if a read throws.
     */
    public CustomNetworkImageViewWithText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray aText = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomNetworkImageViewWithText, 0, 0);
        TypedArray aImage = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ABCImageView, 0, 0);

        try {
            mTextColor = aText.getColor(R.styleable.CustomNetworkImageViewWithText_textColor, mTextColor);
            mTextHeight = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textHeight, mTextHeight);
            mTextWidth = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textWidth, mTextWidth);
            mTextMarginBottom = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textMarginBottom, mTextMarginBottom);
            mTextMarginRight = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textMarginRight, mTextMarginRight);
            mTextMarginLeft = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textMarginLeft, mTextMarginLeft);
            mText = aText.getString(R.styleable.CustomNetworkImageViewWithText_text);
            mImageResId = aText.getResourceId(R.styleable.CustomNetworkImageViewWithText_image, 0);
            mImagePaddingBottom = aText.getInt(R.styleable.CustomNetworkImageViewWithText_imagePaddingBottom, mImagePaddingBottom);
            mScale = aImage.getFloat(R.styleable.ABCImageView_zoomLevel, mScale);
            // Line count comes from the standard android:maxLines attribute on the same tag, read
            // straight from the AttributeSet rather than through a styleable.
            mTextMaxLines = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLines", mTextMaxLines );
            mTextPaddingLeft = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textPaddingLeft, DEFAULT_PADDING);
            mTextPaddingTop = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textPaddingTop, DEFAULT_PADDING);
            mTextPaddingRight = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textPaddingRight, DEFAULT_PADDING);
            mTextPaddingBottom = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textPaddingBottom, DEFAULT_PADDING);
            mTextAlignment = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textAlignment, ALIGN_CENTER);
        } finally {
            aText.recycle();
            aImage.recycle();
        }

        // The image is built from this tag's own attributes, so values such as android:padding or
        // android:scaleType also reach it. init then clears its background so a background on the
        // tag is not drawn twice.
        mImage = new ImageView(context, attrs, defStyle);
        init(context);
    }

    public CustomNetworkImageViewWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray aText = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomNetworkImageViewWithText, 0, 0);
        TypedArray aImage = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ABCImageView, 0, 0);

        try {
            mTextColor = aText.getColor(R.styleable.CustomNetworkImageViewWithText_textColor, mTextColor);
            mTextHeight = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textHeight, mTextHeight);
            mTextWidth = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textWidth, mTextWidth);
            mTextMarginBottom = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textMarginBottom, mTextMarginBottom);
            mTextMarginRight = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textMarginRight, mTextMarginRight);
            mTextMarginLeft = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textMarginLeft, mTextMarginLeft);
            mText = aText.getString(R.styleable.CustomNetworkImageViewWithText_text);
            mImageResId = aText.getResourceId(R.styleable.CustomNetworkImageViewWithText_image, 0);
            mImagePaddingBottom = aText.getInt(R.styleable.CustomNetworkImageViewWithText_imagePaddingBottom, mImagePaddingBottom);
            mScale = aImage.getFloat(R.styleable.ABCImageView_zoomLevel, mScale);
            mTextMaxLines = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLines", mTextMaxLines );
            mTextPaddingLeft = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textPaddingLeft, DEFAULT_PADDING);
            mTextPaddingTop = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textPaddingTop, DEFAULT_PADDING);
            mTextPaddingRight = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textPaddingRight, DEFAULT_PADDING);
            mTextPaddingBottom = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textPaddingBottom, DEFAULT_PADDING);
            mTextAlignment = aText.getInt(R.styleable.CustomNetworkImageViewWithText_textAlignment, ALIGN_CENTER);
        } finally {
            aText.recycle();
            aImage.recycle();
        }

        // Same reading as the three-argument constructor, without a default style.
        mImage = new ImageView(context, attrs);
        init(context);
    }

    /**
     * Needs mImage (or null) and every attribute field set first. Values changed afterwards must
     * go through the setters, which reapply them.
     */
    private void init(Context context) {
        mContext = context;
        // Inflated without a root. The returned FrameLayout only carries the text view until it is
        // detached below.
        FrameLayout view = (FrameLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_network_image_view_with_text, null, true);
        boolean shouldCenter = false;

        // On the code path the image fills the layout, is aligned to the start by FIT_START, and
        // is centered horizontally once it has FrameLayout params.
        if (mImage == null) {
            mImage = new ImageView(mContext);
            mImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mImage.setScaleType(ImageView.ScaleType.FIT_START);

            shouldCenter = true;
        } else {
            mImage.setBackgroundResource(0);
        }

        // Runs on both paths, so on the XML path the image attribute's resource replaces anything
        // android:src loaded.
        mImage.setImageResource(mImageResId);

        // Only the bottom padding is scaled. The other three sides keep whatever padding the image
        // already had.
        mImage.setPadding(mImage.getPaddingLeft(), mImage.getPaddingTop(), mImage.getPaddingRight(), DisplayHelper.getInstance().getScaledSize(mImagePaddingBottom));

        mTextView = (AutoResizeTextView) view.findViewById(R.id.cnivwt_text);
        mTextView.setTextColor(mTextColor);

        // Height is always applied, 24 by default. Width is applied only when positive.
        mTextView.setScaledHeight(mTextHeight);
        if (mTextWidth > 0)
            mTextView.setScaledWidth(mTextWidth);

        if (mTextMaxLines > 1)
            mTextView.setMaxLines(mTextMaxLines);

        // For example, textAlignment 1 gives Gravity.CENTER_VERTICAL | Gravity.LEFT, so the text
        // hugs the left edge at mid-height.
        switch (mTextAlignment) {
            case ALIGN_LEFT:
                mTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            case ALIGN_RIGHT:
                mTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                break;
            default:
                mTextView.setGravity(Gravity.CENTER);
        }


        // A null mText shows empty text. Unlike setText, no DOUBLE_BYTE_SPACE padding is added
        // here.
        mTextView.setText(mText);
        // Top margin is always 0. The margin setters below repeat this exact call with the stored
        // values.
        mTextView.setScaledMargin(mTextMarginLeft, 0, mTextMarginRight, mTextMarginBottom);
        mTextView.setScaledPadding(mTextPaddingLeft, mTextPaddingTop, mTextPaddingRight, mTextPaddingBottom);


        // A boolean resource turns bold on for every instance at once.
        if (mContext.getResources().getBoolean(R.bool.bold_text_on_images)) {
            mTextView.setTypeface(mTextView.getTypeface(), Typeface.BOLD);
        }

        // Detach the inflated text view so it can be added to this layout
        view.removeAllViews();

        // Add order is draw order, so the text view, added second, is drawn on top of the image.
        addView(mImage);
        addView(mTextView);

        // Comes after addView because adding converts the MATCH_PARENT ViewGroup params into
        // FrameLayout.LayoutParams, which this cast requires.
        if (shouldCenter)
            ((FrameLayout.LayoutParams) mImage.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Shows the resource immediately, replacing whatever image is current.
     */
    public void setDefaultImageResId(int defaultImage) {
        mImage.setImageResource(defaultImage);
    }

    public void setImageBitmap(Bitmap bm) { mImage.setImageBitmap(bm); }

    public void setImageDrawable(Drawable drawable) { mImage.setImageDrawable(drawable); }

    /**
     * Stores the unscaled value and applies its scaled size to the bottom only.
     */
    public void setImagePaddingBottom(int imagePaddingBottom) {
        mImagePaddingBottom = imagePaddingBottom;
        mImage.setPadding(mImage.getPaddingLeft(), mImage.getPaddingTop(), mImage.getPaddingRight(), DisplayHelper.getInstance().getScaledSize(mImagePaddingBottom));
    }

    /**
     * mText stays unpadded, but getText reads the view, so on API 15 and lower it returns the text
     * with a DOUBLE_BYTE_SPACE on each side.
     */
    public void setText(String text) {
        mText = text;
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mTextView.setText(DOUBLE_BYTE_SPACE + mText + DOUBLE_BYTE_SPACE);
        } else {
            mTextView.setText(mText);
        }
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    /**
     * Resolves the string through the stored context, then follows the same padding rule as
     * setText(String).
     */
    public void setText(int textId) {
        mText = mContext.getString(textId);
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mTextView.setText(DOUBLE_BYTE_SPACE + mText + DOUBLE_BYTE_SPACE);
        } else {
            mTextView.setText(mText);
        }
    }

    public void setmTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
        mTextView.setTextColor(this.mTextColor);
    }

    /**
     * Both branches set mText again, without DOUBLE_BYTE_SPACE padding, after the new height is
     * applied. API 15 and lower also invalidate the text view first.
     */
    public void setTextHeight(int textHeight) {
        mTextHeight = textHeight;
        mTextView.setScaledHeight(mTextHeight);
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mTextView.invalidate();
            mTextView.setText(mText);
        } else {
            mTextView.setText(mText);
        }
    }

    /**
     * Sets a raw, unscaled pixel width, unlike setScaledWidth. Layout params must already exist,
     * for example from being added to a parent.
     */
    public void setWidth(int width) {
        ViewGroup.LayoutParams p = this.getLayoutParams();
        p.width = width;
        this.setLayoutParams(p);
    }

    /**
     * Returns the text view's current text width, not the mTextWidth value.
     */
    public int getTextWidth() {
        return mTextView.getCurrentTextWidth();
    }

    /**
     * Each margin setter stores one side and reapplies all three stored sides with top 0, so calls
     * in any order combine.
     */
    public void setTextMarginBottom(int textMarginBottom) {
        this.mTextMarginBottom = textMarginBottom;
        mTextView.setScaledMargin(mTextMarginLeft, 0, mTextMarginRight, mTextMarginBottom);
    }

    public void setTextMarginLeft(int textMarginLeft) {
        this.mTextMarginLeft = textMarginLeft;
        mTextView.setScaledMargin(mTextMarginLeft, 0, mTextMarginRight, mTextMarginBottom);
    }

    public void setTextMarginRight(int textMarginRight) {
        this.mTextMarginRight = textMarginRight;
        mTextView.setScaledMargin(mTextMarginLeft, 0, mTextMarginRight, mTextMarginBottom);
    }

    /**
     * Unlike init, this applies any count, including 1.
     */
    public void setTextMaxLines(int textMaxLines) {
        this.mTextMaxLines = textMaxLines;
        mTextView.setMaxLines(mTextMaxLines);
    }

    /**
     * With setManual true, paddingLeft is used as raw pixels and mTextPaddingLeft is left
     * unchanged. Otherwise it is stored and scaled through DisplayHelper. Either way, only the
     * left side changes.
     */
    public void setTextPaddingLeft(int paddingLeft, boolean setManual) {
        if (setManual) {
            mTextView.setPadding(paddingLeft,
                    mTextView.getPaddingTop(),
                    mTextView.getPaddingRight(),
                    mTextView.getPaddingBottom());
        } else {
            mTextPaddingLeft = paddingLeft;
            mTextView.setPadding(DisplayHelper.getInstance().getScaledSize(mTextPaddingLeft),
                    mTextView.getPaddingTop(),
                    mTextView.getPaddingRight(),
                    mTextView.getPaddingBottom());
        }
    }


    /**
     * Affects only the image child.
     */
    public void setScaleType(ImageView.ScaleType type) {
        mImage.setScaleType(type);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Scales image and text together, by mScale while pressed and back to 1.0 otherwise. At
        // 1.025, a 100 px tall layout draws about 102.5 px tall.
        if(isPressed()) {
            setScaleX(mScale);
            setScaleY(mScale);
        } else if(!isPressed()) {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }

    /**
     * The listener goes to the text view, which fires it when it resizes its text.
     */
    public void setOnTextResizedListener(AutoResizeTextView.OnTextResizeListener listener) {
        mTextView.setOnResizeListener(listener);
    }

    /**
     * These CustomViewScaler methods size this layout itself, not its children, and do nothing in
     * the layout editor.
     */
    @Override
    public void setScaledSize(int width, int height) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledSize(width, height, this);
        }
    }

    @Override
    public void setScaledWidth(int width) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledWidth(this, width);
        }
    }

    @Override
    public void setScaledHeight(int height) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledHeight(this, height);
        }
    }

    @Override
    public void setScaledMargin(int margin) {
        setScaledMargin(margin, margin, margin, margin);
    }

    /**
     * Vertical comes first. For example, setScaledMargin(4, 8) gives left 8, top 4, right 8,
     * bottom 4.
     */
    @Override
    public void setScaledMargin(int marginVertical, int marginHorizontal) {
        setScaledMargin(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
    }

    @Override
    public void setScaledMargin(int left, int top, int right, int bottom) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledMargin(left, top, right, bottom, this);
        }
    }

    @Override
    public void setScaledPadding(int padding) {
        setScaledPadding(padding, padding, padding, padding);
    }

    @Override
    public void setScaledPadding(int paddingVertical, int paddingHorizontal) {
        // Same argument order as the two-value margin method: (4, 8) gives left and right 8, top
        // and bottom 4.
        setScaledPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    }

    @Override
    public void setScaledPadding(int left, int top, int right, int bottom) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledPadding(this, left, top, right, bottom);
        }
    }

}
