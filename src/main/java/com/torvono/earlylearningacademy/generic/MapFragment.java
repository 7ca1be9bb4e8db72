/*
 * Base for screens that place images at positions given in a reference asset size and scale them
 * to the device. Data comes either from a JSON asset under "json/" or from a GET request on the
 * shared Volley queue, and both paths end in processData, which subclasses override. setDataURI
 * must be called before processLocalData or processRemoteData, and setRatio before adjustView.
 * Pressed-state backgrounds can come from a resource or from an image fetched over the network.
 */
package com.torvono.earlylearningacademy.generic;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Base Fragment for all Activities that contain Map (clickable/touchable images with/out text)
 */
public class MapFragment extends GenericFragment {

    // ------------------------------------------------------------------------------------------
    // region //////////////////////////////////////// STATIC VARIABLES /////////////////////////
    // ------------------------------------------------------------------------------------------

    private static final String TAG = MapFragment.class.getName();

    // endregion ///////////////////////////////// STATIC VARIABLES /////////////////////////////

    // ------------------------------------------------------------------------------------------
    // region //////////////////////////////////////// PROPERTIES ///////////////////////////////
    // ------------------------------------------------------------------------------------------

    protected ImageLoader mImageLoader;

    /**
     * Asset name relative to "json/" and the full service URL; both are null until setDataURI
     * runs.
     */
    private String mLocalDataURI;
    private String mServiceURI;

    // endregion ///////////////////////////////// PROPERTIES ///////////////////////////////////


    // ------------------------------------------------------------------------------------------
    // region ////////////////////////////////////// NETWORK /////////////////////////////////////
    // ------------------------------------------------------------------------------------------

    public String getURL( String endPoint )
    {
        // Config turns an endpoint into a full URL; setDataURI stores the result of this call.
        return Config.getInstance().constructUrl(endPoint);
    }

    // endregion ///////////////////////////////// NETWORK /////////////////////////////////////



    // ------------------------------------------------------------------------------------------
    // region ///////////////////////////////////////// LIFECYCLE ///////////////////////////////
    // ------------------------------------------------------------------------------------------

    /**
     * Initialize the image loader.
     */
    protected void afterViewsInit() {
        // The shared loader from VolleySingleton; it is null until afterViewsInit runs.
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    // endregion ///////////////////////////////// LIFECYCLE ///////////////////////////////////



    // ------------------------------------------------------------------------------------------
    // region ////////////////////////////////// DATA URI ////////////////////////////////////////
    // ------------------------------------------------------------------------------------------

    /**
     * Must be called to set the data URIs
     *
     * @param localDataURI Local data URI (asset under "json/")
     * @param remoteDataURI Remote data URI (service end point)
     */
    protected void setDataURI( String localDataURI, String remoteDataURI )
    {
        mLocalDataURI = localDataURI;
        mServiceURI = getURL( remoteDataURI );
    }

    // endregion ///////////////////////////////// DATA URI /////////////////////////////////////



    // ------------------------------------------------------------------------------------------
    // region ////////////////////////////////// DATA PROCESSING /////////////////////////////////
    // ------------------------------------------------------------------------------------------

    /**
     * Actual processing code. Must be implemented by sub-class.
     * @param response Parsed data
     */
    protected void processData( JSONObject response ){  }

    /**
     * Loads data from the local asset (pre-set in {@code setDataURI}) and processes it.
     */
    protected void processLocalData( )
    {
        // The asset path is "json/" plus the stored name; whatever Utils returns, possibly null,
        // is passed straight to processData.
        JSONObject data = Utils.getJSONFromAsset("json/" + mLocalDataURI);

        processData( data );
    }

    /**
     * Loads data from remote service (pre-set in {@code setDataURI}) and processes it.
     */
    protected void processRemoteData( )
    {
        // Returns without any request when no service URL is set or network calls are disabled; it
        // does not fall back to the local asset.
        if ( Utils.isEmpty( mServiceURI ) || ! Config.NETWORK_CALLS_ENABLED )
        {	return;	}

        // The fragment itself is passed as the error listener, and success goes through
        // volleySuccess so a subclass can intercept the response before processData.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, mServiceURI, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleySuccess(response);
                    }
                }, this);

        VolleySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }



    /**
     * Called when the remote request succeeds
     *
     * @param response Parsed data
     */
    protected void volleySuccess( JSONObject response )
    {
        processData( response );
    }

    // endregion ////////////////////////////////// DATA PROCESSING ////////////////////////////////



    // ------------------------------------------------------------------------------------------
    // region ////////////////////////////////////////// UI //////////////////////////////////////
    // ------------------------------------------------------------------------------------------

    protected void setDefaultUI(){  }



    protected void setRemoteUI(){  }

    // endregion ///////////////////////////////////////// UI ///////////////////////////////////



    // ------------------------------------------------------------------------------------------
    // region //////////////////////////////////////// ADJUSTMENTS //////////////////////////////
    // ------------------------------------------------------------------------------------------

    private double mRatioWidth;
    /**
     * adjustView divides every size and offset by these ratios, so setRatio must run before it.
     */
    private double mRatioHeight;

    /**
     * Computes the scale ratios used by {@code adjustView}
     *
     * @param assetWidth Original width of asset
     * @param assetHeight Original height of asset
     */
    protected void setRatio( int assetWidth, int assetHeight )
    {
        mRatioWidth = DisplayHelper.getInstance().getWidthRatio(assetWidth);
        mRatioHeight = DisplayHelper.getInstance().getHeightRatio(assetHeight);
    }




    protected void adjustScreen() { }



    protected void adjustView(final View view, final int originX,
                                    final int originY, final int assetWidth,
                                    final int assetHeight)
    {
        // Does nothing while the fragment is not attached to an activity. For example an asset
        // 200x100 at (40, 60) with both ratios 2.0 becomes 100x50 with a left margin of 20 and a
        // top margin of 30.
        if( getActivity() != null)
        {
            FrameLayout.LayoutParams layoutParamsOrigin =
                    new FrameLayout.LayoutParams(
                            (int) (assetWidth / mRatioWidth),
                            (int) (assetHeight / mRatioHeight));

            layoutParamsOrigin.topMargin = (int) (originY / mRatioHeight);
            layoutParamsOrigin.leftMargin = (int) (originX / mRatioWidth);

            // FrameLayout params require the view's parent to be a FrameLayout.
            view.setLayoutParams(layoutParamsOrigin);
            view.setVisibility(View.VISIBLE);
        }
    }



    protected void setViewPressedState(View view, int resID)
    {
        setViewPressedState(view, getResources().getDrawable(resID));
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setViewPressedState(View view, Drawable drawable)
    {
        StateListDrawable states = new StateListDrawable();

        // Only the pressed state gets a drawable, so the view shows no background when not
        // pressed; the SDK check below picks setBackgroundDrawable or setBackground.
        states.addState(new int[]{android.R.attr.state_pressed}, drawable);

        // Set background
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackgroundDrawable(states);

        } else {
            view.setBackground(states);

        }
    }



    protected void setViewPressedState(final View view, String serviceURI)
    {
        // Max width and height of 0 leave the decoded bitmap unscaled, the null decode config uses
        // Volley's default, and the null error listener means a failed download leaves the view
        // unchanged.
        ImageRequest request = new ImageRequest(serviceURI,
                new com.android.volley.Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response)
                    {

                        setViewPressedState( view, new BitmapDrawable( view.getResources(), response ) );
                    }
                }, 0, 0, null, null);

        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    // endregion ///////////////////////////////// ADJUSTMENTS //////////////////////////////////


}
