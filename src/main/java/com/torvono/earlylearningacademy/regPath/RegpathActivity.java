/*
 * Shows a four-step registration progress strip above a web page. onCreate builds a vertical strip
 * of four step images and passes it to setNavigation. It then loads the page named by the
 * regpathSurvey string into the content area. progressRegPath later repaints the strip from any
 * thread: the current step is drawn "_on", earlier steps "_done" and later steps "_off". Each
 * image is looked up by the name "regpath_step" + number + state.
 */
package com.torvono.earlylearningacademy.regPath;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.web.WebFragment;

public class RegpathActivity extends GenericShellActivity {
    private static String TAG = RegpathActivity.class.getName();
    /**
     * Sets how many children progressRegPath walks. onCreate adds exactly four steps by hand, so
     * changing this needs matching createStep calls.
     */
    private static int NUM_STEPS = 4;
    private LinearLayout regpathContainer;
    /**
     * Set in onCreate before any createStep call, because createStep reads it as each image's
     * fixed width.
     */
    private int scaledStepWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class sets stopActivityLoading, nothing below runs and regpathContainer
        // stays null.
        if (!stopActivityLoading) {
            //Intialize
            scaledStepWidth = DisplayHelper.getInstance().getScaledSize(74);
            int scaledPadding = DisplayHelper.toDps(20);
            int horizontalPadding = DisplayHelper.toDps(10);

            //Build the container
            regpathContainer = new LinearLayout(this);
            regpathContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            regpathContainer.setLayoutParams(layoutParams);
            regpathContainer.setBackgroundResource(R.drawable.menu_background);

            //Build 4 Steps
            regpathContainer.addView(createStep(1));
            regpathContainer.addView(createStep(2));
            regpathContainer.addView(createStep(3));
            regpathContainer.addView(createStep(4));
            regpathContainer.setPadding(horizontalPadding, scaledPadding, horizontalPadding, scaledPadding);
            regpathContainer.setGravity(Gravity.CENTER);

            //Add to navigation
            setNavigation(regpathContainer);

            //Add Fragment
            fragReplaceContentFragment(WebFragment.builder()
                    .initUrl(getString(R.string.regpathSurvey))
                    .build());
        }
    }


    @Override
    protected void setDefaultNavigation() {
        //Do Nothing
    }


    private View createStep(int stepNum) {
        // Every step is first drawn in its "_off" image; only progressRegPath switches images to
        // "_on" or "_done".
        String stepState = "_off"; //every step starts off
        ImageView stepImage = new ImageView(this);
        // Resolves the drawable by its name at runtime; for example, step 2 gives
        // "regpath_step2_off".
        int resId = getResources().getIdentifier("regpath_step" +stepNum + stepState, "drawable", getPackageName());
        stepImage.setImageResource(resId);
        stepImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        stepImage.setAdjustViewBounds(true);
        stepImage.setPadding(0,0,0,0);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(scaledStepWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        stepImage.setLayoutParams(layoutParams);
        return stepImage;
    }


    /**
     * Values above NUM_STEPS are ignored. Zero or a negative value paints every step "_off". For
     * step 3, steps 1 and 2 become "_done", step 3 "_on" and step 4 "_off".
     */
    public void progressRegPath(final int step){
        try{
            if(step <= NUM_STEPS){
                // View changes are posted to the UI thread so callers on other threads can use
                // this method.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Go through each step and set its image
                        for(int i=1; i<= NUM_STEPS; i++){
                            // getChildAt returns null past the last child, and the null and
                            // instanceof checks skip such indexes.
                            View theChild = regpathContainer.getChildAt(i-1);
                            if(theChild != null && theChild instanceof ImageView){
                                if(step == i){
                                    //Current step
                                    ((ImageView)theChild).setImageResource(getStepResId(i, "_on"));
                                } else if(step > i) {
                                    //Progress is further than this step
                                    ((ImageView)theChild).setImageResource(getStepResId(i, "_done"));
                                } else {
                                    //Progress is less than this step
                                    ((ImageView)theChild).setImageResource(getStepResId(i, "_off"));
                                }
                            }
                        }
                    }
                });
            }
        }catch(Exception e){
            Logger.e(TAG, "Error Progressing Regppath " + step);
        }
    }


    /**
     * Builds the same name pattern as createStep, with the state suffix supplied by the caller.
     */
    private int getStepResId(final int step, String state){
        return getResources().getIdentifier("regpath_step" +step + state, "drawable", getPackageName());
    }

}
