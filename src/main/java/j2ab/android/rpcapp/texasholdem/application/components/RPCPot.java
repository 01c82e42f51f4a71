/*
 * Draws a pot as a row of chip stacks above a label with the amount. setAmount resizes the pot to
 * the label's width and splits the amount greedily into chip denominations. onDraw lays those
 * chips out in centered stacks of up to five, bottom-up. Nothing is drawn while the amount is
 * zero.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.nortezo.infra.ui.components.ICanvas;
import com.nortezo.infra.ui.components.UIComponent;
import com.nortezo.infra.ui.components.UIContainer;
import com.nortezo.infra.ui.components.UILabel;
import com.nortezo.infra.ui.components.UIMultiFrameImage;
import com.nortezo.infra.ui.geom.Rectangle;
import com.nortezo.infra.utils.MyLog;
import com.nortezo.infra.utils.ResourceManager;

import j2ab.android.rpcapp.R;

import java.util.ArrayList;

public class RPCPot extends UIContainer {

	/**
	 * Ascending denominations; a chip's index here is also its frame in the chip strip. The greedy
	 * split needs the ascending order and the leading 1 so that any positive amount ends.
	 */
	private static final int[] CHIP_VALUES = new int[]{	1, 5, 10, 25, 100, 500, 1000, 5000, 10000, 
														50000, 100000, 1000000, 5000000, 10000000, 25000000};
	/**
	 * Most chips drawn in one column before a new column starts.
	 */
	private static final int CHIPS_ON_STACK = 5;
	
	private boolean isCommunityPot;
	private long amount;
	private UIMultiFrameImage chipImages;
	private UILabel text;
	private ArrayList<Integer> chipStack;
	/**
	 * Distance from the pot's top to the bottom of the chip columns: one chip height plus four
	 * offsets, room for a five-chip column.
	 */
	private int chipStackButtom;
	private int CHIP_Y_OFFSET, POT_TEXT_SIZE, POT_MIN_WIDTH, POT_PADDING_TEXT_WIDTH;
	
	public RPCPot(ICanvas canvasSettings, Resources res, boolean isCommunityPot) {
		super(canvasSettings);
		
		this.amount = 0;
		this.isCommunityPot = isCommunityPot;
		
		chipStack = new ArrayList<Integer>();
		
		//get params values from resources
		this.CHIP_Y_OFFSET = res.getInteger(R.attr.CHIP_Y_OFFSET);
		this.POT_TEXT_SIZE = res.getInteger(R.attr.POT_TEXT_SIZE);
		this.POT_MIN_WIDTH = res.getInteger(R.attr.POT_MIN_WIDTH);
		this.POT_PADDING_TEXT_WIDTH = res.getInteger(R.attr.POT_PADDING_TEXT_WIDTH);
		
		// Splits the strip into one frame per denomination.
		chipImages = new UIMultiFrameImage(canvasSettings, res, R.drawable.zitones_strip, CHIP_VALUES.length, false, false);
		
		//load UI bitmaps
		Bitmap buttonImagLeft = null;
		Bitmap buttonImagCenter = null;
		Bitmap buttonImagRight = null;
		try {
			buttonImagLeft = ResourceManager.instance.getSetCachedResImage(res, R.drawable.pot_left_bg);
			buttonImagCenter = ResourceManager.instance.getSetCachedResImage(res, R.drawable.pot_center_bg);
			buttonImagRight = ResourceManager.instance.getSetCachedResImage(res, R.drawable.pot_right_bg);
		} catch (Exception e) {
			MyLog.printException(this, e, "problem at load buttonImage");
		}
		
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(POT_TEXT_SIZE);
		
		text = new UILabel(canvasSettings, null, textPaint, POT_MIN_WIDTH, buttonImagCenter.getHeight(), ANCHOR_CENTERCENTER);
		text.setBgImages(buttonImagLeft, buttonImagCenter, buttonImagRight);
		text.setAutoExpanding(true);
		text.setMinDim(POT_MIN_WIDTH, 0);
		text.setPadding(POT_PADDING_TEXT_WIDTH, 0);
		
		//set children components position and size
		chipStackButtom = chipImages.rect.height + (CHIP_Y_OFFSET * 4);
		int setHeight =  chipStackButtom;
		
		text.move(0, chipStackButtom);
		setHeight += text.rect.height;
		setChildren(new UIComponent[]{text});
		
		setSize(POT_MIN_WIDTH, setHeight);
		setAmount(0);
	}

	public void setAmount(long amount){
		this.amount = amount;
		
		// The label widens itself to fit the text, so the pot takes the label's left edge and
		// width before the chips are rebuilt.
		int left = rect.left;
		text.setText(Long.toString(amount));
		rect.left = text.rect.left;
		setSize(text.rect.width, rect.height);
		
		createChipStack(amount);
	}
	
	public long getPotAmount(){
		return amount;
	}
		
	@Override
	public void onDraw(Canvas g, Rectangle intersectRect, Rectangle returnRect, Paint paint){
	
		if(amount>0){
			super.onDraw(g, intersectRect, returnRect, paint);
			
			int numOfChips = chipStack.size();
			// Rounds up, so 7 chips give 1 + 1 = 2 columns.
			int numOfGroups = numOfChips/CHIPS_ON_STACK + (numOfChips%CHIPS_ON_STACK != 0 ? 1 : 0);
			
			int chipW = chipImages.rect.width;
			int chipH = chipImages.rect.height;
			// Centers all columns across the pot's width.
			int chipX = rect.left+(rect.width-numOfGroups*chipW)/2;
			int chipY = rect.top + chipStackButtom - chipH;
			
			int firstChip,lastChip;
			// The stack is ordered smallest chip first, so starting from the end puts the largest
			// chips in the leftmost column.
			int i=numOfChips-1;
			
			// draw the chips in stacks of at most CHIPS_ON_STACK, left to right
			while(i>=0){
				
				// Takes the last five chips still left, or all of them if fewer remain. With 7
				// chips, i=6 gives chips 2..6, then i=1 gives chips 0..1.
				if( (i-CHIPS_ON_STACK)>=0){
					firstChip = i-CHIPS_ON_STACK+1;
					lastChip = firstChip+CHIPS_ON_STACK;
				}else{
					firstChip = 0;
					lastChip = i+1;
				}
				
				// Each chip is drawn CHIP_Y_OFFSET higher than the one before, so within a column
				// the smaller chips sit at the bottom.
				for(int j=firstChip;j<lastChip;j++){
					chipImages.setCurrentFrame( chipStack.get(j) );
					chipImages.setPos(chipX,chipY);
					chipImages.onDraw(g, intersectRect, returnRect, paint);
					chipY -= CHIP_Y_OFFSET;
				}				
				
				i = firstChip-1;
				
				chipX += chipW;
				// The next column starts again from the bottom.
				chipY = rect.top + chipStackButtom - chipH;
			}
		}
	}

	// splits the amount greedily into chip denominations, largest first
	private void createChipStack(long amount) {

		// Takes the largest denomination not above what is left each time. For 1030 that gives
		// 1000, then 25, then 5. Inserting at the front leaves the list as frames [1, 3, 6],
		// smallest first. A zero or negative amount leaves it empty.
		chipStack.clear();
		
		long temp = amount;
		int j;
		
		while (temp>0) {
			
			j=CHIP_VALUES.length-1;
			while(CHIP_VALUES[j]>temp){
				j--;
			}
			chipStack.add(0, j);
			
			temp-=CHIP_VALUES[j];
		}
	}
}
