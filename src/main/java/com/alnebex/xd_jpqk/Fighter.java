/*
 * Models one battle participant: it builds its stats from the Data tables, its formula, its
 * talents and its equipment, animates itself frame by frame, and runs skill scripts against a
 * target team. initFighter or setLevel fills in the stats. On each frame, move() picks a motion
 * array for curStatus and advances index, while run() executes every row of the current Skill
 * script whose frame time equals runIndex. Script rows change the status of the fighter and its
 * targets, set rush destinations, spawn effects, deal damage or healing, and add or remove buffs.
 * actionOver and the ST_RECOVER branch end the action, unlock the fighters and report back to the
 * pending Event through finish().
 */
package com.alnebex.xd_jpqk;

import android.util.Log;

import java.util.Vector;

public final class Fighter {
	/**
	 * Column indexes inside one itemData row: the equipment id, then EQU_ADD, the wear value, and
	 * three gem values.
	 */
	public static final byte EQU_ID			= 0;
	public static final byte EQU_ADD		= 1;
	public static final byte EQU_WEAR	= 2;
	public static final byte EQU_GEM_FIR = 3;
	public static final byte EQU_GEM_SEC = 4;    
	public static final byte EQU_GEM_THI = 5;
	/**
	 * Maps gem slot j, as returned by Crude.getGemType, to its column in an itemData row, so gem 0
	 * is read from column 3 and gem 2 from column 5.
	 */
	public static final byte[] EQU_GEM = new byte[]{EQU_GEM_FIR,EQU_GEM_SEC,EQU_GEM_THI};   	//三宝石

	public static final byte E_WEAPON 		= 0;		//武器
	public static final byte E_HEAD 	= 1;		//头
	public static final byte E_ARMOR    	= 2;  		//护甲
	public static final byte E_DEITY  	= 3;            	//证书
	public static final byte E_RING 		= 4;  		//戒指
	/**
	 * Number of equipment slots; it sizes the first dimension of itemData, indexed by the E_
	 * constants above.
	 */
	public static final byte ITEMTYPEMAX		= 5;
	
	public static final byte BUFF_NULL				= 0;
	public static final byte BUFF_DEAD				= 1;
	public static final byte BUFF_DOT				= 2;
	public static final byte BUFF_HOT				= 3;
	public static final byte BUFF_AU					= 4;
	public static final byte BUFF_AD					= 5;
	public static final byte BUFF_DU					= 6;
	public static final byte BUFF_DD					= 7;
	public static final byte BUFF_SU					= 8;
	public static final byte BUFF_SD					= 9;
	public static final byte BUFF_STUN				= 10;
	public static final byte BUFF_SLEEP					= 11;
	public static final byte BUFF_STONE		= 12;
	public static final byte BUFF_SS					= 13;
	public static final byte BUFF_SN					= 14;
	public static final byte BUFF_ALL				= 15;
	public static final byte BUFF_AGIAN			= 16;
	/**
	 * Number of buff kinds; each fighter's buff table has this many rows, indexed by the BUFF_
	 * constants.
	 */
	public static final byte BUFFTYPE_MAX		= 17;
	/**
	 * Column indexes inside one buff row.
	 */
	public static final byte BUFF_TURN		= 0;				//回合
	public static final byte BUFF_VALUE	= 1;				//数值
	
	public static final byte R_YUNTIAN = 0;
	public static final byte R_CAIER	 = 1;
	public static final byte R_MEIJIA = 2;
	public static final byte R_SNAKE1 = 3;
	public static final byte R_SNAKE2 = 4;
	public static final byte R_SNAKE3 = 5;
	
	static final byte LEVELMAX 					= 70;				//最高70
	/**
	 * Passed to Tools.percent when the escape animation reaches frame 4; a true result ends the
	 * battle.
	 */
	static final byte EXCAPTPERCENT		= 70;
	
 
	
	// 各种状态
	public static final byte ST_STAND			= 0; // 站立
	public static final byte ST_STOP			= 1; // 站立(攻击结束)
	public static final byte ST_ATTACK		= 2; // 攻击
	public static final byte ST_CAST			= 3; // 施法
	public static final byte ST_INJURE		= 4; // 受伤
	public static final byte ST_DEAD			= 5; // 死亡
	public static final byte ST_RUSH			= 6; // 冲向目标
	public static final byte ST_RETURN		= 7; // 返回原位置
	public static final byte ST_MISS			= 8; // 闪避
	public static final byte ST_BACK			= 9; // 闪避后归位
	public static final byte ST_ESCAPE		= 10; // 逃跑
	public static final byte ST_RECOVER		= 11; // 恢复动作
	public static final byte ST_WILLDIE		= 12; // 濒临死亡
	public static final byte ST_SKILL1		= 13; // 技能动作1
	public static final byte ST_SKILL2		= 14; // 技能动作2
	public static final byte ST_SKILL3		= 15; // 技能动作3

	/**
	 * Side markers; only SIDE_EMY is tested (isEnemy), and it decides mirroring, offset signs and
	 * whether talents apply.
	 */
	static final byte SIDE_OWN = 0;
	static final byte SIDE_EMY = 1;
	static final byte SIDE_FRI = 2;
	byte side;

	byte type;
	String name;
	byte level = 1;
	short point = 0;
	byte formula;
	byte modle;
	byte AItype;
	byte battleLoc;

	/**
	 * One row per equipment slot, or null for an empty slot; each row holds the EQU_ columns and
	 * is filled by initFighterEquip for types 0 to 2.
	 */
	short[][] itemData = new short[ITEMTYPEMAX][];
	/**
	 * One single-column row per skill, holding the skill id at SK_ID; it stays null when Data has
	 * no skills for this type.
	 */
	short[][] skillData;
	Skill skill[];
	Talent talent[];
	// 基础数值
	int hp_max;
	short mp_max;
	byte mpRecover;
	short atk;
	short def;
	byte critical;
	byte miss;
	byte hurtUp;
	byte hurtAbs;
	short speed;
	byte resist;

	// 每次战斗的初始数值
	byte speedStep;
	int hp;
	short mp;
	short turn;
	int exp;
	int exp_max;
	int getMoney;

	int x, y;
	int rx, ry; // 文字等信息用,图片显示的实际位置
	short baseX, baseY;
	short rushX, rushY;
	boolean turnOver;
	boolean isAction;
	boolean isLocked;
	boolean isMirror;
	/**
	 * Target check used while picking targets: when Engine.toDeadF is set, only a fighter at
	 * exactly 0 hp qualifies, and choosing a living one shows an info message; otherwise any
	 * fighter with hp above 0 qualifies.
	 */
	boolean isLiveF() {
		if (Engine.toDeadF) {
			if (this.hp > 0) {
				GCanvas.setInfo(new String[] { "目标不符合" });
			}
			return this.hp == 0;
		} else {
			return this.hp > 0;
		}

	}

	// frame index
	byte curFrame;
	byte curStatus;
	byte lastStatus;
	int index;
	int lastIndex;
	/**
	 * Sprite frame numbers for the current status, one per tick; moveX and moveY, when present,
	 * hold matching per-tick position deltas that getCurIndex adds to x and y.
	 */
	byte[] motion;
	short[] moveX;
	short[] moveY;
	boolean visible = true;
	/**
	 * Ticks left to freeze; both move() and run() count it down instead of advancing while it is
	 * positive.
	 */
	byte pauseTime;

	// 跑脚本用
	Skill sk;
	/**
	 * Targets of the running skill; run(), hurt, cure and the buff steps all iterate it, so it
	 * must be set before run() reaches any row that uses it.
	 */
	Fighter aimTeam[];
	/**
	 * Sized BUFFTYPE_MAX by 2 in initFighter: column BUFF_TURN holds the remaining turns (0 means
	 * inactive) and column BUFF_VALUE holds the strength.
	 */
	short[][] buff;
	byte hpRecover;
	byte iSkill;
	short iPoint;
	/**
	 * Last damage or healing amount applied to this fighter, written by the attacker's hurt, cure
	 * or cure2.
	 */
	int hitNum;
	boolean isCritical;
	boolean isHited;
	int distance;
	/**
	 * Script clock for run(): rows fire when their frame time equals it, and initBattleVaule
	 * resets it to 0 when the action ends.
	 */
	int runIndex;
	boolean isComboing;
	boolean isCountering;
	byte hitAddY;

	// AI 用
	byte pSkill;
	short pPoint;

	/**
	 * Event waiting for this fighter's action; finish() reports pathIndex to it once and then
	 * drops it.
	 */
	Event event;
	short pathIndex;

	/**
	 * dat[0] is the type, dat[1] is the hp ratio passed to Tools.conversionRatio, and dat[2] is
	 * the level. Order matters: skills and equipment must be in place before getFighterVaule adds
	 * their bonuses, exp must be read before the superBomb scaling doubles it, and hp is set from
	 * hp_max only after that scaling.
	 */
	public void initFighter(byte[] dat, String fighterName) {
		// Type must be set first, because the item, skill and base-value lookups below are all
		// indexed by it.
		type = dat[0];
		name = fighterName;
		level = dat[2];
		this.getFighterItemData();
		this.getFighterSkillData();
		initFighterEquip();
		this.getFighterVaule();
		if (isNormalFormula()) {
			// Enemies built from a formula take exp and money from level-based Engine formulas;
			// other fighters read them from columns 11 and 12 of their formula row.
			exp = Engine.getNormalEnemyExp(level + 1);
			getMoney = Engine.getEnemyMoney(level);
		} else {
			exp = Data.fighterFormula[formula][11];
			getMoney = Data.fighterFormula[formula][12];
		}
		this.upDateSuperBomb();
		// hp is set from the final hp_max, so the superBomb scaling above is already included.
		hp = Tools.conversionRatio(hp_max, dat[1]);

		mp = mp_max;
		exp_max = Engine.getExpmax(level);
		hitAddY = -15;
		// A new zeroed table, so no buff carries over from a previous battle.
		buff = new short[BUFFTYPE_MAX][2];
		isLocked = false;

	}

	private  void getFighterItemData() {
	}

	private void getFighterSkillData() {
		// Cleared first, so a type without skill data ends up with null rather than a stale table.
		skillData = null;
		if (Data.fighterSkillData[type] == null) {
			return;
		}
		skillData = new short[Data.fighterSkillData[type].length][1];
		for (int i = 0; i < skillData.length; i++) {
			skillData[i][SK_ID] = Data.fighterSkillData[type][i];
		}
	}

	/**
	 * Rebuilds every stat from scratch in a fixed order: the base row, then the level formula,
	 * then talent percentages (on formula values only), then equipment and deity bonuses. hp and
	 * mp are then clamped to the new maxima without being refilled.
	 */
	public void getFighterVaule() {
		this.getFighterBaseVaule();
		this.getVauleFromFormula(formula, level - 1);
		this.talentAddition();
		this.equipmentAddition();
		exp_max = Engine.getExpmax(level);
		hp = Math.min(hp, hp_max);
		mp = (short) Math.min(mp, mp_max);
	}

	private void getFighterBaseVaule() {
		// Columns of Data.fighterVauleData: 0 is the formula row, 1 the sprite model and 2 the AI
		// type.
		formula = Data.fighterVauleData[type][0];
		modle = Data.fighterVauleData[type][1];
		AItype = Data.fighterVauleData[type][2];
	}

	private void getVauleFromFormula(int fm, int lev) {
		// Formula row layout: columns 0-1 give hp, 2-3 mp, 4-5 atk and 6-7 def (each through
		// Tools.simpleFormula with the level), while 8, 9 and 10 give speed, critical and miss as
		// fixed values.
		int[] vals = Data.fighterFormula[fm];
		hp_max = Tools.simpleFormula(vals[0], vals[1], lev);
		mp_max = (short) Tools.simpleFormula(vals[2], vals[3], lev);
		atk = (short) Tools.simpleFormula(vals[4], vals[5], lev);
		def = (short) Tools.simpleFormula(vals[6], vals[7], lev);
		speed = (short) vals[8];
		critical = (byte) vals[9];
		miss = (byte) vals[10];
		hurtUp = 0;
		hurtAbs = 0;
		resist = 0;
		// Formula-built enemies then replace hp_max and atk using a level-banded formula row.
		this.normalEnemyEdit(lev);
	}

	private void talentAddition() {
		// Only player types 0 to 2 with an initialized talent table get talent bonuses.
		if (type >= 3 || talent == null)
			return;
		for (int i = 0; i < talent.length; i++) {
			Talent t = talent[i];
			Skill s = null;
			// Looks up this fighter's own Skill matching the talent's skill id, so the skill can
			// receive the talent's buff settings below.
			if (t.skill < Engine.sk.length) {
				for (int j = 0; j < skill.length; j++) {
					if (skill[j].id == t.skill) {
						s = skill[j];
					}
				}
			}
			// Percentage bonus is value times level; for example value 5 at level 2 gives 10, so
			// atk 200 becomes 220 through integer arithmetic.
			int bonus = t.value * t.level;
			switch (t.type) {
			case Talent.T_ATTACK:
				atk += atk * bonus / 100;
				break;
			case Talent.T_DEFENSE:
				def += def * bonus / 100;
				break;
			case Talent.T_HP:
				hp_max += hp_max * bonus / 100;
			case Talent.T_MP:
				mp_max += mp_max * bonus / 100;
				break;
			case Talent.T_CRITICAL:
				critical += bonus;
				break;
			case Talent.T_MISS:
				miss += bonus;
				break;
			case Talent.T_RESIST:
				resist += bonus;
				break;
			default:
				break;
			}
			if (s != null) {
				switch (t.type) {
				case Talent.T_POISON:
					// Buff chance is level times bonus, which is value times level squared, capped
					// at 100; value 5 at level 2 gives 20.
					s.buffHit = (byte) Math.min(100, t.level * bonus);
					s.buffType = BUFF_DOT;
					s.buffTurn = 5;
					s.buffVaule = 10;
					break;
				case Talent.T_SLEEP:
					s.buffHit = (byte) Math.min(100, t.level * bonus);
					s.buffType = BUFF_SLEEP;
					s.buffTurn = 5;
					break;
				case Talent.T_COMA:
					s.buffHit = (byte) Math.min(100, t.level * bonus);
					s.buffType = BUFF_STUN;
					s.buffTurn = 5;
					break;
				case Talent.T_SEAL:
					s.buffHit = (byte) Math.min(100, t.level * bonus);
					s.buffType = BUFF_SS;
					s.buffTurn = 5;
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Adds equipment and gem totals for every fighter, then, only for types 0 to 2, applies deity
	 * percentages on top of the already boosted stats.
	 */
	private void equipmentAddition() {
		if (itemData == null) {
			return;
		}
		atk += getBaseVauleFromEquipment(Equipment.BV_ATK);
		def += getBaseVauleFromEquipment(Equipment.BV_DEF);
		critical += getBaseVauleFromEquipment(Equipment.BV_CRI);
		miss += getBaseVauleFromEquipment(Equipment.BV_MIS);
		hp_max += getBaseVauleFromEquipment(Equipment.BV_HP);
		mp_max += getBaseVauleFromEquipment(Equipment.BV_MP);
		resist += getBaseVauleFromEquipment(Equipment.BV_RES);
		if (type >= 3)
			return;
		// Each deity count from Engine.getDeityBuff is worth 5 percent on the main stats; a count
		// of 2 gives 10, so atk 300 becomes 330.
		int statBuff = Engine.getDeityBuff(this, Equipment.DEITY_TIANBA) * 5;
		int missBuff = Engine.getDeityBuff(this, Equipment.DEITY_MOXIANG) * 15;
		atk += atk * statBuff / 100;
		def += def * statBuff / 100;
		critical += critical * statBuff / 100;
		miss += miss * statBuff / 100 + missBuff;
		hp_max += hp_max * statBuff / 100;
		// Current hp and mp rise by the same amount as their maxima, so the gain shows up
		// immediately rather than only on a refill.
		hp += hp_max * statBuff / 100;
		mp_max += mp_max * statBuff / 100;
		mp += mp_max * statBuff / 100;
	}

	/**
	 * Sums one stat over all occupied slots: gem values whose gem type (from Crude.getGemType for
	 * that slot index) matches, plus the equipment's own base value. BV_RES has no base-value
	 * case, so only gems add to it.
	 */
	private int getBaseVauleFromEquipment(int specialType) {
		int temp = 0;
		for (int i = 0; i < itemData.length; i++) {
			if (itemData[i] == null)
				continue;
			int id = itemData[i][EQU_ID];
			byte[] inlay = Crude.getGemType((byte) i);
			for (int j = 0; j < inlay.length; j++) {
				if (inlay[j] == specialType) {
					temp += itemData[i][EQU_GEM[j]];
				}
			}
			switch (specialType) {
			case Equipment.BV_ATK:
				temp += Engine.equip[id].atk;
				break;
			case Equipment.BV_DEF:
				temp += Engine.equip[id].def;
				break;
			case Equipment.BV_HP:
				temp += Engine.equip[id].addHp;
				break;
			case Equipment.BV_MP:
				temp += Engine.equip[id].addMp;
				break;
			case Equipment.BV_CRI:
				temp += Engine.equip[id].critical;
				break;
			case Equipment.BV_MIS:
				temp += Engine.equip[id].miss;
				break;
			default:
				break;
			}
		}
		return temp;
	}

	public static final byte SK_ID = 0;

	/**
	 * Applies extra scaling through Tools.conversionRatio when Engine.superBomb is set; it runs
	 * after exp is read and before hp is filled, so both see the scaled values.
	 */
	private void upDateSuperBomb() {
		if (Engine.superBomb) {
			hp_max = Tools.conversionRatio(hp_max, 300);
			atk = (short) Tools.conversionRatio(atk, 120);
			exp = (short) Tools.conversionRatio(exp, 200);
		}
	}

	/**
	 * Draws status icons for a living fighter; only DOT, DD, STUN and SS have icons, and the other
	 * active kinds draw nothing.
	 */
	private void drawBuff() {
		if (!this.isLive()) {
			return;
		}
		for (int i = 0; i < buff.length; i++) {
			if (buff[i][BUFF_TURN] == 0) {
				continue;
			}
			switch (i) {
			case BUFF_ALL:
				break;
			case BUFF_DEAD:
				break;
			case BUFF_DOT:
				this.drawBuff_DOT();
				break;

			case BUFF_DU:
				break;
			case BUFF_DD:
				this.drawBuff_DD();
				break;
			case BUFF_AU:
				break;
			case BUFF_AD:
				break;
			case BUFF_SU:
				break;
			case BUFF_SD:
				break;
			case BUFF_NULL:
				break;
			case BUFF_STUN:
				this.drawBuff_STUN();
				break;
			case BUFF_HOT:
				break;
			case BUFF_SLEEP:
				break;
			case BUFF_STONE:
				break;
			case BUFF_SS:
				this.drawBuff_SS();
				break;
			case BUFF_SN:
				break;
			case BUFFTYPE_MAX:
				break;
			}
		}
	}

	private void drawBuff_DOT() {
		// Places the icon on the facing side (20 pixels left for enemies, right otherwise) with a
		// small random jitter, layered 1000 above the fighter's y.
		Tools.addImage(0, 10, x + (this.isEnemy() ? -20 : 20) - 8
				+ Tools.nextInt(0, 2) - 1, y - 20 + 8 + Tools.nextInt(0, 2) - 1,
				(byte) 2, (byte) 0, y + 1000);
	}

	private void drawBuff_STUN() {
		// Source rows cycle with gameTime modulo 57 and are cut 19 pixels high, so the icon
		// scrolls through the strip.
		int imgH = 19*3;
		Tools.addImage(0, 23, x, y - 75, 0, GCanvas.gameTime % imgH, 35, imgH/3,
				(byte) 3, (byte) 0, y + 1000);
	}
	private void drawBuff_SS() {
		// Alternates between two clip rectangles every 5 ticks of gameTime.
		byte[][] clip=new byte[][]{{0,0,17,17},{18,1,15,15}};
		Tools.addImage(0, 20, x + 12, y - 75, clip[GCanvas.gameTime / 5 % 2],
				(byte) 4, (byte) 0, y + 1000);
	}
	private void drawBuff_DD() {
		Tools.addImage(0, 25, x, y - 75, (byte) 4,
				(byte) 0, y + 1000);
		// Source x steps by 5 pixels every 5 ticks, cycling through 0, 5, 10, 15 and 20; at
		// gameTime 12 it is 12/5%5*5 = 10.
		Tools.addImage(0, 26, x, y - 75, GCanvas.gameTime/5%5*5,0,5,7, (byte) 4,
				(byte) 0, y + 1000);
	}

	public void paint() {
		if (this.visible) {
			// Draw layer is y plus 1000, so fighters lower on screen are drawn over higher ones;
			// the shadow uses a fixed layer of 1000, which puts it beneath them.
			int dl = y + 1000;
			Tools.addImage(0, 11, x - 18, y - 18, (byte) 0, this.isEnemy() ? (byte)1 : 0,
					1000);
			// Raises the layer when this fighter's type equals the acting fighter's type; the test
			// compares type, not identity.
			if (Battle.fg[Battle.actionIndex].type == this.type) {
				dl += 10;
			}
			Tools.addFrame(4, modle, Data.fighterFrameData[modle],
					Data.fighterClipData[modle], rx, ry, curFrame,
					isMirror, (byte) 2, dl);
			drawBuff();
		}
	}

	/**
	 * Takes the sprite frame for index, adds that tick's movement delta, and derives the draw
	 * position rx/ry from the model's per-frame offsets (column 1 when mirrored, column 0
	 * otherwise, and column 3 for y). motion, and moveX/moveY when set, must be longer than index.
	 */
	void getCurIndex() {
		curFrame = motion[index];
		x += moveX == null ? 0 : moveX[index];
		y += moveY == null ? 0 : moveY[index];
		rx = x - Data.fighterOffsetData[modle][curFrame][isMirror ? 1 : 0];
		ry = y + Data.fighterOffsetData[modle][curFrame][3];
	}

	/**
	 * Spawns the effect only on the tick whose index equals the given frame, shifted by the map
	 * offset.
	 */
	void drawCurIndexEffect(int zhen, int x, int y, int eftType, int isMir,
			int dl) {
		if (index == zhen)
			Effect.addEffect(Map.setOffX + x, Map.setOffY + y, eftType, isMir,
					dl);
	}

	public void move() {
		// Cleared each tick, so a getMotion_ method that sets no delta leaves the fighter still.
		moveX = null;
		moveY = null;
		if (pauseTime > 0) {
			pauseTime--;
			return;
		}

		// Enemies face mirrored by default; ST_RUSH may override this for the current tick.
		isMirror = this.isEnemy();
		visible = true;

		switch (curStatus) {
		case ST_STAND:
			this.getMotion_ST_STAND();
			this.getCurIndex();
			// Snaps back to the battle slot each tick, so drift from earlier statuses is dropped
			// while standing.
			x = Battle.BLOC[battleLoc][0];
			y = Battle.BLOC[battleLoc][1];
			// Immobilizing buffs freeze the idle animation on its first frame.
			if (this.hadCanNotMoveBuff()) {
				index = 0;
				break;
			}
			index++;
			if (index >= motion.length) {
				index = 0;
			}

			break;

		case ST_STOP:
			// A one-frame hold at sprite frame 0 until something sets a new status.
			motion = new byte[1];
			index = 0;
			this.getCurIndex();
			break;

		case ST_ATTACK:
			this.getMotion_ST_ATTACK();
			this.getCurIndex();
			index++;
			if (index >= motion.length) {
				setStatus(ST_STOP);
			}
			break;
		case ST_CAST:
			this.getMotion_ST_CAST();
			this.getCurIndex();
			index++;
			if (index >= motion.length) {
				index = motion.length - 1;
			}
			break;
		case ST_INJURE:
			this.getMotion_ST_INJURE();
			this.getCurIndex();
			index++;
			// When the hit reaction ends, setLastStatus restores both the previous status and the
			// frame it was on.
			if (index >= motion.length) {
				index = motion.length - 1;
				setLastStatus();
			}

			break;
		case ST_DEAD:
			this.getMotion_ST_DEAD();
			this.getCurIndex();
			index++;
			if (index >= motion.length) {
				index = motion.length - 1;
			}

			break;
		case ST_RUSH:
			// Own fighters flip when the destination lies to their right; enemies are already
			// mirrored from the line above.
			if (!isEnemy() && rushX > x || this.isEnemy() && rushX < x) {
				isMirror = true;
			}
			this.getMotion_ST_RUSH();
			this.getCurIndex();
			index++;
			if (index >= motion.length) {
				// Snapping to the destination absorbs any gap left by the step sizes from
				// getRushMoveXY.
				x = rushX;
				y = rushY;
				setStatus(ST_STOP);
			}
			break;

		case ST_RETURN:
			// Three ticks of frame 0; getRushMoveXY's three non-zero steps add up to the whole
			// distance, and the final snap sets the exact slot.
			motion = new byte[3];
			this.getRushMoveXY();
			this.getCurIndex();
			index++;
			if (index >= motion.length) {
				x = rushX;
				y = rushY;
				setStatus(ST_STAND);
			}

			break;
		case ST_MISS:
			this.getMotion_ST_MISS();
			this.getCurIndex();
			index++;
			if (index >= motion.length) {
				index = motion.length - 1;
			}

			break;
		case ST_BACK:
			this.getMotion_ST_BACK();
			this.getCurIndex();
			index++;
			if (index >= motion.length) {
				setStatus(ST_STAND);
			}
			break;
		case ST_ESCAPE:
			this.getMotion_ST_ESCAPE();
			this.getCurIndex();
			// Frame 4 of the escape animation is where the outcome is decided; on failure the
			// fighter still finishes the animation and returns to standing.
			if (index == 4) {
				if (Tools.percent(EXCAPTPERCENT)) {
					Battle.isBreakBattle = true;
				} else {
					GCanvas.setInfo(new String[] { "逃跑失败！" });
				}
			}
			index++;
			if (index >= motion.length) {
				setStatus(ST_STAND);
			}

			break;
		case ST_RECOVER:
			// 恢复
			this.getMotion_ST_STAND();
			this.getCurIndex();
			x = Battle.BLOC[battleLoc][0];
			y = Battle.BLOC[battleLoc][1];
			index++;

			// index reaches 1 on the first tick, so recovery completes at once: buffs tick down,
			// the action state resets, every fighter is unlocked, and the turn ends through
			// finish().
			if (index >= 1) {
				this.refreshBuff();
				this.initBattleVaule();
				Battle.unLockAllFighter();
				this.setStatus(ST_STAND);
				turn++;
				this.finish();
			}

			break;
		case ST_WILLDIE:
			this.getMotion_ST_WILLDIE();
			this.getCurIndex();
			index++;
			if (index >= motion.length) {
				index = motion.length - 1;
			}
			break;
		case ST_SKILL1:
			this.getMotion_ST_SKILL1();
			this.getCurIndex();
			index++;
			if (index >= motion.length) {
				setStatus(ST_STOP);
			}
			break;
		case ST_SKILL2:
			this.getMotion_ST_SKILL2();
			this.getCurIndex();
			index++;
			if (index >= motion.length) {
				index = motion.length - 1;
			}
			break;
		}
	}

	private void getMotion_ST_WILLDIE() {
		switch (this.modle) {
		case 0:
			motion = new byte[]{15,15,15,15,16,16,16,16,17,17,17,17,16,16,16,16};
			break;
		case 1:
			motion = new byte[]{11,11,11,11,12,12,12,12,13,13,13,13,12,12,12,12};
			break;
		case 2:
			motion = new byte[]{14,14,14,14,15,15,15,15,16,16,16,16,15,15,15,15};
			break;

		}
		reverseMoveX();
	}
	private void getMotion_ST_ESCAPE() {
		switch (this.modle) {
		case 0:
			motion = new byte[] { 8, 9, 10, 0, 0, 0, 0 };
			moveX=new short[]{21,2,1,0,0,0,0};
			break;
		}
		reverseMoveX();
	}

	/**
	 * Negates the deltas in place for enemies so that the same tables move them the other way;
	 * each getMotion_ call builds a new array, so the negation is not repeated on later ticks.
	 */
	private void reverseMoveX() {
		if (moveX == null || !isEnemy()) {
			return;
		}
		for (int i = 0; i < moveX.length; i++) {
			moveX[i] *= -1;
		}
	}

	private void getMotion_ST_SKILL2() {
		switch (this.modle) {
		case 0:
		case 1:
		case 2:
			motion = new byte[29];
			break;
		}
	}

	private void getMotion_ST_SKILL1() {
		switch (this.modle) {
		case 0:
		case 1:
		case 2:
			motion = new byte[21];
			moveX = new short[] { 0, 0, 0, 1, 1, 0, -6, -10, 0, 1, 1, 1, 0, 0,
					-4, 0, 0, 1, 0, 0, 0 };
			break;
		}
	}

	private void getMotion_ST_MISS() {
		switch (modle) {
		case 0:
			motion = new byte[] { 8, 9, 10, 0 };
			break;
		case 18:
			motion = new byte[]{12,13,14,0};
			break;
		default:
			motion = new byte[4];
			break;
		}

		moveX = new short[] { 21, 2, 1, 0 };
		reverseMoveX();
	}

	private void getMotion_ST_BACK() {
		switch (modle) {
		case 0:
			motion = new byte[] { 8, 9, 10, 0 };
			break;
		case 18:
			motion = new byte[]{12,13,14,0};
			break;
		default:
			motion = new byte[4];
			break;
		}
		moveX = new short[] { -21, -2, -1, 0 };
		reverseMoveX();
	}

	private void getMotion_ST_CAST() {
		switch (modle) {
		// Motion tables are picked by sprite model; any model without a case falls back to a blank
		// sequence of the same status length.
		case 0:
			motion = new byte[] { 11,11,11,12,12,13,13,14,14 };
			break;
		case 1:
			motion = new byte[] { 7,7,7,8,8,9,9,10,10 };
			break;
		case 2:
			motion = new byte[] { 11,11,11,12,12,12,13,13,13 };
			break;
		case 18:
			motion = new byte[] { 3,3,4,4,5,5,6,6,7,7 };
			break;
		default:
			motion = new byte[1];
			break;
		}
	}

	private void getMotion_ST_STAND() {
		switch (modle) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 9:
		case 10:
			motion = new byte[] { 0,0,0,0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1,1,1};
			break;
		default:
			motion = new byte[] { 0,0,0,0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1,1,1 };
			break;
		}
	}

	private void getMotion_ST_RUSH() {
		switch (modle) {
		case 0:
		case 1:
		case 2:
			motion = new byte[] { 3, 3, 3, 3 };
			break;
		case 18:
			motion = new byte[] { 3, 3, 3};
			break;
		default:
			motion = new byte[3];
			break;
		}
		getRushMoveXY();
	}

	private void getMotion_ST_ATTACK() {
		switch (modle) {
		case 0:
			// Attack sequences end with frame 0, and their final delta returns the fighter by the
			// sum of the earlier steps; for model 0 that is -4-4-6-4 = -18, then +18.
			motion = new byte[] { 3, 3, 4, 4, 5, 5, 6, 7, 7, 0 };
			moveX = new short[] { 0, 0, 0, 0, 0, -4, -4, -6, -4, 18 };
			break;
		case 1:
			motion = new byte[] { 4, 4, 5, 5, 6, 6, 6, 6, 6, 6, 6, 0 };
			moveX = new short[] { -8, -4, -4, -4, -2, 0, 0, 0, 0, 0, 0, 0 };
			moveY = new short[] { -4, -4, 3, 3, 2, 0, 0, 0, 0, 0, 0, 0 };
			break;
		case 2:
			motion = new byte[] { 4, 4, 4, 4, 5,6,7,8,9,10,10,10,0 };
			moveX = new short[] { -30, 0, 0, 0, -1, -1, -1, -1, -1, -4, -4, 0, 43 };
			break;
		case 18:
			motion = new byte[] { 7,3,8,8, 9, 9, 10,10,11,11 };
			moveX = new short[] { 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1 };
			break;
		default:
			motion = new byte[8];
			moveX = new short[] { -2, 0, -1, 0, 2, 0, 1, 0 };
			break;
		}
		reverseMoveX();
	}

	private void getMotion_ST_INJURE() {
		motion = new byte[6];
		moveX = new short[] { 0, 7, -2, 6, 0, -7, -4 };
		reverseMoveX();
	}

	private void getMotion_ST_DEAD() {
		switch (modle) {
		case 0:
			motion = new byte[]{18};
			break;
		case 1:
			motion = new byte[]{14};
			break;
		case 2:
			motion = new byte[]{17};
			break;
		default:
			motion = new byte[11];
			rushX = (byte) Tools.nextInt(10, 12);
			rushY = (byte) (Tools.nextInt(10) * ((Tools.nextInt(1) == 0) ? -1
					: 1));
			moveX = new short[] { -5, 5, -5, 5, -15, 5, 0, 0, 0, -30, -30, -30 };
			// The default death sequence hides the fighter once index reaches the last of its 11
			// frames.
			if (index == motion.length - 1) {
				visible = false;
			}
			break;

		}
	}

	/**
	 * Splits the straight path from baseX/baseY to rushX/rushY into three steps plus a zero, so an
	 * x distance of 50 becomes 44, 4, 2, 0. A y distance of 10 becomes 6, 3, 1, 0, but when its
	 * absolute value is under 8 the y steps stay 0 and the caller's final snap covers it. When
	 * both distances are 0, moveX/moveY are not set.
	 */
	void getRushMoveXY() {
		int disX = rushX - baseX;
		int disY = rushY - baseY;
		short stepX1, stepX2, stepX3, stepY1, stepY2, stepY3;
		stepX1 = stepX2 = stepX3 = stepY1 = stepY2 = stepY3 = 0;
		if (disX != 0 || disY != 0) {
			stepX1 = (short) (disX > 0 ? disX - 6 : disX + 6);
			stepX2 = (byte) (disX > 0 ? 4 : -4);
			stepX3 = (byte) (disX > 0 ? 2 : -2);

			if (disY != 0 && disY / 8 != 0) {
				stepY1 = (short) (disY > 0 ? disY - 4 : disY + 4);
				stepY2 = (byte) (disY > 0 ? 3 : -3);
				stepY3 = (byte) (disY > 0 ? 1 : -1);
			}
			moveX = new short[] { stepX1, stepX2, stepX3, 0 };
			moveY = new short[] { stepY1, stepY2, stepY3, 0 };
		}
	}

	void setRushXY(int tox, int toy) {
		// The current position is recorded as the base, so the step sums from getRushMoveXY line
		// up only if the rush starts from here.
		baseX = (short) x;
		baseY = (short) y;
		rushX = (short) tox;
		rushY = (short) toy;
	}

	/**
	 * Saves the previous status and frame only on a real change, so repeating the same status does
	 * not overwrite what setLastStatus will restore; index restarts at 0 either way.
	 */
	public void setStatus(byte status) {
		if (curStatus != status) {
			lastStatus = curStatus;
			lastIndex = index;
		}
		index = 0;
		curStatus = status;
	}

	public void setLastStatus() {
		index = lastIndex;
		curStatus = lastStatus;
	}

	public void maxMotives() {
		hp = hp_max;
		mp = mp_max;
	}

	/**
	 * Recomputes all stats for the new level and then refills hp and mp completely.
	 */
	public void setLevel(int level) {
		this.level = (byte) level;
		this.getFighterVaule();
		this.maxMotives();
	}

	/**
	 * Interprets the current Skill script one tick at a time: each call with no pause runs every
	 * row whose frame time equals runIndex, then advances runIndex. It does nothing without a
	 * skill, outside an action, or while locked.
	 */
	void run() {
		if (sk == null || !isAction || this.isLocked) {
			return;
		}
		if (pauseTime <= 0) {
			if (runIndex == 0) {
				Battle.lockAllExceptSelf(this);
			}
			// At tick 3 every target is first marked as hit and the critical roll is made; an
			// SS_CHECKMISS row at tick 3 or later can then clear isHited for dodging targets.
			if (runIndex == 3 && aimTeam != null) {
				for (int i = 0; i < aimTeam.length; i++) {
					aimTeam[i].isHited = true;
				}
				pauseTime = 0;
				isCritical = checkCritical();
			}

			for (int i = 0; i < sk.skillScript.length; i++) {
				int order = sk.skillScript[i][0];
				short frameTime = sk.skillScript[i][1];
				// Once the actor is dead, only the SS_END row still runs, so the action can close.
				if (frameTime != runIndex || (!this.isLive() && order != Skill.SS_END)) {
					continue;
				}
				int offsetX, offsetY, loc, eftType, mir, dl;
				switch (order) {
				case Skill.SS_SELFACT:
					// 本身动作
					byte selfState = (byte) sk.skillScript[i][2];
					setStatus(selfState);
					break;
				case Skill.SS_AIMACT:
					// 对方动作
					byte aimState = (byte) sk.skillScript[i][2];
					for (int j = 0; j < aimTeam.length; j++) {
						aimTeam[j].setStatus(aimState);
					}
					break;
				case Skill.SS_SETXYTOAIM:
					// 接近对方
					offsetX = aimTeam[0].x + sk.skillScript[i][2]
							* (this.isEnemy() ? -1 : 1);
					offsetY = aimTeam[0].y + sk.skillScript[i][3];
					setRushXY(offsetX, offsetY);
					break;
				case Skill.SS_SETXYTOORI:
					// 接近本位
					setRushXY(Battle.BLOC[battleLoc][0], Battle.BLOC[battleLoc][1]);
					break;
				case Skill.SS_SETXYTOLOC:
					// 接近己方
					loc = sk.skillScript[i][2];
					// For enemies, effect locations 0 and 2 swap while 1 stays the same, and x
					// offsets are negated below so that scripts written for the own side still
					// fit.
					if (this.isEnemy() && loc != 1) {
						loc = (loc == 0 ? 2 : 0);
					}
					// 横屏修正
					offsetX = Battle.EFTLOC[loc][0] + sk.skillScript[i][3]
							* (this.isEnemy() ? -1 : 1);
					offsetY = Battle.EFTLOC[loc][1] + sk.skillScript[i][4];
					setRushXY(offsetX, offsetY);
					break;
				case Skill.SS_ADDCOMEFTTOSELF:
					// 本身特效
				case Skill.SS_ADDSPEEFTTOSELF:
					// 本身连续特效
					// 效果编号，横坐标，纵坐标，镜像，y坐标加层
					eftType = sk.skillScript[i][2];
					offsetX = x + sk.skillScript[i][3]
							* (this.isEnemy() ? -1 : 1);
					offsetY = y + sk.skillScript[i][4];
					mir = sk.skillScript[i][5];
					if (this.isEnemy()) {
						mir = (mir == 0 ? 1 : 0);
					}
					dl = Map.getLayer(sk.skillScript[i][6]);
					if (order == Skill.SS_ADDCOMEFTTOSELF) {
						Effect.addEffect(offsetX, offsetY, eftType, mir, y + dl);
					} else {
						Effect.addEffectGroup(offsetX, offsetY, eftType, mir, y
								+ dl);
					}
					break;
				case Skill.SS_ADDCOMEFTTOAIM:
					// 对方特效
				case Skill.SS_ADDSPEEFTTOAIM:
					// 对方连续特效
					// 有无浮空，效果编号，横坐标，纵坐标，镜像，y坐标加层
					for (int j = 0; j < aimTeam.length; j++) {
						// A zero flag draws the effect on every target; a non-zero flag draws it
						// only on targets that were hit.
						byte isDraw = (byte) sk.skillScript[i][2];
						if (!(isDraw == 0 || aimTeam[j].isHited)) {
							continue;
						}
						eftType = sk.skillScript[i][3];
						offsetX = aimTeam[j].x
								+ sk.skillScript[i][4]
								* (this.isEnemy() ? -1 : 1);
						offsetY = aimTeam[j].y + sk.skillScript[i][5];
						mir = sk.skillScript[i][6];
						// The mirror flag is flipped for targets that are not enemies, matching
						// their default facing.
						if (!aimTeam[j].isEnemy()) {
							mir = (mir == 0 ? 1 : 0);
						}
						dl = Map.getLayer(sk.skillScript[i][7]);
						if (order == Skill.SS_ADDCOMEFTTOAIM) {
							Effect.addEffect(offsetX, offsetY, eftType, mir,
									aimTeam[j].y + dl);
						} else {
							Effect.addEffectGroup(offsetX, offsetY, eftType,
									mir, aimTeam[j].y + dl);
						}
					}
					break;
				case Skill.SS_ADDCOMEFTTOLOC:
				case Skill.SS_ADDSPEEFTTOLOC:
					// 己方特效
					// 效果编号，纵坐标（上下左右），横坐标，纵坐标，镜像，y坐标加层
					eftType = sk.skillScript[i][2];
					loc = sk.skillScript[i][3];
					if (this.isEnemy() && loc != 1) {
						loc = (loc == 0 ? 2 : 0);
					}
					offsetX = Battle.EFTLOC[loc][0] + sk.skillScript[i][4]
							* (this.isEnemy() ? -1 : 1);
					offsetY = Battle.EFTLOC[loc][1] + sk.skillScript[i][5];
					mir = sk.skillScript[i][6];
					if (this.isEnemy()) {
						mir = (mir == 0 ? 1 : 0);
					}
					dl = Map.getLayer(sk.skillScript[i][7]);
					if (order == Skill.SS_ADDCOMEFTTOLOC) {
						Effect.addEffect(offsetX, offsetY, eftType, mir,
								offsetY + dl);
					} else {
						Effect.addEffectGroup(offsetX, offsetY, eftType, mir,
								offsetY + dl);
					}
					break;
				case Skill.SS_HIT:
					// 伤害
					// 伤害百分比，是否可致死
					
					int hurtPer = sk.skillScript[i][2];
					byte deadHurt = (byte) sk.skillScript[i][3];
					// The skill's formula decides the use of the percentage: assist skills heal by
					// it, the three heal formulas use the skill's own percent and flat fields, and
					// all other formulas deal damage.
					switch (sk.formula) {
					case Skill.SF_ASSIST:
						cure(hurtPer);
						break;
					case Skill.SF_HPHEAL:
					case Skill.SF_MPHEAL:
					case Skill.SF_ALLHEAL:
						cure2(sk.formula);
						break;
					default:
						hurt(hurtPer, deadHurt == 1);
						break;
					}
					break;
				case Skill.SS_CHECKMISS:
					// miss判定
					runMiss();
					break;
				case Skill.SS_BACK:
					// 取消闪避
					runBack();
					break;
				case Skill.SS_ADDBUFF:
					// 添加buff
					for (int j = 0; j < aimTeam.length; j++) {
						// Each target rolls separately; targets that resist keep their current
						// buff row.
						if (aimTeam[j].canBuff(sk.buffType, sk.buffHit,
								sk.buffVaule)) {
							Log.v("run", "buffType == " + sk.buffType);
							Log.v("run", "buffVaule == " + sk.buffVaule);
							aimTeam[j].addBuff(sk.buffType, sk.buffVaule,
									sk.buffTurn);
						}
					}
					break;
				case Skill.SS_REMOVEBUFF:
					// 消除buff
					for (int j = 0; j < aimTeam.length; j++) {
						aimTeam[j].removeBuff(sk.removeBuffType);
					}
					break;
				case Skill.SS_PAUSE:
					// 停留
					pauseTime = (byte) sk.skillScript[i][2];
					break;
				case Skill.SS_ESCAPE:
					setStatus(ST_ESCAPE);
					break;
				case Skill.SS_SETBG:
					// 背景
					eftType = sk.skillScript[i][2];
					Battle.bgType = (byte) eftType;
					break;
				case Skill.SS_BLINK:
					// 屏幕闪烁
					Engine.setScreenFlash(sk.skillScript[i][3],
							sk.skillScript[i][2]);
					break;
				case Skill.SS_SHAKE:
					// 画面震动
					Engine.shakeTime = sk.skillScript[i][2];
					Engine.shakeWave = sk.skillScript[i][3];
					break;
				case Skill.SS_END:
					actionOver();
					break;
				default:
					break;
				}

			}
			runIndex++;
		} else {
			pauseTime--;
		}
	}

	/**
	 * Counts each active buff down by one turn and replaces any row that reaches 0 with a zeroed
	 * one, clearing its value as well.
	 */
	void refreshBuff() {
		for (int i = 0; i < buff.length; i++) {
			if (buff[i][BUFF_TURN] > 0) {
				buff[i][BUFF_TURN]--;
			}
			if (buff[i][BUFF_TURN] == 0) {
				buff[i] = new short[2];
			}
		}
	}

	void removeBuff(int buffType) {
		switch (buffType) {
		// Clears only the nine listed kinds; HOT, AU, DU, SU, DEAD and AGIAN rows are left as they
		// are.
		case BUFF_ALL:
			buff[BUFF_DOT] = new short[2];
			buff[BUFF_AD] = new short[2];
			buff[BUFF_DD] = new short[2];
			buff[BUFF_SD] = new short[2];
			buff[BUFF_STUN] = new short[2];
			buff[BUFF_SLEEP] = new short[2];
			buff[BUFF_STONE] = new short[2];
			buff[BUFF_SS] = new short[2];
			buff[BUFF_SN] = new short[2];
			break;
		case BUFF_DEAD:
			// For BUFF_DEAD no row is cleared; the fighter is set to standing instead.
			setStatus(ST_STAND);
			break;
		default:
			buff[buffType] = new short[2];
			break;

		}

	}

	private boolean canBuff(int buffType, int buffPersent, int buffVaule) {
		// Applies only to a hit, living target that passes the chance roll, and only if it lacks
		// this buff or its current value is not greater, so a stronger active buff of the same
		// kind is kept.
		return (isHited && this.isLive() && Tools.percent(buffPersent) && (!hadBuff(buffType) || buff[buffType][BUFF_VALUE] <= buffVaule));
	}

	private void addBuff(int buffType, int buffVaule, int buffTurn) {

		buff[buffType][BUFF_TURN] = (short) buffTurn;
		buff[buffType][BUFF_VALUE] = (short) buffVaule;
	}

	void actionOver() {
		// A counterattack hands control back without ending a turn: this fighter is locked, the
		// first target is unlocked, and the action flags are reset.
		if (isCountering) {
			isCountering = false;
			Battle.lockFighter(this);
			Battle.unLockFighter(aimTeam[0]);
			aimTeam = null;
			isComboing = false;
			isAction = false;
			runIndex = 0;
		} else {
			if (this.isLive()) {
				// A living actor ends through ST_RECOVER in move(); a dead one cannot play that
				// animation, so its turn is closed here directly.
				setStatus(ST_RECOVER);
			} else {
				this.initBattleVaule();
				Battle.unLockAllFighter();
				this.turn++;
				this.finish();
			}
		}

	}

	void initBattleVaule() {
		isAction = false;
		isComboing = false;
		isCountering = false;
		aimTeam = null;
		distance = 0;
		runIndex = 0;
		isLocked = false;
	}

	/**
	 * Rolls a hit or dodge for each target, shows the dodge number type and starts the dodge
	 * animation for those that avoid it.
	 */
	private void runMiss() {
		for (int i = 0; i < aimTeam.length; i++) {
			aimTeam[i].isHited = getIsHited(aimTeam[i]);
			if (!aimTeam[i].isHited) {
				Battle.addHitNum(1, 5, aimTeam[i].x, aimTeam[i].y,
						aimTeam[i].y + 2000);
				aimTeam[i].setStatus(ST_MISS);
			}
		}
	}

	private void runBack() {
		for (int i = 0; i < aimTeam.length; i++) {
			if (aimTeam[i].curStatus == ST_MISS) {
				aimTeam[i].setStatus(ST_BACK);
			}
		}
	}

	boolean getIsHited(Fighter f) {
		// Immobilized targets are always hit; otherwise the target is hit unless
		// Tools.percent(miss) returns true.
		return f.hadCanNotMoveBuff() ? true : !Tools.percent(f.miss);
	}

	private void hurt(int per, boolean deadHurt) {
		for (int i = 0; i < aimTeam.length; i++) {
			if (aimTeam[i].isHited) {
				
				aimTeam[i].hitNum = Battle.formulaHurt(this, aimTeam[i], sk);
				// Damage from Battle.formulaHurt is scaled by the script percentage and floored at
				// 1, so a hit always deals at least 1 point.
				aimTeam[i].hitNum = Math.max(1, Tools.conversionRatio(
						aimTeam[i].hitNum, per));
				Battle.addHitNum(aimTeam[i].hitNum,
						(isCritical ? 2 : 0) , aimTeam[i].x, aimTeam[i].y,
						aimTeam[i].y + 2000);
				// hp is floored at 0. Sleep is cleared by any hit, and without the deadHurt flag a
				// target at 0 hp plays the injury animation rather than dying.
				aimTeam[i].hp -= aimTeam[i].hitNum;
				aimTeam[i].hp = Math.max(0, aimTeam[i].hp);
				aimTeam[i].reMoveSleepBuff();
				if (isCritical) {
					Engine.setScreenFlash(6, 6);
				}
				if (deadHurt && !aimTeam[i].isLive()) {
					aimTeam[i].setStatus(ST_DEAD);
				} else {
					aimTeam[i].setStatus(ST_INJURE);
				}
			}
		}
	}

	/**
	 * Heals every target regardless of isHited, scaling Battle.formula_cure by the percentage and
	 * capping at hp_max.
	 */
	private void cure(int per) {
		for (int i = 0; i < aimTeam.length; i++) {
			aimTeam[i].hitNum = Battle.formula_cure(aimTeam[i], sk);
			aimTeam[i].hitNum = Tools.conversionRatio(aimTeam[i].hitNum, per);
			Battle.addHitNum(aimTeam[i].hitNum, 1, aimTeam[i].x, aimTeam[i].y,
					aimTeam[i].y + 2000);
			aimTeam[i].hp += aimTeam[i].hitNum;
			aimTeam[i].hp = Math.min(aimTeam[i].hp_max, aimTeam[i].hp);
		}
	}

	private void cure2(byte sf) {
		int cure;
		switch (sf) {
		case Skill.SF_HPHEAL:
			for (int i = 0; i < aimTeam.length; i++) {
				// Heal amount is the skill's percent of the target's hp_max plus its flat amount,
				// capped at hp_max.
				cure = Tools.conversionRatio(aimTeam[i].hp_max, sk.perHurt)
						+ sk.numHurt;
				Log.v("cure2", "SF_HPHEAL == " + cure);
				aimTeam[i].hitNum = cure;
				Battle.addHitNum(aimTeam[i].hitNum, 1, aimTeam[i].x,
						aimTeam[i].y, aimTeam[i].y + 2000);
				aimTeam[i].hp += aimTeam[i].hitNum;
				aimTeam[i].hp = Math.min(aimTeam[i].hp_max, aimTeam[i].hp);
				// A dead target is set back to standing by assigning curStatus directly, which
				// bypasses setStatus and leaves lastStatus and index unchanged.
				if (aimTeam[i].curStatus == ST_DEAD) {
					aimTeam[i].curStatus = ST_STAND;
				}
			}
			break;
		case Skill.SF_MPHEAL:
			for (int i = 0; i < aimTeam.length; i++) {
				// Mana healing uses the second percent and flat fields, capped at mp_max.
				cure = Tools.conversionRatio(aimTeam[i].mp_max, sk.perHurt2)
						+ sk.numHurt2;
				Log.v("cure2", "SF_HPHEAL == " + cure);
				aimTeam[i].hitNum = cure;
				Battle.addHitNum(aimTeam[i].hitNum, 6, aimTeam[i].x,
						aimTeam[i].y, aimTeam[i].y + 2000);
				aimTeam[i].mp += aimTeam[i].hitNum;

				aimTeam[i].mp = (short) Math.min(aimTeam[i].mp_max,
						aimTeam[i].mp);
			}
			break;
		case Skill.SF_ALLHEAL:
			for (int i = 0; i < aimTeam.length; i++) {
				// Restores both pools, drawing the mana number offset 10 right and 15 up so it
				// does not cover the hp number.
				int hp = Tools.conversionRatio(aimTeam[i].hp_max, sk.perHurt)
						+ sk.numHurt;
				int mp = Tools.conversionRatio(aimTeam[i].mp_max, sk.perHurt2)
						+ sk.numHurt2;
				Log.v("cure2", "SF_ALLHEAL" + hp + "  SF_ALLHEAL == " + mp);
				aimTeam[i].hitNum = hp;
				Battle.addHitNum(hp, 1, aimTeam[i].x, aimTeam[i].y,
						aimTeam[i].y + 2000);
				Battle.addHitNum(mp, 6, aimTeam[i].x + 10, aimTeam[i].y - 15,
						aimTeam[i].y + 2000);
				aimTeam[i].hp += aimTeam[i].hitNum;
				aimTeam[i].hp = Math.min(aimTeam[i].hp_max, aimTeam[i].hp);
				aimTeam[i].mp += mp;
				aimTeam[i].mp = (short) Math.min(aimTeam[i].mp_max,
						aimTeam[i].mp);
			}
			break;
		}

	}

	boolean isLive() {
		return hp > 0;
	}

	private boolean checkMiss() {
		// True only when every target is marked as hit.
		for (int i = 0; i < aimTeam.length; i++) {
			if (!aimTeam[i].isHited) {
				return false;
			}
		}
		return true;
	}

	private boolean checkAimTeamLive() {
		for (int i = 0; i < aimTeam.length; i++) {
			if (aimTeam[i].isLive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * First skill row is taken as the normal attack; skillData must not be null here.
	 */
	int getNormalAttackSkillIndex() {
		return skillData[0][SK_ID];
	}

	private boolean checkCritical() {
		return Tools.percent(critical);
	}

	boolean isEnemy() {
		return side == Fighter.SIDE_EMY;
	}

	boolean hadBuff(int bt) {
		return buff[bt][BUFF_TURN] != 0;
	}

	/**
	 * Death, stun, stone and sleep count as immobilizing: they freeze the idle animation and make
	 * dodging impossible.
	 */
	boolean hadCanNotMoveBuff() {
		return hadBuff(BUFF_DEAD) || hadBuff(BUFF_STUN) || hadBuff(BUFF_STONE)
				|| hadBuff(BUFF_SLEEP);

	}

	void reMoveSleepBuff() {
		buff[BUFF_SLEEP] = new short[2];
	}

	//
	// 我方角色天赋初始化
	//
	public void initTalent() {
		// Player types 0 to 2 each take a block of 15 entries from Engine.talent; type 1 takes
		// entries 15 to 29.
		if (type >= 3 || side == Fighter.SIDE_EMY)
			return;
		talent = new Talent[15];
		int index = 0;
		for (int i = type * 15; i < (type + 1) * 15; i++) {
			talent[index] = Engine.talent[i];
			index++;
		}
	}

	/**
	 * Collects the skills unlocked by T_SKILLADD talents with level above 0; talent must already
	 * be set by initTalent.
	 */
	public void initTalentSkill() {
		if (type >= 3 || side == Fighter.SIDE_EMY)
			return;
		Vector v = new Vector();
		for (int i = 0; i < talent.length; i++) {
			if (talent[i].type != Talent.T_SKILLADD)
				continue;
			if (talent[i].level > 0) {
				v.addElement(Engine.sk[talent[i].skill]);
			}
		}
		skill = new Skill[v.size()];
		v.copyInto(skill);
	}

	//
	// 以公式建立的敌方
	//
	boolean isNormalFormula() {
		// Types 24 to 36 inclusive are generic enemies whose stats, exp and money come from
		// level-based formulas.
		return type >= 24 && type <= 36;
	}

	private void normalEnemyEdit(int lev) {
		if (!isNormalFormula()) {
			return;
		}
		formula = getEnemyFormula(lev);
		int[] vals = Data.fighterFormula[formula];
		// Column 2 of the banded formula row is a level offset, so stats grow from the start of
		// each band.
		hp_max = Tools.simpleFormula(vals[0], vals[1], lev - vals[2]);
		atk = (short) Tools.simpleFormula(vals[4], vals[5], lev - vals[2]);
	}

	static byte getEnemyFormula(int lev) {
		// Picks the formula row by level band: below 9 gives 24, 9-17 gives 25, 18-25 gives 26,
		// 26-35 gives 27, 36-45 gives 28, and 46 or more gives 29; level 30 maps to 27.
		return lev >= 46 ? (byte) 29 : lev >= 36 ? (byte) 28 : lev >= 26 ? (byte) 27
				: lev >= 18 ? (byte) 26 : lev >= 9 ? (byte) 25 : (byte) 24;
	}

	public void sender(Event event, short pathIndex) {
		this.event = event;
		this.pathIndex = pathIndex;
	}

	public void finish() {
		if (event != null) {
			event.setEnd(pathIndex);
			event = null;
		}
	}

	/**
	 * Maps the equipment id in slot 0 to a small code: 5 gives 1, 6 gives 2, 7 gives 3, and
	 * anything else, or an empty slot, gives 0.
	 */
	public byte getRingType() {
		int i = 0;
		if (itemData != null && itemData[0] != null) {
			byte type = (byte) itemData[0][0];
			i = type == 5 ? 1 : type == 6 ? 2 : type == 7 ? 3 : 0;
		}
		return (byte) i;
	}

	void initFighterEquip() {
		if (type <= 2) {
			// Starting gear for types 0 to 2: type 1 gets ids 8, 22 and 15, and types 0 and 2 get
			// 0, 21 and 14, placed in slots 0 to 2 with wear copied from Engine.equip and empty
			// gems.
			short[][] equipslot = { {0, 21, 14}, {8, 22, 15} };
			int i = type == 1 ? 1 : 0;
			for (int slot = 0; slot < equipslot[i].length; slot++) {
				itemData[slot] = new short[6];
				itemData[slot][EQU_ID] = equipslot[i][slot];
				itemData[slot][EQU_WEAR] = Engine.equip[equipslot[i][slot]].wear;
				itemData[slot][EQU_GEM_FIR] = 0;
				itemData[slot][EQU_GEM_SEC] = 0;
				itemData[slot][EQU_GEM_THI] = 0;
			}

		}
	}
}
