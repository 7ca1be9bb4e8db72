/*
 * Shows a fixed "added to favorites" notice with two buttons. One only closes the popup. The other
 * closes it and sends the user to the favorites page inside the hosting activity. Button, title
 * and body texts are set in code from string resources. The window setup comes from
 * PopupDialogFragment, and because isTrackable is not overridden, no page analytics are sent.
 */
package com.torvono.earlylearningacademy.popups;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.web.WebFragment;

public class PopupAddedToFavorites extends PopupDialogFragment {
    private static final String TAG =  PopupAddedToFavorites.class.getName();

    private Button okButton;
    private Button goToFavorites;

    public static PopupAddedToFavorites newInstance() {
        return new PopupAddedToFavorites();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.popup_added_to_favorites, container, false);

        okButton = (Button) rootView.findViewById(R.id.okButton);
        okButton.setText(R.string.affirm);
        goToFavorites = (Button) rootView.findViewById(R.id.goToFavorites);
        goToFavorites.setText(R.string.ticket_machine_go_to_favorites);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        goToFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both casts require the host activity to be a GenericShellActivity, and any other
                // host throws ClassCastException here. The ticket machine is hidden before a
                // WebFragment built with the favorites URL is handed to the activity as the new
                // content.
                dismiss();
                ((GenericShellActivity) getActivity()).ticketMachineHide();
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                        .initUrl(getString(R.string.favorites_url))
                        .build()
                );
            }
        });


        TextView title = (TextView) rootView.findViewById(R.id.favoritesTitle);
        title.setText(R.string.favorites);

        TextView body = (TextView) rootView.findViewById(R.id.favoritesBody);
        body.setText(R.string.added_to_favorites);

        return rootView;
    }

    @Override
    public void show(FragmentManager manager, String tag){
        // The caller's tag is ignored, so the fragment is always registered under this class's
        // full name.
        super.show(manager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
}
