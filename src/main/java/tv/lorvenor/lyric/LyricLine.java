/*
 * Holds one timed lyric row, lays its text out as a centred StaticLayout and draws it at its
 * vertical offset. Each frame the caller passes drawLine() the song time and the index of the
 * current row. Other rows get one flat colour; the current row is split into a sung part and a
 * coming part. It is split word by word through drawProgressText(), or as one clipped span in
 * single-line mode. Each split redraws the same layout under different clip rectangles with the
 * colour changed between draws. layoutText() and setTimeProvider() must both run before
 * drawLine().
 */
package tv.lorvenor.lyric;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.List;

public class LyricLine {
    /**
     * The timed row: start, end and per-word timings together with its text.
     */
    private LyricInfo.LyricRow sentence;
    /**
     * Null until layoutText() runs. drawLine() returns false and draws nothing while it is null.
     */
    private StaticLayout layout;
    private LyricStyle settings;
    /**
     * The default is replaced by layoutText(), and every draw translates by this value.
     */
    private int horizontalPadding = 160; //this is padding on the left and right of the text.
    private TimeProvider timeProvider;
    private int highlightIndex = -1;
    /**
     * Optional. Without it no row gets the ready colour in drawLine().
     */
    private CurrentLineProvider currentLineProvider;
    /**
     * Written only by drawProgressText(), and read as the text's left edge by drawClippedLine().
     */
    private int centerX;
    /**
     * Set by the renderer, and used as the vertical translation for every draw of this row.
     */
    public float yOffset;
    /**
     * The width of the whole row measured at the enlarged bold size in drawProgressText().
     */
    private int textWidth;
    private boolean singleLineMode = false;
    /**
     * Divisor for the row's start and duration in drawLine(). A value of 0 is replaced by 1 on the
     * first draw.
     */
    private int timeScale;

    public LyricLine(LyricInfo.LyricRow sentence, LyricStyle settings, boolean isSingleLine, int timeScale) {
        this.sentence = sentence;
        this.settings = settings;
        this.singleLineMode = isSingleLine;
        this.timeScale = timeScale;
    }

    public void setHighlightIndex(int index) {
        this.highlightIndex = index;
    }

    public void setYOffset(float offset) {
        this.yOffset = offset;
    }

    /**
     * Layout the text in the given paint
     * <p/>
     * All text will be centered in the available width minus (2 * horizontalPadding).
     *
     * @param paint             TextPaint for text
     * @param horizontalPadding Padding on the left and right of the text.
     */
    public void layoutText(TextPaint paint, int horizontalPadding) {
        // getViewWidth() serves as the full width here. For example, 1080 with padding 160 leaves
        // 760, and a negative result is clamped to 0.
        int width = settings.getViewWidth() - (horizontalPadding * 2);
        width = width < 0 ? 0 : width;
        // Stored so the draw methods translate by the same padding that the layout width was
        // computed from.
        this.horizontalPadding = horizontalPadding;
        // Resets the base size, because drawProgressText() enlarges the same kind of paint during
        // drawing.
        paint.setTextSize(settings.getTextSize());
        // Uses a 1.5 line-spacing multiplier with no added spacing. Long text wraps onto several
        // layout lines, and drawMultiLine() handles that case.
        layout = new StaticLayout(sentence.getLyric(),
                paint,
                width,
                Layout.Alignment.ALIGN_CENTER,
                1.5f,
                0.0f,
                false);
    }

    /**
     * Get the layout for this sentence.
     *
     * @return Layout
     */
    public StaticLayout getLayout() {
        return layout;
    }

    public LyricInfo.LyricRow getSentence() {
        return sentence;
    }

    /**
     * Raw end minus start in the row's own units, before any timeScale division.
     */
    private long getDuration() {
        return getSentence().getEnd() - getSentence().getStart();
    }


    public boolean drawLine(Canvas canvas, TextPaint textPaint, final float songTime, int currentLineIndex, int lineIndex, boolean isSeeking, boolean isDragging, int extraTextSize, int lineHeightDelta, int current, int linesSize) {
        // Read first thing, so a line without setTimeProvider() throws NullPointerException here.
        long time = timeProvider.getTime();

        double timeValue;
        // Prevents dividing by zero below, and the replaced value stays for later frames.
        if (timeScale == 0) {
            timeScale = 1;
        }
        // endTime holds the scaled duration, not the end, so startTime + endTime is the scaled end
        // of the row.
        double startTime = getSentence().getStart() / timeScale;
        double endTime = getDuration() / timeScale;

        //计算当前值的比例。
        if (songTime > startTime + endTime) {
            timeValue = 1.0;
        } else if (songTime < startTime) {
            timeValue = 0.0;
        } else {
            // Example: with start 2000, duration 1000 and timeScale 1, songTime 2500 gives 0.5.
            // songTime 3500 would give 1.0, and 1500 would give 0.0.
            timeValue = (songTime - startTime) / endTime;
        }


        // Checked only after the time math, so an unlaid row still needs a time provider.
        if (layout == null) return false;

        // Rows other than the current one take this branch. So does every row, the current one
        // included, while seeking or dragging.
        if (!(lineIndex == currentLineIndex && !isSeeking && !isDragging)) {
            float providerLine = -1;
            if (currentLineProvider != null) {
                providerLine = currentLineProvider.getCurrentLine();
            }
            //如果不是进度行。那就不同颜色的绘制。
            //先画底层的
            canvas.save();
            // Moves the origin to the row's slot, so the layout draws at x = padding, y = yOffset.
            canvas.translate(horizontalPadding, yOffset);
            // providerLine stays -1 without a provider, which no index matches. The provider's row gets
            // getReadyColor() as color. The previous row and every row other than `current` get
            // getOriginColor().
            if (lineIndex == providerLine) {
                textPaint.setColor(settings.getReadyColor());
                layout.draw(canvas);
            } else if (lineIndex == currentLineIndex - 1) {
                textPaint.setColor(settings.getOriginColor());
                layout.draw(canvas);
            } else if (lineIndex != current) {
                textPaint.setColor(settings.getOriginColor());
                layout.draw(canvas);
            }
            // Draws the previous row a second time in getOriginColor(). When that row is also the
            // provider's row, this draw covers the getReadyColor() one.
            if (lineIndex == currentLineIndex - 1) {
                textPaint.setColor(settings.getOriginColor());
                layout.draw(canvas);
            }
            canvas.restore();
            // false tells the renderer this row is not the one being sung.
            return false;
        }
        //draw current line
        if (!singleLineMode) {
            // Word-timed mode: the highlight follows word timing inside drawProgressText().
            drawProgressText(canvas, textPaint, time, timeValue, extraTextSize, lineHeightDelta);
        } else {
            // Single-line mode: only the span from 0 to getLyricWidth() is drawn, in
            // getChangeColor() color.
            drawClippedLine(canvas, textPaint, settings.getChangeColor(),
                    settings.getOriginColor(),
                    0,
                    settings.getLyricWidth(), time);
        }

        // true marks this row as the sung one, which the renderer uses to track its active line.
        return true;
    }

    /**
     * Draws the current row bold at getTextSize() + extraTextSize. The split point is the width of
     * the words before the current one plus the elapsed fraction of the current word.
     */
    private void drawProgressText(Canvas canvas, TextPaint textPaint, long time, double timeValue, int extraTextSize, int lineHeightDelta) {
        // The enlarged bold paint is also used to measure the word widths below, so the split
        // point matches the drawn glyphs. Bold is cleared at the end, and the size inside the
        // drawing branches.
        textPaint.setTextSize(settings.getTextSize() + extraTextSize);
        textPaint.setFakeBoldText(true);
        // layout.getPaint() is the paint given to layoutText(). When the caller lays out and draws
        // with the same TextPaint, this measures at the size just set.
        float textWidth = layout.getPaint().measureText(sentence.getLyric());
        this.textWidth = (int) textWidth;
        // Left edge that centres the measured text within getViewWidth(): 1080 / 2 - 400 / 2 = 340.
        centerX = settings.getViewWidth() / 2 - this.textWidth / 2;
        getDuration();
        settings.getTimestamps();

        // Index of the word whose progress is drawn; the three passes below refine it in order.
        int lyricSectionIndex = 0;


        List<LyricInfo.LyricWord> lyricWords = getSentence().getLyricWord();


        // First pass: the first word whose start and end both enclose time, with both ends
        // inclusive.
        for (LyricInfo.LyricWord lyricWord : lyricWords) {
            if (lyricWord.getStart() <= time && lyricWord.getEnd() >= time) {
                break;
            } else {
                lyricSectionIndex++;
            }
        }
        // no word spans the current time
        if (lyricSectionIndex == lyricWords.size()) {
            // Falls back to the first word when no word spans time.
            lyricSectionIndex = 0;
        }
        int i;
        // Second pass, overriding the first: the first word i where time lies between its start
        // and the next word's start. This also covers gaps between words. Example: starts 0, 500,
        // 900 with time 700 give i = 1.
        for (i = 0; i < lyricWords.size() - 1; i++) {
            if (lyricWords.get(i).getStart() <= time && lyricWords.get(i + 1).getStart() >= time) {
                lyricSectionIndex = i;
                break;
            }
        }

        if (lyricWords.size() > 0) {
            // Once time reaches the last word's start, that word is chosen whatever the earlier
            // passes found.
            if (time >= lyricWords.get(lyricWords.size() - 1).getStart()) {
                lyricSectionIndex = lyricWords.size() - 1;
            }
        }

        // The summed width of every word before the chosen one, all measured with the enlarged
        // paint.
        double timeWidth = 0;
        for (i = 0; i < lyricSectionIndex; i++) {
            timeWidth += textPaint.measureText(sentence
                    .getLyricWord().get(i).getWord());
        }

        // A row with no word timings draws nothing here, and only the bold flag is reset.
        if (getSentence().getLyricWord().size() > 0) {

            double lyricInSectionTime = time
                    - getSentence().getLyricWord().get(lyricSectionIndex)
                    .getStart();
            // Clamps to 0 when time is still before the chosen word's start.
            if (lyricInSectionTime < 0) {
                lyricInSectionTime = 0;
            }
            double currentSectionTime = getSentence().getLyricWord().get(
                    lyricSectionIndex).getEnd()
                    - getSentence().getLyricWord().get(lyricSectionIndex)
                    .getStart();

            // Example: for a word spanning 600 to 1000 at time 700, this is 100 / 400 = 0.25.
            double wordProgress = lyricInSectionTime / currentSectionTime;

            if (wordProgress > 1) {
                wordProgress = 1;
            }
            LyricInfo.LyricWord lyricInSection = getSentence().getLyricWord().get(lyricSectionIndex);
            float textInSectionWidth = textPaint.measureText(lyricInSection.getWord());
            // Example: earlier words totalling 120 px and a current word of 80 px at 0.25 give x =
            // 120 + 20 = 140.
            double xPosition = wordProgress * textInSectionWidth + timeWidth;

            // Single-line layout: 0..x is drawn in getChangeColor() color, then x..textWidth in
            // getReadyColor() color. Multi-line layouts go to drawMultiLine().
            if (layout.getLineCount() <= 1) {

                drawClippedLine(canvas, textPaint, settings.getChangeColor(),
                        settings.getOriginColor(),
                        0,
                        (int) xPosition, time);

                drawClippedLine(canvas, textPaint, settings.getReadyColor(),
                        settings.getOriginColor(),
                        (int) xPosition,
                        0 + this.textWidth, time);
                // Restores the base size on the single-line path; drawMultiLine() does the same on
                // its own path.
                textPaint.setTextSize(settings.getTextSize());
            } else {
                // The wrapped case splits between the change and ready colours only, so
                // getOriginColor() is not used there.
                drawMultiLine(canvas, textPaint, settings.getChangeColor(),
                        settings.getReadyColor(),
                        0,
                        (int) xPosition, lineHeightDelta);
            }
        }
        // Cleared so that the next layoutText() or non-current row draws without bold.
        textPaint.setFakeBoldText(false);
    }

    public void setTimeProvider(TimeProvider timeProvider) {
        this.timeProvider = timeProvider;
    }

    /**
     * Paints the text in <i>color1</i>, clipped horizontally between clipLeft and clipRight.
     *
     * @param canvas    Canvas to draw on.
     * @param textPaint TextPaint used for drawing
     * @param color1    Color that the text should be painted
     * @param color2    Not used.
     * @param clipLeft  Left bound of painting the text.
     * @param clipRight Right bound of painting the text.
     * @param time      Not used.
     */
    private void drawClippedLine(Canvas canvas, TextPaint textPaint, int color1, int color2, int clipLeft, int clipRight, long time) {
        textPaint.setColor(color1);
        canvas.save();
        canvas.translate(horizontalPadding, yOffset);
        // The clip is in translated space while centerX is a view-space x, so the padding is
        // subtracted back out. Example: centerX 340, padding 160 and clip 0..140 give 180..320
        // here, which is 340..480 on the view. The top sits 20 px above the layout's top.
        canvas.clipRect(centerX + clipLeft - horizontalPadding, -20,
                centerX + clipRight - horizontalPadding,
                layout.getHeight());
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Splits a wrapped current row at x = clipRight across its first three layout lines. Lines
     * before the one holding x are drawn whole in color1, that line is split at x, and the lines
     * after it, up to the third, are drawn in color2.
     */
    private void drawMultiLine(Canvas canvas, TextPaint textPaint, int color1, int color2, int clipLeft, int clipRight, int lineHeightDelta) {
        textPaint.setColor(color1);
        int layoutWidth = settings.getViewWidth() - (horizontalPadding * 2) >= 0 ? settings.getViewWidth() - (horizontalPadding * 2) : 0;
        // One ideographic space gives the height of a single unwrapped line at the paint's
        // current, enlarged size. That height is the step between the clip bands below.
        String text = "\u3000";
        StaticLayout staticLayout = new StaticLayout(text,
                textPaint, layoutWidth,
                Layout.Alignment.ALIGN_CENTER,
                1.0f,
                0.0f,
                false);

        int lineHeight = staticLayout.getHeight();

        int lineCount = layout.getLineCount();


        if (lineCount > 1) {
            // index of the layout line the progress has reached
            int line = 0;
            // Picks the layout line the progress x has reached from cumulative line widths. With
            // widths 400 and 380, x = 500 gives line 1, and x = 800 gives line 2 on a three-line
            // layout.
            if (clipRight > layout.getLineWidth(0)) {
                line = 1;
            }
            if (lineCount > 2 && clipRight > layout.getLineWidth(0) + layout.getLineWidth(1)) {
                line = 2;
            }

            // Half of the height gained from the enlarged size moves every band up by that amount.
            lineHeightDelta /= 2;
            switch (line) {
                case 0:
                    canvas.save();
                    canvas.translate(horizontalPadding, yOffset);
                    // getLineLeft() is where the centred line starts inside the layout, so
                    // clipLeft..clipRight count from the start of this line's text.
                    canvas.clipRect(clipLeft + layout.getLineLeft(line),
                            line * lineHeight - lineHeightDelta,
                            clipRight + layout.getLineLeft(line),
                            (line + 1) * lineHeight - lineHeightDelta + 8);
                    layout.draw(canvas);
                    canvas.restore();


                    textPaint.setColor(color2);

                    canvas.save();
                    canvas.translate(horizontalPadding, yOffset);
                    canvas.clipRect(clipRight + layout.getLineLeft(line),
                            line * lineHeight - lineHeightDelta,
                            settings.getViewWidth(),
                            (line + 1) * lineHeight - lineHeightDelta + 8);
                    layout.draw(canvas);
                    canvas.restore();

                    textPaint.setColor(color2);

                    canvas.save();
                    canvas.translate(horizontalPadding, yOffset);
                    // A left bound of -horizontalPadding cancels the translation, so the band
                    // starts at the view's left edge.
                    canvas.clipRect(-horizontalPadding,
                            (line + 1) * lineHeight - lineHeightDelta + 8,
                            settings.getViewWidth(),
                            (line + 2) * lineHeight - lineHeightDelta + 8);
                    layout.draw(canvas);
                    canvas.restore();

                    if (lineCount == 3) {
                        textPaint.setColor(color2);

                        canvas.save();
                        canvas.translate(horizontalPadding, yOffset);
                        // The third line's band edges use +5 rather than +8.
                        canvas.clipRect(-horizontalPadding,
                                (line + 2) * lineHeight - lineHeightDelta + 5,
                                settings.getViewWidth(),
                                (line + 3) * lineHeight - lineHeightDelta + 5);
                        layout.draw(canvas);
                        canvas.restore();
                    }
                    break;
                case 1:
                    canvas.save();
                    canvas.translate(horizontalPadding, yOffset);
                    canvas.clipRect(-horizontalPadding,
                            (line - 1) * lineHeight - lineHeightDelta,
                            settings.getViewWidth(),
                            line * lineHeight - lineHeightDelta + 8);
                    layout.draw(canvas);
                    canvas.restore();

                    textPaint.setColor(color1);

                    canvas.save();
                    canvas.translate(horizontalPadding, yOffset);
                    canvas.clipRect(clipLeft + layout.getLineLeft(line) - layout.getLineWidth(0),
                            (line + 0) * lineHeight - lineHeightDelta + 8,
                            clipRight + layout.getLineLeft(line) - layout.getLineWidth(0),
                            (line + 1) * lineHeight - lineHeightDelta + 8);
                    layout.draw(canvas);
                    canvas.restore();


                    textPaint.setColor(color2);

                    canvas.save();
                    canvas.translate(horizontalPadding, yOffset);
                    canvas.clipRect(clipRight + layout.getLineLeft(line) - layout.getLineWidth(0),
                            (line + 0) * lineHeight - lineHeightDelta + 8,
                            settings.getViewWidth(),
                            (line + 1) * lineHeight - lineHeightDelta + 8);
                    layout.draw(canvas);
                    canvas.restore();

                    if (lineCount == 3) {
                        canvas.save();
                        canvas.translate(horizontalPadding, yOffset);
                        canvas.clipRect(-horizontalPadding,
                                (line + 1) * lineHeight - lineHeightDelta + 5,
                                settings.getViewWidth(),
                                (line + 2) * lineHeight - lineHeightDelta + 5);
                        layout.draw(canvas);
                        canvas.restore();
                    }
                    break;
                case 2:
                    if (lineCount == 3) {
                        canvas.save();
                        canvas.translate(horizontalPadding, yOffset);
                        canvas.clipRect(-horizontalPadding,
                                (line - 2) * lineHeight - lineHeightDelta,
                                settings.getViewWidth(),
                                line * lineHeight - lineHeightDelta + 8);
                        layout.draw(canvas);
                        canvas.restore();

                        textPaint.setColor(color1);

                        canvas.save();
                        canvas.translate(horizontalPadding, yOffset);
                        canvas.clipRect(clipLeft + layout.getLineLeft(line) - layout.getLineWidth(0) - layout.getLineWidth(1),
                                (line + 0) * lineHeight - lineHeightDelta + 5,
                                clipRight + layout.getLineLeft(line) - layout.getLineWidth(0) - layout.getLineWidth(1),
                                (line + 1) * lineHeight - lineHeightDelta + 5);
                        layout.draw(canvas);
                        canvas.restore();


                        textPaint.setColor(color2);

                        canvas.save();
                        canvas.translate(horizontalPadding, yOffset);
                        canvas.clipRect(clipRight + layout.getLineLeft(line) - layout.getLineWidth(0) - layout.getLineWidth(1),
                                (line + 0) * lineHeight - lineHeightDelta + 5,
                                settings.getViewWidth(),
                                (line + 1) * lineHeight - lineHeightDelta + 5);
                        layout.draw(canvas);
                        canvas.restore();
                    }

                    break;
            }
            // Restores the base size after the enlargement set in drawProgressText().
            textPaint.setTextSize(settings.getTextSize());
        }
    }


    public void setCurrentLineProvider(CurrentLineProvider currentLineProvider) {
        this.currentLineProvider = currentLineProvider;
    }

    /**
     * Gives the playback time compared against word starts and ends. drawLine() reads it once per
     * call.
     */
    public interface TimeProvider {
        long getTime();
    }

    /**
     * Returns a float, so only whole values can equal the int row index that drawLine() compares
     * against.
     */
    public interface CurrentLineProvider {
        float getCurrentLine();
    }
}
