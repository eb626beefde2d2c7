package tv.lorvenor.lyric;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import tv.athena.core.event.bus.EventBus;
import tv.lorvenor.view.LyricView;

/**
 * Turns LyricInfo rows into LyricLine objects, stacks them vertically, and draws the rows from the
 * current one downward.
 */
public class LyricRenderer {
    private LyricStyle settings;
    private List<LyricLine> lines = new ArrayList<LyricLine>();
    private LyricInfo lyricData;
    private float startY;
    private float lineStep;
    private Paint paint;
    private ColorProvider colorProvider;
    private LyricView.SyncAudioPlayer timeSource;
    private boolean needsRelayout = false;
    private float lineGap = 20.0f;
    private int extraTextSize;
    private int lineHeightDelta;
    private boolean isSeeking = false;
    private boolean isDragging = false;
    private LyricView lyricView;
    private LyricLine activeLine;

    public LyricRenderer(LyricStyle settings) {
        this.settings = settings;
        paint = new Paint();
        paint.setTextSize(settings.getTextSize());
        // Measured while extraTextSize is still 0; setExtraTextSize() remeasures it.
        lineHeightDelta = measureLineHeightDelta();
    }

    public void setExtraTextSize(int extraTextSize) {
        this.extraTextSize = extraTextSize;
        lineHeightDelta = measureLineHeightDelta();
    }

    public void setDragging(boolean isDragging) {
        this.isDragging = isDragging;
    }

    public void setSeeking(boolean seek) {
        isSeeking = seek;
    }

    /**
     * Set the amount of space between each line.
     *
     * @param lineGap The default is 20.0f
     */
    public void setLineGap(float lineGap) {
        this.lineGap = lineGap;
    }

    public void setLyricView(LyricView lyricView) {
        this.lyricView = lyricView;
    }

    /**
     * List of lines to render.
     *
     * @return Returns list of all the lines of lyrics.
     */
    public List<LyricLine> getLines() {
        return lines;
    }

    public LyricInfo getLyricData() {
        return lyricData;
    }

    public LyricStyle getSettings() {
        return settings;
    }


    /**
     * Offsets are cached in the row, with -1 meaning not yet computed. Each row's offset is -1
     * minus (height + lineGap) of every earlier row: two 60 px rows with gap 20 give -161 at index
     * 2. Row 0 is always 0. index must be in range.
     */
    public float getLineOffset(int index) {
        float offset;

        if (lines.isEmpty()) return 0f;

        if (lines.get(0) == null || lines.get(0).getLayout() == null) {
            return 0f;
        }
        offset = lines.get(index).getSentence().getOffset();
        if (offset == -1) {
            for (int i = 0; i < index; i++) {
                if (lines.get(i).getLayout() != null) {
                    offset -= lines.get(i).getLayout().getHeight() + lineGap;
                }
            }
            if (index == 0) offset = 0;
            lines.get(index).getSentence().setOffset(offset);
        }

        return lines.get(index).getSentence().getOffset();
    }

    /**
     * Binary search for the last row whose start <= currentTime; rows must be sorted by start.
     * With starts 0, 5000, 9000 and time 6000 it returns 1. It returns -1 before the first row or
     * when the list is empty.
     */
    public int findLineIndex(long currentTime) {
        if (lines.isEmpty()) return -1;

        long time = currentTime;
        int lo = 0;
        int hi = lines.size();


        while (lo <= hi) {
            int mid = (lo + hi) / 2;
            if (time < lines.get(mid).getSentence().getStart()) {
                hi = mid - 1;
            } else {
                lo = mid + 1;
                if (lo >= lines.size() || time < lines.get(lo).getSentence().getStart()) {
                    return mid;
                }
            }
        }

        return -1;
    }

    /**
     * Sets the data that this renderer will use to define lines of text
     *
     * @param lyricData A LyricInfo instance containing (at least) a LyricRow list.
     */
    public void setLyricData(LyricInfo lyricData) {
        this.lyricData = lyricData;
        lines.clear();
        //将LyricRow 歌词列表转换为LyricLine对象列表。
        if (lyricData != null && lyricData.getLyricList() != null
                && !lyricData.getLyricList().isEmpty()) {
            for (LyricInfo.LyricRow sentence : lyricData.getLyricList()) {
                // SINGLE_LINE_LYRIC selects single-line mode, and getEndTime() becomes the row's
                // timeScale.
                LyricLine line = new LyricLine(
                        sentence, settings, lyricData.getType() == LyricInfo.SINGLE_LINE_LYRIC, lyricData.getEndTime());
                lines.add(line);
            }
        }

    }

    /**
     * Perform layout of all the lines. Lines are laid out in the order in which they
     * are given to this renderer.
     *
     * @param textPaint   TextPaint for text
     * @param lineMargin  Padding on the left and right of the text.
     */
    public void layoutLines(TextPaint textPaint, int lineMargin) {
        // All layouts must exist before setStartY(), which reads their heights to assign offsets.
        if (lines == null || lines.isEmpty()) return;
        startY = 0;
        for (int i = 0, size = lines.size(); i < size; i++) {
            LyricLine line = lines.get(i);
            line.layoutText(textPaint, lineMargin);
        }
        setStartY(startY);
    }


    /**
     * Set initial Y position. You can use this to position your text as it
     * starts to scroll.<br>
     *
     * @param startY starting Y position.
     */
    public void setStartY(float startY) {
        this.startY = startY;
        if (lines == null || lines.isEmpty()) return;
        float offset = startY;
        for (int i = 0, size = lines.size(); i < size; i++) {
            LyricLine line = lines.get(i);
            /**
             * 将 traslate 设为一个可变值。
             */
            line.setYOffset(offset);
            if (line.getLayout() != null) {
                // A row without a layout reuses the previous step, which is 0 if no earlier row
                // had one. Heights 60 and 80 with gap 20 place rows at 0, 80 and 180.
                lineStep = line.getLayout().getHeight() + lineGap;
            }
            offset += lineStep;
        }
    }

    /**
     * Draw all the lines of lyrics.
     */
    public void drawLines(final Canvas canvas, final TextPaint textPaint, final float songTime, int offset) {

        // Rows before the current one are skipped unless seeking or dragging. With no time source,
        // currentLineIndex stays -1 and every row is drawn.
        if (lines.isEmpty()) return;
        int currentLineIndex = -1;
        long currentTime = 0;

        // compute index of current line based on time and index for any previous lines.
        if (timeSource != null) {
            currentTime = timeSource.getCurrentTime();
            currentLineIndex = findLineIndex(currentTime);
        }

        for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
            if (lineIndex < currentLineIndex && !isSeeking && !isDragging) {
                continue;
            }

            final LyricLine line = lines.get(lineIndex);
            // The provider reads timeSource at call time and yields 0 when it is unset.
            line.setTimeProvider(new LyricLine.TimeProvider() {
                @Override
                public long getTime() {
                    if (timeSource != null) {
                        return timeSource.getCurrentTime();
                    }
                    return 0;
                }
            });
            if (line.drawLine(canvas, textPaint, songTime, currentLineIndex, lineIndex, isSeeking, isDragging, extraTextSize, lineHeightDelta, offset, lines.size())) {
                // The colorProvider value goes only to a row that replaces an earlier active row,
                // not to the first one. colorProvider must be set by then.
                if (activeLine != line) {
                    if (activeLine != null) {
                        line.setHighlightIndex(colorProvider.getCurrentLineIndex());
                    }
                    activeLine = line;
                } else {
                    LyricInfo.LyricRow lyricRow = activeLine.getSentence();
                    if (currentTime > lyricRow.getEnd()) {

                        // Once the active row's end has passed, it posts at most one tip per row,
                        // and only when getMiddle() exceeds 10000 and a next row exists. The tip
                        // carries the next row's start minus 3000.
                        if (lyricRow.getMiddle() > 10000 && !lyricRow.getShownMiddle() && lineIndex < lines.size() - 1) {
                            lyricRow.setShownMiddle(true);
                            EventBus.post(new ShowTipsEvent(2, (int) (lines.get(lineIndex + 1).getSentence().getStart() - 3000)));
                        }
                    }
                }
            }
            if (currentLineIndex == -1) continue;
            if (lineIndex > currentLineIndex && !isSeeking && !isDragging) {
                // Stops drawing once a later row's offset is more than getViewHeight() away from the
                // current row's offset; all rows after it are skipped too.
                if (Math.abs(getLines().get(currentLineIndex).getSentence().getOffset() - getLines().get(lineIndex).getSentence().getOffset())
                        > (settings.getViewHeight() * 1)) {
                    return;
                }
            }
        }

    }

    /**
     * Measures how much taller a single line gets when the extra text size is added,
     * using one sample character.
     */
    public int measureLineHeightDelta() {
        TextPaint tmpTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        tmpTextPaint.setTextSize(settings.getTextSize() + extraTextSize);
        StaticLayout layout = new StaticLayout("\u3000",
                tmpTextPaint,
                settings.getViewWidth(),
                Layout.Alignment.ALIGN_CENTER,
                1.0f,
                0.0f,
                false);
        int enlargedLineHeight = layout.getHeight();


        TextPaint baseTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        baseTextPaint.setTextSize(settings.getTextSize());
        StaticLayout baseLayout = new StaticLayout("\u3000",
                baseTextPaint,
                settings.getViewWidth(),
                Layout.Alignment.ALIGN_CENTER,
                1.0f,
                0.0f,
                false);
        int baseLineHeight = baseLayout.getHeight();
        // Equals 0 whenever extraTextSize is 0, since both layouts then use the same size.
        return enlargedLineHeight - baseLineHeight;
    }

    /**
     * Sets the provider of the value passed to a line when it becomes the active line.
     *
     * @param colorProvider provider of that value
     */
    public void setColorProvider(ColorProvider colorProvider) {
        this.colorProvider = colorProvider;
    }


    public void setTimeSource(LyricView.SyncAudioPlayer timeSource) {
        this.timeSource = timeSource;
    }

    public interface ColorProvider {
        int getCurrentLineIndex();
    }
}
