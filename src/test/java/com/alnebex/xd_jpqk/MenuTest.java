package com.alnebex.xd_jpqk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
 * The mid-menu jobs from a new game, by taps: the elder gives 金创药 x3, 300 money and two talent
 * points; the merchant sells a 铁剑. One game for the class (static state), methods in name order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w320dp-h480dp-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Shared by every method, as in MapTest: onMap builds it only once.
	 */
	static GameRunner game;
	/**
	 * Role 0 here, not roleTeam[0].
	 */
	static Fighter hero() {
		return Engine.role[0];
	}

	/** The first method starts a new game, talks to the elder and buys a 铁剑; each starts on the map. */
	@Before
	public void onMap() {
		// Robolectric resets its MediaPlayer shadow between tests, and the music needs it.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		if (game == null) {
			game = GameRunner.start();
			assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_ISSOUND, 700));
			// The other answer to the sound prompt than MapTest's (45,445).
			game.tap(280, 445);
			assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_MENU && GCanvas.time <= 0, 700));
			game.tap(155, 450);// 新游戏
			play();
			// 长老: gifts, then the talent tutorial (81), left with the points unspent
			talk(152, 104, () -> GameRunner.status() == GCanvas.ST_TALENTHELP && GCanvas.systemEvent == 0);
			// This tap leaves the tutorial with both points unspent.
			game.tap(271, 448);
			play();
			talk(72, 136, () -> GCanvas.systemEvent == GCanvas.SYS_CHOOSE);// 商人: 购买, 装备, cell 0 (铁剑), 是
			// 购买.
			game.tap(159, 215);
			game.frames(5);
			pick(159, 265, GCanvas.ST_BUY);
			pick(73, 133, GCanvas.ST_BUYSURE);
			// 是.
			game.tap(166, 242);
			closeInfo();
			game.tap(271, 448);
			play();
			// 300 − 100 = 200, so the 铁剑 cost 100.
			assertEquals(200, Engine.money);
			assertEquals(2, hero().point);
			// The 铁剑 is type 1, id 1.
			assertTrue(bagHas(1, 1));
		}
		// At most five taps: an open box is closed, the talent question gets 否, and any other
		// screen is backed out of.
		for (int i = 0; i < 5 && GameRunner.status() != GCanvas.ST_PLAY; i++) {// a failed method's screen
			if (GCanvas.systemEvent != 0)
				game.tap(160, 240);
			else if (GameRunner.status() == GCanvas.ST_TALENTSLC)
				game.tap(204, 292);// 否
			else
				game.tap(271, 448);
			game.frames(10);
		}
		assertEquals(GCanvas.ST_PLAY, GameRunner.status());
	}

	@AfterClass
	public static void stop() {
		if (game != null)
			game.stop();
	}

	/** Until the player walks the map again: talks, texts and info boxes tapped away. */
	static void play() {
		for (int i = 0; i < 200; i++) {
			game.frames(5);
			// Checked again 20 frames later, so a state that lasts only a moment does not count.
			if (GameRunner.status() == GCanvas.ST_PLAY && GCanvas.systemEvent == 0 && Script.isUserCtrl) {
				game.frames(20);
				if (GameRunner.status() == GCanvas.ST_PLAY && GCanvas.systemEvent == 0 && Script.isUserCtrl)
					return;
			} else if (GCanvas.systemEvent == GCanvas.SYS_TEXT)
				game.tap(290, 450);
			else if (GCanvas.systemEvent != 0 && GameRunner.status() == GCanvas.ST_PLAY)
				game.tap(160, 300);
		}
		// Fails after 200 rounds of at least 5 frames.
		throw new AssertionError("no free play, state " + GameRunner.status());
	}

	/** Walks next to an NPC and talks, tapping talks and info boxes away until cond holds. */
	static void talk(int x, int y, BooleanSupplier cond) {
		// (152,104) is the centre of tile (9,6) and (72,136) of tile (4,8). 80 frames let the walk
		// finish before the talk button.
		game.tap(x, y);
		game.frames(80);
		game.tap(160, 450);
		for (int i = 0; i < 60 && !cond.getAsBoolean(); i++) {
			game.frames(6);
			if (GCanvas.systemEvent == GCanvas.SYS_TALK || GCanvas.systemEvent == GCanvas.SYS_INFO)
				game.tap(160, 300);
		}
		assertTrue(cond.getAsBoolean());
	}

	/** A 2-tap entry: one tap, or two when the first only selects it. */
	static void pick(int x, int y, int st) {
		// The first tap may only select the entry. A second tap is sent only if the screen hasn't
		// changed, so it can't act on the new screen.
		game.tap(x, y);
		if (GameRunner.status() != st)
			game.tap(x, y);
		game.frames(2);
		assertEquals(st, GameRunner.status());
	}

	static String info() {
		StringBuilder s = new StringBuilder();
		// Only the first segment of each info line is read.
		for (char[][] line : GCanvas.infoStr)
			s.append(line[0]);
		return s.toString();
	}

	static void closeInfo() {
		assertEquals(GCanvas.SYS_INFO, GCanvas.systemEvent);
		// Lets the box slide in before the tap.
		game.frames(4);
		game.tap(160, 240);
		assertTrue("info closed", game.framesUntil(() -> GCanvas.systemEvent == 0, 10));
	}

	/** Map → mid menu → the row at y (140 status, 190 bag, 230 skills, 270 talents, 315 tasks, 360 system). */
	static void menu(int y, int st) {
		if (GameRunner.status() != GCanvas.ST_MIDMENU) {
			// The mid-menu button.
			game.tap(30, 455);
			assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_MIDMENU, 100));
		}
		pick(162, y, st);
	}

	/** Back to the mid menu, then to the map. */
	static void leave() {
		// A second back tap is needed when a sub-screen was still open.
		game.tap(271, 448);
		game.frames(2);
		if (GameRunner.status() != GCanvas.ST_MIDMENU)
			game.tap(271, 448);
		assertEquals(GCanvas.ST_MIDMENU, GameRunner.status());
		close();
	}

	/** Mid menu → map. Each frame until the switch schedules one more (midMenuDraw): let them all run. */
	static void close() {
		// openMenu clears at once, but the status switches frames later.
		game.tap(271, 448);
		assertFalse(GameUI.openMenu);
		assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_PLAY, 100));
		game.frames(6);
		assertEquals(GCanvas.ST_PLAY, GameRunner.status());
	}

	static int count(int type, int id) {
		int n = 0;
		// Adds up every stack of the item: e[1] holds type and id, e[2] the count.
		for (short[] e : Engine.bag)
			if (Engine.getType(e[1]) == type && Engine.getID(e[1]) == id)
				n += e[2];
		return n;
	}

	static boolean bagHas(int type, int id) {
		return count(type, id) > 0;
	}

	@Test
	public void a_midMenuOpensAndCloses() {
		game.tap(30, 455);
		assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_MIDMENU, 100));
		assertTrue(GameUI.openMenu);
		game.png("menu-mid");
		close();
	}

	@Test
	public void b_statusShowsEachMember() {
		menu(140, GCanvas.ST_PROPERTY);
		assertEquals(0, GameUI.slcM);
		game.tap(252, 110);
		assertEquals("second member", 1, GameUI.roleIndex);
		game.frames(2);
		game.png("menu-status-1");
		game.tap(252, 62);
		assertEquals(0, GameUI.roleIndex);
		leave();
	}

	/** Weapon slot: unequip (status), equip from the bag, replace (status). */
	@Test
	public void c_equipUnequipReplace() {
		Fighter f = hero();
		assertEquals("木剑", 0, f.itemData[0][0]);
		menu(140, GCanvas.ST_PROPERTY);
		// The first tap selects the weapon slot, and pick opens it.
		game.tap(70, 127);
		pick(70, 127, GCanvas.ST_EQUIPUSESLC);
		pick(160, 268, GCanvas.ST_FIGEQUIP);// 卸除
		assertEquals("卸除成功！", info());
		closeInfo();
		assertNull(f.itemData[0]);
		assertTrue(bagHas(1, 0));
		// Attack with no weapon, so equipping must raise it.
		int atk = f.atk;
		game.tap(271, 448);
		menu(190, GCanvas.ST_EQUIP);// the bag: equipment 铁剑, 木剑
		// The list's first entry is id 1, the 铁剑.
		assertEquals(1, Engine.getID(Engine.bag.get(GameUI.itemList[0])[1]));
		pick(182, 147, GCanvas.ST_EQUIPSLC);
		pick(160, 206, GCanvas.ST_SLCFIGHTER);
		pick(78, 271, GCanvas.ST_EQUIP);
		assertEquals("【铁剑】装备成功！", info());
		closeInfo();
		assertEquals(1, f.itemData[0][0]);
		assertFalse(bagHas(1, 1));
		assertTrue(f.atk > atk);
		game.tap(271, 448);
		menu(140, GCanvas.ST_PROPERTY);
		game.tap(70, 127);
		pick(70, 127, GCanvas.ST_EQUIPUSESLC);
		pick(160, 206, GCanvas.ST_EQUREPLACE);// 更换: the list holds 木剑
		game.png("menu-replace");
		int items = Engine.bag.size();
		Engine.addToBag(1, 3, Engine.BAG_MAX - items, false);// a full bag keeps the 铁剑 on
		pick(43, 225, GCanvas.ST_FIGEQUIP);
		assertEquals("空间不足！", info());
		closeInfo();
		assertEquals(1, f.itemData[0][0]);
		// Drops the filler one piece at a time until the bag is back to its size.
		while (Engine.bag.size() > items)
			Engine.dropItem(1, 3, 1);
		game.tap(70, 127);
		pick(70, 127, GCanvas.ST_EQUIPUSESLC);
		pick(160, 206, GCanvas.ST_EQUREPLACE);
		pick(43, 225, GCanvas.ST_FIGEQUIP);
		assertEquals("【木剑】装备成功！", info());
		closeInfo();
		assertEquals(0, f.itemData[0][0]);
		// The 铁剑 is back in the bag exactly once.
		assertEquals(1, count(1, 1));
		assertFalse(bagHas(1, 0));
		leave();
	}

	/** Tabs; 金创药 used on the hero; the 铁剑 sold. */
	@Test
	public void d_bagTabsUseAndSell() {
		menu(190, GCanvas.ST_EQUIP);
		// Tab x positions at y 70. The loop ends on the medicine tab, which the use below needs.
		int[][] tabs = { { 157, GCanvas.ST_MEDICINE }, { 214, GCanvas.ST_SOUL }, { 281, GCanvas.ST_OTHER }, { 91, GCanvas.ST_EQUIP },
				{ 157, GCanvas.ST_MEDICINE } };
		for (int[] t : tabs) {
			game.tap(t[0], 70);
			assertEquals(t[1], GameRunner.status());
			game.frames(2);
			game.png("menu-bag-" + t[1]);
		}
		Fighter f = hero();
		f.hp = 30;
		pick(75, 138, GCanvas.ST_MEDICINESLC);
		pick(160, 206, GCanvas.ST_SLCFIGHTER);
		pick(78, 271, GCanvas.ST_MEDICINE);
		closeInfo();
		assertEquals(80, f.hp);
		// 3 from the elder, minus 1 used.
		assertEquals(2, count(0, 0));
		game.tap(91, 70);
		int money = Engine.money;
		pick(182, 147, GCanvas.ST_EQUIPSLC);
		pick(160, 268, GCanvas.ST_EQUIP);// 出售
		// Bought for 100 in onMap, sold for 50.
		assertEquals("获得金钱：50", info());
		closeInfo();
		assertEquals(money + 50, Engine.money);
		assertFalse(bagHas(1, 1));
		leave();
	}

	/** Ten pieces: on page 2 the chosen piece stays chosen after a tap off the list; an empty cell opens nothing. */
	@Test
	public void da_equipmentSecondPage() {
		// Fills the list up to ten pieces. Page 2 holds entries 8 and 9, so its cell 1 is entry 9.
		int added = 10 - Engine.getItemList(1, (byte) 5).length;
		Engine.addToBag(1, 3, added, false);
		menu(190, GCanvas.ST_EQUIP);
		game.tap(291, 289);// page 2: entries 8 and 9
		game.tap(235, 147);// cell 1
		game.tap(100, 390);// off the list
		// Entry 9 stays selected after the tap off the list, and its name stays shown.
		assertEquals(9, GameUI.slcEquip);
		assertEquals(Engine.equip[Engine.getID(Engine.bag.get(GameUI.itemList[9])[1])].name, GameUI.dis[0]);
		// On page 2, cell 5 would be entry 13, past the ten, so two taps must open nothing.
		game.tap(235, 252);// cell 5, empty
		game.tap(235, 252);
		assertEquals(GCanvas.ST_EQUIP, GameRunner.status());
		for (int i = 0; i < added; i++)
			Engine.dropItem(1, 3, 1);
		leave();
	}

	/** 妙手 learned (0 → 1) and upgraded (1 → 2) with the elder's two points. */
	@Test
	public void e_talentsLearnAndUpgrade() {
		menu(270, GCanvas.ST_TALENT);
		Talent t = hero().talent[1];
		assertEquals("妙手", t.name);
		// Each level costs one point: 2 → 1 → 0.
		for (int lv = 1; lv <= 2; lv++) {
			// After the first level the question screen may already be open again.
			if (GameRunner.status() == GCanvas.ST_TALENT)
				pick(111, 210, GCanvas.ST_TALENTSLC);
			game.png("menu-talent-ask");
			game.tap(113, 292);// 是
			assertEquals(GCanvas.ST_TALENTOVER, GameRunner.status());
			assertEquals("加点成功！", GameUI.overInfo);
			assertEquals(lv, t.level);
			assertEquals(2 - lv, hero().point);
			game.tap(160, 240);
		}
		if (GameRunner.status() == GCanvas.ST_TALENTSLC)
			game.tap(204, 292);// 否
		assertEquals(GCanvas.ST_TALENT, GameRunner.status());
		leave();
	}

	/** 疗伤术 cast on the map: MP paid, HP back to full. */
	@Test
	public void f_skillHealsInTheField() {
		Fighter f = hero();
		f.hp = 20;
		int mp = f.mp;
		menu(230, GCanvas.ST_SKILL);
		assertEquals("疗伤术", f.skill[0].name);
		game.tap(158, 128);
		if (GCanvas.systemEvent == 0)
			game.tap(158, 128);
		String cast = info();
		closeInfo();
		assertEquals(f.hp_max, f.hp);
		assertTrue(f.mp < mp);
		assertEquals("施放成功，消耗" + (mp - f.mp) + "点精气。", cast);
		leave();
	}

	/** A one-target skill on the second member: the skill screen's member casts and pays. */
	@Test
	public void fa_oneTargetSkillPaidByTheCaster() {
		Fighter f = hero(), t = Engine.role[Engine.roleTeam[1]];
		Skill s = f.skill[0];
		// s is the hero's own skill, shared with later methods, so range is restored in finally.
		byte range = s.range;
		s.range = 1;
		try {
			f.mp = f.mp_max;
			t.hp = 20;
			int mp = f.mp, tmp = t.mp;
			menu(230, GCanvas.ST_SKILL);
			pick(158, 128, GCanvas.ST_SLCFIGHTER);
			game.tap(168, 271);
			if (GCanvas.systemEvent == 0)
				game.tap(168, 271);
			String cast = info();
			closeInfo();
			assertEquals(t.hp_max, t.hp);
			assertEquals("施放成功，消耗" + (mp - f.mp) + "点精气。", cast);
			assertTrue(f.mp < mp);
			// The target's MP is unchanged: only the caster pays.
			assertEquals(tmp, t.mp);
		} finally {
			s.range = range;
		}
		game.tap(271, 448);
		leave();
	}

	/** Six skills: a tap on the second page's first cell casts the sixth. */
	@Test
	public void fb_skillOnTheSecondPage() {
		Fighter f = hero();
		Skill[] own = f.skill;
		Skill hit = Engine.sk[0];// 普通攻击: battle only
		// Five fillers put 疗伤术 sixth, on page 2's first cell.
		f.skill = new Skill[] { hit, hit, hit, hit, hit, own[0] };
		f.hp = 20;
		try {
			menu(230, GCanvas.ST_SKILL);
			game.tap(283, 298);// page 2
			game.tap(158, 128);
			if (GCanvas.systemEvent == 0)
				game.tap(158, 128);
			assertTrue(info(), info().startsWith("施放成功"));
			closeInfo();
			assertEquals(f.hp_max, f.hp);
		} finally {
			// Restores the hero's own skills for later methods.
			f.skill = own;
		}
		leave();
	}

	/** The main list shows the active 山贼之患 with its text; the branch task, not begun, hides it. */
	@Test
	public void g_tasks() {
		menu(315, GCanvas.ST_TASK);
		assertEquals("山贼之患", GameUI.task[0].name);
		// Status 1: active.
		assertEquals(1, GameUI.task[0].status);
		game.tap(143, 133);
		assertEquals("镇东的山贼拦路抢劫，去教训他。", new String(GameUI.utilDis[0]));
		game.frames(2);
		game.png("menu-tasks");
		// Switches to the branch tasks; 仙山之路 has not begun, so it shows no text.
		game.tap(250, 72);
		game.tap(143, 133);
		assertEquals("仙山之路", GameUI.task[0].name);
		assertNull(GameUI.utilDis[0]);
		leave();
	}

	/** Help and settings open from the system page and come back to it; paid rows wait for chapter 0. */
	@Test
	public void h_systemMenu() {
		menu(360, GCanvas.ST_SYSTEM);
		pick(163, 316, GCanvas.ST_HELP);
		game.tap(271, 448);
		assertEquals(GCanvas.ST_SYSTEM, GameRunner.status());
		pick(163, 352, GCanvas.ST_SETUP);
		game.tap(271, 448);
		assertEquals(GCanvas.ST_SYSTEM, GameRunner.status());
		// A paid row; two taps if the first only selects it.
		game.tap(163, 135);
		if (GCanvas.systemEvent == 0)
			game.tap(163, 135);
		assertEquals("该功能暂未开启", info());
		closeInfo();
		assertEquals(GCanvas.ST_SYSTEM, GameRunner.status());
		game.png("menu-system");
		leave();
	}

	/** 返回主菜单: 否 stays in the game, 是 reaches the title menu. */
	@Test
	public void i_backToTitle() {
		menu(360, GCanvas.ST_SYSTEM);
		pick(163, 392, GCanvas.ST_BACK);
		game.png("menu-back");
		// 否 returns to the system page.
		pick(166, 295, GCanvas.ST_SYSTEM);
		pick(163, 392, GCanvas.ST_BACK);
		// 是.
		game.tap(166, 242);
		assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_MENU, 300));
	}
}
