/*
 * Runs one battle as a frame-driven state machine keyed by curSt, with every piece of state static
 * so scripts, GameUI and the billing callbacks can reach it. initBattle builds fg from the party
 * roles, then friends, then enemies, and places them on BLOC slots. Each frame runBattle animates
 * every fighter and advances curSt; ctrlBattle turns taps into commands for the same states;
 * drawBattle queues the scene through Tools. A turn runs nextActor, then beginTurn, then either a
 * player command or aiAct. Each of these paths ends in startAction or BS_ACTION, and afterAction
 * then decides victory or defeat before the next actor is picked. endBattle records the result and
 * free resets the shared state for the next battle.
 */
package com.alnebex.xd_jpqk;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 战斗: fg holds the party, friends and enemies. Turns go by speed, round after round; the party
 * acts by the commands 攻 药 商 技 杀 逃, the others by a plain AI. Every action runs through the
 * fighter's skill script. The end is handed to GCanvas through battleResult and state 14.
 */
public final class Battle {
	/** 子状态 (curSt) */
	static final byte BS_IDLE = -1;//只播放动画
	/**
	 * runBattle turns this into BS_ROUND on the next frame.
	 */
	static final byte BS_START = 0;
	static final byte BS_ROUND = 1;//新回合
	static final byte BS_NEXT = 2;//下一个出手者
	static final byte BS_COMMAND = 3;//我方选择指令
	static final byte BS_TARGET = 4;//选择目标
	static final byte BS_ITEM = 5;//药
	static final byte BS_ACTION = 6;//动作进行中
	static final byte BS_SKILL = 7;//技
	static final byte BS_LOSE = 8;//失败
	static final byte BS_SHOP = 9;//商
	static final byte BS_WIN = 10;//胜利
	static final byte BS_END = 12;//结束，等待提示后转场
	static final byte BS_TEACH = 13;//教学
	static final byte BS_KILLALL = 14;//秒杀

	/**
	 * Values written to battleResult by endBattle; initBattle sets it to -1 while the battle is
	 * still running.
	 */
	static final int R_LOSE = 0, R_WIN = 1, R_BREAK = 2;

	/**
	 * In BS_IDLE runBattle only animates fighters and hit numbers and skips the state machine and
	 * battle events.
	 */
	static byte curSt = BS_IDLE;
	/**
	 * Frames since the last setBattleST; BS_ACTION, BS_KILLALL and BS_END wait on it.
	 */
	static int stTime;
	/**
	 * Party roles first, then friends, then enemies, in initBattle's order; actionIndex,
	 * turnIndex, dead and script indices all index into it.
	 */
	static Fighter[] fg;
	/**
	 * Fighter whose action BS_ACTION waits on; useSkill can point it at someone other than
	 * turnIndex.
	 */
	static int actionIndex;
	/**
	 * Fighter whose command is being chosen, highlighted in the status panel.
	 */
	static int turnIndex;
	static int round;
	/** 站位: 0-5 我方(右), 6-11 敌方(左), y 为脚下 */
	static int[][] BLOC = { { 250, 215 }, { 285, 265 }, { 250, 315 }, { 215, 240 }, { 215, 290 }, { 290, 165 },
			{ 70, 215 }, { 35, 265 }, { 70, 315 }, { 105, 240 }, { 105, 290 }, { 30, 165 } };
	/** 0 我方中心, 1 场地中心, 2 敌方中心 */
	static int[][] EFTLOC = { { 255, 265 }, { 160, 265 }, { 65, 265 } };

	/**
	 * When false the 逃 button is drawn grey and command refuses to flee.
	 */
	static boolean canEscape = true;
	/**
	 * When set, losing ends the battle; otherwise lose first offers the revive purchase.
	 */
	static boolean canLose;
	static boolean canUseToF;
	/**
	 * Any frame that finds it set ends the battle with R_BREAK.
	 */
	static boolean isBreakBattle;
	/**
	 * While false the state machine and touch input stop, but battle event scripts still run.
	 */
	static boolean battleCtrl = true;
	static boolean firstBattle = true;
	static int battleResult = -1;
	static int e = 1;//经验倍数
	static byte curBattleEvent;//-1 随机战斗，无战斗事件
	static byte bgType;

	/**
	 * The time field counts up each frame; runBattle drops an entry once it passes 16, and
	 * drawBattle raises the text 2 px per frame.
	 */
	static ArrayList<int[]> hitNums = new ArrayList<int[]>();//{数值, 类型, x, y, 层, 时间}
	/**
	 * Dead flags as of the last check, so afterAction reports each enemy kill to Task only once.
	 */
	static boolean[] dead;
	static Fighter begun;//本回合已结算回合开始效果的出手者
	static boolean inited;
	static boolean shopSure;
	/**
	 * Chosen skill id, or -1; pendingItem is a bag index, and while it is 0 or more execute uses
	 * the item instead of a skill.
	 */
	static int pendingSkill = -1;
	static int pendingItem = -1;
	static int pendingRange;
	/**
	 * Cell last tapped in a list; a second tap on the same cell confirms it. setBattleST resets
	 * it, so the first tap in a new state only selects.
	 */
	static int lastTap = -1;
	/**
	 * The index is the command number passed to command and the button slot given by getCmdRect.
	 */
	static final String[] CMD = { "攻", "药", "商", "技", "杀", "逃" };
	/** Consumable.RAN_* 对应的 Skill.R_* */
	static final byte[] ITEMRANGE = { Skill.R_SELF, Skill.R_ONEOS, Skill.R_ALLOS, Skill.R_ONEES, Skill.R_ALLES,
			Skill.R_DEADOS, Skill.R_ALLDEADOS, Skill.R_ALL };
	Engine engine;

	Battle(Engine engine) {
		this.engine = engine;
	}

	/**
	 * Runs on the loader timer, possibly more than once per battle: only the first call builds.
	 * The party keeps its own Fighter objects; friends and enemies are created here.
	 */
	void initBattle() {
		// Repeated calls return at once until free clears inited.
		if (inited) {
			return;
		}
		// Adding party, friends, then enemies fixes the fg order that placement and nextActor ties
		// depend on.
		ArrayList<Fighter> v = new ArrayList<Fighter>();
		for (int i = 0; i < Engine.roleTeam.length; i++) {
			Fighter f = Engine.role[Engine.roleTeam[i]];
			f.side = Fighter.SIDE_OWN;
			v.add(f);
		}
		for (int i = 0; Engine.friendTeam != null && i < Engine.friendTeam.length; i++) {
			Fighter f = new Fighter();
			f.side = Fighter.SIDE_FRI;
			f.initFighter(Engine.friendTeam[i], Engine.friendNames[i]);
			v.add(f);
		}
		// Enemy resources are loaded only when some enemy type has no offset data yet; a failed
		// load is printed and the battle still builds.
		short[] types = new short[Engine.enemyTeam.length];
		boolean load = false;
		for (int i = 0; i < types.length; i++) {
			types[i] = Engine.enemyTeam[i][0];
			load |= Data.fighterOffsetData == null || Data.fighterOffsetData[Data.fighterVauleData[types[i]][1]] == null;
		}
		if (load) {
			try {
				Engine.loadFighterRes(null, null, types);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		for (int i = 0; i < types.length; i++) {
			Fighter f = new Fighter();
			f.side = Fighter.SIDE_EMY;
			f.initFighter(Engine.enemyTeam[i], Engine.enemyNames[i]);
			v.add(f);
		}
		Fighter[] all = v.toArray(new Fighter[v.size()]);
		dead = new boolean[all.length];
		int emy = 0;
		for (int i = 0; i < all.length; i++) {
			Fighter f = all[i];
			// Enemies take slots 6 to 11 in turn, so a seventh enemy shares slot 6. Others use
			// their fg index capped at 5, so with 7 party and friends the sixth and seventh both
			// stand on slot 5.
			f.battleLoc = (byte) (f.isEnemy() ? 6 + emy++ % 6 : Math.min(i, 5));
			f.x = BLOC[f.battleLoc][0];
			f.y = BLOC[f.battleLoc][1];
			f.turn = 0;
			f.turnOver = false;
			f.pauseTime = 0;
			f.initBattleVaule();
			f.visible = true;
			// Percent of the maximum restored at each turn start by beginTurn; a buff value of 2
			// gives 6%.
			f.hpRecover = f.mpRecover = (byte) (Engine.getDeityBuff(f, 36) * 3);
			f.setStatus(f.hp > 0 ? Fighter.ST_STAND : Fighter.ST_DEAD);
			// A fighter that starts at 0 hp is already marked dead, so it never counts as a kill.
			dead[i] = f.hp <= 0;
		}
		hitNums.clear();
		Effect.EffectV.clear();
		Effect.EffectGroupV.clear();
		battleResult = -1;
		isBreakBattle = false;
		battleCtrl = true;
		bgType = 0;
		actionIndex = turnIndex = round = 0;
		pendingSkill = pendingItem = -1;
		Engine.toDeadF = false;
		Engine.shakeTime = 0;
		// fg is assigned only after every fighter is set up.
		fg = all;
		Engine.isBattle = true;
		inited = true;
		Log.v("initBattle", "fighters: " + all.length);
	}

	void runBattle() throws IOException {
		if (fg == null) {
			return;
		}
		// The battle is drawn with the camera at the origin.
		Map.setOff(0, 0);
		Engine.screenShake();
		// Fighters animate and run their skill scripts every frame, whatever curSt is.
		for (int i = 0; i < fg.length; i++) {
			fg[i].run();
			fg[i].move();
		}
		// Walking backwards lets entries be removed without skipping the next one.
		for (int i = hitNums.size() - 1; i >= 0; i--) {
			if (++hitNums.get(i)[5] > 16) {
				hitNums.remove(i);
			}
		}
		if (curSt == BS_IDLE) {
			return;
		}
		// 战斗事件只在我方选择指令时或事件进行中运行，不插入别人的技能脚本
		if (curBattleEvent != -1 && (curSt == BS_COMMAND || !battleCtrl)) {
			Script.runBattleScript();
		}
		// The curSt check keeps a battle already ending from restarting its end timer.
		if (isBreakBattle && curSt != BS_END) {
			isBreakBattle = false;
			endBattle(R_BREAK);
		}
		if (!battleCtrl || GCanvas.systemEvent != 0) {
			return;
		}
		stTime++;
		switch (curSt) {
		case BS_START:
			round = 0;
			setBattleST(BS_ROUND);
			break;
		case BS_ROUND:
			round++;
			begun = null;
			for (int i = 0; i < fg.length; i++) {
				fg[i].turnOver = false;
			}
			setBattleST(BS_NEXT);
			break;
		case BS_NEXT:
			// Checking first means a death from the previous action ends the battle before anyone
			// else acts.
			if (afterAction()) {
				break;
			}
			Fighter f = nextActor();
			// Null once every living fighter has turnOver set, which starts a new round.
			if (f == null) {
				setBattleST(BS_ROUND);
				break;
			}
			turnIndex = actionIndex = indexOf(f);
			// 计费点返回状态 2 时同一出手者不再结算一次
			if (f != begun && !beginTurn(f)) {
				// The turn was spent in beginTurn; staying in BS_NEXT picks the next actor on the
				// following frame.
				break;
			}
			begun = f;
			if (f.side == Fighter.SIDE_OWN) {
				setBattleST(BS_COMMAND);
			} else {
				aiAct(f);
			}
			break;
		case BS_ACTION:
			f = fg[actionIndex];
			// Waits at least 9 frames, and until the fighter's action flag clears and it is no
			// longer in the escape pose.
			if (stTime > 8 && !f.isAction && f.curStatus != Fighter.ST_ESCAPE) {
				setBattleST(BS_NEXT);
			}
			break;
		case BS_KILLALL:
			// After 21 frames BS_NEXT runs afterAction, which finds no enemy standing and wins.
			if (stTime > 20) {
				setBattleST(BS_NEXT);
			}
			break;
		case BS_LOSE:
			endBattle(R_LOSE);
			break;
		case BS_WIN:
			win();
			break;
		case BS_END:
			// After 11 frames control passes to GCanvas state 14, which reads battleResult.
			if (stTime > 10) {
				setBattleST(BS_IDLE);
				GCanvas.setST((byte) 14);
			}
			break;
		}
	}

	static void setBattleST(byte st) {
		curSt = st;
		stTime = 0;
		lastTap = -1;
	}

	/** 一回合内按速度出手 */
	static Fighter nextActor() {
		Fighter n = null;
		for (int i = 0; i < fg.length; i++) {
			// The strict comparison lets the earlier fg entry win ties, so at equal speed the
			// party acts before friends and friends before enemies.
			if (fg[i].hp > 0 && !fg[i].turnOver && (n == null || getSpeed(fg[i]) > getSpeed(n))) {
				n = fg[i];
			}
		}
		return n;
	}

	static int getSpeed(Fighter f) {
		// Speed 50 with a 20 up buff and a 10 down buff gives 50 * 110 / 100 = 55.
		return f.speed * (100 + buffValue(f, Fighter.BUFF_SU) - buffValue(f, Fighter.BUFF_SD)) / 100;
	}

	static int buffValue(Fighter f, int type) {
		return f.hadBuff(type) ? f.buff[type][Fighter.BUFF_VALUE] : 0;
	}

	/**
	 * Turn start: poison and regeneration (percent of the maximum) apply first. Returns false
	 * when the fighter cannot act: its turn is spent here, buffs count down as after an action.
	 */
	static boolean beginTurn(Fighter f) {
		// With hp_max 200, regeneration 0, poison 5 and hpRecover 3 this is 200 * (-2) / 100 = -4,
		// shown as a damage number. Mana is only ever added.
		int hp = f.hp_max * (buffValue(f, Fighter.BUFF_HOT) - buffValue(f, Fighter.BUFF_DOT) + f.hpRecover) / 100;
		int mp = f.mp_max * f.mpRecover / 100;
		if (hp != 0) {
			f.hp = Math.max(0, Math.min(f.hp_max, f.hp + hp));
			addHitNum(Math.abs(hp), hp > 0 ? 1 : 0, f.x, f.y, f.y + 2000);
		}
		if (mp > 0) {
			f.mp = (short) Math.min(f.mp_max, f.mp + mp);
			addHitNum(mp, 6, f.x + 10, f.y - 15, f.y + 2000);
		}
		// A fighter killed by poison here also loses its turn.
		if (f.hp <= 0 || f.hadCanNotMoveBuff()) {
			f.refreshBuff();
			f.turn++;
			f.turnOver = true;
			return false;
		}
		return true;
	}

	/** 敌方和友军: 按 AItype 的几率用技能 (第2行起)，否则普通攻击 */
	static void aiAct(Fighter f) {
		// The turn is marked over first, so the fighter is not picked again this round even if it
		// ends up doing nothing.
		f.turnOver = true;
		if (f.skillData == null) {
			f.turn++;
			return;
		}
		short[] row = f.skillData[0];
		short[] list = Engine.getSkillList(f);
		// The chance is 30 + 10 × AItype percent, so AItype 2 gives 50%. Tools.nextInt is
		// inclusive, so any list entry can be drawn.
		if (list.length > 0 && Tools.percent(30 + f.AItype * 10)) {
			short[] r = f.skillData[list[Tools.nextInt(list.length - 1)]];
			Engine.initFighterSkill(f, r, false);
			// The trial initialisation only checks mana and usability; otherwise row stays the
			// normal attack in row 0.
			if (f.mp >= f.sk.lossMP && f.sk.useCondition >= Skill.UC_BATTLE) {
				row = r;
			}
		}
		Engine.initFighterSkill(f, row, true);
		// Mana is deducted only when a skill replaced the normal attack.
		if (row != f.skillData[0]) {
			f.mp -= f.sk.lossMP;
		}
		// 辅助技能找血最少的同伴，攻击随机选一个对手
		Fighter aim = null;
		for (int i = 0, n = 0; i < fg.length; i++) {
			Fighter t = fg[i];
			// For ranges numbered below Skill.R_ONEES the lowest hp percentage wins. Otherwise the
			// candidate seen after n others replaces aim with chance 1/(n+1), since nextInt(n) is
			// inclusive; the third candidate has a 1 in 3 chance, which gives every target the
			// same odds.
			if (canAim(f, f.sk.range, t) && (aim == null || (f.sk.range < Skill.R_ONEES
					? t.hp * 100 / t.hp_max < aim.hp * 100 / aim.hp_max : Tools.nextInt(n) == 0))) {
				aim = t;
			}
			n += canAim(f, f.sk.range, t) ? 1 : 0;
		}
		// No valid target: the turn passes and the state stays BS_NEXT.
		if (aim == null) {
			f.turn++;
			return;
		}
		startAction(f, getTargets(f, f.sk.range, isSingle(f.sk.range) ? aim : null, 0));
	}

	static void startAction(Fighter f, Fighter[] aims) {
		f.aimTeam = aims;
		// runIndex 0 starts the skill script from the beginning; BS_ACTION then waits for isAction
		// to clear.
		f.runIndex = 0;
		f.isAction = true;
		actionIndex = indexOf(f);
		setBattleST(BS_ACTION);
	}

	static boolean isAlly(Fighter a, Fighter b) {
		// Decided by isEnemy alone, so any two non-enemy fighters count as allies.
		return a.isEnemy() == b.isEnemy();
	}

	static boolean isSingle(int range) {
		return range == Skill.R_ONEOS || range == Skill.R_ONEES || range == Skill.R_DEADOS;
	}

	/** 目标是否符合技能范围 (相对施放者一方) */
	static boolean canAim(Fighter c, int range, Fighter t) {
		switch (range) {
		case Skill.R_SELF:
			return t == c;
		case Skill.R_ONEOS:
		case Skill.R_MULTIOS:
		case Skill.R_ALLOS:
			return isAlly(c, t) && t.hp > 0;
		case Skill.R_DEADOS:
		case Skill.R_ALLDEADOS:
			return isAlly(c, t) && t.hp <= 0;
		case Skill.R_ALL:
			return t.hp > 0;
		default:
			// The remaining ranges target living fighters on the other side.
			return !isAlly(c, t) && t.hp > 0;
		}
	}

	/**
	 * aimTeam for a range: aim first, then up to extra more of the same kind; with aim null,
	 * every fighter the range allows.
	 */
	static Fighter[] getTargets(Fighter c, int range, Fighter aim, int extra) {
		ArrayList<Fighter> v = new ArrayList<Fighter>();
		if (range == Skill.R_SELF) {
			// canAim with R_SELF accepts only the caster, so the result is just the caster.
			aim = c;
		}
		if (aim != null) {
			v.add(aim);
		}
		for (int i = 0; i < fg.length; i++) {
			// Because of short-circuiting, extra is only spent on fighters that pass the range
			// check. With aim X and extra 1 the result is X plus the first other valid fighter in
			// fg order; with aim null extra is ignored.
			if (fg[i] != aim && canAim(c, range, fg[i]) && (aim == null || extra-- > 0)) {
				v.add(fg[i]);
			}
		}
		return v.toArray(new Fighter[v.size()]);
	}

	static int indexOf(Fighter f) {
		for (int i = 0; i < fg.length; i++) {
			if (fg[i] == f) {
				return i;
			}
		}
		// A fighter not in fg maps to index 0.
		return 0;
	}

	/**
	 * After every action: 0 hp means dead, each newly dead enemy counts for tasks, then victory
	 * (no enemy standing) or defeat (no role standing; friends do not count).
	 */
	static boolean afterAction() {
		boolean emy = false, own = false;
		for (int i = 0; i < fg.length; i++) {
			Fighter f = fg[i];
			if (f.hp <= 0) {
				if (f.curStatus != Fighter.ST_DEAD) {
					f.setStatus(Fighter.ST_DEAD);
				}
				// Uses the flags from the previous call, so a fighter is reported only when its hp
				// first reaches 0.
				if (!dead[i] && f.isEnemy()) {
					Task.enemyIsKilled(Engine.map.mapID, f.type);
				}
			} else {
				// A fighter raised back above 0 hp stands up again.
				if (f.curStatus == Fighter.ST_DEAD || f.curStatus == Fighter.ST_MISS) {
					f.setStatus(Fighter.ST_STAND);
				}
				emy |= f.isEnemy();
				// Friends are not counted, so the battle is lost once every party role is down.
				own |= f.side == Fighter.SIDE_OWN;
			}
			dead[i] = f.hp <= 0;
		}
		bgType = 0;
		Engine.toDeadF = false;
		if (!emy) {
			setBattleST(BS_WIN);
		} else if (!own) {
			lose();
		}
		// True when the battle is over; the win state or lose() has already been set.
		return !emy || !own;
	}

	/** 胜利: 经验 (×e, 灵器37) 给存活的角色，金钱，升级 */
	static void win() {
		int exp = 0, money = 0;
		for (int i = 0; i < fg.length; i++) {
			if (fg[i].isEnemy()) {
				exp += fg[i].exp;
				money += fg[i].getMoney;
			}
		}
		// Enemies worth 30 and 50 exp with e = 2 and a god-artifact 37 value of 1 give 80 * 2 *
		// 125 / 100 = 200. Each living role gets the full amount and money is not multiplied.
		exp = exp * e * (100 + Engine.getDeityBuff(37) * 25) / 100;
		Engine.getMoney(money);
		ArrayList<String> info = new ArrayList<String>();
		info.add("战斗胜利！");
		info.add("获得" + exp + "经验");
		info.add("得到" + money + "金钱");
		for (int i = 0; i < fg.length; i++) {
			Fighter f = fg[i];
			if (f.side == Fighter.SIDE_OWN && f.hp > 0) {
				f.exp += exp;
				if (levelUp(f)) {
					info.add(f.name + "升到" + f.level + "级");
				}
			}
		}
		GCanvas.setInfo(info.toArray(new String[info.size()]));
		endBattle(R_WIN);
	}

	/** 升级: 每级1点天赋，属性按公式表重算，最高 LEVELMAX 级 */
	static boolean levelUp(Fighter f) {
		boolean up = false;
		// The loop can raise several levels at once and keeps the leftover exp.
		while (f.exp >= f.exp_max && f.level < Fighter.LEVELMAX) {
			f.exp -= f.exp_max;
			f.level++;
			f.point++;
			f.getFighterVaule();
			f.maxMotives();
			up = true;
		}
		return up;
	}

	/** canLose: 回到地图; 否则复活计费点 (5)，不能购买则失败 */
	static void lose() {
		if (canLose) {
			GCanvas.setInfo(new String[] { "战斗失败" });
			endBattle(R_LOSE);
		} else if (GMessage.canSendAgian(5)) {
			setBattleST(BS_IDLE);
			GCanvas.me.msg.toSendState(5);
		} else {
			setBattleST(BS_LOSE);
		}
	}

	static void endBattle(int result) {
		battleResult = result;
		firstBattle = false;
		setBattleST(BS_END);
	}

	void drawBattle() throws IOException {
		if (fg == null) {
			return;
		}
		int ox = Map.setOffX, oy = Map.setOffY;
		// A nonzero bgType selects the dark palette 3; otherwise the map's battleBg byte, read
		// unsigned, is taken modulo 3.
		int bg = bgType != 0 ? 3 : (Engine.map.battleBg & 0xff) % 3;
		int[][] col = { { 0xff6f8fa8, 0xff5f7a45 }, { 0xff9a8a66, 0xff6a5a3a }, { 0xff40506a, 0xff304030 },
				{ 0xff101020, 0xff202030 } };
		Tools.addRect(-10, -10, 340, 210, true, (byte) 0, col[bg][0], 0);
		Tools.addRect(-10, 190, 340, 300, true, (byte) 0, col[bg][1], 0);
		for (int i = 0; i < fg.length; i++) {
			Fighter f = fg[i];
			f.paint();
			if (f.hp > 0) {
				// Layers follow the feet y, so lower fighters and their bars are drawn over higher
				// ones.
				drawBar(f.x - 20, f.y + 4, 40, 4, f.hp, f.hp_max, 0xffe03030, f.y + 1001);
			}
		}
		Effect.drawEffect();
		Effect.runEffectGroup();
		for (int i = 0; i < hitNums.size(); i++) {
			int[] h = hitNums.get(i);
			int[] c = { 0xffffffff, 0xff60ff60, 0xffffe000, 0, 0, 0xffffffff, 0xff60c0ff };
			Tools.addColorString(h[1] == 5 ? "闪避" : "" + h[0], h[2], h[3] - 50 - h[5] * 2, (byte) 4,
					h[1] == 1 ? 0xff004000 : h[1] == 6 ? 0xff002060 : 0xff800000, c[h[1]], h[4]);
		}
		// 我方状态 (列表界面在 10000 层盖住它)
		Tools.addRect(ox, oy + 345, 320, 135, true, (byte) 0, 0xff1c2230, 9000);
		Tools.addString("第" + round + "回合", ox + 6, oy + 6, (byte) 0, 0xffffffff, 9001, 16);
		for (int i = 0, j = 0; i < fg.length; i++) {
			Fighter f = fg[i];
			if (f.side != Fighter.SIDE_OWN) {
				continue;
			}
			// Status boxes sit 106 px apart, so three fit across the 320 px panel.
			int x = ox + 4 + j++ * 106;
			if (i == turnIndex && (curSt == BS_COMMAND || curSt == BS_TARGET || curSt == BS_ITEM || curSt == BS_SKILL || curSt == BS_SHOP)) {
				Tools.addRect(x, oy + 348, 102, 62, false, (byte) 0, 0xffffe000, 9001);
			}
			Tools.addString(f.name + " Lv" + f.level, x + 4, oy + 350, (byte) 0, 0xffffffff, 9001, 14);
			drawBar(x + 4, oy + 370, 94, 6, f.hp, f.hp_max, 0xffe03030, 9001);
			Tools.addString(f.hp + "/" + f.hp_max, x + 98, oy + 377, (byte) 6, 0xffffffff, 9001, 12);
			drawBar(x + 4, oy + 392, 94, 6, f.mp, f.mp_max, 0xff3070e0, 9001);
		}
		Fighter f = fg[turnIndex];
		switch (curSt) {
		case BS_COMMAND:
			if (GCanvas.gameTime % 6 < 4) {
				Tools.addARC(f.x - 24, f.y - 8, 48, 16, 0, 360, false, (byte) 0, 0xffffe000, f.y + 999);
			}
			for (int i = 0; i < CMD.length; i++) {
				int[] r = getCmdRect(i);
				drawButton(ox + r[0], oy + r[1], r[2] - r[0], r[3] - r[1], CMD[i], i == 5 && !canEscape);
			}
			break;
		case BS_TARGET:
			for (int i = 0; i < fg.length; i++) {
				Fighter t = fg[i];
				if (canAim(f, pendingRange, t) && GCanvas.gameTime % 6 < 4) {
					Tools.addARC(t.x - 24, t.y - 8, 48, 16, 0, 360, false, (byte) 0, 0xffff4040, t.y + 999);
				}
			}
			Tools.addString("请选择目标", ox + 160, oy + 30, (byte) 4, 0xffffffff, 10001, 18);
			drawButton(ox + 223, oy + 416, 97, 64, "返回", false);
			break;
		case BS_ITEM:
			GameUI.battleItemDraw();
			drawButton(ox + 223, oy + 416, 97, 64, "返回", false);
			break;
		case BS_SKILL:
			GameUI.battleSkillDraw(fg[actionIndex]);
			drawButton(ox + 223, oy + 416, 97, 64, "返回", false);
			break;
		case BS_SHOP:
			GameUI.battleBuyDraw();
			drawButton(ox + 223, oy + 416, 97, 64, "返回", false);
			if (shopSure) {
				GameUI.userChoiseDraw("确认购买吗？");
			}
			break;
		}
	}

	static void drawBar(int x, int y, int w, int h, int v, int max, int color, int layer) {
		Tools.addRect(x, y, w, h, true, (byte) 0, 0xff000000, layer);
		// A fighter at 30 of 120 hp on a 40 px bar fills 10 px; a negative value draws nothing and
		// max is never divided as 0.
		Tools.addRect(x, y, w * Math.max(0, v) / Math.max(1, max), h, true, (byte) 0, color, layer);
	}

	static void drawButton(int x, int y, int w, int h, String s, boolean off) {
		Tools.addRoundRect(x + 2, y + 2, w - 4, h - 4, 10, 10, true, (byte) 0, off ? 0xff505050 : 0xff8a5a20, 10002);
		Tools.addString(s, x + w / 2, y + h / 2, (byte) 4, 0xffffffff, 10003, 22);
	}

	/** 指令按钮 {左, 上, 右, 下} */
	static int[] getCmdRect(int i) {
		// Buttons are 50 px wide every 52 px; i = 2 gives {110, 420, 160, 474} relative to the
		// screen.
		return new int[] { 6 + i * 52, 420, 56 + i * 52, 474 };
	}

	static boolean hitFighter(Fighter f, int[] pos) {
		// The box is 56 px wide and runs from 80 px above the feet to 10 px below.
		return pos[0] > f.x - 28 && pos[0] < f.x + 28 && pos[1] > f.y - 80 && pos[1] < f.y + 10;
	}

	void ctrlBattle(int[] pos) {
		if (fg == null || !battleCtrl) {
			return;
		}
		Fighter f = fg[turnIndex];
		switch (curSt) {
		case BS_COMMAND:
			for (int i = 0; i < CMD.length; i++) {
				if (GameUI.comparePosition(getCmdRect(i), pos)) {
					command(f, i);
				}
			}
			break;
		case BS_TARGET:
			if (GameUI.comparePosition(GameUI.menuReturn, pos)) {
				Engine.toDeadF = false;
				setBattleST(BS_COMMAND);
				break;
			}
			for (int i = 0; i < fg.length; i++) {
				Fighter t = fg[i];
				if (hitFighter(t, pos) && (!Engine.toDeadF || t.isLiveF()) && canAim(f, pendingRange, t)) {
					// Only the normal attack, and not an item, adds extra targets, as many as the
					// god-artifact 35 value.
					execute(f, getTargets(f, pendingRange, t,
							pendingItem < 0 && pendingSkill == f.getNormalAttackSkillIndex() ? Engine.getDeityBuff(f, 35) : 0));
					break;
				}
			}
			break;
		case BS_ITEM:
			if (GameUI.comparePosition(GameUI.menuReturn, pos)) {
				setBattleST(BS_COMMAND);
				break;
			}
			for (int i = 0; i < GameUI.itemMedicineCell.length; i++) {
				// Item pages are 16 cells; with focus 20 the page starts at 16, so cell 3 means
				// list entry 19.
				int k = GameUI.focus / 16 * 16 + i;
				if (GameUI.comparePosition(GameUI.itemMedicineCell[i], pos) && k < GameUI.itemList.length) {
					// 再点一次同一格才使用
					if (k == lastTap) {
						chooseItem(f, GameUI.itemList[k]);
					} else {
						lastTap = GameUI.focus = k;
						GameUI.upDateItemDis();
					}
					break;
				}
			}
			break;
		case BS_SKILL:
			if (GameUI.comparePosition(GameUI.menuReturn, pos)) {
				setBattleST(BS_COMMAND);
				break;
			}
			for (int i = 0; i < GameUI.skillUpAndDownArray.length; i++) {
				if (GameUI.comparePosition(GameUI.skillUpAndDownArray[i], pos)) {
					// Page buttons are passed as -1, -2 and so on.
					GameUI.battleSkillCtrl(f, -1 - i);
				}
			}
			for (int i = 0; i < GameUI.allSkillArray.length; i++) {
				// Skill pages are 5 cells long, computed from itemIndex the same way as the item
				// page.
				int k = GameUI.itemIndex / 5 * 5 + i;
				if (GameUI.comparePosition(GameUI.allSkillArray[i], pos) && k < GameUI.itemList.length) {
					if (k == lastTap) {
						chooseSkill(f, GameUI.itemList[k]);
					} else {
						lastTap = GameUI.itemIndex = k;
						GameUI.updateSkillDis(f);
					}
					break;
				}
			}
			break;
		case BS_SHOP:
			if (shopSure) {
				// Either dialog button closes the dialog; only button 0 buys.
				for (int i = 0; i < GameUI.returnMainMenu.length; i++) {
					if (GameUI.comparePosition(GameUI.returnMainMenu[i], pos)) {
						if (i == 0) {
							buy();
						}
						shopSure = false;
					}
				}
				break;
			}
			if (GameUI.comparePosition(GameUI.menuReturn, pos)) {
				setBattleST(BS_COMMAND);
				break;
			}
			for (int i = 0; i < GameUI.buyShopArray.length; i++) {
				if (GameUI.comparePosition(GameUI.buyShopArray[i], pos) && i < GameUI.itemList.length) {
					if (i == lastTap) {
						GameUI.slcR = 0;
						shopSure = true;
					} else {
						lastTap = GameUI.focus = i;
						GameUI.upDateItemDis();
					}
					break;
				}
			}
			break;
		}
	}

	/** 攻 药 商 技 杀 逃 */
	static void command(Fighter f, int cmd) {
		pendingItem = pendingSkill = -1;
		switch (cmd) {
		case 0:
			pendingSkill = f.getNormalAttackSkillIndex();
			// Initialised without use only to read the attack's range.
			Engine.initFighterSkill(f, new short[] { (short) pendingSkill }, false);
			prepare(f, f.sk.range);
			break;
		case 1:
			GameUI.focus = 0;
			GameUI.init(Engine.bag, Engine.getConsumableList(new byte[] { Consumable.USE_COMBAT, Consumable.USE_ALL }), true);
			GameUI.upDateItemDis();
			setBattleST(BS_ITEM);
			break;
		case 2:
			GameUI.focus = 0;
			shopSure = false;
			GameUI.initBuy(0, getShopList(), 100);
			setBattleST(BS_SHOP);
			break;
		case 3:
			if (f.hadBuff(Fighter.BUFF_SS)) {
				GCanvas.setInfo(new String[] { "技能被封印！" });
				break;
			}
			GameUI.itemIndex = 0;
			GameUI.init(null, Engine.getISkill(f), true);
			GameUI.updateSkillDis(f);
			setBattleST(BS_SKILL);
			break;
		case 4:
			// 秒杀计费点: 成功 GCanvas.sendSucess(6) → initKillAll, 失败回到状态 2
			if (GMessage.canSendAgian(6)) {
				GCanvas.me.msg.toSendState(6);
			} else {
				GCanvas.setInfo(new String[] { "该功能暂未开启" });
			}
			break;
		case 5:
			if (!canEscape) {
				GCanvas.setInfo(new String[] { "无法逃跑！" });
				break;
			}
			// ST_ESCAPE 掷逃跑几率 (Fighter.EXCAPTPERCENT)，成功时置 isBreakBattle
			f.turnOver = true;
			f.setStatus(Fighter.ST_ESCAPE);
			actionIndex = turnIndex;
			setBattleST(BS_ACTION);
			break;
		}
	}

	/** 选目标: 单体且不止一个可选时进入状态 4，否则直接执行 */
	static void prepare(Fighter f, int range) {
		pendingRange = range;
		Engine.toDeadF = range == Skill.R_DEADOS || range == Skill.R_ALLDEADOS;
		int n = 0;
		Fighter one = null;
		for (int i = 0; i < fg.length; i++) {
			if (canAim(f, range, fg[i])) {
				n++;
				one = fg[i];
			}
		}
		// With no valid target the command is cancelled and the player chooses again.
		if (n == 0) {
			Engine.toDeadF = false;
			GCanvas.setInfo(new String[] { "没有可选的目标" });
			setBattleST(BS_COMMAND);
		} else if (n > 1 && isSingle(range)) {
			setBattleST(BS_TARGET);
		} else {
			// Single-target ranges with one candidate and all group ranges run at once, without
			// asking for a target.
			execute(f, getTargets(f, range, isSingle(range) ? one : null,
					pendingItem < 0 && pendingSkill == f.getNormalAttackSkillIndex() ? Engine.getDeityBuff(f, 35) : 0));
		}
	}

	static void execute(Fighter f, Fighter[] aims) {
		Engine.toDeadF = false;
		if (pendingItem >= 0) {
			// A refused item returns to the command menu without spending the turn.
			if (!useItemInBattle(f, aims)) {
				setBattleST(BS_COMMAND);
			}
			return;
		}
		Engine.initFighterSkill(f, new short[] { (short) pendingSkill }, true);
		// Pays the skill's cost before the script starts.
		Engine.skillReduce(f);
		f.turnOver = true;
		startAction(f, aims);
	}

	static void chooseSkill(Fighter f, int id) {
		Engine.initFighterSkill(f, new short[] { (short) id }, true);
		// canUseSkill returns a message index, or a negative number when the skill can be used;
		// skills limited to outside battle show message 2.
		int r = f.sk.useCondition < Skill.UC_BATTLE ? 2 : Engine.canUseSkill(f);
		if (r >= 0) {
			GCanvas.setInfo(new String[] { new String[] { "精气不足", "金钱不足", "战斗中无法使用" }[r] });
			return;
		}
		pendingSkill = id;
		prepare(f, f.sk.range);
	}

	static void chooseItem(Fighter f, int bagIndex) {
		short[] it = Engine.bag.get(bagIndex);
		if (!Engine.canUseItem(it)) {
			GCanvas.setInfo(new String[] { "战斗中无法使用" });
			return;
		}
		pendingItem = bagIndex;
		// The item's range code is mapped through ITEMRANGE to a skill range, so targeting uses
		// the same code as skills.
		prepare(f, ITEMRANGE[Engine.consum[Engine.getID(it[Engine.BAG_INDEX])].range]);
	}

	/** 用药: 一个回合，不播放技能脚本 */
	static boolean useItemInBattle(Fighter f, Fighter[] aims) {
		short[] it = Engine.bag.get(pendingItem);
		Consumable con = Engine.consum[Engine.getID(it[Engine.BAG_INDEX])];
		// Only a single party target is checked by checkOneNeedItem; group and enemy targets skip
		// that check.
		if (aims.length == 1 && aims[0].side == Fighter.SIDE_OWN && !Engine.checkOneNeedItem(getRoleIndex(aims[0]), it)) {
			return false;
		}
		for (int i = 0; i < aims.length; i++) {
			Fighter t = aims[i];
			int hp = t.hp, mp = t.mp;
			Engine.useItem(it, t);
			if (con.removeBuff != 0) {
				t.removeBuff(con.removeBuff);
			}
			// Only gains are shown, as green hp and blue mana numbers.
			if (t.hp > hp) {
				addHitNum(t.hp - hp, 1, t.x, t.y, t.y + 2000);
			}
			if (t.mp > mp) {
				addHitNum(t.mp - mp, 6, t.x + 10, t.y - 15, t.y + 2000);
			}
		}
		Engine.dropItem(pendingItem, 1);
		pendingItem = -1;
		f.refreshBuff();
		f.turn++;
		f.turnOver = true;
		actionIndex = turnIndex;
		// With no script started, BS_ACTION moves on after its 9-frame wait.
		setBattleST(BS_ACTION);
		return true;
	}

	static byte getRoleIndex(Fighter f) {
		for (int i = 0; i < Engine.roleTeam.length; i++) {
			if (Engine.role[Engine.roleTeam[i]] == f) {
				return (byte) i;
			}
		}
		// A fighter that is not a party role maps to index 0.
		return 0;
	}

	/** 战斗商店: 战斗中可用的药品 (initBuy 也读 equip[id]，所以 id 须小于 equip 数量) */
	static short[] getShopList() {
		short[] list = new short[Engine.consum.length];
		int n = 0;
		// Both array bounds apply, so only ids below the equip count are listed. The list is then
		// copied into an array of exactly n entries.
		for (int i = 0; i < list.length && i < Engine.equip.length; i++) {
			byte u = Engine.consum[i].useCondition;
			if (u == Consumable.USE_COMBAT || u == Consumable.USE_ALL) {
				list[n++] = (short) i;
			}
		}
		short[] r = new short[n];
		System.arraycopy(list, 0, r, 0, n);
		return r;
	}

	static void buy() {
		short[] it = GameUI.item.get(GameUI.itemList[GameUI.focus]);
		int price = GameUI.getPrice(it);
		int id = Engine.getID(it[Engine.BAG_INDEX]);
		// Money is taken only after the item fits into the bag.
		if (Engine.money < price) {
			GameUI.noEnoughMoney();
		} else if (Engine.checkBag(0, id, 1)) {
			Engine.addToBag(0, id, 1, true);
			Engine.getMoney(-price);
		}
	}

	void free() {
		hitNums.clear();
		Effect.EffectV.clear();
		Effect.EffectGroupV.clear();
		bgType = 0;
		Engine.toDeadF = false;
		Engine.shakeTime = 0;
		// fg itself is kept; initBattle replaces it on the next battle.
		for (int i = 0; fg != null && i < fg.length; i++) {
			fg[i].initBattleVaule();
		}
		curSt = BS_IDLE;
		isBreakBattle = false;
		pendingItem = pendingSkill = -1;
		curBattleEvent = 0;
		inited = false;
	}

	/** 0 伤害, 1 回血, 2 暴击, 5 闪避, 6 回精气 */
	static void addHitNum(int num, int type, int x, int y, int layer) {
		// Layers of y + 2000 draw the numbers above every fighter and health bar.
		hitNums.add(new int[] { num, type, x, y, layer, 0 });
	}

	/**
	 * Full damage of sk (Fighter scales it by the script percent): attack against defence with
	 * the attack/defence buffs, times the skill percent (with type-0 talents for the party) plus
	 * numHurt, then hurtUp/hurtAbs, ×1.5 on a critical and a ±5% spread.
	 */
	static int formulaHurt(Fighter a, Fighter t, Skill sk) {
		// Attack 100 with a 20 attack-up buff gives 120. Against defence 80 the physical base is
		// max(12, 40) = 40, while the magic formula halves defence instead.
		int atk = a.atk * (100 + buffValue(a, Fighter.BUFF_AU) - buffValue(a, Fighter.BUFF_AD)) / 100;
		int def = t.def * (100 + buffValue(t, Fighter.BUFF_DU) - buffValue(t, Fighter.BUFF_DD)) / 100;
		int base = 0;
		switch (sk.formula) {
		case Skill.SF_PHYSICAL:
			base = Math.max(atk / 10, atk - def);
			break;
		case Skill.SF_MAGIC:
			base = Math.max(atk / 10, atk - def / 2);
			break;
		}
		int per = a.talent != null ? GameUI.getSkillPerhurt(sk) : sk.perHurt;
		// Continuing with per 150 and numHurt 10 gives 70; hurtUp 20 gives 84 and hurtAbs 10 gives
		// 75. A critical hit makes it 112, and the spread gives 106 to 117. Other formulas keep
		// base 0, so only numHurt counts, and the result is never below 1.
		int hurt = (base * per / 100 + sk.numHurt) * (100 + a.hurtUp) / 100 * (100 - t.hurtAbs) / 100;
		if (a.isCritical) {
			hurt = hurt * 3 / 2;
		}
		return Math.max(1, hurt * Tools.nextInt(95, 105) / 100);
	}

	/** 回复 perHurt% 血气 + numHurt */
	static int formula_cure(Fighter t, Skill sk) {
		return Engine.addHpFormula(GameUI.getSkillPerhurt(sk), t.hp_max, sk.numHurt, 0);
	}

	static void lockFighter(Fighter f) {
		f.isLocked = true;
	}

	static void unLockFighter(Fighter f) {
		f.isLocked = false;
	}

	static void lockAllExceptSelf(Fighter self) {
		for (int i = 0; i < fg.length; i++) {
			// The caster ends up unlocked and every other fighter locked.
			fg[i].isLocked = fg[i] != self;
		}
	}

	static void unLockAllFighter() {
		for (int i = 0; i < fg.length; i++) {
			fg[i].isLocked = false;
		}
	}

	/** 脚本 b_skill: fg[fighterIndex] 立即对 fg[aim] 使用技能 skillIndex (Engine.sk 编号)，不占回合，不耗精气 */
	static void useSkill(int fighterIndex, int aim, int skillIndex) {
		Fighter f = fg[fighterIndex];
		Engine.initFighterSkill(f, new short[] { (short) skillIndex }, true);
		// turnOver is not set and no mana is spent, so the acting fighter still gets its own turn.
		startAction(f, getTargets(f, f.sk.range, isSingle(f.sk.range) ? fg[aim] : null, 0));
	}

	/** 复活计费点成功: 我方满状态站起 */
	static void revive() {
		for (int i = 0; i < fg.length; i++) {
			Fighter f = fg[i];
			// Friends are revived too, with buffs cleared.
			if (!f.isEnemy()) {
				f.maxMotives();
				f.buff = new short[Fighter.BUFFTYPE_MAX][2];
				f.initBattleVaule();
				f.setStatus(Fighter.ST_STAND);
			}
		}
	}

	/** 秒杀计费点成功: 敌方全部倒下，状态 14 之后照常胜利 */
	static void initKillAll() {
		for (int i = 0; i < fg.length; i++) {
			Fighter f = fg[i];
			if (f.isEnemy() && f.hp > 0) {
				// The remaining hp is shown as a critical number. afterAction then reports each
				// kill and wins.
				addHitNum(f.hp, 2, f.x, f.y, f.y + 2000);
				f.hp = 0;
				f.setStatus(Fighter.ST_DEAD);
			}
		}
		Engine.setScreenFlash(6, 0);
	}

	/** 教学第7步: 选中技能列表中的技能 */
	static void choiceTeanchSkill() {
		pendingSkill = -1;
		if (GameUI.itemList == null || GameUI.itemList.length == 0) {
			return;
		}
		pendingSkill = GameUI.itemList[GameUI.itemIndex];
		Engine.initFighterSkill(fg[actionIndex], new short[] { (short) pendingSkill }, true);
	}

	/** 教学: 自动选目标施放，教学提示留在上面 */
	static void castTeachSkill() {
		Fighter f = fg[actionIndex];
		Fighter aim = null;
		for (int i = 0; pendingSkill >= 0 && i < fg.length; i++) {
			// The first fighter in fg order that fits the range is taken.
			if (aim == null && canAim(f, f.sk.range, fg[i])) {
				aim = fg[i];
			}
		}
		if (aim == null) {
			// Without a chosen skill or a valid target the tutorial goes back to the command menu.
			setBattleST(BS_COMMAND);
			return;
		}
		f.turnOver = true;
		startAction(f, getTargets(f, f.sk.range, isSingle(f.sk.range) ? aim : null, 0));
	}
}
