package com.alnebex.xd_jpqk;
import java.util.ArrayList;

public class GameUI {


	static int focus = 0;
	static int roleIndex = 0;
	static int targetIndex = 0;

	static int firstStair = 0;
	static int slcM = 0;
	static int slcAdd = 0;

	static String[] dis;
	static int[] menuReturn;
	static int[][] mainOrBranchTaskArray, talentRole, talentCell,
			upgradeTalentYesOrNo;
	static int[][] allTaskArray, taskUpAndDownArray;
	static byte nextStatus;

	static ArrayList<short[]> item;
	static short[] itemList = null;
	static short[] addCrude;

	static int page;// 页数
	static int time = 0;

	static int talentFlag;

	static char[][] utilDis;
	static Task[] task;

	static int slcEquip;
	static int[][] slcFighterName;
	static int slcDeity;
	static String overTitle;
	static String overInfo;
	static short num;
	static short max;
	static short[] deityList = null;
	static int itemNum;

	



	static void drawOther(int x, int y, int layer) {
		for (int i = 0; i < itemList.length; i++) {
			short[] t = item.get(itemList[i]);
			int n = t[2];
			Item otherTemp = Engine.other[Engine.getID(t[1])];
			Tools.addGridImage(11, 22, x + 3 + i % 4 * 51, y - 6 + i / 4
					* 52, 18, 1, otherTemp.icon, 0, (byte) 0,
					(byte) 0, layer);
			Tools.addNum(n, 11, 18, i % 4 * 51 + x + 42, i / 4 * 52 + y
					+ 31, 11, 1, (byte) 8, layer);
			// Status 32 hides the description panel; only the focused item's name and info are
			// shown.
			if (i == focus && GCanvas.gameStatus != 32) {
				char[][] otherDis = new char[2][];
				changeString(otherTemp.name + "，" + otherTemp.info, otherDis);
				drawUpString(otherDis, x - 36, y + 213, 250, 74, 7,
						layer);
			}
		}
	}

	private static void soulDraw(int x, int y, int layer) {
		Tools.addImage(11, 101, Map.setOffX, Map.setOffY, (byte) 0,
				(byte) 0, layer - 1);
		Tools.addImage(11, 96, x + 202, y - 7, (byte) 0, (byte) 0, layer);
		Tools.addImage(11, 96, x + 202, y + 148, (byte) 0, (byte) 3, layer);
		if (GCanvas.gameStatus != 32 && GCanvas.gameStatus != 85) {
			// focus % 16 keeps the row within one 4x4 page. The soul list itself (drawSoul) is not
			// paged, so items past the sixteenth draw below the frame.
			drawFlashFocus(x - 7 + focus % 4 * 51, y - 16 + focus % 16 / 4
					* 52, layer + 1);
		}
		drawSoul(x, y, layer);// 绘制魂列表
		drawUserChoice(x, y, layer);// 绘制使用选择模块
	}

	private static void drawSoul(int x, int y, int layer) {
		for (int i = 0; i < itemList.length; i++) {
			short[] s = item.get(itemList[i]);
			int id = Engine.getID(s[1]);
			int n = s[2];
			Crude m = (Crude) Engine.crude[id];
			int t = m.icon;
			Tools.addImage(11, 10, i % 4 * 51 + x + 3, i / 4 * 52 + y
					- 6, t % 4 * 30, 0, 30, 30, (byte) 0, (byte) 0, layer);// 绘制魂
			Tools.addNum(n, 11, 18, i % 4 * 51 + x + 41, i / 4 * 52 + y
					+ 31, 11, 1, (byte) 8, layer);
		}
	}

	private static void drawSoulDis(int y, int width, int layer) {
		if (GameUI.dis != null) {
			int x = Map.setOffX + (320 - width) / 2;
			// Height grows by 17 px for every two entries of dis, rounded up; for example, 3
			// entries give 20 + 2*17 = 54. dis must have at least 3 entries, because indices 0..2
			// are read.
			int height = 20 + (GameUI.dis.length + 1) / 2 * 17;
			Tools.addMask(x, y, width, height, 170, layer);
			Tools.addString(GameUI.dis[0], x + 90, y + 3, (byte) 3, 0xffffffff,
					layer, 20);
			Tools.addString(GameUI.dis[1], x + 10, y + 20, (byte) 0,
					Tools.getColor('D'), layer, 20);
			drawLeftString(GameUI.dis[2], x + 10, y + 37, width - 20, 17,
					Tools.getColor((char) 75), layer);
		}
	}

	private static void drawPaging(int x, int y, int layer) {
		// 绘制翻页
		for (int i = 0; i < 7; i++) {
			Tools.addImage(11, 29, x + 168, y + 62 + i * 12, 7, 1, 5,
					12, (byte) 0, (byte) 0, layer);
		}
		Tools.addImage(11, 29, x + 168, y + 50, 7, 0, 5, 13, (byte) 0,
				(byte) 0, layer);
		Tools.addImage(11, 29, x + 168, y + 140, 7, 0, 5, 13, (byte) 0,
				(byte) 2, layer);
		// The scroll thumb moves 28 px for every 42 of focus.
		Tools.addImage(11, 29, x + 167, y + 55 + focus / 42 * 28, 0, 2, 7, 8,
				(byte) 0, (byte) 0, layer);
	}

	private static void medicineDraw(int x, int y, int layer) {
		Tools.addImage(11, 101, Map.setOffX, Map.setOffY, (byte) 0,
				(byte) 0, layer - 1);
		if (GCanvas.gameStatus != 32) {
			drawFlashFocus(x - 19 + focus % 4 * 51 + 12, y - 16 + focus / 4
					* 52, layer + 1);
		}
		drawMedicine(x + 12, y, layer);// 绘制药列表
		drawUserChoice(x, y, layer);// 绘制使用选择模块
	}

	private static void drawMedicine(int x, int y, int layer) {
		// 绘制药列表
		if (itemList == null || itemList.length < 1)
			return;
		int col = 4, row = 4;
		int count = col * row;
		int p = focus / count;
		// Shows one page of up to 16 cells (4x4), picked by focus. For example, with 20 items and
		// focus 17, p = 1 and len = 20 - 16 = 4.
		int len = (itemList.length - p * 16) < count ? (itemList.length - p * 16)
				: count;
		for (int i = 0; i < len; i++) {
			short[] s = item.get(itemList[p * 16 + i]);
			int id = Engine.getID(s[1]);
			byte t = ((Consumable) Engine.consum[id]).icon;
			int n = s[2];
			Tools.addGridImage(11, 21, i % col * 51 + x - 9, i / col * 52
					+ y - 6, 18, 1, id, 0, (byte) 0, (byte) 0, layer);
			Tools.addNum(n, 11, 18, i % col * 51 + x + 29, i / col * 52 + y
					+ 31, 11, 1, (byte) 8, layer);
			if (focus == p * 16 + i && GCanvas.gameStatus == 47) {
				drawUpString(utilDis, x - 47, y + 213, 250,
						74, 7, layer);
			}
		}
	}

	private static void drawMedicineDis(Consumable s, int x, int y, int width,
			int height, int layer) {
		Tools.addMask(x, y, width, height, 170, layer);
		Tools.addString(s.name, x + width / 2, y + 3, (byte) 3, 0xffffffff,
				layer, 20);
		drawLeftString(utilDis, x + 10, y + 20, width - 20, 17, layer);
	}

	private static void drawMedicinePaging(int x, int y, int layer) {
		// 绘制翻页
		for (int i = 0; i < 7; i++) {
			Tools.addImage(11, 29, x + 168, y + 62 + i * 12, 7, 1, 5,
					12, (byte) 0, (byte) 0, layer);
		}
		Tools.addImage(11, 29, x + 168, y + 50, 7, 0, 5, 13, (byte) 0,
				(byte) 0, layer);
		Tools.addImage(11, 29, x + 168, y + 140, 7, 0, 5, 13, (byte) 0,
				(byte) 2, layer);
		Tools.addImage(11, 29, x + 167, y + 55 + focus / 42 * 28, 0, 2, 7, 8,
				(byte) 0, (byte) 0, layer);
	}

	public static void slcFighterDraw() {
		int x = Map.setOffX + 160 - 125, y = Map.setOffY + 230, layer = 10003;
		for (int i = 0; i < Engine.roleTeam.length; i++) {
			Fighter f = Engine.role[Engine.roleTeam[i]];
			Tools.addImage(11, 103, x + 87 * i, y, (byte) 0, (byte) 0, layer);// 角色底
			Tools.addImage(11, 105, x + 87 * i + 43, y + 14, GameUI.slcFighterName[f.type],
					 (byte)4,(byte) 0, layer + 1);// 名字
			// 角色血
			slcFighterHpAndMp(f, x + 87 * i - (640 - 498), y - 47, layer);
		}
		Tools.addImage(11, 104, x - 5 + targetIndex * 87, y - 2, (byte) 0,
				(byte) 0, layer);
	}

	private static void slcFighterHpAndMp(Fighter f, int x, int y, int layer) {
		// Bar widths scale to 83 px, e.g. hp 50 of 100 gives 41. hp_max and mp_max must be nonzero
		// or this divides by zero.
		Tools.addImage(11, 84, x + 145, y + 87, 0, 0,
				f.hp * 83 / f.hp_max, 12, (byte) 0, (byte) 0, layer);// 绘制血
		Tools.addImage(11, 84, x + 145, y + 107, 0, 12, f.mp * 83
				/ f.mp_max, 12, (byte) 0, (byte) 0, layer);// 绘制魔
		Tools.addNum(f.hp, 11, 18, x + 181, y + 79, 11, 1, (byte) 6,
				layer);
		Tools.addImage(11, 18, x + 183, y + 79, 80, 0, 8, 11, (byte) 0,
				(byte) 0, layer);
		Tools.addNum(f.hp_max, 11, 18, x + 192, y + 79, 11, 1, (byte) 0,
				layer);
		// mp
		Tools.addNum(f.mp, 11, 18, x + 181, y + 99, 11, 1, (byte) 6,
				layer);
		Tools.addImage(11, 18, x + 183, y + 99, 80, 0, 8, 11, (byte) 0,
				(byte) 0, layer);
		Tools.addNum(f.mp_max, 11, 18, x + 192, y + 99, 11, 1, (byte) 0,
				layer);
	}

	public static void slcNumDraw() {
		int w = 180, h = 60;
		int x = Map.setOffX + 160 - w / 2;
		int y = Map.setOffY + (480 - h) / 2;
		int layer = 10001;
		Tools.addMask(x, y, w, h, 170, layer);
		Tools.addRect(x + (w - h) / 2, y + 1, h, h - 2, true, (byte) 0,
				0xff014461, layer);
		Tools.addImage(11, 9, w / 2 + x - 10, y + 35, (byte) 6, (byte) 0,
				layer);
		Tools.addImage(11, 9, w / 2 + x + 10, y + 35, (byte) 0, (byte) 1,
				layer);
		Tools.addString("数量", x + w / 2, y + 13, (byte) 3, 0xffffffff, layer,
				20);
		Tools.addNum(num, 11, 19, x + w / 2, y + 36, 10, 1, (byte) 3, layer);
	}

	public static void slcNumCtrl(int k) {
		switch (k) {
		case -3:
			// Left wraps to max when num is 1, so the count cycles within 1..max; a num outside
			// that range will step out of it rather than be clamped.
			num = (num == 1) ? max : --num;
			break;
		case -4:
			// Right wraps back to 1 when num reaches max. If max is 1, num stays at 1.
			num = (num == max) ? 1 : ++num;
			break;
		case -5:
		case -6:// 确定键
			// This uses focus as an index into itemList, so focus must lie inside the list when
			// confirm is pressed; it is reset to 0 just below, after the item has been read.
			short[] temp = item.get(itemList[focus]);
			addCrude = temp;
			if (slcAdd == 10) {
				GCanvas.setST((byte) 79);
				firstStair = 2;
			} else {
				GCanvas.setST((byte) 86);
				firstStair = 1;
			}
			slcM = 0;
			focus = 0;
			break;
		case -7:
		case -11:
			num = 1;
			max = 1;
			GCanvas.setST((byte) 82);
			break;
		default:
			break;
		}
	}

	private static void equipDraw(int x, int y, int layer) {

		Tools.addImage(11, 100, Map.setOffX, Map.setOffY, (byte) 0,
				(byte) 0, layer - 1);

		drawDeityRect(x + 3, y, layer);
		Tools.addImage(11, 96, x + 202, y, (byte) 0, (byte) 0, layer);
		Tools.addImage(11, 96, x + 202, y + 153, (byte) 0, (byte) 3, layer);
		drawDeity(x, y, layer);// 绘制宝物
		drawEquip(x, y, layer);// 绘制装备
		drawEquipRect(x, y, layer);// 绘制矩形
		drawUserChoice(x, y, layer);// 绘制使用，取消按钮
	}

	private static void drawDeity(int x, int y, int layer) {
		if (deityList == null)
			return;
		for (int i = 0; i < deityList.length; i++) {
			int id = Engine.getID(item.get(deityList[i])[1]);
			Equipment deity = Engine.equip[id];
			Tools.addGridImage(11, 41, x - 36 + i % 2 * 72, i / 2
					* 73 + y - 5, 2, 3, deity.icon % 2, deity.icon / 2,
					(byte) 0, (byte) 0, layer);
			// Statuses 46 and 78 suppress the item description for both treasures and equipment.
			boolean status = GCanvas.gameStatus != 46
					&& GCanvas.gameStatus != 78;
			if (slcDeity == i && status) {
				drawItemDis(x - 33, y + 213, 252, 76, 5, layer + 3);
			}
		}
	}

	private static void drawEquipPaging(int x, int y, int layer) {
		// 绘制翻页
		for (int i = 0; i < 7; i++) {
			Tools.addImage(11, 29, x + 168, y + 62 + i * 12, 7, 1, 5,
					12, (byte) 0, (byte) 0, layer);
		}
		Tools.addImage(11, 29, x + 168, y + 50, 7, 0, 5, 13, (byte) 0,
				(byte) 0, layer);
		Tools.addImage(11, 29, x + 168, y + 140, 7, 0, 5, 13, (byte) 0,
				(byte) 2, layer);
		// Same thumb as drawPaging, but it steps every 24 of slcEquip.
		Tools.addImage(11, 29, x + 167, y + 55 + slcEquip / 24 * 28, 0, 2, 7, 8,
				(byte) 0, (byte) 0, layer);
	}

	private static void drawDeityRect(int x, int y, int layer) {
		if (slcDeity > -1 && GCanvas.gameStatus != 32) {
			Tools.addImage(11, 108, x - 43 + slcDeity % 2 * 72, y - 9
					+ slcDeity / 2 * 73, (byte) 0, (byte) 0, layer);
		}
	}

	private static void drawEquipRect(int x, int y, int layer) {
		if (slcEquip > -1 && GCanvas.gameStatus != 32) {
			// slcEquip % 8 maps the selection onto a cell of the current 8-cell page, so the frame
			// lines up with drawEquip's paging.
			drawFlashFocus(slcEquip % 2 * 52 + x + 96, slcEquip % 8 / 2 * 52 + y
					- 9, layer + 1);
		}
	}

	private static void drawEquip(int x, int y, int layer) {
		// 绘制装备列表
		if (itemList == null || itemList.length < 1)
			return;
		int col = 2, row = 4;
		int count = col * row;
		int p = slcEquip / count;
		// The equipment page holds 2x4 = 8 cells picked by slcEquip. For example, 11 items and
		// slcEquip 9 give p = 1 and len = 3.
		int len = (itemList.length - p * 8) < count ? (itemList.length - p * 8)
				: count;
		for (int i = 0; i < len; i++) {
			short[] s = item.get(itemList[p * 8 + i]);
			int id = Engine.getID(s[1]);
			Equipment sm = Engine.equip[id];
			int t = sm.icon;
			short n = s[2];
			Tools.addGridImage(11, 22, i % col
					* 52 + x + 104, i / col
					* 52 + y, 18, 1, t, 0, (byte) 0, (byte) 0, layer);
			boolean status = GCanvas.gameStatus != 46
					&& GCanvas.gameStatus != 78;
			if (slcEquip == p * 8 + i && status) {
				drawItemDis(x - 33, y + 213, 252, 76, 5, layer + 3);
			}
		}
	}

	public static void talentHeadCtrl(int[] pos) {
		if (comparePosition(menuReturn, pos)) {
			roleIndex = 0;
			GCanvas.setST((byte) 3);
		}
		// 触屏模式下没有按键输入
		int key = -100;
		int len = Engine.roleTeam.length;
		switch (key) {
		case -3:
			roleIndex = (roleIndex == 0) ? 0 : --roleIndex;
			break;
		case -4:
			roleIndex = (roleIndex == len - 1) ? (len - 1) : ++roleIndex;
			break;
		case -6:
		case -5: {
			Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
			Talent t = f.talent[0];
			updateTalentDis(t);
			GCanvas.setST((byte) 64);
			updateActionDis(64);
			break;
		}
		case -11:
		case -7:
			roleIndex = 0;
			GCanvas.setST((byte) 3);
			break;
		}
	}

	public static void talentCtrl(int[] pos) {
		int len = talentCell.length;
		int roleLen = Engine.roleTeam.length;
		if (comparePosition(menuReturn, pos)) {
			roleIndex = 0;
			focus = 0;
			talentFlag = 0;
			dis = null;
			if (GCanvas.gameStatus == 64) {
				GCanvas.setST((byte) 3);
			} else {
				slcM = 0;
				nextStatus = 7;
				Engine.me.sourceManager((byte) 10, nextStatus);
			}
			return;
		}
		for (int i = 0; i < talentRole.length; i++) {
			if (comparePosition(talentRole[i], pos)) {
				switch (i) {
				case 0:
					roleIndex = 0;
					break;
				case 1:
					// Slots 1 and 2 are ignored (the method returns) when the team has too few
					// members, so roleIndex never goes past roleTeam.
					if (roleLen - 1 > 0) {
						roleIndex = 1;
					} else {
						return;
					}
					break;
				case 2:
					if (roleLen - 2 > 0) {
						roleIndex = 2;
					} else {
						return;
					}
					break;
				}
				talentFlag = 0;
				focus = 0;
			}

		}
		for (int i = 0; i < len; i++) {
			if (comparePosition(talentCell[i], pos)) {
				focus = i;
				// A cell only opens the upgrade prompt on a second tap, when the tapped index
				// equals the index remembered from the previous tap in talentFlag; the first tap
				// just moves focus.
				if (talentFlag == focus) {
					Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
					Talent t = f.talent[focus];
					// isSummit is true while the talent can still level up (level below levMax),
					// so its negation is the "already at max level" case.
					boolean isSummit = t.level < t.levMax;
					if (!isSummit) {
						overTitle = "";
						overInfo = "该技能已到达最高级！";
						GCanvas.setST((byte) 77);
					} else {
						// Status 64 leads to prompt 69 and any other status leads to 89;
						// talentSlcCtrl uses 69 to decide whether cancel goes back to 64 or to 81.
						if (GCanvas.gameStatus == 64)
							GCanvas.setST((byte) 69);
						else {
							GCanvas.setST((byte) 89);
						}
					}

				}
				talentFlag = focus;
			}
		}
		// This runs on every touch, so the description always follows the current role and focus,
		// even when nothing was hit.
		Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
		Talent t = f.talent[focus];
		updateTalentDis(t);
	}

	public static void talentSlcCtrl(int[] pos) {
		Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
		Talent t = f.talent[focus];
		for (int i = 0; i < upgradeTalentYesOrNo.length; i++) {
			if (comparePosition(upgradeTalentYesOrNo[i], pos)) {
				switch (i) {
				case 0:
					talentLevUp(f, t);
					GCanvas.setST((byte) 77);
					break;
				case 1:
					if (GCanvas.gameStatus == 69) {

						GCanvas.setST((byte) 64);
					} else {

						GCanvas.setST((byte) 81);
					}
					break;
				}
			}
		}

	}

	static void talentLevUp(Fighter f, Talent t) {
		short needId = t.needSkill;
		// A needSkill of 99 marks "no prerequisite". In that case the lookup below falls back to
		// Engine.talent[focus] only so it has some object; lvEnough is forced true.
		boolean isHasNeedSkill = (needId != 99);
		Talent tNeed = Engine.talent[isHasNeedSkill ? needId : focus];
		int preLv = tNeed.level;
		// The prerequisite has to be at its full levMax, not just learned.
		boolean lvEnough = isHasNeedSkill ? preLv >= tNeed.levMax : true;
		boolean isSummit = t.level < t.levMax;
		boolean hasPoint = f.point >= t.needPoint;
		// The checks run in a fixed order: prerequisite first, then max level, then points. Only
		// the first failure sets overInfo, and the talent and points change only when all three
		// pass.
		if (!lvEnough) {
			overTitle = "";
			overInfo = "需要：" + tNeed.name + tNeed.levMax + "级";
		} else {
			if (!isSummit) {
				overTitle = "";
				overInfo = "该技能已到达最高级！";
			} else {
				if (!hasPoint) {
					overTitle = "";
					overInfo = "天赋点不足！";
				} else {
					overTitle = "";
					overInfo = "加点成功！";
					// 成功加点。天赋数值改变
					f.point -= t.needPoint;
					t.level += 1;
					Engine.updateTalent(f);
					time = 50;
				}
			}
		}

	}

	public static void talentOverCtrl(int[] pos) {
		int[] posReturn = { 0, 0, 320, 480 };
		// The whole 320x480 screen counts as the target, so any touch closes the message and
		// returns to lastStatus.
		if (comparePosition(posReturn, pos)) {
			GCanvas.setST(GCanvas.lastStatus);
		}
	}

	public static void taskCtrl(int[] pos) {
		int len = task.length;
		int taskLen = allTaskArray.length;
		if (comparePosition(menuReturn, pos)) {
			firstStair = 0;
			focus = 0;
			utilDis = new char[2][];
			page = 0;
			if (GCanvas.gameStatus == 66) {
				GCanvas.setST((byte) 3);
			} else {
				slcM = 0;
				GCanvas.setST((byte) 7);
			}
			return;
		}

		for (int i = 0; i < mainOrBranchTaskArray.length; i++) {
			if (comparePosition(mainOrBranchTaskArray[i], pos)) {
				focus = 0;
				page = 0;
				firstStair = i;
				// Tab 0 loads task list 0 and every other tab loads list 1. Page and focus are
				// reset so they can't point past the new list.
				task = Task.initTask(firstStair == 0 ? 0 : 1);
			}
		}
		for (int i = 0; i < taskUpAndDownArray.length; i++) {
			if (comparePosition(taskUpAndDownArray[i], pos)) {
				focus = 0;
				switch (i) {
				case 0:
					if (page != 0) {
						page--;
					}
					break;
				case 1:
					// Paging assumes 5 tasks per page. With exactly 10 tasks, len / 5 = 2 still
					// allows a third, empty page.
					if (page < len / 5)
						page++;
					break;
				}

			}
		}
		for (int i = 0; i < taskLen; i++) {
			if (comparePosition(allTaskArray[i], pos)) {
				focus = i;
			}
		}
		upDateTaskDis();

	}

	

}
