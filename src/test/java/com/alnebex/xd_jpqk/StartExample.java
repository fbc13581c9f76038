package com.alnebex.xd_jpqk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: runs the game and plays the steps given as -Dsteps="...", separated by
 * spaces or ';':
 * <ul>
 * <li>{@code n}: draw n frames;</li>
 * <li>{@code x,y} or {@code x,y,n}: tap at (x,y) on the 320x480 screen, then draw n frames (1);</li>
 * <li>{@code k:code} or {@code k:code,n}: press and release the key with that KeyEvent code,
 * then draw n frames (1).</li>
 * </ul>
 * After each step it prints GCanvas.gameStatus and writes the screen to
 * &lt;build dir&gt;/screens/start-NN.png. Not run by the normal test run (its name ends in neither Test nor Tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w320dp-h480dp-mdpi")
public class StartExample {
	@Test
	public void run() {
		// Without steps, one frame is drawn; trimming keeps a leading separator from adding an
		// empty step.
		String[] steps = System.getProperty("steps", "1").trim().split("[\\s;]+");
		GameRunner game = GameRunner.start();
		try {
			for (int i = 0; i < steps.length; i++) {
				String s = steps[i];
				// An empty property still gives one empty step, which is skipped.
				if (s.isEmpty())
					continue;
				// "k:" goes before the split, so p[0] is the key code.
				String[] p = s.replaceFirst("^k:", "").split(",");
				int frames = 1;
				if (s.startsWith("k:")) {
					game.key(Integer.parseInt(p[0]));
					if (p.length > 1)
						frames = Integer.parseInt(p[1]);
				} else if (p.length == 1) {
					frames = Integer.parseInt(p[0]);
				} else {
					game.tap(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
					if (p.length > 2)
						frames = Integer.parseInt(p[2]);
				}
				game.frames(frames);
				// Status and frame count after the step's frames, with the result of writing that
				// step's screen.
				System.out.println(String.format("step %d %-12s gameStatus=%d frame=%d %s", i + 1, s,
						GameRunner.status(), game.holder.posted, game.png(String.format("start-%02d", i + 1))));
			}
		} finally {
			game.stop();
		}
	}
}
