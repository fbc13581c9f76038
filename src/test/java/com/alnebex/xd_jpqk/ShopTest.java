package com.alnebex.xd_jpqk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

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
 * The forging tutorial, the wolf tasks, forging and fusing with their soul gems, the shop, the
 * script sell shop and the pay point, from a new game that has seen the elder (money, sanctum).
 * One game for the class: the tests go in name order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w320dp-h480dp-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	static GameRunner game;

	static void game() {
		// Every sound gets a 60-second length, so the shadow player has media info for any source
		// the game opens.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		if (game != null) {
			// Status 7 is free play on the map; up to six rounds of back plus the corner tap close
			// what a failed test left open.
			for (int i = 0; i < 6 && GameRunner.status() != 7; i++) {// what a failed test left open
				game.key(KeyEvent.KEYCODE_BACK);
				game.frames(5);
				if (GameRunner.status() != 7)
					game.tap(271, 448);
			}
			play();
			return;
		}
		// Only the first test starts the game; later ones continue it.
		game = GameRunner.start();
		assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_ISSOUND, 700));
		game.tap(45, 445);
		assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_MENU && GCanvas.time <= 0, 700));
		game.tap(155, 450);// 新游戏
		play();
		talk(152, 104);// the elder: money, items, the sanctum, then the talent tutorial (81)
		play();
	}

	@AfterClass
	public static void stop() {
		if (game != null)
			game.stop();
	}

	/** Until the player walks the map again, tapping boxes away and leaving the talent tutorial. */
	static void play() {
		// Done after four checks in a row (20 frames) of free play with no box and user control;
		// capped at 1500 frames.
		for (int i = 0, free = 0; i < 300 && free < 4; i++) {
			game.frames(5);
			free = GameRunner.status() == 7 && GCanvas.systemEvent == 0 && Script.isUserCtrl ? free + 1 : 0;
			if (GCanvas.systemEvent == GCanvas.SYS_TEXT)
				game.tap(280, 445);
			else if (GCanvas.systemEvent != 0)
				game.tap(160, 300);
			else if (GameRunner.status() == GCanvas.ST_TALENTHELP)
				game.tap(271, 448);
		}
		assertEquals("free play", 7, GameRunner.status());
	}

	/** Walks to the tap and talks; then pages through the talk up to a choice or a screen. */
	static void talk(int x, int y) {
		game.tap(x, y);
		// Eighty frames for the walk before the talk tap.
		game.frames(80);
		game.tap(160, 450);
		game.frames(10);
		for (int i = 0; i < 30 && GCanvas.systemEvent == GCanvas.SYS_TALK; i++) {
			game.tap(160, 300);
			game.frames(6);
		}
	}

	/** Option 0 (one tap: the chooser's flag starts at 0) or option 1 (two taps). */
	static void choose(int option) {
		assertEquals("a choice", GCanvas.SYS_CHOOSE, GCanvas.systemEvent);
		// The same point is tapped option + 1 times: y 215 for option 0, 265 for option 1.
		for (int i = 0; i <= option; i++)
			game.tap(159, 215 + 50 * option);
		game.frames(10);
	}

	static void key(int code) {
		game.key(code);
		game.frames(3);
	}

	static void keyTo(int code, int state) {
		key(code);
		assertEquals(state, GameRunner.status());
	}

	/** Waits for the info box and taps it away. */
	static void closeInfo() {
		// The box takes the tap only once infoTime has reached 3.
		assertTrue(game.framesUntil(() -> GCanvas.systemEvent == GCanvas.SYS_INFO && GCanvas.infoTime == 3, 20));
		game.tap(160, 300);
		assertTrue(game.framesUntil(() -> GCanvas.systemEvent == 0, 30));
	}

	static String info() {
		return new String(GCanvas.infoStr[0][0]);
	}

	static short[] entry(int type, int id) {
		return Engine.bag.get(Engine.getItemIndex(Engine.getIndex(type, id)));
	}

	/** Until the player walks the map again: talks and info boxes tapped away, 攻 on the first standing enemy. */
	static void fight() {
		// Capped at 600 rounds of 3 frames.
		for (int i = 0; i < 600 && GameRunner.status() != 7; i++) {
			if (GCanvas.systemEvent != 0)
				game.tap(160, 300);
			else if (GameRunner.status() == 71 && Battle.curSt == Battle.BS_COMMAND)
				game.tap(30, 447);// 攻
			else if (GameRunner.status() == 71 && Battle.curSt == Battle.BS_TARGET)
				for (Fighter f : Battle.fg)
					if (f.isEnemy() && f.hp > 0) {
						// 20 pixels above the fighter's position.
						game.tap(f.x, f.y - 20);
						break;
					}
			game.frames(3);
		}
		play();
	}

	/** Taps the gap at (x,y) until the map is mapID. */
	static void toMap(int x, int y, int mapID) {
		// Up to five tries of 150 frames each.
		for (int i = 0; i < 5 && Engine.map.mapID != mapID; i++) {
			game.tap(x, y);
			game.frames(150);
			play();
		}
		assertEquals(mapID, Engine.map.mapID);
	}

	static short[] log(int id) {
		for (short[] t : Task.myTask)
			if (t[Task.LOG_ID] == id)
				return t;
		return null;
	}

	/** The screen at one phase of the blinking cursor (gameTime / 3 % 4). */
	static Bitmap shot() {
		// The cursor phase repeats every 12 frames, so 13 frames always reach gameTime % 12 == 0;
		// the copy keeps the shot from changing with later frames.
		assertTrue(game.framesUntil(() -> GCanvas.gameTime % 12 == 0, 13));
		return game.holder.frame.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Test
	public void a_forgeTutorialAfterTheMedicineList() {
		game();
		game.tap(30, 455);// 菜单 → 物品 → 药品, then back to the map
		assertTrue(game.framesUntil(() -> GameRunner.status() == GCanvas.ST_MIDMENU, 100));
		game.tap(162, 190);
		game.tap(162, 190);
		game.tap(157, 70);
		assertEquals(GCanvas.ST_MEDICINE, GameRunner.status());
		assertTrue(GameUI.itemList.length > 0);
		game.tap(271, 448);
		game.frames(2);
		game.tap(271, 448);
		assertTrue(game.framesUntil(() -> GameRunner.status() == 7, 100));
		play();
		game.tap(89, 445);// 洞天
		game.frames(120);
		play();
		// Rank 50 is the sanctum; rank 1 is the town.
		assertEquals(50, Engine.gameRank);
		game.tap(104, 168);// the forge master's first visit: the forging tutorial, ending on 79
		game.frames(80);
		game.tap(160, 450);
		game.frames(10);
		boolean equipPage = false;
		// Pages on until status 79 with no box open; the equipment page must come up on the way.
		for (int i = 0; i < 60 && !(GameRunner.status() == 79 && GCanvas.systemEvent == 0); i++) {
			if (GameUI.teachIndex == 3) {// the 物品·装备 page: the bag's equipment (none yet)
				equipPage = true;
				for (short k : GameUI.itemList)
					assertEquals(1, Engine.getType(Engine.bag.get(k)[Engine.BAG_INDEX]));
				game.png("shop-forge-tutorial");
			}
			game.tap(160, 300);
			game.frames(6);
		}
		assertTrue(equipPage);
		assertEquals(79, GameRunner.status());
		assertEquals(-1, GameUI.teachIndex);
		keyTo(KeyEvent.KEYCODE_BACK, 7);
		play();
		game.tap(89, 445);// back to town
		game.frames(120);
		play();
		assertEquals(1, Engine.gameRank);
	}

	@Test
	public void b_wolfTasksGiveSoulGems() {
		game();
		talk(152, 104);// the elder again: kill three wolves, bring three fangs
		play();
		assertEquals(1, Engine.task[2].status);
		assertEquals(0, log(2)[Task.LOG_PROGRESS]);
		assertEquals(Task.TS_TRIGGER, Task.taskState[3]);
		toMap(312, 248, 2);// the field
		// At most eight fights to collect three fangs.
		for (int i = 0; i < 8 && Engine.getItemNum(3, 1) < 3; i++) {
			for (int j = 0; j < 40 && GameRunner.status() == 7; j++) {
				// Taps alternate over x 160/200 and y 250/290/330 until a fight starts.
				game.tap(160 + (j % 2) * 40, 250 + (j % 3) * 40);// into a roaming wolf
				game.frames(20);
			}
			fight();
			// Progress counts fangs up to 3.
			assertEquals(Math.min(3, Engine.getItemNum(3, 1)), log(2)[Task.LOG_PROGRESS]);// a fang from each wolf
		}
		assertEquals(Task.TS_DONE, Task.taskState[2]);
		assertEquals(Task.TS_DONE, Task.taskState[3]);
		toMap(8, 240, 1);// back to town
		int money = Engine.money, fangs = Engine.getItemNum(3, 1);
		// The first tap walks to the elder; talk then starts the talk.
		game.tap(152, 104);
		game.frames(100);
		talk(152, 104);
		play();
		assertEquals(4, Engine.getItemNum(2, 0));// 攻击精魄·一 x4
		assertEquals(fangs - 3, Engine.getItemNum(3, 1));// three fangs are taken
		assertEquals(money + 50, Engine.money);// the fang task's money; the gems' info comes last
		assertEquals(Task.TS_PAYED, Task.taskState[2]);
		assertEquals(Task.TS_PAYED, Task.taskState[3]);
		assertTrue(log(2) == null && log(3) == null);
		assertEquals(2, Engine.task[2].status);
	}

	@Test
	public void c_forgeByKeys() {
		game();
		talk(72, 136);// the merchant: 购买 → 装备, 铁剑 (cell 0)
		game.png("shop-merchant");
		choose(0);
		choose(1);
		game.tap(80, 133);
		game.tap(80, 133);
		game.tap(166, 242);
		assertEquals(1, Engine.getItemNum(1, 1));
		closeInfo();
		game.tap(271, 448);
		play();
		game.tap(89, 445);// 洞天
		game.frames(120);
		play();
		talk(104, 168);
		choose(0);// 锻造
		assertEquals(79, GameRunner.status());
		int money = Engine.money;
		Crude gem = Engine.crude[0];
		// Four gems from the wolf tasks plus two gives six.
		Engine.addToBag(2, 0, 2, false);// six gems, one of them chosen
		keyTo(KeyEvent.KEYCODE_DPAD_CENTER, 83);// 选择装备
		keyTo(KeyEvent.KEYCODE_DPAD_CENTER, 79);
		keyTo(KeyEvent.KEYCODE_DPAD_CENTER, 82);// 选择精魄
		game.png("shop-forge-gems");
		keyTo(KeyEvent.KEYCODE_DPAD_CENTER, 85);// 数量
		keyTo(KeyEvent.KEYCODE_DPAD_CENTER, 79);
		game.png("shop-forge");
		key(KeyEvent.KEYCODE_DPAD_CENTER);// 锻造
		assertEquals("锻造成功！", info());
		short[] sword = entry(1, 1);
		assertEquals(gem.value, sword[Engine.BAG_GEM_FIR]);
		assertEquals(Engine.equip[1].wear - gem.wear, sword[Engine.BAG_WEAR]);
		Engine.dropItem(2, 0, 2);
		// Six, one forged into the sword, leaves five; dropping two leaves the three the fuse test
		// uses.
		assertEquals(3, Engine.getItemNum(2, 0));
		assertTrue(Engine.money < money);
		assertEquals("the chosen gem's fee: max(1 * 2 * tier 1 * level 1, 10)", money - 10, Engine.money);
		closeInfo();
		keyTo(KeyEvent.KEYCODE_BACK, 7);
		play();
	}

	@Test
	public void d_fuseByKeys() {
		game();
		int money = Engine.money;
		talk(104, 168);
		choose(1);// 合成
		assertEquals(86, GameRunner.status());
		keyTo(KeyEvent.KEYCODE_DPAD_CENTER, 82);
		keyTo(KeyEvent.KEYCODE_DPAD_CENTER, 85);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// The count starts at 1; two presses right give 3.
		assertEquals(3, GameUI.num);
		keyTo(KeyEvent.KEYCODE_DPAD_CENTER, 86);
		game.png("shop-fuse");
		key(KeyEvent.KEYCODE_DPAD_CENTER);// 合成, 100% (s_addition 2)
		assertEquals(0, Engine.getItemNum(2, 0));
		assertEquals(1, Engine.getItemNum(2, 7));// 攻击精魄·二
		assertEquals(money - 60, Engine.money);// getFuseMoney: 1 group * 20 * tier 1 * 3 (rate 100)
		closeInfo();// 获得攻击精魄·二x1
		keyTo(KeyEvent.KEYCODE_BACK, 7);
		play();
	}

	@Test
	public void e_shopBuyNeedsTheMoney() {
		game();
		// Fusing leaves the player in the sanctum; a failed test before may have left the town.
		if (Engine.gameRank == 50) {
			game.tap(89, 445);// back to town
			game.frames(120);
			play();
		}
		assertEquals(1, Engine.gameRank);
		talk(72, 136);// the merchant
		choose(0);// 购买
		choose(0);// 药品
		assertEquals(GCanvas.ST_BUY, GameRunner.status());
		int price = Engine.consum[2].price;// 大还丹, cell 2
		int money = Engine.money;
		// One coin short of the price.
		Engine.money = price - 1;
		game.tap(182, 133);
		game.tap(182, 133);
		game.tap(166, 242);// 是
		assertEquals("金钱不足！", info());
		assertEquals(0, Engine.getItemNum(0, 2));
		assertEquals(price - 1, Engine.money);
		closeInfo();
		Engine.money = money;
		// One tap now, as cell 2 is still chosen.
		game.tap(182, 133);
		game.tap(166, 242);
		assertEquals(1, Engine.getItemNum(0, 2));
		assertEquals(money - price, Engine.money);
		game.png("shop-buy");
		closeInfo();
		game.tap(73, 193);// cell 4, past the three medicines
		game.tap(73, 193);
		// An empty cell opens nothing, so the buy screen stays.
		assertEquals(GCanvas.ST_BUY, GameRunner.status());
		game.tap(271, 448);
		play();
	}

	@Test
	public void f_sellShopByKeys() {
		game();
		int herbs = Engine.getItemNum(0, 0), money = Engine.money;
		assertTrue(herbs > 0);
		talk(72, 136);
		choose(1);// 出售
		choose(0);// 药品: 金创药, 大还丹
		assertEquals(GCanvas.ST_SELL, GameRunner.status());
		Bitmap first = shot();
		game.png("shop-sell");
		key(KeyEvent.KEYCODE_DPAD_DOWN);// the cursor moves on screen
		assertFalse(first.sameAs(shot()));
		key(KeyEvent.KEYCODE_DPAD_UP);
		keyTo(KeyEvent.KEYCODE_DPAD_CENTER, GCanvas.ST_SELLSURE);// 金创药
		Bitmap one = shot();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);// the quantity and the total change on screen
		assertEquals(2, GameUI.itemNum);
		assertFalse(one.sameAs(shot()));
		game.png("shop-sell-two");
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(GCanvas.ST_SELL, GameRunner.status());
		assertEquals(herbs - 2, Engine.getItemNum(0, 0));
		// Each item sells for half its price, rounded down, times two; e.g. a price of 25 gives 12
		// each, 24 in all.
		assertEquals(money + Engine.consum[0].price / 2 * 2, Engine.money);
		closeInfo();
		keyTo(KeyEvent.KEYCODE_BACK, 7);
		play();
	}

	@Test
	public void g_payPointUnpaid() {
		game();
		toMap(312, 248, 2);// the field
		talk(168, 152);// the gatekeeper
		choose(0);// 开启
		assertEquals(GCanvas.ST_PP, GameRunner.status());
		int money = Engine.money;
		game.tap(45, 445);
		// The payment fails here, which the rest of the test relies on.
		assertTrue(game.framesUntil(() -> GMessage.sendState == GMessage.SS_FAIL, 200));
		game.frames(1);
		game.png("shop-pay");
		game.tap(160, 240);
		game.frames(2);
		// Refusing point 0 returns to the title, so the next test's game() has to find its way
		// back.
		assertEquals("refused point 0: the title", GCanvas.ST_MENU, GameRunner.status());
		assertEquals(1, GMessage.PPData[0]);
		assertEquals(money, Engine.money);
		assertEquals(0, GCanvas.pay);
		assertEquals("the gate stays shut", 0, Variable.scriptVar[50]);
	}
}
