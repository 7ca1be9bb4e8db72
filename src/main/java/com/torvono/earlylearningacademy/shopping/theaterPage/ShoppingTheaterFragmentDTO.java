package com.torvono.earlylearningacademy.shopping.theaterPage;

/**
 * The theater's movie list from json/movie_theater.json. resId names a drawable.
 */
public class ShoppingTheaterFragmentDTO {

    public Movies[] movies;

    public class Movies {
        public int id;

        public String resId;

        public String title;
    }
}
