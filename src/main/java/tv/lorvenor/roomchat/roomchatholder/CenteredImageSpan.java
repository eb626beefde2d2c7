/*
 * Draws an image span centered vertically in its text line: getSize stretches the line's font
 * metrics to fit the drawable, and draw centers the drawable between the line's top and bottom.
 */
package tv.lorvenor.roomchat.roomchatholder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An span that aligns the {@link Drawable} with the center of the text.
 */
public class CenteredImageSpan extends ImageSpan {

	protected CenteredImageSpan() {
		super((Bitmap) null);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();

		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;
			// The line extent equals the drawable height, raised by a quarter of the font height;
			// a drawable 40 high with font height 20 gives ascent -25 and descent 15.
			int centerY = drHeight / 2 - fontHeight / 4;

			fm.ascent = -(drHeight / 2 + fontHeight / 4);
			fm.descent = centerY;
			fm.top = fm.ascent;
			fm.bottom = centerY;
		}

		return rect.right;
	}

	@Override
	public void draw(Canvas canvas,
					 CharSequence text,
					 int start,
					 int end,
					 float x,
					 int top,
					 int y,
					 int bottom,
					 Paint paint) {
		final Drawable d = getDrawable();
		canvas.save();
		// With top 0, bottom 40 and drawable bottom 30, the drawable is shifted down by 5.
		int transY = (bottom - top - d.getBounds().bottom) / 2 + top;
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}
}
