package com.alnebex.xd_jpqk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Battles from a new game, by taps: the bandit in town (scripted) and a wolf pack in the field
 * (random) won, then the bandit chief (canLose) and the wolf king (not) lost; then the rules the
 * battle rests on. The game runs once for the class (its state is static): the tests go in name
 * order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w320dp-h480dp-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	/**
	 * Shared by all tests, because the game's state is static and the game can start only once per
	 * JVM.
	 */
	static GameRunner game;
	static StringBuilder seen = new StringBuilder();

	/** The game at a new game's first free step in town (started by the first test). */
	static GameRunner game() {
		// Robolectric resets its MediaPlayer shadow between tests; the music needs it
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Only the first test to run starts the game. Every later test picks up wherever the test
		// before it left the game.
		if (game == null) {
			game = GameRunner.start();
			// The result is not checked here. If state -2 never comes, the tap still goes, and the
			// assert on state 2 below fails.
			game.framesUntil(() -> GameRunner.status() == -2, 600);
			game.tap(45, 445);
			assertTrue(game.framesUntil(() -> GameRunner.status() == 2, 600));
			// The new-game tap waits until GCanvas.time has run down to 0 or below, for at most
			// 300 frames.
			game.framesUntil(() -> GCanvas.time <= 0, 300);
			game.tap(160, 452);// 新游戏
			play();
		}
		return game;
	}

	@AfterClass
	public static void stop() {
		if (game != null)
			game.stop();
	}

	/** Frames, noting each game state change in seen. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.frames(1);
			// The leading space makes endsWith match a whole state. Without it, a status of 1
			// after "... 71" would look already noted. Only changes are noted, so a state held for
			// many frames appears once.
			String st = " " + GameRunner.status();
			if (!seen.toString().endsWith(st))
				seen.append(st);
		}
	}

	/** Taps away talks, texts, choices (the first option) and info boxes. */
	static void tapSystem() {
		// The tap point depends on systemEvent: 3 gives (290, 450), 4 gives (160, 215), and
		// anything else gives (160, 300).
		int[] p = GCanvas.systemEvent == 3 ? new int[] { 290, 450 } : GCanvas.systemEvent == 4 ? new int[] { 160, 215 } : new int[] { 160, 300 };
		game.tap(p[0], p[1]);
	}

	/** Until the player walks the map again. */
	static void play() {
		for (int i = 0; i < 200; i++) {
			frames(5);
			// Checked again 20 frames later, so a free moment between two script steps does not
			// end the wait.
			if (GameRunner.status() == 7 && GCanvas.systemEvent == 0 && Script.isUserCtrl) {
				frames(20);
				if (GameRunner.status() == 7 && GCanvas.systemEvent == 0 && Script.isUserCtrl)
					return;
			} else if (GCanvas.systemEvent != 0)
				tapSystem();
		}
		// Reached after 200 rounds of 5 frames, at least 1000 frames in all.
		throw new AssertionError("no free play, state " + GameRunner.status());
	}

	static void toMap() {
		// At most 200 frames, with no failure if the map never comes. The asserts that follow
		// catch that.
		for (int i = 0; i < 200 && GameRunner.status() != 7; i++)
			frames(1);
	}

	static Fighter enemy() {
		for (Fighter f : Battle.fg)
			if (f.isEnemy() && f.hp > 0)
				return f;
		return null;
	}

	/** 攻 on the first standing enemy at every turn of ours, until the battle is over. */
	static void fight() {
		// Keeps going only while the state is 71, 22 or 20, for at most 400 rounds of 3 frames
		// each.
		for (int i = 0; i < 400 && (GameRunner.status() == 71 || GameRunner.status() == 22 || GameRunner.status() == 20); i++) {
			if (GCanvas.systemEvent != 0)
				tapSystem();
			else if (GameRunner.status() == 71 && Battle.curSt == Battle.BS_COMMAND)
				game.tap(30, 447);// 攻
			else if (GameRunner.status() == 71 && Battle.curSt == Battle.BS_TARGET)
				game.tap(enemy().x, enemy().y - 20);
			frames(3);
		}
	}

	/** Until one of ours chooses a command (info boxes tapped away). */
	static void toCommand() {
		for (int i = 0; i < 300 && !(GameRunner.status() == 71 && Battle.curSt == Battle.BS_COMMAND && GCanvas.systemEvent == 0); i++) {
			if (GCanvas.systemEvent != 0)
				tapSystem();
			frames(1);
		}
		// A timeout in the loop above fails here.
		assertEquals(Battle.BS_COMMAND, Battle.curSt);
	}

	/** The pay screen, confirmed: the stand-in answers unpaid; the tap after it goes back. */
	static void refusedPurchase() {
		// The pay screen must already be up (state 99). The tap at (45, 445) confirms it.
		assertEquals(99, GameRunner.status());
		game.tap(45, 445);
		assertTrue(game.framesUntil(() -> GMessage.sendState == GMessage.SS_FAIL, 200));
		game.tap(160, 240);
	}

	// ---- battles as the game joins them ----

	@Test
	public void a1_scriptedBattleWonGivesExpAndMoneyBackOnMap() {
		game();
		Fighter hero = Engine.role[0];
		int money = Engine.money, level = hero.level, exp = hero.exp;
		MediaPlayer townMusic = Sound.mp;
		game.tap(248, 232);// next to the bandit
		frames(60);
		game.tap(160, 450);// 对话
		// Cleared here so that the state pattern below starts from the map.
		seen.setLength(0);
		for (int i = 0; i < 40 && GameRunner.status() == 7; i++) {
			if (GCanvas.systemEvent != 0)
				tapSystem();
			frames(5);
		}
		toCommand();
		int loot = 0;
		// Summed before the fight, from the enemies in Battle.fg.
		for (Fighter f : Battle.fg)
			loot += f.isEnemy() ? f.getMoney : 0;
		assertTrue(Engine.isBattle);
		assertTrue(townMusic != Sound.mp);
		// END means the town's MediaPlayer was released when the battle music took over.
		assertEquals("the town's player is released", ShadowMediaPlayer.State.END, shadowOf(townMusic).getState());
		game.png("battle-scripted");
		fight();
		toMap();
		// States in order: 7, 20, 22, 71, 14, an optional 23, then 7 again. Anything after that is
		// allowed.
		assertTrue(seen.toString(), seen.toString().matches(" 7 20 22 71 14( 23)? 7.*"));
		assertEquals(Battle.R_WIN, Battle.battleResult);
		assertFalse(Engine.isBattle);
		assertEquals(money + loot, Engine.money);
		// Either the hero levelled up, or he kept his level and gained exp.
		assertTrue(hero.level > level || hero.exp > exp);
		assertEquals(Engine.getExpmax(hero.level), hero.exp_max);
		play();// the bandit gives up (isWin)
	}

	@Test
	public void a2_randomBattleWonByTapsWithShopItemSkillAndUnpaidKill() {
		game();
		game.tap(232, 296);
		frames(60);
		// At most 5 tries, each one settled by play() before the map is checked.
		for (int i = 0; i < 5 && Engine.map.mapID != 2; i++) {
			game.tap(312, 248);// the east gap to the field
			frames(100);
			play();
		}
		assertEquals(2, Engine.map.mapID);
		// Money for the shop purchase below.
		Engine.money += 100;
		// Set to 50 so that the herb's effect shows as hp 100.
		Engine.role[0].hp = 50;
		seen.setLength(0);
		for (int i = 0; i < 40 && GameRunner.status() == 7; i++) {
			// The taps cycle through positions: (160, 250), (200, 290), (160, 330), (200, 250) and
			// so on.
			game.tap(160 + (i % 2) * 40, 250 + (i % 3) * 40);// into a roaming wolf
			frames(20);
		}
		toCommand();
		game.png("battle-random");
		assertTrue(Battle.canEscape);
		assertFalse(Battle.canLose);
		Fighter hero = Battle.fg[Battle.turnIndex];
		// 商: a cell twice, then 是
		int money = Engine.money, herbs = Engine.getItemNum(0, 0);
		game.tap(134, 447);
		game.tap(70, 130);
		game.tap(70, 130);
		game.tap(160, 240);
		frames(2);
		assertEquals(herbs + 1, Engine.getItemNum(0, 0));
		assertEquals(money - Engine.consum[0].price, Engine.money);
		for (int i = 0; i < 20 && GCanvas.systemEvent != 0; i++)
			tapSystem();
		game.tap(270, 450);// 返回
		// 药: the herb on the hero, the turn is spent
		game.tap(82, 447);
		game.tap(70, 140);
		game.tap(70, 140);
		game.tap(hero.x, hero.y - 20);
		assertEquals(100, hero.hp);
		// The herb bought above has been used up, so the count is back to what it was before the
		// purchase.
		assertEquals(herbs, Engine.getItemNum(0, 0));
		assertTrue(hero.turnOver);
		toCommand();
		// 技: 疗伤术 on oneself costs MP
		Fighter f = Battle.fg[Battle.turnIndex];
		int mp = f.mp;
		game.tap(186, 447);
		game.tap(150, 128);
		game.tap(150, 128);
		assertEquals(Battle.BS_ACTION, Battle.curSt);
		assertTrue(f.mp < mp);
		toCommand();
		// 杀: the billing stand-in refuses, the same fighter chooses again
		int turn = Battle.turnIndex;
		game.tap(238, 447);
		refusedPurchase();
		toCommand();
		// The refusal spends no turn.
		assertEquals(turn, Battle.turnIndex);
		assertTrue(enemy() != null);
		fight();
		toMap();
		assertEquals(Battle.R_WIN, Battle.battleResult);
		assertTrue(seen.toString(), seen.toString().matches(" 7 20 22 71 14( 23)? 7.*"));
		play();
	}

	/** A tap next to an NPC, 对话, then its talk and choice (the first option) until the battle. */
	static void talkToBattle(int x, int y) {
		game.tap(x, y);
		frames(80);
		game.tap(160, 450);
		for (int i = 0; i < 40 && GameRunner.status() == 7; i++) {
			if (GCanvas.systemEvent != 0)
				tapSystem();
			frames(5);
		}
	}

	@Test
	public void a3_lostBattleEndsAsCanLoseSays() {
		game();
		for (int i = 0; i < 5 && Engine.map.mapID != 1; i++) {
			game.tap(8, 248);// the west gap back to town (a roaming wolf on the way is fought)
			frames(100);
			fight();
			toMap();
			play();
		}
		assertEquals(1, Engine.map.mapID);
		// the bandit chief and his men (canLose): lost by attacking, healed, back on the map
		seen.setLength(0);
		talkToBattle(264, 328);// above him
		fight();
		toMap();
		assertTrue(seen.toString(), seen.toString().matches(" 7 20 22 71 14( 23)? 7.*"));
		assertTrue(Battle.canLose);
		assertEquals(Battle.R_LOSE, Battle.battleResult);
		// After a canLose loss, every team member is back at full hp.
		for (short r : Engine.roleTeam)
			assertEquals(Engine.role[r].hp_max, Engine.role[r].hp);
		play();
		// the wolf king (no canLose), by the hunter: revive offered (point 5), unpaid, game over
		talkToBattle(56, 328);// above the hunter, 前往
		fight();
		assertFalse(Battle.canLose);
		refusedPurchase();
		assertTrue(game.framesUntil(() -> GameRunner.status() == 8, 200));
		assertEquals(Battle.R_LOSE, Battle.battleResult);
		game.frames(2);
		game.png("battle-lost");// 游戏失败
		game.tap(160, 240);
		assertTrue(game.framesUntil(() -> GameRunner.status() == 2, 300));
	}

	// ---- rules ----

	static Fighter fighter(int atk, int def, int hp) {
		Fighter f = new Fighter();
		f.atk = (short) atk;
		f.def = (short) def;
		f.hp = f.hp_max = hp;
		// A bare Fighter gets a buff table here, so that BUFF_AU can be set below.
		f.buff = new short[Fighter.BUFFTYPE_MAX][2];
		return f;
	}

	@Test
	public void b1_damageAndCureFormulas() {
		game();
		Fighter a = fighter(20, 0, 100), t = fighter(0, 8, 200);
		Skill sk = new Skill();
		sk.id = 99;
		sk.formula = Skill.SF_PHYSICAL;
		sk.perHurt = 100;
		for (int i = 0; i < 20; i++) {
			// 20 − 8 = 12, and ±5% gives 11.4 to 12.6.
			assertTrue(Math.abs(Battle.formulaHurt(a, t, sk) - 12) <= 1);// atk - def, ±5%
			a.isCritical = true;
			// 12 × 1.5 = 18.
			assertTrue(Math.abs(Battle.formulaHurt(a, t, sk) - 18) <= 1);// ×1.5
			a.isCritical = false;
		}
		a.buff[Fighter.BUFF_AU] = new short[] { 2, 50 };// +50% attack
		// 20 × 1.5 = 30, and 30 − 8 = 22. The wider tolerance covers ±5% of 22.
		assertTrue(Math.abs(Battle.formulaHurt(a, t, sk) - 22) <= 2);
		sk.formula = Skill.SF_MAGIC;// defence counts half
		a.buff[Fighter.BUFF_AU] = new short[2];
		// 20 − 8 / 2 = 16.
		assertTrue(Math.abs(Battle.formulaHurt(a, t, sk) - 16) <= 1);
		assertEquals(1, Battle.formulaHurt(fighter(1, 0, 1), fighter(0, 50, 1), sk));// at least 1
		sk.formula = Skill.SF_HPHEAL;
		sk.perHurt = 30;
		sk.numHurt = 5;
		assertEquals(65, Battle.formula_cure(t, sk));// 30% of 200 + 5
	}

	@Test
	public void b2_levelUp() {
		game();
		Fighter f = new Fighter();
		f.initFighter(new byte[] { 0, 100, 1 }, "试");
		Fighter three = new Fighter();
		three.initFighter(new byte[] { 0, 100, 3 }, "试");
		f.hp = 1;
		// Just enough exp for levels 2 and 3, plus 1 left over.
		f.exp = Engine.getExpmax(1) + Engine.getExpmax(2) + 1;
		assertTrue(Battle.levelUp(f));
		assertEquals(3, f.level);
		assertEquals(2, f.point);// a talent point a level
		assertEquals(1, f.exp);
		assertEquals(three.hp_max, f.hp_max);// stats from the formula table
		assertEquals(f.hp_max, f.hp);
		f.level = Fighter.LEVELMAX;
		f.exp = 1000000;
		assertFalse(Battle.levelUp(f));// capped
		assertEquals(Fighter.LEVELMAX, f.level);
	}

	@Test
	public void b2a_superBombDoublesTheExp() {
		game();
		Fighter wolf = new Fighter(), strong = new Fighter();
		wolf.initFighter(new byte[] { 5, 100, 1 }, "野狼");
		// Set only while building the strong wolf and cleared at once, so later fighters are not
		// affected.
		Engine.superBomb = true;// a roamer of type 3 or more
		strong.initFighter(new byte[] { 5, 100, 1 }, "野狼");
		Engine.superBomb = false;
		assertTrue(wolf.exp > 0);
		assertEquals(wolf.exp * 2, strong.exp);
	}

	@Test
	public void b3_escape() throws Exception {
		game();
		// Relies on a3 having run first, as the name order guarantees.
		Engine.loadFighterRes(Engine.roleTeam, null, new short[] { 5 });// freed by the game over above
		Engine.enemyTeam = new byte[][] { { 5, 100, 1 } };
		Engine.enemyNames = new String[] { "野狼" };
		Engine.battle.free();
		Engine.battle.initBattle();
		Battle.setBattleST(Battle.BS_COMMAND);
		Fighter f = Battle.fg[Battle.turnIndex = 0];
		Battle.canEscape = false;
		Battle.command(f, 5);
		assertEquals(Battle.BS_COMMAND, Battle.curSt);// refused, with a message
		assertEquals(1, GCanvas.systemEvent);
		GCanvas.systemEvent = 0;
		Battle.canEscape = true;
		Battle.command(f, 5);
		assertEquals(Fighter.ST_ESCAPE, f.curStatus);
		assertEquals(Battle.BS_ACTION, Battle.curSt);
		// Set directly, so the outcome does not depend on the random roll.
		Battle.isBreakBattle = true;// what a won 70% roll sets
		Engine.battle.runBattle();
		assertEquals(Battle.R_BREAK, Battle.battleResult);
		assertEquals(Battle.BS_END, Battle.curSt);
		Engine.battle.free();
	}
}
