/*
 * Wraps one SoundPool on the music stream that loads every given raw resource at construction and
 * then plays, stops or pauses each by its index into that array. The enable flag is static, so
 * turning sound off affects every instance.
 */
package com.nortezo.infra.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
	private SoundPool playerPool;
	private int[] soundIds;
	/**
	 * Slot i holds the stream that the last play of resIds[i] returned, which stop and pause take.
	 */
	private int[] playing;
	private static boolean isSoundEnabled=true;
	
	/**
	 * priority must be at least as long as resIds. simStreams caps how many sounds play at once.
	 */
	public SoundManager(Context ctx,int[] resIds,int[] priority,int simStreams){
		playerPool=new SoundPool(simStreams,AudioManager.STREAM_MUSIC,0);
		soundIds= new int[resIds.length];
		playing= new int[resIds.length];
		int i=0;
		for(i=0;i<soundIds.length;i++){
		soundIds[i]=playerPool.load(ctx,resIds[i], priority[i]);
		}
	}
	
	public int play(int soundIndex,boolean startFromBeginning){
		return play(soundIndex,startFromBeginning,0);
	}
	
	/**
	 * soundIndex indexes the constructor's resIds. Returns 0 when sound is disabled or playback
	 * fails.
	 */
	public int play(int soundIndex,boolean startFromBeginning,int loopNumber){

		
		int r=0;
		if(isSoundEnabled){
			// Plays at 0.99 volume on both channels at normal rate. loopNumber 0 plays once and -1
			// loops until stopped.
			r=playerPool.play(soundIds[soundIndex], 0.99f, 0.99f, 0, loopNumber, 1.0f);	
			playing[soundIndex]=r;
			if(r==0){
				MyLog.printLog("", "cant play a sound !!!!!!!! "+soundIndex);
			}
			
		}
		return r;
	}
	
	
	/**
	 * True stops the last stream recorded for that index and false pauses it. An index never
	 * played still holds the initial 0.
	 */
	public void stopPlayer(int soundIndex,boolean startFromBeginning){
		if(startFromBeginning){
			playerPool.stop(playing[soundIndex]);
		}else{
			playerPool.pause(playing[soundIndex]);
		}
	}
	
	
	/**
	 * Releases the pool, so no play or stop call should follow.
	 */
	public void onDispose(){
		playerPool.release();
	}

	public static boolean isSoundEnabled() {
		return isSoundEnabled;
	}

	public static void setSoundEnabled(boolean isSoundEnabled) {
		SoundManager.isSoundEnabled = isSoundEnabled;
	}
	
	
	
	
}
