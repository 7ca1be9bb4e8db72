/*
 * Keeps screen geometry for laying out content in a lazily created singleton, and offers static
 * helpers for bitmaps and text sizing. setDisplayDimension selects cached per-orientation metrics,
 * which appendDimenParms reports in dp. setContentDimension fits a fixed-shape content area plus a
 * side menu into the screen and derives the content scale from it. getScaledSize and the setScaled
 * methods multiply design sizes by that scale, so they give 0 until setContentDimension has run.
 * The popup values copy the content values.
 */
package com.torvono.earlylearningacademy.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvono.earlylearningacademy.generic.CalleRelApplication;

public class DisplayHelper {

    private final static String TAG = DisplayHelper.class.getSimpleName();

    /**
     * Design size of the content area and menu; setContentDimension derives every ratio from
     * these. They are mutable statics, so changing them before setContentDimension changes every
     * computed size.
     */
    public static int DEFAULT_CONTENT_HEIGHT = 650;
    public static int DEFAULT_CONTENT_WIDTH = 900;
    public static int DEFAULT_MENU_WIDTH = 140;

    private static DisplayHelper instance;

    /**
     * Built on first use for each orientation in setDisplayDimension and reused afterwards, so it
     * keeps the metrics read at that moment.
     */
    private DisplayMetricsHelper landscapeDMH;
    private DisplayMetricsHelper portraitDMH;
    /**
     * Starts as an empty helper with zero size and density, so appendDimenParms called before
     * setDisplayDimension reports 0 for both display values, because 0/0f is NaN and NaN casts to
     * 0.
     */
    private DisplayMetricsHelper currentDMH = new DisplayMetricsHelper();


    private boolean mIsValidContentDimension; //if device is landscape
    private int mContentHeight;
    private int mContentWidth;
    private int mMenuHeight;
    private int mMenuWidth;
    /**
     * Ratio of content height to the design height; mContentScaleDp divides it further by screen
     * density.
     */
    private double mContentScale;
    private double mContentScaleDp;
    
    private int mPopupHeight;
    private int mPopupWidth;
    private double mPopupScaleDp;
    
    public static DisplayHelper getInstance() {
        if (instance == null) {
            instance = new DisplayHelper();
        }
        return instance;
    }

    /**
     * converts absolute pixel to density pixel
     *
     * @param pixels the number of absolute pixels
     */
    public static int toDps(int pixels) {
        // Truncates toward zero: 301 px at density 2.0 gives 150.5, which is returned as 150.
        float scale = CalleRelApplication.getInstance().getResources().getDisplayMetrics().density;
        float dips = pixels / scale;
        return (int) dips;

    }

    /**
     * converts density pixel to absolute pixel
     *
     * @param dips the number of density pixels
     */
    public static int toPx(int dips) {
        float scale = CalleRelApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 151 dp at density 1.5 is 226.5, plus 0.5
        // gives 227.
        float pixels = (dips * scale + 0.5f);
        return (int) pixels;
    }


    /**
     * Holds one orientation's pixel size, with width and height assigned by the requested
     * orientation rather than by how DisplayMetrics reports them.
     */
    private class DisplayMetricsHelper {

        private int widthPx;
        private int heightPx;
        private float density;

        public DisplayMetricsHelper() {
        }

        public DisplayMetricsHelper(DisplayMetrics displayMetrics, int orientation) {
            this.density = displayMetrics.density;
            // metrics based on orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape takes the longer side as width, so 1080x1920 metrics still give 1920
                // wide and 1080 high.
                this.widthPx = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                this.heightPx = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            } else {
                this.widthPx = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                this.heightPx = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            }
        }

        /**
         * Converts by truncating division: 1920 px at density 2.0 gives 960 dp.
         */
        public int getWidthDp() {
            return (int) (this.widthPx / this.density);
        }

        public int getHeightDp() {
            return (int) (this.heightPx / this.density);
        }
    }

    /**
     * URLs that Utils.isEmpty rejects come back unchanged. Content values are added only when
     * setContentDimension has produced positive sizes, while the display dp values are always
     * added. For example, "page" becomes
     * "page?contentWidth=…&contentHeight=…&contentScale=…&popupScale=…&displayWidthDp=…&displayHeightDp=…".
     */
    public String appendDimenParms(String url) {
        if (!Utils.isEmpty(url)) {
            StringBuilder parms = new StringBuilder();
            if (mContentWidth > 0 && mContentHeight > 0) {
                parms.append("contentWidth=").append(toDps(mContentWidth));
                parms.append("&contentHeight=").append(toDps(mContentHeight));
                parms.append("&contentScale=").append(mContentScaleDp);
                parms.append("&popupScale=").append(mPopupScaleDp);
                parms.append("&");
            }
            parms.append("displayWidthDp=").append(currentDMH.getWidthDp());
            parms.append("&displayHeightDp=").append(currentDMH.getHeightDp());
            // "?" starts the query when the URL has none; otherwise "&" joins the parameters to
            // the existing query.
            if (!url.contains("?")) {
                parms.insert(0, "?");
            } else {
                parms.insert(0, "&");
            }
            url = url.concat(parms.toString());
        }
        return url;
    }


    /**
     * Any orientation other than landscape uses the portrait helper.
     */
    public void setDisplayDimension(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (this.landscapeDMH == null) {
                landscapeDMH = new DisplayMetricsHelper(CalleRelApplication.getInstance().getResources().getDisplayMetrics(), orientation);
            }
            currentDMH = landscapeDMH;
        } else {
            if (this.portraitDMH == null) {
                portraitDMH = new DisplayMetricsHelper(CalleRelApplication.getInstance().getResources().getDisplayMetrics(), orientation);
            }
            currentDMH = portraitDMH;
        }
    }
    
    public void setContentDimension() {

    	// After a landscape computation the flag stays true and later calls do nothing. In
    	// portrait it stays false, so every call recomputes.
    	if (!mIsValidContentDimension) {
	        DisplayMetrics displayMetrics = CalleRelApplication.getInstance().getResources().getDisplayMetrics();
	
	        int availableWidth = displayMetrics.widthPixels;
	        int availableHeight = displayMetrics.heightPixels;
	        double curDisplayRatio = (double) availableWidth / availableHeight; // actual available display ratio
	
	        // set valid content dimension when device in landscape mode
	        if (displayMetrics.heightPixels < displayMetrics.widthPixels) {
	            mIsValidContentDimension = true;
	        } else {
	            mIsValidContentDimension = false;
	        }
	
	        double appDisplayRatio = (double) (DEFAULT_CONTENT_WIDTH + DEFAULT_MENU_WIDTH) / DEFAULT_CONTENT_HEIGHT;
	        double contentRatio = (double) DEFAULT_CONTENT_WIDTH / DEFAULT_CONTENT_HEIGHT;
	
	        //quick calculations based on ratios
	        if (curDisplayRatio >= appDisplayRatio) {
	            availableHeight = displayMetrics.heightPixels;
	            availableWidth = (int) (Math.ceil(availableHeight * appDisplayRatio));
	        } else {
	            availableWidth = displayMetrics.widthPixels;
	            availableHeight = (int) (Math.ceil(availableWidth / appDisplayRatio));
	        }
	
	        if (availableHeight == 0) {
	            Logger.d(TAG, "setContentDimension() exit method, something went wrong.");
	        }
	        
	        mContentHeight = availableHeight;
	        // Content keeps the design shape at full height and the menu takes the rest: ceil(640
	        // * 900/650) = 887, leaving a menu of 1024 - 887 = 137.
	        mContentWidth = (int) (Math.ceil(mContentHeight * contentRatio));
	        mMenuHeight = availableHeight;
	        mMenuWidth = availableWidth - mContentWidth;
	        // Scale against the design height: 640/650 ≈ 0.985, and that value divided by density
	        // gives the dp scale.
	        mContentScale = (double) mContentHeight / DEFAULT_CONTENT_HEIGHT;
	        mContentScaleDp = mContentScale / displayMetrics.density;
        
	        Logger.d(TAG, "----------------------- setContentDimension() -----------------------");
	        Logger.d(TAG, "setContentDimension() contentHeight: " + mContentHeight );
	        Logger.d(TAG, "setContentDimension() contentWidth: " + mContentWidth);
	        Logger.d(TAG, "setContentDimension() mContentScale: " + mContentScale);
	        
	        calculatePopupDimensions();
    	}
	}

    private void calculatePopupDimensions() {
    	mPopupWidth = mContentWidth;
    	mPopupHeight = mContentHeight;
    	mPopupScaleDp = mContentScaleDp;
    }
    
    /**
     * Truncates: at scale 0.985 a size of 100 gives 98. Before setContentDimension the scale is 0,
     * so every size becomes 0.
     */
    public int getScaledSize(int size) {
        return (int) (size * mContentScale);
    }
    
    public int getPopupHeight() {
    	return mPopupHeight;
    }

    public int getPopupWidth() {
    	return mPopupWidth;
    }
        
    public double getPopupScaleDp() {
    	return mPopupScaleDp;
    }    
    	
    public int getContentHeight() {
        return mContentHeight;
    }

    public int getContentWidth() {
        return mContentWidth;
    }

    public int getMenuWidth() {
        return mMenuWidth;
    }

    public int getMenuHeight() {
        return mMenuHeight;
    }

    /**
     * Fraction of the content width. With mContentWidth still 0, the double division yields
     * Infinity or NaN rather than throwing.
     */
    public double getWidthRatio(int pixel) {
        return (double) pixel / mContentWidth;
    }

    public double getHeightRatio(int pixel) {
        return (double) pixel / mContentHeight;
    }

    /**
     * Scales both axes by newWidth over the source width, so the source aspect is kept and
     * newHeight only sizes the output. A 200x100 image drawn at 100x100 fills the top half and
     * leaves the rest transparent.
     */
    public static Bitmap getScaledBitmap (Bitmap image, float newWidth, float newHeight){
        Bitmap scaled = Bitmap.createBitmap ((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas (scaled);
        Matrix mat = new Matrix();
        float scale = newWidth/image.getWidth();
        float xTranslation = 0.0f;
        float yTranslation = 0.0f;
        mat.postTranslate (xTranslation, yTranslation) ;
        mat.preScale (scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap (image, mat, paint);
        return scaled;
    }

    /**
     * Masks the bitmap to a rounded rectangle and strokes a border in color on top. Corner and
     * border sizes are converted from dp, so 4 dp at density 2 becomes 8 px.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, float cornerDips, float borderDips) {
        Context context = CalleRelApplication.getInstance();
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int borderSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                borderDips,
                context.getResources().getDisplayMetrics());
        int cornerSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                cornerDips,
                context.getResources().getDisplayMetrics());

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawARGB(0, 0, 0, 0);
        // This opaque rounded rectangle is the mask: SRC_IN keeps source pixels only where it was
        // drawn.
        canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSizePx);
        // The stroke is centred on the outline, so about half of borderSizePx falls outside the
        // bitmap and is cut off.
        canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);

        return output;
    }

    /**
     * cornerDips is used directly as a pixel radius here, without the dp conversion of the other
     * overload. Each true flag fills that quarter of the bitmap over the rounded shape, which
     * gives a square corner there.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap input, int borderColor, float cornerDips, float borderDips,
            boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {

        final int w = input.getWidth();
        final int h = input.getHeight();

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);
        
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only this fill's alpha affects the result, because SRC_IN keeps the input's own colours
        // wherever the mask is opaque.
        paint.setColor(color);
        canvas.drawRoundRect(rectF, cornerDips, cornerDips, paint);

        if (squareTL) //top left corner
            canvas.drawRect(0, 0, w/2, h/2, paint);

        if (squareTR) // top right
            canvas.drawRect(w/2, 0, w, h/2, paint);

        if (squareBL) // bottom left
            canvas.drawRect(0, h/2, w/2, h, paint);

        if (squareBR) // bottom right
            canvas.drawRect(w/2, h/2, w, h, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, 0, 0, paint);

        return output;

    }

    /**
     * Binary search between 2 and 100 px for the largest size at which the text stays narrower
     * than width. The gap of 98 halves on each pass, so ten measurements bring it to about 0.096,
     * below 0.15. If the text is too wide even at 2 px, min_size stays 2.
     */
    public static void adjustTextSize(TextView tv, int width) {
        Paint testPaint = new Paint();
        testPaint.set(tv.getPaint());

        // Max/min possible text size in pixels, adjust this to your needs
        float max_size = 100;
        float min_size = 2;

        float next_size = (max_size + min_size) / 2;
        float threshold = (float) 0.15;

        while ((max_size - min_size) > threshold) {
            // Set the paint for that size.
            testPaint.setTextSize(next_size);
            // Measure out the text with this size.
            float r_width = testPaint.measureText(tv.getText().toString());
            // Check if the size is ok for resolution.
            if (r_width >= width) {
                max_size = next_size;
            } else {
                min_size = next_size;
            }
            next_size = (max_size + min_size) / 2;
        }

        // min_size is used because it is the largest size measured narrower than width.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, min_size);
    }
    
    /**
     * The x value is the view's right edge. The y value is a third of the way down the view,
     * raised by half the popup height so the popup centres there. A 50x90 view at (100, 200) with
     * popupHeight 120 gives (150, 170).
     */
    public static Point calculateViewLocation(View myView, int popupHeight) {
        int[] location = new int[2];
        //view is origin of popup view i.e. the tip X Y will be location of view + its width/height
        myView.getLocationOnScreen(location);
        Point tipPoint = new Point();
        tipPoint.x = location[0] + myView.getWidth();
        tipPoint.y = location[1] + (myView.getHeight() / 3) - (popupHeight / 2);
        
        return tipPoint;	
    }
    
    /**
     * Each view gets the same scaled width and height. Only the layout params objects are changed;
     * no relayout is requested here.
     */
    public void setScaledSize(int width, int height, View ... views) {
    	for (View view : views) {
    		setScaledWidth(view, width);
    		setScaledHeight(view, height);
    	}
    }

    public void setScaledWidth(View view, int width) {
    	view.getLayoutParams().width = getScaledSize(width);
    }
    
    public void setScaledHeight(View view, int height) {
    	view.getLayoutParams().height = getScaledSize(height);
	}
    
    public void setScaledHeight(int height, View ... views) {
    	for (View view : views) {
    		view.getLayoutParams().height = getScaledSize(height);
    	}
    }
 
    /**
     * The four margins are scaled once and applied to every view. Each view's layout params must
     * be MarginLayoutParams, or the cast throws ClassCastException.
     */
    public void setScaledMargin(int left, int top, int right, int bottom, View ... views) {
    	int scaledLeft = getScaledSize(left) ;
    	int scaledTop = getScaledSize(top);
    	int scaledRight = getScaledSize(right);
    	int scaledBottom = getScaledSize(bottom);
    	
    	for (View view : views) {
    		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    		lp.leftMargin = scaledLeft;
    		lp.topMargin = scaledTop;
    		lp.rightMargin = scaledRight;
    		lp.bottomMargin = scaledBottom;
    	}
    }

    public void setScaledPadding(View view, int left, int top, int right, int bottom) {
    	view.setPadding(getScaledSize(left), getScaledSize(top), getScaledSize(right), getScaledSize(bottom));
    }
        
    /**
     * Builds an ARGB bitmap whose colour comes from rgb and whose alpha comes from the mask's red
     * channel, one row at a time through two width-long buffers. Bitmaps of different sizes throw
     * IllegalStateException.
     */
    public static BitmapDrawable compositeDrawableWithMask(Resources resources,
            Bitmap rgb,
            Bitmap alpha) {
        int width = rgb.getWidth();
        int height = rgb.getHeight();
        Bitmap bitmap = null;
        if(width == alpha.getWidth()
                && height == alpha.getHeight()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] mRgbColors = new int[width];
            int[] mMaskColors = new int[width];
            for(int i = 0; i < height; ++i) {
                rgb.getPixels(mRgbColors, 0, width, 0, i, width, 1);
                alpha.getPixels(mMaskColors, 0, width, 0, i, width, 1);
                for(int j = 0; j < width; ++j) {
                    // Shifting the mask pixel left by 8 moves its red byte into the alpha byte:
                    // mask 0xFF80C0E0 gives alpha 0x80, so rgb 0xFF112233 becomes 0x80112233.
                    mRgbColors[j] = (mRgbColors[j] & 0xFFFFFF) | ((mMaskColors[j] << 8) & 0xFF000000);
                }
                bitmap.setPixels(mRgbColors, 0, width, 0, i, width, 1);
            }
        } else {
            throw new IllegalStateException("image size mismatch!");
        }
        return new BitmapDrawable(resources, bitmap);
    }
}
