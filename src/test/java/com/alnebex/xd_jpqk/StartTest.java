package com.alnebex.xd_jpqk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start (logos, sound prompt, loading, main menu), then a purchase that the billing stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w320dp-h480dp-mdpi")
public class StartTest {
	@Test
	public void startsToMenuAndPurchaseEndsUnpaid() {
		GameRunner game = GameRunner.start();
		try {
			assertEquals(320, GMIDlet.screenWidth);
			assertEquals(480, GMIDlet.screenHeight);
			game.frames(1);
			// Statuses run -4 (first logo), -3 (cp logo), -2 (sound prompt), -1 (loading), 2 (main
			// menu), and 99 for the pay screen.
			assertEquals(-4, GameRunner.status());
			// the player leaves on the first logo, before any music, and comes back
			game.leaveAndReturn(0);
			assertTrue("cp logo", game.framesUntil(() -> GameRunner.status() == -3, 30));
			assertTrue("sound prompt", game.framesUntil(() -> GameRunner.status() == -2, 600));
			// The choice takes effect on the press; the release comes a frame later, on the
			// loading screen.
			game.touch(MotionEvent.ACTION_DOWN, 45, 445);
			assertEquals("loading", -1, GameRunner.status());
			game.frames(1);
			game.touch(MotionEvent.ACTION_UP, 45, 445);
			assertTrue("main menu", game.framesUntil(() -> GameRunner.status() == 2, 600));

			// the pay screen as the game opens it for point 0, confirmed
			GCanvas.me.msg.toSendState(0);
			game.frames(1);
			assertEquals(99, GameRunner.status());
			game.tap(45, 445);
			assertEquals(GMessage.SS_WAIT, GMessage.sendState);
			// The refusal is not seen at once: sendState stays SS_WAIT after the tap and only
			// changes within the next 150 frames.
			assertTrue("answer", game.framesUntil(() -> GMessage.sendState != GMessage.SS_WAIT, 150));
			assertEquals(GMessage.SS_FAIL, GMessage.sendState);
			game.tap(160, 240);
			assertEquals(2, GameRunner.status());
			assertEquals(1, GMessage.PPData[0]);
			assertFalse(GCanvas.isFree);
		} finally {
			game.stop();
		}
	}
}
