package com.torvono.earlylearningacademy.zoo;

/**
 * The zoo home layout from json/zoo.json: the background and its design size, and the images and
 * positions of the two buttons in that design space.
 */
public class ZooFragmentDTO {

    public String backgroundURL;

    public int backgroundWidth;

    public int backgroundHeight;

    public MapButton zooMap;

    public MapButton gamesAndActivities;

    public class MapButton {
        public String url;

        public double x;

        public double y;

        public int width;

        public int height;
    }
}
