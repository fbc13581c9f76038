package com.alnebex.xd_jpqk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Save and load (issue 8): a game saved in slot 0 (town) and slot 1 (field) through the save screen,
 * then a fresh start (the second method runs in a new sandbox, so every static is fresh, as in a new
 * process) that finds both slots on the load screen and restores money, bag, levels and the scene.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w320dp-h480dp-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
	/** Where the first method leaves the save files and positions (statics are per sandbox). */
	static final String KEY = "xd_jpqk.saves";
	/**
	 * The three files a save writes; the first method copies them out and the second copies them
	 * back in.
	 */
	static final String[] FILES = { Engine.filename, Engine.filename_2, Engine.filename_ppdata };
	static GameRunner game;

	static void toTitle() {
		assertTrue("sound prompt", game.framesUntil(() -> GameRunner.status() == GCanvas.ST_ISSOUND, 700));
		game.tap(280, 445);
		// Waits until the title's transition has run out (time back at 0), so the next tap reaches
		// the menu.
		assertTrue("main menu", game.framesUntil(() -> GameRunner.status() == GCanvas.ST_MENU && GCanvas.time <= 0, 700));
	}

	static String info() {
		StringBuilder s = new StringBuilder();
		// Only the first char array of each line is joined.
		for (char[][] line : GCanvas.infoStr)
			s.append(line[0]);
		return s.toString();
	}

	static void closeInfo() {
		// The box gets a few frames on screen before the tap.
		game.frames(4);
		game.tap(160, 240);
		assertTrue("info closed", game.framesUntil(() -> GCanvas.systemEvent == 0, 10));
	}

	/** Map → mid menu → the system page (row 5, 2-tap). */
	static void toSystem() {
		game.tap(30, 455);
		assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_MIDMENU, 100));
		// The first tap picks the row and the second confirms it.
		game.tap(162, 360);
		game.tap(162, 360);
		assertEquals(GCanvas.ST_SYSTEM, GameRunner.status());
	}

	/** The save screen from the system page, a slot confirmed (2-tap), then the 21 frames of saving. */
	static void save(int slot) {
		game.tap(163, 72);
		if (GameRunner.status() == GCanvas.ST_SYSTEM)
			game.tap(163, 72);// 2-tap unless row 0 was the last one chosen
		assertEquals(GCanvas.ST_SAVE, GameRunner.status());
		int y = slot == 0 ? 176 : 335;
		game.tap(159, y);
		// A second tap only when the first one just picked the slot.
		if (!GameUI.isSaving)
			game.tap(159, y);
		assertTrue(GameUI.isSaving);
		// Saving runs 21 frames, so 30 frames leave some margin.
		assertTrue("saved", game.framesUntil(() -> !GameUI.isSaving, 30));
		game.png("save-" + slot);
		// Back from the save screen to the system page.
		game.tap(271, 448);
		assertEquals(GCanvas.ST_SYSTEM, GameRunner.status());
	}

	/** System page → back to title (row 8, 2-tap) → yes. */
	static void backToTitle() {
		game.tap(163, 392);
		game.tap(163, 392);
		assertEquals(GCanvas.ST_BACK, GameRunner.status());
		game.tap(166, 242);
		assertTrue("main menu", game.framesUntil(() -> GameRunner.status() == GCanvas.ST_MENU && GCanvas.time <= 0, 700));
	}

	/** Title "continue" (entry 0 once a save exists) → the load screen. */
	static void toLoadScreen() {
		assertTrue(Record.existRecord());
		assertEquals(0, GCanvas.index);
		game.tap(155, 450);
		assertEquals(GCanvas.ST_READ, GameRunner.status());
		// Two frames before a slot is tapped.
		game.frames(2);
	}

	/** A slot of the load screen, tapped until the game loads, then played to the map. */
	static void load(int slot) {
		int y = slot == 0 ? 176 : 335;
		game.tap(159, y);
		if (GameRunner.status() == GCanvas.ST_READ)
			game.tap(159, y);
		assertEquals(GCanvas.ST_LOAD, GameRunner.status());
		game.play();
		// -1 once the load has finished.
		assertEquals(-1, Engine.record);
	}

	static String bag() {
		StringBuilder s = new StringBuilder();
		for (short[] e : Engine.bag)
			s.append(Engine.getType(e[1])).append(':').append(Engine.getID(e[1])).append('x').append(e[2]).append(' ');
		return s.toString().trim();
	}

	static String pos() {
		Sprite p = Engine.sprite[Engine.spriteIndex];
		// Rank, map and coordinates as one string, so it can pass to the second sandbox through a
		// system property.
		return Engine.gameRank + "," + Engine.map.mapID + "," + p.x + "," + p.y;
	}

	@Test
	public void a_savesBothSlotsAndAnUnwrittenSlotIsEmpty() throws IOException {
		game = GameRunner.start();
		try {
			toTitle();
			assertFalse(Record.existRecord());
			game.tap(155, 450);// 新游戏
			game.play();
			// a purchase (the test reports the payment), then slot 0 in town: money, bag and levels as
			// the script commands change them
			GCanvas.me.msg.toSendState(3);
			game.frames(1);
			game.tap(45, 445);
			new GameCenterEvent().SendSMSCB(1040, "");
			game.tap(160, 240);
			assertEquals(0, GMessage.PPData[3]);
			game.play();
			// 3234 asserted below means 2000 before plus 1234.
			Engine.getMoney(1234);
			// getMoney opens an info box that has to be closed first.
			closeInfo();
			Engine.addToBag(0, 0, 5, false);
			Engine.addToBag(1, 2, 1, false);
			Engine.role[0].setLevel(5);
			Engine.role[1].setLevel(4);
			game.play();// the level-up event of the global script
			assertEquals(3234, Engine.money);
			// Statics do not outlive the sandbox; system properties do, since the JVM is the same.
			System.setProperty(KEY + ".0", pos());
			toSystem();
			save(0);
			assertTrue("a written file reports success", Record.writeDB(Engine.filename, 0, 4));
			File files = game.activity.getFilesDir();
			assertTrue(new File(files, Engine.filename).length() > 0);
			// Slot 1's file is not written until slot 1 is saved.
			assertFalse(new File(files, Engine.filename_2).exists());
			assertEquals("青石镇", Record.saveRankName[0]);

			// on the load screen slot 1, never written, is empty; slot 0 loads
			backToTitle();
			toLoadScreen();
			// An empty slot has a save time of 0.
			assertEquals(0, Record.saveTime[1][1]);
			game.tap(159, 335);
			game.tap(159, 335);
			assertEquals(GCanvas.SYS_INFO, GCanvas.systemEvent);
			assertEquals("没有存档", info());
			closeInfo();
			assertEquals(GCanvas.ST_READ, GameRunner.status());
			load(0);
			assertEquals(3234, Engine.money);

			// slot 1 in the field
			for (int i = 0; i < 5 && Engine.map.mapID != 2; i++) {
				game.tap(312, 248);// the east gap
				game.frames(100);
				game.play();
			}
			assertEquals(2, Engine.map.mapID);
			// 3234 + 766 = 4000, the money slot 1 must restore.
			Engine.getMoney(766);
			closeInfo();
			// Five herbs minus two leaves the "0:0x3" checked after loading slot 1.
			Engine.dropItem(0, 0, 2);
			Engine.addToBag(0, 2, 2, false);
			// Only role 0 changes, so slot 1 holds levels 7 and 4.
			Engine.role[0].setLevel(7);
			game.play();
			System.setProperty(KEY + ".1", pos());
			toSystem();
			save(1);
			assertEquals("城外荒野", Record.saveRankName[1]);

			// The files go to a temp directory named by a property, as the second sandbox starts
			// with its own files directory.
			File dir = Files.createTempDirectory("xd-saves").toFile();
			// deleteOnExit deletes in reverse order of registration, so the files, registered
			// later, go before the directory.
			dir.deleteOnExit();
			for (String f : FILES) {
				Files.copy(new File(files, f).toPath(), new File(dir, f).toPath());
				new File(dir, f).deleteOnExit();
			}
			System.setProperty(KEY, dir.getPath());
		} finally {
			game.stop();
		}
	}

	/**
	 * A config of its own (an instrumented package the game does not use) runs this method in a new
	 * sandbox, with every static fresh as in a new process. (A different @GraphicsMode would too, but
	 * LEGACY graphics fails on images drawn partly off the screen.)
	 */
	@Test
	@Config(instrumentedPackages = "org.json")
	public void b_freshStartFindsAndLoadsBothSlots() throws IOException {
		// Null only if this sandbox has not run the game yet.
		assertNull("fresh statics", GMIDlet.context);
		String dir = System.getProperty(KEY);
		assertTrue("saves from the first method", dir != null);
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// The files directory may not exist yet in a fresh sandbox.
		files.mkdirs();
		for (String f : FILES)
			Files.copy(new File(dir, f).toPath(), new File(files, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		game = GameRunner.start();
		try {
			toTitle();
			// both slots on the load screen
			toLoadScreen();
			assertEquals("青石镇", Record.saveRankName[0]);
			assertEquals("城外荒野", Record.saveRankName[1]);
			// One byte per role: the levels of roles 0 and 1 when the slot was saved.
			assertArrayEquals(new byte[] { 5, 4 }, Record.saveLevel[0]);
			assertArrayEquals(new byte[] { 7, 4 }, Record.saveLevel[1]);
			assertTrue(Record.saveTime[0][1] != 0 && Record.saveTime[1][1] != 0);
			// The purchase comes back from the PP data file, not from a slot.
			assertEquals("the purchase", 0, GMessage.PPData[3]);
			assertEquals(1, GMessage.PPData[0]);
			game.png("save-load-screen");

			load(1);
			assertEquals(4000, Engine.money);
			assertEquals("0:0x3 1:2x1 0:2x2", bag());
			assertEquals(7, Engine.role[0].level);
			assertEquals(4, Engine.role[1].level);
			// The player stands where slot 1 was saved.
			assertEquals(System.getProperty(KEY + ".1"), pos());

			toSystem();
			backToTitle();
			toLoadScreen();
			load(0);
			assertEquals(3234, Engine.money);
			assertEquals("0:0x5 1:2x1", bag());
			assertEquals(5, Engine.role[0].level);
			assertEquals(4, Engine.role[1].level);
			assertEquals(System.getProperty(KEY + ".0"), pos());
		} finally {
			game.stop();
		}
	}
}
