/*
 * Gson-mapped data for one classroom entry, adding to the generic map data the item maps for
 * calendar months, learning-path levels and teachers, plus display flags and optional media
 * overrides.
 */
package com.torvono.earlylearningacademy.classroom;

import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ClassroomDTO extends GenericMapDTO {

    @SerializedName("calendar")
    public HashMap<String, MapItem> calendar;

    @SerializedName("learningPaths")
    public HashMap<String, MapItem> learningPaths;

    @SerializedName("teachers")
    public HashMap<String, MapItem> teachers;

    @SerializedName("showDate")
    public boolean showDate;

    @SerializedName("teacherIdNeeded")
    public boolean teacherIdNeeded;

    /**
     * When non-null, replaces the teacher animation that would be chosen by image name.
     */
    @SerializedName("sgf")
    public String sgf;

    @SerializedName("contentAudioUrl")
    public String contentAudioUrl;

}
