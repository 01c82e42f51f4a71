package j2ab.android.rpcapp.texasholdem.application.components;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.nortezo.infra.ui.components.ICanvas;
import com.nortezo.infra.ui.components.UIComponent;
import com.nortezo.infra.ui.geom.Rectangle;

import j2ab.android.rpcapp.R;

/**
 * 
 * Seat area holding the player's bet pot.
 *
 */
public class RPCSeat extends UIComponent {
	
	
	/**
	 * The pot is not a child component, so this seat draws and processes it itself.
	 */
	private RPCPot seatPot; // only one seat pot
	/**
	 * Holds the pot's centre x and top y. It is filled only for seats 0–4, and any other seat
	 * leaves it null, which makes resetSeatPot fail in the constructor.
	 */
	private int[] potPlayerPosition; // fixed position (by player seat)
	
	
	public RPCSeat(ICanvas canvasSettings, Rectangle playerRect, Resources res, int playerSeat) {
		super(canvasSettings);
		// Create seat pot
		seatPot = new RPCPot(canvasSettings, res, false);
		// Set seat pot offsets
		int SEAT_POT_X1_OFFSET = res.getInteger(R.attr.SEAT_POT_X1_OFFSET);
		int SEAT_POT_X2_OFFSET = res.getInteger(R.attr.SEAT_POT_X2_OFFSET);
		int SEAT_POT_Y2_OFFSET = res.getInteger(R.attr.SEAT_POT_Y2_OFFSET);
		// set seat pot position
		
		switch (playerSeat) {
			// Seats 0 and 4 place the pot below the player, shifted by X1 to either side. Seats 1
			// and 3 place it beside the player, raised by Y2. Seat 2 places it above the player.
			case 0:
				potPlayerPosition = new int[]{playerRect.left + playerRect.width / 2 - SEAT_POT_X1_OFFSET, playerRect.getBottom()};
				break;
			case 1:
				potPlayerPosition = new int[]{playerRect.left - SEAT_POT_X2_OFFSET, playerRect.getBottom() - seatPot.rect.height + SEAT_POT_Y2_OFFSET};
				break;
			case 2:
				potPlayerPosition = new int[]{playerRect.left + playerRect.width / 2, playerRect.top - seatPot.rect.height};
				break;
			case 3:
				potPlayerPosition = new int[]{playerRect.getRight() + SEAT_POT_X2_OFFSET, playerRect.getBottom() - seatPot.rect.height + SEAT_POT_Y2_OFFSET};
				break;
			case 4:
				potPlayerPosition = new int[]{playerRect.left + playerRect.width / 2 + SEAT_POT_X1_OFFSET, playerRect.getBottom()};
				break;
		}
		// set seat bet pos
		resetSeatPot();
		// The constructor ends with an empty pot at the seat position.
		setAnimateState(ANIM_STATE_ON);
	} // End Constructor
	
	/* (non-Javadoc)
	 * @see com.nortezo.infra.ui.components.UIComponent#onDraw(android.graphics.Canvas, com.nortezo.infra.ui.geom.Rectangle, com.nortezo.infra.ui.geom.Rectangle, android.graphics.Paint)
	 */
	@Override
	public void onDraw(Canvas g, Rectangle intersect, Rectangle rotate, Paint paint) {
		super.onDraw(g, intersect, rotate, paint);
		
		seatPot.onDraw(g, null, rotate, paint);
	} // End onDraw

	@Override
	public void onProcess(long timeInterval) {
		super.onProcess(timeInterval);
		
		seatPot.onProcess(timeInterval);
	} // End onProcess
	
	/**
	 * Set the player bet and show it in gui
	 * @param seatBet
	 */
	public void setSeatBet(long seatBet) {
		seatPot.setAmount(seatBet);
	} // End setSeatBet
	
	/**
	 * Collect all player bets to his appropriate pot
	 * @return <b>True</b> if the player had bet
	 * @param pot pot index to send this bet to. Only valid when the return value true 
	 */
	public boolean collectSeatPot(int pot) {
		boolean result = true;
		// An empty pot is not animated, so callers should send nothing to that pot.
		if (seatPot.getPotAmount() == 0) {
			result = false;
		} else  {
			int startX = seatPot.rect.left;
			int startY = seatPot.rect.top; 
			// pot must be a valid row of POTS_CENTER_POS. The seat pot's horizontal centre lands
			// on that pot's centre x.
			int endX = RPCGameView.POTS_CENTER_POS[pot][0] - seatPot.rect.width/2;
			int endY = RPCGameView.POTS_CENTER_POS[pot][1];
			seatPot.moveToPoint(startX, startY);
			seatPot.moveToPoint(endX, endY, 10);
		}
		return result;
	} // End collectSeatPot

	/**
	 * Reset the player bet and move the pot back to the seat
	 */
	public void resetSeatPot() {
		seatPot.setAmount(0);
		// The pot's centre is placed on the stored seat position.
		seatPot.moveToPoint(potPlayerPosition[0] - seatPot.rect.width/2, potPlayerPosition[1]);
	} // End resetSeatPot
	
} // End Class
