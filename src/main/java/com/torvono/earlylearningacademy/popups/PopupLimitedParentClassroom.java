package com.torvono.earlylearningacademy.popups;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;

/**
 * Tells a limited (demo) parent that the Classroom is for members. OK closes it.
 */
public class PopupLimitedParentClassroom extends PopupMessage {

    public static PopupLimitedParentClassroom newInstance() {
        CalleRelApplication app = CalleRelApplication.getInstance();
        PopupLimitedParentClassroom frag = new PopupLimitedParentClassroom();
        frag.setArguments(PopupMessage.newInstance(app.getString(R.string.popup_limited_classroom_title),
                app.getString(R.string.popup_limited_classroom_body), true).getArguments());
        return frag;
    }
}
