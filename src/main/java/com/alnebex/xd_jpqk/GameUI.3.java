package com.alnebex.xd_jpqk;
import java.util.ArrayList;

public class GameUI {
	static int focus = 0;
	static int firstStair = 0;

	static byte teachId;
	static byte teachIndex;
	static String[][] teachInfo;

	static boolean openMenu;
	static int slcM = 0;
	private static int posx = 65;
	private static int posy = 263 - 128;
	static byte nextStatus;
	static short[] addEquip;// 待锻造的装备
	static short[] addCrude;// 选中的精魄
	static short num;
	static short max;
	static int success;// 成功率
	static short[] itemList;// 物品列表,index
	
	static short[] deityList;
	static int page;
	
	static ArrayList<short[]> item;// index,公用

	static Task[] task;
	
	static int[][] clipTask;
	static char[][] utilDis;
	
	static int slcEquip;
	static int slcDeity;
	
	
	
	public static void midMenuDraw() {
		int x = posx + Map.setOffX;
		drawTitle(x, Map.setOffY, 10000);
		if (!openMenu) {
			slcM = 0;
			Engine.me.sourceManager((byte) 10, nextStatus);
		}
	}

	private static void drawTitle(int x, int y, int layer) {
		Tools.addImage(11, 80, Map.setOffX, Map.setOffY, (byte) 0, (byte) 0, layer-1);
		for(int i=0 ;i<6; i++) {
			if(i == slcM){
				Tools.addImage(11, 82, x+59, i*41 + y+133, 0, 0+i*41, 75, 41, (byte) 0, (byte) 0, layer);
			} else {
				Tools.addImage(11, 81, x+59, i*41 + y+133, 0, 0+i*41, 75, 41, (byte) 0, (byte) 0, layer);
			}
		}
		
	}

	public static void uiDraw() {
		int x = posx + Map.setOffX;
		int y = posy + Map.setOffY;
		switch (slcM) {
		case 0:
			propDraw(x, y, 10000);
			break;
		case 1:
			itemDraw(x, y, 10000);
			break;
		case 2:
			skillDraw(x, y, 10000);
			break;
		case 3:
			talentDraw(x, y, 10000);
			break;
		case 4:
			taskDraw(x, y, 10000);
			break;
		case 5:
			systemDraw(x, y, 10000);
			break;
		}
	}

	static void additionDraw() {
		int x = posx + Map.setOffX;
		int y = posy + Map.setOffY;
		int layer = 10000;
		switch (teachIndex) {
		default:
			slcM = 10;
			drawAddition();
			break;
		case 2:
			drawTeachRect(x+22, y+45-5, 140, 28, 2, layer+1);
			drawAddition();
			break;
		case 3:
			slcM = 1;
			firstStair=0;
			slcEquip = 0;
			upDataEquipDis(slcEquip);
			uiDraw();
			break;
		case 4:
			slcEquip = -1;
			drawTeachRect(x+22, y+75-5, 140, 28, 2, layer+1);
			drawAddition();
			break;
		case 5:
			slcM = 1;
			firstStair = 2;
			focus = 0;
			init(Engine.bag, Engine.getItemList(2), true);
			updataSoulDis(focus);
			uiDraw();
			break;
		}
	}

	static void drawAddition() {
		String[] str = new String[2];
		str[0] = "选择装备";
		str[1] = "选择精魄";
		if (addEquip != null && addCrude != null) {
		}
		int x = posx + Map.setOffX;
		int y = posy + Map.setOffY;
		int layer = 10000;
		int size = 20;

		drawUIBg(x, y, layer);
		drawPublicBg(x, y, layer);

		Tools.addImage(11, 39, x + 95+25, y + 12, (byte) 0, (byte) 0, layer);
		Tools.addNum(Engine.money, 11, 17, x + 95+45, y + 14, 10, 1, (byte) 0, layer);

		if (addEquip != null) {
			Equipment e = Engine.equip[Engine.getID(addEquip[1])];
			str[0] = e.name;
			Tools.addGridImage(11, 22, x + 27, y + 45, 18, 1, e.icon, 0, (byte) 0, (byte) 0, layer+1);
		}
		
		if(addCrude != null) {
			Crude c = Engine.crude[Engine.getID(addCrude[1])];
			str[1] = c.name+" x "+num;
			Tools.addGridImage(11, 10, x + 29, y + 77, 4, 1, c.icon, 0, (byte) 0, (byte) 0, layer+1);
		}
		for (int i = 0; i < 2; i++) {
			boolean onFocus = (i == firstStair) ? true : false;
			Tools.addImage(11, 36, x + 27, i * 30 + y + 45, (byte) 0, (byte) 0, layer);
			Tools.addImage(11, 43, x + 52, i * 30 + y + 45, 0, onFocus ? 0 : 18, 107, 18, (byte) 0, (byte) 0, layer);

			Tools.addString(str[i], x + 105, i * 30 + y + 46, (byte) 3,
					onFocus ? -1 : -16777216, layer, size);
		}

		if (firstStair < 2) {
			Tools.addRect(x + 27, firstStair * 30 + y + 45, 17, 17, false, (byte) 0, -24064, layer + 1);
			Tools.addRect(x + 28, firstStair * 30 + y + 46, 15, 15, false, (byte) 0, -4096, layer + 1);
		} else {
			Tools.addRect(x+95 - 20, y + 120, 40, 27, false, (byte) 0, -24064, layer + 2);
			Tools.addRect(x+95 - 19, y + 121, 38, 25, false, (byte) 0, -4096, layer + 2);
			Tools.addRoundRect(x+95 - 20, y + 120, 40, 27, 5, 5, true, (byte) 0, -16694175, layer + 1);
		}
		boolean full = addEquip != null && addCrude != null ? true : false;
		Tools.addRoundRect(x+95 - 20, y + 120, 40, 27, 5, 5, false, (byte) 0, -16777216, layer + 1);
		Tools.addRoundRect(x+95 - 20, y + 120, 40, 27, 5, 5, true, (byte) 0, -10102549, layer);

		Tools.addString("锻造", x + 95, y + 125, (byte) 3,
				full ? Tools.getColor('G') : -1, layer + 1, size);
		
		if (full) {
			Tools.addColorString("消耗金钱：", x + 27, y + 95, (byte) 0, -16777216,Tools.getColor('C'), layer);
			int m = getAdditionMoney(addEquip,addCrude);
			Tools.addNum(m, 11, 17, x + 127, y + 105, 10, 1, (byte) 0, layer);
		}
	}

	static int getAdditionMoney(short[] equip, short[] crude) {
		Equipment e = Engine.equip[Engine.getID(equip[1])];
		int c = Engine.getID(crude[1]);
		// The amount charged is taken from the bag entry's own count in slot 2, not from the
		// static num chosen in the picker, so the shown cost can differ from what the forge uses.
		int num =  crude[2];
		// Cost grows with crude count, with the crude id in steps of 7 and with equipment level,
		// but never falls below 10. Example: 3 crudes, id 8, level 4 gives 3*2*2*4 = 48.
		return Math.max(num*2*(c/7+1)*e.level, 10);
	}
	static void additionCtrl(int key) {
		int len=3;
		switch (key) {
		case -6:
		case -5:
			switch(firstStair) {
			// Confirming on row 0 opens the equipment picker; rows 1 and 2 need an equipment
			// already chosen before the crude list or the forge step can run.
			case 0:
				init(Engine.bag, Engine.getItemList(1, (byte) 5), true);
				init(Engine.bag, Engine.getEquipList((byte) 5),(byte) 5, true);
				slcM=1;
				firstStair = 0; slcEquip = 0;
				upDataEquipDis(focus);
				GCanvas.setST((byte) 83);
				break;
			case 1:
				if(addEquip==null){
					GCanvas.setInfo(new String[]{"请选择装备！"});
					return;
				} else {
					Equipment equip = Engine.equip[Engine.getID(addEquip[1])];
					byte[] inlay = Crude.getGemType(equip.type);
					init(Engine.bag, Engine.getCrudeList(inlay) ,false);
					GCanvas.setST((byte) 82);
					updataSoulDis(focus);
					slcM=1;
					firstStair = 2;
				}
				break;
			case 2:
				addition(addEquip, addCrude, num);
				break;
			}
			break;
		case -7:
		case -11:
			num=1;
			addEquip = null;addCrude=null;
			slcM=0;
			firstStair=0;focus=0;
			GCanvas.setST((byte) 7);
			break;
		case -1:
			// The cursor stops at the top and bottom rows instead of wrapping round.
			firstStair = firstStair == 0 ? 0 : --firstStair;
			break;
		case -2:
			firstStair = firstStair == len-1 ? len-1 : ++firstStair;
			break;
		case '*':
			GCanvas.setST((byte) 80);
			teachId = 1;teachIndex=0;
			teachInfo(teachId, teachIndex);
			break;
		}
	}

	/** 锻造操作
	 * @param e 装备
	 * @param c 精魄
	 * @param num 精魄数量
	 * @return 是否锻造成功
	 */
	static boolean addition(short[] e, short[] c, short num) {
		boolean flag = false;
		String info;
		if(e == null){
			info = "请选择装备";
		} else if(c == null){
			info = "请选择精魄";
		} else {
			Equipment equipment = Engine.equip[Engine.getID(addEquip[1])];
			Crude crude = Engine.crude[Engine.getID(addCrude[1])];
			short wear = addEquip[3];
			int money = getAdditionMoney(e,c);
			// Each crude used costs crude.wear of the equipment's strength in slot 3; forging is
			// refused unless that strength covers all num of them.
			if(wear < crude.wear*num ){
				info = "强度不够，无法锻造！";
			}else if(money > Engine.money){
				info = "金钱不足，无法锻造！";
			}else{
				// The equipment array is changed in place, so the bag entry itself gains the
				// bonus; money is taken only after that succeeds.
				additionEquip(e, c, num);
				info = "锻造成功！";
				Engine.money -= money;
				// The selection is cleared after a successful forge so the next confirm cannot
				// forge the same pair again.
				max=1;
				addEquip=null;
				addCrude=null;
				firstStair=0;
				
				flag = true;
			}
		}
		GCanvas.setInfo(new String[] { info });
		return flag;
	}

	private static void additionEquip(short[] addEquip, short[] addCrude,
			short num) {
		Equipment e = Engine.equip[Engine.getID(addEquip[1])];
		Crude c = Engine.crude[Engine.getID(addCrude[1])];
		byte[] inlay = Crude.getGemType(e.type);
		for (int i = 0; i < inlay.length; i++) {
			// Only gem slots whose type matches this crude gain value and lose wear; a crude
			// matching no slot gains nothing, yet it is still dropped from the bag below.
			if (inlay[i] == c.type) {
				addEquip[Engine.BAG_GEM[i]] += (short) (c.value * num);
				addEquip[3] -= (short) (c.wear * num);
			}
		}
		int index = Engine.getItemIndex(addCrude[1]);
		short[] ss = Engine.bag.get(index);
		Engine.dropItem(index, num);
	}
	public static void addEquipCtrl(int key) {
		switch (key) {
		case -6:
		case -5:
			if(slcDeity >-1 && slcDeity < deityList.length){
				GCanvas.setInfo(new String[]{"神器不能锻造！"});
				break;
			}
			if(slcEquip >-1 && slcEquip < itemList.length){
				short[] temp = item.get(itemList[slcEquip]);
				addEquip = temp;
				GCanvas.setST((byte) 79);
				slcM = 0;
				slcEquip = -1;
				firstStair=1;
			}
			break;
		case -7:
		case -11:
			GCanvas.setST((byte) 79);
			slcM = 0;firstStair=0;
			slcEquip = -1;
			slcDeity = -1;
			break;
		case -4:
			if(slcEquip <0){
				// While the cursor is on the deity grid (slcEquip < 0), moving right from an odd
				// deity column jumps into the equipment grid on the row that matches it; from an
				// even column it stays on the deity grid.
				slcEquip = slcDeity%2 == 1 ? slcDeity/2*8 : slcEquip;
				slcDeity = slcDeity%2 == 1 ? -1 : slcDeity+1;
				break;
			} else if (slcDeity <0){
				// The equipment grid has 96 cells, 0 to 95, and moving right from the last one
				// wraps to 0.
				slcEquip = slcEquip == 95 ? 0 : slcEquip+1;
			}
			break;
		case -3:
			if (slcEquip < 0) {	
				slcDeity = slcDeity == 0 ? 5 : slcDeity - 1;
				break;
			} else if (slcDeity < 0){
				// Moving left from the first column of the 4-wide equipment grid moves into the
				// deity grid on the right-hand deity column, picking the row from slcEquip % 24 /
				// 8.
				slcDeity = slcEquip % 4 == 0 ? (slcEquip % 24 / 8 * 2 +1) : slcDeity;
				slcEquip =  slcEquip % 4 == 0 ? -1 : slcEquip-1;
			}
			break;
		case -2:
			if(slcEquip <0){
				// Deity cells 0 to 5 form two columns of three rows; moving down from the bottom
				// row wraps to the top row of the same column.
				slcDeity = 5-slcDeity < 2 ? slcDeity -4 : slcDeity + 2;
			}
			if(slcDeity<0) {
				// The equipment grid has 4 columns, so moving down from the last row wraps to the
				// same column in row 0.
				slcEquip = 95-slcEquip < 4 ? slcEquip %4 : slcEquip+4;
			}
			break;
		case -1:
			if(slcEquip <0){
				slcDeity = slcDeity < 2 ? slcDeity+4  : slcDeity -2;
			}
			if(slcDeity<0) {
				// Moving up from row 0 wraps to the last row, since 92 is the first cell of that
				// row.
				slcEquip = slcEquip < 4 ? slcEquip+92  : slcEquip-4;
			}
			break;
		}
		// Only one of the two indexes is 0 or more at a time; the detail pane follows whichever
		// grid now holds the cursor.
		if(slcEquip > -1) {
			upDataEquipDis(slcEquip);
		} else if(slcDeity > -1) {
			upDataDeityDis(slcDeity);
		}
	}
	
	static void fuseDraw() {
		String str = "选择精魄";
		if (addEquip != null && addCrude != null) {
		}
		int x = posx + Map.setOffX;
		int y = posy + Map.setOffY;
		int layer = 10000;
		int size = 20;

		drawUIBg(x, y, layer);
		drawPublicBg(x, y, layer);

		Tools.addImage(11, 39, x + 95+25, y + 12, (byte) 0, (byte) 0, layer);
		Tools.addNum(Engine.money, 11, 17, x + 95+45, y + 14, 10, 1, (byte) 0, layer);

		if(addCrude != null) {
			Crude c = Engine.crude[Engine.getID(addCrude[1])];
			str = c.name+" x "+num;
			Tools.addGridImage(11, 10, x + 29, y + 77, 4, 1, c.icon, 0, (byte) 0, (byte) 0, layer+1);
		}
		
			boolean onFocus = firstStair == 0 ? true : false;
			Tools.addImage(11, 36, x + 27, 75 + y, (byte) 0, (byte) 0, layer);
			Tools.addImage(11, 43, x + 52, 75 + y, 0, onFocus ? 0 : 18, 107, 18, (byte) 0, (byte) 0, layer);

			Tools.addString(str, x + 105, 76 + y, (byte) 3,
					onFocus ? -1 : -16777216, layer, size);

		if (firstStair < 1) {
			Tools.addRect(x + 27, y + 75, 17, 17, false, (byte) 0, -24064, layer + 1);
			Tools.addRect(x + 28, y + 76, 15, 15, false, (byte) 0, -4096, layer + 1);
		} else {
			Tools.addRect(x+95 - 20, y + 120, 40, 27, false, (byte) 0, -24064, layer + 2);
			Tools.addRect(x+95 - 19, y + 121, 38, 25, false, (byte) 0, -4096, layer + 2);
			Tools.addRoundRect(x+95 - 20, y + 120, 40, 27, 5, 5, true, (byte) 0, -16694175, layer + 1);
		}
		boolean full = addCrude != null ? true : false;
		Tools.addRoundRect(x+95 - 20, y + 120, 40, 27, 5, 5, false, (byte) 0, -16777216, layer + 1);
		Tools.addRoundRect(x+95 - 20, y + 120, 40, 27, 5, 5, true, (byte) 0, -10102549, layer);

		Tools.addString("合成", x + 95, y + 125, (byte) 3,
				full ? Tools.getColor('G') : -1, layer + 1, size);
		
		if (full) {
			Tools.addColorString("消耗金钱：", x + 27, y + 95, (byte) 0, -16777216,Tools.getColor('C'), layer);
			int m = getFuseMoney(addCrude);
			Tools.addNum(m, 11, 17, x + 127, y + 105, 10, 1, (byte) 0, layer);
		}

		
	}
	public static int getFuseMoney(short[] crude) {
		int lev = Engine.getID(crude[1])/3+1;
		
		// The fee is charged per group of three crudes, so any leftover below three costs nothing.
		// A success rate from 50 to 99 keeps the fee at 1x; any other rate triples it. Example:
		// num 7, crude id 4, success 60 gives 2*20*2*1 = 80.
		return (num/3)*20*lev*(success/50 == 1 ? 1 : 3);
	}
	private static boolean fuseCrude(short[] crude) {// 每3个精魄合成1个高一级的精魄
		boolean flag;
		if(crude ==null) {
			GCanvas.setInfo(new String[]{"请选择精魄！"});
			flag = false;
		} else if(num <3) {
			GCanvas.setInfo(new String[]{"精魄数量不足！"});
			flag = false;
		} else {
			int id = Engine.getID(crude[1]);
			// Crude ids come in three tiers of equal size; ids in the top third cannot be fused
			// any higher.
			if(id >= Engine.crude.length/3*2){
				GCanvas.setInfo(new String[]{"精魄已升至最高级！"});
				flag = false;
			} else {
				int m = getFuseMoney(crude);
				if(Engine.money < m){
					GCanvas.setInfo(new String[]{"金钱不足！"});
					flag = false;
				} else {
					// A failed roll still uses up every full group of three and still charges the
					// fee; only the higher crude is withheld.
					if(Tools.nextInt(1, 100)>success) {
						GCanvas.setInfo(new String[]{"合成失败！"});
						Engine.dropItem(2,id, (num/3)*3);
						num -=(num/3)*3;
						Engine.money-=m;
						flag = false;
					}else{
						// A fused crude takes the id one tier up, at offset crude.length/3, and
						// each full group of three makes one of it.
						Engine.getItem(2, Engine.crude.length/3+id, num/3,true);
						Engine.dropItem(2,id, (num/3)*3);
						// Leftover crudes below a full group of three stay in num and are not
						// used.
						num -=(num/3)*3;
						Engine.money-=m;
						flag = true;
					}
				}
			}
		}
		return flag;
	}
	public static void fuseCtrl(int key) {
		switch (key) {
		case -6:
		case -5:
			if(firstStair == 0){				
				slcM=1;firstStair=2;
				init(Engine.bag, Engine.getItemList(2), true);
				updataSoulDis(focus);
				GCanvas.setST((byte) 82);
			} else{
				fuseCrude(addCrude);
			}
			break;
		case -1:
		case -2:
			// The fuse screen has only two stops, the crude row and the button, so up and down
			// both just toggle between them.
			firstStair = firstStair == 0 ? 1 : 0;
			break;
		case -11:
		case -7:
			addCrude=null;
			firstStair=0;
			num=1;
			GCanvas.setST((byte) 7);
		}
	}

	private static void systemDraw(int x, int y, int layer) {
		Tools.addImage(11, 89, Map.setOffX, Map.setOffY, (byte) 0, (byte) 0, layer-1);
		int rows = 9;
		for (int i = 0; i < rows; ++i) {
			boolean isSlc = (focus == i) ? true : false;			
			Tools.addImage(11, 92, x + 95 + 3, y - 46 + focus * 36, (byte) 3, (byte) 0, layer);
			Tools.addImage(11, 90, x + 95 + 1, y - 43 + i * 36, isSlc ? 154 : 0,
					i * 26, 149, 26, (byte) 3, (byte) 0, layer+1);
		}
	}

	private static void taskDraw(int x, int y, int layer) {
		Tools.addImage(11, 93, Map.setOffX, Map.setOffY, (byte) 0, (byte) 0, layer-1);
		drawTaskTitle(x,y,layer+1);
		
		drawTask(x, y, layer);

	}
	private static void drawTaskTitle(int x, int y, int layer) {
		if(firstStair == 0) {
			Tools.addImage(11, 94, x + 61, y - 81, 0, 0, 68, 38,
					(byte) 0, (byte) 0, layer);	
			Tools.addImage(11, 94, x+144, y - 81, 69, 39, 68, 38,
					(byte) 0, (byte) 0, layer);
		} else {
			Tools.addImage(11, 94, x + 61, y - 81, 0, 39, 68, 38,
					(byte) 0, (byte) 0, layer);	
			Tools.addImage(11, 94, x + 144, y - 81, 69, 0, 68, 38,
					(byte) 0, (byte) 0, layer);
		}
		
		
	}
	private static void drawTask(int x, int y,int layer) {
		int row = 5;
		int len = task.length;
		int size = 22;
		Tools.addImage(11, 96, x+187, y-9, (byte) 0, (byte) 0, layer);
		Tools.addImage(11, 96, x+187, y+155, (byte) 0, (byte) 3, layer);
		for(int i=0; i<row; i++) {
			// The highlighted row is focus taken within the current five-row page; rows past the
			// end of the task list draw only their frame.
			boolean isSlc = (focus%row == i ? true : false);
			
			Tools.addImage(11, 95, x-4, y-3 + i*40, clipTask[isSlc?0:1], (byte) 0, (byte) 0, layer);
			if( i < len-(page*row)) {				
				Task t = task[page*row+i];				
				// Tasks with status 0 show as "????" so their name stays hidden until the status
				// changes.
				Tools.addString(t.status == 0 ? "????" : t.name, x + 95 - 27, i * 40 +y+17,
						(byte) 3, isSlc ? -1 : -16777216, layer+1, size);
				if(t.status == 2) {
					Tools.addImage(11, 49, x + 120, y + i*40 - 10, (byte) 0, (byte) 0,layer+1);
				}
			}
			if(isSlc) {
				if(utilDis[0] !=null) {
					drawUpString(utilDis, x - 34, y+212, 254, 78, 7, layer);
				}
			}
		}
		
		
	}
	private static void drawTaskPaging(int x, int y, int layer) {
		int len = task.length;
		int rows = 4;
		int page;
		if(len%4 ==0) {
			// This rounds up, so a partly filled last page of 4 rows still counts as a page.
			page = (len/=4);
		} else{
			page = len/4+1;
		}
		for(int i=0; i<5; i++) {
			Tools.addImage(11, 29, x+164, y + 64+i*12, 7, 1, 5, 12, (byte) 0,
					(byte) 0, layer);
		}
		Tools.addImage(11, 29, x + 164, y + 52, 7, 0, 5, 13, (byte) 0,
				(byte) 0, layer);
		Tools.addImage(11, 29, x + 164, y + 121, 7, 0, 5, 13, (byte) 0,
				(byte) 2, layer);
		// Math.max keeps the divisor at 1 or more when there is only one page, and the thumb moves
		// by the 65-pixel track divided into steps.
		Tools.addImage(11, 29, x + 163, y + 57+65/Math.max(page -1, 1)*(focus/rows), 0, 2, 7, 8, (byte) 0,
				(byte) 0, layer);
	}

}
