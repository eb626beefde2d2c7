/*
 * Input filter that caps the text at limit UTF-16 chars. An insertion that would go past the cap
 * is cut down, and a toast shows when nothing more fits.
 */
package tv.lorvenor.homeui.editor;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import tv.athena.util.toast.ToastUtils;

public class WordLimitInputFilter implements InputFilter {


    private final int limit;
    private Context context;

    public WordLimitInputFilter(Context context, int limit) {
        this.limit = limit;
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left after the replaced range is removed. For example, with limit 10, dest length 8
        // and 2 chars replaced, keep = 10 - 6 = 4, so a 6-char paste keeps its first 4.
        int keep = limit - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            if (context != null) {
                ToastUtils.showFor("exceed word limit", 0);
            }
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            keep += start;
            // If the cut would split a surrogate pair, the lone high surrogate is dropped too; if
            // nothing then remains, the insertion becomes empty.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) return "";
            }
            return source.subSequence(start, keep);
        }
    }


}
