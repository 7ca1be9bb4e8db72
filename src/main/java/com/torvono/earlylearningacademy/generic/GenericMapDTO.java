/*
 * Describes a map screen as Gson-annotated fields: a header, a background image, audio and colour,
 * and a list of items. Each item carries identifiers, a click action, normal and selected images,
 * voice-over, text, size and position. The SerializedName keys define the expected JSON, so
 * renaming a Java field does not change the wire format.
 */
package com.torvono.earlylearningacademy.generic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

/**
 * Data Transfer Object Class <b>GenericMapDTO</b> for a map.
 * Serializes and deserializes the map JSON to get map
 * details which can be used to recreate the map.
 */
public class GenericMapDTO extends JSONObject {

    @SerializedName("header")
    public String header;

    @SerializedName("background_image")
    public String backgroundImage;

    @SerializedName("background_audio")
    public String backgroundAudio;

    @SerializedName("background_color")
    public String backgroundColor;

    @SerializedName("items")
    public List<MapItem> mapItems;

    /**
     * Map Item Details.
     */
    public class MapItem {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("tag")
        public String tag;

        @SerializedName("onClick")
        public String onClick;

        @SerializedName("url")
        public String url;

        @SerializedName("image")
        public String image;

        @SerializedName("image_ro")
        public String imageSelected;

        /**
         * Keys absent from the JSON leave the boolean and int fields at false or 0.
         */
        @SerializedName("skip")
        public boolean skip;

        @SerializedName("vo")
        public String audioUrl;

        @SerializedName("text")
        public String text;

        @SerializedName("width")
        public int width;

        @SerializedName("height")
        public int height;

        /**
         * Position and size come as ints, while text_height and text_margin_bottom below arrive as
         * strings.
         */
        @SerializedName("x")
        public int x;

        @SerializedName("y")
        public int y;

        @SerializedName("x_end")
        public int xEnd;

        @SerializedName("y_end")
        public int yEnd;

        @SerializedName("text_height")
        public String textHeight;

        @SerializedName("text_margin_bottom")
        public String textMarginBottom;

        @SerializedName("analytics_key")
        public String analyticsKey;

    }
}
