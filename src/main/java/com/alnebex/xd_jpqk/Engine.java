/*
 * Holds the game's shared static state and drives each frame of a tile-map RPG drawn on an Android
 * Canvas. The bag is a list of short[] rows keyed by a packed type/id index, and the item, skill,
 * talent and task tables it refers to are filled by the init* readers from DataInputStreams. Each
 * frame runGame runs the script and moves the roaming "bombs" (map enemies that start a battle on
 * contact), the sprites and the camera, and drawGame then queues the map, the sprite layers and
 * the overlays through Tools.add* calls. sourceManager does scene changes on a Timer thread and
 * sets loadCompleted when the work is done. Timed effects such as the film bars and the mask wipe
 * call finish(), which ends the script event path stored earlier by sender.
 */
package com.alnebex.xd_jpqk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The constructor stores the one working instance in me. Almost all state is static, so most
 * methods can be called without it.
 */
public final class Engine {

	
	/** 定义 */
	public static final byte ROLEMAX = 10;
	/**
	 * Number of moveBomb calls that a dead bomb waits, counted in its BOMB_TIME column, before it
	 * starts patrolling again.
	 */
	private static final short REVIVETIME = 450; // 复活时间
	/**
	 * Limits the number of bag rows, not units. checkBag multiplies the free rows by each item's
	 * repeatMax to get the room left.
	 */
	static final int BAG_MAX = 100; // 背包最大容量
	
	/** 状态 */
	static final byte SM_INIT1 = 0;
	static final byte SM_INIT2 = 1;
	static final byte SM_MENU_MORE = 2;
	static final byte SM_MORE_MENU = 3;
	static final byte SM_MENU_GAME = 4;
	static final byte SM_GAME_MENU = 5;
	static final byte SM_RANK = 6;
	static final byte SM_MAP_BATTLE = 7;
	static final byte SM_BATTLE_MAP = 8;
	static final byte SM_MAP_MIDMENU = 9;
	static final byte SM_MIDMENU_MAP = 10;
	static final byte SM_BATTLE_MENU = 11;
	static final byte SM_TEAM = 12;
	private static final byte AVEREMY = 25;
	
	private static final byte EXPSTEP = 11; 
	private static final byte RANK_ATTACK = 31;
	private static final byte RANK_MOVE = 12;

	/**
	 * These values match the layer[] indices that drawGame checks: 0 map, 1 sprites, 2 bombs, 3
	 * effects, 4 foreground CG.
	 */
	static final byte F_MAP = 0;
	static final byte F_SPRITE = 1;
	static final byte F_BOMB = 2;
	static final byte F_EFF = 3;
	static final byte F_FG = 4;

	/**
	 * Read by drawMark. The mark is drawn only while isDrawMark is 0 or less, so the starting
	 * value of 1 hides it until initMark is given a non-positive flag.
	 */
	static byte markId;
	static int markX;
	static int markY;
	static byte isDrawMark = 1;
	/** 玩家 */

	public static Fighter[] role;
	/**
	 * Indices into role[] for the active party. initTalent, battleOver and getDeityBuff walk only
	 * these entries.
	 */
	public static short[] roleTeam;	
	/**
	 * Index in sprite[] of the player-controlled sprite. initRank resets it to 0.
	 */
	public static byte spriteIndex;
	public static int posX;
	public static int posY;
	
	/** 物品 */
	static final byte BAG_NEW = 0;
	static final byte BAG_INDEX = 1;
	static final byte BAG_NUM = 2;
	static final byte BAG_WEAR = 3;
	static final byte BAG_GEM_FIR = 4;
	static final byte BAG_GEM_SEC = 5;
	static final byte BAG_GEM_THI = 6;
	/**
	 * Row order matters because the get*List methods return row positions, and dropItem(index,
	 * num) and equip(f, pos, index) address rows by those positions.
	 */
	static ArrayList<short[]> bag = new ArrayList<short[]>();
	static final byte[] BAG_GEM = new byte[] { BAG_GEM_FIR, BAG_GEM_SEC, BAG_GEM_THI };

	/** 变量 */
	static byte gameRank = 0;
	public static boolean gameFinish = false;
	public static int money;
	public static short potential;
	static boolean toDeadF = false;
	
	/** 战斗 */
	static boolean isBattle;
	static Battle battle;
	
	/** 脚本 */
	private byte nextState;
	/**
	 * Set by setRankEnd. initRank loads the rank script only while this is set, then clears it.
	 */
	static boolean isChangMap;
	
	/** 技能 */
	static final byte NUM_ROLE_TALENT = 15;
	static final byte NUM_HAVE_ROLE = 3;
	static final byte NUM_ATTACK = 2;
	public static String[] enemyNames;
	public static String[] friendNames;
	public static byte[][] enemyTeam;
	public static byte[][] friendTeam;
	
	static Task[] task;
	
	/**
	 * Packs the type above bit 10 and the id into the low 10 bits. For example, type 1 and id 5
	 * give 1024 + 5 = 1029. An id of 1024 or more would spill into the type bits.
	 */
	public static short getIndex(int type, int id) {
		return (short) (type << 10 | id);
	}
	
	/**
	 * Shifts the id bits away: 1029 >> 10 = 1.
	 */
	public static byte getType(int index) {
		return (byte) (index >> 10);
	}

	/**
	 * Keeps the low 10 bits: 1029 & 0x3ff = 5.
	 */
	public static short getID(int index) {
		return (short) (index & 0x03ff);
	}

	/**
	 * Adds up every matching row, because one item can fill several stacks once a stack reaches
	 * repeatMax.
	 */
	static short getItemNum(int type, int id) {
		short num = 0;
		for (int i = 0; i < bag.size(); i++) {
			short[] temp = bag.get(i);
			int tmpType = getType(temp[BAG_INDEX]);
			int tmpId = getID(temp[BAG_INDEX]);
			if (tmpType == type && tmpId == id) {
				num += temp[BAG_NUM];
			}
		}
		return num;
	}

	/**
	 * Compares the whole packed index and returns the first matching row position, or -1 when no
	 * row matches.
	 */
	static int getItemIndex(int index) {
		for (int i = 0; i < bag.size(); i++) {
			if (bag.get(i)[BAG_INDEX] == index) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds all or nothing. When checkBag refuses, the bag is unchanged and checkBag has already
	 * shown the "no space" message.
	 */
	static boolean getItem(short[] item, boolean isInfo) {
		int type = getType(item[BAG_INDEX]);
		int id = getID(item[BAG_INDEX]);
		int num = item[BAG_NUM];
		boolean result;
		if (checkBag(type, id, num)) {
			addToBag(type, id, num, isInfo);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Works like the overload above, but the wear and gem values are used if a new equipment row
	 * has to be created.
	 */
	static boolean getItem(short[] item, short wear, short gem1, short gem2, short gem3, boolean isInfo) {
		int type = getType(item[BAG_INDEX]);
		int id = getID(item[BAG_INDEX]);
		int num = item[BAG_NUM];
		boolean result;
		if (checkBag(type, id, num)) {
			addToBag(type, id, num, wear, gem1, gem2, gem3, isInfo);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	static boolean getItem(int type, int id, int num, boolean isInfo) {
		boolean result;
		if (checkBag(type, id, num)) {
			addToBag(type, id, num, isInfo);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Fast path: empty rows times repeatMax. Only when that is not enough does it add the headroom
	 * left in existing stacks of the same item. Example: repeatMax 99, 98 rows used, num 250 gives
	 * free 198. A matching stack holding 40 adds 59, making 257, which is at least 250, so the
	 * result is true.
	 */
	static boolean checkBag(int type, int id, int num) {
		short repeatMax = getItemObj(type, id).repeatMax;
		int len = bag.size();
		int free = (BAG_MAX - len) * repeatMax;// 空余的位置 * 平均满值 = 剩余空间 
		
		if (free < num) {
			for (int i = 0; i < len; i++) {
				short[] temp = bag.get(i);
				int tmpType = getType(temp[BAG_INDEX]);
				int tmpId = getID(temp[BAG_INDEX]);
				if (tmpType == type && tmpId == id) {
					free += repeatMax - temp[BAG_NUM];
				}
				if (free >= num) {
					return true;
				}
			}
			GCanvas.setInfo(new String[] { "空间不足！" });
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Tops up existing stacks of the item in row order first, then appends new rows of up to
	 * repeatMax each. The loop is bounded by BAG_MAX, so checkBag must have confirmed room.
	 * Example: repeatMax 99, a stack at 90 and num 120: the stack reaches 99, then rows of 99 and
	 * 12 are appended. With num 0 and an empty bag, one row of count 0 is appended.
	 */
	static void addToBag(int type, int id, int num, boolean isInfo) {
		int tmpNum = num;
		short repeatMax = getItemObj(type, id).repeatMax;
		
		for (int i = 0; i < BAG_MAX; i++) {
			if (i < bag.size()) {
				short[] temp = bag.get(i);
				int tmpType = getType(temp[BAG_INDEX]);
				int tmpId = getID(temp[BAG_INDEX]);
				if (tmpType == type && tmpId == id) {
					int addNum = Math.min(num, repeatMax - temp[BAG_NUM]);
					temp[BAG_NUM] += addNum;
					num -= addNum;
				}
			} else {
				int addNum = Math.min(num, repeatMax);
				// Type 1 is equipment, and it gets the seven-column layout with the catalogue wear
				// and empty gem slots, because equip() reads those columns.
				if (type == 1) {
					bag.add(creatItem(type, id, addNum, equip[id].wear, (short) 0, (short) 0, (short) 0));
				} else {
					bag.add(creatItem(type, id, addNum));
				}
				num -= addNum;
			}
			// Reports the full requested amount (tmpNum) to Task and to the info message, because
			// num has been counted down to zero by this point.
			if (num == 0) {
				if (isInfo) {
					String[] infos = new String[1];
					infos[0] = "获得" + getItemObj(type, id).name + "x" + tmpNum;
					GCanvas.setInfo(infos);
				}
				
				Task.itemIsGot(type, id, tmpNum);
				break;
			}
		}
	}

	/**
	 * Used by unEquip to return a piece with its own wear and gems. These values reach the bag
	 * only when a new row is appended. Units merged into an existing stack just raise its count.
	 */
	static void addToBag(int type, int id, int num, short wear, short gem1, short gem2, short gem3, boolean isInfo) {
		int tmpNum = num;
		short repeatMax = getItemObj(type, id).repeatMax;
		for (int i = 0; i < BAG_MAX; i++) {
			if (i < bag.size()) {
				short[] temp = bag.get(i);
				int tmpType = getType(temp[BAG_INDEX]);
				int tmpId = getID(temp[BAG_INDEX]);
				if (tmpType == type && tmpId == id) {
					int addNum = Math.min(num, repeatMax - temp[BAG_NUM]);
					temp[BAG_NUM] += addNum;
					num -= addNum;
				}
			} else {
				int addNum = Math.min(num, repeatMax);
				if (type == 1) {

					bag.add(creatItem(type, id, addNum, wear, gem1, gem2, gem3));
				} else {
					bag.add(creatItem(type, id, addNum));
				}
				num -= addNum;
			}
			if (num == 0) {
				if (isInfo) {
					String[] infos = new String[1];
					infos[0] = "获得" + getItemObj(type, id).name + "x" + tmpNum;
					GCanvas.setInfo(infos);
				}
				Task.itemIsGot(type, id, tmpNum);
				break;
			}
		}
	}

	/**
	 * The new flag starts at 1, so the item shows as new until iSaw or resetDeity changes it.
	 */
	public static short[] creatItem(int type, int id, int num) {
		return new short[] { 1, getIndex(type, id), (short) num, };
	}

	public static short[] creatItem(int type, int id, int num, short wear, short gem1, short gem2, short gem3) {
		return new short[] { 1, getIndex(type, id), (short) num, wear, gem1, gem2, gem3, };
	}

	/**
	 * Scans from the end and acts only on the last row of the item. It returns true when that row
	 * is removed (count at most num) and false when the count is only reduced. Task is told of
	 * -num before the change. Example: last stack 5, num 3 leaves 2 and returns false. It returns
	 * true when no row matches.
	 */
	public static boolean dropItem(int type, int id, int num) {
		for (int i = bag.size() - 1; i >= 0; i--) {
			short[] temp = bag.get(i);
			int tmpType = getType(temp[BAG_INDEX]);
			int tmpId = getID(temp[BAG_INDEX]);
			if (tmpType == type && tmpId == id) {
				Task.itemIsGot(type, id, -num);
				if (temp[BAG_NUM] <= num) {
					bag.remove(i);
					return true;
				} else {
					temp[BAG_NUM] = (short) Math.max(0, temp[BAG_NUM] - num);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Works by row position. A count that is not above num removes the row, which shifts every
	 * later row position down by one.
	 */
	public static void dropItem(int index, int num) {
		short[] temp = bag.get(index);
		if (temp[BAG_NUM] > num) {
			temp[BAG_NUM] -= num;
		} else {
			int dropIndex = index;
			bag.remove(index);
			Log.v("dropItem", "dropIndex == " + dropIndex);
		}
	}

	/**
	 * Shared scratch list. Every list builder below clears it first, so callers must keep the
	 * returned short[] and not this list.
	 */
	static ArrayList<String> tmpList = new ArrayList<String>();

	/**
	 * Returns bag row positions, not item ids, in bag order. Example: row types [0, 1, 1] with
	 * type 1 give {1, 2}. Positions go through strings and Short.parseShort, so each must fit in a
	 * short.
	 */
	public static short[] getItemList(int type) {
		tmpList.clear();
		for (int i = 0; i < bag.size(); i++) {
			int tmpType = getType(bag.get(i)[BAG_INDEX]);
			if (tmpType == type) {
				tmpList.add("" + i);
			}
		}

		int len = tmpList.size();
		short[] list = new short[len];
		for (int i = 0; i < len; i++) {
			list[i] = Short.parseShort(tmpList.get(i));
		}
		return list;
	}

	/**
	 * Keeps rows of the given type whose Equipment.type differs from deity. Every matching row is
	 * looked up in equip[], so it is only meaningful for type 1.
	 */
	public static short[] getItemList(int type, byte deity) {
		tmpList.clear();
		for (int i = 0; i < bag.size(); i++) {
			short[] temp = bag.get(i);
			int tmpType = getType(temp[BAG_INDEX]);
			if (tmpType == type) {
				Equipment eq = Engine.equip[getID(temp[BAG_INDEX])];
				if (eq.type != deity) {
					tmpList.add("" + i);
				}
			}
		}

		int len = tmpList.size();
		short[] list = new short[len];
		for (int i = 0; i < len; i++) {
			list[i] = Short.parseShort(tmpList.get(i));
		}
		return list;
	}

	/**
	 * Keeps consumable rows (type 0) whose useCondition appears in useCon. The break stops a row
	 * from being added twice when useCon repeats a value.
	 */
	public static short[] getConsumableList(byte[] useCon) {
		tmpList.clear();
		for (int i = 0; i < bag.size(); i++) {
			short[] temp = bag.get(i);
			int tmpType = getType(temp[BAG_INDEX]);
			if (tmpType == 0) {
				Consumable c = consum[getID(temp[BAG_INDEX])];
				for (int j = 0; j < useCon.length; j++) {
					if (c.useCondition == useCon[j]) {
						tmpList.add("" + i);
						break;
					}
				}
			}
		}

		int len = tmpList.size();
		short[] list = new short[len];
		for (int i = 0; i < len; i++) {
			list[i] = Short.parseShort(tmpList.get(i));
		}
		return list;
	}

	/**
	 * Keeps crude rows (type 2) whose Crude.type is one of the given types.
	 */
	public static short[] getCrudeList(byte[] type) {
		tmpList.clear();
		for (int i = 0; i < bag.size(); i++) {
			short[] temp = bag.get(i);
			if (getType(temp[BAG_INDEX]) == 2) {
				Crude c = crude[getID(temp[BAG_INDEX])];
				for (int j = 0; j < type.length; j++) {
					if (c.type == type[j]) {
						tmpList.add("" + i);
						break;
					}
				}
			}
		}

		int len = tmpList.size();
		short[] list = new short[len];
		for (int i = 0; i < len; i++) {
			list[i] = Short.parseShort(tmpList.get(i));
		}
		return list;
	}

	/**
	 * Keeps equipment rows (type 1) whose Equipment.type is one of the given types, each row
	 * listed once.
	 */
	public static short[] getEquipList(byte[] type) {
		tmpList.clear();
		for (int i = 0; i < bag.size(); i++) {
			short[] temp = bag.get(i);
			int tmpType = getType(temp[BAG_INDEX]);
			if (tmpType == 1) {
				Equipment eq = equip[getID(temp[BAG_INDEX])];
				for (int j = 0; j < type.length; j++) {
					if (eq.type == type[j]) {
						tmpList.add("" + i);
						break;
					}
				}
			}
		}

		int len = tmpList.size();
		short[] list = new short[len];
		for (int i = 0; i < len; i++) {
			list[i] = Short.parseShort(tmpList.get(i));
		}
		return list;
	}

	/**
	 * Keeps equipment rows whose type equals deity. Over equipment rows it is the complement of
	 * getItemList(1, deity).
	 */
	public static short[] getEquipList(byte deity) {
		tmpList.clear();
		for (int i = 0; i < bag.size(); i++) {
			short[] temp = bag.get(i);
			int tmpType = getType(temp[BAG_INDEX]);
			if (tmpType == 1) {
				Equipment eq = equip[getID(temp[BAG_INDEX])];
				if (eq.type == deity) {
					tmpList.add("" + i);
				}
			}
		}

		int len = tmpList.size();
		short[] list = new short[len];
		for (int i = 0; i < len; i++) {
			list[i] = Short.parseShort(tmpList.get(i));
		}
		return list;
	}

	/**
	 * Puts a fresh six-slot copy of the row's id, wear and gems into the fighter's slot pos. The
	 * row needs the seven-column equipment layout, since columns 3 to 6 are read.
	 */
	public static void equip(Fighter f, int pos, short[] equip) {
		f.itemData[pos] = new short[6];
		f.itemData[pos][Fighter.EQU_ID] = getID(equip[BAG_INDEX]);
		Log.v("Engine **************", Engine.equip[getID(equip[BAG_INDEX])].name);
		f.itemData[pos][Fighter.EQU_WEAR] = equip[BAG_WEAR];
		f.itemData[pos][Fighter.EQU_GEM_FIR] = equip[BAG_GEM_FIR];
		f.itemData[pos][Fighter.EQU_GEM_SEC] = equip[BAG_GEM_SEC];
		f.itemData[pos][Fighter.EQU_GEM_THI] = equip[BAG_GEM_THI];
	}

	/**
	 * Whatever is in pos is taken off first, so it goes back into the bag before the new piece is
	 * read out; when a full bag keeps it on, nothing changes (slot 3 needs no room). Equipment of
	 * type 5 stays in the bag with its new flag cleared. Any other piece has one unit taken from
	 * the bag.
	 */
	public static void equip(Fighter f, int pos, int index) {
		unEquip(f, pos);
		if (pos != Fighter.E_DEITY && f.itemData[pos] != null) {
			return;
		}
		short[] equip = bag.get(index);
		equip(f, pos, equip);

		int id = getID(equip[BAG_INDEX]);
		Equipment e = Engine.equip[id];
		Log.v("^^^^^^^^^^^^^^^^^^^^^^^^^VVVVVVVVVVVVVVVVVVV", id + "");
		if (e.type == Equipment.ET_DEITY) {
			equip[BAG_NEW] = 0;
			GameUI.item.remove(index);
			GameUI.item.add(index, equip);
			short[] shown = GameUI.item.get(index);
		} else {
			// unEquip only raises counts or appends rows at the end, so index still points at the
			// chosen row here. One unit is then taken from it, and the row is removed at count 1.
			dropItem(index, 1);
		}
	}

	/**
	 * An empty slot is left alone. The deity slot puts nothing into the bag: it flags the deity's
	 * bag row as new and is cleared only if that row is found. Any other slot rebuilds a one-unit
	 * bag entry with the piece's wear and gems and is cleared only when the bag accepts it.
	 */
	public static void unEquip(Fighter f, int pos) {
		if (f.itemData[pos] != null) {
			if (pos == Fighter.E_DEITY) {
				if (resetDeity(1, f.itemData[pos][Fighter.EQU_ID])) {
					f.itemData[pos] = null;
				}
			} else {
				short wear = f.itemData[pos][Fighter.EQU_WEAR];
				short gem1 = f.itemData[pos][Fighter.EQU_GEM_FIR];
				short gem2 = f.itemData[pos][Fighter.EQU_GEM_SEC];
				short gem3 = f.itemData[pos][Fighter.EQU_GEM_THI];
				// getItem reads only the index and count of this temporary row. Any row added to
				// the bag gets its own new flag from creatItem.
				short[] equip = new short[] { 0, getIndex(1, f.itemData[pos][Fighter.EQU_ID]), 1 };
				if (getItem(equip, wear, gem1, gem2, gem3, false)) {
					f.itemData[pos] = null;
				}
			}
		}
	}

	/**
	 * Marks the first row with this packed index as new and returns true. It returns false when
	 * the item is not in the bag.
	 */
	static boolean resetDeity(int type, int id) {
		int index = getIndex(type, id);
		for (int i = 0; i < bag.size(); i++) {
			short[] temp = bag.get(i);
			if (temp[BAG_INDEX] == index) {
				temp[BAG_NEW] = 1;
				return true;
			}
		}
		return false;
	}

	public static Item getItemObj(short[] item) {
		int tmpType = getType(item[BAG_INDEX]);
		int tmpId = getID(item[BAG_INDEX]);
		return getItemObj(tmpType, tmpId);
	}

	/**
	 * Type codes map to tables: 0 consumable, 1 equipment, 2 crude, 3 other. Any other code logs
	 * and returns null, so callers that read fields from the result need a valid type.
	 */
	public static Item getItemObj(int type, int id) {
		Item item;
		switch (type) {
		case 0:
			item = consum[id];
			break;
		case 1:
			item = equip[id];
			break;
		case 2:
			item = crude[id];
			break;
		case 3:
			item = other[id];
			break;
		default:
			Log.v("getItemObj", "no such kind item!");
			item = null;
		}
		return item;
	}

	/**
	 * Clears the new flag on every row of the given list.
	 */
	public static void iSaw(ArrayList<short[]> items) {
		for (int i = 0; i < items.size(); i++) {
			short[] temp = items.get(i);
			temp[BAG_NEW] = 0;
		}
	}

	/**
	 * Money is clamped at zero, but the message reports the requested amount. Example: money 30
	 * and num -50 leave 0 and say 50 was lost.
	 */
	public static void getMoney(int num) {
		money = Math.max(0, money + num);
		GCanvas.setInfo(new String[] { (num >= 0 ? "得到" : "失去") + Math.abs(num) + "金钱" });
	}

	/**
	 * Same clamp-at-zero rule and message as getMoney, applied to talent points and stored as a
	 * short.
	 */
	public static void getPotential(int num) {
		potential = (short) Math.max(0, potential + num);
		GCanvas.setInfo(new String[] { (num >= 0 ? "获得" : "失去") + Math.abs(num) + "点天赋" });
	}

	/** 物品 */
	static Consumable[] consum;
	static Equipment[] equip;
	static Crude[] crude;
	static Item[] other;
	
	/**
	 * Looks up consum[] with the whole packed index, which equals the id only for type 0 rows. The
	 * use condition is checked against isBattle first. Type 6, IT_TOWN and IT_SAVE are then
	 * refused whatever the condition.
	 */
	public static boolean canUseItem(short[] item) {
		Consumable con = consum[item[BAG_INDEX]];
		if (con.useCondition == Consumable.USE_NONE) {
			return false;
		}
		if (isBattle) {
			if (con.useCondition == Consumable.USE_NOCOMBAT){
				return false;
			}
		} else if (con.useCondition == Consumable.USE_COMBAT) {
			return false;
		}
		switch (con.type){
			case 6:
				return false;
			case Consumable.IT_TOWN:
				return false;
			case Consumable.IT_SAVE:
				return false;
		}
		return true;
	}

	/**
	 * Takes a percent of max plus a base, then scales by (up + 100)/100 with integer division.
	 * Example: (20, 500, 50, 10) gives (100 + 50) * 110 / 100 = 165.
	 */
	static int addHpFormula(int persent, int max, int base, int up) {
		return (persent * max / 100 + base) * (up + 100) / 100;
	}
	
	/**
	 * Uses the same direct consum[] lookup as canUseItem. HP and MP are capped at their maximum,
	 * but the message shows the computed amount, not what was actually restored. Example: hp_max
	 * 400, upHp 25, addHp 50 gives 150.
	 */
	public static void useItem(short[] item, Fighter f) {
		Consumable con = consum[item[BAG_INDEX]];
		int value;
		int value2;
		switch (con.type) {
		case Consumable.IT_ADDHP:
			value = f.hp_max * con.upHp / 100 + con.addHp;
			f.hp += value;
			f.hp = Math.min(f.hp, f.hp_max);
			GCanvas.setInfo(new String[] { "HP恢复了" + value + "点" });
			break;
		case Consumable.IT_ADDMP:
			value = f.mp_max * con.upMp / 100 + con.addMp;
			f.mp += value;
			f.mp = (short) Math.min(f.mp, f.mp_max);
			GCanvas.setInfo(new String[] { "MP恢复了" + value + "点" });
			break;
		case Consumable.IT_ADDALL:
			value = f.hp_max * con.upHp / 100;
			f.hp += value;
			f.hp = Math.min(f.hp, f.hp_max);
			value2 = f.mp_max * con.upMp / 100;
			f.mp += value2;
			f.mp = (short) Math.min(f.mp, f.mp_max);
			GCanvas.setInfo(new String[] { "HP恢复了" + value + "点", "MP恢复了" + value2 + "点" });
			break;
		case Consumable.IT_RELIVE:
			value = f.hp_max * con.upHp / 100;
			f.hp += value;
			f.hp = Math.min(f.hp, f.hp_max);
			GCanvas.setInfo(new String[] { "HP恢复了" + value + "点" });
			break;
		default:
			break;
		}
	}

	/** 技能 */
	static Skill[] sk;
	private static final byte BT_NORMALMOVE = 0;
	private static final byte BT_NORMALSTOP = 2;
	private static final byte BT_SUPERMOVE = 3;
	private static final byte BT_SUPERSTOP = 4;

	/**
	 * Returns 0 when MP is short, 1 when money is below the skill's lossHP, and -1 when the skill
	 * can be used. MP is checked first.
	 */
	public static byte canUseSkill(Fighter f) {
		Skill s = f.sk;
		if (f.mp < Talent.countMP(f, s)) {
			return 0;
		}
		if (money < s.lossHP) {
			return 1;
		}
		return -1;
	}

	/**
	 * MP cost comes from Talent.countMP and the money cost from lossHP. mp and hp are clamped at
	 * zero afterwards; money is not.
	 */
	public static void skillReduce(Fighter f) {
		f.mp -= Talent.countMP(f, f.sk);
		money -= f.sk.lossHP;
		f.mp = (short) Math.max(0, f.mp);
		f.hp = (short) Math.max(0, f.hp);
	}

	/**
	 * Only formula 3 is handled: it heals af by Battle.formula_cure, caps at hp_max and removes
	 * the skill's removeBuffType from af.
	 */
	public static void useSkill(Fighter f, Fighter af) {
		switch (f.sk.formula) {
		case 3:
			int vaule = Battle.formula_cure(af, f.sk) ;
			af.hp += vaule;
			af.hp = Math.min(af.hp, af.hp_max);
			af.removeBuff(f.sk.removeBuffType);
			break;
		}
	}

	/**
	 * Copies the template sk[skillData[0]] field by field into the fighter's own Skill, reusing it
	 * if one exists. Battle.canUseToF is global, so the last fighter initialised decides it.
	 * Without needScirpt the earlier skillScript is kept.
	 */
	public static void initFighterSkill(Fighter f, short[] skillData, boolean needScirpt) {
		if (f.sk == null) {
			f.sk = new Skill();
		}
		short id = skillData[0];
		f.sk.id = sk[id].id;
		f.sk.name = sk[id].name;
		f.sk.info = sk[id].info;
		f.sk.formula = sk[id].formula;
		f.sk.attackMode = sk[id].attackMode;
		f.sk.useCondition = sk[id].useCondition;
		f.sk.range = sk[id].range;
		f.sk.perHurt = sk[id].perHurt;
		f.sk.numHurt = sk[id].numHurt;
		f.sk.buffType = sk[id].buffType;
		f.sk.buffHit = sk[id].buffHit;
		f.sk.buffVaule = sk[id].buffVaule;
		f.sk.buffTurn = sk[id].buffTurn;
		f.sk.removeBuffType = sk[id].removeBuffType;
		f.sk.lossMP = sk[id].lossMP;
		f.sk.lossEP = sk[id].lossEP;
		f.sk.lossHP = sk[id].lossHP;
		f.sk.icon = sk[id].icon;
		if (f.sk.range < 4) {
			Battle.canUseToF = true;
		} else {
			Battle.canUseToF = false;
		}
		
		if (needScirpt) {
			initFighterSkillScript(f, skillData);
		}
		skillUpdate(f, skillData);
	}

	/**
	 * Deep-copies each script row, so later changes to the fighter's script leave the shared
	 * template alone.
	 */
	public static void initFighterSkillScript(Fighter f, short[] skillData) {
		short id = skillData[0];
		f.sk.skillScript = new short[sk[id].skillScript.length][];
		for (int i = 0; i < f.sk.skillScript.length; i++) {
			f.sk.skillScript[i] = new short[sk[id].skillScript[i].length];
			for (int j = 0; j < f.sk.skillScript[i].length; j++) {
				f.sk.skillScript[i][j] = sk[id].skillScript[i][j];
			}
		}
	}

	public static void skillUpdate(Fighter f, short[] skillData) {
	}

	/**
	 * Lists positions 2 through length-1 of skillData. The first two entries are never offered. A
	 * null skillData gives an empty list.
	 */
	static short[] getSkillList(Fighter f) {
		tmpList.clear();
		if (f.skillData != null) {
			for (int i = 2; i < f.skillData.length; i++) {
				if (i > 0) {
					tmpList.add("" + i);
				}
			}
		}
		int len = tmpList.size();
		short[] list = new short[len];
		for (int i = 0; i < len; i++) {
			list[i] = Short.parseShort(tmpList.get(i));
		}
		return list;
	}

	/**
	 * Collects the skill ids of every talent of type T_SKILLADD with a level above 0. Then, when
	 * the fighter wears the DEITY_TAYUN deity, it adds that deity's level plus 26; level 2 gives
	 * 28.
	 */
	static short[] getISkill(Fighter f) {
		tmpList.clear();
		for (int i = 0; i < f.talent.length; i++) {
			Talent t = f.talent[i];
			if (t.type == Talent.T_SKILLADD && t.level > 0) {
				short sk = t.skill;
				tmpList.add(new String("" + sk));
			}
		}
		int lev = getDeityBuff(f, Equipment.DEITY_TAYUN);
		if (lev > 0) {
			tmpList.add(new String("" + (lev + 26))); 
		}
		int len = tmpList.size();
		short[] list = new short[len];
		for (int i = 0; i < len; i++) {
			list[i] = Short.parseShort(tmpList.get(i));
		}
		return list;
	}

	/**
	 * pSkill up to 4 gives 0 to pSkill-1. From 5 to 8 it gives a four-slot array starting at 4,
	 * with unused slots left at 0 (pSkill 6 gives {4, 5, 0, 0}). Above 8 it gives the fixed list 4
	 * to 8.
	 */
	static short[] getPSkill(Fighter f) {
		if (f.pSkill <= 4) {
			short[] list = new short[f.pSkill];
			for (short i = 0; i < list.length; i++) {
				list[i] = i;
			}
			return list;
		}
		if (f.pSkill <= 8) {
			short[] list = new short[4];
			for (short i = 0; i < f.pSkill - 4; i++) {
				list[i] = (short) (i + 4);
			}
			return list;
		} else {
			return new short[]{ 4, 5, 6, 7, 8 };
		}
	}

	/** 天赋 */
	static Talent[] talent;

	/** 滤镜 */
	static final int filmHight_Max = 30;
	static int filmSwitch;
	int filmH;

	/** 地图 */
	public static Map map;

	/** 事件 */
	static Event event;
	static short pathIndex;

	/** 特效Code */
	static final int size = 15;
	static final int speed = 3;
	/**
	 * Each row holds {x, y, length} of one vertical streak for drawLine.
	 */
	static short[][] weatherElement;
	static int weatherTime;
	static byte weatherDir;
	static int[] rainStartX;
	static int[] rainStartY;
	static int[] rainSpeedX;
	static int[] rainSpeedY;
	static short offY;
	int col = 0;
	int charId = 0;
	/**
	 * Frames during which drawGame skips the interface, counting down by one per frame. initRank
	 * sets it to 30.
	 */
	static byte delayUI;

	/** 数组 */
	short[][] bombs;
	short[][] lightData;
	/**
	 * Draw flags for drawGame. Only indices 0 to 4 are read, and initRank turns all of them on.
	 */
	static boolean[] layer = new boolean[10];
	/**
	 * Progress counters for drawMask's wipe. maskState 0 means off, 1 covering and 2 uncovering.
	 */
	static int maskIndex1;
	static int maskIndex2;
	static byte maskState;
	static final String filename = "gamesave_xd.txt";
	static final String filename_2 = "gamesave2_xd.txt";
	static final String filename_ppdata = "gamesaveppdata_xd1.txt";
	/**
	 * Set once the deity intro text has scrolled through once. After that the skip label shows and
	 * deityCtrl accepts a tap.
	 */
	static boolean pass;
	static char[][] intro;

	/**
	 * Last constructed Engine. initSprite passes it to each new Sprite.
	 */
	public static Engine me;
	
	/**
	 * The Map is built at 320x480, matching the fixed screen size used by the overlay drawing
	 * below.
	 */
	public Engine() {
		me = this;
		canvas = GCanvas.me;
		map = new Map(this, 320, 480);
		battle = new Battle(this);
	}

	/**
	 * Resets money, talent points, the bag and the saved player pose for a new game. After
	 * Script.initScriptVar it reads the rank, frame delay, player sprite index and party from the
	 * script variables named in dat[0] to dat[3].
	 */
	static void initGame(short[] dat) {
		playX = -1;
		playY = -1;
		playDir = -1;
		gameFinish = false;
		money = 0;
		potential = 0;
		bag.clear();
		Script.initScriptVar();
		gameRank = (byte) Variable.getInt(dat[0], Script.gExp, Script.gBInt);
		GMIDlet.sleepTime = (short) Variable.getInt(dat[1], Script.gExp, Script.gBInt);
		spriteIndex = (byte) Variable.getInt(dat[2], Script.gExp, Script.gBInt);
		roleTeam = Variable.getArray(dat[3], Script.gArray);
		Map.curMusic = R.raw.music0;
	}

	static boolean loadCompleted;
	GCanvas canvas;

	/**
	 * Part 1 loads the images, sprite and head data, the item database, skills and effect groups.
	 * Part 2 loads map objects, the global script, the two save slots and the ppdata record. Any
	 * other value does nothing. A failing global script is only printed, and loading continues.
	 */
	void loadInitRes(int part) throws IOException {
		switch (part) {
		case 1:
			Tools.loadImages(10, new String[] { "0", "21" });
			Data.loadSpriteData(new String[] { "0", "21" });

			GameUI.init();

			GCanvas.monitor("数据库", false);
			Data.loadDB();
			GCanvas.monitor("数据库", true);

			GCanvas.monitor("任务", false);
			GCanvas.monitor("任务", true);

			initSkill();

			Tools.loadImages(9);
			Tools.loadImages(6);
			Tools.loadImages(5);
			Tools.loadImages(12);

			Data.loadHeadData(new String[] { "0", "1" });
			Log.v("*********************************************************", "loadOpen");
			
			Tools.loadImages(8);
			Data.loadEffData();

			Tools.loadImages(3);

			initEffectGroup();
			break;
		case 2:
			Tools.loadImages(0);
			Tools.loadImages(11);
			Map.objData = Data.readArray("data/Def_Obj.dat");
			try {
				Script.loadGlobalScript();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Record.readDB(filename, 0, false);
			Record.readDB(filename_2, 1, false);
			Record.readSmsDB(filename_ppdata);
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the bars 5 px per frame. Hitting 0 or the 30 px limit clamps the height, stops the
	 * motion and calls finish() to release the waiting event. Example: opening from 0 takes 6
	 * frames.
	 */
	public void drawFilm() {
		filmH += (filmSwitch * 5);
		if (filmH < 0) {
			filmH = 0;
			filmSwitch = 0;
			finish();
		} else if (filmH > filmHight_Max) {
			filmH = filmHight_Max;
			filmSwitch = 0;
			finish();
		}
		Tools.addRect(Map.setOffX, Map.setOffY, 320, filmH, true, (byte) 0, 0xff000000, 4999);
		Tools.addRect(Map.setOffX, Map.setOffY + 480, 320, filmH, true, (byte) 2, 0xff000000, 4999);
	}

	/**
	 * Opening sets state 2 and keeps the counters, because uncovering works against the coverage
	 * built up while closing.
	 */
	static void mask(boolean isOpen) {
		if (isOpen) {
			maskState = 2;
		} else {
			maskState = 1;
			maskIndex1 = 0;
			maskIndex2 = 0;
		}
	}

	/**
	 * Draws 22 columns 15 px apart. Each column's width is clamp((maskIndex1 - i) * 3, 0, 15)
	 * minus the same for maskIndex2, giving a staggered left-to-right wipe. Example: maskIndex1 10
	 * and column 8 give 6 px. Both modes call finish once the counter passes 27. Only uncovering
	 * then returns to state 0.
	 */
	static void drawMask(int lev) {
		if (maskState != 0) {
			byte len = 22;
			for (int i = 0; i < len; i++) {
				int w = Math.max(0, Math.max(0, Math.min(15, (maskIndex1 - i) * 3)) - Math.max(0, Math.min(15, (maskIndex2 - i) * 3)));
				Tools.addRect(Map.setOffX + i * 15, Map.setOffY, w, 480, true, (byte) 0, 0xff000000, lev);
			}
			switch (maskState) {
			case 1:
				maskIndex1++;
				if (maskIndex1 > len + 5) {
					finish();
				}
				break;
			case 2:
				maskIndex2++;
				if (maskIndex2 > len + 5) {
					finish();
					maskState = 0;
				}
				break;
			}
		}
	}

	static boolean drawStr = false;
	static int strId = 3;
	static int strX = 180;
	static int strY = 40;
	/**
	 * Pages of text for drawString, chosen by strId. Each string is one vertical column.
	 */
	String[][] str = new String[][] { 
								{"一念千年 思情难湮  ","身躯香消 真爱不殒  ","沧海桑田 难改容颜  ","只为来世 望你一眼  ",}, 
								{"想念一个人   ","却再也见不到他   ","我知道   ","那时候的心一定会很痛吧   ","比受了任何伤都要痛。。。   "}, 
								{"天煞 妖界鬼帝   ","醉心于武技   ","视神武为宿敌   ","试图雄霸天下 一统三界   "}, 
								{"神武 仙界最强神将   ","为仙界的守护者   ","多次抵御妖界入侵   ","被誉为仙界第一高手   "}, 
								{"你跟 或者不跟我 我的手就在你手里 不舍不弃",
								"你爱 或者不爱我 爱就在那里 不增不减",
								"你念 或者不念我 情就在那里 不来不去",
								"你见 或者不见我 我就在那里 不悲不喜",}
								};
	/**
	 * Columns run right to left (x - i*24) and characters run downward (y + j*18). One more
	 * character appears every strSpeed frames. When the page is out of range, unset or drawStr is
	 * off, col and charId reset so the next page starts from the top.
	 */
	void drawString() {
		if (strId >= str.length || str[strId] == null || charId >= str[strId][col].length() || !drawStr) {
			col = 0;
			charId = 0;
			return;
		}
		
		int rowSpace = 4;
		int colSpace = 10;
		int strSpeed = 7;
		int x = Map.setOffX + strX;
		int y = Map.setOffY + strY;
		
		if (strId == 1 || strId == 2 || strId == 3) {
			strSpeed = 3;
		}
		if (strId == 0) {
			Tools.addMask(Map.setOffX, Map.setOffY, 320, 480, 0x88, 4000);
		}
		for (int i = 0; i <= col; i++) {
			// Earlier columns are drawn in full; the current column only up to charId.
			for (int j = 0; j <= (i < col ? str[strId][i].length() - 1 : charId); j++) {
				String s = str[strId][i].substring(j, j + 1);
				int colSize = colSpace + 14;
				int rowSize = rowSpace + 14;
				Tools.addColorString(s, x - i * colSize, j * rowSize + y, (byte) 0, Tools.getColor('H'), -1, 11000);
			}
		}
		if (GCanvas.gameTime % strSpeed == 0 && charId + 1 < str[strId][col].length()) {
			charId++;
		}
		// Moves to the next column once its last character has been shown, unless the page has no
		// more columns.
		if (GCanvas.gameTime % strSpeed == 0 && charId == str[strId][col].length() - 1 && col + 1 < str[strId].length) {
			col++;
			charId = 0;
		}
	}

	/**
	 * Creates k streaks with random x, y and length. weatherTime counts down only while positive,
	 * so a negative time keeps the effect running and 0 turns it off.
	 */
	static void initLine(byte k, byte weatherDir, short time) {
		Engine.weatherDir = weatherDir;
		weatherElement = new short[k][];
		weatherTime = time;
		for (int i = 0; i < weatherElement.length; i++) {
			weatherElement[i] = new short[3];
			weatherElement[i][0] = (short) Tools.nextInt(0, 240);
			weatherElement[i][1] = (short) Tools.nextInt(-60, 320);
			weatherElement[i][2] = (short) Tools.nextInt(20, 80);
		}
	}

	/**
	 * Covers the screen in black, then draws 1 px white streaks that move 40 px per frame, up for
	 * dir 0 and down for dir 1. A streak that leaves the edge respawns at the opposite edge with a
	 * new x and length.
	 */
	static void drawLine() {
		if (weatherTime == 0 || weatherElement == null) {
			return;
		}
		Tools.addRect(Map.setOffX, Map.setOffY, 320, 480, true, (byte) 0, 0xff000000, 1003);
		for (int i = 0; i < weatherElement.length; i++) {
			short x = weatherElement[i][0];
			short y = weatherElement[i][1];
			short len = weatherElement[i][2];
			Tools.addRect(x + Map.setOffX, Map.setOffY + y, 1, len, true, (byte) 0, 0xffffffff, 1003);
			weatherElement[i][1] = (short) ((weatherDir == 0 ? -40 : 40) + y);
			// Tests the position from before this frame's move, so a streak is respawned one step
			// after it leaves.
			if (weatherDir == 0 && y - 40 + len < 0) {
				weatherElement[i][0] = (short) Tools.nextInt(0, 240);
				weatherElement[i][1] = 320;
				weatherElement[i][2] = (short) Tools.nextInt(20, 80);
			} else if (weatherDir == 1 && y + 40 > 320) {
				weatherElement[i][0] = (short) Tools.nextInt(0, 240);
				weatherElement[i][2] = (short) Tools.nextInt(20, 80);
				weatherElement[i][1] = (short) -weatherElement[i][2];
			}
		}
		if (weatherTime > 0) {
			weatherTime--;
		}
	}
	
	static void initMark(byte mapId, byte isDraw, int x, int y) {
		markId = mapId;
		isDrawMark = isDraw;
		markX = x;
		markY = y;
	}
	
	/**
	 * Animates with GCanvas.gameTime / 3 % 3, cycling through the three background clips. The
	 * second mark clip is used except in the third phase.
	 */
	public void drawMark() {
		if (isDrawMark > 0) {
			return;
		}
		if (map.mapID != markId) {
			return;
		}
		short[][] clipBg = new short[][] { 
				{ 0, 0, 39, 52 },
				{ 50, 0, 49, 65 },
				{ 0, 52, 58, 77 } };
		short[][] clipMark = new short[][] {
				{ 58, 65, 22, 47 },
				{ 80, 65, 16, 36 }, 
				};

		int time = GCanvas.gameTime / 3 % 3;
		int layer = 5000;
		Tools.addImage(9, 5, markX, markY, clipBg[time % 3], (byte) 4, (byte) 0, layer);
		Tools.addImage(9, 5, markX, markY, clipMark[time == 2 ? 0 : 1], (byte) 4, (byte) 0, layer);
	}

	/**
	 * Stores the deity, resets the scroll and the skip flag, builds the text, seeds 50 particles
	 * and then switches the game state, so drawing starts with everything in place.
	 */
	static void initDeityIntro(byte id) {
		deityId = id;
		offY = 0;
		pass = false;
		initIntro();
		initPoint(50);
		GCanvas.setST(GCanvas.ST_DEITYINTRO);
	}

	static void initIntro() {
		short deity2 = equip[deityId + Equipment.DEITY_POJUN].deity2;
		String str1 = deityInfo[deityId][0] + deityInfo[deityId][1] + deityInfo[deityId][3];
		String str2 = deityInfo[deityId][4] + deityInfo[deityId][2] + deityInfo[deityId][3];
		String str3 = "建议挑战等级为" + deityInfo[deityId][5] + "级";
		String str = "#D" + Tools.fillString(str1, 7) + Tools.fillString(str2, 7) + str3;
		intro = new char[2][];
		GameUI.changeString(str, intro);
	}
	/**
	 * One row per deityId. Columns: verse and function text, base value, enhanced value, unit,
	 * enhanced-effect prefix and suggested level. The last row has empty value columns.
	 */
	static String[][] deityInfo = new String[][] {
			{"破敌止战云雨月军刃殇魂万千血功能：普通攻击可额外攻击","1","2","个目标","强化后普通攻击可额外攻击","8"}, 
			{"风过楼兰满地伤翼展九泉梦断肠功能：每回合自动回复","3","6","%的血气和精气","强化后每回合自动回复","16"}, 
			{"月照漠北塞外飞影留银雪缀寒梅功能：战斗胜利可额外获得","25","50","%的经验","强化后战斗胜利可额外获得","24"}, 
			{"墨染天下半壁山香渲红粉在江南功能：增加自身","15","30","%闪避几率","强化后增加自身","32"}, 
			{"天纵律尺九叠韵罡烈苍龙千里寻功能：自身所有属性上升","5","10","%","强化后自身所有属性上升","40"}, 
			{"踏走燕山尽飞雪云伴流风千古绝功能：获得金钱镖技能，每次消耗一定的金钱，对敌人造成大量伤害","","","","强化后金钱镖消耗减少","48"},
			};
	/**
	 * -1 means no deity intro is showing. drawDeityIntro draws nothing and deityCtrl's skip resets
	 * it to -1.
	 */
	static byte deityId = -1;

	static void drawDeityIntro() {
		if (deityId != -1) {
			drawPoint();
			drawDeity();
		}
	}
	
	/**
	 * Scrolls the intro up 2 px per frame from the screen bottom inside a clip. When offY reaches
	 * (intro[0].length / 7 + 1) * 20 + 130 it restarts and sets pass. Example: a length of 70
	 * gives 350.
	 */
	static void drawDeity() {
		int x = Map.setOffX;
		int y = Map.setOffY;
		int w = 320;
		int h = 480;
		int layer = 10000;
		int size = 20;
		Tools.addRect(x, y, w, h, true, (byte) 0, 0xff000000, layer);
		Tools.addImage(1, 8, x + w / 2, y + 100, (byte) 4, (byte) 0, layer);
		Tools.addFrame(10, deityId + 27, Data.spriteFrameData[deityId + 27], Data.spriteClipData[deityId + 27], w / 2 + x - 15, y + 110 + GCanvas.gameTime / 4 % 3, 0, false, (byte) 2, layer);
		Tools.addClip(x + 50, y + 200, 260, 200, layer + 1);
		Tools.addChars(intro, x + (w - GCanvas.strWidth * 7) / 2 - 19, y + h - offY, GCanvas.strWidth + 1, GCanvas.strHeight + 2, 7, (byte) 0, layer + 2);
		offY += 2;
		if (offY >= (intro[0].length / 7 + 1) * 20 + 130) {
			offY = 0;
			pass = true;
		}
		if (pass) {
			Tools.addString("跳过", x + w - 30, y + h - 15, (byte) 2, 0xffffffff, layer, size);
		}
	}

	/**
	 * Only a tap inside the 70x70 square at the bottom-right of the 320x480 screen counts, and
	 * only once pass is set. It then ends the intro and returns to play.
	 */
	public static void deityCtrl(int[] a) {
		int key = 0;
		if (a[0] > 250 && a[0] < 320 && a[1] > 410 && a[1] < 480) {
			key = 1;
		}
		switch (key) {
		case 1:
			if (pass) {
				deityId = -1;
				GCanvas.setST(GCanvas.ST_PLAY);
			}
			break;
		}
	}
	
	/**
	 * Particles start left of and near the bottom of the view, with per-particle horizontal and
	 * vertical speeds from Tools.nextInt.
	 */
	private static void initPoint(int num) {
		rainStartX = new int[num];
		rainStartY = new int[num];
		rainSpeedX = new int[num];
		rainSpeedY = new int[num];
		for (int i = 0; i < num; i++) {
			rainStartX[i] = Map.setOffX - Map.screenWidth + Tools.nextInt(0, 480);
			rainStartY[i] = Map.setOffY + Map.screenHeight - Tools.nextInt(40, 160);
			rainSpeedX[i] = Tools.nextInt(1, 10);
			rainSpeedY[i] = Tools.nextInt(3, 5);
		}
	}
	
	/**
	 * Each particle drifts right and up, cycling its clip every 5 ticks offset by i. It respawns
	 * at the lower left once its next step would pass the top or right edge.
	 */
	private static void drawPoint() {
		for (int i = 0; i < rainSpeedY.length; i++) {
			int x = rainStartX[i];
			int y = rainStartY[i];
			byte[][] clip = new byte[][] { 
					{ 0, 0, 9, 9 }, 
					{ 0, 10, 10, 10 }, 
					{ 0, 20, 11, 11 }, };
			Tools.addImage(1, 7, x, y, clip[(GCanvas.gameTime / 5 + i) % 3], (byte) 2, (byte) 1, 10001);
			if (rainSpeedY[i] + y > Map.setOffY && rainSpeedX[i] + x < Map.setOffX + Map.screenWidth) {
				x += rainSpeedX[i];
				y -= rainSpeedY[i];
			} else {
				x = Map.setOffX - Map.screenWidth + Tools.nextInt(0, 480);
				y = Map.setOffY + Map.screenHeight - Tools.nextInt(0, 160);
			}
			rainStartX[i] = x;
			rainStartY[i] = y;
		}
	}

	/**
	 * Draws the map background, the map and sprite layers enabled in layer[], then the interface
	 * (once delayUI reaches 0), then the overlays in a fixed sequence. Each call passes its own
	 * draw level.
	 */
	public void drawGame(Canvas canvas, Paint paint) {
		map.drawMapBG(canvas, paint);
		if (layer[0]) {
			map.setMap(canvas);
		}
		if (layer[1]) {
			drawSprite();
		}
		if (layer[2]) {
			drawBomb();
		}
		if (layer[3]) {
			Effect.drawEffect();
			Effect.runEffectGroup();
		}
		if (layer[4]) {
			map.drawCG();
		}
		if (delayUI == 0) {
			drawInterFace(Map.setOffX, Map.setOffY);
		} else {
			delayUI--;
		}
		drawFilm();
		drawMask(Map.L_MASK);
		drawDark();
		drawString();

		drawLine();

		drawFlashARC();

		drawMark();
		
		drawDeityIntro();
		
		// On ranks other than 0 the map is letterboxed. Example: mapH 400 gives 40 px black bars
		// above and below.
		if (gameRank != 0) {
			Tools.addRect(Map.setOffX, Map.setOffY, 320, (480 - Map.mapH) / 2, true, (byte) 0, 0xff000000, 4999);
			Tools.addRect(Map.setOffX, Map.setOffY + (Map.mapH + 480) / 2, 320, (480 - Map.mapH) / 2, true, (byte) 0, 0xff000000, 4999);
		}
		Sprite.drawTarget();
	}

	/**
	 * The script only advances while no system event is pending. The camera follows the centre of
	 * the player sprite unless isToPoint holds it. screenShake runs after moveSrceen so its offset
	 * lands on top of the scroll.
	 */
	public void runGame() {
		if (GCanvas.systemEvent == GCanvas.SYS_NULL){
			Script.runScript();
		}
		if (layer[2]){
			moveBomb();
		}
		moveSprite();
		if (!isToPoint) {
			posX = (sprite[spriteIndex].x + sprite[spriteIndex].w / 2);
			posY = (sprite[spriteIndex].y - Map.tileWidth/2 + sprite[spriteIndex].h / 2);
		}
		map.moveSrceen(posX, posY);
		screenShake();
	}

	/** 精灵 */
	static Sprite[] sprite;

	public void moveSprite() {
		if (sprite != null) {
			for (int i = 0; i < sprite.length; i++) {
				sprite[i].run();
			}
		}
	}

	public void drawSprite() {
		if (sprite != null) {
			for (int i = 0; i < sprite.length; i++) {
				sprite[i].paint();
			}
		}
	}

	/**
	 * Returns the first other sprite that is visible, not passable and overlapping the rectangle.
	 * It returns -1 when there is at most one sprite or the user does not have control.
	 */
	public int hitSprite(int id, int x, int y, int w, int h) {
		if (sprite.length > 1 && Script.isUserCtrl) {
			for (int i = 0; i < sprite.length; i++) {
				if (i != id) {
					if (sprite[i].visible && !sprite[i].isPass) {
						if (Tools.hit(x, y, w, h, sprite[i].ax, sprite[i].ay, sprite[i].w, sprite[i].h)) {
							return i;
						}
					}
				}
			}
		}
		return -1;
	}

	public void ctrlReleased(int keyCode) {
		if (sprite != null) {
			sprite[spriteIndex].ctrlRelease();
		}
	}

	/**
	 * Touch rectangles {x1, y1, x2, y2} of the bottom bar: menu, KEY_7 action, KEY_9 action and
	 * shop.
	 */
	static int[][] EngineStartArray = new int[][] { { 0, 430, 60, 480, },
		{ 62, 411, 116, 480, },
		{ 207, 411, 256, 480, },
		{ 258, 430, 320, 480, }, };
	
	/**
	 * A tap on no button falls through to canvas.pointerPressed as a move. A tap on the third
	 * button while the player is moving is neither handled nor passed on.
	 */
	public void ctrlPlay(int[] pos) {
		if (!Script.isUserCtrl) {
			return;
		}
		boolean handled = false;
		boolean canMove = true;
		for (int i = 0, itemCellLen = EngineStartArray.length; i < itemCellLen; i++) {
			if (GameUI.comparePosition(EngineStartArray[i], pos)) {
				switch (i) {
				case 0:
					handled = true;
					sourceManager(SM_MAP_MIDMENU, GCanvas.ST_MIDMENU);
					break;
				case 1:
					handled = true;
					int key = GCanvas.KEY_7;
					sprite[spriteIndex].ctrl(key);
					break;
				case 2:
					if (sprite[spriteIndex].curStates == Sprite.ST_MOVE) {
						canMove = false;
						break;
					}
					handled = true;
					key = GCanvas.KEY_9;
					sprite[spriteIndex].ctrl(key);
					break;
				case 3:
					handled = true;
					GameUI.slcM = 5;
					sourceManager(SM_MAP_MIDMENU, GCanvas.ST_SMSSHOP);
					break;
				}
			}
		}
		if (!handled && canMove) {
			canvas.pointerPressed(pos[0], pos[1]);
		}
	}

	/** 设置人物坐标 */
	static short playX = -1;
	static short playY = -1;
	static short playDir = -1;
	static boolean isToPoint = false;

	/**
	 * Restores the pose saved by setPlayXY. The -1 values left by initGame mean there is nothing
	 * to restore.
	 */
	public void initSpirateXY() {
		if (sprite == null || playX == -1 || playY == -1 || playDir == -1) {
			return;
		}
		sprite[spriteIndex].x = playX;
		sprite[spriteIndex].y = playY;
		sprite[spriteIndex].dir = sprite[spriteIndex].faceDir = sprite[spriteIndex].nextDir = sprite[spriteIndex].nextFaceDir = playDir;
		sprite[spriteIndex].visible = isVisible;
		sprite[spriteIndex].setAXY();
	}
	static boolean isVisible;

	/**
	 * Written by initBattle and by callers placing the player. Read by initSpirateXY during the
	 * next initRank.
	 */
	public static void setPlayXY(int x, int y, int dir, boolean visible) {
		playX = (short) x;
		playY = (short) y;
		playDir = (short) dir;
		isVisible = visible;
	}

	/**
	 * A null npc table leaves sprite null, which moveSprite and drawSprite allow.
	 */
	public static void initSprite(short[][] npc) {
		sprite = null;
		if (npc == null) {
			Log.v("initSprite", "Load npc Data Fail"); 
		} else {
			sprite = new Sprite[npc.length];
			for (int i = 0; i < sprite.length; i++) {
				sprite[i] = new Sprite(me, i);
				sprite[i].init(npc[i]);
			}
		}
	}

	/**
	 * Models 1, 2 and 21 are loaded every time, and each sprite's model is added once; a
	 * Vector.contains check removes duplicates.
	 */
	public static void loadSpriteRes() throws IOException {
		Vector<String> models = new Vector<String>();
		models.addElement("1");
		models.addElement("2");
		models.addElement("21");

		for (int i = 0; i < sprite.length; i++) {
			String modle = "" + sprite[i].modle;
			if (!models.contains(modle)) {
				models.addElement(modle);
			}
		}
		String[] str = new String[models.size()];
		models.copyInto(str);
		Tools.loadImages(10, str);

		Data.loadSpriteData(str);
	}

	/**
	 * Collects the model ids (column 1 of fighterVauleData) of the party, the friend rows and the
	 * enemy ids, each once. Null arrays are skipped.
	 */
	static void loadFighterRes(short[] role, byte[][] friend, short[] enemy) throws IOException {
		Vector<String> models = new Vector<String>();
		if (role != null) {
			for (int i = 0; i < role.length; i++) {
				String modle = "" + Data.fighterVauleData[role[i]][1];
				if (!models.contains(modle)) {
					models.addElement(modle);
				}
			}
		}
		if (friend != null) {
			for (int i = 0; i < friend.length; i++) {
				String modle = "" + Data.fighterVauleData[friend[i][0]][1];
				if (!models.contains(modle)) {
					models.addElement(modle);
				}
			}
		}
		if (enemy != null) {
			for (int i = 0; i < enemy.length; i++) {
				String modle = "" + Data.fighterVauleData[enemy[i]][1];
				if (!models.contains(modle)) {
					models.addElement(modle);
				}
			}
		}

		String[] str = new String[models.size()];
		models.copyInto(str);
		Tools.loadImages(4, str);

		Data.loadFighterData(str);
		Log.v("loadFighterRes", "========load fighter at initrank========");
	}

	/**
	 * Setting isChangMap makes the next initRank load the script for the new rank.
	 */
	public static void setRankEnd(int id) {
		GCanvas.setST(GCanvas.ST_PASS_EFFECT);
		isChangMap = true;
		gameRank = (byte) id;
		Event.isChangeMap = false;
	}

	/**
	 * The time is doubled because the default flash in drawScreenFlash draws only on every other
	 * frame. color must be an index into the nine-entry table.
	 */
	static void setScreenFlash(int time, int color) {
		screenFlashTime = (short) (time * 2);
		screenFlashColor = new int[] { 0xffffffff, 0xffff0000, 0xff0000ff, 0xffffff00, 0xff00ff00, 0xff000000, 0xff000006, 0xff000007, 0xff000008, }[color];
	}

	/** 屏幕闪烁 */
	static short screenFlashTime = 0;
	static int screenFlashColor = 0xff000000;

	/**
	 * Colours 6 and 7 of the table (0xff000006, 0xff000007) pick the special effects. The default
	 * case flashes every other frame over a double-size area.
	 */
	static void drawScreenFlash() {
		if (screenFlashTime != 0) {
			if(screenFlashTime > 0) {
				screenFlashTime --;
			}
			switch (screenFlashColor) {
			case 0xff000006:
				// These tables are indexed by the remaining time after the decrement, so 12 is the
				// largest usable index, which means setScreenFlash time 6.
				int[] offsetX = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 15, 30, 50, 53, 55, };
				int[] offsetY = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 15, 30, 47, 50, 52, };
				if (GCanvas.gameTime % 3 == 0) {
					Tools.addRect(Map.setOffX, Map.setOffY, Map.screenWidth, Map.screenHeight, true, (byte) 0, 0xff000000, 4999);
				}
				Tools.addImage(9, 19, Map.setOffX + 160 - offsetX[screenFlashTime], Map.setOffY + 240 - offsetY[screenFlashTime], (byte) 8, (byte) 2, 5000);
				Tools.addImage(9, 19, Map.setOffX + 160 + offsetX[screenFlashTime], Map.setOffY + 240 - offsetY[screenFlashTime], (byte) 2, (byte) 3, 5000);
				Tools.addImage(9, 19, Map.setOffX + 160 - offsetX[screenFlashTime], Map.setOffY + 240 + offsetY[screenFlashTime], (byte) 6, (byte) 0, 5000);
				Tools.addImage(9, 19, Map.setOffX + 160 + offsetX[screenFlashTime], Map.setOffY + 240 + offsetY[screenFlashTime], (byte) 0, (byte) 1, 5000);
				break;
			case 0xff000007:
				int[] index = new int[] { -1, 1, 0, -2, 3, 3, 3, 2, -2, -1, };
				// Plays index[] from the start as the time counts down, and stops at zero. The
				// remaining time must be 10 or less, or cutIndex turns negative.
				int cutIndex = index.length - screenFlashTime;
				if (cutIndex < index.length) {
					int x;
					int y = Map.setOffY;
					byte anchor;
					switch (index[cutIndex]) {
					case 0:
					case 1:
						x = Map.setOffX + 320;
						anchor = 6;
						break;
					default:
						x = Map.setOffX;
						anchor = 0;
						break;
					}
					// Entry -2 flashes white and other entries black. Negative entries show no
					// effect frame.
					Tools.addRect(Map.setOffX, Map.setOffY, 320, 480, true, (byte) 0, index[cutIndex] == -2 ? 0xffffffff : 0xff000000, 5000);
					if (index[cutIndex] >= 0) {
						Tools.addFrame(3, 3, Data.effectFrameData[3], Data.effectClipData[3], x, y, index[cutIndex], false, anchor, 5001);
					}
				}
				break;
			default:
				if (screenFlashTime % 2 == 0) {
					Tools.addRect(Map.setOffX - Map.screenWidth / 2, Map.setOffY - Map.screenHeight / 2, Map.screenWidth * 2, Map.screenHeight * 2, true, (byte) 0, screenFlashColor, 5000);
				}
				break;
			}
		}
	}

	/** 光圈 */
	static int arcTime = 0;
	static int arcStartTime = 5;//预备时间
	static int arcX = 120;
	static int arcY = 160;
	static int arcRound = 0;
	static int arcSpeed = 33;
	static boolean arcOrder = true;
	static int arcR = 5;
	/**
	 * arcStartTime = time - 5, so an expanding disc waits 5 frames before growing. A shrinking
	 * disc starts at radius 8.
	 */
	static void initFlashARC(int time, int x, int y, boolean order) {
		arcTime = time;
		arcStartTime = time - 5;
		arcX = x;
		arcY = y;
		arcOrder = order;
		arcR = order ? 5 : 8;
	}

	/**
	 * Rotates three 30° wedges, 120° apart, by 33° per frame. The centre disc grows by 3/2 up to
	 * 1200 (5, 7, 10, 15, ...) or shrinks by 2/3 to 0 once below 5. After the time runs out the
	 * radius is reset for the next use.
	 */
	static void drawFlashARC() {
		int x = Map.setOffX;
		int y = Map.setOffY;
		int W = 320;
		int H = 480;

		arcTime -= 1;
		if (arcTime > 0) {
			if(arcOrder){
				arcRound = (arcRound - arcSpeed + 360) % 360;
			} else {
				arcRound = (arcRound + arcSpeed) % 360;
			}
			Tools.addRect(x, y, W, H, true, (byte) 0, 0xff000000, 1000);
			for (int i = 0; i < 3; i++) {
				Tools.addARC(arcX - 320, arcY - 320, 640, 640, (i * 120 + arcRound) % 360, 30, true, (byte) 0, 0xffffffff, 2000);
			}
			Tools.addARC(arcX - arcR / 2, arcY - arcR / 2, arcR, arcR, 0, 360, true, (byte) 0, 0xffffffff, 2000);
			if (arcOrder) {
				if (arcTime < arcStartTime) {
					arcR = arcR * 3 / 2 > 1200 ? 1200 : arcR * 3 / 2;
				}
			} else {
				arcR = arcR * 2 / 3 < 5 ? 0 : arcR * 2 / 3;
			}
		} else {
			arcR = arcOrder ? 5 : 1200;
		}
	}

	/**
	 * Sixteen mask alpha steps from clear to opaque.
	 */
	static int[] alpha = new int[] { 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88, 0x99, 0xaa, 0xbb, 0xcc, 0xdd, 0xee, 0xff, };
	static int alphaId = 0;
	static int darkLv = 1900;
	static boolean isdraw = false;
	/**
	 * While isdraw holds, alphaId steps up every 3 ticks (45 frames to 0xff). Once it clears,
	 * alphaId steps back down, darkLv returns to 1900, and the highLv flags are refreshed only
	 * while the mask shows.
	 */
	public static void drawDark() {
		if (alphaId + 1 < alpha.length && isdraw && GCanvas.gameTime % 3 == 0) {
			alphaId++;
		}
		if (alphaId > 0 && !isdraw && GCanvas.gameTime % 3 == 0) {
			alphaId--;
			darkLv = 1900;
		}
		if (alphaId == 0) {
			return;
		}
		Tools.addMask(Map.setOffX, Map.setOffY, 320, 480, alpha[alphaId], darkLv);
		Sprite.highLv = isdraw;
		Effect.highLv = isdraw;
	}

	/** 屏幕抖动 */
	static int shakeTime = 0;
	static int shakeWave = 2;
	/**
	 * Positive shakeTime counts down and a negative one shakes indefinitely. Each frame shifts the
	 * view by ±shakeWave according to the parity of GMIDlet.gameIndex.
	 */
	static void screenShake() {
		if (shakeTime != 0) {
			if (shakeTime > 0) {
				shakeTime--;
			}
			Map.setOffY += getShakeY();
		}
	}

	public static int getShakeY() {
		return (GMIDlet.gameIndex % 2 == 0 ? shakeWave : -shakeWave);
	}

	/**
	 * The bottom-bar icons are drawn only in play state with user control. Icon 13 is left out
	 * when GCanvas.isFree is set.
	 */
	void drawInterFace(int x, int y) {
		if (Script.isUserCtrl) {
			map.drawMapName(x, y);
		}

		if (GCanvas.gameStatus == GCanvas.ST_PLAY && Script.isUserCtrl) {
			
			Tools.addImage(11, 12, x + 2, Map.screenHeight + y - 2, (byte) 2, (byte) 0, 20000);
			
			Tools.addImage(11, 117, Map.screenWidth / 2 + x - 45, Map.screenHeight + y - 2, (byte) 8, (byte) 0, 20000);
			Tools.addImage(11, 116, Map.screenWidth / 2 + x + 45, Map.screenHeight + y - 2, (byte) 2, (byte) 0, 20000);
			
			if (!GCanvas.isFree) {
				Tools.addImage(11, 13, Map.screenWidth + x - 2, Map.screenHeight + y - 2, (byte) 8, (byte) 0, 20000);
			}
		}
	}

	/**
	 * Drops the rank's sprites, enemies, script and effects, then reloads the base model "0" so a
	 * sprite model is still available afterwards.
	 */
	void free() throws IOException {
		sprite = null;

		enemyTeam = null;

		map.free();
		Script.free();
		Effect.EffectV.clear();

		Tools.removeImageGroup(2);
		Tools.removeImageGroup(1);
		Data.freeSpriteData();

		Tools.loadImages(10, new String[] { "0" });
		Data.loadSpriteData(new String[] { "0" });
		Tools.freeTranImage();
	}

	void reset() {
		resetTalent();
		resetTask();
	}

	/**
	 * Loads any pending save slot first, then clears record. It resets the per-rank flags, loads
	 * the rank script only when isChangMap is set, places the player and loads the map, music,
	 * bombs and fighter models. It then runs init events and re-enters sword flight if needed. The
	 * camera is centred last, on the placed player.
	 */
	public void initRank() throws IOException {
		if (record >= 0) {
			if (record == 0) {
				Record.readDB(filename, record, true);
			} else if(record == 1) {
				Record.readDB(filename_2, record, true);
			}
			record = -1;
		}
		disBomb = false;
		map.showIndex = 0;
		map.showMapName = false;
		gameFinish = false;
		Map.setOff(0, 0);
		isToPoint = false;
		Battle.canLose = false;
		Map.SCEEN_MOVE = 10;
		Battle.canEscape = true;
		GCanvas.gameTime = 0;
		spriteIndex = 0;
		isBattle = false;
		isDrawMark = 1;
		for (int i = 0; i < layer.length; i++) {
			layer[i] = true;
		}

		if (isChangMap){
			GCanvas.monitor("脚本" + gameRank, false);
			try {
				Script.loadScript(gameRank);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			GCanvas.monitor("脚本" + gameRank, true);
			isChangMap = false;
		}

		initSpirateXY();
		map.initMap();
		loadRankImage();
		Sound.playmusic(Map.curMusic, true);
		initBomb();
		isChangMap = false;
		loadSpriteRes();
		loadFighterRes(roleTeam, friendTeam, map.enemys);
		Script.loadRes();

		initTalent();
        // Blocks this worker thread until Script.runInitEvent reports true.
        while(!Script.runInitEvent()){
        }
		if (isYuJian) {
			goYuJian();
		}
		map.adjustScreen(sprite[spriteIndex].x + 8, sprite[spriteIndex].y - 8);
		delayUI = 30;
	}

	/**
	 * Only ranks 0 and 50 load extra files into image group 1.
	 */
	private void loadRankImage() throws IOException {
		switch (gameRank){
		case 0:
			Tools.loadImages(1, new String[] { "5", "6" });
			break;
		case 50:
			Tools.loadImages(1, new String[] { "7", "8" });
			break;
		}
	}
	
	static void drawShandow(int x, int y, int w, int h, int color, int drawLevel) {
		Tools.addARC(x - w / 2, y - h / 2, w, h, 0, 360, true, (byte) 0, color, drawLevel);
	}

	/**
	 * Records the player's pose before the battle takes over, so initSpirateXY can restore it at
	 * the next initRank.
	 */
	public void initBattle() {
		setPlayXY(sprite[spriteIndex].x, sprite[spriteIndex].y, sprite[spriteIndex].dir, sprite[spriteIndex].visible);

		battle.initBattle();
		Battle.setBattleST(Battle.BS_IDLE);
	}

	/**
	 * Party members left at 0 HP or less are set to 1 HP, so nobody comes back from a battle dead.
	 */
	public void battleOver() {
		isBattle = false;
		map.adjustScreen(sprite[spriteIndex].x + 8, sprite[spriteIndex].y - 8);
		Sound.playmusic(Map.curMusic, true);
		for (int i = 0; i < roleTeam.length; i++) {
			if (role[roleTeam[i]].hp <= 0) {
				role[roleTeam[i]].hp = 1;
			}
		}
		stopBomb = false;
	}
	
	static boolean disBomb;
	/**
	 * Scripted enemies queued by addEnemy. getEnemyTeam(false) copies them into enemyTeam and
	 * clears both lists.
	 */
	private static ArrayList<byte[]> vFighters = new ArrayList<byte[]>();
	private static ArrayList<String> vFighterNames = new ArrayList<String>();

	/**
	 * Values are stored as bytes, so a type, percent or level above 127 wraps.
	 */
	public static void addEnemy(int type, int hpPercent, int level, String name) {
		vFighters.add(new byte[] { (byte) type, (byte) hpPercent, (byte) level });
		vFighterNames.add(new String(name));
	}

	static void drawColorScreenBG(int color, int drawLevel) {
		Tools.addRect(Map.setOffX, Map.setOffY - 20, Map.screenWidth, Map.screenHeight + 40, true, (byte) 0, color, drawLevel);
	}
	
	/**
	 * Battle flags are set before the state change so the battle starts with them in force. Random
	 * encounters get curBattleEvent -1.
	 */
	public static void toBattle(boolean isRndEnemy, boolean canEscape, boolean canLost, boolean isSpuerBomb) {
		getEnemyTeam(isRndEnemy);
		sprite[spriteIndex].ctrlRelease();
		Battle.canEscape = canEscape;
		Battle.canLose = canLost;
		superBomb = isSpuerBomb;
		GCanvas.setST(GCanvas.ST_INITBATTLE);
		Sound.playmusic(Sound.Music_战斗, true);
		if (isRndEnemy){
			Battle.curBattleEvent = -1;
		}
	}
		
	/**
	 * Random mode fills each slot with a map enemy type picked by Tools.nextInt, at 100% HP and
	 * the map's enemy level. Otherwise it uses the queued scripted enemies in order.
	 */
	static void getEnemyTeam(boolean isRndEnemy){
		if (isRndEnemy) {
			enemyTeam = new byte[getEnemyTeamLen()][3];
			enemyNames = new String[enemyTeam.length];
			for (int i = 0; i < enemyTeam.length; i++) {
				byte rndType = (byte) Tools.nextInt(map.enemys.length - 1);
				enemyTeam[i][0] = (byte) map.enemys[rndType];
				enemyTeam[i][1] = 100;
				enemyTeam[i][2] = map.enemyLevel;
				enemyNames[i] = map.enemyNames[rndType];
			}
		} else {
			int len = vFighters.size();
			enemyTeam = new byte[len][3];
			enemyNames = new String[len];
			for (int i = 0; i < enemyTeam.length; i++) {
				byte[] dat = vFighters.get(i);
				enemyTeam[i][0] = dat[0];
				enemyTeam[i][1] = dat[1];
				enemyTeam[i][2] = dat[2];
				enemyNames[i] = vFighterNames.get(i);
			}
			vFighters.clear();
			vFighterNames.clear();
		}
	}
	
	/**
	 * Takes a random count from Tools.nextInt between the party size and one more, capped at 3.
	 */
	static int getEnemyTeamLen(){
		int roleLen = Tools.nextInt(roleTeam.length, roleTeam.length + 1);
		return Math.min(3, roleLen);
	}
	
	static boolean stopBomb;
	static boolean superBomb;
	/**
	 * Reads the bomb list named by the two-digit map id (map 7 gives "07"). Types 2 and 4 start
	 * stopped facing dir 2; the rest patrol. The animation frame starts at random.
	 */
	public void initBomb() throws IOException {
		bombs = null;
		short[][] temp = Data.readArray("data/bomb.pak", (map.mapID < 10 ? "0" : "") + map.mapID);
		if (temp == null) {
			Log.v("initBomb", "关卡: " + map.mapID + " 敌人未载入！");
		} else {
			bombs = new short[temp.length][9];
			for (int i = 0; i < bombs.length; i++) {
				bombs[i][BOMB_TYPE] = temp[i][0];
				bombs[i][BOMB_X] = temp[i][1];
				bombs[i][BOMB_Y] = temp[i][2];
				bombs[i][BOMB_DIR] = temp[i][3];
				if (!(bombs[i][BOMB_TYPE] == 2 || bombs[i][BOMB_TYPE] == 4)) {
					bombs[i][BOMB_ST] = BST_MOVE;
				} else{
					bombs[i][BOMB_DIR] = 2;
					bombs[i][BOMB_ST] = BST_STOP;
				}
				bombs[i][BOMB_TIME] = 6;
				bombs[i][BOMB_INDEX] = (short) Tools.nextInt(2);
				bombs[i][BOMB_TRANS] = 0;
			}
		}
	}

	/**
	 * Columns of a bomb row. BOMB_SPEED is a pixel step, not a column, even though its value
	 * equals BOMB_ST.
	 */
	private static final byte BOMB_TYPE = 0;
	private static final byte BOMB_X = 1;
	private static final byte BOMB_Y = 2;
	private static final byte BOMB_DIR = 3;
	private static final byte BOMB_ST = 4;
	private static final byte BOMB_TIME = 5;
	private static final byte BOMB_COUNT = 6;
	private static final byte BOMB_SPEED = 4;
	private static final byte BOMB_INDEX = 7;
	private static final byte BOMB_TRANS = 8;

	private static final byte BST_STOP = 0;
	private static final byte BST_MOVE = 1;
	private static final byte BST_FOLLOW = 2;
	private static final byte BST_DEAD = 3;
	private static final byte FOLLOW_MAX = 10;
	static final byte bit = 10;

	/**
	 * Gives the step that covers the distance in lot moves. Example: (0,0) to (30,20) with lot 10
	 * gives (3,2). A zero result becomes (1,1) so the bomb keeps moving. lot must not be 0.
	 */
	public static short[] getSpeed(int sx, int sy, int ex, int ey, int lot) {
		short[] values = new short[] { (short) ((ex - sx) / lot), (short) ((ey - sy) / lot) };
		if (values[0] == 0 && values[1] == 0) {
			values[0] = 1;
			values[1] = 1;
		}
		return values;
	}

	/**
	 * A dead bomb counts up to REVIVETIME and then patrols. A stopped or patrolling bomb starts
	 * following when the player is within 31 px on both axes and not flying. Patrol moves 4 px per
	 * frame. Following homes in until within 5 px, which can start a battle.
	 */
	public void moveBomb() {
		if (bombs == null || stopBomb || disBomb) {
			return;
		}
		int objX = sprite[spriteIndex].x + 8;
		int objY = sprite[spriteIndex].y - 8;
		for (int i = 0; i < bombs.length; i++) {
			if (bombs[i][BOMB_ST] == BST_DEAD) {
				bombs[i][BOMB_TIME]++;
				if (bombs[i][BOMB_TIME] >= REVIVETIME) {
					bombs[i][BOMB_ST] = BST_MOVE;
					bombs[i][BOMB_TIME] = 0;
				}
				continue;
			}
			switch (bombs[i][BOMB_ST]) {
			case BST_STOP:
				if (Math.abs(bombs[i][BOMB_X] - objX) < 31 && Math.abs(bombs[i][BOMB_Y] - objY) < 31 && !isYuJian) {
					bombs[i][BOMB_ST] = BST_FOLLOW;
					bombs[i][BOMB_COUNT] = FOLLOW_MAX;
				}
				break;
			case BST_MOVE:
				// Dir 1 is right, 3 left, 2 down and 0 up. BOMB_TRANS mirrors the image to face
				// the x movement.
				int mx = bombs[i][BOMB_DIR] == 1 ? 1 : bombs[i][BOMB_DIR] == 3 ? -1 : 0;
				int dy = bombs[i][BOMB_DIR] == 2 ? 1 : bombs[i][BOMB_DIR] == 0 ? -1 : 0;
				
				if(mx > 0){
					bombs[i][BOMB_TRANS] = 1;
				}
				if(mx < 0){
					bombs[i][BOMB_TRANS] = 0;
				}
				bombs[i][BOMB_X] += mx * BOMB_SPEED;
				bombs[i][BOMB_Y] += dy * BOMB_SPEED;
				
				bombs[i][BOMB_TIME]++;
				// Reverses after 13 steps. XOR with 2 swaps 0 and 2, and 1 and 3.
				if (bombs[i][BOMB_TIME] > RANK_MOVE) {
					bombs[i][BOMB_TIME] = 0;
					// 反转方向
					bombs[i][BOMB_DIR] ^= 2;
				}
				if (Math.abs(bombs[i][BOMB_X] - objX) < 31 && Math.abs(bombs[i][BOMB_Y] - objY) < 31 && !isYuJian) {
					bombs[i][BOMB_ST] = BST_FOLLOW;
					bombs[i][BOMB_COUNT] = FOLLOW_MAX;
				}
				break;
			case BST_FOLLOW:
				if (!(Math.abs(bombs[i][BOMB_X] - objX) < 31 && Math.abs(bombs[i][BOMB_Y] - objY) < 31)) {
					bombs[i][BOMB_ST] = BST_MOVE;
					break;
				}
				// The divisor drops from FOLLOW_MAX toward 1, so the first step covers a tenth of
				// the gap and later steps cover larger shares.
				short[] speed = getSpeed(bombs[i][BOMB_X], bombs[i][BOMB_Y], objX, objY, bombs[i][BOMB_COUNT]);
				if (bombs[i][BOMB_COUNT] > 1) {
					bombs[i][BOMB_COUNT]--;
				}
				if (speed[0] > 0) {
					bombs[i][BOMB_TRANS] = 1;
				}
				if (speed[0] < 0) {
					bombs[i][BOMB_TRANS] = 0;
				}
				bombs[i][BOMB_X] += speed[0];
				bombs[i][BOMB_Y] += speed[1];

				if (!(Math.abs(bombs[i][BOMB_X] - objX) < 5 && Math.abs(bombs[i][BOMB_Y] - objY) < 5)) {
					break;
				}
			
				if (GCanvas.gameStatus == GCanvas.ST_PLAY) {
					// A battle starts only in play state and when the player's x equals ax and y
					// equals ay + 1. Otherwise the bomb keeps following. Types 3 and above start a
					// super battle.
					if (sprite[spriteIndex].x == sprite[spriteIndex].ax && sprite[spriteIndex].y == sprite[spriteIndex].ay + 1) {
						bombs[i][BOMB_ST] = BST_DEAD;
						toBattle(true, true, false, bombs[i][BOMB_TYPE] >= 3);
					}
				}
				break;
			}
			// Toggles the animation frame between 0 and 1. Dead bombs skip this step.
			bombs[i][BOMB_INDEX]++;
			if (bombs[i][BOMB_INDEX] >= 2) {
				bombs[i][BOMB_INDEX] = 0;
			}
		}
	}

	/**
	 * Type 0 uses 22x21 frames. Other types use 19x35 frames plus an 8x7 overlay piece. The draw
	 * level includes the bomb's y, so bombs lower on screen are drawn over higher ones.
	 */
	public void drawBomb() {
		if (bombs == null || stopBomb || disBomb) {
			return;
		}
		for (int i = 0; i < bombs.length; i++) {
			if (bombs[i][BOMB_ST] == BST_DEAD) {
				continue;
			}
			drawShandow(bombs[i][BOMB_X], bombs[i][BOMB_Y], 14, 6, 0xff000000, 30);
			if (bombs[i][BOMB_TYPE] == 0) {
				Tools.addImage(9, bombs[i][BOMB_TYPE], bombs[i][BOMB_X] - 11, bombs[i][BOMB_Y] - 4, bombs[i][BOMB_INDEX] * 22, 0, 22, 21, (byte) 2, bombs[i][BOMB_TRANS] == 0 ? (byte) 0 : (byte) 1, bombs[i][BOMB_Y] + Map.L_ROLE);
			} else {
				Tools.addImage(9, bombs[i][BOMB_TYPE], bombs[i][BOMB_X] - 11, bombs[i][BOMB_Y] - 4, bombs[i][BOMB_INDEX] * 19, 0, 19, 35, (byte) 2, bombs[i][BOMB_TRANS] == 0 ? (byte) 0 : (byte) 1, bombs[i][BOMB_Y] + Map.L_ROLE);
				Tools.addImage(9, bombs[i][BOMB_TYPE], bombs[i][BOMB_X] - 6, bombs[i][BOMB_Y] - 7, 1, 35, 8, 7, (byte) 2, bombs[i][BOMB_TRANS] == 0 ? (byte) 0 : (byte) 1, bombs[i][BOMB_Y] + Map.L_ROLE);
			}
		}
	}

	/**
	 * Each talent is a short-length-prefixed UTF-8 name and info followed by eight bytes. An
	 * IOException is logged and leaves the later entries null.
	 */
	static void initTalent(DataInputStream dis) {
		try {
			short len = dis.readShort();
			talent = new Talent[len];
			for (int i = 0; i < len; i++) {
				Talent t = new Talent();
				t.id = (byte) i;
				byte[] strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				t.name = new String(strBuff, "UTF-8");
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				t.info = new String(strBuff, "UTF-8");
				t.type = dis.readByte();
				t.skill = dis.readByte();
				t.value = dis.readByte();
				t.level = dis.readByte();
				t.levMax = dis.readByte();
				t.needPoint = dis.readByte();
				t.needSkill = dis.readByte();
				t.icon = dis.readByte();
				talent[i] = t;
			}
		} catch (IOException e) {
			Log.v("initTalent", "talent data exception!");
		}
	}

	/**
	 * Deity equipment stores deity1 and deity2 in the two shorts that other equipment uses for atk
	 * and def.
	 */
	static void initEquipment(DataInputStream dis) {
		try {
			short len = dis.readShort();
			equip = new Equipment[len];
			for (int i = 0; i < equip.length; i++) {
				equip[i] = new Equipment();
				byte[] strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				equip[i].name = new String(strBuff, "UTF-8");
				equip[i].level = dis.readByte();
				equip[i].type = dis.readByte();
				switch (equip[i].type) {
				case Equipment.ET_DEITY:
					equip[i].deity1 = dis.readShort();
					equip[i].deity2 = dis.readShort();
					break;
				default:
					equip[i].atk = dis.readShort();
					equip[i].def = dis.readShort();
					break;
				}
				equip[i].addHp = dis.readShort();
				equip[i].addMp = dis.readShort();
				equip[i].critical = dis.readByte();
				equip[i].skill = dis.readByte();
				equip[i].price = dis.readShort();
				equip[i].wear = dis.readShort();
				equip[i].icon = dis.readByte();
			}
		} catch (Exception e) {
			Log.v("initEquipment", "equipment data error!");
		}
	}

	/**
	 * Items aimed at dead targets (RAN_DEAD or RAN_ALLDEAD) become IT_RELIVE. Any other item takes
	 * its type from Consumable.conType.
	 */
	static void initConsumable(DataInputStream dis) {
		try {
			short len = dis.readShort();
			consum = new Consumable[len];
			for (int i = 0; i < consum.length; i++) {
				consum[i] = new Consumable();
				byte[] strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				consum[i].name = new String(strBuff, "UTF-8");
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				consum[i].info = new String(strBuff, "UTF-8");
				consum[i].range = dis.readByte();
				consum[i].useCondition = dis.readByte();
				consum[i].addHp = dis.readShort();
				consum[i].upHp = dis.readByte();
				consum[i].addMp = dis.readShort();
				consum[i].upMp = dis.readByte();
				consum[i].removeBuff = dis.readByte();
				consum[i].type = consum[i].range == Consumable.RAN_DEAD || consum[i].range == Consumable.RAN_ALLDEAD ? Consumable.IT_RELIVE : Consumable.conType(consum[i]);
				consum[i].price = dis.readShort();
				consum[i].icon = dis.readByte();
			}
		} catch (Exception e) {
			Log.v("initConsumable", "item data error!");
		}
	}

	static void initOther(DataInputStream dis) {
		try {
			short len = dis.readShort();
			other = new Item[len];
			for (int i = 0; i < other.length; i++) {
				other[i] = new Item();
				byte[] strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				other[i].name = new String(strBuff, "UTF-8");
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				other[i].info = new String(strBuff, "UTF-8");
				other[i].icon = dis.readByte();
			}
		} catch (Exception e) {
			Log.v("initOther", "other data error!");
		}
	}

	static void initCrude(DataInputStream dis) {
		try {
			short len = dis.readShort();
			crude = new Crude[len];
			for (int i = 0; i < crude.length; i++) {
				crude[i] = new Crude();
				byte[] strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				crude[i].name = new String(strBuff, "UTF-8");
				crude[i].type = dis.readByte();
				crude[i].value = dis.readByte();
				crude[i].price = dis.readShort();
				crude[i].icon = dis.readByte();
			}
		} catch (Exception e) {
			Log.v("initCrude", "crude  data error!");
		}
	}

	/**
	 * Format: a group count, then per group an ignored short, a command count, and per command a
	 * length, an opcode and arguments passed through Skill.getInt. A missing file is only logged.
	 */
	public void initEffectGroup() throws IOException {
		DataInputStream dis = Tools.openFile("data/eftGroup.dat");
		try {
			if (dis != null) {
				short len = dis.readShort();
				Data.effectGroupScript = new short[len][][];
				for (int i = 0; i < len; i++) {
					dis.readShort();
					int orderLen = dis.readShort();
					Data.effectGroupScript[i] = new short[orderLen][];
					for (int j = 0; j < orderLen; j++) {
						int pLen = dis.readShort();
						Data.effectGroupScript[i][j] = new short[pLen];
						Data.effectGroupScript[i][j][0] = dis.readShort();
						for (int k = 1; k < pLen; k++) {
							Data.effectGroupScript[i][j][k] = (short) Skill.getInt(dis.readShort());
						}
					}
				}
				dis.close();
				return;
			}
			Log.v("initEffectGroup", "loadScript : 'eftGroup.dat' not found !!!");
		} catch (IOException e) {
		}
	}

	/**
	 * Reads four sections in order: skills (props and script), expression strings, ints and short
	 * arrays. sk[i].init runs only after the shared Skill tables are filled.
	 */
	static void initSkill() throws IOException {
		DataInputStream dis = Tools.openFile("data/skill.dat");
		try {
			if (dis != null) {
				short len = dis.readShort();
				Log.v("initSkill", "len: " + len);
				sk = new Skill[len];
				for (int i = 0; i < len; i++) {
					sk[i] = new Skill();
					int tLen = dis.readShort();
					sk[i].prop = new short[tLen];
					for (int j = 0; j < tLen; j++) {
						sk[i].prop[j] = dis.readShort();
					}
					int orderLen = dis.readShort();
					sk[i].skillScript = new short[orderLen][];
					for (int j = 0; j < orderLen; j++) {
						int pLen = dis.readShort();
						sk[i].skillScript[j] = new short[pLen];
						sk[i].skillScript[j][0] = dis.readShort();
						for (int k = 1; k < pLen; k++) {
							sk[i].skillScript[j][k] = (short) Skill.getInt(dis.readShort());
						}
					}
				}
				len = dis.readShort();
				Skill.exp = new String[len];
				for (int i = 0; i < len; i++) {
					int bLen = dis.readShort();
					byte[] buff = new byte[bLen];
					dis.readFully(buff);
					Skill.exp[i] = new String(buff, "UTF-8");
				}
				len = dis.readShort();
				Skill.bInt = new int[len];
				for (int i = 0; i < len; i++) {
					Skill.bInt[i] = dis.readInt();
				}
				len = dis.readShort();
				Skill.array = new short[len][];
				for (int i = 0; i < len; i++) {
					int aLen = dis.readShort();
					Skill.array[i] = new short[aLen];
					for (int j = 0; j < aLen; j++) {
						Skill.array[i][j] = dis.readShort();
					}
				}
				for (int i = 0; i < sk.length; i++) {
					sk[i].init(i);
				}
				dis.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Keeps each task's status twice, in the Task object and in the parallel Task.taskState array.
	 * A pay count of 0 leaves payItem[i] null.
	 */
	static void loadTask(DataInputStream dis) {
		try {
			short len = dis.readShort();
			task = new Task[len];
			Task.taskState = new byte[len];
			Task.task = new short[len][];
			Task.payItem = new short[len][];
			for (int i = 0; i < task.length; i++) {
				task[i] = new Task();
				byte[] strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				task[i].name = new String(strBuff, "UTF-8");
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				task[i].info = new String(strBuff, "UTF-8");
				task[i].type = dis.readByte();
				task[i].status = dis.readByte();
				Task.taskState[i] = task[i].status;
				Task.task[i] = new short[dis.readShort()];
				for (int j = 0; j < Task.task[i].length; j++) {
					Task.task[i][j] = dis.readShort();
				}
				short payLen = dis.readShort();
				if (payLen > 0) {
					Task.payItem[i] = new short[payLen];
					for (int j = 0; j < payLen; j++) {
						Task.payItem[i][j] = dis.readShort();
					}
				}
			}
		} catch (IOException e) {
			Log.v("loadTask", "load task error!");
		}
	}

	/**
	 * Each role has five comma-separated lists parsed into byte arrays.
	 */
	static void initRoleEquipType(DataInputStream dis) {
		try {
			short len = dis.readShort();
			Data.roleEquipType = new byte[len][][];
			for (int i = 0; i < Data.roleEquipType.length; i++) {
				Data.roleEquipType[i] = new byte[5][];
				for (int j = 0; j < Data.roleEquipType[i].length; j++) {
					byte[] strBuff = new byte[dis.readShort()];
					dis.readFully(strBuff);
					String[] params = Variable.splitString(new String(strBuff, "UTF-8"), ",");
					Data.roleEquipType[i][j] = new byte[params.length];
					for (int m = 0; m < params.length; m++) {
						Data.roleEquipType[i][j][m] = (byte) Variable.getIntValue(params[m]);
					}
				}
			}
		} catch (Exception e) {
			Log.v("initRoleEquipType", "roleEquipType data error!");
		}
	}

	/**
	 * The literal "null" gives a null skill list. Column 1 holds the model id that loadFighterRes
	 * reads.
	 */
	static void initFighterData(DataInputStream dis) {
		try {
			short len = dis.readShort();
			Data.fighterSkillData = new byte[len][];
			Data.fighterVauleData = new byte[len][3];
			for (int i = 0; i < len; i++) {
				Data.fighterVauleData[i][0] = dis.readByte();
				byte[] strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				String skill = new String(strBuff, "UTF-8");
				if (skill.equals("null")) {
					Data.fighterSkillData[i] = null;
				} else {
					String[] params = Variable.splitString(skill, ",");
					Data.fighterSkillData[i] = new byte[params.length];
					for (int j = 0; j < params.length; j++) {
						Data.fighterSkillData[i][j] = (byte) Variable.getIntValue(params[j]);
					}
				}
				Data.fighterVauleData[i][1] = dis.readByte();
				Data.fighterVauleData[i][2] = dis.readByte();
			}
		} catch (Exception e) {
			Log.v("initFighterData", e.toString());
		}
	}

	/**
	 * Each formula has 13 values: the first read as an int and the other twelve as shorts.
	 */
	static void initFighterFormula(DataInputStream dis) {
		try {
			short len = dis.readShort();
			Data.fighterFormula = new int[len][];
			byte count = 13;
			for (int i = 0; i < Data.fighterFormula.length; i++) {
				Data.fighterFormula[i] = new int[count];
				for (int j = 0; j < Data.fighterFormula[i].length; j++) {
					if (j == 0) {
						Data.fighterFormula[i][j] = dis.readInt();
					} else {
						Data.fighterFormula[i][j] = dis.readShort();
					}
				}
			}
		} catch (Exception e) {
			Log.v("initFighterFormula", e.toString());
		}
	}

	public void initLightData(int x, int y, int w, int h) {
		lightData = new short[12][4];
		for (int i = 0; i < lightData.length; i++) {
			initSingleLight(i, x, y, w, h);
		}
	}

	public void initSingleLight(int id, int x, int y, int w, int h) {
		lightData[id][0] = (short) Tools.nextInt(x, x + w);
		lightData[id][1] = (short) Tools.nextInt(y, y + h);
		lightData[id][2] = (short) Tools.nextInt(2);
		lightData[id][3] = (short) Tools.nextInt(2, 4);
	}

	public void clearLightData() {
		lightData = null;
	}
//	根据冰花的发生y点分布
	public void drawFloatingLight(int x, int y, int w, int h, int dl) {
		byte[][] imgIceClipData = new byte[][] { { 0, 0, 5, 7 }, { 5, 0, 5, 9 }, { 10, 0, 7, 11 }, };
		for (int i = 0; i < lightData.length; i++) {
			lightData[i][1] -= lightData[i][3];
			if (lightData[i][1] <= y) {
				initSingleLight(i, x, y, w, h);
			}
			Tools.addImage(11, 82, lightData[i][0], lightData[i][1], imgIceClipData[lightData[i][2]], (byte) 2, (byte) 0, dl);
		}
	}

	public static void resetTask() {
		for (int i = 0; i < task.length; i++) {
			task[i].status = Task.TS_NULL;
		}
	}
	
	/**
	 * Talents are stored in blocks of 15 per role. Role 2 gets talent[30] to talent[44]. Indices
	 * of 3 or more return null.
	 */
	public static Talent[] getFighterTalent(int roleIndex) {
		if (roleIndex < NUM_HAVE_ROLE){ 
			Vector<Talent> talents = new Vector<Talent>();
			for (int i = roleIndex * NUM_ROLE_TALENT; i < (roleIndex + 1) * NUM_ROLE_TALENT; i++) {
				talents.addElement(talent[i]);
			}
			Talent[] t = new Talent[NUM_ROLE_TALENT];
			talents.copyInto(t);
			return t;
		}
		return null;
	}

	public static Skill[] updataFighterSkill(int roleIndex) {
		int id;
		Talent[] t = getFighterTalent(roleIndex);
		ArrayList<Skill> skills = new ArrayList<Skill>();
		for (int i = 0; i < NUM_ROLE_TALENT; i++) {
			if (t[i].type == Talent.T_SKILLADD && t[i].level > 0) {
				id = t[i].skill;
				skills.add(sk[id]);
			}
		}
		return null;
	}
	
	public static void updateTalent(Fighter f) {
		f.initTalent();
		f.initTalentSkill();
		f.getFighterVaule();
	}

	/**
	 * Sets every talent to level 0, then sets the first talent of each of the three roles to level
	 * 1 before recomputing the party.
	 */
	public static void resetTalent() {
		for (int i = 0; i < talent.length; i++) {
			talent[i].level = 0;
		}
		for (int i = 0; i < NUM_HAVE_ROLE; i++) {
			talent[i * NUM_ROLE_TALENT].level = 1;
		}
		initTalent();
	}
	
	public static void initTalent() {
		for (int i = 0; i < roleTeam.length; i++) {
			Fighter f = role[roleTeam[i]];
			f.initTalent();
			f.initTalentSkill();
			f.getFighterVaule();
		}
	}
	
	/**
	 * Checks each party member's deity slot against the equipment id. The last match decides the
	 * returned deity2 level, and 0 means nobody wears it.
	 */
	static byte getDeityBuff(int deityId) {
		byte lev = 0;
		for (int i = 0; i < roleTeam.length; i++) {
			Fighter f = role[roleTeam[i]];
			if (f.itemData[Fighter.E_DEITY] != null) {
				if (f.itemData[Fighter.E_DEITY][Fighter.EQU_ID] == deityId) {
					lev = (byte) Engine.equip[deityId].deity2;
				}
			}
		}
		return lev;
	}

	static byte getDeityBuff(Fighter f, int deityId) {
		byte lev = 0;
		if (f.itemData == null) {
			return lev;
		}
		if (f.itemData[Fighter.E_DEITY] != null) {
			if (f.itemData[Fighter.E_DEITY][Fighter.EQU_ID] == deityId) {
				lev = (byte) Engine.equip[deityId].deity2;
			}
		}
		return lev;
	}

	/**
	 * Example: level 10 gives (10 / 4) * 3 = 6 plus a random bonus from Tools.nextInt(4, 6).
	 */
	public static int getEnemyMoney(int lev){
		return (lev / 4) * 3 + Tools.nextInt(4, 6);
	} 
	
	public static void stopCurSprite(){
		if(Engine.sprite[Engine.spriteIndex].curStates == Sprite.ST_MOVE){
			Engine.sprite[Engine.spriteIndex].setStates(Sprite.ST_STOP);
			Engine.sprite[Engine.spriteIndex].index = 0;
		}
	}
	public static void setGameFinish(){
		GCanvas.setST(GCanvas.ST_PASS_EFFECT);
		gameFinish = true;
	}
	static void initRole(int roleIndex, byte[] dat, String roleName){
		role[roleIndex] = new Fighter();
		role[roleIndex].initFighter(dat, roleName);
	}
	public void removeRole(int roleIndex){
		role[roleIndex] = null;
	}
	
	/**
	 * Makes ROLEMAX slots and creates roles 0 to n-1 from {index, 100, base level}. Other slots
	 * stay null.
	 */
	static void initMainRole(String[] roleName, short[] baseLevel) {
		role = new Fighter[ROLEMAX];
		for (int i = 0; i < roleName.length; i++) {
			initRole(i, new byte[] { (byte) i, 100, (byte) baseLevel[i] }, roleName[i]);
		}
	}
	
	static void setMaxMotives(short[] team) {
		for (int i = 0; i < team.length; i++) {
			role[team[i]].maxMotives();
		}
	}
	
	/**
	 * Battle and mid-menu transitions keep the current screen. Others show the load state first.
	 * nextState is stored for the worker to apply.
	 */
	public void sourceManager(byte type, byte state) {
		switch (type) {
		case SM_BATTLE_MAP:
		case SM_MIDMENU_MAP:
		case SM_MAP_BATTLE:
		case SM_MAP_MIDMENU:
			break;
		default:
			GCanvas.setST(GCanvas.ST_LOAD);
			break;
		}
		nextState = state;
		sourceManager(type);
	}
	
    /**
     * Each call schedules a new Timer task after GMIDlet.sleepTime ms. loadCompleted stays false
     * until the task's work and state change are done. Exceptions are printed and the next state
     * is set anyway.
     */
    public void sourceManager(final byte type) {
        loadCompleted = false;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                switch (type) {
                case SM_INIT1:
                    try {
						SM_Init1();
					} catch (IOException e4) {
						e4.printStackTrace();
					}
                    break;
                case SM_INIT2:
                    try {
						SM_Init2();
					} catch (IOException e3) {
						e3.printStackTrace();
					}
                    GCanvas.setST(GCanvas.ST_MENU);
                    canvas.initOpenFlash(100);
                    break;
                case SM_MENU_MORE:
                    try {
						SM_MenuToMore();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
                    GCanvas.setST(nextState);
                    break;
                case SM_MORE_MENU:
                    SM_MoreToMenu();
                    GCanvas.setST(nextState);
                    break;
                case SM_MENU_GAME:
                    try {
						SM_MenuToGame();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
                    GCanvas.setST(GCanvas.ST_START_EFFECT);
                    break;
                case SM_GAME_MENU:
                    try {
						SM_GameToMenu();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
                    GCanvas.setST(nextState);
                    break;
                case SM_RANK:
                    try {
						SM_RankToRank();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
                    GCanvas.setST(GCanvas.ST_START_EFFECT);
                    break;
                case SM_MAP_BATTLE:
                    SM_MapToBattle();
                    screenFlashTime = 0;
                    Map.setOff(0, 0);
                    GCanvas.setST(GCanvas.ST_BATTLESTART);
                    break;
                case SM_BATTLE_MAP:
                    SM_BattleToMap();
                    battleOver();
                    GCanvas.setST(GCanvas.ST_PLAY);
                    break;
                case SM_MAP_MIDMENU:
                    SM_MapToMidMenu();
                    GCanvas.setST(nextState);
                    break;
                case SM_MIDMENU_MAP:
                    SM_MidMenuToMap();
                    GCanvas.setST(nextState);
                    GameUI.initParameter();
                    break;
                case SM_BATTLE_MENU:
                    try {
						SM_BattleToMenu();
					} catch (IOException e) {
						e.printStackTrace();
					}
                    GCanvas.setST(nextState);
                    break;
                case SM_TEAM:
                    try {
						SM_TEAM();
					} catch (IOException e) {
						e.printStackTrace();
					}
                    // Clearing systemEvent lets runGame resume running the script.
                    GCanvas.systemEvent = GCanvas.SYS_NULL;
                    break;
                }
                loadCompleted = true;
            }
        }, GMIDlet.sleepTime);
    }
    
	/** 御剑 */
	static boolean isYuJian;
	static byte record = -1;

	/**
	 * Ranks 0 and 7 keep the flying model and the isYuJian flag.
	 */
	public static void stopYuJian() {
		if(gameRank == 0 || gameRank == 7) {
		} else {
			sprite[0].index = 0;
			sprite[0].changeModle(0);
			isYuJian = false;
		}
	}
	public static void goYuJian() {
		sprite[0].index = 0;
		sprite[0].changeModle(21);
		isYuJian = true;
	}
	static byte levelMax = 99;
	
	/**
	 * Levels are grouped by 10, and group g costs 35 + 5g per level, plus a base of 85. Example:
	 * level 23 gives 350 + 400 + 3 * 45 + 85 = 970.
	 */
	public static int getPerLevelBattleTimes100(int level){
		byte LEVELSTEP = 10;
		
		byte LEVELBASEBATTLESTEP = 35;
		byte LEVELPERBATTLESTEP = 5;
		short BASEBATTLETIME = 85;
		
		byte levelStepIndex = (byte) (level / LEVELSTEP);
		short step = (short)(levelStepIndex * LEVELPERBATTLESTEP + LEVELBASEBATTLESTEP);
		int total = 0; 
		for(int i = 1; i < levelStepIndex + 1; i++){
			total += ((i - 1) * LEVELPERBATTLESTEP + LEVELBASEBATTLESTEP) * LEVELSTEP;
		}
		return total + ((level - levelStepIndex * LEVELSTEP) * step + BASEBATTLETIME);
	}
	/**
	 * Multiplies by 2.5 with integer division: 970 gives 2425.
	 */
	public static int getKillEnemyNum100(int level){
		return getPerLevelBattleTimes100(level) * 25 / 10;
	}
	/**
	 * Level 10: (33 + 90) * 120 / 40 = 369. That has three digits, so it rounds to a multiple of
	 * 5, giving 370.
	 */
	public static int getExpmax(int level){
		int exp =  ((level + 1) * 3 + (level - 1) * level) * (level * 11 + 10) / 40;
		int fac = getFacParameter(exp);
		return Engine.fac(exp, fac);
	}
	/**
	 * Level 10: 370 * 100 / 1087 = 34, which has two digits, so it rounds to a multiple of 2 and
	 * stays 34.
	 */
	public static int getNormalEnemyExp(int lv){
		int exp = getExpmax(lv);
		int perExp = exp * 100 / getKillEnemyNum100(lv);
		int fac = getFacParameter(perExp);
		return Engine.fac(perExp, fac);
	}
	private static int getFacParameter(int num){
		int digitCounter = Tools.getDigitCounter(num);
		int i = 2;
		switch(digitCounter){
		case 3:
			i = 5;
			break;
		case 4:
			i = 10;
			break;
		case 5:
			i = 50;
			break;
		case 6:
			i = 100;
			break;
		default:
			i = 2;
			break;
		}
		return i;
	}
	
	/**
	 * Rounds the magnitude to the nearest multiple of baseNum, with the half rounding up, then
	 * restores the sign. Example: (369, 5) gives 370 and (-7, 5) gives -10. 0 gives 0.
	 */
	private static int fac(int num, int baseNum){
		int numAbs = Math.abs((num));
		int beishu = numAbs / baseNum;
		int moshu = numAbs % baseNum;
		return (beishu + (moshu >= (baseNum / 2) ? 1 : 0)) * baseNum * (num > 0 ? 1 : -1);
	}
	
	public void SM_MapToBattle() {
		initBattle();
	}
	
	public void SM_BattleToMap() {
		battle.free();
	}
	
	public void SM_MapToMidMenu() {
		GameUI.midY = 0;
		GameUI.openMenu = true;
	}
	
	public void SM_MidMenuToMap() {
	}

	/**
	 * Frees the old rank before initRank loads the next one.
	 */
	public void SM_RankToRank() throws IOException {
		free();
		initRank();
	}
	
	public void SM_MenuToGame() throws IOException {
		reset();
		try {
			Script.loadGlobalScript();
		} catch (Exception ex) {
			Log.v("SM_MenuToGame", ex.toString());
		}
		initRank();
	}
	
	public void SM_GameToMenu() throws IOException {
		free();
		Tools.loadImages(8);
	}

	public void SM_Init1() throws IOException {
		loadInitRes(1);
	}
	
	public void SM_Init2() throws IOException {
		loadInitRes(2);
	}

	public void SM_MenuToMore() throws IOException {
		Tools.loadImages(7);
	}
	
	public void SM_MoreToMenu() {
		Tools.removeImageGroup(7);
	}
	
	/**
	 * Releases the battle, fighter images and data, and rank resources, then reloads image group 8
	 * for the menu.
	 */
	public void SM_BattleToMenu() throws IOException {
		battle.free();
		Tools.removeImageGroup(4);
		Data.freeFighterData();
		free();
		Tools.loadImages(8);
	}
	
	public void SM_TEAM() throws IOException {
		loadFighterRes(roleTeam, friendTeam, map.enemys);
	}


	/**
	 * sender stores the event and path that finish() will end. finish() ends them once and clears
	 * them, so later calls do nothing.
	 */
	static void sender(Event e, short path) {
		event = e;
		pathIndex = path;
	}

	static void finish() {
		if (event != null) {
			event.setEnd(pathIndex);
			event = null;
		}
	}
	
	/**
	 * Grants 10000 money and 99 each of equipment ids 0 to 46 and consumables 0 to 13. The item
	 * tables must have at least that many entries.
	 */
	public void testAllInit(){
		getMoney(10000);
		int i;
		for (i = 0; i < 47; i++) {
			addToBag(1, i, 99, true);
		}
		for (i = 0; i < 14; i++) {
			addToBag(0, i, 99, true);
		}
	}

	/** 物品 */
	public static boolean checkOneNeedItem(byte roleInd, short[] temp) {
		Consumable con = consum[temp[Engine.BAG_INDEX]];
		Fighter f = role[Engine.roleTeam[roleInd]];
		switch(con.type) {
		case Consumable.IT_ADDHP:
			if (f.hp == f.hp_max) {
				GCanvas.setInfo(new String[]{"血气已满,无须再使用"});
				return false;
			}
			break;
		case Consumable.IT_ADDMP:
			if (f.mp == f.mp_max) {
				GCanvas.setInfo(new String[]{"技力已满,无须再使用"});
				return false;
			}
			break;
		case Consumable.IT_ADDALL:
			if (f.hp == f.hp_max && f.mp == f.mp_max) {
				GCanvas.setInfo(new String[]{"状态已满,无须再使用"});
				return false;
			}
			break;
		case Consumable.IT_CLEAN:
			boolean isCanuse = false;
			for (int i = 0; i < f.buff.length; i++) {
				if (con.removeBuff == Fighter.BUFF_ALL) {
					if (f.buff[i][Fighter.BUFF_TURN] != 0) {
						isCanuse = true;
					}
				} else {
					if (f.buff[i][Fighter.BUFF_TURN] != 0 && con.removeBuff == i) {
						isCanuse = true;
					}
				}
			}
			if (isCanuse) {
			} else {
				GCanvas.setInfo(new String[]{"无需使用" + con.name});
				return false;
			}
			break;
		}
		return true;
	}
	
	/**
	 * The frame is picked by gameTime modulo the motion length. The drawing position is offset by
	 * the negated motion values at indices 3 and 5.
	 */
	public static void drawEffect(int id, int x, int y, int dl) {
		byte[][] data = Data.effectMotionData[id][0];
		int effIndex = GCanvas.gameTime % data.length;
		int adx = Tools.getMotionValue(data[effIndex], 3) * -1;
		int ady = Tools.getMotionValue(data[effIndex], 5) * -1;
		int ci = Tools.getMotionValue(data[effIndex], 0);
		Tools.addFrame(3, id, Data.effectFrameData[id], Data.effectClipData[id], x + adx, y + ady, ci, false, (byte) 2, dl);
	}
}
