package com.torvono.earlylearningacademy.popups;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;

/**
 * Tells a limited (demo) parent that the Learning Path is for members. OK closes it.
 */
public class PopupLimitedParentLearningPath extends PopupMessage {

    public static PopupLimitedParentLearningPath newInstance() {
        CalleRelApplication app = CalleRelApplication.getInstance();
        PopupLimitedParentLearningPath frag = new PopupLimitedParentLearningPath();
        frag.setArguments(PopupMessage.newInstance(app.getString(R.string.popup_limited_learning_path_title),
                app.getString(R.string.popup_limited_learning_path_body), true).getArguments());
        return frag;
    }
}
