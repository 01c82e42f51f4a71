/*
 * Lets the user turn sound and vibration on or off with two radio groups whose labels come from
 * the translation store. Each group starts checked from the current SoundManager or AppUtils
 * state. Changes are held only in soundSelection and vibrationSelection until Save applies them.
 * Save sets sound, stores the sound choice as a single byte under "Sound", sets vibration, and
 * closes the screen. Back closes without applying anything.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortezo.infra.utils.MyLog;
import com.nortezo.infra.utils.SoundManager;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.utils.AppUtils;
import j2ab.android.rpcapp.utils.DataStoredManager;

public class SoundAndVibrationActivity extends ApplicationActivity {
	Context mContext;
	/**
	 * Pending choices from the radio groups. Nothing outside this screen sees them until Save is
	 * pressed.
	 */
	boolean soundSelection;
	boolean vibrationSelection;
	/**
	 * One holder reused for each translated label in turn.
	 */
	String textTranslate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		mContext = this;
		setContentView(R.layout.sound_vibration_layout);
		
		DataStoredManager db = AppManager.getInstance().db;
		
		textTranslate = db.getTranslation("SOUND_TEXT");
		TextView tvTitle = (TextView) findViewById(R.id.SetSoundText);
		tvTitle.setText(textTranslate);
		
		textTranslate = db.getTranslation("OPTION_ON");
		TextView tvSoundOn = (TextView) findViewById(R.id.SoundOn);
		tvSoundOn.setText(textTranslate);
		
		textTranslate = db.getTranslation("OPTION_OFF");
		TextView tvSoundOff = (TextView) findViewById(R.id.SoundOff);
		tvSoundOff.setText(textTranslate);
		
		RadioButton rbSound;
		// Only one of the two buttons is checked, so the group opens showing the live setting.
		if(SoundManager.isSoundEnabled())
		{
			soundSelection = true;
			rbSound = (RadioButton)findViewById(R.id.SoundOn);
			rbSound.setChecked(true);
		}
		else
		{
			soundSelection = false;
			rbSound = (RadioButton)findViewById(R.id.SoundOff);
			rbSound.setChecked(true);
		}
        RadioGroup rgSound = (RadioGroup) findViewById(R.id.SetSound);
        rgSound.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					// Any checked id other than SoundOn's counts as off.
					int soundSelected = group.getCheckedRadioButtonId();
					RadioButton rbSoundOn = (RadioButton)findViewById(R.id.SoundOn);
					RadioButton rbSoundOff = (RadioButton)findViewById(R.id.SoundOff);
					
					if(soundSelected == rbSoundOn.getId())
					{
						soundSelection = true;
						// Both buttons are set explicitly, which keeps exactly one checked.
						rbSoundOn.setChecked(true);
						rbSoundOff.setChecked(false);
					}
					else
					{
						soundSelection = false;
						rbSoundOn.setChecked(false);
						rbSoundOff.setChecked(true);
					}
					
					// SoundManager is not changed until Save, so this logs the old setting, not
					// the new choice.
					MyLog.printLog(this,"isSoundEnabled:  "+SoundManager.isSoundEnabled());
					
				}
        	
        });
        
        textTranslate = db.getTranslation("VIBRATION_TEXT");
		TextView tvVibrate = (TextView) findViewById(R.id.SetVibrationText);
		tvVibrate.setText(textTranslate);
		
		textTranslate = db.getTranslation("OPTION_ON");
		TextView tvVibrateOn = (TextView) findViewById(R.id.VibrationOn);
		tvVibrateOn.setText(textTranslate);
		
		textTranslate = db.getTranslation("OPTION_OFF");
		TextView tvVibrateOff = (TextView) findViewById(R.id.VibrationOff);
		tvVibrateOff.setText(textTranslate);
		
		RadioButton rbVibration;
		if(AppUtils.isVibrationEnabled())
		{
			vibrationSelection = true;
			rbVibration = (RadioButton)findViewById(R.id.VibrationOn);
			rbVibration.setChecked(true);
		}
		else
		{
			vibrationSelection = false;
			rbVibration = (RadioButton)findViewById(R.id.VibrationOff);
			rbVibration.setChecked(true);
		}
        RadioGroup rgVibrate = (RadioGroup) findViewById(R.id.SetVibration);
        rgVibrate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					int vibrateSelected = group.getCheckedRadioButtonId();
					RadioButton rbvibrateOn = (RadioButton)findViewById(R.id.VibrationOn);
					RadioButton rbvibrateOff = (RadioButton)findViewById(R.id.VibrationOff);
					
					// Any checked id other than VibrationOn's counts as off.
					if(vibrateSelected == rbvibrateOn.getId())
					{
						vibrationSelection = true;
						rbvibrateOn.setChecked(true);
						rbvibrateOff.setChecked(false);
					}
					else
					{
						vibrationSelection = false;
						rbvibrateOn.setChecked(false);
						rbvibrateOff.setChecked(true);
					}
					
					// AppUtils is only updated on Save, so this shows the setting before the
					// change.
					MyLog.printLog(this,"isVibrationEnabled:  "+AppUtils.isVibrationEnabled());
					
				}
        	
        });
        
        textTranslate = db.getTranslation("BUTTON_SAVE");
		Button save = (Button) findViewById(R.id.SaveSettings);
		save.setText(textTranslate);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				SoundManager.setSoundEnabled(soundSelection);
				// Maps the choice to 1 for on and 0 for off. For example, sound on stores the
				// array {1}.
				byte soundByte = (byte)(soundSelection? 1  : 0);				
				AppManager.getInstance().db.update("Sound",new byte[]{soundByte});
				// Vibration is passed only to AppUtils. Unlike sound, no db.update call is made
				// for it here.
				AppUtils.setVibrationEnabled(vibrationSelection);
				
				finish();
			}
		});
		
		textTranslate = db.getTranslation("BUTTON_BACK");
		Button back = (Button) findViewById(R.id.btnBack);
		back.setText(textTranslate);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Closing without applying drops the pending selections, because they lived only
				// in this activity's fields.
				finish();
			}
		});
        
	}
}
