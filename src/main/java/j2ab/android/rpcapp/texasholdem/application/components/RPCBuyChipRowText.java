/*
 * Draws one line of text in which runs wrapped in "#" are keys that are replaced by their values
 * from a map and drawn in the button text color, while all other runs are drawn white. Runs are
 * laid out left to right, with x advanced by each run's measured width. setRow must supply text
 * and map before the first draw, because onDraw reads both fields directly. The view's height is
 * fixed to the text size.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import j2ab.android.rpcapp.R;

import java.util.HashMap;

public class RPCBuyChipRowText extends View {
	private static final String DELIMITER = "#";
	Paint templatePaint;
	Paint textPaint;
	String text;
	HashMap<String, String> map;
	
	private Rect textBounds;

	public RPCBuyChipRowText(Context context, AttributeSet attrs) {
		super(context, attrs);

        Resources res = context.getResources();
		templatePaint = new Paint();
		templatePaint.setStyle(Paint.Style.FILL);
		templatePaint.setAntiAlias(true);
		templatePaint.setTextSize(18f);
		templatePaint.setColor(res.getColor(R.color.BtnTextColor));

		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(18f);
		textPaint.setColor(0xffffffff);
		
		textBounds = new Rect();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int x = 0;
		int i = 0;
		String t_text;
		
		textPaint.getTextBounds("X", 0, 1, textBounds);
		// Puts the baseline at the height of a capital letter, so glyph tops sit at the top of the
		// view; for example, bounds.top of -13 gives y = 13.
		int y = -textBounds.top;
		while (i < text.length()) {
			int start = text.indexOf(DELIMITER, i);
			int end;
			
			if(start > -1){
				// For example, "Buy #amount# chips" with amount mapped to "500" draws "Buy ", then
				// "500" in the template paint, then " chips".
				t_text = text.substring(i, start);
				end = text.indexOf(DELIMITER, start + 1);
			} else {
				t_text = text.substring(i);
				end = text.length();
			}
			// Skips the empty plain run that occurs when the text starts with "#" or when two
			// placeholders touch.
			if (i < start || start < 0) {
				canvas.drawText(t_text, x, y, textPaint);
				// the advance width, which counts a leading or trailing space
				x += (int) textPaint.measureText(t_text);
			}
			if (start > -1) {
				t_text = text.substring(start + 1, end);
				t_text = map.get(t_text);
				canvas.drawText(t_text, x, y, templatePaint);
				x += (int) templatePaint.measureText(t_text);
			}
			// Jumps past the closing delimiter; with no delimiter left, end is the text length, so
			// the loop ends.
			i = end + 1;
		}
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the width from the normal measure but forces the height to the text size in
		// pixels.
		setMeasuredDimension(getMeasuredWidth(), (int)textPaint.getTextSize());
	}

	public void setRow(String text, HashMap<String, String> map){
		this.map = map;
		this.text = text;
	}
	
}
