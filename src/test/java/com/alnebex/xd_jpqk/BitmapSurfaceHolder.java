package com.alnebex.xd_jpqk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The surface a phone would give: lockCanvas hands out a Canvas over one w x h bitmap. Each
 * lockCanvas waits for a frame allowed by allowFrames (so a test steps the game's own DrawThread
 * frame by frame) unless the holder runs free.
 */
public class BitmapSurfaceHolder implements SurfaceHolder {
	public final int width, height;
	public final Bitmap frame;
	/** Frames posted so far. */
	public volatile int posted;
	/** The thread that last locked the canvas (the game's DrawThread). */
	public volatile Thread drawer;
	/**
	 * Set by the test thread and read by the DrawThread, hence volatile.
	 */
	private volatile boolean free;
	/** lockCanvas gives null this many times, as a surface that is not ready yet. */
	public volatile int nullCanvases;
	/**
	 * Starts at 0, so no frame is drawn before allowFrames.
	 */
	private final Semaphore allowed = new Semaphore(0);
	private final List<Callback> callbacks = new CopyOnWriteArrayList<>();

	public BitmapSurfaceHolder(int width, int height) {
		this.width = width;
		this.height = height;
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/** Calls surfaceCreated and surfaceChanged on every callback (GCanvas starts its DrawThread). */
	public void fireCreated() {
		for (Callback c : callbacks) {
			c.surfaceCreated(this);
			c.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
		}
	}

	public void fireDestroyed() {
		for (Callback c : callbacks)
			c.surfaceDestroyed(this);
	}

	public void allowFrames(int n) {
		allowed.release(n);
	}

	/** Takes back frames allowed but not drawn (by a thread that left its loop first). */
	public void drainFrames() {
		allowed.drainPermits();
	}

	/** Lets lockCanvas return at once from now on (used to let a thread leave its loop). */
	public void runFree() {
		free = true;
	}

	/** Waits until at least n frames have been posted; false on timeout. */
	public synchronized boolean awaitPosted(int n, long timeoutMs) throws InterruptedException {
		// The deadline is fixed once, so wake-ups without a new frame do not stretch the timeout.
		long end = System.currentTimeMillis() + timeoutMs;
		while (posted < n) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return false;
			// Woken by notifyAll in unlockCanvasAndPost.
			wait(left);
		}
		return true;
	}

	@Override
	public Canvas lockCanvas() {
		// Recorded before the null-canvas branch, so a thread that only gets null canvases is
		// still known.
		drawer = Thread.currentThread();
		if (nullCanvases > 0) {
			nullCanvases--;
			return null;
		}
		// Polls every 20 ms, so a runFree call takes effect within about 20 ms even when no permit
		// is left.
		while (!free) {
			try {
				if (allowed.tryAcquire(20, TimeUnit.MILLISECONDS))
					break;
			} catch (InterruptedException e) {
				// keep waiting: the game's loop would carry on with the old canvas otherwise
			}
		}
		// Every canvas draws into the same bitmap, so frame always holds the last drawn picture.
		return new Canvas(frame);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public synchronized void unlockCanvasAndPost(Canvas canvas) {
		// Synchronized with awaitPosted, so the waiter sees the count and is notified.
		posted++;
		notifyAll();
	}

	@Override
	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	@Override
	public void removeCallback(Callback callback) {
		callbacks.remove(callback);
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, width, height);
	}
}
