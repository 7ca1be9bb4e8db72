package com.torvono.earlylearningacademy.utils;

/**
 * A view whose size, margins and padding are given in design units and scaled to the screen
 * through DisplayHelper. The two-value forms take the vertical value first, then the horizontal.
 */
public interface CustomViewScaler {

    void setScaledSize(int width, int height);

    void setScaledWidth(int width);

    void setScaledHeight(int height);

    void setScaledMargin(int margin);

    void setScaledMargin(int marginVertical, int marginHorizontal);

    void setScaledMargin(int left, int top, int right, int bottom);

    void setScaledPadding(int padding);

    void setScaledPadding(int paddingVertical, int paddingHorizontal);

    void setScaledPadding(int left, int top, int right, int bottom);
}
