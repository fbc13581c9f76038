package com.alnebex.xd_jpqk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the game under Robolectric as a phone would, for tests and the start example. The test
 * class needs
 * <pre>
 * &#64;RunWith(RobolectricTestRunner.class)
 * &#64;GraphicsMode(GraphicsMode.Mode.NATIVE)
 * &#64;Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w320dp-h480dp-mdpi")
 * </pre>
 * start() builds and resumes GMIDlet at 320x480 and creates the surface, so the game's own
 * DrawThread runs; it then draws only the frames a test allows (frames, tap, key). Game state is
 * static and Robolectric does not reset it, so a JVM (test fork) can start the game once.
 * Always stop() at the end.
 */
public class GameRunner {
	/** Longest wait for a batch of frames, beyond 1 s per frame. */
	static final long FRAME_TIMEOUT_MS = 30000;

	public final ActivityController<GMIDlet> controller;
	public final GMIDlet activity;
	public final GCanvas view;
	public final BitmapSurfaceHolder holder;

	private GameRunner() {
		// A context that is already set means an earlier start in this JVM.
		if (GMIDlet.context != null)
			throw new IllegalStateException("the game already ran in this JVM: its static state is not reset; "
					+ "start it once per test fork");
		// lets MediaPlayer.create open the raw music
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(GMIDlet.class).setup();
		activity = controller.get();
		view = GCanvas.me;
		// The cast holds only with the shadows config given in the class comment.
		holder = (BitmapSurfaceHolder) view.getHolder();
		// Called after setup, so the view's callbacks are already registered when it fires.
		holder.fireCreated();
	}

	public static GameRunner start() {
		return new GameRunner();
	}

	public static int status() {
		return GCanvas.gameStatus;
	}

	/** Lets the DrawThread draw n frames and waits for them; then runs what was posted to the UI thread. */
	public void frames(int n) {
		// The target is taken before permits are released, so the thread cannot post a frame that
		// escapes the count.
		int target = holder.posted + n;
		holder.allowFrames(n);
		try {
			// For example, 5 frames allow 30 s + 5 s = 35 s.
			if (!holder.awaitPosted(target, FRAME_TIMEOUT_MS + 1000L * n))
				throw new AssertionError("the draw thread posted " + holder.posted + " of " + target + " frames");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Runs what the game posted to the UI thread during those frames.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws frames until cond holds, at most max; true if it held. */
	public boolean framesUntil(BooleanSupplier cond, int max) {
		for (int i = 0; i < max && !cond.getAsBoolean(); i++)
			frames(1);
		// Checked once more after the loop, so a condition met on the last frame still counts.
		return cond.getAsBoolean();
	}

	/** A finger on the 320x480 screen: press, one frame, release (as MotionEvents to the view). */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// One frame between press and release, so the game's loop sees the finger down.
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private long downTime;

	/** One MotionEvent (ACTION_DOWN, ACTION_MOVE or ACTION_UP) dispatched to the game's view. */
	public void touch(int action, int x, int y) {
		// Moves the clock on by 50 ms, so each event is timed after the one before it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A key pressed and released, dispatched through the window as a device key. */
	public void key(int keyCode) {
		View decor = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		decor.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		decor.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
	}

	/**
	 * The player leaves the game and comes back: the surface goes (the DrawThread ends), then is
	 * made again, its first nullCanvases locks giving no canvas, as a surface not ready yet.
	 */
	public void leaveAndReturn(int nullCanvases) {
		Thread old = holder.drawer;
		controller.pause();
		holder.fireDestroyed();
		holder.allowFrames(1);// the frame the old thread may wait for before it sees the flag
		try {
			// Waits at most 5 s. Nothing checks whether the old thread ended.
			old.join(5000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Removes the permit the old thread left unused, so the new thread waits for frames the
		// test allows.
		holder.drainFrames();
		// Set before the new DrawThread starts, so its first locks already see the count.
		holder.nullCanvases = nullCanvases;
		controller.resume();
		holder.fireCreated();
	}

	/** Draws frames until the player walks the map again, tapping talks, story texts and info boxes away. */
	public void play() {
		for (int i = 0; i < 200; i++) {
			frames(5);
			if (GameRunner.status() == GCanvas.ST_PLAY && GCanvas.systemEvent == 0 && Script.isUserCtrl) {
				frames(20);
				if (GameRunner.status() == GCanvas.ST_PLAY && GCanvas.systemEvent == 0 && Script.isUserCtrl)
					return;
			} else if (GCanvas.systemEvent == 3)
				tap(290, 450);
			else if (GCanvas.systemEvent != 0)
				tap(160, 300);
		}
		throw new AssertionError("no free play, state " + GameRunner.status());
	}

	/** Writes the last frame to <build dir>/screens/<name>.png. */
	public File png(String name) {
		File f = new File(screensDir(), name + ".png");
		try (OutputStream out = new FileOutputStream(f)) {
			holder.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return f;
	}

	/** The build dir is the parent of test-classes, where robolectric.properties was copied. */
	static File screensDir() {
		File dir;
		try {
			dir = new File(GameRunner.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile();
		} catch (Exception e) {
			// Used when the resource is not on the classpath as a file.
			dir = new File("target");
		}
		dir = new File(dir, "screens");
		dir.mkdirs();
		return dir;
	}

	/** Ends the DrawThread: the surface goes away (as the game expects) and the holder runs free. */
	public void stop() {
		// Comes first, so the thread cannot sit blocked in lockCanvas while the surface goes away.
		holder.runFree();
		try {
			holder.fireDestroyed();
		} catch (RuntimeException e) {
			// the loop flag is cleared first, so the thread still ends after a failure here
			System.err.println("surfaceDestroyed: " + e);
		}
		Thread t = holder.drawer;
		if (t != null) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Still alive after 5 s is a failure, so a hung DrawThread does not outlive the tests
			// unnoticed.
			if (t.isAlive())
				throw new AssertionError("the draw thread did not stop");
		}
	}
}
