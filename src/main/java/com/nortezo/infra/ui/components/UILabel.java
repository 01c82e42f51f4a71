/*
 * Draws a single line of text inside the component rect, placed by anchor bits, with an optional
 * three-part image background and a rounded colour fill underneath it. The constructors size the
 * rect from the text. A WRAP_CONTENT width is deferred to setText, which measures the text once,
 * and a WRAP_CONTENT height takes the paint's text size. setText also caches the text's pixel
 * bounds, which onDraw uses to turn rect.top into a baseline. For an auto-expanding label, setText
 * can also resize it symmetrically around its centre.
 */
package com.nortezo.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nortezo.infra.ui.geom.Rectangle;
import com.nortezo.infra.utils.AppGenUtils;

public class UILabel extends UIComponent {
	public static final int BG_FRAME_RADIUS = 3;

	/**
	 * 0x80000000 equals Integer.MIN_VALUE, the same value as WRAP_CONTENT. As an ARGB colour it is
	 * half-transparent black, so that exact colour cannot be chosen as a background.
	 */
	public static final int NO_COLOR = 0x80000000; // Integer.MIN_VALUE

	/**
	 * While this holds NO_COLOR, onDraw paints no fill.
	 */
	protected int bgColor = NO_COLOR;

	/**
	 * A predefined constant: Sets width as the length of text (height as the
	 * text size)
	 */
	public static final int WRAP_CONTENT = Integer.MIN_VALUE;

	protected String text;
	/**
	 * Set only when the width was WRAP_CONTENT, and setText clears it after the first non-empty
	 * text, so later texts keep that width.
	 */
	private boolean wrapTextWidth;
	/**
	 * Filled by setText, and onDraw reads its top to place the baseline.
	 */
	private Rect textBounds;

	private Paint textPaint;
	private Paint bgPaint;

	private Bitmap bgImageleft;
	private Bitmap bgImageCenter;
	private Bitmap bgImageRight;

	public UILabel(ICanvas canvasSettings, String i_text, Paint i_uiFont,
			int i_width, int i_height, int i_anchor, int i_xTextOffset,
			int i_yTextOffset) {
		super(canvasSettings);
		textPaint = i_uiFont;
		bgPaint = new Paint();
		anchor = i_anchor;

		if (i_width == WRAP_CONTENT) {
			wrapTextWidth = true;
		} else {
			rect.width = i_width;
		}

		if (i_height == WRAP_CONTENT) {
			// Height is the text size in pixels, for example 20 with the default paint.
			rect.height = (int) textPaint.getTextSize();
		} else {
			rect.height = i_height;
		}
		setText(i_text);
		setFocusable(false);
	}

	public UILabel(ICanvas canvasSettings) {
		this(canvasSettings, null);
	}

	public UILabel(ICanvas canvasSettings, String i_text) {
		this(canvasSettings, i_text, getDefaultPaint());
	}

	public UILabel(ICanvas canvasSettings, String i_text, Paint i_uiFont) {
		// Width is the measured text width, or 0 for null text. i_uiFont must be non-null, since
		// getTextSize is called either way.
		this(canvasSettings, i_text, i_uiFont, i_text != null ? (int) i_uiFont.measureText(i_text) : 0,
				(int) i_uiFont.getTextSize(), ANCHOR_TOPLEFT, 0, 0);
	}

	public UILabel(ICanvas canvasSettings, String i_text, Paint i_uiFont,
			int i_width, int i_height, int i_anchor) {
		this(canvasSettings, i_text, i_uiFont, i_width, i_height, i_anchor, 0, 0);
	}

	public int getTextWidth() {
		return text != null ? (int) textPaint.measureText(text) : 0;
	}

	public int getTextHeight() {
		return (int) textPaint.getTextSize();
	}

	public String getText() {
		return text;
	}

	public void setText(String i_text) {
		text = i_text;
		if (text == null || text.length() <= 0) {
			return;
		}

		// Captured before the wrap resize, so a label that started at zero width is still detected
		// below.
		int oldWidth = rect.width;
		if (wrapTextWidth) {
			// Takes the larger of the measured width and minWidth.
			int w = (int) (textPaint.measureText(text) > minWidth ? textPaint
					.measureText(text) : minWidth);
			setSize(w, rect.height);
			wrapTextWidth = false;
		}

		if (textBounds == null) {
			textBounds = new Rect();
		}

		textPaint.getTextBounds(text, 0, text.length(), textBounds);

		if (autoExpanding) {
			// Resizes about the centre. A label that was zero wide first shifts left by half its
			// width. A label wider than minWidth shrinks to minWidth, moving right by half the
			// difference. It then widens to text width plus padding, moving left by half the
			// growth. Example: width 100, minWidth 60, text 80 plus padding 10 moves right 20 to
			// width 60, then left 15 to width 90, keeping the centre.
			if (oldWidth == 0) {
				move(-rect.width / 2, 0);
			}

			if (rect.width > minWidth) {
				move((rect.width - minWidth) / 2, 0);
				// Set minimum possible - then grow if required
				setSize(minWidth, rect.height);
			}

			int textW = Math.abs(textBounds.width()) + paddingWidth;
			if (textW > rect.width) {
				move((rect.width - textW) / 2, 0);
				setSize(textW, rect.height);
			}
		}
	}

	public void setUIFontType(Paint i_uiFont) {
		textPaint = i_uiFont;
	}

	public void startTicker(long delay, boolean rightToLeft) {
		throw new RuntimeException("Not supported yet.");
	}

	public void stopTicker() {
		throw new RuntimeException("Not supported yet.");
	}

	@Override
	public void onDraw(Canvas g, Rectangle intersectRect, Rectangle returnRect,
			Paint paint) {
		// Blank or whitespace-only text draws nothing, not even the background.
		if (!isVisible || text == null || text.trim().length() == 0) {
			return;
		}

		setComponentClip(g, intersectRect, returnRect);

		// Also skipped when no repaint is pending, though the clip above has already been set.
		if (!needRepaint || text == null) {
			return;
		}

		int textHeight = (int) textPaint.getTextSize();
		int textWidth = (int) textPaint.measureText(text);

		// textBounds.top is negative for glyphs above the baseline, so subtracting it puts the
		// baseline low enough for the tallest glyph to touch rect.top.
		int textPosY = rect.top - textBounds.top;
		int textPosX = rect.left;
		
		// Set text position according to x,y and anchor
		if ((anchor & HCENTER) == HCENTER) {
			// Shifting right by one halves the value, and a negative difference rounds toward
			// negative infinity.
			textPosX += (rect.width - textWidth) >> 1; // /2
		} else if ((anchor & RIGHT) == RIGHT) {
			textPosX += (rect.width - textWidth);
		}
		if ((anchor & VCENTER) == VCENTER) {
			textPosY += (rect.height - textHeight) >> 1; // /2
		} else if ((anchor & BOTTOM) == BOTTOM) {
			textPosY += (rect.height - textHeight);
		}

		// The image background is drawn only when all three images are set.
		if (bgImageleft != null && bgImageRight != null && bgImageCenter != null) {
			AppGenUtils.drawButton(g, bgImageleft, bgImageCenter,
					bgImageRight, rect.left, rect.top, rect.width, 20, null, 0, 0, paint);
		}

		// The rounded fill is drawn after the images, so it covers them where it is opaque.
		if (bgColor != NO_COLOR) {
			RectF r = new RectF();
			r.left = rect.left;
			r.top = rect.top;
			r.right = rect.getRight();
			r.bottom = rect.getBottom();
			bgPaint.setColor(bgColor);
			g.drawRoundRect(r, BG_FRAME_RADIUS, BG_FRAME_RADIUS, bgPaint);
		}

		// Apply the passed paint's alpha to the text
		if (paint != null) {
			// textPaint is the Paint object the caller supplied, so this alpha change stays on it
			// after drawing.
			textPaint.setAlpha(paint.getAlpha());
		} else {
			textPaint.setAlpha(255);
		}
		g.drawText(text, textPosX, textPosY, textPaint);
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setBgImages(Bitmap bgImageleft, Bitmap bgImageCenter,
			Bitmap bgImageRight) {
		this.bgImageleft = bgImageleft;
		this.bgImageCenter = bgImageCenter;
		this.bgImageRight = bgImageRight;
	}

	public Paint getTextPaint() {
		return textPaint;
	}

	/**
	 * Returns a new Paint on each call: black, filled, anti-aliased, with 20 px text.
	 */
	public static Paint getDefaultPaint() {
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		p.setTextSize(20);
		return p;
	}
}
