package com.torvono.earlylearningacademy.studentHome;

/**
 * The "things to do" slides of the homepage_build payload: an image and a target url each.
 */
public class ThingsToDoDTO {

    public ThingToDo[] thingsToDo;

    public class ThingToDo {
        public String imageUrl;

        public String url;
    }
}
