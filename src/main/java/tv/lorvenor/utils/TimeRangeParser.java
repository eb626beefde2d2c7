/*
 * Reads a text file line by line, where each line holds an integer midiValue, a start and a
 * duration in seconds separated by single spaces. It returns the lines as TimeRange objects with
 * times in milliseconds. Any read or parse error is logged and stops parsing, returning the ranges
 * read so far; a missing file gives an empty array.
 */
package tv.lorvenor.utils;

import com.yy.audioengine.TimeRange;

import java.io.File;
import java.util.ArrayList;

import okio.BufferedSource;
import okio.Okio;
import tv.athena.klog.api.KLog;
import tv.lorvenor.basesdk.api.a.FileUtil;

public class TimeRangeParser {

    public static TimeRange[] parseTimeRanges(String filename) {
        ArrayList<TimeRange> list = new ArrayList<>();
        BufferedSource source = null;
        try {
            source = Okio.buffer(Okio.source(new File(filename)));
            String line;
            while (null != (line = source.readUtf8Line())) {
                TimeRange range = new TimeRange();
                String[] items = line.split(" ");
                range.midiValue = Integer.parseInt(items[0]);
                float s = Float.parseFloat(items[1]);
                float e = Float.parseFloat(items[2]);
                range.beginTime = s * 1000;
                // endTime is start plus duration: "60 1.5 0.25" gives beginTime 1500 and endTime
                // 1750.
                range.endTime = (s + e) * 1000;
                list.add(range);
            }
        } catch (Exception e) {
            KLog.error("ParserTxt", "getVoiceKey " + filename, e);
        } finally {
            // Closes the source whether parsing finished or failed.
            FileUtil.closeQuietly(source);
        }
        TimeRange[] ret = new TimeRange[list.size()];
        int i = 0;
        for (TimeRange tmp : list) {
            ret[i++] = tmp;
        }
        return ret;
    }
}
