package com.torvono.earlylearningacademy.parentHome;

/**
 * The assessment center part of the homepage_build_parent payload. showButton turns the What's New
 * area into the center's button; hasAccess opens the center instead of its popup.
 */
public class AssessmentCenterDTO {

    public AssessmentCenterInfo assessmentCenterInfo;

    public class AssessmentCenterInfo {
        public boolean showButton;

        public boolean hasAccess;
    }
}
