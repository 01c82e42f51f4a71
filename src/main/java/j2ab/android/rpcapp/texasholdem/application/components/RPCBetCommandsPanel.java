/*
 * Draws and drives the poker betting button bar that slides in from below the canvas bottom edge.
 * It has a normal mode, where fold, check and call go to the application API and bet or raise open
 * a raise popup, and a pre mode, where the player arms an automatic action for their next turn.
 * The constructor loads the images and the fixed pre layout, initPosition measures the five slots
 * and parks the bar off screen, and setBetOptions fills the normal row from each BetOptionsData or
 * fires a matching armed pre command instead. Mode changes go through setPanelMode, which slides
 * the bar down; onProcess swaps in the pending mode after the slide ends and slides it back up.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.nortezo.infra.ui.components.UIComponent;
import com.nortezo.infra.ui.components.UILabel;
import com.nortezo.infra.ui.geom.Rectangle;
import com.nortezo.infra.utils.MyLog;
import com.nortezo.infra.utils.ResourceManager;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BetOptionsData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerActionData;

import java.util.Arrays;

public class RPCBetCommandsPanel extends UIComponent implements View.OnTouchListener
{
	/**
	 * Modes 0 and 1 index the first dimension of btnBGimg, btnTextimg, btnRects and
	 * commandPanelOptions; PANEL_MODE_NONE only hides the bar and is never used as an index.
	 */
	public static final int PANEL_MODE_NORMAL = 0;
	public static final int PANEL_MODE_PRE = 1;
	public static final int PANEL_MODE_NONE = Integer.MAX_VALUE;
	
	/**
	 * Command values are per-mode indexes into btnTextimg, so normal and pre commands share
	 * numbers: FOLD and PRE_CHECK are both 1, RAISE and PRE_CALL_ANY both 3.
	 */
	public static final int COMMAND_NONE = Integer.MIN_VALUE;
	public static final int COMMAND_FOLD = 1;
	public static final int COMMAND_PRE_CHECK = 1;
	public static final int COMMAND_PRE_CALL_ANY = 3;
	public static final int COMMAND_BET = 0;
	public static final int COMMAND_RAISE = 3;
	public static final int COMMAND_CHECK = 2;
	public static final int COMMAND_CALL = 4;
	
	/**
	 * With these the four pre commands cover 0 to 3, matching the four-entry pre row of
	 * btnTextimg.
	 */
	public static final int COMMAND_PRE_FOLD = 0;
	public static final int COMMAND_PRE_CHECK_FOLD = 2;
	
	/**
	 * Slots per bar; slot 2 is the stretched center stub and never acts as a button.
	 */
	public static final int NUM_OF_COMMANDS = 5;
	
	public static final int BUTTON_STATE_NORMAL = 0;
	public static final int BUTTON_STATE_PRESSED = 1;
	
	/**
	 * Milliseconds the pressed images stay shown after a tap.
	 */
	public static final int BUTTON_SHOW_PRESSED_DELAY = 200;
	
	/**
	 * Marks an empty slot, no pending mode switch, no armed pre command and no pressed or toggled
	 * slot.
	 */
	private static final int NO_SWITCH = Integer.MIN_VALUE;
	
	/**
	 * Pixels the timer label is shifted down within slot 0.
	 */
	public static final int PLAYER_TIMER_Y_OFFSET = 3;
	
	
	
	/**
	 * Mode currently drawn; it starts as PANEL_MODE_NONE and after construction changes only in
	 * onProcess.
	 */
	private int panelMode;
	/**
	 * Mode waiting to be shown once the bar has slid down, or NO_SWITCH.
	 */
	private int switchToMode;
	/**
	 * Armed pre command that setBetOptions fires on the next matching options, or NO_SWITCH.
	 */
	private int preCommand;
	
	/**
	 * Slot drawn pressed until btnShowPressedDelay passes.
	 */
	private int btnPressedIndx;
	/**
	 * Pre-mode slot kept highlighted while its pre command is armed.
	 */
	private int btnToggeledIndx;
	/**
	 * Direction of the last slide request; true when the bar is meant to be on screen.
	 */
	private boolean panelMoveUp;
	
	/**
	 * Hit and draw rectangles per mode and slot, null until initPosition builds them; moveChildren
	 * shifts them with the component.
	 */
	private Rectangle [][] btnRects;
	
	/**
	 * Per mode, the command shown in each slot or NO_SWITCH for an empty one; the normal row is
	 * filled at slots 1, 3 and 4 by setBetOptions, the pre row stays fixed.
	 */
	private int [][] commandPanelOptions;
	
	private BetOptionsData betOptions;
	
	private Resources res;
	
	/**
	 * Slot backgrounds by mode, slot and button state; slot 2 gets the stub from initPosition, and
	 * only for the normal state.
	 */
	Bitmap [][][] btnBGimg;
	/**
	 * Label images by mode, command value and state, so the second index is a command, not a slot.
	 */
	Bitmap [][][] btnTextimg;
	
	/**
	 * Time in milliseconds when the pressed highlight ends, or 0 when none is shown.
	 */
	private long btnShowPressedDelay;
	/**
	 * True when the last frame was sliding, or when a slide was skipped because the bar was
	 * already in place; lets onProcess apply switchToMode one frame after a slide ends.
	 */
	private boolean didJustRun;
	
	private RPCGameView.GameThread gameThread;
	
	/**
	 * Shows the player's turn timer over slot 0 in normal mode; null until initPosition succeeds.
	 */
	UILabel playerTimer;
	
	/**
	 * Starts hidden with nothing pending; initPosition must run before the bar can be drawn or
	 * touched, since it builds the rects and timer label.
	 */
	public RPCBetCommandsPanel(RPCGameView.GameThread game, Resources res)
	{
		super(game);
		
		panelMode = PANEL_MODE_NORMAL;
		switchToMode = NO_SWITCH;
		preCommand = NO_SWITCH;
		btnPressedIndx = NO_SWITCH;
		btnToggeledIndx = NO_SWITCH;
		
		this.gameThread = game;
		this.res = res;
		
		try
		{
			// Slot 2 stays empty here and is filled by initPosition with the scaled stub; normal
			// slot 0 uses one image for both states.
			btnBGimg = new Bitmap [2][][];
			
			btnBGimg[PANEL_MODE_NORMAL] = new Bitmap[NUM_OF_COMMANDS][2];
			
			btnBGimg[PANEL_MODE_NORMAL][0][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_left);
			btnBGimg[PANEL_MODE_NORMAL][0][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_left);
			
			btnBGimg[PANEL_MODE_NORMAL][1][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_center_left);
			btnBGimg[PANEL_MODE_NORMAL][1][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_center_left_pressed);
			
			btnBGimg[PANEL_MODE_NORMAL][3][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_center_right);
			btnBGimg[PANEL_MODE_NORMAL][3][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_center_right_pressed);
			
			btnBGimg[PANEL_MODE_NORMAL][4][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_right);
			btnBGimg[PANEL_MODE_NORMAL][4][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_right_pressed);
			
			btnBGimg[PANEL_MODE_PRE] = new Bitmap[NUM_OF_COMMANDS][2];
			
			btnBGimg[PANEL_MODE_PRE][0][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_left_pre);
			btnBGimg[PANEL_MODE_PRE][0][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_left_pre_pressed);
			
			btnBGimg[PANEL_MODE_PRE][1][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_center_left_pre);
			btnBGimg[PANEL_MODE_PRE][1][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_center_left_pre_pressed);
			
			btnBGimg[PANEL_MODE_PRE][3][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_center_right_pre);
			btnBGimg[PANEL_MODE_PRE][3][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_center_right_pre_pressed);
			
			btnBGimg[PANEL_MODE_PRE][4][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_right_pre);
			btnBGimg[PANEL_MODE_PRE][4][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_right_pre_pressed);
			
			
			
			btnTextimg = new Bitmap[2][][];
			btnTextimg[PANEL_MODE_NORMAL] = new Bitmap[NUM_OF_COMMANDS][2];
			btnTextimg[PANEL_MODE_NORMAL][COMMAND_CALL][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.call_text);
			btnTextimg[PANEL_MODE_NORMAL][COMMAND_CALL][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.call_text_pressed);
			
			btnTextimg[PANEL_MODE_NORMAL][COMMAND_CHECK][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.check_text);
			btnTextimg[PANEL_MODE_NORMAL][COMMAND_CHECK][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.check_text_pressed);
			
			btnTextimg[PANEL_MODE_NORMAL][COMMAND_FOLD][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.fold_text);
			btnTextimg[PANEL_MODE_NORMAL][COMMAND_FOLD][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.fold_text_pressed);
			
			btnTextimg[PANEL_MODE_NORMAL][COMMAND_RAISE][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.raise_text);
			btnTextimg[PANEL_MODE_NORMAL][COMMAND_RAISE][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.raise_text_pressed);
			
			btnTextimg[PANEL_MODE_NORMAL][COMMAND_BET][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.bet_text);
			btnTextimg[PANEL_MODE_NORMAL][COMMAND_BET][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.bet_text_pressed);
			
			btnTextimg[PANEL_MODE_PRE] = new Bitmap[NUM_OF_COMMANDS - 1][2];
			btnTextimg[PANEL_MODE_PRE][COMMAND_PRE_CALL_ANY][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.call_any_text_pre);
			btnTextimg[PANEL_MODE_PRE][COMMAND_PRE_CALL_ANY][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.call_any_text_pre_pressed);
			
			btnTextimg[PANEL_MODE_PRE][COMMAND_PRE_CHECK][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.check_text_pre);
			btnTextimg[PANEL_MODE_PRE][COMMAND_PRE_CHECK][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.check_text_pre_pressed);
			
			btnTextimg[PANEL_MODE_PRE][COMMAND_PRE_CHECK_FOLD][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.checkfold_text_pre);
			btnTextimg[PANEL_MODE_PRE][COMMAND_PRE_CHECK_FOLD][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.checkfold_text_pre_pressed);
			
			btnTextimg[PANEL_MODE_PRE][COMMAND_PRE_FOLD][BUTTON_STATE_NORMAL] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.fold_text_pre);
			btnTextimg[PANEL_MODE_PRE][COMMAND_PRE_FOLD][BUTTON_STATE_PRESSED] = ResourceManager.instance.getSetCachedResImage(res, R.drawable.fold_text_pre_pressed);
		}
		catch (Exception e)
		{
			// A failed load leaves the tables partly filled and construction continues.
			e.printStackTrace();
		}
		
		//set initial panel state
		commandPanelOptions = new int [PANEL_MODE_PRE + 1][];
		commandPanelOptions[0] = new int [NUM_OF_COMMANDS];
		Arrays.fill(commandPanelOptions[0], NO_SWITCH); //makes sure none of the options will be initialized with 0 value
		
		// Pre layout: slot 0 check/fold, slot 1 keeps the default 0, which is COMMAND_PRE_FOLD,
		// slot 2 the stub, slot 3 call any, slot 4 check.
		int [] options = new int [NUM_OF_COMMANDS];
		
		options[0] = COMMAND_PRE_CHECK_FOLD;
		options[2] = NO_SWITCH;
		options[3] = COMMAND_PRE_CALL_ANY;
		options[4] = COMMAND_PRE_CHECK;
		
		commandPanelOptions[PANEL_MODE_PRE] = options;
		
		panelMode = PANEL_MODE_NONE;
	}
	
	public void initPosition()
	{
		try
		{
			// Clearing the stub slots first keeps them out of the width sum, so repeat calls give
			// the same result.
			btnBGimg[0][2][0] = null;
			btnBGimg[1][2][0] = null;
			
			Bitmap centerStub = ResourceManager.instance.getSetCachedResImage(res, R.drawable.btn_center_stub);
			
			int currentWidth = 0;
			int i = 0;
			// Only normal-mode widths of slots 0, 1, 3 and 4 are summed, and the one scaled stub
			// is placed in both modes.
			for (i = 0; i < btnBGimg[0].length; i++)
			{
				if (btnBGimg[0][i][0] != null)
				{
					currentWidth += btnBGimg[0][i][0].getWidth();
				}
			}
			
			//center stub fills the remaining canvas width
			int scaledWidth;
			
			// Uses the smaller width: a canvas of 480 with side buttons summing to 400 gives a
			// stub 80 wide.
			if (canvasSettings.getCanvasWidth() < canvasSettings.getFullCanvasWidth())
			{
				scaledWidth = canvasSettings.getCanvasWidth() - currentWidth;
			}
			else
			{
				scaledWidth = canvasSettings.getFullCanvasWidth() - currentWidth;
			}
			
			centerStub = Bitmap.createScaledBitmap(centerStub, scaledWidth, centerStub.getHeight(), false);
			
			btnBGimg[0][2][0] = centerStub;
			btnBGimg[1][2][0] = centerStub;
			
			int[][] btnXpos = new int[2][];
			
			//calc buttons positions
			btnXpos[PANEL_MODE_NORMAL] = new int[NUM_OF_COMMANDS + 1];
			// Running sums of slot widths give each left edge plus one closing entry: widths 100,
			// 90, 80, 90, 120 give 0, 100, 190, 270, 360, 480.
			for (i = 1; i < btnXpos[PANEL_MODE_NORMAL].length; i++)
			{
				btnXpos[PANEL_MODE_NORMAL][i] = btnXpos[PANEL_MODE_NORMAL][i - 1] + btnBGimg[PANEL_MODE_NORMAL][i - 1][0].getWidth();
			}
			
			btnXpos[PANEL_MODE_PRE] = new int[NUM_OF_COMMANDS + 1];
			for (i = 1; i < btnXpos[PANEL_MODE_PRE].length; i++)
			{
				btnXpos[PANEL_MODE_PRE][i] = btnXpos[PANEL_MODE_PRE][i - 1] + btnBGimg[PANEL_MODE_PRE][i - 1][0].getWidth();
			}
			
			// calc buttons rects
			btnRects = new Rectangle[2][];
			
			btnRects[PANEL_MODE_NORMAL] = new Rectangle[NUM_OF_COMMANDS];
			for (i = 0; i < btnRects[PANEL_MODE_NORMAL].length; i++)
			{
				// Rects start at x 0 relative to the bar; the moveToPoint at the end shifts them
				// with the component.
				btnRects[PANEL_MODE_NORMAL][i] = new Rectangle();
				btnRects[PANEL_MODE_NORMAL][i].left = btnXpos[PANEL_MODE_NORMAL][i];
				btnRects[PANEL_MODE_NORMAL][i].width = btnXpos[PANEL_MODE_NORMAL][i + 1] - btnXpos[PANEL_MODE_NORMAL][i];
				btnRects[PANEL_MODE_NORMAL][i].height = btnBGimg[PANEL_MODE_NORMAL][i][BUTTON_STATE_NORMAL].getHeight();
			}
			
			btnRects[PANEL_MODE_PRE] = new Rectangle[NUM_OF_COMMANDS];
			for (i = 0; i < btnRects[PANEL_MODE_PRE].length; i++)
			{
				btnRects[PANEL_MODE_PRE][i] = new Rectangle();
				btnRects[PANEL_MODE_PRE][i].left = btnXpos[PANEL_MODE_PRE][i];
				btnRects[PANEL_MODE_PRE][i].width = btnXpos[PANEL_MODE_PRE][i + 1] - btnXpos[PANEL_MODE_PRE][i];
				btnRects[PANEL_MODE_PRE][i].height = btnBGimg[PANEL_MODE_PRE][i][BUTTON_STATE_NORMAL].getHeight();
			}
			
			int TIMER_TEXT_SIZE = res.getInteger(R.attr.TIMER_TEXT_SIZE);

			Paint timerPaint = new Paint();
			timerPaint.setColor(0xFFF9C243);

			timerPaint.setStyle(Paint.Style.FILL);
			
			timerPaint.setAntiAlias(true);
			timerPaint.setTextSize(TIMER_TEXT_SIZE);
			// The label takes slot 0's size, so the timer is centred over the leftmost button.
			playerTimer = new UILabel(this.canvasSettings, null, timerPaint, btnRects[PANEL_MODE_NORMAL][0].width, btnRects[PANEL_MODE_NORMAL][0].height, ANCHOR_CENTERCENTER);
			playerTimer.move(0, PLAYER_TIMER_Y_OFFSET);
			
			// The component spans slot 0's left to slot 4's right, with slot 4's height.
			setSize(btnRects[PANEL_MODE_NORMAL][btnRects[PANEL_MODE_NORMAL].length - 1].getRight() - btnRects[PANEL_MODE_NORMAL][0].left, btnRects[PANEL_MODE_NORMAL][btnRects[PANEL_MODE_NORMAL].length - 1].height);
		}
		catch (Exception e)
		{
			MyLog.printException(this, e);
		}
		
		// Parks the bar one bar height below the full canvas height, hidden, shifted right by any
		// negative canvas x offset; this runs even if the block above failed.
		moveToPoint(canvasSettings.getCanvasXoffset() < 0 ? -canvasSettings.getCanvasXoffset() : 0, canvasSettings.getFullCanvasHeight() + rect.height);
	}
	
	private void setBtnPressedIndx(int index)
	{
		btnPressedIndx = index;
		
		// NO_SWITCH zeroes the expiry so onProcess stops checking it; any slot gets an expiry 200
		// ms ahead.
		btnShowPressedDelay = index == NO_SWITCH ? 0 : System.currentTimeMillis() + BUTTON_SHOW_PRESSED_DELAY;
	}
	
	@Override
	public void moveToPoint(int i_xStart, int i_yStart)
	{
		// The old corner gives the delta the super call applied, which the child rects and timer
		// then follow.
		int x = rect.left;
		int y = rect.top;
		
		super.moveToPoint(i_xStart, i_yStart);

		
		int xMoveDelta = rect.left - x;
		int yMoveDelta = rect.top - y;
		
		moveChildren(xMoveDelta, yMoveDelta);
	}
	
	@Override
	public void move(int i_xMove, int i_yMove)
	{
		super.move(i_xMove, i_yMove);
		
		moveChildren(i_xMove, i_yMove);
	}
	
	public void moveChildren (int i_xMove, int i_yMove)
	{
		// Nothing to shift or repaint when the delta is zero, nor before initPosition has built the
		// rects and the timer label (it logs and leaves them unset when it fails).
		if ((i_xMove != 0 || i_yMove != 0) && playerTimer != null)
		{
			setRepaint();
			
			for (Rectangle [] ar : btnRects)
			{
				for (Rectangle r : ar)
				{
					r.left += i_xMove;
					r.top += i_yMove;
				}
			}
			
			playerTimer.rect.left += i_xMove;
			playerTimer.rect.top += i_yMove;
		}
	}
	
	private void setCommandsNormalOptions (int [] i_commandOptions)
	{
		// Maps fold, check/call and bet/raise onto slots 1, 3 and 4; slot 0 holds the timer and
		// slot 2 the stub, so both keep NO_SWITCH.
		commandPanelOptions[PANEL_MODE_NORMAL][1] = i_commandOptions[0];
		commandPanelOptions[PANEL_MODE_NORMAL][3] = i_commandOptions[1];
		commandPanelOptions[PANEL_MODE_NORMAL][4] = i_commandOptions[2];
	}
	
	public void setBetOptions(BetOptionsData betOptions, int mode)
	{
		// Kept for the raise popup limits read in onOptionSelected.
		this.betOptions = betOptions;
		// COMMAND_NONE equals NO_SWITCH, so an action that is not offered leaves its slot without
		// a label.
		int [] options = new int[] {COMMAND_NONE, COMMAND_NONE, COMMAND_NONE};
		
		gameThread.descriptionCallTo.setText(null);
		
		if (betOptions != null)
		{
			
			int handled = COMMAND_NONE;
			// An armed pre command runs now if a matching action is offered: check/fold prefers
			// check then fold, call any prefers check then call; call any with only call offered
			// picks COMMAND_CALL.
			switch (preCommand)
			{
			case COMMAND_PRE_FOLD:
				if (betOptions.isBetOption(PlayerActionData.ACTION_FOLD))
				{
					handled = COMMAND_FOLD;
				}
				break;
				
			case COMMAND_PRE_CHECK:
				if (betOptions.isBetOption(PlayerActionData.ACTION_CHECK))
				{
					handled = COMMAND_CHECK;
				}
				break;
				
			case COMMAND_PRE_CHECK_FOLD:
				if (betOptions.isBetOption(PlayerActionData.ACTION_CHECK))
				{
					handled = COMMAND_CHECK;
				}
				else if (betOptions.isBetOption(PlayerActionData.ACTION_FOLD))
				{
					handled = COMMAND_FOLD;
				}
				break;
				
			case COMMAND_PRE_CALL_ANY:
				if (betOptions.isBetOption(PlayerActionData.ACTION_CHECK))
				{
					handled = COMMAND_CHECK;
				}
				else if (betOptions.isBetOption(PlayerActionData.ACTION_CALL))
				{
					handled = COMMAND_CALL;
				}
				break;
				
			default:
				break;
			}
			
			// A dispatched fold, check or call hides the panel in onOptionSelected, so the normal
			// layout is not built.
			if (handled != COMMAND_NONE && onOptionSelected(handled))
			{
				return;
			}
			
			// Check wins over call, and bet over raise.
			if (betOptions.isBetOption(PlayerActionData.ACTION_FOLD))
			{
				options[0] = COMMAND_FOLD;
			}

			if (betOptions.isBetOption(PlayerActionData.ACTION_CHECK))
			{
				options[1] = COMMAND_CHECK;
			}
			else if (betOptions.isBetOption(PlayerActionData.ACTION_CALL))
			{
				options[1] = COMMAND_CALL;
				
				// A callAmount of 50 shows the CALL_TO translation, a space, then 50.
				String callTo = AppManager.getInstance().db.getTranslation("CALL_TO") + " " + betOptions.callAmount;
				gameThread.descriptionCallTo.setText(callTo);
			}

			if (betOptions.isBetOption(PlayerActionData.ACTION_BET))
			{
				options[2] = COMMAND_BET;
			}
			else if (betOptions.isBetOption(PlayerActionData.ACTION_RAISE))
			{
				options[2] = COMMAND_RAISE;				
			}
		}
		
		// A new mode or a still pending switch forces a rebuild, and resetAllOptions also drops
		// the armed pre command and its toggle.
		boolean panelModeChanged = mode != panelMode || switchToMode != NO_SWITCH;
		
		if (panelModeChanged)
		{
			resetAllOptions();
		}
		
		setCommandsNormalOptions(options);
		
		// With the mode unchanged and normal, any index where options differs from the normal row
		// also counts as a change, so setPanelMode slides the bar out and back.
		if (!panelModeChanged && panelMode == PANEL_MODE_NORMAL)
		{
			for (int i = 0; i < options.length; i++)
			{
				if (options[i] != commandPanelOptions[PANEL_MODE_NORMAL][i])
				{
					panelModeChanged = true;
					break;
				}
			}
		}
		
		if (panelModeChanged)
		{
			setPanelMode(mode);
		}
	}
	
	private void setPanelMoveUp (boolean up)
	{
		// Acts when the direction changes or a switch is pending; otherwise a repeat call does
		// nothing.
		if (panelMoveUp != up || switchToMode != panelMode)
		{
			panelMoveUp = up;
			
			int yDest;
			// Up rests the bar's bottom on the canvas bottom; down puts it one bar height below,
			// off screen.
			if (up)
			{
				yDest = canvasSettings.getFullCanvasHeight() - rect.height;
			}
			else
			{
				yDest = canvasSettings.getFullCanvasHeight() + rect.height;
			}
			
			if (yDest != rect.top && btnRects != null)
			{
				// The slide is animated with the three-argument moveToPoint, keeping x at slot 0's
				// left.
				moveToPoint(btnRects[PANEL_MODE_NORMAL][0].left, yDest, 6);
			}
			else
			{
				// Already in place or not laid out, so no slide runs; the flag lets the next
				// onProcess apply switchToMode at once.
				didJustRun = true;
			}
		}
	}
	
	@Override
	public void onProcess(long now)
	{
		// Reached on the first frame after a downward slide ends, because didJustRun still holds
		// the previous frame's isOnRunToPoint; the bar slides back up only if the player can act:
		// in game with bet options for normal, in game with a positive balance for pre.
		if (!isOnRunToPoint() && didJustRun && !panelMoveUp)
		{
			switch (switchToMode)
			{
			case PANEL_MODE_NORMAL:
				panelMode = PANEL_MODE_NORMAL;
				
				if (gameThread.isMyPlayerInGame() && betOptions != null)
				{
					setPanelMoveUp(true);
				}
				break;
				
			case PANEL_MODE_PRE:
				panelMode = PANEL_MODE_PRE;
				
				if (gameThread.isMyPlayerInGame() && gameThread.getMyPlayerOnTable().getPlayerData().balance > 0)
				{
					setPanelMoveUp(true);
				}
				break;
				
			case PANEL_MODE_NONE:
				panelMode = PANEL_MODE_NONE;
				break;
				
			default:
				break;
			}
			
			// Cleared even when the bar stays down, so each switch is applied once.
			switchToMode = NO_SWITCH;
		}
		
		if (btnShowPressedDelay > 0 && btnShowPressedDelay < now)
		{
			setBtnPressedIndx(NO_SWITCH);
		}
		
		// Read after the switch check so the next frame sees whether this one was sliding.
		didJustRun = isOnRunToPoint();
		
		super.onProcess(now);
	}
	
	@Override
	public void onDraw(Canvas g, Rectangle intersectRect, Rectangle returnRect, Paint paint)
	{
		// Nothing is drawn while hidden or before initPosition.
		if (panelMode != PANEL_MODE_NONE && this.btnRects != null)
		{
			resetClip(g);
			
			int drawingState;
			for (int i = 0; i < commandPanelOptions[panelMode].length; i++)
			{
				// Only the tapped slot draws a pressed background; the stub has no pressed image
				// and is never tapped.
				drawingState = btnPressedIndx == i ? BUTTON_STATE_PRESSED : BUTTON_STATE_NORMAL;
				g.drawBitmap(btnBGimg[panelMode][i][drawingState], btnRects[panelMode][i].left, rect.top, paint);
				
				if (commandPanelOptions[panelMode][i] != NO_SWITCH)
				{
					// Labels stay pressed while a pre command is toggled on; the slot's command
					// value picks the image, drawn at the slot rect's top while backgrounds use
					// the component's top.
					drawingState = (btnPressedIndx == i || btnToggeledIndx == i) ? BUTTON_STATE_PRESSED : BUTTON_STATE_NORMAL;
					
					Bitmap textImg = btnTextimg[panelMode] [commandPanelOptions[panelMode][i]] [drawingState];
					g.drawBitmap(textImg, btnRects[panelMode][i].left, btnRects[panelMode][i].top, null);
				}
			}
			
			// The timer text is refreshed each frame from the player's current timer string.
			if (panelMode == PANEL_MODE_NORMAL)
			{
				RPCPlayer player = gameThread.getMyPlayerOnTable();
				
				if (player != null)
				{
					playerTimer.setText(player.getTimerAsString());
					playerTimer.onDraw(g, null, returnRect, paint);
				}
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean handled = false;
		
		// Touches are ignored while sliding or hidden, or without the rects initPosition builds.
		// PANEL_MODE_NONE is not a valid array index.
		if (isOnRunToPoint() || panelMode == PANEL_MODE_NONE || btnRects == null)
		{
			return handled;
		}
		
		int action = event.getAction();
		
		int px = (int)event.getX();
		int py = (int)event.getY();
		
		// Only the down event acts, so a tap fires at once and moves or ups are ignored.
		if (action == MotionEvent.ACTION_DOWN)
		{
			for (int i = 0 ; i < btnRects[panelMode].length; i++)
			{
				//the center slot is the stub, not a button
				if (btnRects[panelMode][i].contains(px, py) && i != COMMAND_CHECK)
				{
					if (panelMode == PANEL_MODE_NORMAL)
					{
						handled = onOptionSelected(commandPanelOptions[panelMode][i]);
					}
					else
					{
						handled = onPreOptionSelected(commandPanelOptions[panelMode][i]);
						if (handled)
						{
							// Tapping the toggled slot again clears it, in step with
							// onPreOptionSelected clearing preCommand; tapping another slot moves
							// the toggle.
							btnToggeledIndx = btnToggeledIndx == i ? NO_SWITCH : i;
						}
					}
					if (handled)
					{
						// Only handled taps flash pressed; the empty normal slot 0 returns false
						// from onOptionSelected.
						setBtnPressedIndx(i);
					}
					break;
				}
			}
		}
		
		return handled;
	}
	
	private boolean onOptionSelected (int optionSelected)
	{
		boolean handled = false;
		AppManager app = AppManager.getInstance();
		ApplicationAPI api = app.api;
		
		switch (optionSelected)
		{
		case COMMAND_RAISE:
		case COMMAND_BET:
			// Bet and raise only open the popup with betOptions minRaise and maxRaise, so the
			// panel stays up; betOptions must be non-null here.
			gameThread.setRaisePopup(betOptions.minRaise, betOptions.maxRaise, optionSelected == RPCBetCommandsPanel.COMMAND_RAISE ? 2 : 3, 0);
			handled = true;
			break;

		case COMMAND_FOLD:
			api.fold();
			handled = true;
			break;
			
		case COMMAND_CHECK:
			api.check();
			handled = true;
			break;

		case COMMAND_CALL:
			api.call();
			handled = true;
			break;
		
		}
		
		// Fold, check and call end the turn: the bar slides away to PANEL_MODE_NONE, the timer
		// resets and the call-to text clears; unknown values such as NO_SWITCH leave handled
		// false.
		if (handled && optionSelected != COMMAND_RAISE && optionSelected != COMMAND_BET)
		{
			setPanelMode(PANEL_MODE_NONE);
			
			RPCPlayer currentPlayer = gameThread.getMyPlayerOnTable();
			if (currentPlayer != null)
			{
				currentPlayer.resetTimer();
			}
			
			gameThread.descriptionCallTo.setText(null);

		}
		
		return handled;
	}
	
	private boolean onPreOptionSelected (int optionSelected)
	{
		boolean handled = false;
		
		// An unset preCommand is NO_SWITCH, the same value as the stub slot, so a touch
		// reaching here from the stub would count as handled.
		if (optionSelected == preCommand)
		{
			preCommand = NO_SWITCH;
			handled = true;
		}
		else
		{
			// Any pre command replaces the armed one; other values are not handled.
			switch (optionSelected)
			{
			case COMMAND_PRE_CHECK:
			case COMMAND_PRE_CALL_ANY:
			case COMMAND_PRE_FOLD:
			case COMMAND_PRE_CHECK_FOLD:
				preCommand = optionSelected;
				handled = true;
				break;
			}		
		}
		
		return handled;
	}
	
	public int getPanelMode()
	{
		// During a pending switch the target is reported, so callers see the mode being switched
		// to.
		return switchToMode != NO_SWITCH ? switchToMode : panelMode;
	}
	
	private void setPanelMode(int mode)
	{
		// Each mode only records the target and slides down, and onProcess swaps it in once down;
		// values outside the three modes are ignored.
		switch (mode)
		{
		
		case PANEL_MODE_NORMAL:
			switchToMode = PANEL_MODE_NORMAL;
			setPanelMoveUp(false);
			break;

		case PANEL_MODE_PRE:
			switchToMode = PANEL_MODE_PRE;
			setPanelMoveUp(false);
			break;

		case PANEL_MODE_NONE:
			switchToMode = PANEL_MODE_NONE;
			setPanelMoveUp(false);
			break;
		}
	}
	
	private void resetAllOptions()
	{
		// The fixed pre row is left alone; only the normal row, the armed pre command and its
		// toggle are cleared.
		preCommand = NO_SWITCH;
		btnToggeledIndx = NO_SWITCH;
		
		for (int i = 0; i < commandPanelOptions[PANEL_MODE_NORMAL].length; i++)
		{
			commandPanelOptions[PANEL_MODE_NORMAL][i] = NO_SWITCH;
		}
	}
}
