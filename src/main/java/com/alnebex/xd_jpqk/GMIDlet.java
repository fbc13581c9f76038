package com.alnebex.xd_jpqk;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.webnet.WebNetInterface;

/** The launcher: sets up the statics the game reads and shows GCanvas. */
public class GMIDlet extends Activity {
	static Context context;
	static AudioManager audiomanage;
	static int screenWidth;
	static int screenHeight;
	/** Frame counter, raised by DrawThread every frame. */
	static int gameIndex;
	/** Delay in ms before each loading job; scene/global.dat sets it. */
	static short sleepTime;
	/** Set once the activity has been paused; surfaceCreated then resumes the music. */
	static boolean pauseGameFlag;

	private GCanvas canvas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Tools reads assets and images through this static context.
		context = this;
		// GameUI.MaxVol reads it when GameUI first loads
		audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Billing is set up before GCanvas exists.
		WebNetInterface.Init(new GameCenterEvent());
		canvas = new GCanvas(this);
		setContentView(canvas);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseGameFlag = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return canvas.onKeyDown(keyCode, event);
	}

	/** Hands the purchase to the billing service; the answer comes back through GameCenterEvent.SendSMSCB. */
	static void sendSms(int id, String mark) {
		WebNetInterface.SMSBillingPoint(id, mark);
	}

	/** The promotion button on the main menu: the code names no target, so the game stays on the menu. */
	static void download() {
		Log.v("GMIDlet", "download");
	}

	/**
	 * Called by the quit screen every frame: finishes the activity on the UI thread and ends the
	 * process, as all game state is static (under Robolectric killProcess is only recorded).
	 */
	static void quitApp() {
		final Activity a = (Activity) context;
		a.runOnUiThread(new Runnable() {
			public void run() {
				// quitApp posts every frame, so later posts find the activity finishing and do
				// nothing.
				if (!a.isFinishing()) {
					a.finish();
					Process.killProcess(Process.myPid());
				}
			}
		});
	}
}
