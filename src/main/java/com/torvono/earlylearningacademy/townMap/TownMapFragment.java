/*
 * Shows the main town map and acts on its two signs. onCreate reads the map description from a
 * bundled JSON asset and passes it to the superclass as a GenericMapDTO. The first sign leads to
 * the parent home. Library accounts get a not-available notice there, an already authorized user
 * goes straight through, and anyone else must pass a password popup first. The second sign goes to
 * the student home without any check. Both signs end in goHome, which starts the chosen home
 * activity as a fresh task.
 */
package com.torvono.earlylearningacademy.townMap;

import android.content.Intent;
import android.os.Bundle;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.parentHome.ParentHomeActivity;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;
import com.torvono.earlylearningacademy.utils.Utils;

import org.json.JSONObject;

public class TownMapFragment extends GenericMapFragment {

    @SuppressWarnings("unused")
    private final String TAG = TownMapFragment.class.getName();

    @Override
    protected void configureAnalytics() {
        // As in other areas, the SWRVE copy is the only one made after the descriptor is set.
        super.configureAnalytics("map");
        Event event = new Event("native member::native main map::native main map::native main map");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
        event.setDescriptor("UI.town_map.load");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.SWRVE));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parsed object is turned back into text because setData takes a string together with
        // the target class.
        JSONObject jsonObject = Utils.getJSONFromAsset("json/townmap.json");
        this.setData(jsonObject.toString(), GenericMapDTO.class);
    }

    public void sign1Click(String sign1Name) {

        // The library check uses the master account user, not whichever profile is current.
        UserDTO user = SessionController.getInstance().getMasterAccountUser();

        if(user.isLibraryAccount()){
            NavigationHelper.actionNotSupported( (GenericActivity ) getActivity(), getActivity().getString(R.string.library_action_not_available_title),getActivity().getString(R.string.library_action_not_available_body)  );
        }else {
            // The popup is created on both branches, but it is shown only when the current user is
            // not already authorized.
            PopupPassword popup = PopupPassword.newInstance();
            if (SessionController.getInstance().currentUserIsAuthorized()) {
                goHome(true);
            } else {
                // goHome runs only when the popup reports a valid password.
                popup.setPopupPasswordListener(new PopupPassword.PopupPasswordListener() {

                    @Override
                    public void onPasswordValid() {
                        goHome(true);
                    }
                });
                popup.show(getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    public void sign2Click(String sign2Name) {
        goHome(false);
    }

    private void goHome(boolean parent) {

        Intent intent = new Intent();
        // NEW_TASK combined with CLEAR_TASK clears the existing task, so the home activity becomes
        // the new root and Back does not return to the map.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (parent) {
            intent.setClass(getActivity(), ParentHomeActivity.class);
        } else {
            intent.setClass(getActivity(), StudentHomeActivity.class);
        }

        startActivity(intent);
    }
}
