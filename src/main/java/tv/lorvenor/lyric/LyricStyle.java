/*
 * Stores lyric view settings as mutable fields that are read and written one at a time; nothing
 * here derives one value from another or checks that the lyric width fits the view width, so
 * callers must keep those consistent.
 */
package tv.lorvenor.lyric;

import java.util.List;

/**
 * Plain holder for the lyric colours, text size and view sizes. No setter checks its input, so
 * negative or zero values are stored as given.
 */
public class LyricStyle {
    /**
     * Each int field is 0 until its setter runs, so code that divides by a size read from here
     * needs its own guard against zero.
     */
    private int readyColor;
    private int viewWidth;
    private int viewHeight;
    private int textSize;

    private int originColor;
    private int changeColor;
    private int lyricWidth;

    private List<Double> timestamps;

    /**
     * Returns the stored list reference itself, so changes a caller makes to the list are seen by
     * every other holder of this object.
     */
    public List<Double> getTimestamps() {
        return timestamps;
    }

    public void setReadyColor(int readyColor) {
        this.readyColor = readyColor;
    }

    public int getReadyColor() {
        return readyColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getOriginColor() {
        return originColor;
    }

    public int getChangeColor() {
        return changeColor;
    }

    public void setOriginColor(int originColor) {
        this.originColor = originColor;
    }

    public void setChangeColor(int changeColor) {
        this.changeColor = changeColor;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setLyricWidth(int lyricWidth) {
        this.lyricWidth = lyricWidth;
    }

    public int getLyricWidth() {
        return lyricWidth;
    }
}
