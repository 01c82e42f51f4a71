/*
 * Named worker thread that parks on bit flags: waitFor blocks until wakeUp sets a matching bit.
 * killProcess marks shutdown, sets every flag bit and joins the thread.
 */
package com.nortezo.infra.logic;

import com.nortezo.infra.utils.MyLog;

public abstract class Process extends Thread {
	private static final int FLAG_ALL = 0x7FFFFFFF;
	
	public Process(String i_name) {
		super(i_name);
	}
	
	@Override
	public abstract void run();
	
	public boolean waitFor(int flag) {
		synchronized (syncObj) {
			// Any set bit of flag ends the wait. Bits are never cleared here, so later waits on
			// the same bits return at once, and a flag of 0 waits forever.
			while ((processFlags & flag) == 0) {
				try {
					syncObj.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return !isKillProcess;
		}
	}

	public void wakeUp(int flag) {
		synchronized (syncObj) {
			processFlags |= flag;
			syncObj.notifyAll();
		}
	}
	
	public void killProcess() {
		isKillProcess = true;
		wakeUp(FLAG_ALL);

		MyLog.printLog(this, "killProcess() before join");

		try {
			// Blocks until run ends, so this must not be called from the process's own thread.
			join();
		} catch (InterruptedException e) {
			MyLog.printException(this, e, "closeConnection while runner.join()");
		}

		MyLog.printLog(this, "killProcess() after while");
	}
	
	protected boolean isKillProcess = false;
	
	// Members---------------------------------------------------------------------

	private Object syncObj = new Object();

	private int processFlags;

}
