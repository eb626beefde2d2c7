package tv.lorvenor.lyric;

import java.util.List;

/**
 * Plain holder for lyric timing and layout values. No setter checks its input, so negative or zero
 * values are stored as given.
 */
public class LyricStyle {
    private int startTime;
    private int fadeTime;
    private int endTime;
    private int speed;

    private int lineCount;
    private int wordCount;
    private int scrollOffset;

    /**
     * This field has no setter in this class. The getter hands out the held list itself, so
     * callers share it, and it may be null.
     */
    private List<Double> timestamps;

    /**
     * Returns the same list instance, or null if it was never assigned.
     */
    public List<Double> getTimestamps() {
        return timestamps;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getFadeTime() {
        return fadeTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setFadeTime(int fadeTime) {
        this.fadeTime = fadeTime;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }
}
