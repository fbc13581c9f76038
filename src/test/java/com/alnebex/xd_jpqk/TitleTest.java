/*
 * Drives the title screen of one shared game through test methods run in name order, each starting
 * from a main menu that toMenu waits for. The first method starts the game and taps through the
 * sound prompt. Later methods reuse that game, so volume and cursor changes carry over.
 * f_quitAsksFirst stops the game, so it must sort last. Taps at fixed points on the 320x480 screen
 * act as controls: (250,450) steps right, (75,450) steps left, (155,450) confirms and (271,448)
 * goes back.
 */
package com.alnebex.xd_jpqk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.util.Log;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The title-screen jobs, one game for the class: menu, settings, help, about, promo button, quit (last). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w320dp-h480dp-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
	/**
	 * Static so that it outlives the new test instance JUnit makes for each method.
	 */
	static GameRunner game;

	/** The first method starts the game (music on, volume 9); each waits for the ready main menu. */
	@Before
	public void toMenu() {
		if (game == null) {
			game = GameRunner.start();
			assertTrue("sound prompt", game.framesUntil(() -> GameRunner.status() == GCanvas.ST_ISSOUND, 700));
			game.tap(45, 445);
		} else if (GameRunner.status() != GCanvas.ST_MENU) {
			game.tap(271, 448); // back, if a failed method left a sub-screen
		}
		// The menu state alone is not enough here: the wait also needs GCanvas.time at 0, for up
		// to 700 frames.
		assertTrue("main menu", game.framesUntil(() -> GameRunner.status() == GCanvas.ST_MENU && GCanvas.time == 0, 700));
	}

	/** Steps right to a menu entry, then confirms it. */
	private static void open(int entry) {
		// Capped at 8 taps, so an entry the cursor never reaches fails the assertion below instead
		// of looping; from 0, reaching 7 takes five taps (1, 2, 3, 4, 7).
		for (int i = 0; i < 8 && GCanvas.index != entry; i++)
			game.tap(250, 450);
		assertEquals(entry, GCanvas.index);
		game.tap(155, 450);
		game.frames(2);
	}

	@Test
	public void a_menuCyclesEntries() {
		// Right steps from 0 go 1 to 4, then jump to 7 and wrap back to 0, so entries 5 and 6 are
		// never reached.
		int[] right = {1, 2, 3, 4, 7, 0};
		for (int e : right) {
			game.tap(250, 450);
			assertEquals("right", e, GCanvas.index);
		}
		game.tap(75, 450);
		assertEquals("left wraps", 7, GCanvas.index);
		game.tap(75, 450);
		assertEquals("left skips 5, 6", 4, GCanvas.index);
		game.frames(12);
		game.png("title-menu");
		assertEquals(GCanvas.ST_MENU, GameRunner.status());
	}

	@Test
	public void b_settingsSetsMusicVolume() {
		open(2);
		assertEquals(GCanvas.ST_SETUP, GameRunner.status());
		AudioManager am = GMIDlet.audiomanage;
		// Five left taps reach 0 from the starting volume and stay there; the music stream's
		// volume follows GameUI.currentVol each time.
		for (int i = 0; i < 5; i++)
			game.tap(62, 310);
		assertEquals("clamped at 0", 0, GameUI.currentVol);
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// One right tap from 0 gives 2, not 1.
		game.tap(246, 310);
		assertEquals(2, GameUI.currentVol);
		assertEquals(2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Seven more right taps end at 15, which the stream and GameUI.CurVol then also hold.
		for (int i = 0; i < 7; i++)
			game.tap(246, 310);
		assertEquals("above the maximum", 15, GameUI.currentVol);
		assertEquals(15, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(15, GameUI.CurVol);
		game.frames(1);
		game.png("title-setup");
		game.tap(271, 448);
		assertEquals(GCanvas.ST_MENU, GameRunner.status());
	}

	@Test
	public void c_help() {
		open(3);
		assertEquals(GCanvas.ST_HELP, GameRunner.status());
		assertTrue(GameUI.helpInfo.length > 0);
		game.png("title-help");
		game.tap(271, 448);
		assertEquals(GCanvas.ST_MENU, GameRunner.status());
	}

	@Test
	public void d_about() {
		open(4);
		assertEquals(GCanvas.ST_ABOUT, GameRunner.status());
		assertTrue(GameUI.aboutInfo.length > 0);
		game.png("title-about");
		game.tap(271, 448);
		assertEquals(GCanvas.ST_MENU, GameRunner.status());
	}

	@Test
	public void e_promoButton() {
		// The promo button acts on raw down and up events: down sets GCanvas.qqFlag, and up clears
		// it and logs a verbose "download" under the GMIDlet tag.
		game.touch(MotionEvent.ACTION_DOWN, 280, 378);
		assertTrue("pressed", GCanvas.qqFlag);
		game.frames(1);
		game.png("title-promo");
		game.touch(MotionEvent.ACTION_UP, 280, 378);
		assertFalse(GCanvas.qqFlag);
		assertTrue("download", ShadowLog.getLogsForTag("GMIDlet").stream()
				.anyMatch(l -> l.type == Log.VERBOSE && l.msg.equals("download")));
		game.frames(2);
		assertEquals(GCanvas.ST_MENU, GameRunner.status());
	}

	@Test
	public void f_quitAsksFirst() {
		// The finally block stops the shared game even if an assertion fails, which is why this
		// method must run last.
		try {
			open(7);
			assertEquals(GCanvas.ST_QUITSURE, GameRunner.status());
			game.png("title-quit");
			// The first tap on the lower button only selects it; a second tap on the same spot
			// goes back to the menu.
			game.tap(165, 295);
			assertEquals("no: selected", GCanvas.ST_QUITSURE, GameRunner.status());
			game.tap(165, 295);
			assertEquals("no: back", GCanvas.ST_MENU, GameRunner.status());
			open(7);
			// The upper button quits at once, and the activity must begin finishing within 20
			// frames.
			game.tap(165, 245);
			assertEquals("yes", GCanvas.ST_QUIT, GameRunner.status());
			assertTrue("finishing", game.framesUntil(game.activity::isFinishing, 20));
		} finally {
			game.stop();
		}
	}
}
