package com.alnebex.xd_jpqk;
import java.util.ArrayList;

public class GameUI {

	static String[] dis; // 详细提示
	private static int posx = 65;
	private static int posy = 135;

	static int focus = 0;

	static int roleIndex = 0; // 队伍人物序号
	static byte teachIndex = 0;

	// 装备界面
	static int firstStair = 0;
	static int slcB = 0;
	static int slcR = 0;
	static int[][] clipTask;

	private static void skillDraw(int x, int y, int layer) {
		Tools.addImage(11, 98, Map.setOffX, Map.setOffY, (byte) 0, (byte) 0,
				layer - 1);

		drawSkillName(x, y, layer);
		drawSkill(x, y, layer);
	}

	static char[][] utilDis;
	static byte maxChar;

	private static void drawSkill(int x, int y, int layer) {
		final Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
		final byte rows = 5;
		final int len = f.skill.length;
		Tools.addImage(11, 96, x + 192, y - 19, (byte) 0, (byte) 0, layer);
		Tools.addImage(11, 96, x + 192, y + 160, (byte) 0, (byte) 3, layer);
		for (int i = 0; i < rows; i++) {
			// The highlighted row is focus modulo the page size, so the cursor row repeats on
			// every page while the page start is taken from focus / rows.
			final boolean onFocus = (focus % rows == i) ? true : false;
			// 光标
			Tools.addImage(11, 95, x + 16, y - 15 + i * 44, clipTask[onFocus ? 0
					: 1], (byte) 0, (byte) 0, layer - 1);

			// Skills are paged five per screen: focus / rows * rows is the first skill index of
			// the current page, so focus 7 gives page start 5 and row i shows skill 5 + i.
			final int index = i + focus / rows * rows;
			// 武功图标
			if (i < len - focus / rows * rows) {
				Tools.addGridImage(11, 42, x - 25, i * 44 + y - 15, 2, 4, 0,
						f.skill[index].icon, (byte) 0, (byte) 0, layer);
			}
			// 名称
			Tools.addString(i < len - focus / 5 * 5 ? f.skill[index].name
					: "????", x + 99, i % 5 * 44 + y + 6, (byte) 3,
					onFocus ? 0xffffffff : 0xff000000, layer + 1,
					22);
			// The detail text is drawn only from within the focused row's iteration, so it appears
			// once per frame and only when utilDis holds a first line.
			if (onFocus && utilDis[0] != null) {
				drawUpString(utilDis, x - 34, y + 212, 254, 78, maxChar, layer);
			}
		}

	}

	private static void drawSkillName(int x, int y, int layer) {

		int len = Engine.roleTeam.length;
		layer++;
		for (int i = 0; i < len; i++) {
			boolean nameFlag = roleIndex == i ? true : false;
			Fighter f = Engine.role[Engine.roleTeam[i]];
			Tools.addImage(11, 97, x + 29 + i * 69, y - 83,
					sklllName[f.type][nameFlag ? 0 : 1], (byte) 0, (byte) 0,
					layer);
		}

	}

	private static void drawTalent(Fighter f, int x, int y, int layer) {
		final int len = f.talent.length;

		// 显示技能图标
		for (int i = 0; i < len; i++) {
			final boolean isShow = f.talent[i].level > 0 ? true : false;
			// Talent icons sit in a grid five wide: index 7 lands in column 2 of row 1, that is
			// 108 pixels right and 42 down from the first icon.
			Tools.addGridImage(11, 42, i % 5 * 54 + x - 30, i / 5 * 42 + y + 72,
					2, 4, isShow ? 0 : 1, f.talent[i].icon, (byte) 0, (byte) 0,
					layer);
		}

		// focus is used directly as an index into this fighter's talents, so it must stay below
		// f.talent.length whenever the talent screen is drawn.
		int lv = f.talent[focus].level;
		int maxLv = f.talent[focus].levMax;

		if (GCanvas.gameStatus != 65) {
			// 显示等级
			for (int i = 0; i < maxLv; ++i) {
				// Each owned level picks a strip column that steps 18 pixels further left the
				// further it is from maxLv; unowned levels use column 90.
				Tools.addImage(11, 52, x + 27 + i * 30, y + 35, (lv > i) ? 90
						- (maxLv - i) * 18
						: 90, 0, 18, 17, (byte) 0, (byte) 0, layer);
			}
			// The current level cell alternates with the unowned look, visible for five of every
			// ten ticks of time.
			if (lv > 0)// 当前等级位闪烁
				Tools.addImage(
						11,
						52,
						x + 27 + (lv - 1) * 30,
						y + 35,
						(time % 10 < 5) ? 90 - (maxLv - lv + 1) * 18 : 90,
						0, 18, 17, (byte) 0, (byte) 0, layer);

			// time only counts down while this screen is drawn, so the blink stops once it reaches
			// zero and the last level stays in its lit state.
			if (time > 0) {// 定时改变显示等级的状态颜色
				time--;
			}
		}
	}

	private static void drawTalentName(int x, int y, int layer) {
		int len = Engine.roleTeam.length;

		layer++;
		for (int i = 0; i < len; i++) {
			boolean nameFlag = roleIndex == i ? true : false;
			Fighter f = Engine.role[Engine.roleTeam[i]];
			Tools.addImage(11, 97, x + 23 + i * 69, y - 70,
					sklllName[f.type][nameFlag ? 0 : 1], (byte) 0, (byte) 0,
					layer);
		}
	}

	private static void drawTalentBg(Fighter f, int x, int y, int layer) {

		Tools.addString("天赋：" + f.point, x + 174, y - 3, (byte) 0x4, 0xffffffff,
				layer, 20);

		if (GCanvas.gameStatus != 65) {
			Tools.addRect(x - 34 + focus % 5 * 54, y + 68 + focus / 5 * 43, 37,
					37, false, (byte) 0, 0xffffa200, layer);
			Tools.addRect(x - 33 + focus % 5 * 54, y + 69 + focus / 5 * 43, 36,
					36, false, (byte) 0, 0xffffF000, layer);

			drawUpString(dis, x - 33, y + 216, 252, 76, 0xffffffff, layer + 1);
		}
	}

	public static void drawTalentChoice() {

		Talent[] t;
		// For a member named 冷月 beyond the first slot, talents are read from the next index rather
		// than roleIndex.
		if (roleIndex > 0
				&& "冷月".equals(Engine.role[Engine.roleTeam[roleIndex]].name))
			t = Engine.getFighterTalent(roleIndex + 1);
		else
			t = Engine.getFighterTalent(roleIndex);

		final int x = Map.setOffX + posx;
		final int y = Map.setOffY + posy;
		int w;
		String info = "升级所需天赋 " + (int) t[focus].needPoint;
		final int size = 22;
		// The dialog width follows the message length at 20 pixels per character plus a 24 pixel
		// margin, so "是" and "否" are placed from that width.
		w = info.length() * 20 + 24;
		Tools.addPane(11, 72, x + 95 - w / 2 - 2, y + 105 - 32 - 5, w, 122,
				true, 10000);
		Tools.addString(info, x + 95, y + 105 - 4, (byte) 4, 0xffffffff, 10000,
				size);
		Tools.addString("是否升级？", x + 95, y + 105 + 24, (byte) 4, 0xffffffff,
				10000, size);
		Tools.addString("是", x + 95 - (w - 40) / 2 + 5, y + 105 + 52,
				(byte) 0x4, 0xffffff00, 10000, size);
		Tools.addString("否", x + 95 + (w - 40) / 2 - 8, y + 105 + 52,
				(byte) 0x4, 0xffffff00, 10000, size);
	}

	static String overTitle;
	static String overInfo;

	public static void drawTalentOver() {
		final int x = Map.setOffX + posx;
		final int y = Map.setOffY + posy;
		// The result box is sized by whichever of title and info is longer; both must be non-null
		// before this is called.
		final int len = Math.max(overTitle.length(), overInfo.length());
		int w = len * 20 + 4;

		final int size = 20;
		Tools.addPane(11, 72, x + 95 - w / 2, y + 105 - 32, w, 82, true, 10000);
		Tools.addString(overTitle, x + 95, y + 105 - 20, (byte) 4, 0xffffffff,
				10000, size);
		Tools.addString(overInfo, x + 95, y + 105 + 5, (byte) 4, 0xffffffff,
				10000, size);

	}

	private static void talentDraw(int x, int y, int layer) {
		final Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
		// 背景
		Tools.addImage(11, 99, Map.setOffX, Map.setOffY, (byte) 0, (byte) 0,
				layer - 1);

		drawTalentBg(f, x, y, layer); // 脉络背景

		drawTalentName(x, y, layer);

		// 脉络技能图标
		drawTalent(f, x, y, layer);

		drawTalentHelp(x, y, layer + 2);
	}

	// 教学引导：按当前步骤提示对应区域
	static void drawTalentHelp(int x, int y, int layer) {
		switch (teachIndex) {
		case 0:
			drawTeachARC(x + 133 + 40, y + 44 - 48, 115, 45, 3, layer);
			break;
		case 2:
		case 3:
		case 4:
			drawTeachRect(x + 20 - 54, y + 70 - 3 + (teachIndex - 2) * 42,
					254, 42, 2, layer);
			break;
		case 5:
			// 定时在前五个脉络间轮换
			if (GCanvas.gameTime % 10 == 0) {
				focus = (focus + 1) % 5;
				// Talents for each team slot occupy 15 consecutive entries of Engine.talent, so
				// slot 1 with focus 2 reads entry 17.
				Talent t = Engine.talent[focus + roleIndex * 15];
				updateTalentDis(t);
			}
			break;
		case 6: {
			// Step 6 pins the focus on the second talent and reloads its text on every frame it is
			// drawn.
			focus = 1;
			Talent t = Engine.talent[focus + roleIndex * 15];
			updateTalentDis(t);
			drawTeachRect(x + 153 - 133, y + 65 - 36, 123, 28, 2, layer);
			break;
		}
		default:
			break;
		}
	}

	static int time;

	static int[][][] rolePic;
	static int[][] focusCoord;
	static int[][][] nameAndHead;
	static int[][][] sklllName;

	private static void drawPublicBg(int x, int y, int layer) {
		Tools.addImage(11, 37, x + 95, y + 65, (byte) 8, (byte) 0, layer);
		Tools.addImage(11, 37, x + 95, y + 65, (byte) 2, (byte) 1, layer);
		Tools.addImage(11, 37, x + 95, y + 123, (byte) 6, (byte) 2, layer);
		Tools.addImage(11, 37, x + 95, y + 123, (byte) 0, (byte) 3, layer);
		for (int i = 0; i < 2; i++) {
			Tools.addImage(11, 38, x + 95, y + 65 + i * 29, (byte) 6, (byte) 0,
					layer);
			Tools.addImage(11, 38, x + 95, y + 65 + i * 29, (byte) 0, (byte) 1,
					layer);
		}
	}

	private static void drawStatus(Fighter f, int x, int y, int layer) {
		// The bar widths scale to 83 pixels, so hp 50 of 100 draws 41; a zero maximum would throw
		// on division.
		Tools.addImage(11, 84, x + 145, y + 87, 0, 0, f.hp * 83 / f.hp_max, 12,
				(byte) 0, (byte) 0, layer);
		Tools.addImage(11, 84, x + 145, y + 113, 0, 12, f.mp * 83 / f.mp_max,
				12, (byte) 0, (byte) 0, layer);
		Tools.addImage(11, 84, x + 145, y + 139, 0, 24, f.exp * 83 / f.exp_max,
				12, (byte) 0, (byte) 0, layer);

		// Current values are drawn with a different anchor from the maxima, and the separator
		// image sits between them 8 pixels wide.
		Tools.addNum(f.hp, 11, 18, x + 181, y + 79, 11, 1, (byte) 6, layer);
		Tools.addImage(11, 18, x + 183, y + 79, 80, 0, 8, 11, (byte) 0,
				(byte) 0, layer);
		Tools.addNum(f.hp_max, 11, 18, x + 183 + 9, y + 79, 11, 1, (byte) 0,
				layer);

		Tools.addNum(f.mp, 11, 18, x + 181, y + 105, 11, 1, (byte) 6, layer);
		Tools.addImage(11, 18, x + 183, y + 105, 80, 0, 8, 11, (byte) 0,
				(byte) 0, layer);
		Tools.addNum(f.mp_max, 11, 18, x + 183 + 9, y + 105, 11, 1, (byte) 0,
				layer);

		Tools.addNum(f.exp, 11, 18, x + 181, y + 130, 11, 1, (byte) 6, layer);
		Tools.addImage(11, 18, x + 183, y + 130, 80, 0, 8, 11, (byte) 0,
				(byte) 0, layer);
		Tools.addNum(f.exp_max, 11, 18, x + 183 + 9, y + 130, 11, 1, (byte) 0,
				layer);
	}

	private static void drawName(int x, int y, int layer) {
		int len = Engine.roleTeam.length;
		layer++;
		for (int i = 0; i < len; i++) {
			boolean flag = roleIndex == i ? true : false;
			Fighter f = Engine.role[Engine.roleTeam[i]];
			Tools.addImage(11, 88, x + 127, y - 83 + i * 43,
					nameAndHead[f.type][flag ? 0 : 1], (byte) 0, (byte) 0, layer);
		}
	}

	public static void updateActionDis(int status) {
		// actionDis is replaced before the early return, so a call that returns early still leaves
		// an empty two-row hint.
		actionDis = new char[2][];
		// A hint is only built when no detail text is showing; utilDis must already exist, since
		// its first row is read here.
		if (dis != null || utilDis[0] != null) {
			return;
		}
		switch (status) {
		case 31:
			changeString("#B左右键#A切换人物，#B确定键#A查看装备。", actionDis);
			break;
		case 35:
			changeString("#B确定键#A替换装备。", actionDis);
			break;
		case 65:
			changeString("#B左右键#A切换人物，#B确定键#A查看脉络。", actionDis);
			break;
		case 63:
			changeString("#B左右键#A切换人物，#B确定键#A查看绝学。", actionDis);
			break;
		case 66:
		case 87:
			changeString("#B左右键#A切换主支线，#B上下键#A切换任务。", actionDis);
			break;
		}
	}

	private static void drawProperty(Fighter f, int x, int y, int layer) {

		Tools.addImage(11, 25, x + 112, y + 30, (byte) 0, (byte) 0, layer);
		Tools.addNum(f.level, 11, 19, x + 160, y + 33, 10, 1, (byte) 3, layer);

		short[] property = new short[] { f.atk, // 攻击
				f.def, // 防御
				f.miss, // 躲闪
				f.critical, // 暴击
		};
		for (int i = 1; i <= property.length; i++) {
			Tools.addNum(property[i - 1], 11, 17, x + 160, y + 38 + i * 17, 10,
					1, (byte) 3, layer);
		}
	}

	static void drawRole(int x, int y, int layer) {
		// Alternates between two role frames, switching every three game ticks.
		int time = GCanvas.gameTime / 3 % 2;
		int index = Engine.role[Engine.roleTeam[roleIndex]].type;

		Tools.addImage(11, 106, x + 29, y + 30, rolePic[index][time],
				(byte) 2, (byte) 0, layer);
	}

	public static void drawUsedEquip(Fighter f, int x, int y, int layer) {
		for (int i = 0; i < 5; i++) {
			if (f.itemData[i] != null) {
				// Slot 3 uses the separate six-column icon sheet; the other four slots use the
				// eighteen-column sheet.
				boolean isDeity = (i == 3) ? true : false;
				int icon = Engine.equip[f.itemData[i][0]].icon;
				Tools.addGridImage(11, isDeity ? 109 : 22, focusCoord[i][0] + x,
						focusCoord[i][1] + y, isDeity ? 6 : 18, 1, icon, 0,
						(byte) 0, (byte) 0, layer);
			}
		}

		if (GCanvas.gameStatus != 31) {
			drawFlashFocus(x + focusCoord[firstStair][0] - 10, y
					+ focusCoord[firstStair][1] - 10, layer + 2);
			if (GCanvas.gameStatus != 38)
				drawUpString(dis, Map.setOffX + 33, Map.setOffY + 356, 253, 72,
						0xffffffff, layer + 1);
		}
	}

	private static void drawUserChoice(int x, int y, int layer) {
		switch (GCanvas.gameStatus) {
		case 46:

			Tools.addGridImage(11, 40, x + 95, y + 105, 2, 1, slcR, 0,
					(byte) 4, (byte) 0, layer + 1);
			break;

		case 39:
			// Status 39 shows the opposite choice image from slcR, so 0 and 1 swap on this screen
			// only.
			Tools.addGridImage(11, 31, x + 95, y + 105, 2, 1, (slcR + 1) % 2,
					0, (byte) 4, (byte) 0, layer + 1);
			break;

		case 48:
		case 50:
			Tools.addGridImage(11, 32, x + 95, y + 105, 2, 1, slcR, 0,
					(byte) 4, (byte) 0, layer + 1);
			break;
		}
	}

	/**
	 * 属性界面
	 */
	private static void propDraw(int x, int y, int layer) {
		final Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
		// 先画背景
		Tools.addImage(11, 83, Map.setOffX, Map.setOffY, (byte) 0, (byte) 0,
				layer - 1);

		Tools.addNum(f.level, 11, 19, x + 209, y + 51, 10, 1, (byte) 3, layer);

		short[] property = new short[] { f.atk, // 攻击
				f.critical, // 暴击
				f.def, // 防御
				f.miss, // 躲闪
		};

		// 显示属性
		for (int i = 1; i < 5; i++) {
			// The first two values share the upper row and the last two share the lower row, 146
			// pixels apart horizontally.
			if (i < 3)
				Tools.addNum(property[i - 1], 11, 17, x + 47 + (i - 1) * 146,
						y + 163, 10, 1, (byte) 3, layer);
			else
				Tools.addNum(property[i - 1], 11, 17, x + 47 + (i - 3) * 146,
						y + 195, 10, 1, (byte) 3, layer);
		}

		// 生命、内力、经验状态条
		drawStatus(f, x, y, layer);

		// 人物名称
		drawName(x, y, layer + 1);

		// 画人物
		drawRole(x, y, layer + 1);
		drawExplain(x, y, layer);

		// 已装备物品
		drawUsedEquip(f, x, y, layer);
		drawUserChoice(x, y, layer);
	}

	static char[][] actionDis;

	private static void drawExplain(int x, int y, int layer) {
		
		if (GCanvas.gameStatus != 38) {
			char[] cs = actionDis[0];
			return;
		}
		
		// The replace grid is three columns wide with 39 pixel cells, and three nested rectangles
		// form the cursor frame.
		Tools.addRect(x - 37 + focus % 3 * 39, y + 73 + focus / 3 * 39, 38, 38,
				false, (byte) 0, 0xff000000, layer + 1);
		Tools.addRect(x - 34 + focus % 3 * 39, y + 76 + focus / 3 * 39, 32, 32,
				false, (byte) 0, 0xffff0000, layer + 1);
		Tools.addRect(x - 35 + focus % 3 * 39, y + 75 + focus / 3 * 39, 34, 34,
				false, (byte) 0, 0xffff0000, layer + 1);

		drawReplaceEquip(x, y, layer);
	}

	private static void drawReplaceRect(int x, int y, int layer) {
		Tools.addGridImage(11, 30, x + 13, y + 210 - 25, 5, 1, firstStair, 0,
				(byte) 2, (byte) 0, layer);
		for (int i = 0; i < 14; i++) {
			Tools.addRect(x + 31 + i % 7 * 19, y + 151 + i / 7 * 18, 17, 17,
					false, (byte) 0, 0xffbff3f7, layer);
			Tools.addRect(x + 32 + i % 7 * 19, y + 152 + i / 7 * 18, 16, 16,
					true, (byte) 0, 0xff014461, layer);
		}
		// The cursor position wraps every 14 slots, matching the fourteen cells drawn above, seven
		// per row.
		drawFlashFocus(x + 27 + focus % 7 * 19, y + 149 + focus % 14 / 7 * 18,
				layer + 1);

		{

			Tools.addImage(11, 29, x + 190 - 15, y + 210 - 40, 7, 0, 5, 13,
					(byte) 8, (byte) 0, layer);
			Tools.addImage(11, 29, x + 190 - 15, y + 210 - 40, 7, 0, 5, 13,
					(byte) 6, (byte) 2, layer);
			// The scroll marker drops 15 pixels for every page of 14 slots.
			Tools.addImage(11, 29, x + 190 - 14, y + 210 - 51 + focus / 14 * 15,
					0, 2, 7, 8, (byte) 6, (byte) 0, layer);
		}
	}

	static short[] itemList;
	static short[] deityList;
	static ArrayList<short[]> item;

	private static void drawReplaceEquip(int x, int y, int layer) {
		// The visible page of the list is focus / 14, so focus 20 is on page 1.
		int page = focus / 14;
		short[] list;

		boolean isDeity = false;

		// Tab 3 draws from deityList with its own icon sheet; every other tab draws from itemList.
		isDeity = (firstStair == 3) ? true : false;
		list = isDeity ? deityList : itemList;

		int len = list.length;
		for (int i = 0; i <= 5; i++) {
			if (page * 14 + i < len) {

				// Each list entry indexes into item, whose arrays hold the equip code at position
				// 1 and the count at position 2.
				short[] temp = item.get(list[i]);
				int equipId = Engine.getID(temp[1]);

				int imgIndex = Engine.equip[equipId].icon;
				short num = temp[2];

				Tools.addGridImage(11, isDeity ? 109 : 22, x + i % 3 * 39 - 33,
						y + i / 3 * 39 + 77, isDeity ? 6 : 18, 1, imgIndex, 0,
						(byte) 0, (byte) 0, layer);
				Tools.addNum(num, 11, 18, x + i % 3 * 39 - 1, y + i / 3 * 39
						+ 107, 11, 1, (byte) 8, layer);
			}
		}
		if (isDeity)
			drawUpString(dis, x - 31, y + 222, 252, 71, 0xff58c8e0, layer + 3);
		else
			drawUpString(dis, x - 31, y + 222, 252, 71, 0xff58c8e0, layer + 3);

	}

	static short num = 0;

	private static void drawButton(int x, int y, final int isDrawLeft,
			final int isDrawRight, int layer) {
		if (isDrawLeft > -1) {
			Tools.addGridImage(11, 11, x + 9, y + 210 - 4, 2, 2, 0,
					(slcB == 0 ? 0 : 1), (byte) 2, (byte) 0, layer);
		}
		if (isDrawRight > -1) {
			Tools.addGridImage(11, 11, x + 190 - 9, y + 210 - 4, 2, 2, 1,
					(slcB == 1 ? 0 : 1), (byte) 8, (byte) 0, layer);
		}
	}

	private static void itemDraw(int x, int y, int layer) {

		for (int i = 0; i < 4; i++) {
			// The selected tab takes the upper half of the tab strip and the others take the lower
			// half, 37 pixels down.
			if (firstStair == i) {
				Tools.addImage(11, 33, x + 8 + i * 57, y - 35, i * 56, 0, 56,
						37, (byte) 2, (byte) 0, layer + 101);
			} else
				Tools.addImage(11, 33, x + 8 + i * 57, y - 35, i * 56, 37, 56,
						37, (byte) 2, (byte) 0, layer + 101);
		}
		switch (firstStair) {
		case 0:
			equipDraw(x, y, layer);
			break;
		case 1:
			medicineDraw(x, y, layer);
			break;
		case 2:
			soulDraw(x, y, layer);
			break;
		case 3:
			otherDraw(x, y, layer);
			break;

		}
		
		Tools.addNum(Engine.money, 11, 18, x + 95 - 12, y + 313, 11, 1, (byte) 2, layer);
	}

	private static void otherDraw(int x, int y, int layer) {

		Tools.addImage(11, 101, Map.setOffX, Map.setOffY, (byte) 0, (byte) 0,
				layer - 1);
		drawOther(x, y, layer);
		if (GCanvas.gameStatus != 32) {
			// The other-items cursor moves across a four-column grid with 51 pixel column spacing
			// and 52 pixel row spacing, and is hidden while status is 32.
			drawFlashFocus(x - 19 + focus % 4 * 51 + 12, y - 16 + focus / 4
					* 52, layer + 1);
		}
	}
}
