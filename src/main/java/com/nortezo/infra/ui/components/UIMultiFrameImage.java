/*
 * Shows one frame of a sprite strip. The bitmap holds numOfFrames equal frames side by side, or
 * stacked when isVertical, and only the current frame's region is drawn. Frame size comes from the
 * bitmap and the frame count, and a side of the component that still matches the whole bitmap is
 * cut down to one frame. Each onProcess call that canAnimate allows advances one frame, wrapping
 * when cyclic and otherwise holding the last frame and turning the animation off. FRAME_NONE marks
 * an out-of-range frame and suppresses drawing.
 */
package com.nortezo.infra.ui.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.nortezo.infra.ui.geom.Rectangle;
import com.nortezo.infra.utils.AppGenUtils;

public class UIMultiFrameImage extends UIImage {

	public static final int FRAME_NONE = Integer.MIN_VALUE;
	protected boolean isCyclic;
	private int currentFrame;

	private int frameW;
	private int frameH;
	private int numOfFrames;
	protected boolean isVertical;

	public UIMultiFrameImage(ICanvas canvasSettings) {
		super(canvasSettings);
		init(0, false, false);
	}

	public UIMultiFrameImage(ICanvas canvasSettings, Resources res, int resId,
			int i_frames, boolean i_isCyclic, boolean i_isVertical) {
		super(canvasSettings, res, resId);
		init(i_frames, i_isCyclic, i_isVertical);
	}

	public UIMultiFrameImage(ICanvas canvasSettings, Bitmap i_image,
			int i_frames, boolean i_isCyclic, boolean i_isVertical) {
		super(canvasSettings, i_image);
		init(i_frames, i_isCyclic, i_isVertical);
	}

	/**
	 * setFrameSize runs before setSize so that frameW and frameH are known, and setSize then calls
	 * setFrameSize again through the override. With no image or zero frames, frameW and frameH
	 * stay 0.
	 */
	private void init(int i_frames, boolean i_isCyclic, boolean i_isVertical) {
		numOfFrames = i_frames;
		isCyclic = i_isCyclic;
		isVertical = i_isVertical;
		resetAnim();
		setFrameSize();
		setSize(frameW, frameH);
	}

	@Override
	public void onDraw(Canvas g, Rectangle intersectRect, Rectangle returnRect,
			Paint paint) {
		// Do not draw in case of no frames to draw
		if (image == null || currentFrame == FRAME_NONE) {
			return;
		}
		setComponentClip(g, intersectRect, returnRect);

		int imgPosY = rect.top;
		int imgPosX = rect.left;

		// The anchor moves the reference point to the matching edge or centre of rect, and the
		// same anchor is passed on to drawRegion.
		if ((anchor & HCENTER) == HCENTER) {
			imgPosX += (rect.width / 2);
		} else if ((anchor & RIGHT) == RIGHT) {
			imgPosX += rect.width;
		}
		if ((anchor & VCENTER) == VCENTER) {
			imgPosY += (rect.height / 2);
		} else if ((anchor & BOTTOM) == BOTTOM) {
			imgPosY += rect.height;
		}

		// Vertical strips step down by frameH per frame and horizontal ones step right by frameW.
		// Example: frame 3 of 32-wide horizontal frames starts at x 96.
		if (isVertical) {
			AppGenUtils.drawRegion(g, image, 0, frameH * currentFrame, frameW,
					frameH, imgPosX, imgPosY, anchor, paint);
		} else {
			AppGenUtils.drawRegion(g, image, frameW * currentFrame, 0, frameW,
					frameH, imgPosX, imgPosY, anchor, paint);
		}
	}

	public int getFrames() {
		return numOfFrames;
	}

	public int getCurrentFrame() {
		return currentFrame;
	}

	public void setCurrentFrame(int i_currentFrame) {
		// Any index outside 0 to numOfFrames-1 sets FRAME_NONE. That hides the image, and
		// nextFrame and prevFrame do nothing until a valid frame is set or resetAnim is called.
		if (i_currentFrame < 0 || i_currentFrame >= numOfFrames) {
			currentFrame = FRAME_NONE;
			return;
		}
		currentFrame = i_currentFrame;
	}

	public void nextFrame() {
		if (currentFrame == FRAME_NONE) {
			return;
		}
		currentFrame++;
		// Past the last frame a cyclic animation wraps to 0. Otherwise it stays on the last frame
		// and the animate state drops to ANIM_STATE_OFF.
		if (currentFrame >= numOfFrames) {
			if (isCyclic) {
				currentFrame = 0;
			} else {
				// Animation is finished
				setAnimateState(ANIM_STATE_OFF);
				currentFrame = numOfFrames - 1;
			}
		}
	}

	public void prevFrame() {
		if (currentFrame == FRAME_NONE) {
			return;
		}
		currentFrame--;
		if (currentFrame < 0) {
			if (isCyclic) {
				currentFrame = numOfFrames - 1;
			} else {
				// Animation is finished
				setAnimateState(ANIM_STATE_OFF);
				currentFrame = 0;
			}
		}
	}

	public void resetAnim() {
		currentFrame = 0;
	}

	@Override
	public void onProcess(long now) {
		// Frames advance only while canAnimate allows, one frame per call regardless of elapsed
		// time.
		if (canAnimate()) {
			nextFrame();
			super.onProcess(now);
		}
	}

	private void setFrameSize() {
		if (image != null) {
			if (numOfFrames > 0) {
				if (isVertical) {
					frameH = image.getHeight() / numOfFrames;
					frameW = image.getWidth();
				} else {
					frameH = image.getHeight();
					frameW = image.getWidth() / numOfFrames;
				}
			}

			// Only a side that still equals the whole bitmap's side is cut to one frame, and any
			// other size is kept. Example: a 128x32 strip of 4 horizontal frames in a 128x32 rect
			// becomes 32x32.
			int t_width = (rect.width == image.getWidth()) ? frameW
					: rect.width;
			int t_height = (rect.height == image.getHeight()) ? frameH
					: rect.height;

			// Calls the parent class setSize directly, because this class's override would call
			// setFrameSize again.
			super.setSize(t_width, t_height);
		}
	}

	@Override
	public void setSize(int i_width, int i_height) {
		super.setSize(i_width, i_height);
		setFrameSize();
	}

	@Override
	public void executeSetPositioningAndInit(int i_xMove, int i_yMove) {
		super.executeSetPositioningAndInit(i_xMove, i_yMove);
		// Frame size is recomputed after the parent's positioning pass.
		setFrameSize();
	}
}
