/*
 * Shows a loading indicator as a frameless dialog fragment. newInstance packs a horizontal offset
 * and a layout choice into the arguments, and onCreate reads them back. onCreateView inflates
 * either a native progress layout or an image-and-text layout, then shifts the indicator right by
 * that offset. The image-and-text layout also spins the image and cycles its trailing dots through
 * a Handler loop, and onDestroyView cancels that loop. The dialog window is made non-focusable,
 * and system bars are hidden on each resume.
 */
package com.almetra.unityplugins;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivityIndicatorDialogFragment extends DialogFragment {
  private static final String TAG = "#" + ActivityIndicatorDialogFragment.class.getSimpleName();
  /**
   * Bundle keys; arguments are kept when the fragment is recreated, so values are read from them
   * in onCreate rather than set directly.
   */
  private static final String ARG_OFFSET = "offset";
  private static final String ARG_IS_NATIVE = "is_native";
  /**
   * Schedules the dot animation, bound to the looper of the thread running onCreate.
   */
  private Handler mHandler;
  /**
   * Left margin in pixels, applied to the indicator and, in the non-native layout, to its text.
   */
  private int offset;
  private boolean isNative;

  /**
   * Use this instead of the constructor, because onCreate calls getArguments(), which is null
   * unless setArguments ran.
   */
  public static ActivityIndicatorDialogFragment newInstance(int offset, boolean isNative) {
    ActivityIndicatorDialogFragment fragment = new ActivityIndicatorDialogFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_OFFSET, offset);
    args.putBoolean(ARG_IS_NATIVE, isNative);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate()");
    // Removes the dialog frame and applies the custom theme.
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogTheme);
    offset = getArguments().getInt(ARG_OFFSET);
    isNative = getArguments().getBoolean(ARG_IS_NATIVE);
    mHandler = new Handler();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Log.d(TAG, "onCreateView()");

    View loadingScreen;

    if (isNative) {
      loadingScreen = inflater.inflate(R.layout.loading_screen_native, container, false);
      // The native layout only gets its progress bar shifted; no custom animation runs.
      View animationHolder = loadingScreen.findViewById(R.id.progressBar);

      // getActivity() is null when the fragment is not attached, so positioning is skipped then.
      if (animationHolder != null && getActivity() != null) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animationHolder.getLayoutParams();
        params.leftMargin = offset;
        animationHolder.setLayoutParams(params);
      }

    } else {
      loadingScreen = inflater.inflate(R.layout.loading_screen, container, false);
      final ImageView animationHolder = (ImageView) loadingScreen.findViewById(R.id.androidLoadingImage);
      final TextView textView = (TextView) loadingScreen.findViewById(R.id.androidLoadingText);

      if (animationHolder != null && getActivity() != null) {
        // Draws the spinning image in a software layer instead of hardware-accelerated rendering.
        animationHolder.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animationHolder.getLayoutParams();
        params.leftMargin = offset;
        animationHolder.setLayoutParams(params);

        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        textParams.leftMargin = offset;
        textView.setLayoutParams(textParams);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_screen_animation);
        animationHolder.startAnimation(animation);
        // Starts the dot cycle at step 0.
        animateTextView(textView, 0);
      }
    }

    if (getDialog() != null) {
      // A non-focusable window does not take input focus, so key events go to the window behind
      // the dialog.
      getDialog().getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    return loadingScreen;
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "onResume()");
    hideSystemUI();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Log.d(TAG, "onDestroyView()");
    // A null token removes every pending post, which ends the dot loop so it no longer touches the
    // destroyed view.
    mHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Each run redraws the text and schedules the next step 300 ms later, cycling the step through
   * 0, 1, 2 and 3. The last 3 minus step characters are made transparent: for text ending in three
   * dots, step 0 shows none of them, step 1 shows one and step 3 shows all three.
   */
  private void animateTextView(final TextView textView, final int step) {
    if (textView != null) {
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          int stepCount = 4; // dots
          // toString drops the previous tick's span, so the transparent span never stacks across
          // ticks.
          SpannableString s = new SpannableString(textView.getText().toString());
          s.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), s.length() - (stepCount - 1 - step), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          textView.setText(s);
          animateTextView(textView, (step + 1) % stepCount);
        }
      }, 300);
    }
  }

  /**
   * ORs the flags for the running API level into the current visibility, keeping any flags already
   * set.
   */
  private void hideHideyBar() {
    Log.d(TAG, "hideHideyBar");

    int uiOptions;

    uiOptions = getDialog().getWindow().getDecorView().getSystemUiVisibility();

    int newUiOptions = uiOptions;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    getDialog().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
  }

  @SuppressLint("NewApi")
  private void hideSystemUI() {
    Log.d(TAG, "hideSystemUI");
    boolean immersiveMode = true;

    // Set the IMMERSIVE flag.
    // Set the content to appear under the system bars so that the content
    // doesn't resize when the system bars hide and show.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getDialog() != null) {
      getDialog().getWindow().getDecorView().setSystemUiVisibility(
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && immersiveMode ?
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_FULLSCREEN
                  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
              :
              View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
  }
}
