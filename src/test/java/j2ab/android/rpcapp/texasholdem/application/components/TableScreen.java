/*
 * Drives the table screen of a `GameActivity` the way a finger would. Control positions are
 * computed from the art's decoded sizes plus offsets read from resources and the rects the game
 * thread holds. Each tap is then dispatched as `MotionEvent`s to the window and followed by a
 * pump. The static methods walk from the main menu to a seat in order: `openTournamentTables`,
 * then `seatAt`, or `clickRow` and `await`. The instance methods poll the game thread's state
 * through the driver until a condition holds or the time runs out.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nortezo.infra.ui.geom.Rectangle;
import com.nortezo.infra.utils.SoundManager;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.AppDriver;
import j2ab.android.rpcapp.texasholdem.application.screens.CategoryListActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.GameActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.TableListActivity;

import java.lang.reflect.Field;

/** The table screen as a user touches it: taps on its canvas, where the art puts each control. */
class TableScreen {

	final AppDriver driver;
	final GameActivity game;
	/**
	 * The game thread holds both the table state the tests check and the rects of the drawn
	 * controls that taps aim at.
	 */
	final RPCGameView.GameThread table;

	private TableScreen(AppDriver driver, GameActivity game) {
		this.driver = driver;
		this.game = game;
		this.table = game.getGameThread();
	}

	/** From the main menu: Play, the first tournament type, its list of tables. */
	static TableListActivity openTournamentTables(AppDriver driver) {
		driver.clickRow(0);
		CategoryListActivity types = driver.waitFor(CategoryListActivity.class, 5000);
		driver.await(() -> types.getListView().getChildCount() > 0, 10000);
		driver.clickRow(0);
		TableListActivity tables = driver.waitFor(TableListActivity.class, 5000);
		driver.await(() -> tables.getListView().getChildCount() > 0, 10000);
		return tables;
	}

	/** The table screen that opens now, once it shows the table or the buy-in. */
	static TableScreen await(AppDriver driver) {
		TableScreen screen = new TableScreen(driver, driver.waitFor(GameActivity.class, 30000));
		// The screen is ready once either the buy-in slider is up or table data with seated
		// players has arrived. The 300 ms pump afterwards lets the first frames settle.
		driver.await(() -> screen.table.rpcScrollBar.isVisible()
				|| screen.table.tableData != null && screen.table.getNumOfPlayersOnTable() > 0, 10000);
		driver.pumpFor(300);
		return screen;
	}

	/** Taps a row of the tables list and buys in. */
	static TableScreen seatAt(AppDriver driver, int row) {
		driver.clickRow(row);
		TableScreen screen = await(driver);
		screen.tapSlider(true);
		screen.awaitSeated();
		// Returns only when every seat is taken, so tests start at a full table.
		driver.await(() -> screen.table.getNumOfPlayersOnTable() == screen.table.rpcPlayers.length, 10000);
		return screen;
	}

	/** Waits until the own player sits with chips. */
	RPCPlayer awaitSeated() {
		// Both checks are needed: the own player appears before the buy-in is applied, with a
		// balance of 0.
		driver.await(() -> me() != null && me().getPlayerData().balance > 0, 10000);
		return me();
	}

	RPCPlayer me() {
		return table.getMyPlayerOnTable(true);
	}

	void awaitMyTurn() {
		awaitPanel(0);
	}

	/** Waits until the bet panel is up in that mode: 0 the player's turn, 1 the early choices. */
	void awaitPanel(int mode) {
		// The panel must be in the asked mode, done sliding in, and have its top inside the
		// canvas. Otherwise a tap could hit where the panel is not yet drawn.
		driver.await(() -> table.rpcBetCommands.getPanelMode() == mode && !table.rpcBetCommands.isOnRunToPoint()
				&& table.rpcBetCommands.rect.top < table.getFullCanvasHeight(), 30000);
	}

	/** Taps OK (or the cancel X) of the slider. */
	void tapSlider(boolean ok) {
		Resources res = game.getResources();
		BitmapFactory.Options size = bounds(ok ? R.drawable.raise_v : R.drawable.raise_x);
		Rectangle bar = table.rpcScrollBar.rect;
		int xOffset = res.getInteger(R.attr.SCROLL_BAR_BUTTONS_X_OFFSET);
		// OK is inset from the bar's right end and cancel from its left end. Example: a bar at
		// left 0, width 400, offset 10 and a button 40 wide puts OK at x 370 and cancel at x 30.
		int x = ok ? bar.left + bar.width - xOffset - size.outWidth / 2 : bar.left + xOffset + size.outWidth / 2;
		// The buttons sit above the knob's top by the y offset. The tap aims at the button's
		// vertical middle.
		int y = bar.top + res.getInteger(R.attr.KNOB_TOP) - res.getInteger(R.attr.SCROLL_BAR_BUTTONS_Y_OFFSET) - size.outHeight / 2;
		tap(x, y);
	}

	/** Drags the slider's knob to the right end of its track. */
	void dragSliderToEnd() {
		Resources res = game.getResources();
		Rectangle bar = table.rpcScrollBar.rect;
		int y = bar.top + res.getInteger(R.attr.KNOB_TOP) + bounds(R.drawable.slider).outHeight / 2;
		// x is the last pixel before the knob offset at the right end. The touch goes down 20 px
		// to the left of it, so the move is a real drag.
		int x = bar.left + bar.width - res.getInteger(R.attr.KNOB_X_OFFSET) - 1;
		touch(MotionEvent.ACTION_DOWN, x - 20, y);
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		driver.pump();
	}

	/** Taps a slot of the bet panel: 0 timer, 1 fold, 2 the stub, 3 check or call, 4 bet or raise. */
	void tapPanel(int slot) {
		int[] widths = { bounds(R.drawable.btn_left).outWidth, bounds(R.drawable.btn_center_left).outWidth, 0,
				bounds(R.drawable.btn_center_right).outWidth, bounds(R.drawable.btn_right).outWidth };
		// The middle slot takes whatever width the four images leave. Example: a canvas 480 wide
		// with widths 80, 90, 90 and 80 gives 140. Slot 3 is then tapped at left + 80 + 90 + 140 +
		// 45.
		widths[2] = table.getFullCanvasWidth() - widths[0] - widths[1] - widths[3] - widths[4];
		int x = table.rpcBetCommands.rect.left;
		for (int i = 0; i < slot; i++) {
			x += widths[i];
		}
		tap(x + widths[slot] / 2, table.rpcBetCommands.rect.top + table.rpcBetCommands.rect.height / 2);
	}

	/** Taps the middle of a seat. */
	void tapSeat(int seat) {
		Rectangle rect = table.rpcPlayers[seat].rect;
		tap(rect.left + rect.width / 2, rect.top + rect.height / 2);
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		driver.pump();
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down and move events of a gesture get their own timestamps. The decor view routes them
		// through the whole window, as a real touch would be routed.
		game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The sound pool the table plays its sounds with. */
	SoundPool sounds() {
		try {
			// `playerPool` is a private field of `SoundManager`, read by reflection. If it is
			// renamed, this throws `IllegalStateException`.
			Field field = SoundManager.class.getDeclaredField("playerPool");
			field.setAccessible(true);
			return (SoundPool) field.get(table.soundManager);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private BitmapFactory.Options bounds(int drawable) {
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Only `outWidth` and `outHeight` are filled and no bitmap is built. The sizes are those
		// the resources give on this device.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(game.getResources(), drawable, size);
		return size;
	}
}
