package com.alnebex.xd_jpqk;

import android.util.Log;
import java.util.ArrayList;
import java.util.Vector;

public class GameUI {
	// 背包物品序列
	static ArrayList<short[]> item;// 每个物品的属性数组（id、耐久度、宝石等）
	static short[] itemList;
	// 随从宝物列表
	static short[] deityList;
	// 说明容器
	static String[] dis;// 物品装备
	// 当前说明容器所指的人物
	static int roleIndex = 0;// 当前角色是临时队伍的第几位

	// 说明框的参考纵坐标
	private static int posy = 135;
	static int focus = 0;
	// 使用物品的目标角色下标，-1 为全体
	static int useIndex;

	// 装备类型名称与装备属性名称
	static String[] eType;
	static String[] eInfo;
	// 物品栏各分类对应的物品类型
	static byte[] typeMotion;
	static int itemType;
	// 物品格子的行、列
	static byte hIndex;
	static byte lIndex;

	/** 绘制装备或物品或宝物 */
	public static void drawDeityDis(int y, int w, int layer) {
		if (dis == null) {
			return;
		}
		int x = Map.setOffX + (320 - w) / 2;
		int h = 60;
		// When the box would extend past the lower bound (posy + 210 relative to the map offset),
		// it is drawn above the anchor instead, shifted by its height plus 18.
		if (y - Map.setOffY + h > posy + 210) {
			y = y - h - 18;
		}
		// mask
		int fontSize = 20;
		Tools.addMask(x, y, w, h, 170, layer);
		// 名字
		Tools.addString(dis[0], x + 85, y + 3, (byte) 6, Tools
				.getColor('J'), layer, fontSize);
		Tools.addString(dis[1], x + 95, y + 3, (byte) 0, Tools.getColor('D'), layer, fontSize);
		Vector v = new Vector();
		// Entries 0 and 1 are name and type and are drawn as headings above; only the remaining
		// entries go to the wrapped body.
		for (int i = 0; i < dis.length; i++) {
			if (i > 1) {
				v.addElement(dis[i]);
			}
		}
		String str[] = new String[v.size()];
		v.copyInto(str);
		drawUpString(str, x + 30, y + 20, 140, h - 23, Tools.getColor('K'),
				layer);
	}

	/** 刷新装备界面装备栏中的说明 */
	public static void updataFighterEquipDis() {
		// Only the slot given by firstStair is described; slot 3 holds a treasure and uses the
		// treasure layout.
		Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
		short equipData[] = f.itemData[firstStair];
		if (equipData == null) {
			dis = null;
		} else {
			Equipment equip = Engine.equip[equipData[0]];
			Log.v("updataFighterEquipDis", "equip name == " + equip.name);
			if (firstStair == 3) {
				upDataDeityDis(equip);
			} else {
				// Equipped item data stores wear at index 2 and the three gems at 3-5; bag entries
				// are offset by one.
				short wear = equipData[2];
				short gem1 = equipData[3];
				short gem2 = equipData[4];
				short gem3 = equipData[5];
				upDataEquipDis(equip, wear, gem1, gem2, gem3);
			}
		}
	}

	static void updataSoulDis(int itemIndex) {
		if (itemList == null || focus >= itemList.length) {
			dis = null;
			return;
		}
		String[] gemLv = { "初级宝石", "中级宝石", "高级宝石" };
		String[] gemType = { "攻击", "防御", "血气", "精气", "暴击", "回避", "抗性", };
		short[] temp = item.get(itemList[itemIndex]);
		int gemId = Engine.getID(temp[1]);
		Crude gem = Engine.crude[gemId];
		// gem.type must lie in 0-6 to index gemType.
		String info = "增加" + (int) gem.value + "点" + gemType[gem.type] + "，可以锻造";
		byte[] canInlay = Crude.getEquipType(gem.type);
		for (int i = 0; i < canInlay.length; i++) {
			info += (i > 0 ? "、" : "");
			info += eType[canInlay[i]];
		}
		Vector<String> v = new Vector<String>();
		v.addElement(gem.name);
		// Gems are grouped seven per level, e.g. id 9 gives 9 / 7 = 1, the middle tier; an id of
		// 21 or more would run past gemLv.
		v.addElement(gemLv[gemId / 7]);
		v.addElement(info);
		dis = new String[v.size()];
		v.copyInto(dis);
	}

	/**
	 * 设置装备脱换栏格子或包裹装备格子时 装备的说明字符串
	 */
	static void upDataEquipDis(Equipment e, short wear, short gem1, short gem2,
			short gem3) {// 脱换
		// Slots 0-6 are the stat indices that gem types from Crude.getGemType are compared
		// against, so this order must match the order of eInfo labels.
		int[] ePro = new int[9];
		ePro[0] = e.atk;
		ePro[1] = e.def;
		ePro[2] = e.addHp;
		ePro[3] = e.addMp;
		ePro[4] = e.critical;
		ePro[5] = e.miss;
		ePro[6] = e.resist;
		ePro[7] = wear;
		ePro[8] = e.price;
		byte[] inlay = Crude.getGemType(e.type);
		short[] value = { gem1, gem2, gem3 };
		Vector<String> v = new Vector<String>();
		v.addElement(e.name);
		v.addElement(e.level + "级" + eType[e.type]);
		for (int i = 0; i < ePro.length; i++) {
			String info = "";
			if (ePro[i] > 0) {// 装备属性
				info = eInfo[i] + ePro[i];
			}
			for (int j = 0; j < inlay.length; j++) {
				// A gem only shows when its type equals this stat index and its value is positive;
				// a stat the item lacks gets a line from the gem alone, and several gems of one
				// type overwrite rather than add.
				if (i == inlay[j] && value[j] > 0) {
					if (ePro[i] > 0) {
						info += (" + " + value[j]);
					} else {
						info = eInfo[i] + value[j];
					}
				}
			}
			if (info.length() > 0) {
				v.addElement(info);
			}
		}
		dis = new String[v.size()];
		v.copyInto(dis);
	}

	static void upDataEquipDis(int focus) {// 物品栏
		if (itemList == null || focus >= itemList.length) {
			dis = null;
			Log.v("*****************************************", "nulll");
			return;
		}
		short[] temp = item.get(itemList[focus]);
		// Bag entries hold wear at index 3 and gems at 4-6, one slot later than equipped item
		// data, which uses 2 and 3-5.
		short wear = temp[3];
		short gem1 = temp[4];
		short gem2 = temp[5];
		short gem3 = temp[6];
		Equipment e = Engine.equip[Engine.getID(temp[1])];
		int[] ePro = { e.atk, e.def, e.addHp, e.addMp, e.critical, e.miss,
				e.resist, wear,e.price };
		byte[] inlay = Crude.getGemType(e.type);
		Vector<String> v = new Vector<String>();
		v.addElement(e.name);
		v.addElement(e.level + "级" + eType[e.type]);
		// Unlike the slot version, a stat with no base value emits one line per matching gem, so
		// two gems of the same type give two lines.
		for (int i = 0; i < ePro.length; i++) {
			String info;
			if (ePro[i] > 0) {// 装备属性
				info = eInfo[i] + ePro[i];
				for (int j = 0; j < inlay.length; j++) {
					// Bag entries keep gems at the positions listed in Engine.BAG_GEM, not at
					// fixed indices, so look them up through that table.
					if (i == inlay[j] && temp[Engine.BAG_GEM[j]] > 0) {
						info += (" + " + temp[Engine.BAG_GEM[j]]);
					}
				}
				v.addElement(info);

			} else {// 只有宝石属性
				for (int j = 0; j < inlay.length; j++) {
					if (i == inlay[j] && temp[Engine.BAG_GEM[j]] > 0) {
						info = eInfo[i] + temp[Engine.BAG_GEM[j]];
						v.addElement(info);
					}
				}
			}
		}
		dis = new String[v.size()];
		v.copyInto(dis);
		Log.v("dis  _---------------------------------", dis[0]);
	}

	/*
	 * 宝物信息
	 */
	static void upDataDeityDis(int index) {
		if (item == null || deityList == null || index >= deityList.length) {
			dis = null;
			return;
		}
		short[] temp = item.get(deityList[index]);
		Equipment e = Engine.equip[Engine.getID(temp[1])];
		int deityId = Engine.getID(temp[1]);
		// deityInfo is indexed from 35, so a treasure id below 35 would give a negative index;
		// intro[lev] assumes deity2 is a valid row index, e.g. 1 or 2, with intro[3] appended
		// last.
		String[] intro = Engine.deityInfo[deityId - 35];
		int lev = Engine.equip[deityId].deity2;
		String[] info = GCanvas.changeString(intro[0] + intro[lev] + intro[3], 7);
		Vector<String> v = new Vector<String>();
		v.addElement(e.name);
		v.addElement(eType[e.type]);
		for (int i = 0; i < info.length; i++) {
			v.addElement(info[i]);
		}
		dis = new String[v.size()];
		v.copyInto(dis);
	}

	/** 装备栏 */
	static void upDataDeityDis(Equipment e) {
		Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
		int deityIndex = f.itemData[firstStair][0];
		String[] intro = Engine.deityInfo[deityIndex - 35];
		int lev = Engine.equip[deityIndex].deity2;
		String[] info = GCanvas.changeString(intro[0] + intro[lev] + intro[3], 7);
		Vector<String> v = new Vector<String>();
		v.addElement(e.name);
		v.addElement(eType[e.type]);
		// Starts at 2, so the first two wrapped lines of the text are dropped here, unlike the bag
		// version, which keeps all of them.
		for (int i = 2; i < info.length; i++) {
			v.addElement(info[i]);
		}
		dis = new String[v.size()];
		v.copyInto(dis);
	}

	static void upDateItemDis() {// 刷新物品说明
		dis = null;
		// utilDis is reset before lookup so a stale description is not kept when focus is past the
		// end of the list.
		utilDis = new char[2][];
		// itemList must not be null here, unlike in the other description methods.
		if (focus < itemList.length) {
			short[] temp = item.get(itemList[focus]);
			setItemDis(temp);
		}
	}

	static byte maxChar;
	static char[][] utilDis;
	static int itemIndex;// 技能在对应列表中的下标

	/** 任务说明 */
	static Task[] task;
	static int page;// 当前任务列表的页数
	static int firstStair = 0;

	static void upDateTaskDis() {// 任务栏
		// Converts a position within the page into an absolute task index, five tasks per page,
		// e.g. page 2, focus 3 gives 13; focus keeps that absolute value after the call.
		focus = page * 5 + focus;
		utilDis = new char[2][];
		// Tasks with status 0 and positions past the end show no text.
		if (task == null || focus >= task.length
				|| task[focus].status == 0) {
			utilDis[0] = null;
			utilDis[1] = null;
		} else {
			changeString(task[focus].info, utilDis);
		}
	}

	/** 技能学习/忘记说明 */
	static void updateSkillDis(Fighter f) {
		if (itemList.length > 0) {
			Engine.initFighterSkill(f, new short[] { itemList[itemIndex] },
					false);
			utilDis = getSkillDis(f.sk);
		} else {
			utilDis = new char[2][];
		}
	}

	static void updateSkillDis(int focus) {
		Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
		if (focus >= f.skill.length) {
			utilDis = new char[2][];
		} else {
			Skill s = f.skill[focus];
			utilDis = getSkillDis(s);
		}
	}

	/** 天赋属性 */
	static void updateTalentDis(Talent t) {
		dis = getTalentDis(t);
	}

	static String[] getTalentDis(Talent t) {
		Vector<String> v = new Vector<String>();
		// 名称
		v.addElement(t.name);
		// 信息
		String[] info = GCanvas.changeString(t.info, maxChar);
		for (int i = 0; i < info.length; i++) {
			v.addElement(info[i]);
		}
		// 封装
		info = new String[v.size()];
		v.copyInto(info);
		return info;
	}

	static void setItemDis(short[] item) {
		int type = Engine.getType(item[1]);// 道具类型
		int id = Engine.getID(item[1]);
		switch (type) {
		case 0:// 补给类
			setConsumDis(Engine.consum[id]);
			break;
		case 1:
			upDataEquipDis(focus);
			break;
		}
	}

	private static void setConsumDis(Consumable con) {
		String info = "#" + "K" + con.name + "，" + con.info + "，" + (int) con.price
				+ "金钱。" + "#A";
		// Range 5 takes colour J first; otherwise HP and MP items are coloured H for both, G for
		// HP only and L for MP only, and anything else keeps K.
		if (con.range == 5) {
			info = "#" + "J" + con.name + "，" + con.info + "，" + (int) con.price
					+ "金钱。" + "#A";
		} else if (con.addHp > 0 || con.upHp > 0) {
			if (con.addMp > 0 || con.upMp > 0) {
				info = "#" + "H" + con.name + "，" + con.info + "，" + (int) con.price
						+ "金钱。" + "#A";
			} else if (con.addHp > 0 || con.upHp > 0) {
				info = "#" + "G" + con.name + "，" + con.info + "，" + (int) con.price
						+ "金钱。" + "#A";
			}
		} else if (con.addMp > 0 || con.upMp > 0) {
			if (con.addHp > 0 || con.upHp > 0) {
				info = "#" + "H" + con.name + "，" + con.info + "，" + (int) con.price
						+ "金钱。" + "#A";
			} else if (con.addMp > 0 || con.upMp > 0) {
				info = "#" + "L" + con.name + "，" + con.info + "，" + (int) con.price
						+ "金钱。" + "#A";
			}
		}
		changeString(info,utilDis);
	}

	private static String getConsumType(Consumable con) {
		String s;
		switch (con.type) {
			case 0:
			case 1:
			case 2:
				s = "恢复";
				break;
			case 3:
				s = "解除所有不良状态";
				break;
			case 4:
				s = "复活并恢复";
				break;
			case 5:
				s = "永久增加";
				break;
			case 6:
				s = "有效时间内不会被敌人追赶";
				break;
			case 7:
				s = "";
				break;
			case 8:
				s = "回到绑定的地点";
				break;
			case 10:
				s = "使用后学会技能";
				break;
			case 11:
				s = "战斗中可以施放";
				break;
			default:
				s = "";
				break;
		}
		return s;
		
		
	}

	private static String getConsumRange(Consumable con) {
		if (con.type == 2 || con.type == 0
				|| con.type == 1) {
			if (con.range == 3) {
				return "全体";
			}
		}
		return "";
	}

	private static String getConsumVaule(Consumable con) {
		return "";
	}

	private static String getConsumAddProperty(int proType) {
		String[] pro = { "物攻", "物防", "灵攻", "灵防", "血气上限", "精气上限", "怒气上限" };
		if (proType >= 0 && proType < pro.length) {
			return pro[proType];
		} else {
			return "";
		}
	}

	static String[] getEquipDis(Equipment e) {
		ArrayList<String> v = new ArrayList<String>();
		// 名称
		v.add(new String(e.name + "    " + "等级：" + e.level));
		// 攻防HP血上
		String sVaule = getEquipVaule(e);
		if (!sVaule.equals("")) {
			v.add(sVaule);
		}

		String[] str = new String[v.size()];
		for (int i = 0; i < str.length; i++) {
			str[i] = v.get(i);
		}
		return str;
	}

	private static String getEquipVaule(Equipment e) {
		String str = "";
		if (e.atk != 0) {
			str += "攻击+" + e.atk + " ";
		}
		if (e.def != 0) {
			str += "防御+" + e.def + " ";
		}
		if (e.addHp != 0) {
			str += "HP+" + e.addHp + " ";
		}
		if (e.addMp != 0) {
			str += "MP+" + e.addMp + " ";
		}
		if (e.miss != 0) {
			str += "躲闪+" + e.miss;
		}
		if (e.critical != 0) {
			str += "暴击+" + e.critical;
		}
		return str;
	}

	private static String getEquipSpecialProperty(short[] spe) {
		String[] speInfo = { "血气上限增加", "精气上限增加", "怒气上限增加", "暴击率增加", "躲闪率增加",
				"抗性增加", "连击率增加", "反击率增加", "吸血率增加", "物免率增加", "魔免率增加", "血气回复率增加",
				"精气回复率增加", "怒气回复率增加", "所有伤害提高", "获得怒气增加", "施放技能消耗减少",
				"逃跑成功率提高" };
		// spe[0] picks the label and spe[1], spe[2] add a percent and a flat part, each left out
		// when zero.
		if (spe[0] >= 0 && spe[0] < speInfo.length) {
			String str = speInfo[spe[0]];
			str += spe[1] == 0 ? "" : (spe[1] + "%");
			str += spe[2] == 0 ? "" : (spe[2] + "点");
			return str;
		} else {
			return "";
		}
	}

	static char[][] getSkillDis(Skill sk) {
		if (sk.info == null) {
			return null;
		}
		String s = getSkillInfo(sk);
		s += getSkillReduce(sk);
		char[][] ch = new char[2][];
		changeString(s, ch);
		return ch;
	}

	static String getSkillRange(Skill sk) {
		String str;
		switch (sk.range) {
			case 0:
				str = "自身";
				break;
			case 1:
			case 4:
			case 7:
				str = "单体";
				break;
			default:
				str = "群体";
				break;
		}
		return str;
	}

	static String getSkillInfo(Skill sk) {
		String range = getSkillRange(sk);
		int perHurt = getSkillPerhurt(sk);
		int numHurt = sk.numHurt;
		String str;
		switch (sk.range) {
			case 0:
			case 1:
			case 2:
			case 3:
				// Support skills with no percent or flat value show their own text; the others in
				// ranges 0-3 are shown as healing.
				if(sk.perHurt==0&&sk.numHurt==0){
					str = "#" + "L" + range + "辅助技能" + "#A，" + sk.info;
				}else{
					str = "#" + "G" + range + "回复" + "#A" + "技能，" + range + "回复" 
							+ "#" + "G" + perHurt + "%" + "#A血气值";
				}

				break;
			case 7:
			case 8:
				str = "#" + "Y" + range + "复活" + "#A" + "技能，" + sk.info;
				break;
			default:
				str = "#" + "B" + range + "攻击" + "#A" + "技能，" + range 
						+ "#" + "B" + perHurt + "%" + "#A"
						+ (numHurt > 0 ? ("及" + "#" + "B" + numHurt + "#A" + "点额外") : "")
						+ "伤害";
				break;
		}
		return str;
	}

	static int getSkillPerhurt(Skill sk) {
		// Only the first learned (level > 0) type 0 talent tied to this skill is added, e.g.
		// perHurt 100 plus level 3 by value 5 gives 115.
		for (int i = 0; i < Engine.talent.length; i++) {
			Talent t = Engine.talent[i];
			if (t.skill == sk.id && t.level > 0&&t.type==0) {
				return sk.perHurt + t.level * t.value;
			}
		}
		return sk.perHurt;
	}

	private static String getSkillReduce(Skill sk) {
		String str = "";
		if (sk.lossMP != 0) {
			// 检查天赋是否有技能消耗减少
			int lossMP = Talent.countMP(sk);
			str += ("，消耗" + "#L" + lossMP + "#A点精气");
		}
		if (sk.lossHP != 0) {
			// lossHP is labelled as a money cost.
			str += ("，消耗" + "#Y" + sk.lossHP + "#A金钱");
		}
		return str;
	}

	/** 使用物品界面的按键处理 */

	static void useItemCtrl(int key) {
		int len = Engine.roleTeam.length;
		switch (key) {
		case -7:// 返回上级菜单
			GCanvas.setST((byte) 60);
			break;
		case -2:// 切换人物
			// Moves only between 0 and len - 1; from -1 (whole team) the right key does nothing.
			if (useIndex >= 0 && useIndex < len - 1) {
				useIndex++;
			}
			break;
		case -1:// 切换人物
			if (useIndex > 0) {
				useIndex--;
			}
			break;
		case -6:// 确定
		case -5:// 确定
			// The grid is five columns wide, so row 2, column 3 is list entry 13.
			short[] temp = item.get(itemList[hIndex * 5
					+ lIndex]);
			// The check runs against roleTeam[useIndex] before the -1 branch below.
			if (Engine.checkOneNeedItem((byte) Engine.roleTeam[useIndex], temp)) {
				if (useIndex == -1) {// 全体 使用
					for (int i = 0; i < len; i++) {
						Engine.useItem(temp,
								Engine.role[Engine.roleTeam[i]]);
					}
				} else {// 使用该物品
					Engine.useItem(temp, Engine.role[Engine.roleTeam[useIndex]]);
				}
				// 刷新物品栏
				Engine.dropItem(itemList[hIndex * 5 + lIndex], 1);
				init(Engine.bag, Engine.getItemList(typeMotion[itemType]),
						false);
				// 刷新物品说明
				upDateItemDis();
				// 返回上级菜单
				GCanvas.setST((byte) 60);
			}

			break;
		}
	}

	/** 绘制滚动条 */
	static void drawScroll(int x, int y, int index, int allIndex) {
		Tools.addImage(11, 59, x, y, (byte) 0, (byte) 0, 10000);
	}

	/** 绘制操作信息框背景 */
	static void drawInfoBG(int x, int y, int w, int h) {
		// 背景
		Tools.addRect(x, y, w, h, true, (byte) 0, 0xff5c412f, 10000);
		Tools.addRect(x, y, w, h, false, (byte) 0, 0xff2e1b0f, 10000);
		Tools.addRect(x + 1, y + 1, w - 2, h - 2, false, (byte) 0, 0xffb69a64, 10000);
	}

	/** 绘制人物信息栏 */
	static void drawRoleAndFiveSelection(int x, int y, int roleId) {
		// 脚下圆影
		Tools.addImage(11, 76, (x - 8), y + 10, (byte) 2, (byte) 0, 10000);
		// 人物
		Tools.addImage(11, 72 + roleId, x, y + 7, (byte) 2, (byte) 0, 10000);
		// 上 下 左 右
		Tools.addImage(11, 61, x - 25, y - 11, 0, 0, 20, 20, (byte) 2, (byte) 0, 10000);
		Tools.addImage(11, 61, x + 25, y - 11, 20, 20, 20, 20, (byte) 2, (byte) 0, 10000);
		Tools.addImage(11, 61, x - 28, y + 20, 0, 20, 20, 20, (byte) 2, (byte) 0, 10000);
		Tools.addImage(11, 61, x + 28, y + 20, 20, 40, 20, 20, (byte) 2, (byte) 0, 10000);
		Tools.addImage(11, 61, x, y + 34, 0, 40, 20, 20, (byte) 2, (byte) 0, 10000);
	}

	/** 绘制角色背包和界面信息框 */
	static void drawBagBox(int x, int y) {
		// 背包背景
		Tools.addRect(x, y, 72, 69, true, (byte) 0, 0xff5c412f, 10000);
		Tools.addRect(x, y, 72, 69, false, (byte) 0, 0xff2e1b0f, 10000);
		Tools.addRect(x + 1, y + 1, 70, 67, false, (byte) 0, 0xffb69a64, 10000);
		// 背包图标
		drawSubTitle(x + 3, y + 3, 23, 23, 9, 3, 10000);

	}
}
