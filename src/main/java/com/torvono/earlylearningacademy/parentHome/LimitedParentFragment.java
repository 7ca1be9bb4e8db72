/*
 * Home page for a limited parent account. It inflates its layout, fills two body texts from string
 * resources and wires three image buttons. Learning path and classroom each show a popup dialog
 * through the fragment manager. Lessons starts the activity described by
 * NavigationHelper.getMyLessonsIntent. Nothing is kept between clicks: each click builds a new
 * popup or intent.
 */
package com.torvono.earlylearningacademy.parentHome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.popups.PopupLimitedParentClassroom;
import com.torvono.earlylearningacademy.popups.PopupLimitedParentLearningPath;

/**
 * Limited account Parent homepage
 */
public class LimitedParentFragment extends Fragment {
    private static final String TAG = LimitedParentFragment.class.getName();

    /**
     * Bound in onCreateView and used only by the click listeners set there.
     */
    ABCImageView mLearningPath;
    ABCImageView mClassroom;
    ABCImageView mLessons;

    GenericShellActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.limited_parent_hompage_fragment, container, false);

        mLearningPath = (ABCImageView) rootView.findViewById(R.id.learningpath);
        mClassroom = (ABCImageView) rootView.findViewById(R.id.classroom);
        mLessons = (ABCImageView) rootView.findViewById(R.id.lessons);

        TextView bodyView1 = (TextView) rootView.findViewById(R.id.limitedBody1);
        bodyView1.setText(R.string.limited_parent_account_body1);

        TextView bodyView2 = (TextView) rootView.findViewById(R.id.limitedBody2);
        bodyView2.setText(R.string.limited_parent_account_body2);

        mLearningPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup instance is shown on each click, using the fragment manager this
                // fragment belongs to.
                PopupLimitedParentLearningPath.newInstance().show(getFragmentManager());
            }
        });

        mClassroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupLimitedParentClassroom.newInstance().show(getFragmentManager());
            }
        });

        mLessons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is taken from NavigationHelper on each click and started from this
                // fragment.
                Intent intent = NavigationHelper.getMyLessonsIntent();
                startActivity(intent);
            }
        });

        return rootView;
    }
}
