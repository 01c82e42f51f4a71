package com.nortezo.infra.ui.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.nortezo.infra.ui.geom.Rectangle;
import com.nortezo.infra.utils.ResourceManager;

/**
 * Draws one bitmap inside the component rect, aligned by the anchor bits.
 */
public class UIImage extends UIComponent {
	public static final byte TYPE_RESOURCE = 0;
	public static final byte TYPE_NET_IMAGE = 1;

	public static final int SCALE_NONE = 0;
	public static final int SCALE_CENTER_CROP = 1;
	public static final int SCALE_CENTER_INSIDE = 2;

	protected int imageType;
	public Bitmap image = null;
	public int imagesManagerImage;

	private int scaleType;

	public UIImage(ICanvas canvasSettings) {
		super(canvasSettings);
		setFocusable(false);
	}

	public UIImage(ICanvas canvasSettings, Resources res, int resId) {
		super(canvasSettings);
		Bitmap tImg = null;
		try {
			tImg = ResourceManager.instance.getSetCachedResImage(res, resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setImage(tImg);
		setFocusable(false);
	}

	public UIImage(ICanvas canvasSettings, Bitmap i_image) {
		super(canvasSettings);
		if (i_image != null) {
			setImage(i_image);
		}
		setFocusable(false);
	}

	public void setImage(Bitmap i_image) {
		image = i_image;
		if (image != null) {
			// A zero rect dimension takes the bitmap's size. The size is applied only after
			// scaling.
			int t_width = (rect.width == 0) ? image.getWidth() : rect.width;
			int t_height = (rect.height == 0) ? image.getHeight()
					: rect.height;

			// setScaleType only stores the value, so it must be called before setImage to have any
			// effect.
			if (scaleType != SCALE_NONE) {
				float ratio = 1;
				switch (scaleType) {
				case SCALE_CENTER_CROP:
					// Example: a 50x100 image in a 100x100 rect gets ratio 2 and becomes 100x200.
					// The part outside the rect is clipped when drawn.
					// The side that is shorter against the rect's shape fills the rect.
					if (image.getWidth() * t_height < image.getHeight() * t_width) {
						ratio = (float) t_width / image.getWidth();
					} else {
						ratio = (float) t_height / image.getHeight();
					}
					break;

				case SCALE_CENTER_INSIDE:
					// Example: a 200x100 image in a 100x100 rect gets ratio 0.5 and becomes
					// 100x50.
					// The side that is longer against the rect's shape fits the rect.
					if (image.getWidth() * t_height > image.getHeight() * t_width) {
						ratio = (float) t_width / (float) image.getWidth();
					} else {
						ratio = (float) t_height / (float) image.getHeight();
					}
					break;

				default:
					break;
				}
				image = Bitmap.createScaledBitmap(i_image,
						(int) (image.getWidth() * ratio),
						(int) (image.getHeight() * ratio), false);
			}
			setSize(t_width, t_height);
		}
	}

	public void setScaleType(int scaleType) {
		this.scaleType = scaleType;
	}

	public Bitmap getImage() {
		return image;
	}

	@Override
	public void onDraw(Canvas g, Rectangle intersectRect, Rectangle returnRect,
			Paint paint) {
		if (!isVisible) {
			return;
		}

		setComponentClip(g, intersectRect, returnRect);

		// A zero-sized rect draws nothing.
		if (image == null || rect.width == 0 || rect.height == 0) {
			return;
		}

		setComponentClip(g, intersectRect, returnRect);
		int imgHeight = image.getHeight();
		int imgWidth = image.getWidth();

		int imgPosY = rect.top;
		int imgPosX = rect.left;

		// HCENTER centres horizontally and RIGHT aligns right. VCENTER centres vertically and
		// BOTTOM aligns bottom. With neither bit the image sits left or top.
		if ((anchor & HCENTER) == HCENTER) {
			imgPosX += (rect.width - imgWidth) / 2;
		} else if ((anchor & RIGHT) == RIGHT) {
			imgPosX += (rect.width - imgWidth);
		}
		if ((anchor & VCENTER) == VCENTER) {
			imgPosY += (rect.height - imgHeight) / 2;
		} else if ((anchor & BOTTOM) == BOTTOM) {
			imgPosY += (rect.height - imgHeight);
		}

		g.drawBitmap(image, imgPosX, imgPosY, paint);
	}
}
