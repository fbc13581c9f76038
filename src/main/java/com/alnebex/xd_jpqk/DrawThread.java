/*
 * Render thread that, while isViewOn holds, locks the surface canvas, clears it to black,
 * increments GMIDlet.gameIndex and calls father.paint under a lock on the holder, posting the
 * canvas in finally. The pacing loop is chosen once, from GCanvas.gameStatus when run starts.
 */
package com.alnebex.xd_jpqk;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

public class DrawThread extends Thread {
		boolean flag;
		public static final int FPS = 20;
		long elapsed;
		long lastTime;
		long curTime;
		long startTime;
		int sleepTime = 50;
		long lastDelay;
		long delay;
		SurfaceHolder surfaceHolder;
		boolean isViewOn;
		GCanvas father;
		public DrawThread(GCanvas father, SurfaceHolder surfaceHolder) {
			this.father = father;
			this.surfaceHolder = surfaceHolder;
			this.flag = true;
		}
		
		@Override
		public void run() {
			Canvas canvas = null;
			// ST_PLAY uses a fixed 50 ms frame budget measured after paint. The other statuses
			// throttle before locking the canvas.
			if (GCanvas.gameStatus == GCanvas.ST_PLAY) {
				// isViewOn starts false, so it must be set before start() or the thread ends at
				// once.
				while (isViewOn) {
					if (startTime == 0)
						startTime = System.currentTimeMillis();
					canvas = surfaceHolder.lockCanvas();
					// No canvas while the surface is not ready: try again.
					if (canvas == null)
						continue;
					canvas.drawColor(Color.BLACK);
					GMIDlet.gameIndex++;
					try {
						synchronized (surfaceHolder) {
							father.paint(canvas);
						}
						long endTime = System.currentTimeMillis();
						long costTime = endTime - startTime;
						startTime = endTime;
						// A 30 ms paint sleeps 20 and moves startTime to the planned frame end, so
						// the next cost counts from there; 50 ms or more does not sleep.
						if (costTime < 50) {
							long sleepTime = 50 - costTime;
							startTime += sleepTime;
							//sleep 一段时间
							sleep(sleepTime);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (canvas != null) {
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
				}
			} else {
				while (isViewOn) {
					try {
						curTime = System.currentTimeMillis();
						// lastTime starts at 0, so the first frame is drawn without sleeping; the
						// 50 ms sleepTime gives the 20 FPS pace.
						elapsed = curTime - lastTime;
						lastTime = curTime;
						if (elapsed < sleepTime) {
							//sleep 一段时间
							Thread.sleep(sleepTime - elapsed);
							lastTime += (sleepTime - elapsed);
						}
						// delay and lastDelay keep the two latest frame start times.
						lastDelay = delay;
						delay = lastTime;
						canvas = surfaceHolder.lockCanvas();
						canvas.drawColor(Color.BLACK);
						GMIDlet.gameIndex++;
						synchronized (surfaceHolder) {
							father.paint(canvas);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (canvas != null) {
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
		}
	}
