package com.alnebex.xd_jpqk;

import java.util.ArrayList;

// 游戏UI绘制和交互控制类
public class GameUI {
	// 界面坐标
	private static int posx = 65, posy = 135;

	static short[] deityList; // 水晶列表
	static short[] itemList; // 物品列表

	// 菜单项显示
	static byte nextStatus; // 下一个状态
	static boolean openMenu; // 菜单打开标志
	static String dis[];

	// 当前选择
	static int focus = 0; // 中间菜单聚焦
	static int slcM = 0; // 中间菜单
	static int slcAdd = 0;// 中间菜单选择增量
	// 移动光标
	static int slcR = 0;
	static int flagNum; // 中间菜单选择标记

	// 系统菜单
	static int[][] returnMainMenu;

	// 物品栏
	static ArrayList<short[]> item; // 物品list
	static int itemType;// 物品类型

	static int roleIndex = 0; // 角色队列索引
	static int targetIndex = 0;
	static int firstStair = 0;// 一级
	static int smsIndex; // 短信选择
	static short num;// 物品数量
	static short[] addEquip;
	static short[] addCrude;
	static Task[] task;

	static int[] menuReturn;
	// 主菜单
	static int[][] midMenuArray;

	// 系统菜单
	static int[][] systemArray;

	// 角色选择方格
	static int[][] propRolearray;
	// 装备头像
	static int[][] propHeadEquiparray;
	// 装备属性显示区域
	static int[][] propEquiparray;

	static int[][] itemEquipPressed;
	static char[][] actionDis;
	static int slcEquip, slcDeity;
	static int buyFlag; // 商城界面
	static int propHeadEquipLen;// 头像大小
	static int returnMainMenuFlag; // 返回上个菜单
	static int propRoleFlag; // 装备属性菜单标志
	static int fighterEquipFlag; // 装备菜单标志
	static int propEquipFlag; // 装备替换菜单标志
	// 系统菜单
	static int systemSlcFlag; // 系统菜单选择标记

	// 短信商店
	static int[] smsShop;
	static byte hIndex;
	static byte lIndex;
	static byte startLine;
	static char[][] utilDis;
	
	//中层菜单选择
	public static void updateEquipDis(){
		// -1 means nothing selected. When both are set, the equipment selection wins over the
		// crystal one.
		if (slcEquip > -1) {
			upDataEquipDis(slcEquip);
		} else if (slcDeity > -1) {
			upDataDeityDis(slcDeity);
		}
	}
	public static void midMenuCtrl(int pos[]) {
		int max = midMenuArray.length;
		if (comparePosition(menuReturn, pos)) {
			flagNum = 0;
			nextStatus = 7;// 主状态
			openMenu = false;
		}
		for (int i = 0; i < max; i++) {
			if (comparePosition(midMenuArray[i], pos)) {
				slcM = i;
				// A tap acts only when it lands on the same entry as the previous tap. The first
				// tap just records the entry in flagNum, so a selection needs two taps on one
				// item.
				if (flagNum == slcM) {
					switch (slcM) {
					case 0:// 角色信息
						GCanvas.setST((byte) 31);
						updateActionDis(31);
						break;
					case 1:// 背包
						// The item list is built first and then the equipment list with the same
						// category 5. slcEquip is set to 0 before the details are drawn, so the
						// drawing starts at the first entry.
						init(Engine.bag, Engine.getItemList(1, (byte) 5), true);
						init(Engine.bag, Engine.getEquipList((byte) 5), (byte) 5, false);
						slcEquip = 0;
						upDataEquipDis(slcEquip);
						GCanvas.setST((byte) 45);
						
						break;
					case 2:// 技能
						GCanvas.setST((byte) 63);
						updateActionDis(63);
						// actionDis is replaced after updateActionDis(63) has filled it. The state
						// then moves on to 33, so 63 is passed through only briefly.
						updateSkillDis(focus);
						actionDis = new char[2][];
						GCanvas.setST((byte) 33);
						break;
					case 3:// 技巧
						// Talent information opens only when script variable 13 is 1.
						if(Variable.scriptVar[13]==1){
							Talent t = Engine.role[Engine.roleTeam[roleIndex]].talent[0];
							updateTalentDis(t);
							
							GCanvas.setST((byte) 64);
							updateActionDis(64);
						}else{
							GCanvas.setInfo(new String[]{"功能暂未开启！"});
						}
						break;
					case 4:// 任务
						task = Task.initTask(0);
						upDateTaskDis();
						updateActionDis(66);
						GCanvas.setST((byte) 66);
						break;
					case 5:// 系统
						GCanvas.setST((byte) 68);
						break;
					default:
						break;
					}
				}
				// This runs after the switch, so the item just acted on stays marked. One more tap
				// on it opens it again.
				flagNum = slcM;
			}
		}
	}

	public static void systemCtrl(int pos[]) {
		int max = systemArray.length;
		if (comparePosition(menuReturn, pos)) {
			focus = 0;
			// In state 68 the return goes back to the main menu with the system entry (5) kept
			// selected. From any other state the return goes through sourceManager instead.
			if (GCanvas.gameStatus == 68) {
				GCanvas.setST((byte) 3);
				slcM = 5;
			} else {
				Engine.me.sourceManager((byte) 0x0A, (byte) 7);
			}
		}
		for (int i = 0; i < max; i++) {
			if (comparePosition(systemArray[i], pos)) {
				focus = i;
				if (systemSlcFlag == focus) {
					switch (focus) {
					case 0:
						GCanvas.setST((byte) 12);
						break;
					case 1:
					case 2:
					case 3:
					case 4: {
						// Maps system entries 1 to 4 onto message ids through focus - 1. Entry 1
						// uses id 2 and entry 4 uses id 4. The table must stay four long for these
						// four cases.
						byte[] id = { 2, 7, 1, 4 };
						// While message 0 can still be sent, every purchase entry reports the
						// feature as not open and returns before any sending.
						if(GMessage.canSendAgian(0)){
							GCanvas.setInfo(new String[]{"该功能暂未开启"});
							return;
						}else if (GMessage.canSendAgian(id[focus - 1])) {
							GCanvas.me.msg.toSendState(id[focus - 1]);
						}else{
							GCanvas.setInfo(new String[]{"该功能无需重复购买"});
						}
						break;
					}						
					case 5:
						// This entry stays closed while script variable 21 is 0.
						if(Variable.scriptVar[21] == 0){
							GCanvas.setInfo(new String[]{"功能暂未开启！"});
							return;
						}else{
							if (GMessage.canSendAgian(3)) {
								GCanvas.me.msg.toSendState(3);
							}else{
								GCanvas.setInfo(new String[]{"该功能无需重复购买"});
							}							
						}
						break;
					case 6:
						GCanvas.setST((byte) 5);
						break;
					case 7:
						GCanvas.setST((byte) 4);
						break;
					case 8:
						GCanvas.setST((byte) 18);
						break;
					default:
						break;
					}
				}
			}
			// This runs on every pass of the loop, not only on a hit. After the loop the flag
			// equals focus even when the tap missed every entry.
			systemSlcFlag = focus;
		}
	}

	// 初始化参数
	public static void initParameter() {
		slcM = 0;
		firstStair = 0;
		focus = 0;
		roleIndex = 0;
		slcAdd = 0;
		dis = null;
		utilDis = new char[2][];
		// The quantity defaults to 1, not 0.
		num = 1;
		addEquip = null;
		addCrude = null;
	}

	// 返回菜单
	public static void backCtrl(int pos[]) {
		int max = returnMainMenu.length;
		for (int i = 0; i < max; i++) {
			if (comparePosition(returnMainMenu[i], pos)) {
				slcR = i;
				if (returnMainMenuFlag == slcR) {
					// Entry 0 leaves for the main screen and clears the menu selection. Any other
					// entry goes back to the previous status.
					if (slcR == 0) {
						focus = 0;
						slcM = 0;
						flagNum = 0;
						Engine.me.sourceManager((byte) 0x05, (byte) 0x02);
						Engine.isYuJian = false;
					} else {
						GCanvas.setST(GCanvas.lastStatus);
					}
					slcR = 0;
				}
				returnMainMenuFlag = slcR;
			}
		}
	}

	// 属性界面
	public static void propCtrl(int pos[]) {
		int max = Engine.roleTeam.length;
		if (comparePosition(menuReturn, pos)) {
			// 默认无选择
			roleIndex = 0;
			GCanvas.setST((byte) 3);
		}
		for (int i = 0; i < propHeadEquipLen; i++) {
			if (comparePosition(propHeadEquiparray[i], pos)) {
				firstStair = i;
				fighterEquipFlag = firstStair;
				updataFighterEquipDis();
				GCanvas.setST((byte) 35);
			}
		}
		for (int i = 0; i < max; i++) {
			// 选择队伍
			if (comparePosition(propRolearray[i], pos)) {
				switch (i) {
				case 0:
					roleIndex = 0;
					break;
				case 1:
					// A slot is accepted only when the team has a member there. Slot 1 needs at
					// least two members and slot 2 at least three. An empty slot ends the tap with
					// no change.
					if ((max - 1) > 0) {
						roleIndex = 1;
					} else {
						return;
					}
					break;
				case 2:
					if ((max - 2) > 0) {
						roleIndex = 2;
					} else {
						return;
					}
					break;
				default:
					break;
				}
			}
		}
	}

	// 装备界面
	public static void fighterEquipCtrl(int pos[]) {
		// 返回
		if (comparePosition(menuReturn, pos)) {
			firstStair = 0;
			fighterEquipFlag = 0;
			roleIndex = 0;
			propRoleFlag = 0;
			GCanvas.setST((byte) 3);
		}
		int max = Engine.roleTeam.length;
		for (int i = 0; i < max; i++) {
			// 选择队伍
			if (comparePosition(propRolearray[i], pos)) {
				switch (i) {
				case 0:
					roleIndex = 0;
					break;
				case 1:
					if ((max - 1) > 0) {
						roleIndex = 1;
					} else {
						return;
					}
					break;
				case 2:
					if ((max - 2) > 0) {
						roleIndex = 2;
					} else {
						return;
					}
					break;
				default:
					break;
				}
				// Switching to another team member resets the slot selection and goes back to
				// state 31. The return stops the slot loop below from reading the same tap.
				firstStair = 0;
				fighterEquipFlag = 0;
				GCanvas.setST((byte) 31);
				return;
			}
		}
		for (int i = 0; i < propHeadEquipLen; i++) {
			if (comparePosition(propHeadEquiparray[i], pos)) {
				firstStair = i;
				// As in the other menus, a second tap on the same slot opens its choice menu
				// (state 39).
				if (fighterEquipFlag == firstStair) {
					GCanvas.setST((byte) 39);
				}
				fighterEquipFlag = firstStair;
			}
		}
		updataFighterEquipDis();
	}

	// 使用装备选择
	public static void equipUseSlcCtrl(int pos[]) {
		if (comparePosition(menuReturn, pos)) {
			slcR = 0;
			buyFlag = 0;
			GCanvas.setST((byte) 35);
		}
		int len = itemEquipPressed.length;
		for (int i = 0; i < len; i++) {
			if (comparePosition(itemEquipPressed[i], pos)) {
				slcR = i;
				if (buyFlag == slcR) {
					Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
					// slcR 1 means unequip. For an empty slot the player is only told there is
					// nothing equipped.
					if (f.itemData[firstStair] == null && slcR == 1) {
						GCanvas.setST((byte) 35);
						GCanvas.setInfo(new String[] { "没有装备！" });
					} else {
						if (slcR == 0) {
							byte[] roleEquipType = Data.roleEquipType[Engine.roleTeam[roleIndex]][firstStair];
							init(Engine.bag, Engine.getEquipList(roleEquipType),
									true);
							// Slot 3 holds crystals, so that list is kept in deityList and shown
							// with the crystal details.
							if (firstStair == 3) {
								deityList = itemList;
								upDataDeityDis(focus);
							} else {
								upDataEquipDis(focus);
							}
							GCanvas.setST((byte) 38);
						} else {
							Engine.unEquip(f, firstStair);
							f.getFighterVaule();
							GCanvas.setInfo(new String[] { "卸除成功！" });
							dis = null;
							GCanvas.setST((byte) 35);
						}
					}
					slcR = 0;
					updateActionDis(35);
				}
				buyFlag = slcR;
			}
		}
	}

	// 替换装备
	public static void equipReplaceCtrl(int pos[]) {
		int len = 0;
		boolean isDeity = false;
		if (comparePosition(menuReturn, pos)) {
			propEquipFlag = 0;
			focus = 0;
			firstStair = 0;
			fighterEquipFlag = 0;
			roleIndex = 0;
			propRoleFlag = 0;
			GCanvas.setST((byte) 3);
			return;
		}
		// Equipment slot 3 is the crystal slot, and it uses the crystal list and crystal details.
		if (firstStair == 3) {
			isDeity = true;
		}
		len = propEquiparray.length;
		for (int i = 0; i < len; i++) {
			// 选择替换装备
			if (comparePosition(propEquiparray[i], pos)) {
				focus = i;
				if (propEquipFlag == focus) {
					// Both branches of the ternary give itemList.length, so deityList is indexed
					// under itemList's bound. The two lists must stay the same length.
					if (itemList != null
							&& focus < (isDeity ? itemList.length
									: itemList.length)) {
						Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
						targetIndex = roleIndex;
						short[] list = isDeity ? deityList : itemList;
						// The list holds positions into item, not item ids.
						short[] temp = item.get(list[focus]);
						// A first field of 1 marks the entry as free to equip. Any other value
						// reports it as already in use.
						if (temp[0] == 1) {
							GCanvas.setInfo(useEquip(f, temp));
							// 重置选择
							focus = 0;
							f.getFighterVaule();
							updataFighterEquipDis();
							updateActionDis(35);
						} else {
							GCanvas.setInfo(new String[] { "该物品正在使用中！" });
						}
						GCanvas.setST((byte) 35);
					}
					return;
				}
				propEquipFlag = focus;
			}
		}
		for (int i = 0; i < propHeadEquipLen; i++) {
			if (comparePosition(propHeadEquiparray[i], pos)) {
				firstStair = i;
				fighterEquipFlag = firstStair;
				updataFighterEquipDis();
				propEquipFlag = 0;
				focus = 0;
				GCanvas.setST((byte) 35);
				return;
			}
		}
		len = Engine.roleTeam.length;
		for (int i = 0; i < len; i++) {
			// 选择队伍
			if (comparePosition(propRolearray[i], pos)) {
				switch (i) {
				case 0:
					roleIndex = 0;
					break;
				case 1:
					if ((len - 1) > 0) {
						roleIndex = 1;
					} else {
						return;
					}
					break;
				case 2:
					if ((len - 2) > 0) {
						roleIndex = 2;
					} else {
						return;
					}
					break;
				default:
					break;
				}
				propEquipFlag = 0;
				focus = 0;
				firstStair = 0;
				fighterEquipFlag = 0;
				GCanvas.setST((byte) 31);
				return;
			}
		}
		if (isDeity) {
			upDataDeityDis(focus);
		} else {
			upDataEquipDis(focus);
		}
	}

	private static void drawItemBg(int dx, int dy, int dir) {
		Tools.addImage(11, 37, 95 + dx, 65 + dy, (byte) 8, (byte) 0, dir);
		Tools.addImage(11, 37, 95 + dx, 65 + dy, (byte) 2, (byte) 1, dir);
		Tools.addImage(11, 37, 95 + dx, 155 + dy, (byte) 6, (byte) 2, dir);
		Tools.addImage(11, 37, 95 + dx, 155 + dy, (byte) 0, (byte) 3, dir);
		for (int i = 0; i < 4; i++) {
			Tools.addImage(11, 38, 95 + dx, 65 + dy + i * 29,
					(byte) 6, (byte) 0, dir);
			Tools.addImage(11, 38, 95 + dx, 65 + dy + i * 29,
					(byte) 0, (byte) 1, dir);
		}
	}

	private static void drawUIBg(int dx, int dy, int dir) {
		int h = 210;
		int h2 = 105;
		// When the system entry (5) is selected, the two top background pieces sit 22 px higher.
		boolean set = slcM == 5 ? true : false;
		Tools.addRect(5 + dx, 6 + dy, 180, 200, true, (byte) 0, 0xff848c9a, dir);
		Tools.addImage(11, 3, 95 + dx, set ? h2 + dy : h2 + dy
				+ 22, (byte) 2, (byte) 1, dir);
		Tools.addImage(11, 3, 95 + dx, set ? h2 + dy : h2 + dy
				+ 22, (byte) 8, (byte) 0, dir);
		Tools.addImage(11, 3, 95 + dx, h2 + dy, (byte) 6, (byte) 2, dir);
		Tools.addImage(11, 3, 95 + dx, h2 + dy, (byte) 0, (byte) 3, dir);
		Tools.addImage(11, 8, dx, dy, (byte) 0, (byte) 1, dir);
		Tools.addImage(11, 8, 190 + dx, dy, (byte) 6, (byte) 0, dir);

		Tools.addRect(95 + 1 + dx, 2 + dy, 60, 1, true, (byte) 3, 0xffffffff, dir);
		Tools.addRect(95 + 1 + dx, 2 + 1 + dy, 60, 1, true, (byte) 3, 0xff525252, dir);
		Tools.addRect(95 + 1 + dx, 2 + 2 + dy, 60, 2, true, (byte) 3, 0xff000000, dir);
		Tools.addRect(95 - 55 + dx, h + dy - 4, 112, 2, true, (byte) 5, 0xff000000, dir);
		Tools.addRect(95 - 55 + dx, h + dy - 2, 112, 1, true, (byte) 5, 0xff525252, dir);
		Tools.addRect(95 - 55 + dx, h + dy - 1, 112, 1, true, (byte) 5, 0xffffffff, dir);
		Tools.addImage(11, 4, dx + 1, dy - 11, (byte) 0, (byte) 0, dir + 1);
		set = false;
		// Shows whichever of slcAdd and slcM is larger as the grid frame.
		Tools.addGridImage(11, 15, dx + 13, dy, 11, 1, (slcAdd > slcM ? slcAdd : slcM), 0,
				set ? (byte) 1 : (byte) 0, (byte) 0, dir + 1);
	}

	// 遮蔽地图设定区域
	private static void maskBg() {
		Tools.addMask(Map.setOffX, Map.setOffY, 320, 480, 136, 9999);
	}

	// ======================道具列表==================================
	public static void addRects(int x, int y, int w, int h, int iNumX,
			int iNumY, int wAdd, int hAdd, boolean isfull, int color,
			byte anchor, int dir) {
		int w2 = w + wAdd;
		int h2 = h + hAdd;
		// Cells fill row by row. With iNumX 3, cell i = 4 sits in column 1, row 1. Each box is
		// drawn 2 px smaller than its cell and 1 px lower.
		for (int i = 0; i < iNumX * iNumY; i++) {
			Tools.addRect(x + (i % iNumX) * w2, y + (i / iNumX) * h2 + 1,
					w - 2, h - 2, isfull, anchor, color, dir);
		}
	}

	public static void addRects(int type, int id, int x, int y, int w, int h,
			int iNumX, int iNumY, int wAdd, int hAdd, byte anchor,
			byte dirTurn, int dir) {
		int w2 = wAdd + w;
		int h2 = h + hAdd;
		for (int i = 0; i < iNumX * iNumY; i++) {
			Tools.addImage(type, id, x + (i % iNumX) * w2, y + (i / iNumX) * h2
					, anchor, dirTurn, dir);
		}
	}

	public static void addRects(int type, int id, int x, int y, int w, int h,
			int clipX, int clipY, int iNumX, int iNumY, int wAdd, int hAdd,
			byte anchor, byte dirTurn, int dir) {
		int w2 = w + wAdd;
		int h2 = h + hAdd;
		for (int i = 0; i < iNumX * iNumY; i++) {
			Tools.addImage(type, id, x + (i % iNumX) * w2,
					y + (i / iNumX) * h2, clipX, clipY, w, h, anchor, dirTurn,
					dir);
		}
	}

	public static void drawFlashFocus(int cx, int cy, int dir) {
		// The sprite sheet has 4 frames of 51 px, and each frame shows for 3 ticks. gameTime 7
		// gives 7 / 3 % 4 = 2, which clips from x = 102.
		Tools.addImage(11, 87, cx, cy, GCanvas.gameTime / 3 % 4
				* 51, 0, 51, 51, (byte) 0, (byte) 0, dir);
	}

	public static void resetIndex(int[] index) {
		// index[0] is the selection, index[1] the first visible row, index[2] the item count and
		// index[3] the visible row count. With count 5 and 4 visible rows, selection 7 becomes 4
		// and start 3 becomes 1. With count 0 both end at 0.
		if (index[0] >= index[2]) {
			index[0] = Math.max(0, index[2] - 1);
		}
		if (index[1] + index[3] > index[2]) {
			index[1] = Math.max(0, index[2] - index[3]);
		}
	}

	// ====================================游戏画面========================

	// 角色菜单
	public static void roleDraw() {
		int x = Map.setOffX;
		int y = Map.setOffY;
		Tools.addRect(Map.setOffX, Map.setOffY, 320, 480, true, (byte) 0, 0xff000000, 0);
	}

	static void smsShopDraw() {
		int x = Map.setOffX + posx;
		int y = Map.setOffY + posy;
		drawUIBg(x, y, 10000);
		Tools.addImage(11, 9, 95 - 27 + x, 9 + y, 0, 0, 45, 14,
				(byte) 0, (byte) 0, 10000);
		Tools.addImage(11, 10, 8 + x, 42 + y, (byte) 0, (byte) 0, 10000);
		Tools.addImage(11, 10, 83 + x, 42 + y, (byte) 0, (byte) 1, 10000);
		Tools.addImage(11, 10, 8 + x, 178 + y, (byte) 0, (byte) 0, 10000);
		Tools.addImage(11, 10, 83 + x, 178 + y, (byte) 0, (byte) 1, 10000);
		int x2 = x + 95 - 85;
		int y2 = y + 70;
		for (int k = 0; k < smsShop.length; k++) {
			int buyIndex = smsShop[k];
			if (k == smsIndex) {
				Tools.addImage(11, 8, x + 190 - 32, y2 + 9 + k * 25,
						(byte) 2, (byte) 0, 10001);
			}
			Tools.addImage(11, 77, x + 95 - 37, y2 + 9 + k * 25, 0, buyIndex * 11,
					74, 11, (byte) 2, (byte) 0, 10000);
		}
		drawYesOrNo(1, 0);
	}

	// 短信商店
	static void smsShopCtrl(int key) {
		int len = smsShop.length;
		switch (key) {
		// Up and down wrap around. With 4 entries, going up from 0 gives (0 + 3) % 4 = 3. smsShop
		// must not be empty, or the modulo divides by zero.
		case -2:
			smsIndex = (smsIndex + 1) % len;
			break;
		case -1:
			smsIndex = (smsIndex + len - 1) % len;
			break;
		case -5:
		case -6:
			switch (smsIndex) {
			default:
				break;
			}
			break;
		case -7:
			Engine.me.sourceManager((byte) 0x0A, (byte) 7);
			break;
		default:
			break;
		}
	}

	// 物品选择
	static void itemChoiceCtrl(int key) {
		switch (key) {
		case -2:
			// The grid is five columns wide, and the cell index is hIndex * 5 + lIndex. At least 3
			// row steps are always allowed, even for short lists.
			if (hIndex < Math.max(3, itemList.length / 5)) {
				hIndex++;
				// Keeps a four-row window in view. When hIndex reaches 5, startLine rises to at
				// least 2.
				startLine = (byte) ((hIndex - 3) > startLine ? (hIndex - 3)
						: startLine);
			}
			break;
		case -1:
			if (hIndex > 0) {
				hIndex--;
				// Moving above the window pulls startLine up to the selected row.
				startLine = (byte) (hIndex < startLine ? hIndex : startLine);
			}
			break;
		case -4:
			// Columns wrap within 0..4 to match the five-column grid.
			if (lIndex < 4) {
				lIndex++;
			} else {
				lIndex = 0;
			}
			break;
		case -3:
			if (lIndex > 0) {
				lIndex--;
			} else {
				lIndex = 4;
			}
			break;
		case -5:
		case -6:
			// Confirms only when the cell holds an item. Cells past the end of itemList are
			// ignored here, so the later lookup by the same index stays in range.
			if (hIndex * 5 + lIndex < itemList.length) {
				GCanvas.setST((byte) 61);
			}
			break;
		case -7:
			hIndex = 0;
			lIndex = 0;
			GCanvas.setST((byte) 32);
			break;
		default:
			break;
		}
	}

	// 物品使用或出售
	static void itemUseorSellCtrl(int key) {
		switch (key) {
		// Any of these keys flips between the use entry (0) and the sell entry (1).
		case 50:
		case 56:
		case -2:
		case -1:
			if (GCanvas.index == 0) {
				GCanvas.index = 1;
			} else {
				GCanvas.index = 0;
			}
			break;
		case -5:
		case -6:
			switch (GCanvas.index) {
			case 0:
				if (itemType == 1) {
					GCanvas.setInfo(new String[] { "装备只能在装备界面使用" });
				} else {
					GCanvas.setST((byte) 34);
				}
				break;
			case 1:
				// Relies on the cell being checked against itemList.length before state 61 was
				// entered.
				int cfgIndex = itemList[hIndex * 5 + lIndex];
				initSellSure(cfgIndex);
				break;
			default:
				break;
			}
			break;
		case -7:
			GCanvas.setST((byte) 60);
			break;
		default:
			break;
		}
	}

	public static void drawItemDis(int ty, int width, int dir) {
		if (dis != null) {
			int dx = Map.setOffX + (320 - width) / 2;
			int h = 20;
			// After the title, the entries take two per line. A dis of length 5 needs (5 + 1) / 2
			// = 3 lines, so the box is 3 * 17 + 20 = 71 high.
			int lines = (dis.length + 1) / 2;
			int dy = ty - Map.setOffY + h + lines * 17;
			// If the box would reach past the bottom of the panel (posy + 210), it is drawn above
			// ty instead.
			if (dy > posy + 210) {
				ty = ty - (lines * 17 + h) - 18;
			}
			int max = 20;
			Tools.addMask(dx, ty, width, lines * 17 + h, 170, dir);
			Tools.addString(dis[0], dx + 90, ty + 3, (byte) 3, 0xffffffff, dir, max);
			for (int i = 1; i < dis.length; i++) {
				// Entry 1 spans the first line on its own. From entry 2 on, i % 2 picks the column
				// 85 px apart and i / 2 the row. Entries 2 and 3 share row 1, so entry 1 never
				// overlaps them.
				if (i == 1) {
					Tools.addString(
							dis[i],
							dx + 10,
							ty + h ,
							(byte) 0, Tools.getColor('D'), dir, max);
				} else {
					Tools.addString(dis[i], (i % 2) * 85 + dx + 10, (i / 2) * 17
							+ ty + h
							, (byte) 0, Tools.getColor('K'),
							dir, max);
				}
			}
		}
	}

	public static void drawItemDis(int tx, int ty, int width, int line, int widthChar, int dir) {
		drawUpString(dis, tx, ty, width - 2, line - 2, Tools.getColor('K'), dir);

	}

}
