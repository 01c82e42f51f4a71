/*
 * Base for units of work that run either on the caller's thread or on a new thread, chosen once at
 * construction. Subclasses supply runAction, and callers go through activate. activate either
 * calls runAction directly or starts a Thread on this object, so run calls it. The integer event
 * codes and sentinels below are shared with subclasses.
 */
package com.nortezo.infra.logic;

public abstract class Action implements Runnable {
	/**
	 * Sentinel for no event. It is Integer.MIN_VALUE so it cannot collide with the small positive
	 * codes 0x01 to 0x15 below.
	 */
	public static final int ACTION_EVENT_NOEVENT = Integer.MIN_VALUE;
	public static final int ACTION_EVENT_KEY0 = 0x01;
	public static final int ACTION_EVENT_KEY1 = 0x02;
	public static final int ACTION_EVENT_KEY2 = 0x03;
	public static final int ACTION_EVENT_KEY3 = 0x04;
	public static final int ACTION_EVENT_KEY4 = 0x05;
	public static final int ACTION_EVENT_KEY5 = 0x06;
	public static final int ACTION_EVENT_KEY6 = 0x07;
	public static final int ACTION_EVENT_KEY7 = 0x08;
	public static final int ACTION_EVENT_KEY8 = 0x09;
	public static final int ACTION_EVENT_KEY9 = 0x0A;
	public static final int ACTION_EVENT_KEYOK = 0x0B;
	public static final int ACTION_EVENT_ANYKEY = 0x0C;
	public static final int ACTION_EVENT_KEYUP = 0x0D;
	public static final int ACTION_EVENT_KEYDOWN = 0x0E;
	public static final int ACTION_EVENT_ON_TOUCH = 0x0F;
	public static final int ACTION_EVENT_ON_ENTER = 0x10;
	public static final int ACTION_EVENT_ON_CREATE = 0x11;
	public static final int ACTION_EVENT_ON_FOCUSED = 0x12;
	public static final int ACTION_EVENT_KEYLEFT = 0x13;
	public static final int ACTION_EVENT_KEYRIGHT = 0x14;
	public static final int ACTION_EVENT_ON_PROCESS = 0x15;
	
	private int event = ACTION_EVENT_NOEVENT;

	protected static final int NO_TYPE = Integer.MIN_VALUE; 
	// Constructor-----------------------------------------------------------------

	public Action(boolean i_isThread) {
		isThread = i_isThread;
	}

	// Default Actions Methods-----------------------------------------------------
	
	protected abstract boolean runAction();

	// Methods---------------------------------------------------------------------

	public final boolean activate() {
		// In thread mode the result is not awaited: activate returns true as soon as the thread
		// starts, whatever runAction later returns.
		boolean succeed = true;
		
		if (isThread) {
			new Thread(this).start();
		} else {
			succeed = runAction();
		}
		
		return succeed;
	}
	
	@Override
	public void run() {
		runAction();
	}
	
	public int getEvent() {
		return event;
	}
	
	// Members---------------------------------------------------------------------
	protected int type;
	protected boolean isThread;
}
