package com.alnebex.xd_jpqk;
import java.util.ArrayList;

public class GameUI {
	static private int posx = 65;
	static private int posy = 135;

	static String[] dis;
	static int focus = 0;
	static int equipIndex;
	static int roleIndex = 0;
	static boolean isIn;

	static ArrayList<short[]> item;
	static short[] itemList;
	static int itemFirst;
	static int itemIndex;
	static int replaceIndex;
	static int record;
	static int taskType;
	static int page;
	static short num;

	static byte skillNext;
	static byte[] iSkillCost;
	static byte[] pSkillCost;

	static boolean isSaving;
	static int recordIndex;
	static String filename;
	static String filename_2;

	/**
	 * The key codes move the cursor over a five-slot layout. Slots 0–3 form a two-by-two grid and
	 * slot 4 sits on its own row; vertical moves wrap between the top row and slot 4.
	 */
	static void equipmentSelectCtrl(int key) {
		switch (key) {
		case -4: {
			switch (equipIndex) {
			case 0:
			case 2:
				equipIndex++;
				break;
			case 1:
			case 3:
			case 4:
				equipIndex--;
				break;
			default:
				break;
			}
			upDateEquipDis();
		}
			break;
		case -3: {
			switch (equipIndex) {
			case 0:
			case 2:
				equipIndex++;
				break;
			case 1:
			case 3:
				equipIndex--;
				break;
			case 4:
				equipIndex -= 2;
				break;
			default:
				break;
			}
			upDateEquipDis();
		}
			break;
		case -2: {
			switch (equipIndex) {
			case 0:
			case 1:
				equipIndex += 2;
				break;
			case 2:
			case 3:
				equipIndex = 4;
				break;
			case 4:
				equipIndex = 0;
				break;
			default:
				break;
			}
			upDateEquipDis();
		}
			break;
		case -1: {
			switch (equipIndex) {
			case 0:
			case 1:
				equipIndex = 4;
				break;
			case 2:
			case 3:
				equipIndex -= 2;
				break;
			case 4:
				equipIndex = 2;
				break;
			default:
				break;
			}
			upDateEquipDis();
		}
			break;
		// Confirm maps the equipment slot to the type passed to getEquipList: slot 0 gives type 1
		// for the third team member and 0 otherwise, slots 1 and 2 give 2 and 3, slot 3 gives 5,
		// and slot 4 stays 4.
		case -6:
		case -5: {
			int tempType;
			if (equipIndex == 0) {
				if (roleIndex == 2) {
					tempType = 1;
				} else {
					tempType = 0;
				}
			} else if (equipIndex == 1 || equipIndex == 2) {
				tempType = equipIndex + 1;
			} else if (equipIndex == 3) {
				tempType = equipIndex + 2;
			} else {
				tempType = equipIndex;
			}
			GameUI.init(Engine.bag, Engine.getEquipList(new byte[] { (byte) tempType }), true);
			GameUI.upDateItemDis();
			replaceIndex = 0;
			isIn = true;
			GCanvas.setST((byte) 38);
		}
			break;
		case -7:
			GCanvas.setST((byte) 36);
			break;
		default:
			break;
		}
	}

	private static void upDateEquipDis() {
		// Slots outside the fighter's itemData, or empty slots, clear the description text.
		Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
		if (equipIndex >= f.itemData.length || f.itemData[equipIndex] == null) {
			dis = null;
		} else {
			short[] ss = new short[3];
			ss[1] = Engine.getIndex(1, f.itemData[equipIndex][0]);
			ss[2] = 1;
		}
	}

	/**
	 * Walks the cost table in order, spending points on each level; the fighter's level ends at
	 * the count of levels fully paid, and skillNext holds the points still missing for the first
	 * level that could not be paid. Example: costs {2,3,5} with 6 points gives level 2 and
	 * skillNext 4. If no level is affordable, the level field is left unchanged rather than reset
	 * to 0.
	 */
	static void updateSkill(Fighter f, int type) {
		skillNext = 0;
		if (type == 0) {
			int point = f.iPoint;
			for (int i = 0; i < iSkillCost.length; i++) {
				if (iSkillCost[i] > point) {
					skillNext = (byte) (iSkillCost[i] - point);
					break;
				}
				point -= iSkillCost[i];
				f.iSkill = (byte) (i + 1);
			}
		} else if (type == 1) {
			int point = f.pPoint;
			for (int i = 0; i < pSkillCost.length; i++) {
				if (pSkillCost[i] > point) {
					skillNext = (byte) (pSkillCost[i] - point);
					break;
				}
				point -= pSkillCost[i];
				f.pSkill = (byte) (i + 1);
			}
		}
	}

	static void drawMaintask(int x, int y) {
		int size = 20;
		if (GCanvas.gameStatus != 3) {			
		Tools.addImage(11, 8, x + 103, y + 84, (byte) 2, (byte) 0,10001);// taskticon
		}
		Tools.addImage(11, 71, x + 12, y + 62, 0, 0, 145, 24, (byte) 0, (byte) 0,10000);// infobarmax
		drawInfoBG(x + 7, y + 105, 162, 77);
		// The first entry of the list is used as the main task; nothing is drawn when the list is
		// empty or taskType is -1.
		if (itemList != null && itemList.length>0&& taskType != -1) {
			short[] ss = item.get(itemList[0]);
			String title = "";
			Tools.addString(title, x + 17, y + 66, (byte) 0, -8113898, 10000, size);
			drawUtilDis(x + 10, y + 110, 150, 75);
		}
	}

	static void drawunMaintask(int x, int y) {
		int size = 20;
		Tools.addImage(11, 71, x + 14, y + 56 + (itemIndex - itemFirst) * 29,
				0, 47,113, 20, (byte) 0, (byte) 0,10000);
		Tools.addImage(11, 8, x + 103, y + 77 + (itemIndex - itemFirst) * 29, (byte) 2, (byte) 0,10001);// taskticon

		// Three rows are visible at a time, starting from itemFirst, and the highlight is offset
		// by itemIndex - itemFirst rows of 29 pixels each.
		for (int i = 0; i < 3; i++) {
			int k = itemFirst + i;
			Tools.addImage(11, 71, x + 12, y + 54 + i * 29, 0, 0, 145, 24, (byte) 0, (byte) 0,10000);
			if (k < itemList.length) {
				short[] temp = item.get(itemList[k]);
				String title = "";

				if (Task.taskState[temp[1]] == 3) {//加个对号
					Tools.addImage(11, 57, x + 125, y + 52 + i * 29, (byte) 0, (byte) 0,10000);
				}
				Tools.addString(title, x + 17,  i * 29 + (y + 58), (byte) 0,
						k == itemIndex ? -71 : -8113898,10000, size);

			}
		}

		drawInfoBG(x + 7, y + 137, 162, 46);
		drawUtilDis(x + 10, y + 140, 150, 45);
	}

	static void drawZhuorZhi(int x, int y, int index) {
		int[][] array = { { 0, 0, 76, 12 }, { 76, 0, 63, 12 }, { 0, 12, 76, 12 }, { 76, 12, 63, 12 } };
		switch (index) {
		case 0:
			Tools.addImage(11, 26, x + 12, y + 35, array[0], (byte) 0, (byte) 0,10000);
			Tools.addImage(11, 26, x + 97, y + 35, array[3], (byte) 0, (byte) 0,10000);
			break;
		case 1:
			Tools.addImage(11, 26, x + 12, y + 35, array[1], (byte) 0, (byte) 0,10000);
			Tools.addImage(11, 26, x + 97, y + 35, array[2], (byte) 0, (byte) 0,10000);
			break;
		default:
			Tools.addImage(11, 26, x + 12, y + 35, array[1], (byte) 0, (byte) 0,10000);
			Tools.addImage(11, 26, x + 97, y + 35, array[3], (byte) 0, (byte) 0,10000);
			break;
		}
		Tools.addImage(11, 10, x + 8, y + 50, (byte) 0, (byte) 0,10000);
		Tools.addImage(11, 10, x + 83, y + 50, (byte) 0, (byte) 1,10000);
	}

	/**
	 * Draws the level with fixed-width glyph cells, where glyph index n - 1 stands for digit n and
	 * glyph 9 is used as the tens marker. Values up to 10 use one glyph, 11–19 use two, and larger
	 * values use two or three depending on whether the value is a whole multiple of ten. Example:
	 * 35 draws glyphs 2, 9 and 4 stacked vertically.
	 */
	static void drawLevNum(int x, int y, int num) {

		if (num <= 10)
			Tools.addNum(num - 1, 11, 60, x, y + 16, 10, 0, (byte) 0, 10000);
		else if (num < 20) {
			Tools.addNum(9, 11, 60, x, y + 8, 10, 0, (byte) 0, 10000);
			Tools.addNum(num % 10 - 1, 11, 60, x, y + 24, 10, 0, (byte) 0, 10000);
		} else {
			if (num % 10 == 0) {
				Tools.addNum(num / 10 - 1, 11, 60, x, y + 8, 10, 0, (byte) 0, 10000);
				Tools.addNum(9, 11, 60, x, y + 24, 10, 0, (byte) 0, 10000);
			} else {
				Tools.addNum(num / 10 - 1, 11, 60, x, y, 10, 0, (byte) 0, 10000);
				Tools.addNum(9, 11, 60, x, y + 16, 10, 0, (byte) 0, 10000);
				Tools.addNum(num % 10 - 1, 11, 60, x, y + 32, 10, 0, (byte) 0, 10000);
			}
		}
	}

	static int time;

	private static void drawBattleUIBg(int x, int y, int layer) {
		for (int i = 0; i < 3; i++)
			Tools.addImage(11, 63, Map.setOffX + 91 * i, Map.setOffY + 270, (byte) 2, (byte) 0, 0);
		drawMiniUIBg(x, y, layer);
	}

	private static void drawMiniUIBg(int x, int y, int layer) {
		/* 主窗口 */
		Tools.addRect(x + 5, y + 5, 145, 160, true, (byte) 0, -8090470, layer);
		Tools.addImage(11, 3, x + 80, y + 87 + 8, 15, 0, 99, 71, (byte) 2, (byte) 1, layer);
		Tools.addImage(11, 3, x + 80, y + 87 + 8, 15, 0, 99, 71, (byte) 8, (byte) 0, layer);
		Tools.addImage(11, 3, x + 80, y + 87 + 8, 15, 0, 99, 71, (byte) 6, (byte) 2, layer);
		Tools.addImage(11, 3, x + 80, y + 87 + 8, 15, 0, 99, 71, (byte) 0, (byte) 3, layer);
		Tools.addImage(11, 37, x + 80, y + 63, 0, 0, 67, 29, (byte) 8, (byte) 0, layer);
		Tools.addImage(11, 37, x + 80, y + 63, 0, 0, 67, 29, (byte) 2, (byte) 1, layer);
		Tools.addImage(11, 37, x + 80, y + 92, 0, 0, 67, 29, (byte) 6, (byte) 2, layer);
		Tools.addImage(11, 37, x + 80, y + 92, 0, 0, 67, 29, (byte) 0, (byte) 3, layer);
		Tools.addImage(11, 38, x + 80, y + 63, 0, 0, 67, 29, (byte) 6, (byte) 0, layer);
		Tools.addImage(11, 38, x + 80, y + 63, 0, 0, 67, 29, (byte) 0, (byte) 1, layer);
		Tools.addRect(x + 80 - 67, y + 125, 134, 35, true, (byte) 0, 0xFF000000, layer);

		/* 上下短线 */
		Tools.addRect(x + 105, y + 2, 16, 1, true, (byte) 0, 0xFFFFFFFF, layer);
		Tools.addRect(x + 105, y + 3, 16, 1, true, (byte) 0, 0xFF505050, layer);
		Tools.addRect(x + 105, y + 4, 16, 4, true, (byte) 0, 0xFF000000, layer);
		Tools.addRect(x + 41, y + 174 - 4, 80, 1, true, (byte) 0, 0xFFFFFFFF, layer);
		Tools.addRect(x + 41, y + 174 - 5, 80, 1, true, (byte) 0, 0xFF505050, layer);
		Tools.addRect(x + 41, y + 174 - 9, 80, 4, true, (byte) 0, 0xFF000000, layer);

		/* 侧边长线 */
		Tools.addImage(11, 8, x, y + 87, 0, 0, 41, 87, (byte) 2, (byte) 1, layer);
		Tools.addImage(11, 8, x, y + 87, 0, 127, 41, 87, (byte) 0, (byte) 1, layer);
		Tools.addImage(11, 8, x + 160, y + 87, 0, 0, 41, 87, (byte) 8, (byte) 0, layer);
		Tools.addImage(11, 8, x + 160, y + 87, 0, 127, 41, 87, (byte) 6, (byte) 0, layer);

		/* 弯 */
		Tools.addImage(11, 4, x + 1, y - 11, (byte) 0, (byte) 0, layer);

		/* 小头像 */
		int i = -1;
		switch (Battle.curSt) {
		case 5:
			i = 6;
			break;
		case 7:
			i = 8;
			break;
		case 9:
			i = 7;
			break;
		default:
			if (GCanvas.gameStatus == 53 || GCanvas.gameStatus == 54)
				i = 7;
			break;
		}
		if (i == -1)
			i = 5;
		Tools.addGridImage(11, 15, x + 8, y, 11, 1, i, 0, (byte) 0, (byte) 0, layer);
	}

	private static void drawBattleMoney(int gold, int x, int y, int layer) {

		Tools.addGridImage(11, 69, x + 80, y + 9, 2, 1, 1, 0, (byte) 0, (byte) 0, layer);
		Tools.addNum(gold, 11, 18, x + 145, y + 15, 10, 1, (byte) 6, layer);
	}

	private static void drawBattlePaging(int x, int y, int layer) {

		for (int i = 0; i < 4; i++) {
			Tools.addImage(11, 29, x + 138, y + 55 + i * 12, 7, 1, 5, 12, (byte) 0, (byte) 0, layer);//灰色1
		}
		Tools.addImage(11, 29, x + 138, y + 43, 7, 0, 5, 13, (byte) 0, (byte) 0, layer);//上红箭头
		Tools.addImage(11, 29, x + 138, y + 115, 7, 0, 5, 13, (byte) 2, (byte) 2, layer);//下红箭头
		// Each page holds 16 entries, and the marker moves down 31 pixels per page.
		Tools.addImage(11, 29, x + 137, y + 44 + focus / 16 * 31, 0, 2, 7, 8, (byte) 0, (byte) 0, layer);
	}

	private static void drawBattleFocus(int x, int y, int layer) {
		// The focus wraps within a 4 by 4 page: the column is focus % 4 and the row is (focus %
		// 16) / 4. Example: focus 21 lands on page 1, row 1, column 1.
		Tools.addImage(11, 114, (focus % 4) * 51 + x + 58, ((focus % 16) / 4) * 52 + y + 119, (byte) 0, (byte) 0, layer);
	}

	private static void drawBattleSp(int sp, int maxSp, int x, int y, int layer) {
		Tools.addNum(sp, 11, 18, x + 241, y + 76, 10, 0, (byte) 6, layer);
		Tools.addGridImage(11, 18, x + 243, y + 76, 11, 1, 10, 0, (byte) 3, (byte) 0, layer);
		Tools.addNum(maxSp, 11, 18, x + 244, y + 76, 10, 0, (byte) 0, layer);
	}

	static void battleSkillDraw(Fighter f) {
		maskBg();
		int x = Map.setOffX, y = Map.setOffY, layer = 11;

		Tools.addImage(layer,  111, x, y, (byte) 0, (byte) 0,10000);
		/* 上下按钮 */
		Tools.addImage(11, 96, x + 264, y + 120, (byte) 0, (byte) 0, 10000);
		Tools.addImage(11, 96, x + 264, y + 300, (byte) 0, (byte) 3, 10000);

		drawBattleSp(f.mp, f.mp_max, x, y, 10000);

		int len;
		if (itemList == null)
			len = 0;
		else
			len = itemList.length;

		// Shows the five-entry page that contains itemIndex; index % 5 gives the row, so the name
		// lines up with its icon.
		for (int i = 0; i < 5; i++) {
			int index = (itemIndex / 5) * 5 + i;
			boolean onFocus = false;
			if (index == itemIndex) {
				onFocus = true;
			}
			if (index < len) {
				Skill skill = Engine.sk[itemList[index]];
				Tools.addGridImage(11, 42, x + 45, y + 121 + (i * 44), 2, 4, 0, skill.icon, (byte) 0, (byte) 0, 10000);
				int size = 20;
				Tools.addString(skill.name, x + 173, y + 144 + (index % 5) * 44, (byte) 3, onFocus ? -1 : -16777216, 10001, size);
			}
		}
		Tools.addImage(11,  110, x + 86, ((itemIndex) % 5) * 44 + (y + 120),(byte) 0, (byte) 0, 10000);
		Tools.addRect(x + 43, (itemIndex) % 5 * 44 + y + 120, 34, 34, false, (byte) 0, 0xffffa200, 10000);//深黄框
		Tools.addRect(x + 45, (itemIndex) % 5 * 44 + y + 122, 30, 30, false, (byte) 0, 0xffffF000, 10000);//浅黄框

		drawUtilDis(x + 28, y + 348, 252, 76, 6);// description
	}

	static void battleSkillCtrl(Fighter f, int key) {
		int len;
		if (itemList == null)
			len = 0;
		else
			len = itemList.length;
		// Up and down stop at the list ends rather than wrapping. With an empty list, down sets
		// itemIndex to -1.
		switch (key) {
		case -2:
			itemIndex = itemIndex == len - 1 ? len - 1 : itemIndex + 1;
			updateSkillDis(f);
			break;
		case -1:
			itemIndex = itemIndex == 0 ? 0 : itemIndex - 1;
			updateSkillDis(f);
			break;
		}
	}

	static void battleItemDraw() {
		maskBg();
		int x = Map.setOffX, y = Map.setOffY;
		int len = itemList.length;

		Tools.addImage(11, 113, x, y, (byte) 0, (byte) 0, 10000);
		Tools.addNum(Engine.money, 11, 18, x + 270, y + 74, 10, 1, (byte) 6, 10000);

		// Draws only the entries on the page that holds focus, and stops at the end of the list.
		for (int i = 0; i < 16 && focus / 16 * 16 + i < len; i++) {
			short[] temp = item.get(itemList[(focus / 16) * 16 + i]);
			int sx = (i % 4) * 51 + x + 67;
			int sy = (i / 4) * 52 + y + 128;
			int id = Engine.getID(temp[1]);
			int num = temp[2];
			Tools.addGridImage(11, 21, sx, sy, 18, 1, ((Consumable) Engine.consum[id]).icon, 0, (byte) 0, (byte) 0, 10000);
			Tools.addNum(num, 11, 18, sx + 39, sy + 38, 11, 0, (byte) 8, 10000);
		}

		drawBattleFocus(x, y, 10001);
		drawUtilDis(x + 28, y + 348, 252, 76, 6);
	}

	static void battleBuyDraw() {
		maskBg();

		int x = Map.setOffX, y = Map.setOffY;
		int len = itemList.length;
		int layer = 10000;

		Tools.addImage(11, 115, x, y, (byte) 0, (byte) 0, 10000);
		Tools.addNum(Engine.money, 11, 18, x + 270, y + 74, 10, 1, (byte) 6, 10000);
		drawBattleFocus(x, y, layer);

		// This screen shows at most 12 cells per page, while paging still steps by 16.
		for (int i = 0; i < 12 && focus / 16 * 16 + i < len; i++) {
			short[] temp = item.get(itemList[(focus / 16) * 16 + i]);
			int sx = (i % 4) * 51 + x + 67;
			int sy = (i / 4) * 52 + y + 128;
			int id = Engine.getID(temp[1]);
			short num = temp[2];
			Tools.addGridImage(11, 21, sx, sy, 18, 1, ((Consumable) Engine.consum[id]).icon, 0, (byte) 0, (byte) 0, layer);
		}

		drawUtilDis(x + 28, y + 348, 252, 76, 6);
	}

	static void recordDraw() {
		int x = Map.setOffX + posx;
		int y = Map.setOffY + posy;
		int tx, ty;
		int tw = 260;
		int th = 153;
		int offY = 159;// 窗口间距
		Tools.addImage(11, 91, Map.setOffX, Map.setOffY, (byte) 0, (byte) 0, 9999);
		tx = x + 95 - tw / 2 - 1;
		ty = y - 32;

		int size = 20;
		for (int i = 0; i < Record.RECORDMAX; i++) {
			boolean isSelect = (i == record);
			Tools.addRoundRect(tx, offY * i + ty, tw, th, 4, 4, true, (byte) 0, isSelect ? 0xff002659
					: 0xff014461, 10000);
			if (isSelect) {
				Tools.addRoundRect(tx + 2, offY * i + (ty + 2), 256, 149, 4, 4, false, (byte) 0, 0xfffff177,10000);
			}

			// A first save-time field of 0 marks the slot as empty.
			if (Record.saveTime[i][0] == 0) {
				String str = "无记录";
				Tools.addString(str, tx + tw / 2, offY * i + (th / 2 + ty), (byte) 4, 0xffffffff,10000, size);
			} else {
				drawsaveContent(tx + 3, ty + 28, i);
			}
		}

		if (GameUI.isSaving) {
			int loadW = 200;
			Tools.addRect(x + 95 - loadW / 2 - 22, y + 210+96, loadW, 8, true, (byte) 2, 0xffC3883B, 10000);
			// The bar width grows with recordIndex from 0 to 20, so it spans the full (loadW - 4)
			// pixels on the twentieth step; at 10 it is 98 of 196 pixels.
			Tools.addRect(x + 95 - loadW / 2 + 2 - 22, y + 210+94, (loadW - 4) * recordIndex / 20, 4, true, (byte) 2, 0xff482300, 10000);
			// Saving is spread across frames: each draw call writes one chunk, numbered by
			// recordIndex, to the file for the selected slot. Slots other than 0 and 1 write no
			// game file, but the text file below is still written each frame.
			if (record == 0)
				Record.writeDB(filename, record, recordIndex);
			else if (record == 1)
				Record.writeDB(filename_2, record, recordIndex);
			Record.writeSmsDB("songgeppdata_xd1.txt");
			recordIndex++;
			// After chunk 20 has been written, the counter resets and saving stops, so a save
			// always takes 21 frames.
			if (recordIndex > 20) {
				recordIndex = 0;
				GameUI.isSaving = false;
			}
		}
	}

	static void drawsaveContent(int x, int y, int recordIndex) {

		int size = 20;
		// Each slot's panel is 159 pixels below the one before it, the same as offY in recordDraw,
		// so every y position here adds recordIndex * 159.
		for (int i = 0; i < Record.saveTeam[recordIndex].length; i++) {
			Tools.addGridImage(11, 44, x + 10 + i * 60, y + 31+recordIndex*159, 3, 1,Record.saveTeam[recordIndex][i], 0, (byte) 0, (byte) 0, 10000);
		}
		if (Record.saveLevel[recordIndex] != null)
			Tools.addString("Lv " + (int) Record.saveLevel[recordIndex][0], x + 187,  y + 6+recordIndex*159, (byte) 7, -1,
					10000, size);
		if (Record.saveRankName[recordIndex] != null)
			Tools.addString(Record.saveRankName[recordIndex], x + 12, y + 2+recordIndex*159, (byte) 0, -1,
					10000, size);
		
		if (Record.saveTime[recordIndex][0] != 0) {
			String[] info = { "月", "日", "时", "分" };
			String time = "";
			// The save-time fields are joined in order with the four unit labels, so saveTime must
			// have at most four entries.
			for (int i = 0; i < Record.saveTime[recordIndex].length; i++) {
				time += Record.saveTime[recordIndex][i] + info[i];
			}
			Tools.addString(time, x + 8, y + 97 + recordIndex * 159, (byte) 0,
					-1, 10000, size);
		}
	}

}
