package com.torvono.earlylearningacademy.readToMe;

/**
 * The storybook page JSON: image and video urls, slider colours, and positions and sizes in the
 * page's design pixels. slider_bar_top/left of 0 fall back to slider_top/left.
 */
public class ReadToMeBookFragmentDTO {

    public String foregroundPath;

    public String playButtonPath;

    public String pauseButtonPath;

    public String sliderPath;

    public String animationPath;

    public String slider_bar_bgColor;

    public String slider_bar_color;

    public String slider_color;

    public double slider_bar_width;

    public double slider_bar_height;

    public double slider_bar_top;

    public double slider_bar_left;

    public double slider_top;

    public double slider_left;

    public double playPause_left;

    public double playPause_top;

    public double slider_bar_borderRadius;
}
