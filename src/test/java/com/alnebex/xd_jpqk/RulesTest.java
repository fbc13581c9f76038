package com.alnebex.xd_jpqk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the jobs rest on (bag, talents, tasks, the save layout, the pay screen), called on a
 * new game on the map. One game for the class: the tests go in name order. (Buying with too little
 * money is ShopTest's.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w320dp-h480dp-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
	static GameRunner game;

	@Before
	public void onMap() {
		if (game == null) {
			game = GameRunner.start();
			assertTrue("sound prompt", game.framesUntil(() -> GameRunner.status() == GCanvas.ST_ISSOUND, 700));
			game.tap(280, 445);
			assertTrue("main menu", game.framesUntil(() -> GameRunner.status() == GCanvas.ST_MENU && GCanvas.time <= 0, 700));
			game.tap(155, 450);// 新游戏
		} else if (GameRunner.status() != GCanvas.ST_PLAY && GCanvas.systemEvent == 0) {
			game.tap(271, 448);// back, if a failed method left a screen open
		}
		game.play();
	}

	@AfterClass
	public static void stop() {
		if (game != null)
			game.stop();
	}

	/** The info box's text, once it has slid in; a tap then closes it. */
	static String info() {
		assertEquals(GCanvas.SYS_INFO, GCanvas.systemEvent);
		game.frames(4);
		StringBuilder s = new StringBuilder();
		for (char[][] line : GCanvas.infoStr)
			s.append(line[0]);
		game.tap(160, 240);
		assertTrue("info closed", game.framesUntil(() -> GCanvas.systemEvent == 0, 10));
		return s.toString();
	}

	static String bag() {
		StringBuilder s = new StringBuilder();
		for (short[] e : Engine.bag)
			s.append(Engine.getType(e[1])).append(':').append(Engine.getID(e[1])).append('x').append(e[2]).append(' ');
		return s.toString().trim();
	}

	@Test
	public void a_bagStacksDropsAndRefusesWhenFull() {
		assertEquals("", bag());
		// a stack fills to repeatMax, the rest starts a new one; equipment never stacks
		Engine.addToBag(0, 0, 60, false);
		Engine.addToBag(0, 0, 50, false);
		Engine.addToBag(1, 2, 2, false);
		assertEquals("0:0x99 0:0x11 1:2x1 1:2x1", bag());
		// An equipment entry is seven shorts, with wear taken from the equip table.
		assertArrayEquals(new short[] { 1, Engine.getIndex(1, 2), 1, Engine.equip[2].wear, 0, 0, 0 }, Engine.bag.get(3));
		// dropping by item takes from its last stack; by bag position, a spent entry goes
		assertFalse(Engine.dropItem(0, 0, 5));
		assertTrue(Engine.dropItem(0, 0, 6));
		// Position 1 is now the first 1:2 entry.
		Engine.dropItem(1, 1);
		assertEquals("0:0x99 1:2x1", bag());

		// a full bag (100 entries) takes more only into stacks with room left
		Engine.addToBag(1, 0, Engine.BAG_MAX - 3, false);
		Engine.addToBag(0, 1, 1, false);
		assertEquals(Engine.BAG_MAX, Engine.bag.size());
		// 1 + 98 fills the 0:1 stack to 99. Any more would need a new entry.
		assertTrue(Engine.getItem(0, 1, 98, false));
		assertFalse(Engine.getItem(0, 1, 1, false));
		assertEquals("空间不足！", info());
		// The 0:0 stack is already at 99.
		assertFalse(Engine.getItem(0, 0, 1, false));
		assertEquals("空间不足！", info());
		assertEquals(99, Engine.getItemNum(0, 1));
		Engine.bag.clear();
	}

	@Test
	public void a1_criticalHitFlashShowsItsImages() {
		Engine.setScreenFlash(6, 6);// as a critical hit sets it
		boolean shown = false;
		for (int i = 0; i < 12; i++) {
			game.frames(1);
			shown |= game.holder.frame.getPixel(150, 230) == 0xfffff080;// inside image (9, 19)
		}
		assertTrue(shown);
	}

	@Test
	public void a2_equipWithTheBagFullKeepsTheOldPiece() {
		Fighter f = Engine.role[Engine.roleTeam[0]];
		short[] old = f.itemData[0];
		assertNotNull(old);
		// A bag of only 铁剑 leaves no entry free for the old weapon.
		Engine.addToBag(1, 1, Engine.BAG_MAX, false);
		Engine.equip(f, 0, 0);
		assertEquals("空间不足！", info());
		assertArrayEquals(old, f.itemData[0]);
		// Nothing moved: the 铁剑 count is unchanged.
		assertEquals(Engine.BAG_MAX, Engine.getItemNum(1, 1));
		Engine.bag.clear();
	}

	@Test
	public void a3_npcFaceAndPatrolAfterAWalkKeepTheMapDrawn() {
		Sprite npc = Engine.sprite[1];// the merchant
		byte ai = npc.aiMode;
		short x = (short) npc.x, y = (short) npc.y;
		// A map pixel before the NPC calls, compared after them.
		int floor = game.holder.frame.getPixel(300, 300);
		npc.showFace(-4);// as n_face -4 does
		npc.setNextPoint(new short[] { x, y, x, y });// a walk of two points, there at once
		game.frames(2);
		npc.setPath(new short[] { x, y });// then a patrol of one
		game.frames(2);
		assertEquals(floor, game.holder.frame.getPixel(300, 300));
		npc.aiMode = ai;
	}

	@Test
	public void b_talentsNeedPointsPrerequisiteAndStopAtTheTop() {
		Fighter f = Engine.role[Engine.roleTeam[0]];
		Talent power = f.talent[5], bone = f.talent[6];// 力拔: no prerequisite; 铁骨 needs 力拔 at its top
		assertEquals(99, power.needSkill);
		assertEquals(power, Engine.talent[bone.needSkill]);
		// With no points the call is refused and the level stays 0.
		f.point = 0;
		GameUI.talentLevUp(f, power);
		assertEquals("天赋点不足！", GameUI.overInfo);
		assertEquals(0, power.level);

		f.point = 10;
		GameUI.talentLevUp(f, bone);
		assertEquals("需要：" + power.name + power.levMax + "级", GameUI.overInfo);
		assertEquals(0, bone.level);
		int atk = f.atk;
		for (int i = 0; i < power.levMax; i++) {
			GameUI.talentLevUp(f, power);
			assertEquals("加点成功！", GameUI.overInfo);
		}
		assertEquals(power.levMax, power.level);
		// Each level costs needPoint out of the 10.
		assertEquals(10 - power.levMax * power.needPoint, f.point);
		assertTrue("attack talent applied", f.atk > atk);
		// At levMax a further call neither raises the level nor takes points.
		GameUI.talentLevUp(f, power);
		assertEquals("该技能已到达最高级！", GameUI.overInfo);
		assertEquals(power.levMax, power.level);
		assertEquals(10 - power.levMax * power.needPoint, f.point);
		GameUI.talentLevUp(f, bone);
		assertEquals(1, bone.level);
		// the levels saved and read back
		Talent.saveTalent();
		// Cleared between save and read, so the levels checked come from the saved copy.
		Engine.resetTalent();
		Talent.readTalent();
		assertEquals(power.levMax, power.level);
		assertEquals(1, bone.level);
	}

	@Test
	public void c_tasksShowOnceActiveAndCountAsDone() {
		Task[] main = Task.initTask(Task.TYPE_MAIN), branch = Task.initTask(Task.TYPE_SUBOR);
		assertTrue(Arrays.asList(main).contains(Engine.task[0]));
		assertFalse(Arrays.asList(branch).contains(Engine.task[0]));
		assertTrue(Arrays.asList(branch).contains(Engine.task[1]));
		// as the task screen shows it: hidden until g_setTask activates it
		GameUI.task = main;
		GameUI.page = 0;
		GameUI.focus = Arrays.asList(main).indexOf(Engine.task[0]);
		int row = GameUI.focus;
		GameUI.upDateTaskDis();
		assertNull(GameUI.utilDis[0]);
		// "task[0]=1" is true only once the task's status is 1.
		assertFalse(Variable.conditionIsTrue("task[0]=1"));
		assertTrue(Task.setTask(0, Task.STATUS_TRIGGER));
		GameUI.focus = row;
		GameUI.upDateTaskDis();
		assertNotNull(GameUI.utilDis[0]);
		assertTrue(Variable.conditionIsTrue("task[0]=1"));
		// done, as the scripts test it
		assertTrue(Task.setTask(0, Task.STATUS_PAYED));
		assertTrue(Variable.conditionIsTrue("task[0]=2"));
		// Setting task 0 leaves task 1 untouched.
		assertEquals(Task.STATUS_NULL, Engine.task[1].status);
	}

	@Test
	public void c2_taskLogCountsItsOwnKillsAndTheItemsHeld() {
		// the wolf task (3 of enemy 5 on map 2): another map or enemy counts nothing, the count stops at 3
		Task.addTask(Task.TYPE_SUBOR, 2);
		short[] kill = Task.myTask.get(Task.myTask.size() - 1);
		// A wrong map, then a wrong enemy: neither counts.
		Task.enemyIsKilled(1, 5);
		Task.enemyIsKilled(2, 3);
		assertEquals(0, kill[Task.LOG_PROGRESS]);
		// Four kills, but the count stops at 3.
		for (int i = 0; i < 4; i++)
			Task.enemyIsKilled(2, 5);
		assertEquals(3, kill[Task.LOG_PROGRESS]);
		assertEquals(Task.TS_DONE, Task.taskState[2]);
		// the fang task: fangs held count when it is accepted, and a fang dropped counts down
		Engine.addToBag(3, 1, 2, false);
		Task.addTask(Task.TYPE_SUBOR, 3);
		short[] rob = Task.myTask.get(Task.myTask.size() - 1);
		assertEquals(2, rob[Task.LOG_PROGRESS]);
		// Dropping both fangs takes the count from 2 to 0.
		Engine.dropItem(3, 1, 2);
		assertEquals(0, rob[Task.LOG_PROGRESS]);
		assertEquals(Task.TS_TRIGGER, Task.taskState[3]);
		// done with three, open again when one goes
		Engine.addToBag(3, 1, 3, false);
		assertEquals(Task.TS_DONE, Task.taskState[3]);
		Engine.dropItem(3, 1, 1);
		assertEquals(Task.TS_TRIGGER, Task.taskState[3]);
		Task.myTask.clear();
		Engine.bag.clear();
	}

	@Test
	public void c3_aTaskPaysAllItsRewardsOrNone() {
		short[] pay = Task.payItem[2];// 4 soul gems
		Task.payItem[2] = new short[] { pay[0], pay[1], Engine.getIndex(1, 1), 1 };// and a 铁剑
		Task.addTask(Task.TYPE_SUBOR, 2);
		Engine.addToBag(2, 0, 1, false);
		// 1 gem + 99 = 100 entries. The gems stack, but the 铁剑 needs a new entry, so the whole
		// payment is refused.
		Engine.addToBag(1, 0, Engine.BAG_MAX - 1, false);// full: room for gems only
		Task.finishTask(Task.TYPE_SUBOR, 2);
		assertEquals("空间不足！", info());
		// Still one gem: the gems were not paid either.
		assertEquals(1, Engine.getItemNum(2, 0));
		// The task stays in the log.
		assertEquals(1, Task.myTask.size());
		Engine.bag.clear();
		// With an empty bag everything is paid: 4 gems, the 铁剑, and the paid state.
		Task.finishTask(Task.TYPE_SUBOR, 2);
		assertEquals(4, Engine.getItemNum(2, 0));
		assertEquals(1, Engine.getItemNum(1, 1));
		assertEquals(Task.TS_PAYED, Task.taskState[2]);
		// Restores the shared reward table.
		Task.payItem[2] = pay;
		Engine.bag.clear();
	}

	/** Every field the save file holds, as one string. */
	static String state() {
		StringBuilder s = new StringBuilder();
		s.append(Arrays.toString(Variable.scriptVar)).append(Arrays.deepToString(Event.lastPos))
				.append(Arrays.asList(Engine.markId, Engine.isDrawMark, Engine.markX, Engine.markY, Engine.playX,
						Engine.playY, Engine.playDir, Engine.isVisible, Engine.spriteIndex, Engine.gameRank,
						Battle.firstBattle, GCanvas.pay, Engine.money, Engine.potential, Engine.isYuJian))
				.append(Arrays.toString(Engine.roleTeam));
		for (Task t : Engine.task)
			s.append(t.status);
		for (short[] e : Engine.bag)
			s.append(Arrays.toString(Arrays.copyOf(e, 7)));
		for (Equipment e : Engine.equip)
			s.append(e.deity2);
		for (Talent t : Engine.talent)
			s.append(t.level);
		for (Fighter f : Engine.role)
			if (f != null)
				s.append(Arrays.asList(f.level, f.hp, f.mp, f.exp, f.point)).append(Arrays.deepToString(f.itemData));
		return s.toString();
	}

	@Test
	public void d_recordRoundTripRestoresTheSavedGame() {
		Fighter f = Engine.role[0];
		Variable.scriptVar[13] = 1;
		// 299 is the last index; -7 checks that a negative byte survives.
		Variable.scriptVar[299] = -7;
		Event.savePos(0);
		Event.savePos(1);
		Engine.initMark((byte) 2, (byte) 0, 100, -5);
		Engine.task[1].status = Task.STATUS_TRIGGER;
		Battle.firstBattle = !Battle.firstBattle;
		GCanvas.pay = 4;
		Engine.money = 98765;
		Engine.potential = 12;
		Engine.addToBag(0, 1, 3, false);
		Engine.addToBag(1, 9, 1, (short) 7, (short) 2, (short) 0, (short) 5, false);
		Engine.equip[35].deity2 = 2;
		Engine.isYuJian = true;
		Engine.talent[7].level = 2;
		f.level = 9;
		f.hp = 50;
		f.mp = 7;
		f.exp = 321;
		f.point = 3;
		f.itemData[4] = new short[] { 9, 0, 8, 1, 0, 0 };
		Record.writeDB(Engine.filename, 0, 2);
		Record.writeDB(Engine.filename, 0, 4);
		// Snapshot taken after the writes, to compare after loading.
		String saved = state();

		// another game in memory
		Variable.scriptVar = new byte[300];
		Event.lastPos = new int[2][];
		Engine.initMark((byte) 0, (byte) 1, 0, 0);
		Engine.setPlayXY(0, 0, 0, false);
		Engine.gameRank = 50;
		Engine.resetTask();
		Battle.firstBattle = !Battle.firstBattle;
		GCanvas.pay = 0;
		Engine.money = 0;
		Engine.potential = 0;
		Engine.bag.clear();
		Engine.equip[35].deity2 = 0;
		Engine.isYuJian = false;
		short[] team = Engine.roleTeam;
		// Cut to one member; the summary is still expected to show the saved second member.
		Engine.roleTeam = new short[] { 0 };
		Engine.resetTalent();
		f.level = 1;
		f.exp = f.point = 0;
		f.itemData = new short[f.itemData.length][];
		assertNotEquals(saved, state());
		// the load screen reads only the slot summary
		Record.saveRankName[0] = null;
		// false reads the summary only, so money stays 0.
		assertTrue(Record.readDB(Engine.filename, 0, false));
		assertEquals(Engine.map.mapName, Record.saveRankName[0]);
		// The levels of the first two members, with 9 set above.
		assertArrayEquals(new byte[] { 9, Engine.role[team[1]].level }, Record.saveLevel[0]);
		assertEquals(0, Engine.money);

		assertTrue(Record.readDB(Engine.filename, 0, true));
		assertEquals(saved, state());
		// Lands back on foot for the methods after this one.
		Engine.isYuJian = false;
	}

	@Test
	public void e_paidItemsStayClosedAndAnUnpaidAnswerChangesNothing() {
		int money = Engine.money, pay = GCanvas.pay;
		game.tap(30, 455);
		assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_MIDMENU, 100));
		// Two taps: the first selects the system row, the second opens it.
		game.tap(162, 360);
		game.tap(162, 360);
		assertEquals(GCanvas.ST_SYSTEM, GameRunner.status());
		// "buy money" while point 0 is unpaid
		game.tap(163, 135);
		if (GCanvas.systemEvent == 0)
			game.tap(163, 135);
		assertEquals("该功能暂未开启", info());
		assertEquals(GCanvas.ST_SYSTEM, GameRunner.status());
		// the pay screen for that point, cancelled
		GCanvas.me.msg.toSendState(GMessage.PP_购买金钱);
		game.frames(1);
		assertEquals(99, GameRunner.status());
		// Cancel: the point stays locked, and money and pay are unchanged.
		game.tap(272, 445);
		assertEquals(GCanvas.ST_SYSTEM, GameRunner.status());
		assertEquals(1, GMessage.PPData[GMessage.PP_购买金钱]);
		assertEquals(money, Engine.money);
		assertEquals(pay, GCanvas.pay);
	}
}
