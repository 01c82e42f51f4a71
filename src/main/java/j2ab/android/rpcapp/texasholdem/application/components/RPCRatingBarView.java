/*
 * Draws a rating bar: an empty background with up to five stars over it, all taken from one frame
 * of an eight-frame star strip. setRanking turns a rank into that frame, the degree, and a star
 * count. onDraw paints the background and then that many stars.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.nortezo.infra.ui.geom.Rectangle;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.utils.AppUtils;

public class RPCRatingBarView extends View {

	
	/**
	 * Eight frames of five stars each cover ranks 1 to 40.
	 */
	public static final int NUM_OF_RANK_LEVELS = 8;
	public static final int RATING_DEGREE_SIZE = 5;
	private Bitmap rankEmpty;
	private Bitmap rankStarStrip;
	private int frameWidth;
	private Rectangle rectStarClip;
	private int degree;
	private int starNumber;
	
	public RPCRatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		
		rankEmpty =  BitmapFactory.decodeResource(res, R.drawable.ranking_empty_h);
		rankStarStrip =  BitmapFactory.decodeResource(res, R.drawable.star_rating_strip);
		// Width of one frame in the star strip.
		frameWidth = rankStarStrip.getWidth()/NUM_OF_RANK_LEVELS;
		rectStarClip = new Rectangle();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view always takes the empty bar's size, whatever the parent offers.
		setMeasuredDimension(rankEmpty.getWidth(), rankEmpty.getHeight());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawBitmap(rankEmpty, 0, 0, null);
		
		// Draws starNumber copies of the chosen frame, the i-th one placed i frames to the right.
		for (int i = 0; i < starNumber; i++) {
			AppUtils.drawRegion(canvas, rankStarStrip, 
								rectStarClip.left, rectStarClip.top, rectStarClip.width, rectStarClip.height, 
								i*frameWidth, 0, 
								20, null);
		}
	}
	
	/**
	 * Sets the rating bar degree, between 1 and NUM_OF_RANK_LEVELS*RATING_DEGREE_SIZE
	 * 
	 * @param rank the ranking of the player between 0 and 40
	 */
	public void setRanking( int rank ){
		
		if(rank > 0){
			// For rank 12, degree is 11/5 = 2 and starNumber is 11%5+1 = 2, so two stars come from
			// frame 2. A rank of 0 or below leaves both values as they were, which is no stars
			// before any positive rank is set.
			degree = (rank-1)/RATING_DEGREE_SIZE;
			starNumber = ((rank-1)%RATING_DEGREE_SIZE)+1;
		}
		
		// Picks frame degree in the strip as the region each star is copied from.
		rectStarClip.setRectangle(degree*frameWidth, 0, frameWidth, rankStarStrip.getHeight());
		
		// Asks for a redraw so the new stars show.
		invalidate();
	}
}
