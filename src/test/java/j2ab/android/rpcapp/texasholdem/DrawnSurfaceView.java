/*
 * Robolectric shadow for SurfaceView that gives the app a surface backed by bitmaps. lockCanvas
 * draws into a bitmap sized to the view, and unlockCanvasAndPost copies that bitmap into the frame
 * that getShown returns. StartApp registers it through @Config.
 */
package j2ab.android.rpcapp.texasholdem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A surface the start command can show: what the app draws on a SurfaceView lands in a bitmap,
 * as it would on the device's screen.
 */
@Implements(SurfaceView.class)
public class DrawnSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;
	/**
	 * One holder per shadowed view; getHolder and getFakeSurfaceHolder both return it, so the app
	 * and Robolectric see the same surface.
	 */
	private final BitmapHolder holder = new BitmapHolder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	/** The last frame the app posted, or null. */
	public Bitmap getShown() {
		return holder.shown;
	}

	private class BitmapHolder extends FakeSurfaceHolder {
		private Bitmap drawing;
		/**
		 * Volatile because getShown reads it without taking the holder's lock.
		 */
		private volatile Bitmap shown;

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public synchronized Canvas lockCanvas(Rect dirty) {
			int width = view.getWidth();
			int height = view.getHeight();
			// Before layout the view has no size; returning null tells the drawing code that there
			// is no surface yet.
			if (width <= 0 || height <= 0) {
				return null;
			}
			// The bitmap is kept across frames and only remade when the view's size changes, for
			// example from 480x320 to 800x480.
			if (drawing == null || drawing.getWidth() != width || drawing.getHeight() != height) {
				drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(drawing);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// A copy is posted, so drawing the next frame into drawing cannot change the frame
			// already shown.
			shown = drawing.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}
