package com.alnebex.xd_jpqk;

import android.util.Log;
import java.util.ArrayList;

public class GameUI {

	static short[] deityList;// 神器列表
	static String[] dis;
	/** 物品：List<short[]> */
	static ArrayList<short[]> item;
	static short[] itemList;// 物品列表

	static int focus = 0;// 用于装备、物品之间的判断
	static int roleIndex = 0;// 用于药品、菜单选择人物时的标识
	static int targetIndex = 0;// 用于选择目标时，焦点所处位置的标识
	static int firstStair = 0;
	static int slcM = 0;
	static int slcR = 0;

	static byte[] equipPos;
	static String[] eType;

	static int[] menuReturn;
	static int[][] skillRole;
	// 技能上下翻页按钮
	static int[][] skillUpAndDownArray;
	// 技能列表
	static int[][] allSkillArray;
	static int[][] itemTitleArray;
	// 物品，装备，魂技翻页按钮
	static int[][] itemEquipUpAndDown;
	static int[][] itemEquipDeity;// 装备界面神器列表
	static int[][] itemEquipCell;// 装备界面装备列表
	/** 物品、装备界面的选择菜单位置表 */
	static int[][] itemEquipPressed;
	/** 使用角色从【谁?】表中选择 */
	static int[][] itemSlcFighterRole;
	/** 物品界面药品列表 */
	static int[][] itemMedicineCell;

	static int flagWName;
	static int slcDeity;// 用于装备选择神器时，神器的列表位置
	static int slcEquip;// 用于装备选择时，装备的列表位置
	static int skillFlagNum; // 用于【技能】主界面人物技能表的判断属性
	static int skillpage;// 技能分页属性
	static int medicineFlag;// 用于药品列表单击判断
	static int targetIndexFlag;// 用于目标选择单击判断
	static int itemSelDeityFlag;// 用于【装备选择】单击判断
	static int itemSelEquipFlag;// 用于【装备选择】单击判断
	static int equipItemRow;// 行数
	static int equipPage;
	static int itemType;
	static int buyFlag;// 用于选择菜单单击判断

	public static void skillCtrl(int[] pos) {
		if (!comparePosition(menuReturn, pos)) {
			// 人员点击
			int roleTeamLen = Engine.roleTeam.length;
			for (int i = 0; i < skillRole.length; i++) {
				if (comparePosition(skillRole[i], pos)) {
					switch (i) {
					case 0:
						roleIndex = 0;
						break;
					case 1:
						// Tapping the second or third portrait is ignored when the team has no
						// member there.
						if (roleTeamLen - 1 <= 0) {
							return;
						}
						roleIndex = 1;
						break;
					case 2:
						if (roleTeamLen - 2 <= 0) {
							return;
						}
						roleIndex = 2;
						break;
					}
					skillpage = 0;
					focus = 0;
					skillFlagNum = 0;
				}
			}

			Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
			int len = f.skill.length;

			int row = 5;
			// 上下按钮
			for (int j = 0; j < skillUpAndDownArray.length; j++) {
				if (comparePosition(skillUpAndDownArray[j], pos)) {
					switch (j) {
					case 0:
						if (skillpage != 0) {
							skillpage--;
						}
						break;
					case 1:
						// Paging stops at len / row; e.g. 10 skills with 5 per row allow pages 0
						// to 2, so the last page can be empty.
						if (skillpage < len / row) {
							skillpage++;
						}
						break;
					}
					focus = 0;
					// After paging, focus points at the first skill of the new page.
					focus += skillpage * row;
				}
			}
			// 显示技能部分
			int allSkillLen = allSkillArray.length;
			for (int k = 0; k < allSkillLen; k++) {
				if (comparePosition(allSkillArray[k], pos)) {
					focus = k;

					// A skill fires only on a second tap of the same cell: skillFlagNum holds the
					// previous tap, so the first tap just moves focus.
					if (skillFlagNum == focus && f.skill != null
							&& focus < f.skill.length) {
						Skill s = f.skill[focus];
						// 33 keeps the skill screen; range 1 switches to 78, the target-selection
						// screen, instead of casting now.
						byte st = 33;
						switch (s.useCondition) {
						case 0:
							GCanvas.setInfo(new String[] { "无法使用" });
							break;
						case 2:
							GCanvas.setInfo(new String[] { "只能在战斗中使用" });
							break;
						default:
							switch (s.range) {
							case 0:
								// 单人使用
								castSkill(s, f);
								break;
							case 1:
								// 选择目标
								st = 78;
								break;
							case 3:
								// 全体使用
								castSkill(s, f);
								break;
							}
							break;
						}
						GCanvas.setST(st);
					}
					skillFlagNum = focus;
					// focus turns the on-screen cell index into an index into f.skill by adding
					// the page offset; e.g. page 1, cell 2 gives 7.
					focus += skillpage * row;
				}
			}
			updateSkillDis(focus);
		} else {
			// 回到功能主界面
			roleIndex = 0;
			flagWName = 0;
			skillpage = 0;
			focus = 0;
			skillFlagNum = 0;
			GCanvas.setST((byte) 3);
		}
	}

	public static void castSkill(Skill s, Fighter f) {
		int lsM = Talent.countMP(f, s);
		// MP is checked before any effect, so a failed cast changes no HP and costs nothing.
		if (f.mp < lsM) {
			GCanvas.setInfo(new String[] { "精气不足！" });
		} else {
			switch (s.range) {
			// 全体使用
			case 3:
				for (int i = 0; i < Engine.roleTeam.length; i++) {
					Fighter t = Engine.role[Engine.roleTeam[i]];
					// Heal equals hp_max times perHurt plus numHurt, capped at hp_max; e.g. hp_max
					// 200, perHurt 0, numHurt 50 adds 50.
					int add = t.hp_max * s.perHurt + s.numHurt;
					t.hp = Math.min(t.hp_max, t.hp + add);
				}
				f.mp -= lsM;
				GCanvas.setInfo(new String[] { "施放成功，消耗" + lsM + "点精气。" });
				break;
			// 我方一人使用
			case 1:
				// Range 1 heals the teammate at targetIndex, which the fighter-selection screen
				// sets before this call.
				Fighter t = Engine.role[Engine.roleTeam[targetIndex]];
				int add = t.hp_max * s.perHurt + s.numHurt;
				t.hp = Math.min(t.hp_max, t.hp + add);
				f.mp -= lsM;
				GCanvas.setInfo(new String[] { "施放成功，消耗" + lsM + "点精气。" });
				break;
			// 使用者
			case 0:
				t = f;
				add = t.hp_max * s.perHurt + s.numHurt;
				t.hp = Math.min(t.hp_max, t.hp + add);
				f.mp -= lsM;
				GCanvas.setInfo(new String[] { "施放成功，消耗" + lsM + "点精气。" });
				break;
			default:
				GCanvas.setInfo(new String[] { "目标无效！" });
				break;
			}
		}
	}

	public static void itemCtrl(int[] pos) {
	}

	/** 药品选择 */
	public static void medicineCtrl(int[] pos) {
		itemTitlePressed(pos);

		int cellLen = itemMedicineCell.length;
		for (int i = 0; i < cellLen; i++) {
			if (comparePosition(itemMedicineCell[i], pos)) {
				focus = i;
				// Same two-tap rule: the medicine menu opens only when the tapped cell was also
				// the last one tapped and holds an item.
				if (medicineFlag == focus) {
					int length = itemList.length;
					if (focus < length) {
						GCanvas.setST((byte) 48);
					}
					slcR = 0;
				}
				medicineFlag = focus;
			}
		}
		GameUI.upDateItemDis();
	}

	/** 药品的使用、出售选择菜单 */
	public static void medicineSlcCtrl(int[] pos) {
		if (comparePosition(menuReturn, pos)) {
			buyFlag = 0;
			GCanvas.setST((byte) 47);
		}

		for (int i = 0; i < itemEquipPressed.length; i++) {
			if (comparePosition(itemEquipPressed[i], pos)) {
				slcR = i;
				// buyFlag remembers the last tapped menu entry; 0 uses the medicine and any other
				// entry sells one unit.
				if (buyFlag == slcR) {
					short[] temp = null;
					temp = GameUI.item.get(itemList[focus]);
					int itemId = Engine.getID(temp[1]);
					Consumable con = Engine.consum[itemId];
					if (slcR == 0) {
						String[] info = checkMedicineCondition(con);
						if (info == null) {
							GCanvas.setST((byte) 78);
						} else {
							GCanvas.setInfo(info);
						}
					} else {
						Engine.dropItem(itemList[focus], 1);
						// Selling returns half the price, rounded down by integer division; e.g.
						// price 75 gives 37.
						Engine.money += con.price / 2;
						GCanvas.setInfo(new String[] { "获得金钱："
								+ (con.price / 2) });
						// The item list is rebuilt after dropping so itemList and focus match the
						// changed bag.
						init(Engine.bag, Engine.getItemList(0), false);
						GCanvas.setST((byte) 47);
					}
					slcR = 0;
				}
				buyFlag = slcR;
			}
		}

		// key is fixed at -100, so none of the cases below match and this switch does nothing.
		int key = -100;

		switch (key) {
		case -11:
		case -7:
			GCanvas.setST((byte) 47);
			break;
		case -6:
		case -5:
			short[] temp = null;
			temp = GameUI.item.get(itemList[focus]);
			int itemId = Engine.getID(temp[1]);
			Consumable con = Engine.consum[itemId];
			if (slcR == 0) {
				String[] info = checkMedicineCondition(con);
				if (info == null) {
					GCanvas.setST((byte) 78);
				} else {
					GCanvas.setInfo(info);
				}
			} else {
				Engine.dropItem(itemList[focus], 1);
				Engine.money += con.price / 2;
				GCanvas.setInfo(new String[] { "获得金钱：" + (con.price / 2)});
				init(Engine.bag, Engine.getItemList(0), false);
				GCanvas.setST((byte) 47);
			}
			slcR = 0;
			break;
		case -2:
		case -1:
			slcR = slcR == 0 ? 1 : 0;
			break;
		}
	}

	/**
	 * Returns null when the consumable can be used here, otherwise the message to show.
	 */
	public static String[] checkMedicineCondition(Consumable con) {
		String[] info = (String[]) null;
		switch (con.useCondition) {
		case 0:
			info = new String[] { "无法使用！" };
			break;
		case 2:
			info = new String[] { "必须在战斗中使用！" };
			break;
		}

		return info;
	}

	/**
	 * 在背包中对角色使用药品，并返回提示语句。
	 */
	public static String[] useMedicineAtBag(Fighter f, Consumable con,
			int itemIndex) {
		String[] info = null;
		// useCondition 1 items raise the talent point instead of restoring HP or MP.
		if (con.useCondition == 1) {
			f.point++;
			info = new String[] { f.name + "天赋提高1点！" };
			Engine.dropItem(itemIndex, 1);
			init(Engine.bag, Engine.getItemList(0), false);
		} else {
			// Restore amount is a flat value plus a percentage of the max; e.g. addHp 20, upHp 10,
			// hp_max 300 gives 50.
			int addHp = con.addHp + f.hp_max * con.upHp / 100;
			int addMp = con.addMp + f.mp_max * con.upMp / 100;
			// 状态已满时不必使用
			byte type = Consumable.conType(con);
			boolean fullStatus = false;
			switch (type) {
			case 0:
				if (f.hp == f.hp_max) {
					fullStatus = true;
				} else {
					fullStatus = false;
				}
				break;
			case 1:
				if (f.mp == f.mp_max) {
					fullStatus = true;
				} else {
					fullStatus = false;
				}
				break;
			case 2:
				if (f.hp == f.hp_max && f.mp == f.mp_max) {
					fullStatus = true;
				} else {
					fullStatus = false;
				}
				break;
			}
			// The item is only consumed when the chosen status is not already full; an invalid
			// range returns before dropping it.
			if (!fullStatus) {
				switch (con.range) {
				case 1:

					f.hp = f.hp + addHp > f.hp_max ? f.hp_max : f.hp + addHp;
					f.mp = f.mp + addMp > f.mp_max ? f.mp_max : (short) (f.mp + addMp);
					f.getFighterVaule();

					info = new String[] { (addHp > 0 ? "气血增加：" + addHp + "点" : "")
							+ ((addHp > 0 && addMp > 0) ? ", " : "")
							+ (addMp > 0 ? " 精气增加：" + addMp + "点！" : "") };
					break;
				case 2:
					for (int i = 0; i < Engine.roleTeam.length; i++) {
						Fighter fighter = Engine.role[Engine.roleTeam[i]];
						fighter.hp = fighter.hp + addHp > fighter.hp_max ? fighter.hp_max
								: fighter.hp + addHp;
						fighter.mp = fighter.mp + addMp > fighter.mp_max ? fighter.mp_max
								: (short) (fighter.mp + addMp);
						fighter.getFighterVaule();
					}
					info = new String[] { con.info + "！" };
					break;
				default:
					info = new String[] { "无效目标！" };
					return info;
				}
				Engine.dropItem(itemIndex, 1);
				init(Engine.bag, Engine.getItemList(0), false);
			} else {
				info = new String[] { f.name + "不必使用该物品" };
			}
		}
		return info;
	}

	static String[] useEquip(Fighter f, short[] equip) {
		Equipment e = Engine.equip[Engine.getID(equip[1])];
		if (e.level > f.level) {
			return new String[] {"等级不足！" };
		}

		boolean flag = false;
		// Allowed types come from the targeted team member's slot for this equipment type;
		// equipping succeeds if any matches e.type.
		byte[] roleEquipType = Data.roleEquipType[Engine.roleTeam[targetIndex]][equipPos[e.type]];
		for (int i = 0; i < roleEquipType.length; i++) {
			System.out.println("roleEquipType[i] = " + roleEquipType[i]);
			if (roleEquipType[i] == e.type) {
				flag = true;
			}
		}
		if (flag) {
			short index;
			// The bag index comes from the selected equipment, else the selected artifact, else
			// the medicine focus.
			if (slcEquip > -1) {
				index = itemList[slcEquip];
			} else if (slcDeity > -1) {
				index = deityList[slcDeity];
			} else {
				index = itemList[focus];
			}
			Engine.equip(f, equipPos[e.type], index);
		} else {
			return new String[] { "" + f.name + "不能使用" + eType[e.type] };
		}
		return new String[] { "【" + e.name + "】装备成功！" };
	}

	public static void slcFighterCtrl(int[] pos) {
		int len = Engine.roleTeam.length;
		if (comparePosition(menuReturn, pos)) {
			// 回到上一界面
			targetIndex = 0;
			targetIndexFlag = 0;
			switch (firstStair) {
			case 0:
				GCanvas.setST((byte) 45);
				break;
			case 1:
				GCanvas.setST((byte) 47);
				break;
			}
		} else if (len == 1) {
			if (comparePosition(itemSlcFighterRole[0], pos)) {
				targetIndex = 0;
				if (targetIndexFlag == targetIndex) {
					slcFighterPressedCtrl();
				}
				targetIndexFlag = targetIndex;
			}
		} else if (len == 2) {
			// With two members the last portrait cell is skipped so the empty slot cannot be
			// chosen.
			for (int i = 0; i < itemSlcFighterRole.length - 1; i++) {
				if (comparePosition(itemSlcFighterRole[i], pos)) {
					targetIndex = i;
					if (targetIndexFlag == targetIndex) {
						slcFighterPressedCtrl();
					}
					targetIndexFlag = targetIndex;
				}
			}
		} else if (len == 3) {
			for (int i = 0; i < itemSlcFighterRole.length; i++) {
				if (comparePosition(itemSlcFighterRole[i], pos)) {
					targetIndex = i;
					if (targetIndexFlag == targetIndex) {
						slcFighterPressedCtrl();
					}
					targetIndexFlag = targetIndex;
				}
			}
		}
	}

	private static void slcFighterPressedCtrl() {
		Fighter f = Engine.role[Engine.roleTeam[targetIndex]];
		switch (slcM) {
		case 1:// 物品使用

			switch (firstStair) {
			case 0:
				short[] temp = null;
				// 装备选择
				if (slcEquip > -1) {
					temp = item.get(itemList[slcEquip]);
				}
				// 神器选择
				else {
					temp = item.get(deityList[slcDeity]);
				}
				GCanvas.setInfo(useEquip(f, temp));

				f.getFighterVaule();// 刷新装备后的属性
				// Both lists are rebuilt because equipping moves items in the bag.
				init(Engine.bag, Engine.getItemList(1, (byte) 5), false);
				init(Engine.bag, Engine.getEquipList((byte) 5), (byte) 5, false);

				updateEquipDis();
				
				GCanvas.setST((byte) 45);
				break;
			case 1:
				temp = item.get(itemList[focus]);
				int conId = Engine.getID(temp[1]);
				GCanvas.setInfo(useMedicineAtBag(f, Engine.consum[conId],
						itemList[focus]));
				GCanvas.setST((byte) 47);
				break;
			}
			targetIndex = 0;
			break;
		// 技能使用
		case 2:
			// For skills, focus already includes the page offset added in skillCtrl.
			Skill s = f.skill[focus];
			castSkill(s, f);
			break;
		}
	}

	public static void equipCtrl(int[] pos) {
		// 功能选择菜单
		itemTitlePressed(pos);
		// 装备选择
		if (firstStair == 0) {
			itemEquipctrl(pos);
		}
	}

	// 装备界面：神器、装备列表与翻页按钮的点击
	private static void itemEquipctrl(int[] pos) {
		int len = itemList.length;
		int deityLen = deityList.length;
		int itemEquipDeitylen = itemEquipDeity.length;
		int itemEquipcellLen = itemEquipCell.length;
		// 神器列表
		for (int i = 0; i < itemEquipDeitylen; i++) {
			if (comparePosition(itemEquipDeity[i], pos)) {
				slcDeity = i;
				// The artifact opens target selection only on a second tap and when its first
				// field is 1; otherwise it is shown as in use.
				if (itemSelDeityFlag == slcDeity && slcDeity < deityLen
						&& slcDeity > -1) {
					if (item.get(deityList[slcDeity])[0] == 1) {
						GCanvas.setST((byte) 78);
					} else {
						GCanvas.setInfo(new String[] { "该物品正在使用中！" });
						GCanvas.setST((byte) 45);
					}
				}
				// Choosing an artifact clears the equipment selection, and the reverse below, so
				// only one of slcDeity and slcEquip is ever set.
				itemSelEquipFlag = -1;
				itemSelDeityFlag = slcDeity;
				slcEquip = -1;
			}
		}
		// 装备列表
		for (int j = 0; j < itemEquipcellLen; j++) {
			if (comparePosition(itemEquipCell[j], pos)) {
				slcEquip = j;
				if (itemSelEquipFlag == slcEquip && slcEquip < len
						&& slcEquip > -1) {
					GCanvas.setST((byte) 46);
				}
				itemSelEquipFlag = slcEquip;
				slcDeity = -1;
			}
		}
		// 上下翻页按钮
		for (int k = 0; k < itemEquipUpAndDown.length; k++) {
			if (comparePosition(itemEquipUpAndDown[k], pos)) {
				switch (k) {
				case 0:
					if (equipPage != 0) {
						equipPage--;
					}
					break;
				case 1:
					if (equipPage < len / equipItemRow) {
						equipPage++;
					}
					break;
				}
				// Paging resets the selection to the first cell of the page.
				slcEquip = 0;
				slcDeity = -1;
			}
		}
		// The cell index becomes a list index by adding the page offset; e.g. page 2 with 4 rows
		// turns cell 1 into 9.
		if (slcEquip > -1) {
			slcEquip += equipPage * equipItemRow;
		}
		updateEquipDis();
	}

	private static void itemTitlePressed(int[] pos) {
		// Index 1 is left 0, so the medicine tab asks for item type 0.
		byte[] itemType = new byte[4];
		itemType[0] = 1;
		itemType[2] = 2;
		itemType[3] = 3;
		if (comparePosition(menuReturn, pos)) {
			firstStair = 0;
			equipPage = 0;
			itemSelDeityFlag = -1;
			itemSelEquipFlag = 0;
			focus = 0;
			medicineFlag = 0;
			slcDeity = -1;
			slcEquip = -1;
			// 回到功能主界面
			GCanvas.setST((byte) 3);
			// Clearing dis drops the description text when leaving the screen.
			dis = null;
		}
		// 标题头选择
		for (int i = 0; i < itemTitleArray.length; i++) {
			if (comparePosition(itemTitleArray[i], pos)) {
				firstStair = i;// 单击位置所处的标题头域
				equipPage = 0;
				slcDeity = -1;
				itemSelDeityFlag = -1;
				itemSelEquipFlag = 0;
				medicineFlag = 0;
				focus = 0;
				// （装备选择）
				if (firstStair == 0) {
					init(Engine.bag, Engine.getItemList(1, (byte) 5), false);
					init(Engine.bag, Engine.getEquipList((byte) 5), (byte) 5, false);
				} else {
					Log.v("*********************------ firstStair_______*********",
							"" + firstStair);
					init(Engine.bag, Engine.getItemList(itemType[firstStair]), false);
				}

				switch (firstStair) {
				case 0:// （装备选择）
					slcEquip = 0;
					upDataEquipDis(slcEquip);
					GCanvas.setST((byte) 45);
					break;
				case 1:// 物品（药品选择）
					upDateItemDis();
					GCanvas.setST((byte) 47);
					break;
				case 2:// 魂技
					updataSoulDis(focus);
					GCanvas.setST((byte) 49);
					break;
				case 3:// 其它
					GCanvas.setST((byte) 51);
					break;
				}
			}
		}
	}

	public static void otherCtrl(int[] pos) {
		// 功能选择菜单
		itemTitlePressed(pos);
		int cellLen = itemMedicineCell.length;
		for (int i = 0; i < cellLen; i++) {
			if (comparePosition(itemMedicineCell[i], pos)) {
				focus = i;
			}
		}
	}

	public static void otherSlcCtrl(int key) {
		switch (key) {
		case -11:
		case -7:
			GCanvas.setST((byte) 51);
			break;
		}
	}

	// 魂技选择
	public static void soulCtrl(int[] pos) {
		itemTitlePressed(pos);
		int cellLen = itemMedicineCell.length;
		for (int i = 0; i < cellLen; i++) {
			if (comparePosition(itemMedicineCell[i], pos)) {
				focus = i;
				if (medicineFlag == focus) {
					int length = itemList.length;
					slcR = 0;
				}
				medicineFlag = focus;
			}
		}
		updataSoulDis(focus);
	}

	public static void soulSlcCtrl(int key) {
		switch (key) {
		case -11:
		case -7:
			slcR = 0;
			GCanvas.setST((byte) 49);
			break;
		case -2:
		case -1:
			slcR = slcR == 0 ? 1 : 0;
			break;
		}
	}

	public static void equipSlcCtrl(int[] pos) {
		if (comparePosition(menuReturn, pos)) {
			// 回到装备界面
			slcR = 0;
			buyFlag = 0;
			GCanvas.setST((byte) 45);
		}

		for (int i = 0; i < itemEquipPressed.length; i++) {
			if (comparePosition(itemEquipPressed[i], pos)) {
				slcR = i;
				if (buyFlag == slcR) {
					// 出售判断
					Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
					// Artifacts cannot be sold; entry 0 opens target selection to equip instead of
					// selling.
					if (slcR == 1 && slcDeity > -1) {
						GCanvas.setInfo(new String[] { "无法出售神器！" });
					} else {
						if(slcR == 0){
							GCanvas.setST((byte) 78);
							return;
						}

						short[] temp = item.get(itemList[slcEquip]);
						int equipId = Engine.getID(temp[1]);
						Equipment equip = Engine.equip[equipId];
						Engine.dropItem(itemList[slcEquip], 1);
						// Equipment also sells for half its price, rounded down.
						Engine.money += equip.price / 2;
						GCanvas.setInfo(new String[] { "获得金钱："
								+ (equip.price / 2)});
					}
					init(Engine.bag, Engine.getItemList(1, (byte) 5), false);
					init(Engine.bag, Engine.getEquipList((byte) 5), (byte) 5, false);
					updateEquipDis();
					GCanvas.setST((byte) 45);
					slcR = 0;
				}
				buyFlag = slcR;
			}
		}
	}
}
