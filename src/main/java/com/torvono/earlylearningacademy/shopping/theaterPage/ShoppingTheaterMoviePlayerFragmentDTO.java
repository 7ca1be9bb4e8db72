package com.torvono.earlylearningacademy.shopping.theaterPage;

/**
 * The movie JSON: the video and its timed lyric lines (times in seconds). A "<br>" line is a
 * break. lyrics must be present, empty when there are none.
 */
public class ShoppingTheaterMoviePlayerFragmentDTO {

    public String videoURL;

    public Lyric[] lyrics;

    public class Lyric {
        public String line;

        public double startTime;

        public double endTime;
    }
}
