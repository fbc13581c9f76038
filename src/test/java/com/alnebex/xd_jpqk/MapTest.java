/*
 * Plays one game through a fixed run of taps and frame waits, checking the engine's static fields
 * after each step. Every test picks up where the previous one left the shared game, so a test run
 * alone or after a failure starts from the wrong screen. The walk, talk, tapUntil and free helpers
 * build on one another. Taps use screen pixels, and tiles are 16 pixels square.
 */
package com.alnebex.xd_jpqk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The map jobs, one playthrough from a new game for the class (state is static; methods run in
 * name order): story text, walking, talks and choices, the talent tutorial, flying, the forging
 * sanctum and its deity intro, the gate to the field, and the ending.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w320dp-h480dp-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
	/**
	 * Shared by every test: a_newGame assigns it and stop ends it.
	 */
	static GameRunner game;

	@Before
	public void music() {
		// Robolectric resets its MediaPlayer shadow between tests; the music needs it
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@AfterClass
	public static void stop() {
		// Stays null when GameRunner.start throws in a_newGame.
		if (game != null)
			game.stop();
	}

	static Sprite hero() {
		// Looked up on each call, so after a map change it reads the sprite at the current
		// spriteIndex.
		return Engine.sprite[Engine.spriteIndex];
	}

	/** Taps tile (c,r) and waits until the hero stands on it. */
	static void walk(int c, int r) {
		// The tap lands on the tile's centre: tile (9,6) is tapped at (152,104).
		game.tap(16 * c + 8, 16 * r + 8);
		// The tap must set findPath at once, so a tile with no path fails here and not after the
		// wait.
		assertTrue("path to " + c + "," + r, GCanvas.findPath);
		// The hero's y is the bottom edge of the tile. Tile (9,6) is reached at x 144 and y 112,
		// with up to 300 frames to get there.
		assertTrue("reached " + c + "," + r, game.framesUntil(() -> !GCanvas.findPath
				&& hero().x == 16 * c && hero().y == 16 * r + 16, 300));
	}

	/** Taps the talk button and waits for the talk box. */
	static void talk() {
		game.frames(5);
		game.tap(160, 450);
		assertTrue("talk", game.framesUntil(() -> GCanvas.systemEvent == GCanvas.SYS_TALK, 20));
	}

	/** Taps talks and info boxes away until cond holds. */
	static void tapUntil(BooleanSupplier cond, int max) {
		// Each round runs five frames and taps only a talk or info box. Other screens, such as a
		// choice, are left for the caller to handle.
		for (int i = 0; i < max && !cond.getAsBoolean(); i++) {
			if (GCanvas.systemEvent == GCanvas.SYS_TALK || GCanvas.systemEvent == GCanvas.SYS_INFO)
				game.tap(160, 300);
			game.frames(5);
		}
		assertTrue(cond.getAsBoolean());
	}

	/** Until the player walks the map again. */
	static void free() {
		// Needs the play status, no open box, and the script to give control back to the player,
		// within 80 rounds or 400 frames.
		tapUntil(() -> GameRunner.status() == GCanvas.ST_PLAY && GCanvas.systemEvent == 0 && Script.isUserCtrl, 80);
	}

	@Test
	public void a_newGame() {
		game = GameRunner.start();
		assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_ISSOUND, 700));
		game.tap(45, 445);
		// The tap below is taken only once the menu's time counter has run down to zero or below.
		assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_MENU && GCanvas.time <= 0, 700));
		game.tap(155, 450);
		// A status is added only when it differs from the last one recorded, so the string holds
		// the order of screens up to 7, the map.
		StringBuilder seen = new StringBuilder(" " + GameRunner.status());
		for (int i = 0; i < 400 && GameRunner.status() != GCanvas.ST_PLAY; i++) {
			game.frames(1);
			if (!seen.toString().endsWith(" " + GameRunner.status()))
				seen.append(" " + GameRunner.status());
		}
		assertEquals(" 1 13 15 7", seen.toString());
		assertEquals(0, Engine.money);
		assertTrue(Engine.bag.isEmpty());
		assertEquals(1, Engine.gameRank);
		assertEquals(1, Engine.map.mapID);
		// These values put the hero on tile (9,18): 16×9 is 144 and 16×18+16 is 304.
		assertEquals(144, hero().x);
		assertEquals(304, hero().y);
	}

	@Test
	public void b_storyTextSkipsOnceRun() {
		assertTrue(game.framesUntil(() -> GCanvas.systemEvent == GCanvas.SYS_TEXT, 40));
		// This early tap is ignored: the text stays until canPass is set.
		game.tap(285, 445);
		assertEquals("not yet", GCanvas.SYS_TEXT, GCanvas.systemEvent);
		assertTrue(game.framesUntil(() -> GCanvas.canPass, 300));
		game.png("map-story");
		game.tap(285, 445);
		assertEquals("then the hero speaks", GCanvas.SYS_TALK, GCanvas.systemEvent);
		free();
		assertEquals(1, Variable.scriptVar[40]);
	}

	@Test
	public void c_walkToTappedTile() {
		walk(9, 6);
		game.png("map-walk");
	}

	@Test
	public void d_talkGivesGoods() {
		// Read before the talk so the check afterwards can compare against a gain of two points.
		short points = Engine.role[Engine.roleTeam[0]].point;
		talk();
		game.frames(20);
		game.png("map-elder");
		tapUntil(() -> Variable.scriptVar[13] == 1, 30);
		assertEquals(300, Engine.money);
		assertEquals(3, Engine.getItemNum(0, 0));
		assertEquals(1, Engine.getItemNum(3, 0));
		assertEquals(points + 2, Engine.role[Engine.roleTeam[0]].point);
	}

	@Test
	public void e_talentTutorial() {
		tapUntil(() -> GameRunner.status() == GCanvas.ST_TALENTHELP && GCanvas.systemEvent == 0, 60);
		assertEquals(0, GameUI.teachId);
		game.png("map-talent");
		game.tap(271, 448);
		free();
		assertEquals(-1, GameUI.teachIndex);
		assertEquals(1, Variable.scriptVar[6]);
		assertEquals(1, Variable.scriptVar[9]);
	}

	@Test
	public void f_choiceOfTwo() {
		walk(13, 7);
		talk();
		tapUntil(() -> GCanvas.systemEvent == GCanvas.SYS_CHOOSE, 10);
		// The first tap only selects the option, and the second tap confirms it.
		game.tap(159, 265);
		assertEquals("selected", GCanvas.SYS_CHOOSE, GCanvas.systemEvent);
		game.png("map-choice");
		game.tap(159, 265);
		assertEquals(1, GCanvas.choice);
		free();
		assertFalse("no sparring", Engine.isBattle);
	}

	@Test
	public void g_flyOnAndOff() {
		game.tap(231, 445);
		assertTrue(game.framesUntil(() -> Engine.isYuJian, 40));
		// The hero's model changes to 21 while flying.
		assertEquals(21, hero().modle);
		game.frames(5);
		game.png("map-fly");
		game.tap(231, 445);
		assertTrue(game.framesUntil(() -> !Engine.isYuJian, 40));
		free();
	}

	@Test
	public void h_toSanctum() {
		// The same button takes the hero there and, in j_backFromSanctum, back again.
		game.tap(89, 445);
		assertTrue(game.framesUntil(() -> Engine.gameRank == 50 && GameRunner.status() == GCanvas.ST_PLAY, 300));
		assertEquals(50, Engine.map.mapID);
		game.png("map-sanctum");
		// The slot holds map 1 and the hero's pixel position (208,128), which is tile (13,7) from
		// f_choiceOfTwo.
		assertArrayEquals(new int[] { 1, 208, 128 }, Arrays.copyOf(Event.lastPos[1], 3));
		free();
	}

	@Test
	public void i_deityIntroSkipsOnceRun() {
		walk(14, 10);
		talk();
		tapUntil(() -> GameRunner.status() == GCanvas.ST_DEITYINTRO, 20);
		game.tap(285, 445);
		assertEquals("not yet", GCanvas.ST_DEITYINTRO, GameRunner.status());
		// This screen waits on Engine.pass, not GCanvas.canPass.
		assertTrue(game.framesUntil(() -> Engine.pass, 600));
		game.png("map-deity");
		game.tap(285, 445);
		assertEquals(GCanvas.ST_PLAY, GameRunner.status());
		assertEquals(1, Engine.getItemNum(1, 35));
		free();
	}

	@Test
	public void j_backFromSanctum() {
		game.tap(89, 445);
		assertTrue(game.framesUntil(() -> Engine.gameRank == 1 && GameRunner.status() == GCanvas.ST_PLAY, 300));
		assertEquals(1, Engine.map.mapID);
		// The hero returns to the position stored in lastPos[1].
		assertEquals(208, hero().x);
		assertEquals(128, hero().y);
		free();
		// the surface goes and comes back on the map (status 7): a canvas not ready yet is skipped
		Thread old = game.holder.drawer;
		game.leaveAndReturn(1);
		game.frames(2);
		assertTrue(game.holder.drawer != old && game.holder.drawer.isAlive());
	}

	@Test
	public void k_gateToField() throws IOException {
		walk(13, 10); // round the drill master: paths ignore NPCs, and one in the way blocks the walk
		walk(18, 10);
		// The tap lands on the centre of tile (19,15), next to the tile walked to above.
		game.tap(312, 248);
		assertTrue(game.framesUntil(() -> Engine.gameRank == 2 && GameRunner.status() == GCanvas.ST_PLAY, 400));
		assertEquals(2, Engine.map.mapID);
		assertEquals(16, hero().x);
		assertEquals(240, hero().y);
		game.png("map-field");
		free();
		// a scene's resource row may name one model twice (two NPCs that look alike)
		byte[][] clip21 = Data.spriteClipData[21], frame21 = Data.spriteFrameData[21];
		Data.loadSpriteData(new String[] { "21", "21", "27" });
		assertTrue(Arrays.deepEquals(clip21, Data.spriteClipData[21]));
		assertTrue(Arrays.deepEquals(frame21, Data.spriteFrameData[21]));
	}

	@Test
	public void l_endingAfterPaidPoint() {
		game.tap(231, 445); // fly past the wolves
		assertTrue(game.framesUntil(() -> Engine.isYuJian, 40));
		walk(10, 9);
		game.tap(231, 445);
		assertTrue(game.framesUntil(() -> !Engine.isYuJian, 40));
		free();
		talk();
		tapUntil(() -> GCanvas.systemEvent == GCanvas.SYS_CHOOSE, 10);
		// Tapped once here, and the pay screen must follow within 20 frames.
		game.tap(159, 215);
		assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_PP, 20));
		assertEquals("locked", 1, GMessage.PPData[0]);
		game.tap(45, 445);
		assertEquals(GMessage.SS_WAIT, GMessage.sendState);
		// The callback is called directly with 1040, after which PPData[0] reads 0 once the box is
		// tapped.
		new GameCenterEvent().SendSMSCB(1040, "test");
		game.frames(2);
		game.png("map-paid");
		game.tap(160, 240);
		assertEquals(0, GMessage.PPData[0]);
		assertEquals(GCanvas.ST_PLAY, GameRunner.status());
		free();
		walk(10, 4);
		talk();
		tapUntil(() -> GameRunner.status() == GCanvas.ST_PASS_EFFECT, 10);
		// gameFinish is already set during the pass effect, before the pass screen appears.
		assertTrue(Engine.gameFinish);
		assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_PASS_GAME, 100));
		game.frames(10);
		game.png("map-pass");
		assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_MENU, 200));
	}
}
