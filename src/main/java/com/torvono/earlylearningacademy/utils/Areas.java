/*
 * Defines string constants that name the app's sections, such as classroom, zoo, music or the
 * student homepage. In an interface every field is implicitly public static final. The values are
 * short lowercase words joined by underscores.
 */
package com.torvono.earlylearningacademy.utils;

public interface Areas {

    public static final String classroom     = "classroom";
    public static final String reading       = "reading";
    public static final String myTickets     = "my_tickets";
    public static final String library       = "library";
    public static final String math          = "math";
    public static final String basics        = "basics";
    /**
     * Value and field name differ here, as they do for lessons, artAndColors, toddlerTime and
     * studentHomepage, so search by the string value when tracing where an area is matched.
     */
    public static final String worldAroundUs = "woa";
    public static final String lessons       = "my_lessons";
    public static final String artAndColors  = "art_colors";
    public static final String eflBasics     = "efl_basics";
    public static final String games         = "games";
    public static final String puzzles       = "puzzles";
    public static final String zoo           = "zoo";
    public static final String farm          = "farm";
    public static final String aquarium      = "aquarium";
    public static final String petPark       = "pet_park";
    public static final String hamster       = "hamster";
    public static final String toddlerTime   = "toddler";
    public static final String music         = "music";
    public static final String theater       = "theater";
    public static final String studentHomepage= "student_home";
    public static final String learningPath = "learning_path";

}
