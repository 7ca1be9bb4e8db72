/*
 * Provides a DialogFragment that hosts a frame container into which other fragments are swapped as
 * child fragments. onCreateView inflates the layout and keeps the container. onViewCreated then
 * strips the dialog's title, makes it fullscreen with a transparent background, and finally
 * notifies the optional listener, so the listener runs only once the container exists.
 * fragReplaceFragment and setPopupLayoutParams both act on that container, so they need
 * onCreateView to have run; any exception they hit is caught and logged.
 */
package com.torvono.earlylearningacademy.popups;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.utils.Logger;

/**
 * This class is responsible for showing a Popup dialog. This class has the
 * content fragment container which can be used in the other popup dialogs which are shown as per the
 * requirement.
 */

public class PopupFragment extends DialogFragment {
    /**
     * Lets a caller learn when the view is ready, so it can fill the container.
     */
    public static interface OnPopupCreatedListener {
        void onPopupCreated();
    }

    private static final String TAG = PopupFragment.class.getName();

    private FrameLayout contentFragmentContainer;
    /**
     * Read in onViewCreated, so it must be set before the view is created to be called.
     */
    private OnPopupCreatedListener onPopupCreatedListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_fragment, container, false);
        contentFragmentContainer = (FrameLayout) view.findViewById(R.id.contentFragmentContainer);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterViewsData();
        if( onPopupCreatedListener != null ) {
            onPopupCreatedListener.onPopupCreated();
        }
    }

    private void afterViewsData(){
        // The transparent background lets the inflated layout alone define the popup's visible
        // area.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Any fragment already under the same tag is cast to DialogFragment and dismissed first, so
     * the new popup replaces it rather than stacking. A non-dialog fragment under that tag makes
     * the cast throw.
     */
    public void show(FragmentManager manager, String tag) {
        Fragment currentPopup = manager.findFragmentByTag(tag);
        if ( currentPopup == null ) {
            super.show(manager, tag);
        } else {
            ((DialogFragment)currentPopup).dismiss();
            super.show(manager, tag);
        }
    }

    public void fragReplaceFragment(Fragment fragment) {
        try {
            // A null activity makes this call throw, which the catch below logs instead of
            // crashing.
            if (!getActivity().isFinishing()) {
                Logger.d(TAG, "--is fragment null: " + (fragment == null));
                Logger.d(
                        TAG,
                        "--is contentFragmentContainer null: "
                                + (contentFragmentContainer == null));
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // Zero animation resources mean the swap happens with no transition.
                transaction.setCustomAnimations(0, 0);
                // Uses the child fragment manager, so the replaced fragment lives and dies with
                // this popup.
                transaction.replace(contentFragmentContainer.getId(), fragment);
                transaction.commit();
            }
        } catch (Exception e) {
            Logger.e(TAG, "Popup error: " + e);
        }
    }

    /**
     * Width and height are passed straight to FrameLayout.LayoutParams, so they may be pixel sizes
     * or the MATCH_PARENT and WRAP_CONTENT constants.
     */
    public void setPopupLayoutParams(int width, int height) {
        try {
            if (!getActivity().isFinishing()) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                contentFragmentContainer.setLayoutParams(params);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Popup error2: " + e);
        }
    }

    public void setOnPopupCreatedListener( OnPopupCreatedListener listener ) {
        onPopupCreatedListener = listener;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public FrameLayout getFragContainer() {
        return contentFragmentContainer;
    }

}
