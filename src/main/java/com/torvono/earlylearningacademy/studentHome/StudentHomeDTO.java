package com.torvono.earlylearningacademy.studentHome;

import com.torvono.earlylearningacademy.generic.GenericMapDTO;

/**
 * One entry of the "studentHome" array of json/student_home.json: the map, the intro animation
 * (sgf scene played with contentAudioUrl), the pointer delay in ms, and the things-to-do box.
 */
public class StudentHomeDTO extends GenericMapDTO {

    public String sgf;

    public String contentAudioUrl;

    public long actionDelay;

    public ThingsToDo thingsToDo;

    /**
     * The pager box from (x, y) to (xEnd, yEnd) in design units, with its local slides.
     */
    public class ThingsToDo {
        public int x;

        public int y;

        public int xEnd;

        public int yEnd;

        public Item[] items;

        public class Item {
            public String uri;

            public String imageResource;
        }
    }
}
