/*
 * Draws and drives the in-game menu screens. These cover character properties and equipment slots,
 * the bag tabs, skills, talents, tasks, system, forging and fusing, shop buying and selling, save
 * and load, volume, help and about, tutorial highlights and scrolling text. Draw methods only
 * queue images, strings and rectangles through Tools at a layer. Control methods take a touch
 * point {x, y} or a key code, hit-test it with comparePosition, change the shared static cursor
 * fields and switch screens with GCanvas.setST. List screens read item and itemList (or
 * deityList), which init must bind first. Descriptions are cached in dis or utilDis and must be
 * rebuilt after the cursor moves.
 */
package com.alnebex.xd_jpqk;

import android.media.AudioManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Every member is static, so all screens share one set of cursor fields (slcM, firstStair, focus,
 * roleIndex, slcEquip, slcDeity and the tap flags). Whatever value one screen leaves behind is
 * what the next screen starts from, unless that screen resets it.
 */
public class GameUI {
	/**
	 * Set to true by equipmentSelectCtrl just before it opens the replace screen.
	 */
	static boolean isIn;
	
	//路人说话面板
	static int disX = 10, disY = 153;
	
	static final int W = 190;
	static final int H = 210;
	static final int BW = 160;
	static final int BH = 174;

	static final int rowH = 19;
	static final int taskRow = 3;
	static final byte step = 5; //动画播放步进帧
	static final byte moveSpeed = 1; //滚动条滚动速度
	
	/**
	 * Rows of the help text. init() fills them from the section of gameInfo.txt that opens with a
	 * line containing "<help", and helpDraw wraps and scrolls them with drawStrList.
	 */
	static String[] helpInfo;
	
	/**
	 * Rows of the about text, read by init() from the "<about" section and shown by aboutDraw.
	 */
	static String[] aboutInfo;
	
	/**
	 * Cached description rows for the item, equipment, deity, crude or talent under the cursor.
	 * Row 0 is the name, row 1 a subtitle such as level and type, and later rows hold the details.
	 * Null means there is nothing to show, and the draw helpers then skip the box.
	 */
	static String[] dis; // 详细提示 // 物品装备
	/**
	 * Title and message of the result pane drawn by drawTalentOver. talentCtrl and talentLevUp set
	 * overTitle to an empty string and put the whole message in overInfo.
	 */
	static String overTitle;
	static String overInfo;
	static int midY;
	static final int equipRow = 5; //每页显示装备个数
	static final byte equipRowOff = 1; 
	static final byte equipTop = 2;

	// 物品栏
	// 背包物品序列
	static ArrayList<short[]> item;// index,公用 // 物品list // 每个物品的属性数组（id、耐久度、宝石等）
	static short[] itemList2;	
	//我的属性 物品菜单 装备  -- 列表左边的位置
	static final byte itemLeft = 3;
	//物品列表的上限位置
	static final byte itemTop = 6;
	//物品列表中可以显示几行
	static final int itemRow = 5;
	static final byte itemRowOff = 2; //弹框选择窗口初始showIndex = 0，在物品列表中有一处需要机身这个偏移
	//物品列表的宽度
	static final int itemW = 170;

	static final int equipW = 170;
	
	static int systemIndex;
	
	static final int disH = 40;
	// 菜单项显示
	static byte nextStatus; // 下一个状态
	static int midIndex; //游戏 界面的选择索引
	// 使用物品的目标角色下标，-1 为全体
	static int useIndex;//记录战斗中点击使用 道具的时候的index
	/**
	 * Row of the SMS shop cursor; smsShopCtrl moves it with wrap-around over smsShop.length rows.
	 */
	static int smsIndex;	//当前选择的购买物品的位置 // 短信选择
	/**
	 * recordDraw uses this as the step counter of a running save. Each frame while isSaving is
	 * set, it writes step recordIndex of the chosen slot and draws the progress bar at recordIndex
	 * / 20 of its width. It stops after step 20.
	 */
	static int recordIndex; //进入技能/战斗技能 菜单之前默认加入的技能的索引
	/**
	 * Save slot (0 or 1) highlighted in recordDraw and picked in recordCtrl. Slot 0 writes
	 * Engine.filename and slot 1 writes Engine.filename_2.
	 */
	static int record;
	static int replaceIndex;
	static final int COL_CHAR_NORMAL = 0xFF000000;
	static final int COL_CHAR_SELECT = 0xFFBBD282;

	/**
	 * Points still missing for the next rank, set by updateSkill. It stays 0 when every rank in
	 * the cost table is already paid.
	 */
	static byte skillNext;

	final static byte STR_NULL = 0;
	final static byte STR_HELP = 1;
	final static byte STR_ABOUT = 2;
	final static byte STR_GAME = 3;
	final static byte STR_DIS = 4;
	final static byte STR_LOAD = 5;
	/**
	 * While true the mid menu stays open. midMenuCtrl clears it on a tap on return; the next
	 * midMenuDraw then resets slcM and passes nextStatus to sourceManager.
	 */
	static boolean openMenu; // 菜单打开标志
	/**
	 * Bag entry picked for forging. It is the short[] object taken from the bound list, so
	 * additionEquip changes that entry itself. It is null until picked, and cleared after a
	 * successful forge and on leaving the forge screen.
	 */
	static short[] addEquip;// 待锻造的装备
	/**
	 * Vertical scroll offset, in pixels, of drawStrList. It is kept between 0 and the wrapped text
	 * height minus the box height.
	 */
	static int strListOff;

	static final byte LT_ITEM = 0; //物品
	static final byte LT_SKILL = 1;//仙术
	static final byte LT_TASK = 2;
	static final byte LT_SHOP = 3;
	static final byte LT_BSKILL = 4;
	/**
	 * Total price of the current buy (num * price) or sell (itemNum * price).
	 */
	static int allPrice;
	/**
	 * Unit price of the entry being bought or sold, from getPrice at the current priceRate.
	 */
	static int price;
	/**
	 * Percentage applied to list prices by getPrice. initBuy and initSell take it from the caller;
	 * initSellSure fixes it at 50.
	 */
	static int priceRate ;		//价格系数
	/**
	 * Upper bound of itemNum in the sell confirmation: the stack size of the chosen bag entry.
	 */
	static int buyMax;	//可出售最大
	
	final static byte T_TALENT  = 0;	//天赋
	final static byte T_ADDITION = 1;	//加成
	final static byte T_BATTLE = 2;		//排阵
	public static final byte T_DEITY = 5;	//神器
	
	
	final static byte STR_WAIT_TIME = 20;//任务提示信息的等待时间
	
	


	
	

	
	
	
	
	
	// 界面坐标
	private static int posx = 65;
	// 说明框的参考纵坐标
	private static int posy = 135;
	static int itemH = 115;
	static int equipH = 103;
	/**
	 * Set by recordCtrl when a slot is confirmed for saving. recordDraw performs the save steps
	 * frame by frame and clears it after the last step.
	 */
	static boolean isSaving;
	/**
	 * Shared by every scrolling helper below. A key press sets it back to 20 and resets the
	 * offset, so scrolling restarts after input.
	 */
	static byte waitTime;//frames to wait before the text starts scrolling
	
	
	

	
	
	
	/**
	 * Music volume read back from AudioManager after each change in setupCtrl. setupDraw draws
	 * (CurVol + 1) / 2 bars, so a volume of 9 gives 5 bars.
	 */
	static int CurVol;
	
	

	
	

	
	

//<============================================================================================>//
	
	static final byte smsShopOffY = 25;
	
	/**
	 * drawMaintask shows the task text only while this is not -1.
	 */
	static int taskType;
	/** 任务说明 */
	static Task[] task;

	static int offX, offY;//scroll offsets of the moving text
	
	/**
	 * Fusion success chance in percent. fuseCrude fails when Tools.nextInt(1, 100) is above it.
	 * getFuseMoney charges three times the base cost unless success / 50 equals 1, that is, for
	 * values 50 to 99.
	 */
	static int success;// 成功率
	
	// 当前选择
	static int focus = 0;// 用于装备、物品之间的判断 // 中间菜单聚焦
	// 当前说明容器所指的人物
	static int roleIndex = 0; // 队伍人物序号 // 用于药品、菜单选择人物时的标识
	/**
	 * Team position of the member picked as target on the fighter selection screen. useEquip also
	 * reads it to look up which equipment types that member may wear. The focus field above is the
	 * general cursor, and its meaning depends on the screen (cell, row or absolute list index).
	 * The roleIndex field above is the team position of the member a screen shows.
	 */
	static int targetIndex = 0;// 用于选择目标时，焦点所处位置的标识
	// 装备界面
	static int firstStair = 0;// 一级
	
	/**
	 * Mid-menu entry 0..5. uiDraw draws the matching screen (properties, bag, skills, talents,
	 * tasks, system) and draws nothing for other values. drawUIBg also uses it to pick the title
	 * frame, which is why additionDraw sets it to 10.
	 */
	static int slcM = 0; // 中间菜单
	/**
	 * addSoulCtrl and slcNumCtrl compare it with 10 to decide whether the crude picker returns to
	 * forging (ST_ADDITION) or to fusing (ST_FUSE). drawUIBg takes the larger of this and slcM as
	 * its title frame.
	 */
	static int slcAdd = 0; //加add 是为了区分三种不同的 返回 // 中间菜单选择增量
	/**
	 * Which of the two bottom buttons drawButton draws highlighted: 0 the left one, 1 the right
	 * one.
	 */
	static int slcB = 0;
	// 移动光标
	static int slcR = 0;
	
	/**
	 * Cursor into itemList for screens bound through init, such as the battle skill list, the sell
	 * list and the task rows. init either resets it or clamps it with resetIndex.
	 */
	static int itemIndex;//使用物品的时候 数量选择 0-best一个、一半。。。 // 技能在对应列表中的下标
	/**
	 * Slot cursor 0..4 of equipmentSelectCtrl's five-cell layout.
	 */
	static int equipIndex; //进入 更换装备 菜单的时候的筹码
	
	

	/* 装备介绍窗口*/
	static final byte equipLeft = 3;
	

	
	
	
	/**
	 * Bag entry of the crude chosen for forging or fusing, set when the count picker is confirmed.
	 * num holds how many of it are used.
	 */
	static short[] addCrude;// 选中的精魄
	/** 判断按下发射键*/
	static boolean clickOk = false;
	static boolean clickBack = false;
	
	
	/**
	 * Count chosen in the sell confirmation, kept between 1 and buyMax.
	 */
	static int itemNum;	//选择数量
	
	//记住物品滚动条信息
	static int itemFirst;


    // 人物装备位
    static byte[] equipPos = { 0, 0, 2, 1, 4, 3 };
    // 装备类型名称与装备属性名称
    // 装备类型名称
    static String eType[] = { "剑", "鞭", "衣服", "头盔", "饰品", "灵器" };
    /**
     * Labels indexed like the ePro arrays in upDataEquipDis: 0..6 are the stats, 7 the wear value,
     * 8 the price. Gem types from Crude.getGemType use the same 0..6 positions, so a gem's value
     * lands on the matching label. eType above is indexed by Equipment.type, and equipPos maps
     * that type to a fighter slot.
     */
    static String eInfo[] = { "攻击：", "防御：", "血气：", "精气：", "暴击：", "回避：", "抗性：", "蕴灵：", "售价：" };
    static String gInfo[] = { "攻击", "防御", "血气", "精气", "暴击", "回避", "抗性" };
    // 主界面坐标
    static int menuReturn[] = { 223, 416, 320, 480 };//交替使用
    // 主菜单
    static int[][] midMenuArray = { { 102, 91, 222, 163 }, { 102, 164, 222, 205 }, { 102, 206, 222, 249 },
            { 102, 250, 222, 291 }, { 102, 292, 222, 337 }, { 102, 338, 222, 394 } };
    // 系统界面坐标
    static int[][] systemArray = { { 82, 29, 244, 116 }, { 82, 117, 244, 153 }, { 82, 154, 244, 189 },
            { 82, 190, 244, 224 }, { 82, 225, 244, 261 }, { 82, 262, 244, 297 }, { 82, 298, 244, 334 },
            { 82, 335, 244, 370 }, { 82, 371, 244, 413 } };
    // 人物信息坐标
    // 角色选择方格
    static int[][] propRolearray = { { 185, 35, 320, 89 }, { 185, 89, 320, 132 }, { 185, 132, 320, 190 } };
    //物品选择系统补 武器   任务
    static int propHeadEquiparray[][] = { { 30, 105, 110, 149 }, { 80, 50, 140, 105 },
            { 110, 105, 185, 149 }, { 110, 149, 175, 204 }, { 45, 149, 110, 204 } };
    //属性  -----主界面  头部-->  装备
    // 装备属性显示区域
    static int propEquiparray[][] = { { 20, 204, 66, 246 }, { 66, 204, 105, 246 },
            { 105, 204, 160, 246 }, { 20, 246, 66, 292 }, { 66, 246, 105, 292 }, { 105, 246, 160, 292 } };
    // 任务界面坐标
    static int allTaskArray[][] = { { 60, 106, 226, 161 }, { 60, 161, 226, 202 }, { 60, 202, 226, 242 },
            { 60, 242, 226, 282 }, { 60, 282, 226, 348 } };
    /**
     * Touch tables like this one hold rows of {left, top, right, bottom} screen coordinates,
     * tested by comparePosition with strict bounds. The row index is the button or cell number the
     * control method acts on; here 0 turns to the previous page and 1 to the next.
     */
    static int taskUpAndDownArray[][] = { { 227, 106, 295, 201 }, { 227, 251, 295, 344 } };
    /**
     * The two tabs of the task screen. taskCtrl loads Task.initTask(0) for tab 0 and
     * Task.initTask(1) for tab 1.
     */
    static int mainOrBranchTaskArray[][] = { { 100, 38, 200, 106 }, { 200, 38, 300, 106 } };
    // 技能界面坐标
    //技能描述
    static int skillRole[][] = { { 80, 35, 162, 100 }, { 162, 35, 231, 100 }, { 231, 35, 320, 100 } };
    // 技能上下翻页按钮
    static int skillUpAndDownArray[][] = { { 247, 106, 320, 200 }, { 247, 251, 320, 345 } };
    // 技能列表
    static int allSkillArray[][] = { { 70, 106, 246, 150 }, { 70, 150, 246, 194 }, { 70, 194, 246, 238 },
            { 70, 238, 246, 282 }, { 70, 282, 246, 344 } };
    // 人物天赋界面坐标
    static int talentRole[][] = { { 74, 45, 156, 132 }, { 156, 45, 225, 132 }, { 225, 45, 320, 132 } };
    // 天赋界面
    static int talentCell[][] = {
            { 21, 180, 84, 241 }, { 84, 180, 138, 241 }, { 138, 180, 192, 241 }, { 192, 180, 246, 241 }, { 246, 180, 320, 241 },// 第一排
            { 21, 241, 84, 283 }, { 84, 241, 138, 283 }, { 138, 241, 192, 283 }, { 192, 241, 246, 283 }, { 246, 241, 320, 283 },// 第二排
            { 21, 283, 84, 346 }, { 84, 283, 138, 346 }, { 138, 283, 192, 346 }, { 192, 283, 246, 346 }, { 246, 283, 320, 346 } };// 第三排
    /**
     * Yes and no buttons of the talent upgrade popup, handled by talentSlcCtrl.
     */
    static int upgradeTalentYesOrNo[][] = { { 66, 260, 160, 324 }, { 160, 260, 249, 324 } };
    // 道具界面
    static int itemTitleArray[][] = { { 54, 38, 129, 102 }, { 129, 38, 186, 102 }, { 186, 38, 243, 102 },
            { 243, 38, 320, 102 } };
    /** 装备使用页面 */
    // 物品，装备，魂技翻页按钮
    static int itemEquipUpAndDown[][] = { { 262, 102, 320, 228 }, { 262, 230, 320, 348 } };
    /**
     * Two columns by three rows: cell i sits at column i % 2 and row i / 2, matching drawDeity's
     * layout.
     */
    static int itemEquipDeity[][] = { { 0, 119, 90, 193 }, { 90, 119, 156, 193 }, { 0, 193, 90, 264 },// 装备界面神器列表
            { 90, 193, 156, 264 }, { 0, 264, 90, 348 }, { 90, 264, 156, 348 } };
    /**
     * Eight cells, two columns by four rows, in the same order as drawEquip's i % 2 and i / 2. A
     * cell number plus equipPage * 8 gives the list index.
     */
    static int itemEquipCell[][] = { { 156, 120, 209, 174 }, { 209, 120, 261, 174 },// 装备界面装备列表
            { 156, 174, 209, 226 }, { 209, 174, 261, 226 }, { 156, 226, 209, 278 },
            { 209, 226, 261, 278 }, { 156, 278, 209, 348 }, { 209, 278, 261, 348 } };
    /** 物品、装备界面的选择菜单位置表 */
    static int itemEquipPressed[][] = { { 98, 178, 221, 234 }, { 98, 234, 221, 302 } };
    /** 使用角色从【谁?】表中选择 */
    static int itemSlcFighterRole[][] = { { 33, 228, 123, 314 }, { 123, 228, 213, 314 }, { 213, 228, 303, 314 } };
    /** 物品界面药品列表 */
    static int itemMedicineCell[][] = {
            { 45, 110, 106, 167 }, { 106, 110, 157, 167 }, { 157, 110, 208, 167 }, { 208, 110, 280, 167 },// 第一排
            { 45, 167, 106, 219 }, { 106, 167, 157, 219 }, { 157, 167, 208, 219 }, { 208, 167, 280, 219 },// 第二排
            { 45, 219, 106, 271 }, { 106, 219, 157, 271 }, { 157, 219, 208, 271 }, { 208, 219, 280, 271 },// 第三排
            { 45, 271, 106, 335 }, { 106, 271, 157, 335 }, { 157, 271, 208, 335 }, { 208, 271, 280, 335 } };// 第四排
    // 读存档界面
    static int saveCell[][] = { { 28, 96, 290, 256 }, { 28, 256, 290, 415 } };
    // 商店界面
    static int buyShopArray[][] = { { 40, 100, 106, 167 }, { 106, 100, 157, 167 }, { 157, 100, 208, 167 },
            { 208, 100, 280, 167 }, { 40, 167, 106, 219 }, { 106, 167, 157, 219 }, { 157, 167, 208, 219 },
            { 208, 167, 280, 219 }, { 40, 219, 106, 271 }, { 106, 219, 157, 271 }, { 157, 219, 208, 271 },
            { 208, 219, 280, 271 } };
    // 设置界面
    static int setUpArray[][] = { { 30, 260, 95, 360 }, { 208, 260, 285, 360 } };

    static byte addIndex = -1;
    /**
     * Each row is {x, y, width, height} of a clip in the row image, not a rectangle pair. drawTask
     * and drawSkill use row 0 for the selected row and row 1 for the others.
     */
    static int clipTask[][] = { { 0, 0, 166, 30 }, { 0, 30, 166, 30 } }; // 任务界面裁剪区域
    /**
     * Current page of the task list, five tasks per page. upDateTaskDis combines it with the row
     * in focus.
     */
    static int page = 0;// 页数
    /**
     * Countdown set to 50 by talentLevUp. drawTalent decrements it each frame and blinks the
     * newest level pip while it runs; once it reaches 0 the pip shows as filled.
     */
    static int time = 0;
    /**
     * For each role type, two animation frames, each {x, y, w, h} in the role image; drawRole
     * alternates between them.
     */
    static int[][][] rolePic = { { { 0, 0, 30, 59 }, { 30, 0, 30, 59 } },
            { { 0, 59, 30, 59 }, { 30, 59, 30, 59 } }, { { 0, 118, 30, 59 }, { 30, 118, 30, 59 } } };
    /** 纸人头像*/
    static int[][] focusCoord = { { -16, -20 }, { 31, -63 }, { 75, -20 }, { 64, 35 }, { -3, 35 } };
    /**
     * For each role type, the name tab clip when selected ([0]) and when not ([1]), as {x, y, w,
     * h}.
     */
    static int nameAndHead[][][] = { { { 0, 0, 100, 38 }, { 101, 0, 201, 38 } },
            { { 0, 39, 100, 38 }, { 101, 39, 201, 38 } }, { { 0, 78, 100, 38 }, { 101, 78, 201, 38 } } };
    // 技能名称
    static int sklllName[][][] = { { { 0, 0, 68, 38 }, { 0, 38, 68, 39 } }, { { 68, 0, 69, 38 }, { 68, 38, 69, 39 } },
            { { 137, 0, 70, 38 }, { 137, 38, 70, 39 } } };
    static int flagWName = 0;

    /**
     * Hint text in changeString's two-row form (characters, color letters), filled by
     * updateActionDis.
     */
    static char[][] actionDis = new char[2][];

    /**
     * -1 means the cursor is not in the deity grid. The tap handlers of the equipment page clear
     * the other of slcDeity and slcEquip when one of them is picked.
     */
    static int slcDeity = -1;// 用于装备选择神器时，神器的列表位置
    /**
     * -1 means no equipment cell. After itemEquipctrl it holds the list index with the page offset
     * included; drawEquip and drawEquipRect derive the page and cell from it with / 8 and % 8.
     */
    static int slcEquip = -1;// 用于装备选择时，装备的列表位置
    /**
     * For each role type, the clip of the member's name on the fighter selection panel.
     */
    static int slcFighterName[][] = { { 0, 0, 73, 24 }, { 0, 25, 46, 25 }, { 47, 25, 48, 25 } };

    /**
     * Also the count of crudes picked in slcNumCtrl (1..max) and used by forging and fusing, and
     * the buy count set in initBuySure.
     */
    static short num = 1;// 物品数量
    /**
     * Upper bound for num: the crude stack size in addSoulCtrl, or the item's repeatMax in
     * initBuySure.
     */
    static short max = 1;	//可购买最大
    // 天赋显示面板
    static int talentFlag = 0, skillFlagNum = 0, skillpage = 0;// 小于0代表 右侧没有方框 // 用于【技能】主界面人物技能表的判断属性 // 技能分页属性
    /**
     * Like the other tap flags, holds the cell tapped last. A tap first moves the cursor, and the
     * handler acts only when the same cell is tapped twice in a row. For example, tapping medicine
     * cell 3 focuses it, and a second tap on cell 3 opens the use/sell popup.
     */
    static int medicineFlag = 0;// 用于药品列表单击判断
    /**
     * Last member tapped on the fighter selection screen; a second tap on the same member applies
     * the pending action.
     */
    static int targetIndexFlag = 0;// 用于目标选择单击判断
    /** 物品使用不同的类型*/
    static int itemSelDeityFlag = -1;// 用于【装备选择】单击判断
    static int itemSelEquipFlag = 0;// 用于【装备选择】单击判断
    /**
     * Equipment cells per page on the bag's equipment tab; itemEquipctrl adds equipPage * 8 to a
     * tapped cell.
     */
    static int equipItemRow = 8;// 行数
    /**
     * Page of the equipment tab; the next-page button allows pages up to itemList.length / 8.
     */
    static int equipPage = 0;
    /** 任务菜单中激活任务 */
    static int flagNum = 0; // 中间菜单选择标记
    /**
     * Last tapped row of the system screen, used for the tap-twice rule.
     */
    static int systemSlcFlag = 0; // 系统菜单选择标记
    // 系统菜单
    static int returnMainMenu[][] = { { 59, 217, 273, 268 }, { 59, 268, 273, 323 } };//返回主菜单 用于移动地图
    /**
     * Last tapped option, shared by backCtrl and buySureCtrl.
     */
    static int returnMainMenuFlag = 0; // 返回上个菜单
    /**
     * Number of equipment slot buttons, cached from propHeadEquiparray.
     */
    static int propHeadEquipLen = propHeadEquiparray.length;// 头像大小
    static int propRoleFlag = 0; // 装备属性菜单标志
    static int fighterEquipFlag = 0; // 装备菜单标志
    static int propEquipFlag = 0; // 装备替换菜单标志

    static byte[] midMotion = { 0, 1, 2, 3, 4, 5, 6 };

    private static byte gmX = 0, gmY = 3, gmOffY = 26, splitX = 50;
    // 短信商店
    static int smsShop[] = { 2, 0, 1, 3 };
    // 道具界面
    static byte itemTitle[] = { 0, 1, 2, 3 };
    // 物品栏各分类对应的物品类型
    static byte typeMotion[] = { 0, 1, 2, 3 };
    /**
     * Item category of the sell list (set by initSell) and of the old item grid. itemUseorSellCtrl
     * refuses to use category 1 from the item screen.
     */
    static int itemType = -1;// 物品类型
    /**
     * The grid has five columns, so the entry under the cursor is hIndex * 5 + lIndex; startLine
     * is the first visible row.
     */
    static byte hIndex = 0, lIndex = 0, startLine = 0;//cursor row and column in the item grid
    /**
     * maxChar (7) also sets the characters per line for char-based descriptions in drawSkill,
     * getTalentDis and drawUtilDis.
     */
    static byte bagW = 5, bagH = 4, maxChar = 7;//战斗中背包的大小
    /**
     * Rank costs paid from f.iPoint, walked in order by updateSkill; pSkillCost below does the
     * same for f.pPoint.
     */
    static byte[] iSkillCost = { 0, 3, 5, 7, 9, 11, 13, 15 };
    static byte[] pSkillCost = { 2, 4, 6, 8, 10, 12, 14, 16, 10 };
    // 技能名称
    static String pSkillName[][] = { { "御剑诀一重", "养生术一重", "焚心诀一重", "逍遥步一重", "御剑诀二重", "养生术二重",
            "焚心诀二重", "逍遥步二重", "全属性提升" }, { "明镜诀一重", "洛神诀一重", "真元术一重", "枯心诀一重", "明镜诀二重", "洛神诀二重",
                    "真元术二重", "枯心诀二重", "全属性提升" }, { "灵体术一重", "绝情咒一重", "朝元气一重", "巧战诀一重", "灵体术二重", "绝情咒二重",
                            "朝元气二重", "巧战诀二重", "全属性提升" } };
    // 技能说明
    static String pSkillInfo[][] = { { "伤害增加率提升5%", "血上限提升5%", "暴击率提升5%", "躲闪率提升5%", "伤害增加率提升10%", "血上限提升10%",
            "爆击率提升10%", "躲闪率提升10%", "全属性提升3%" }, { "蓝上限提升5%", "伤害增加率提升5%", "血上限提升5%", "暴击率提升5%", "蓝上限提升10%",
                    "伤害增加率提升10%", "血上限提升10%", "暴击率提升10%", "全属性提升3%" }, { "血上限提升5%", "伤害增加率提升5%", "蓝上限提升5%", "暴击率提升5%",
                            "血上限提升10%", "伤害增加率提升10%", "蓝上限提升10%", "暴击率提升5%", "全属性提升3%" } };
    // 任务界面图片坐标
    //任务激活分页	
    static byte taskTitle[] = { 4, 5 };

    // 系统界面图片目录
    static byte[] systemMotion = { 0, 1, 2, 3, 4 };
    // 存档文件名
    static String filename = "alnebex_xd.txt";
    static String filename_2 = "alnebex2_xd.txt";
    static int saveFlag = 0;
    static int buyFlag = 0;// 用于选择菜单单击判断 // 商城界面

    static int quitSureArray[][] = { { 90, 220, 240, 270 }, { 90, 270, 240, 320 } };
    /**
     * Volume requested from AudioManager, moved in steps of 2 by setupCtrl.
     */
    static int currentVol = 9;
    /**
     * Evaluated once when the class initializes, so GMIDlet.audiomanage must already be set by
     * then.
     */
    static final int MaxVol = GMIDlet.audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取音乐最大音量

    /**
     * Scroll direction for drawStrList: each frame strListOff changes by moveDir * 5 pixels.
     * helpCtrlRelease sets it back to 0.
     */
    static byte moveDir = 0;
    static byte tileW = 2, tileH = 1, tCharW = 2, tCharH = 7;

    // 商店界面
    static byte[] sellTitle = { 1 };
    static byte stW = 2, stH = 1, stOffX = 30, stCharW = 2, stCharH = 6;
    static byte ynCharW = 1, ynCharH = 2;

    static byte[] mmotion = { 0, 1, 2, 1 };
    static byte barFrameOffX = 1, barFrameOffY = 1;
    static byte headW = 3, headH = 1, nameW = 1, nameH = 3;
    static int lvPosx = 25, lvPosy = 50, namePosx = 50, namePosy = 4;
    /**
     * The six-argument drawProperty fills positions 0, 1, 4 and 5. Positions 2 and 3 keep whatever
     * they held, which is 0 at start.
     */
    static short[] prop = new short[6];// 主属性 //每一个角色对应的属性的点数
    static byte proW = 6, proH = 1;

    // 装备界面
    static int equipY = 68;
    static int equipBGcol = 0xFF482300;
    static int bgCol = 0xFF8F5E2E;
    static int disCharCol = 0xFEFEFE;
    static int disBgCol = 0xC5834B;

    /**
     * Description text in changeString's form: row 0 holds the characters, row 1 one color letter
     * per character. utilDis[0] == null means no text, and drawUtilDis then falls back to dis.
     * Many handlers clear it by assigning a new char[2][].
     */
    static char[][] utilDis = new char[2][];

    /**
     * ipw is the width drawInput centers its panel on.
     */
    static int objW = 137, objH = 92, objOffY = 26, ipw = 108, iph = 94;
    /**
     * rowOff is the line height used by the string scrollers. colOff is the per-character width
     * drawLeftString assumes when deciding whether a line has fully left the box.
     */
    static byte colOff = 13, rowOff = 30;

    /**
     * Left padding added to every line the scrollers draw.
     */
    static int ADDSTR_X = 5;
    static byte scrollW = 4, scrollH = 9;

    /**
     * Index of the tutorial in teachInfo's outer array: 0 talents, 1 forging, 2 battle. teachIndex
     * below is the step within that tutorial, and -1 when no tutorial step is active.
     */
    static byte teachId = -1;				// 教师Id
    static byte teachIndex = -1;				// 被教人Id
    /**
     * teachInfo(id, index) shows teachInfo[id][index] in a talk box; an index at or past the end
     * of that row ends the tutorial. #B and #A mark colored spans.
     */
    static String[][] teachInfo =		// 教武对话框
    {
            // 天赋使用说明
            { "这里是人物尚未分配的#B天赋#A， " + "人物在升级时可以自动获得#B1#A点，也可以通过使用特殊道具#B太极图挂#A来获得",
                    "每个角色都有#B3#A系天赋，分别是",
                    "#B单攻系#A：可习得强大的#B单体攻击#A技能。", "#B群攻系#A：可习得#B群体伤害#A技能。",
                    "#B辅助系#A：可习得#B辅助#A、#B恢复#A类技能。", "每个系都有#B5层#A天赋，需要#B从左至右#A逐层提升，即将#B箭头左边#A的天赋升至#B顶级#A，才能升级#B箭头右边#A的天赋。",
                    "提升每层天赋所需的天赋会#B有所浮动#A，"
                            + "#B天赋右边的灰色圆点#A表示该天赋的#B等级上限#A。" },

            // 装备改造
            { "游戏中所有的装备都可以经过#B锻造#A变得更为强大。", "选用不同的精魄可以打造出完全#B个性化#A的装备。", "上边的空格放入#B需打造的装备#A。",
                    "装备必须先进行#B卸载#A，才可以打造。", "下边的空格放入#B精魄#A。", "装备必须与精魄的类型相同，如#B武器#A只能附魂增加#B攻击#A和#B暴击#A的精魄，不能附魂#B防御#A等其它类的精魄。",
                    "锻造装备#B不会失败#A，但会#B扣除装备蕴灵#A，蕴灵为#B“0”#A的装备#B无法再次锻造#A。" },

            // 战斗指令与技能的介绍
            { "选择#B攻#A指令，使用普通攻击打击敌人。", "选择#B药#A指令，可以在战斗中使用药物。", "选择#B商#A指令，可以在战斗中购买药物。",
                    "选择#B技#A指令，运用掌握的技能给敌人#B造成更高的伤害#A或#B辅助友方#A。",
                    "选择#B杀#A指令，给敌人造成巨大的伤害，可以用来对付#B难以战胜#A的敌人，但需要#B付费使用#A。",
                    "下面是技能演示",
                    "这里是你可以使用的技能，使用技能会消耗#B精力#A，当精力不足时，无法施放技能。", "技能不仅可以给敌人造成更高的伤害，某些技能还有#B附加效果#A，如#B昏迷#A、"
                    + "#B中毒#A等。" } };



	
	

	
	
	
	
	
	/**
	 * Runs each frame while the mid menu is shown. It draws the six menu rows with slcM
	 * highlighted; once openMenu is false it resets slcM and hands nextStatus to sourceManager to
	 * leave the menu.
	 */
	public static void midMenuDraw() {
		int x = posx + Map.setOffX;
		drawTitle(x, Map.setOffY, 10000);
		if (!openMenu) {
			slcM = 0;
			Engine.me.sourceManager(Engine.SM_MIDMENU_MAP, nextStatus);
		}
	}

	/**
	 * The background goes one layer below the rows. Row i is 41 pixels high starting at y + 133,
	 * and takes its label clip from the same row of image 82 when selected or image 81 otherwise.
	 * The image rows must therefore follow midMenuArray's order.
	 */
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

	/**
	 * Screens are positioned from posx and posy plus the map's setOffX and setOffY.
	 */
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

	/**
	 * Draws the forge screen, adjusted by the forging tutorial step. The default case, which
	 * includes teachIndex -1, sets slcM to 10 for drawUIBg's title frame. Steps 3 and 5 draw the
	 * bag's equipment or crude page instead, with the cursor preset, so the tutorial can point at
	 * those lists. Steps 2 and 4 frame the equipment row or the crude row.
	 */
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
			init(Engine.bag, Engine.getItemList(Item.IT_CRUDE), true);
			updataSoulDis(focus);
			uiDraw();
			break;
		}
	}

	/**
	 * Two rows, equipment (row 0) and crude (row 1), each showing an icon once chosen and a prompt
	 * otherwise. firstStair 0 or 1 frames that row, and 2 frames the forge button instead. The
	 * button text turns green and the cost is shown only when both addEquip and addCrude are set.
	 */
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
			Equipment e = Engine.equip[Engine.getID(addEquip[Engine.BAG_INDEX])];
			str[0] = e.name;
			Tools.addGridImage(11, 22, x + 27, y + 45, 18, 1, e.icon, 0, (byte) 0, (byte) 0, layer+1);
		}
		
		if(addCrude != null) {
			Crude c = Engine.crude[Engine.getID(addCrude[Engine.BAG_INDEX])];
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

	/**
	 * Cost = max(num * 2 * (crude id / 7 + 1) * equipment level, 10). Crude ids form tiers of
	 * seven, and updataSoulDis names them by id / 7. Example: 3 crudes of id 9 on a level-4 item
	 * cost 3 * 2 * 2 * 4 = 48; a result below 10 is raised to 10.
	 */
	static int getAdditionMoney(short[] equip, short[] crude) {
		Equipment e = Engine.equip[Engine.getID(equip[Engine.BAG_INDEX])];
		int c = Engine.getID(crude[Engine.BAG_INDEX]);
		// The amount charged is for the num crudes chosen in the picker, the number the forge uses.
		int num = GameUI.num;
		return Math.max(num*2*(c/7+1)*e.level, 10);
	}
	/**
	 * Key handler of the forge screen. Confirm (-5, -6) acts on the row under firstStair: row 0
	 * opens the equipment picker, row 1 opens the crude picker limited to gem types the chosen
	 * equipment accepts, row 2 forges. -7 and -11 drop the selection and return to play. -1 and -2
	 * move firstStair within 0..2, and '*' starts tutorial 1.
	 */
	static void additionCtrl(int key) {
		int len=3;
		switch (key) {
		case -6:
		case -5:
			switch(firstStair) {
			case 0:
				// Both lists are loaded: the first call binds itemList to non-deity equipment, the
				// second binds deityList, and the picker navigates both.
				init(Engine.bag, Engine.getItemList(Item.IT_EQUIP, Equipment.ET_DEITY), true);
				init(Engine.bag, Engine.getEquipList(Equipment.ET_DEITY),Equipment.ET_DEITY, true);
				slcM=1;
				firstStair = 0; slcEquip = 0;
				upDataEquipDis(focus);
				GCanvas.setST(GCanvas.ST_ADDEQUIP);
				break;
			case 1:
				// The crude list depends on the equipment's type, so an equipment must be chosen
				// first.
				if(addEquip==null){
					GCanvas.setInfo(new String[]{"请选择装备！"});
					return;
				} else {
					Equipment equip = Engine.equip[Engine.getID(addEquip[Engine.BAG_INDEX])];
					byte[] inlay = Crude.getGemType(equip.type);
					init(Engine.bag, Engine.getCrudeList(inlay) ,false);
					GCanvas.setST(GCanvas.ST_ADDSOUL);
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
			GCanvas.setST(GCanvas.ST_PLAY);
			break;
		case -1:
			firstStair = firstStair == 0 ? 0 : --firstStair;
			break;
		case -2:
			firstStair = firstStair == len-1 ? len-1 : ++firstStair;
			break;
		case '*':
			GCanvas.setST(GCanvas.ST_ADDITIONHELP);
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
		// Checks in order that an equipment is chosen, a crude is chosen, the wear is enough and
		// the money is enough. The wear must cover crude.wear * num; for example, wear 10 with
		// crude wear 4 and num 3 needs 12 and fails. On success the bag entry is changed, the cost
		// deducted and the selection cleared, so the screen starts over at row 0. Either way the
		// outcome is shown through GCanvas.setInfo.
		boolean flag = false;
		String info;
		if(e == null){
			info = "请选择装备";
		} else if(c == null){
			info = "请选择精魄";
		} else {
			Equipment equipment = Engine.equip[Engine.getID(addEquip[Engine.BAG_INDEX])];
			Crude crude = Engine.crude[Engine.getID(addCrude[Engine.BAG_INDEX])];
			short wear = addEquip[Engine.BAG_WEAR];
			int money = getAdditionMoney(e,c);
			if(wear < crude.wear*num ){
				info = "强度不够，无法锻造！";
			}else if(money > Engine.money){
				info = "金钱不足，无法锻造！";
			}else{
				additionEquip(e, c, num);
				info = "锻造成功！";
				Engine.money -= money;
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

	/**
	 * For every gem position i of the equipment's type whose accepted gem type equals the crude's
	 * type, adds value * num to that gem position and removes wear * num. A type listed at two
	 * positions is applied twice. Then num crudes are taken out of the bag through dropItem on the
	 * entry's bag index.
	 */
	private static void additionEquip(short[] addEquip, short[] addCrude,
			short num) {
		Equipment e = Engine.equip[Engine.getID(addEquip[Engine.BAG_INDEX])];
		Crude c = Engine.crude[Engine.getID(addCrude[Engine.BAG_INDEX])];
		byte[] inlay = Crude.getGemType(e.type);
		for (int i = 0; i < inlay.length; i++) {
			if (inlay[i] == c.type) {
				addEquip[Engine.BAG_GEM[i]] += (short) (c.value * num);
				addEquip[Engine.BAG_WEAR] -= (short) (c.wear * num);
			}
		}
		int index = Engine.getItemIndex(addCrude[Engine.BAG_INDEX]);
		short[] ss = Engine.bag.get(index);
		Engine.dropItem(index, num);
	}
	/**
	 * Key handler of the forge equipment picker. One cursor moves across two grids: deities
	 * (slcDeity 0..5, two columns) and equipment (slcEquip 0..95, stepped in fours); whichever is
	 * not -1 holds the cursor. Confirm on a deity is refused. Confirm on equipment stores it in
	 * addEquip and returns to the forge with the crude row (firstStair 1) focused, while back
	 * returns with row 0. After any key the description is rebuilt for the cell under the cursor.
	 */
	public static void addEquipCtrl(int key) {
		switch (key) {
		case -6:
		case -5:
			if(slcDeity >-1 && slcDeity < deityList.length){
				GCanvas.setInfo(new String[]{"神器不能锻造！"});
				break;
			}
			if(slcEquip >-1 && slcEquip < itemList.length){
				addEquip = item.get(itemList[slcEquip]);
				GCanvas.setST(GCanvas.ST_ADDITION);
				slcM = 0;
				slcEquip = -1;
				firstStair=1;
			}
			break;
		case -7:
		case -11:
			GCanvas.setST(GCanvas.ST_ADDITION);
			slcM = 0;firstStair=0;
			slcEquip = -1;
			slcDeity = -1;
			break;
		// In the deity grid, a second-column deity (odd number) jumps into the equipment grid at
		// slcDeity / 2 * 8, so deity 3 goes to equipment 8; any other deity moves to the second
		// column. In the equipment grid the cursor advances by one, wrapping from 95 to 0.
		case -4:
			if(slcEquip <0){
				slcEquip = slcDeity%2 == 1 ? slcDeity/2*8 : slcEquip;
				slcDeity = slcDeity%2 == 1 ? -1 : slcDeity+1;
				break;
			} else if (slcDeity <0){
				slcEquip = slcEquip == 95 ? 0 : slcEquip+1;
			}
			break;
		// Reverse of -4. Deities step back, wrapping from 0 to 5. An equipment at the start of a
		// group of four (slcEquip % 4 == 0) jumps to the second-column deity of row slcEquip % 24
		// / 8, so equipment 8 goes to deity 3.
		case -3:
			if (slcEquip < 0) {	
				slcDeity = slcDeity == 0 ? 5 : slcDeity - 1;
				break;
			} else if (slcDeity < 0){
				slcDeity = slcEquip % 4 == 0 ? (slcEquip % 24 / 8 * 2 +1) : slcDeity;
				slcEquip =  slcEquip % 4 == 0 ? -1 : slcEquip-1;
			}
			break;
		// Next row. Deities 4 and 5 wrap to 0 and 1 and the others add 2; equipment 92..95 wraps
		// to slcEquip % 4 and the rest add 4. The second test sees the value the first one left;
		// it runs only for equipment, because slcDeity stays at 0 or above in the deity grid.
		case -2:
			if(slcEquip <0){
				slcDeity = 5-slcDeity < 2 ? slcDeity -4 : slcDeity + 2;
			}
			if(slcDeity<0) {
				slcEquip = 95-slcEquip < 4 ? slcEquip %4 : slcEquip+4;
			}
			break;
		// Previous row, the mirror of -2: deities 0 and 1 wrap to 4 and 5, and equipment 0..3
		// wraps to 92..95.
		case -1:
			if(slcEquip <0){
				slcDeity = slcDeity < 2 ? slcDeity+4  : slcDeity -2;
			}
			if(slcDeity<0) {
				slcEquip = slcEquip < 4 ? slcEquip+92  : slcEquip-4;
			}
			break;
		}
		if(slcEquip > -1) {
			upDataEquipDis(slcEquip);
		} else if(slcDeity > -1) {
			upDataDeityDis(slcDeity);
		}
	}
	
	/**
	 * Fusing screen with one crude row and a fuse button. firstStair 0 frames the crude slot and 1
	 * the button; the cost is shown once a crude is chosen.
	 */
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
			Crude c = Engine.crude[Engine.getID(addCrude[Engine.BAG_INDEX])];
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
	/**
	 * Cost = (num / 3) * 20 * (id / 3 + 1), tripled unless success / 50 == 1. Example: num 7, id 4
	 * and success 60 give 2 * 20 * 2 = 80; with success 30 it is 240. Fewer than three crudes cost
	 * 0.
	 */
	public static int getFuseMoney(short[] crude) {
		int lev = Engine.getID(crude[Engine.BAG_INDEX])/3+1;
		
		return (num/3)*20*lev*(success/50 == 1 ? 1 : 3);
	}
	/**
	 * Needs a crude, at least three of it, an id below crude.length / 3 * 2, and enough money. The
	 * crude table is treated as three tiers of crude.length / 3 ids, and a success adds num / 3
	 * crudes of id + crude.length / 3. Whether the roll succeeds or fails, num / 3 * 3 crudes and
	 * the cost are taken and num keeps the remainder; for example 7 becomes 1, with 2 new crudes
	 * on success. Returns true only on success.
	 */
	private static boolean fuseCrude(short[] crude) {// 每3个精魄合成1个高一级的精魄
		boolean flag;
		if(crude ==null) {
			GCanvas.setInfo(new String[]{"请选择精魄！"});
			flag = false;
		} else if(num <3) {
			GCanvas.setInfo(new String[]{"精魄数量不足！"});
			flag = false;
		} else {
			int id = Engine.getID(crude[Engine.BAG_INDEX]);
			// Ids in the last third have no higher tier; with 21 crudes, ids 14 and up stop here.
			if(id >= Engine.crude.length/3*2){
				GCanvas.setInfo(new String[]{"精魄已升至最高级！"});
				flag = false;
			} else {
				int m = getFuseMoney(crude);
				if(Engine.money < m){
					GCanvas.setInfo(new String[]{"金钱不足！"});
					flag = false;
				} else {
					if(Tools.nextInt(1, 100)>success) {
						GCanvas.setInfo(new String[]{"合成失败！"});
						// A failed roll still uses up the groups of three and the money.
						Engine.dropItem(Item.IT_CRUDE,id, (num/3)*3);
						num -=(num/3)*3;
						Engine.money-=m;
						flag = false;
					}else{
						Engine.getItem(Item.IT_CRUDE, Engine.crude.length/3+id, num/3,true);
						Engine.dropItem(Item.IT_CRUDE,id, (num/3)*3);
						num -=(num/3)*3;
						Engine.money-=m;
						flag = true;
					}
				}
			}
		}
		return flag;
	}
	/**
	 * Key handler of the fusing screen. Confirm on row 0 opens the crude picker over every crude
	 * in the bag, and confirm on row 1 fuses. -1 and -2 both toggle between the two rows. Back
	 * clears the crude, resets num and returns to play.
	 */
	public static void fuseCtrl(int key) {
		switch (key) {
		case -6:
		case -5:
			if(firstStair == 0){				
				slcM=1;firstStair=2;
				init(Engine.bag, Engine.getItemList(Item.IT_CRUDE), true);
				updataSoulDis(focus);
				GCanvas.setST(GCanvas.ST_ADDSOUL);
			} else{
				fuseCrude(addCrude);
			}
			break;
		case -1:
		case -2:
			firstStair = firstStair == 0 ? 1 : 0;
			break;
		case -11:
		case -7:
			addCrude=null;
			firstStair=0;
			num=1;
			GCanvas.setST(GCanvas.ST_PLAY);
		}
	}

	/**
	 * Nine rows, 36 pixels apart. Each row label is a clip of image 90 at y = i * 26, taking the
	 * part at x 154 when the row is in focus.
	 */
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
	/**
	 * The two tab images swap between their selected and unselected clips by firstStair: 0 for
	 * main tasks, 1 for branch tasks.
	 */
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
	/**
	 * Five rows per page, row i showing task[page * 5 + i]. A task with status 0 shows "????" and
	 * status 2 gets an extra mark. After upDateTaskDis, focus holds the absolute index, so focus %
	 * 5 gives the highlighted row, and the description in utilDis is drawn under it.
	 */
	private static void drawTask(int x, int y,int layer) {
		int row = 5;
		int len = task.length;
		int size = 22;
		Tools.addImage(11, 96, x+187, y-9, (byte) 0, (byte) 0, layer);
		Tools.addImage(11, 96, x+187, y+155, (byte) 0, (byte) 3, layer);
		for(int i=0; i<row; i++) {
			boolean isSlc = (focus%row == i ? true : false);
			
			Tools.addImage(11, 95, x-4, y-3 + i*40, clipTask[isSlc?0:1], (byte) 0, (byte) 0, layer);
			if( i < len-(page*row)) {				
				Task t = task[page*row+i];				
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
	/**
	 * The page count is len / 4 rounded up, so 9 tasks give 3 pages. The knob moves 65 / max(pages
	 * - 1, 1) pixels per page of four, which is 32 for three pages.
	 */
	private static void drawTaskPaging(int x, int y, int layer) {
		int len = task.length;
		int rows = 4;
		int page;
		if(len%4 ==0) {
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
		Tools.addImage(11, 29, x + 163, y + 57+65/Math.max(page -1, 1)*(focus/rows), 0, 2, 7, 8, (byte) 0,
				(byte) 0, layer);
	}






	private static void skillDraw(int x, int y, int layer) {
		Tools.addImage(11, 98, Map.setOffX, Map.setOffY, (byte) 0, (byte) 0,
				layer - 1);

		drawSkillName(x, y, layer);
		drawSkill(x, y, layer);
	}


	/**
	 * Five rows per page. The page is focus / 5 and row i shows skill i + page * 5, where focus is
	 * the absolute skill index set by skillCtrl. Rows past the end get no icon and the name
	 * "????". The focused row also draws the skill description.
	 */
	private static void drawSkill(int x, int y, int layer) {
		final Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
		final byte rows = 5;
		final int len = f.skill.length;
		Tools.addImage(11, 96, x + 192, y - 19, (byte) 0, (byte) 0, layer);
		Tools.addImage(11, 96, x + 192, y + 160, (byte) 0, (byte) 3, layer);
		for (int i = 0; i < rows; i++) {
			final boolean onFocus = (focus % rows == i) ? true : false;
			// 光标
			Tools.addImage(11, 95, x + 16, y - 15 + i * 44, clipTask[onFocus ? 0
					: 1], (byte) 0, (byte) 0, layer - 1);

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
			if (onFocus && utilDis[0] != null) {
				drawUpString(utilDis, x - 34, y + 212, 254, 78, maxChar, layer);
			}
		}

	}

	/**
	 * One tab per team member, 69 pixels apart; the clip depends on the member's role type and on
	 * whether it is the member at roleIndex.
	 */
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

	/**
	 * Icons are drawn five per row, and a talent at level 0 uses the second (grey) frame. Outside
	 * the head screen the focused talent's level pips follow. Pip i is filled when lv > i, with
	 * clip x 90 - (maxLv - i) * 18, and an empty pip uses x 90; for maxLv 3 and lv 2 the clips are
	 * 36, 54 and 90. The pip of the current level is redrawn to blink while time runs, then stays
	 * filled.
	 */
	private static void drawTalent(Fighter f, int x, int y, int layer) {
		final int len = f.talent.length;

		// 显示技能图标
		for (int i = 0; i < len; i++) {
			final boolean isShow = f.talent[i].level > 0 ? true : false;
			Tools.addGridImage(11, 42, i % 5 * 54 + x - 30, i / 5 * 42 + y + 72,
					2, 4, isShow ? 0 : 1, f.talent[i].icon, (byte) 0, (byte) 0,
					layer);
		}

		int lv = f.talent[focus].level;
		int maxLv = f.talent[focus].levMax;

		if (GCanvas.gameStatus != GCanvas.ST_TALENTHEAD) {
			// 显示等级
			for (int i = 0; i < maxLv; ++i) {
				Tools.addImage(11, 52, x + 27 + i * 30, y + 35, (lv > i) ? 90
						- (maxLv - i) * 18
						: 90, 0, 18, 17, (byte) 0, (byte) 0, layer);
			}
			if (lv > 0)// 当前等级位闪烁
				Tools.addImage(
						11,
						52,
						x + 27 + (lv - 1) * 30,
						y + 35,
						(time % 10 < 5) ? 90 - (maxLv - lv + 1) * 18 : 90,
						0, 18, 17, (byte) 0, (byte) 0, layer);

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

	/**
	 * Shows the remaining talent points. Outside the head screen it frames cell focus (column
	 * focus % 5, row focus / 5) with two rectangles and scrolls the description dis below.
	 */
	private static void drawTalentBg(Fighter f, int x, int y, int layer) {

		Tools.addString("天赋：" + f.point, x + 174, y - 3, (byte) 0x4, 0xffffffff,
				layer, 20);

		if (GCanvas.gameStatus != GCanvas.ST_TALENTHEAD) {
			Tools.addRect(x - 34 + focus % 5 * 54, y + 68 + focus / 5 * 43, 37,
					37, false, (byte) 0, 0xffffa200, layer);
			Tools.addRect(x - 33 + focus % 5 * 54, y + 69 + focus / 5 * 43, 36,
					36, false, (byte) 0, 0xffffF000, layer);

			drawUpString(dis, x - 33, y + 216, 252, 76, 0xffffffff, layer + 1);
		}
	}

	/**
	 * Confirm popup for a talent upgrade. The talent table comes from Engine.getFighterTalent with
	 * roleIndex, shifted by one when the member at a roleIndex above 0 is named "冷月". The pane
	 * width follows the message at 20 pixels per character plus 24: "升级所需天赋 3" has 8 characters,
	 * giving 184.
	 */
	public static void drawTalentChoice() {

		Talent[] t;
		if (roleIndex > 0
				&& "冷月".equals(Engine.role[Engine.roleTeam[roleIndex]].name))
			t = Engine.getFighterTalent(roleIndex + 1);
		else
			t = Engine.getFighterTalent(roleIndex);

		final int x = Map.setOffX + posx;
		final int y = Map.setOffY + posy;
		int w;
		String info = "升级所需天赋 " + t[focus].needPoint;
		final int size = 22;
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


	/**
	 * Result pane sized to the longer of overTitle and overInfo, at 20 pixels per character plus
	 * 4.
	 */
	public static void drawTalentOver() {
		final int x = Map.setOffX + posx;
		final int y = Map.setOffY + posy;
		final int len = Math.max(overTitle.length(), overInfo.length());
		int w = len * 20 + 4;

		final int size = 20;
		Tools.addPane(11, 72, x + 95 - w / 2, y + 105 - 32, w, 82, true, 10000);
		Tools.addString(overTitle, x + 95, y + 105 - 20, (byte) 4, 0xffffffff,
				10000, size);
		Tools.addString(overInfo, x + 95, y + 105 + 5, (byte) 4, 0xffffffff,
				10000, size);

	}

	/**
	 * Draw order: background one layer below, then points and frame, member tabs, icons and pips,
	 * and finally the tutorial highlights two layers above.
	 */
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
		// Tutorial highlights by step. Step 0 circles the talent points, and steps 2..4 frame one
		// of the three talent rows, 42 pixels apart. Step 5 moves focus through the first five
		// talents every 10 frames, and step 6 pins focus to talent 1. Steps 5 and 6 change focus
		// and dis from drawing code, reading Engine.talent[focus + roleIndex * 15], that is, 15
		// talents per member.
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
				Talent t = Engine.talent[focus + roleIndex * 15];
				updateTalentDis(t);
			}
			break;
		case 6: {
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



	/**
	 * Corner pieces and two row separators of the forge and fuse panels, mirrored around x + 95.
	 */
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

	/**
	 * Bars are 83 pixels at full and scale by current / max, so hp 50 of 200 gives 20 pixels.
	 * hp_max, mp_max and exp_max must be above zero. Each number pair is drawn as the current
	 * value (anchored right), a separator clip, then the maximum.
	 */
	private static void drawStatus(Fighter f, int x, int y, int layer) {
		Tools.addImage(11, 84, x + 145, y + 87, 0, 0, f.hp * 83 / f.hp_max, 12,
				(byte) 0, (byte) 0, layer);
		Tools.addImage(11, 84, x + 145, y + 113, 0, 12, f.mp * 83 / f.mp_max,
				12, (byte) 0, (byte) 0, layer);
		Tools.addImage(11, 84, x + 145, y + 139, 0, 24, f.exp * 83 / f.exp_max,
				12, (byte) 0, (byte) 0, layer);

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

	/**
	 * Name tabs stacked 43 pixels apart, the selected member using clip [0].
	 */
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

	/**
	 * Builds the hint for a screen into actionDis. It leaves the hint empty when dis or utilDis
	 * already holds a description, so descriptions take priority; statuses not listed also leave
	 * it empty.
	 */
	public static void updateActionDis(int status) {
		actionDis = new char[2][];
		if (dis != null || utilDis[0] != null) {
			return;
		}
		switch (status) {
		case GCanvas.ST_PROPERTY:
			changeString("#B左右键#A切换人物，#B确定键#A查看装备。", actionDis);
			break;
		case GCanvas.ST_FIGEQUIP:
			changeString("#B确定键#A替换装备。", actionDis);
			break;
		case GCanvas.ST_TALENTHEAD:
			changeString("#B左右键#A切换人物，#B确定键#A查看脉络。", actionDis);
			break;
		case GCanvas.ST_SKILLHEAD:
			changeString("#B左右键#A切换人物，#B确定键#A查看绝学。", actionDis);
			break;
		case GCanvas.ST_TASK:
		case GCanvas.ST_TASKFAST:
			changeString("#B左右键#A切换主支线，#B上下键#A切换任务。", actionDis);
			break;
		}
	}

	/**
	 * Level, then attack, defence, dodge and critical stacked 17 pixels apart.
	 */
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

	/**
	 * Two frames alternating every 3 game ticks, chosen by the member's role type.
	 */
	static void drawRole(int x, int y, int layer) {
		int time = GCanvas.gameTime / 3 % 2;
		int index = Engine.role[Engine.roleTeam[roleIndex]].type;

		Tools.addImage(11, 106, x + 29, y + 30, rolePic[index][time],
				(byte) 2, (byte) 0, layer);
	}

	/**
	 * Draws the icons of the five slots. Slot 3 holds the deity and uses image 109 in a 6-column
	 * grid; the others use image 22 in an 18-column grid. itemData[i][0] is the equipment id
	 * itself. Off the property screen it flashes a frame on slot firstStair and, except on the
	 * replace screen, scrolls dis at the bottom.
	 */
	public static void drawUsedEquip(Fighter f, int x, int y, int layer) {
		for (int i = 0; i < 5; i++) {
			if (f.itemData[i] != null) {
				boolean isDeity = (i == 3) ? true : false;
				int icon = Engine.equip[f.itemData[i][0]].icon;
				Tools.addGridImage(11, isDeity ? 109 : 22, focusCoord[i][0] + x,
						focusCoord[i][1] + y, isDeity ? 6 : 18, 1, icon, 0,
						(byte) 0, (byte) 0, layer);
			}
		}

		if (GCanvas.gameStatus != GCanvas.ST_PROPERTY) {
			drawFlashFocus(x + focusCoord[firstStair][0] - 10, y
					+ focusCoord[firstStair][1] - 10, layer + 2);
			if (GCanvas.gameStatus != GCanvas.ST_EQUREPLACE)
				drawUpString(dis, Map.setOffX + 33, Map.setOffY + 356, 253, 72,
						0xffffffff, layer + 1);
		}
	}

	/**
	 * Draws the two-choice popup that matches the current status. On ST_EQUIPUSESLC the frame
	 * index is the opposite of slcR.
	 */
	private static void drawUserChoice(int x, int y, int layer) {
		switch (GCanvas.gameStatus) {
		case GCanvas.ST_EQUIPSLC:

			Tools.addGridImage(11, 40, x + 95, y + 105, 2, 1, slcR, 0,
					(byte) 4, (byte) 0, layer + 1);
			break;

		case GCanvas.ST_EQUIPUSESLC:
			Tools.addGridImage(11, 31, x + 95, y + 105, 2, 1, (slcR + 1) % 2,
					0, (byte) 4, (byte) 0, layer + 1);
			break;

		case GCanvas.ST_MEDICINESLC:
		case GCanvas.ST_SOULSLC:
			Tools.addGridImage(11, 32, x + 95, y + 105, 2, 1, slcR, 0,
					(byte) 4, (byte) 0, layer + 1);
			break;
		}
	}

	/**
	 * 属性界面
	 */
	private static void propDraw(int x, int y, int layer) {
		// Property screen. The values go in a two-by-two grid, with 146 pixels between columns and
		// 32 between rows: attack and critical on top, defence and dodge below. Then come the
		// bars, names, animated figure, the replace list when active, the equipped items and the
		// popup.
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


	/**
	 * Runs only on the replace screen: it frames cell focus in the 3-column, 39-pixel grid and
	 * draws the candidate list.
	 */
	private static void drawExplain(int x, int y, int layer) {
		
		if (GCanvas.gameStatus != GCanvas.ST_EQUREPLACE) {
			return;
		}
		
		Tools.addRect(x - 37 + focus % 3 * 39, y + 73 + focus / 3 * 39, 38, 38,
				false, (byte) 0, 0xff000000, layer + 1);
		Tools.addRect(x - 34 + focus % 3 * 39, y + 76 + focus / 3 * 39, 32, 32,
				false, (byte) 0, 0xffff0000, layer + 1);
		Tools.addRect(x - 35 + focus % 3 * 39, y + 75 + focus / 3 * 39, 34, 34,
				false, (byte) 0, 0xffff0000, layer + 1);

		drawReplaceEquip(x, y, layer);
	}

	/**
	 * 14 cells, 7 per row. focus % 7 and focus % 14 / 7 place the frame, and focus / 14 moves the
	 * scroll knob 15 pixels per page.
	 */
	private static void drawReplaceRect(int x, int y, int layer) {
		Tools.addGridImage(11, 30, x + 13, y + 210 - 25, 5, 1, firstStair, 0,
				(byte) 2, (byte) 0, layer);
		for (int i = 0; i < 14; i++) {
			Tools.addRect(x + 31 + i % 7 * 19, y + 151 + i / 7 * 18, 17, 17,
					false, (byte) 0, 0xffbff3f7, layer);
			Tools.addRect(x + 32 + i % 7 * 19, y + 152 + i / 7 * 18, 16, 16,
					true, (byte) 0, 0xff014461, layer);
		}
		drawFlashFocus(x + 27 + focus % 7 * 19, y + 149 + focus % 14 / 7 * 18,
				layer + 1);

		{

			Tools.addImage(11, 29, x + 190 - 15, y + 210 - 40, 7, 0, 5, 13,
					(byte) 8, (byte) 0, layer);
			Tools.addImage(11, 29, x + 190 - 15, y + 210 - 40, 7, 0, 5, 13,
					(byte) 6, (byte) 2, layer);
			Tools.addImage(11, 29, x + 190 - 14, y + 210 - 51 + focus / 14 * 15,
					0, 2, 7, 8, (byte) 6, (byte) 0, layer);
		}
	}


	/**
	 * Candidates come from deityList when the slot is the deity slot (3), and from itemList
	 * otherwise; equipUseSlcCtrl makes both the same list for slot 3. The page is focus / 14, but
	 * only the first six entries of it are drawn, three per row, matching propEquiparray's six
	 * cells, each with its count.
	 */
	private static void drawReplaceEquip(int x, int y, int layer) {
		int page = focus / 14;
		short[] list;

		boolean isDeity = false;

		isDeity = (firstStair == 3) ? true : false;
		list = isDeity ? deityList : itemList;

		int len = list.length;
		for (int i = 0; i <= 5; i++) {
			if (page * 14 + i < len) {

				short[] temp = item.get(list[page * 14 + i]);
				int equipId = Engine.getID(temp[Engine.BAG_INDEX]);

				int imgIndex = Engine.equip[equipId].icon;
				short num = temp[Engine.BAG_NUM];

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


	/**
	 * A negative argument hides that button; slcB decides which button is drawn highlighted.
	 */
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

	/**
	 * Four tab headers above the page, the selected tab using clip row 0. Then the page for
	 * firstStair 0..3 is drawn, followed by the money.
	 */
	private static void itemDraw(int x, int y, int layer) {

		for (int i = 0; i < 4; i++) {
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

	/**
	 * The focus frame is hidden while the status is still ST_ITEM.
	 */
	private static void otherDraw(int x, int y, int layer) {

		Tools.addImage(11, 101, Map.setOffX, Map.setOffY, (byte) 0, (byte) 0,
				layer - 1);
		drawOther(x, y, layer);
		if (GCanvas.gameStatus != GCanvas.ST_ITEM) {
			drawFlashFocus(x - 19 + focus % 4 * 51 + 12, y - 16 + focus / 4
					* 52, layer + 1);
		}
	}






	/**
	 * Positions into item for the list being shown, in display order; null until init binds it.
	 * For the battle skill list it holds skill ids into Engine.sk instead.
	 */
	static short[] itemList = null;// 物品列表,index




	// 随从宝物列表
	static short[] deityList = null;// 神器列表 // 水晶列表

	



	/**
	 * Draws every entry without paging, four per row, 51 by 52 pixels apart, each with its count.
	 * The focused entry's name and info are converted and scrolled anew each frame.
	 */
	static void drawOther(int x, int y, int layer) {
		for (int i = 0; i < itemList.length; i++) {
			short[] t = item.get(itemList[i]);
			int n = t[Engine.BAG_NUM];
			Item otherTemp = Engine.other[Engine.getID(t[Engine.BAG_INDEX])];
			Tools.addGridImage(11, 22, x + 3 + i % 4 * 51, y - 6 + i / 4
					* 52, 18, 1, otherTemp.icon, 0, (byte) 0,
					(byte) 0, layer);
			Tools.addNum(n, 11, 18, i % 4 * 51 + x + 42, i / 4 * 52 + y
					+ 31, 11, 1, (byte) 8, layer);
			if (i == focus && GCanvas.gameStatus != GCanvas.ST_ITEM) {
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
		if (GCanvas.gameStatus != GCanvas.ST_ITEM && GCanvas.gameStatus != GCanvas.ST_SLCNUM) {
			// focus % 16 keeps the row within one 4x4 page, the page drawSoul shows.
			drawFlashFocus(x - 7 + focus % 4 * 51, y - 16 + focus % 16 / 4
					* 52, layer + 1);
		}
		drawSoul(x, y, layer);// 绘制魂列表
		drawUserChoice(x, y, layer);// 绘制使用选择模块
	}

	/**
	 * Page of 16 from focus / 16. Each crude icon is a 30-pixel clip at (icon % 4) * 30 of image
	 * 10.
	 */
	private static void drawSoul(int x, int y, int layer) {
		int p = focus / 16;
		for (int i = 0; i < 16 && p * 16 + i < itemList.length; i++) {
			short[] s = item.get(itemList[p * 16 + i]);
			int id = Engine.getID(s[Engine.BAG_INDEX]);
			int n = s[Engine.BAG_NUM];
			Crude m = Engine.crude[id];
			int t = m.icon;
			Tools.addImage(11, 10, i % 4 * 51 + x + 3, i / 4 * 52 + y
					- 6, t % 4 * 30, 0, 30, 30, (byte) 0, (byte) 0, layer);// 绘制魂
			Tools.addNum(n, 11, 18, i % 4 * 51 + x + 41, i / 4 * 52 + y
					+ 31, 11, 1, (byte) 8, layer);
		}
	}

	/**
	 * Height grows by 17 pixels per two rows: 20 + (rows + 1) / 2 * 17, so 3 rows give 54. Row 2
	 * scrolls to the left.
	 */
	private static void drawSoulDis(int y, int width, int layer) {
		if (GameUI.dis != null) {
			int x = Map.setOffX + (320 - width) / 2;
			int height = 20 + (GameUI.dis.length + 1) / 2 * 17;
			Tools.addMask(x, y, width, height, 170, layer);
			Tools.addString(GameUI.dis[0], x + 90, y + 3, (byte) 3, 0xffffffff,
					layer, 20);
			Tools.addString(GameUI.dis[1], x + 10, y + 20, (byte) 0,
					Tools.getColor('D'), layer, 20);
			drawLeftString(GameUI.dis[2], x + 10, y + 37, width - 20, 17,
					Tools.getColor('K'), layer);
		}
	}

	/**
	 * The knob moves 28 pixels per 42 entries of focus.
	 */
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
		Tools.addImage(11, 29, x + 167, y + 55 + focus / 42 * 28, 0, 2, 7, 8,
				(byte) 0, (byte) 0, layer);
	}

	private static void medicineDraw(int x, int y, int layer) {
		Tools.addImage(11, 101, Map.setOffX, Map.setOffY, (byte) 0,
				(byte) 0, layer - 1);
		if (GCanvas.gameStatus != GCanvas.ST_ITEM) {
			// focus % 16 keeps the frame on the 4x4 page that drawMedicine shows.
			drawFlashFocus(x - 19 + focus % 4 * 51 + 12, y - 16 + focus % 16 / 4
					* 52, layer + 1);
		}
		drawMedicine(x + 12, y, layer);// 绘制药列表
		drawUserChoice(x, y, layer);// 绘制使用选择模块
	}

	/**
	 * Page p = focus / 16, and len is the number of entries left on that page, at most 16. The
	 * description is drawn only for the focused cell and only on ST_MEDICINE, not under the
	 * popups.
	 */
	private static void drawMedicine(int x, int y, int layer) {
		// 绘制药列表
		if (itemList == null || itemList.length < 1)
			return;
		int col = 4, row = 4;
		int count = col * row;
		int p = focus / count;
		int len = (itemList.length - p * 16) < count ? (itemList.length - p * 16)
				: count;
		for (int i = 0; i < len; i++) {
			short[] s = item.get(itemList[p * 16 + i]);
			int id = Engine.getID(s[Engine.BAG_INDEX]);
			byte t = Engine.consum[id].icon;
			int n = s[Engine.BAG_NUM];
			Tools.addGridImage(11, 21, i % col * 51 + x - 9, i / col * 52
					+ y - 6, 18, 1, t, 0, (byte) 0, (byte) 0, layer);
			Tools.addNum(n, 11, 18, i % col * 51 + x + 29, i / col * 52 + y
					+ 31, 11, 1, (byte) 8, layer);
			if (focus == p * 16 + i && GCanvas.gameStatus == GCanvas.ST_MEDICINE) {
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

	/**
	 * One panel per member, 87 pixels apart, with name and bars; the selection frame sits on
	 * targetIndex.
	 */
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

	/**
	 * Count picker centered on a 320 by 480 screen, showing num.
	 */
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

	/**
	 * -3 lowers num, wrapping from 1 to max, and -4 raises it, wrapping from max to 1; with max 5,
	 * 1 goes to 5 and 5 goes to 1. Confirm stores the focused crude as addCrude and returns to
	 * forging (button row 2) when slcAdd is 10, or to fusing (button row 1) otherwise. Back resets
	 * num and max and returns to the crude picker.
	 */
	public static void slcNumCtrl(int k) {
		switch (k) {
		case -3:
			num = (num == 1) ? max : --num;
			break;
		case -4:
			num = (num == max) ? 1 : ++num;
			break;
		case -5:
		case -6:// 确定键
			addCrude = item.get(itemList[focus]);
			if (slcAdd == 10) {
				GCanvas.setST(GCanvas.ST_ADDITION);
				firstStair = 2;
			} else {
				GCanvas.setST(GCanvas.ST_FUSE);
				firstStair = 1;
			}
			slcM = 0;
			focus = 0;
			break;
		case -7:
		case -11:
			num = 1;
			max = 1;
			GCanvas.setST(GCanvas.ST_ADDSOUL);
			break;
		default:
			break;
		}
	}

	/**
	 * Draw order: background, deity frame, paging arrows, deity icons, equipment icons, focus
	 * frame, popup.
	 */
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

	/**
	 * Deity icons two per row, 72 by 73 pixels apart, with the icon number split over a 2-column,
	 * 3-row grid. The description is shown for slcDeity except while the use/sell popup or fighter
	 * selection is open.
	 */
	private static void drawDeity(int x, int y, int layer) {
		if (deityList == null)
			return;
		for (int i = 0; i < deityList.length; i++) {
			int id = Engine.getID(item.get(deityList[i])[Engine.BAG_INDEX]);
			Equipment deity = Engine.equip[id];
			Tools.addGridImage(11, 41, x - 36 + i % 2 * 72, i / 2
					* 73 + y - 5, 2, 3, deity.icon % 2, deity.icon / 2,
					(byte) 0, (byte) 0, layer);
			boolean status = GCanvas.gameStatus != GCanvas.ST_EQUIPSLC
					&& GCanvas.gameStatus != GCanvas.ST_SLCFIGHTER;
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
		Tools.addImage(11, 29, x + 167, y + 55 + slcEquip / 24 * 28, 0, 2, 7, 8,
				(byte) 0, (byte) 0, layer);
	}

	private static void drawDeityRect(int x, int y, int layer) {
		if (slcDeity > -1 && GCanvas.gameStatus != GCanvas.ST_ITEM) {
			Tools.addImage(11, 108, x - 43 + slcDeity % 2 * 72, y - 9
					+ slcDeity / 2 * 73, (byte) 0, (byte) 0, layer);
		}
	}

	/**
	 * slcEquip % 2 and slcEquip % 8 / 2 give the cell on the current page.
	 */
	private static void drawEquipRect(int x, int y, int layer) {
		if (slcEquip > -1 && GCanvas.gameStatus != GCanvas.ST_ITEM) {
			drawFlashFocus(slcEquip % 2 * 52 + x + 96, slcEquip % 8 / 2 * 52 + y
					- 9, layer + 1);
		}
	}

	/**
	 * Page p = slcEquip / 8, with up to 8 icons two per row. Java's integer division gives -1 / 8
	 * == 0, so page 0 is drawn while the cursor is in the deity grid.
	 */
	private static void drawEquip(int x, int y, int layer) {
		// 绘制装备列表
		if (itemList == null || itemList.length < 1)
			return;
		int col = 2, row = 4;
		int count = col * row;
		int p = slcEquip / count;
		int len = (itemList.length - p * 8) < count ? (itemList.length - p * 8)
				: count;
		for (int i = 0; i < len; i++) {
			short[] s = item.get(itemList[p * 8 + i]);
			int id = Engine.getID(s[Engine.BAG_INDEX]);
			Equipment sm = Engine.equip[id];
			int t = sm.icon;
			short n = s[Engine.BAG_NUM];
			Tools.addGridImage(11, 22, i % col
					* 52 + x + 104, i / col
					* 52 + y, 18, 1, t, 0, (byte) 0, (byte) 0, layer);
			boolean status = GCanvas.gameStatus != GCanvas.ST_EQUIPSLC
					&& GCanvas.gameStatus != GCanvas.ST_SLCFIGHTER;
			if (slcEquip == p * 8 + i && status) {
				drawItemDis(x - 33, y + 213, 252, 76, 5, layer + 3);
			}
		}
	}

	/**
	 * Only a tap on the return button leaves this screen; it resets roleIndex and returns to the
	 * mid menu.
	 */
	public static void talentHeadCtrl(int[] pos) {
		if (comparePosition(menuReturn, pos)) {
			roleIndex = 0;
			GCanvas.setST(GCanvas.ST_MIDMENU);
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
			GCanvas.setST(GCanvas.ST_TALENT);
			updateActionDis(GCanvas.ST_TALENT);
			break;
		}
		case -11:
		case -7:
			roleIndex = 0;
			GCanvas.setST(GCanvas.ST_MIDMENU);
			break;
		}
	}

	/**
	 * Touch handler of the talent screen. Return resets the cursors and goes to the mid menu, or
	 * from the tutorial variant hands ST_PLAY to sourceManager. A member tab switches roleIndex
	 * when that member exists, and otherwise returns without refreshing. A talent cell sets focus;
	 * tapping the same cell again shows the max-level message or opens the confirm popup. The
	 * description is refreshed last from the current member's talent.
	 */
	public static void talentCtrl(int[] pos) {
		int len = talentCell.length;
		int roleLen = Engine.roleTeam.length;
		if (comparePosition(menuReturn, pos)) {
			roleIndex = 0;
			focus = 0;
			talentFlag = 0;
			dis = null;
			if (GCanvas.gameStatus == GCanvas.ST_TALENT) {
				GCanvas.setST(GCanvas.ST_MIDMENU);
			} else {
				slcM = 0;
				nextStatus = GCanvas.ST_PLAY;
				Engine.me.sourceManager(Engine.SM_MIDMENU_MAP, nextStatus);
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
				if (talentFlag == focus) {
					Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
					Talent t = f.talent[focus];
					// canLevelUp is true while the talent can still level up (level below levMax),
					// so its negation is the "already at max level" case.
					boolean canLevelUp = t.level < t.levMax;
					if (!canLevelUp) {
						overTitle = "";
						overInfo = "该技能已到达最高级！";
						GCanvas.setST(GCanvas.ST_TALENTOVER);
					} else {
						if (GCanvas.gameStatus == GCanvas.ST_TALENT)
							GCanvas.setST(GCanvas.ST_TALENTSLC);
						else {
							GCanvas.setST(GCanvas.ST_TALENTHELPSLC);
						}
					}

				}
				talentFlag = focus;
			}
		}
		Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
		Talent t = f.talent[focus];
		updateTalentDis(t);
	}

	/**
	 * Yes runs talentLevUp and shows its message; no returns to the talent screen or to its
	 * tutorial variant.
	 */
	public static void talentSlcCtrl(int[] pos) {
		Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
		Talent t = f.talent[focus];
		for (int i = 0; i < upgradeTalentYesOrNo.length; i++) {
			if (comparePosition(upgradeTalentYesOrNo[i], pos)) {
				switch (i) {
				case 0:
					talentLevUp(f, t);
					GCanvas.setST(GCanvas.ST_TALENTOVER);
					break;
				case 1:
					if (GCanvas.gameStatus == GCanvas.ST_TALENTSLC) {

						GCanvas.setST(GCanvas.ST_TALENT);
					} else {

						GCanvas.setST(GCanvas.ST_TALENTHELP);
					}
					break;
				}
			}
		}

	}

	/**
	 * Checks in order the prerequisite, the max level and the points. needSkill 99 means there is
	 * no prerequisite; otherwise Engine.talent[needSkill] must be at its levMax. On success the
	 * points are spent, the level rises by one, Engine.updateTalent recomputes the member, and
	 * time = 50 starts the pip blink. Example: needPoint 2 with 3 points leaves 1 point.
	 */
	static void talentLevUp(Fighter f, Talent t) {
		short needId = t.needSkill;
		boolean isHasNeedSkill = (needId != 99);
		Talent tNeed = Engine.talent[isHasNeedSkill ? needId : focus];
		int preLv = tNeed.level;
		boolean lvEnough = isHasNeedSkill ? preLv >= tNeed.levMax : true;
		boolean canLevelUp = t.level < t.levMax;
		boolean hasPoint = f.point >= t.needPoint;
		if (!lvEnough) {
			overTitle = "";
			overInfo = "需要：" + tNeed.name + tNeed.levMax + "级";
		} else {
			if (!canLevelUp) {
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

	/**
	 * Any tap inside the 320 by 480 area closes the pane and returns to lastStatus.
	 */
	public static void talentOverCtrl(int[] pos) {
		int[] posReturn = { 0, 0, 320, 480 };
		if (comparePosition(posReturn, pos)) {
			GCanvas.setST(GCanvas.lastStatus);
		}
	}

	/**
	 * Touch handler of the task screen. Tabs reload the list and reset page and focus. The page
	 * buttons move page within 0..(len - 1) / 5 and reset focus, and a row tap sets focus to the
	 * row 0..4. upDateTaskDis then turns focus into page * 5 + row, so focus must hold a row
	 * number at that point, not an absolute index.
	 */
	public static void taskCtrl(int[] pos) {
		int len = task.length;
		int taskLen = allTaskArray.length;
		if (comparePosition(menuReturn, pos)) {
			firstStair = 0;
			focus = 0;
			utilDis = new char[2][];
			page = 0;
			if (GCanvas.gameStatus == GCanvas.ST_TASK) {
				GCanvas.setST(GCanvas.ST_MIDMENU);
			} else {
				slcM = 0;
				GCanvas.setST(GCanvas.ST_PLAY);
			}
			return;
		}

		for (int i = 0; i < mainOrBranchTaskArray.length; i++) {
			if (comparePosition(mainOrBranchTaskArray[i], pos)) {
				focus = 0;
				page = 0;
				firstStair = i;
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
					// Paging assumes 5 tasks per page; with exactly 10 tasks the last page is 1.
					if (page < (len - 1) / 5)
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

	







	/**
	 * Touch handler of the skill screen. Member tabs switch roleIndex if the member is present and
	 * reset paging. The page buttons move skillpage and put focus on the page's first skill. A row
	 * tap focuses row k (skill k + skillpage * 5). A second tap on the same row uses the skill:
	 * self and whole-team skills are cast at once, a skill for one ally opens fighter selection,
	 * and unusable or battle-only skills show a message.
	 */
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
						if (skillpage < len / row) {
							skillpage++;
						}
						break;
					}
					focus = 0;
					focus += skillpage * row;
				}
			}
			// 显示技能部分
			int allSkillLen = allSkillArray.length;
			for (int k = 0; k < allSkillLen; k++) {
				if (comparePosition(allSkillArray[k], pos)) {
					focus = k;
					int index = k + skillpage * row;

					// skillFlagNum holds the row tapped last, so a skill acts only on a second tap
					// of the same row, and only if that row holds a skill.
					if (skillFlagNum == focus && f.skill != null
							&& index < f.skill.length) {
						Skill s = f.skill[index];
						byte st = GCanvas.ST_SKILL;
						switch (s.useCondition) {
						case Skill.UC_NO:
							GCanvas.setInfo(new String[] { "无法使用" });
							break;
						case Skill.UC_BATTLE:
							GCanvas.setInfo(new String[] { "只能在战斗中使用" });
							break;
						default:
							switch (s.range) {
							case Skill.R_SELF:
								// 单人使用
								castSkill(s, f);
								break;
							case Skill.R_ONEOS:
								// 选择目标
								st = GCanvas.ST_SLCFIGHTER;
								break;
							case Skill.R_ALLOS:
								// 全体使用
								castSkill(s, f);
								break;
							}
							break;
						}
						// st stays ST_SKILL unless the skill needs a target, so casting keeps the
						// skill screen open.
						GCanvas.setST(st);
					}
					skillFlagNum = focus;
					// From here on focus is the absolute skill index, which updateSkillDis and
					// slcFighterPressedCtrl read.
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
			GCanvas.setST(GCanvas.ST_MIDMENU);
		}
	}

	/**
	 * The MP cost comes from Talent.countMP; with too little MP only a message is shown. Healing
	 * adds hp_max * perHurt + numHurt, capped at hp_max, so with hp_max 200, perHurt 0 and numHurt
	 * 50 a member gains 50. The caster pays once even when the whole team is healed; the one-ally
	 * case heals team member targetIndex.
	 */
	public static void castSkill(Skill s, Fighter f) {
		int lsM = Talent.countMP(f, s);
		if (f.mp < lsM) {
			GCanvas.setInfo(new String[] { "精气不足！" });
		} else {
			switch (s.range) {
			// 全体使用
			case Skill.R_ALLOS:
				for (int i = 0; i < Engine.roleTeam.length; i++) {
					Fighter t = Engine.role[Engine.roleTeam[i]];
					int add = t.hp_max * s.perHurt + s.numHurt;
					t.hp = Math.min(t.hp_max, t.hp + add);
				}
				f.mp -= lsM;
				GCanvas.setInfo(new String[] { "施放成功，消耗" + lsM + "点精气。" });
				break;
			// 我方一人使用
			case Skill.R_ONEOS:
				Fighter t = Engine.role[Engine.roleTeam[targetIndex]];
				int add = t.hp_max * s.perHurt + s.numHurt;
				t.hp = Math.min(t.hp_max, t.hp + add);
				f.mp -= lsM;
				GCanvas.setInfo(new String[] { "施放成功，消耗" + lsM + "点精气。" });
				break;
			// 使用者
			case Skill.R_SELF:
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
		// Title tabs are handled first and may switch to another tab's list. A cell tap focuses
		// the cell; tapping the same filled cell again opens the use/sell popup. The description
		// is then rebuilt for the focused cell.
		itemTitlePressed(pos);

		int cellLen = itemMedicineCell.length;
		for (int i = 0; i < cellLen; i++) {
			if (comparePosition(itemMedicineCell[i], pos)) {
				focus = i;
				if (medicineFlag == focus) {
					int length = itemList.length;
					if (focus < length) {
						GCanvas.setST(GCanvas.ST_MEDICINESLC);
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
		// Touch handler of the medicine popup; tapping an option twice acts. Option 0 checks
		// checkMedicineCondition and opens fighter selection. Option 1 sells one unit for price /
		// 2 (a price of 30 gives 15) and returns to the list.
		if (comparePosition(menuReturn, pos)) {
			buyFlag = 0;
			GCanvas.setST(GCanvas.ST_MEDICINE);
		}

		for (int i = 0; i < itemEquipPressed.length; i++) {
			if (comparePosition(itemEquipPressed[i], pos)) {
				slcR = i;
				if (buyFlag == slcR) {
					short[] temp = GameUI.item.get(itemList[focus]);
					int itemId = Engine.getID(temp[Engine.BAG_INDEX]);
					Consumable con = Engine.consum[itemId];
					if (slcR == 0) {
						String[] info = checkMedicineCondition(con);
						if (info == null) {
							GCanvas.setST(GCanvas.ST_SLCFIGHTER);
						} else {
							GCanvas.setInfo(info);
						}
					} else {
						Engine.dropItem(itemList[focus], 1);
						Engine.money += con.price / 2;
						GCanvas.setInfo(new String[] { "获得金钱："
								+ (con.price / 2) });
						// false keeps the cursor, clamped to the shorter list when the last unit
						// was sold.
						init(Engine.bag, Engine.getItemList(Item.IT_CON), false);
						GCanvas.setST(GCanvas.ST_MEDICINE);
					}
					slcR = 0;
				}
				buyFlag = slcR;
			}
		}

		int key = -100;

		switch (key) {
		case -11:
		case -7:
			GCanvas.setST(GCanvas.ST_MEDICINE);
			break;
		case -6:
		case -5:
			short[] temp = GameUI.item.get(itemList[focus]);
			int itemId = Engine.getID(temp[Engine.BAG_INDEX]);
			Consumable con = Engine.consum[itemId];
			if (slcR == 0) {
				String[] info = checkMedicineCondition(con);
				if (info == null) {
					GCanvas.setST(GCanvas.ST_SLCFIGHTER);
				} else {
					GCanvas.setInfo(info);
				}
			} else {
				Engine.dropItem(itemList[focus], 1);
				Engine.money += con.price / 2;
				GCanvas.setInfo(new String[] { "获得金钱：" + (con.price / 2)});
				init(Engine.bag, Engine.getItemList(Item.IT_CON), false);
				GCanvas.setST(GCanvas.ST_MEDICINE);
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
	 * Returns null when the medicine may be used from the bag, and otherwise the message to show.
	 */
	public static String[] checkMedicineCondition(Consumable con) {
		String[] info = null;
		switch (con.useCondition) {
		case Consumable.USE_NONE:
			info = new String[] { "无法使用！" };
			break;
		case Consumable.USE_COMBAT:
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
		// useCondition 1 marks an item that grants a talent point. Otherwise the amounts are a
		// flat value plus a percent of the maximum: addHp 20 and upHp 10 with hp_max 300 give 50.
		// The item is refused when the stat its conType restores (0 hp, 1 mp, 2 both) is already
		// full; other types never count as full. One unit is consumed only when the item is
		// applied, and the list is rebuilt with the cursor clamped. An unknown range returns early
		// without consuming anything.
		String[] info = null;
		if (con.useCondition == 1) {
			f.point++;
			info = new String[] { f.name + "天赋提高1点！" };
			Engine.dropItem(itemIndex, 1);
			init(Engine.bag, Engine.getItemList(Item.IT_CON), false);
		} else {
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
			if (!fullStatus) {
				switch (con.range) {
				case Consumable.RAN_FRIEND:

					f.hp = f.hp + addHp > f.hp_max ? f.hp_max : f.hp + addHp;
					f.mp = f.mp + addMp > f.mp_max ? f.mp_max : (short) (f.mp + addMp);
					f.getFighterVaule();

					info = new String[] { (addHp > 0 ? "气血增加：" + addHp + "点" : "")
							+ ((addHp > 0 && addMp > 0) ? ", " : "")
							+ (addMp > 0 ? " 精气增加：" + addMp + "点！" : "") };
					break;
				case Consumable.RAN_ALLFRIEND:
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
				init(Engine.bag, Engine.getItemList(Item.IT_CON), false);
			} else {
				info = new String[] { f.name + "不必使用该物品" };
			}
		}
		return info;
	}

	/**
	 * Checks the level first, then whether the target member may wear this type. The allowed types
	 * come from Data.roleEquipType[member][slot], with member = roleTeam[targetIndex] and slot =
	 * equipPos[type]. equipPos sends types 0 and 1 to slot 0, 2 to 2, 3 to 1, 4 to 4, and 5 to
	 * slot 3, the deity slot. The bag position equipped is itemList[slcEquip], else
	 * deityList[slcDeity], else itemList[focus], so callers must set those cursors and targetIndex
	 * first.
	 */
	static String[] useEquip(Fighter f, short[] equip) {
		Equipment e = Engine.equip[Engine.getID(equip[Engine.BAG_INDEX])];
		if (e.level > f.level) {
			return new String[] {"等级不足！" };
		}

		boolean flag = false;
		byte[] roleEquipType = Data.roleEquipType[Engine.roleTeam[targetIndex]][equipPos[e.type]];
		for (int i = 0; i < roleEquipType.length; i++) {
			System.out.println("roleEquipType[i] = " + roleEquipType[i]);
			if (roleEquipType[i] == e.type) {
				flag = true;
			}
		}
		if (flag) {
			short index;
			if (slcEquip > -1) {
				index = itemList[slcEquip];
			} else if (slcDeity > -1) {
				index = deityList[slcDeity];
			} else {
				index = itemList[focus];
			}
			short[] old = f.itemData[equipPos[e.type]];
			Engine.equip(f, equipPos[e.type], index);
			// A full bag keeps the old piece on (Engine.checkBag's message).
			if (old != null && f.itemData[equipPos[e.type]] == old) {
				return new String[] { "空间不足！" };
			}
		} else {
			return new String[] { "" + f.name + "不能使用" + eType[e.type] };
		}
		return new String[] { "【" + e.name + "】装备成功！" };
	}

	/**
	 * Return goes back to the equipment or medicine tab, by firstStair. Otherwise only the first
	 * one, two or three member rectangles are tested, matching the team size, and tapping the same
	 * member twice runs slcFighterPressedCtrl. Other team sizes match nothing.
	 */
	public static void slcFighterCtrl(int[] pos) {
		int len = Engine.roleTeam.length;
		if (comparePosition(menuReturn, pos)) {
			// 回到上一界面
			targetIndex = 0;
			targetIndexFlag = 0;
			switch (firstStair) {
			case 0:
				GCanvas.setST(GCanvas.ST_EQUIP);
				break;
			case 1:
				GCanvas.setST(GCanvas.ST_MEDICINE);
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

	/**
	 * Applies the pending action to member targetIndex. From the bag (slcM 1), equipment or a
	 * deity is equipped through useEquip, the member's values are recomputed, and both lists are
	 * reloaded with their cursors clamped; medicine goes through useMedicineAtBag. From the skill
	 * screen (slcM 2) the skill is cast.
	 */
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
				init(Engine.bag, Engine.getItemList(Item.IT_EQUIP, Equipment.ET_DEITY), false);
				init(Engine.bag, Engine.getEquipList(Equipment.ET_DEITY), Equipment.ET_DEITY, false);

				updateEquipDis();
				
				GCanvas.setST(GCanvas.ST_EQUIP);
				break;
			case 1:
				temp = item.get(itemList[focus]);
				int conId = Engine.getID(temp[Engine.BAG_INDEX]);
				GCanvas.setInfo(useMedicineAtBag(f, Engine.consum[conId],
						itemList[focus]));
				GCanvas.setST(GCanvas.ST_MEDICINE);
				break;
			}
			targetIndex = 0;
			break;
		// 技能使用
		case 2:
			// For skills, focus already includes the page offset added in skillCtrl; the skill
			// screen's member casts and pays, f is the target.
			Fighter c = Engine.role[Engine.roleTeam[roleIndex]];
			Skill s = c.skill[focus];
			castSkill(s, c);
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
		// Touch handler of the equipment tab. A deity cell tap selects it and clears slcEquip. A
		// second tap on a filled deity opens fighter selection when the entry's first value is 1,
		// and otherwise reports it as in use. An equipment cell tap selects it, and a second tap
		// on a filled cell opens the use/sell popup. The page buttons move equipPage within 0..len
		// / 8 and put the cursor on the page's first cell.
		int len = itemList.length;
		int deityLen = deityList.length;
		int itemEquipDeitylen = itemEquipDeity.length;
		int itemEquipcellLen = itemEquipCell.length;
		// 神器列表
		for (int i = 0; i < itemEquipDeitylen; i++) {
			if (comparePosition(itemEquipDeity[i], pos)) {
				slcDeity = i;
				if (itemSelDeityFlag == slcDeity && slcDeity < deityLen
						&& slcDeity > -1) {
					if (item.get(deityList[slcDeity])[0] == 1) {
						GCanvas.setST(GCanvas.ST_SLCFIGHTER);
					} else {
						GCanvas.setInfo(new String[] { "该物品正在使用中！" });
						GCanvas.setST(GCanvas.ST_EQUIP);
					}
				}
				itemSelEquipFlag = -1;
				itemSelDeityFlag = slcDeity;
				slcEquip = -1;
			}
		}
		// 装备列表
		for (int j = 0; j < itemEquipcellLen; j++) {
			if (comparePosition(itemEquipCell[j], pos)) {
				slcEquip = j;
				// The cell must hold an entry once the page offset is added.
				if (itemSelEquipFlag == slcEquip && slcEquip + equipPage * equipItemRow < len
						&& slcEquip > -1) {
					GCanvas.setST(GCanvas.ST_EQUIPSLC);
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
				slcEquip = 0;
				slcDeity = -1;
			}
		}
		// A cell index set above becomes a list index by adding the page offset; e.g. page 1 with
		// 8 cells turns cell 1 into 9. An index kept from an earlier tap already has it.
		if (slcEquip > -1 && slcEquip < equipItemRow) {
			slcEquip += equipPage * equipItemRow;
		}
		updateEquipDis();
	}

	/**
	 * The local table maps each tab to an item category; tab 1's slot keeps the array default 0,
	 * and tab 0 is loaded separately. Return resets every bag cursor, clears dis and goes to the
	 * mid menu. A tab tap resets the cursors, loads the tab's list with init (cursor kept and
	 * clamped), prepares the description and switches status.
	 */
	private static void itemTitlePressed(int[] pos) {
		byte[] itemType = new byte[4];
		itemType[0] = Item.IT_EQUIP;
		itemType[2] = Item.IT_CRUDE;
		itemType[3] = Item.IT_OTHER;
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
			GCanvas.setST(GCanvas.ST_MIDMENU);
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
					init(Engine.bag, Engine.getItemList(Item.IT_EQUIP, Equipment.ET_DEITY), false);
					init(Engine.bag, Engine.getEquipList(Equipment.ET_DEITY), Equipment.ET_DEITY, false);
				} else {
					Log.v("*********************------ firstStair_______*********",
							"" + firstStair);
					init(Engine.bag, Engine.getItemList(itemType[firstStair]), false);
				}

				switch (firstStair) {
				case 0:// （装备选择）
					slcEquip = 0;
					upDataEquipDis(slcEquip);
					GCanvas.setST(GCanvas.ST_EQUIP);
					break;
				case 1:// 物品（药品选择）
					upDateItemDis();
					GCanvas.setST(GCanvas.ST_MEDICINE);
					break;
				case 2:// 魂技
					updataSoulDis(focus);
					GCanvas.setST(GCanvas.ST_SOUL);
					break;
				case 3:// 其它
					GCanvas.setST(GCanvas.ST_OTHER);
					break;
				}
			}
		}
	}

	/**
	 * Only moves focus; the other tab offers no action.
	 */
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
			GCanvas.setST(GCanvas.ST_OTHER);
			break;
		}
	}

	// 魂技选择
	public static void soulCtrl(int[] pos) {
		// A tap focuses a crude cell; the second tap only resets slcR, since crudes open no popup
		// here. The description follows focus.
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

	/**
	 * Key handler of the crude picker for forging and fusing. -3 and -4 move focus within the list
	 * without wrapping. Confirm on an entry opens the count picker with num 1 and max set to the
	 * stack size. Back returns to the forge (crude row) or the fuse screen, by slcAdd. The
	 * description is rebuilt after every key.
	 */
	public static void addSoulCtrl(int key) {// 锻造、合成时按键选精魄
		switch (key) {
		case -3:
			focus = focus == 0 ? 0 : focus - 1;
			break;
		case -4:
			focus = focus >= itemList.length - 1 ? focus : focus + 1;
			break;
		case -5:
		case -6:
			if (focus < itemList.length) {
				num = 1;
				max = item.get(itemList[focus])[Engine.BAG_NUM];
				GCanvas.setST(GCanvas.ST_SLCNUM);
			}
			break;
		case -7:
		case -11:
			GCanvas.setST(slcAdd == 10 ? GCanvas.ST_ADDITION : GCanvas.ST_FUSE);
			slcM = 0;
			firstStair = slcAdd == 10 ? 1 : 0;
			focus = 0;
			break;
		}
		updataSoulDis(focus);
	}

	public static void soulSlcCtrl(int key) {
		switch (key) {
		case -11:
		case -7:
			slcR = 0;
			GCanvas.setST(GCanvas.ST_SOUL);
			break;
		case -2:
		case -1:
			slcR = slcR == 0 ? 1 : 0;
			break;
		}
	}

	/**
	 * Popup for a bag equipment or deity; tapping an option twice acts. Use opens fighter
	 * selection and returns at once. Sell refuses deities, and otherwise drops one unit and pays
	 * price / 2. After a sale or a refusal, both lists are reloaded with clamped cursors, the
	 * description is refreshed and the equipment tab is shown.
	 */
	public static void equipSlcCtrl(int[] pos) {
		if (comparePosition(menuReturn, pos)) {
			// 回到装备界面
			slcR = 0;
			buyFlag = 0;
			GCanvas.setST(GCanvas.ST_EQUIP);
		}

		for (int i = 0; i < itemEquipPressed.length; i++) {
			if (comparePosition(itemEquipPressed[i], pos)) {
				slcR = i;
				if (buyFlag == slcR) {
					// 出售判断
					Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
					if (slcR == 1 && slcDeity > -1) {
						GCanvas.setInfo(new String[] { "无法出售神器！" });
					} else {
						if(slcR == 0){
							GCanvas.setST(GCanvas.ST_SLCFIGHTER);
							return;
						}

						short[] temp = item.get(itemList[slcEquip]);
						int equipId = Engine.getID(temp[Engine.BAG_INDEX]);
						Equipment equip = Engine.equip[equipId];
						Engine.dropItem(itemList[slcEquip], 1);
						Engine.money += equip.price / 2;
						GCanvas.setInfo(new String[] { "获得金钱："
								+ (equip.price / 2)});
					}
					init(Engine.bag, Engine.getItemList(Item.IT_EQUIP, Equipment.ET_DEITY), false);
					init(Engine.bag, Engine.getEquipList(Equipment.ET_DEITY), Equipment.ET_DEITY, false);
					updateEquipDis();
					GCanvas.setST(GCanvas.ST_EQUIP);
					slcR = 0;
				}
				buyFlag = slcR;
			}
		}
	}

// 游戏UI绘制和交互控制类











	
	//中层菜单选择
	public static void updateEquipDis(){
		// Refreshes the description for whichever of slcEquip and slcDeity is set, checking
		// equipment first.
		if (slcEquip > -1) {
			upDataEquipDis(slcEquip);
		} else if (slcDeity > -1) {
			upDataDeityDis(slcDeity);
		}
	}
	/**
	 * Touch handler of the mid menu. Return marks the menu for closing through openMenu, and
	 * midMenuDraw does the rest. A second tap on the same row opens that row's screen. Row 0 opens
	 * properties. Row 1 opens the bag with both lists loaded and the cursor on the first
	 * equipment. Row 2 opens skills, passing through ST_SKILLHEAD straight to ST_SKILL. Row 3
	 * opens talents only when Variable.scriptVar[13] is 1. Row 4 opens tasks from the main list,
	 * and row 5 opens the system screen.
	 */
	public static void midMenuCtrl(int pos[]) {
		int max = midMenuArray.length;
		if (comparePosition(menuReturn, pos)) {
			flagNum = 0;
			nextStatus = GCanvas.ST_PLAY;// 主状态
			openMenu = false;
		}
		for (int i = 0; i < max; i++) {
			if (comparePosition(midMenuArray[i], pos)) {
				slcM = i;
				if (flagNum == slcM) {
					switch (slcM) {
					case 0:// 角色信息
						GCanvas.setST(GCanvas.ST_PROPERTY);
						updateActionDis(GCanvas.ST_PROPERTY);
						break;
					case 1:// 背包
						init(Engine.bag, Engine.getItemList(Item.IT_EQUIP, Equipment.ET_DEITY), true);
						init(Engine.bag, Engine.getEquipList(Equipment.ET_DEITY), Equipment.ET_DEITY, false);
						slcEquip = 0;
						upDataEquipDis(slcEquip);
						GCanvas.setST(GCanvas.ST_EQUIP);
						
						break;
					case 2:// 技能
						GCanvas.setST(GCanvas.ST_SKILLHEAD);
						updateActionDis(GCanvas.ST_SKILLHEAD);
						updateSkillDis(focus);
						actionDis = new char[2][];
						GCanvas.setST(GCanvas.ST_SKILL);
						break;
					case 3:// 技巧
						if(Variable.scriptVar[13]==1){
							Talent t = Engine.role[Engine.roleTeam[roleIndex]].talent[0];
							updateTalentDis(t);
							
							GCanvas.setST(GCanvas.ST_TALENT);
							updateActionDis(GCanvas.ST_TALENT);
						}else{
							GCanvas.setInfo(new String[]{"功能暂未开启！"});
						}
						break;
					case 4:// 任务
						task = Task.initTask(0);
						upDateTaskDis();
						updateActionDis(GCanvas.ST_TASK);
						GCanvas.setST(GCanvas.ST_TASK);
						break;
					case 5:// 系统
						GCanvas.setST(GCanvas.ST_SYSTEM);
						break;
					default:
						break;
					}
				}
				flagNum = slcM;
			}
		}
	}

	/**
	 * Touch handler of the system screen; a second tap on the same row acts. Row 0 opens saving.
	 * Rows 1..4 start a purchase with id {2, 7, 1, 4}[row - 1] through GMessage. Row 5 starts a
	 * purchase gated on Variable.scriptVar[21]. Rows 6, 7 and 8 open help, settings and the
	 * back-to-menu choice. systemSlcFlag is updated after every rectangle test, so it ends equal
	 * to focus.
	 */
	public static void systemCtrl(int pos[]) {
		int max = systemArray.length;
		if (comparePosition(menuReturn, pos)) {
			focus = 0;
			if (GCanvas.gameStatus == GCanvas.ST_SYSTEM) {
				GCanvas.setST(GCanvas.ST_MIDMENU);
				slcM = 5;
			} else {
				Engine.me.sourceManager(Engine.SM_MIDMENU_MAP, GCanvas.ST_PLAY);
			}
		}
		for (int i = 0; i < max; i++) {
			if (comparePosition(systemArray[i], pos)) {
				focus = i;
				if (systemSlcFlag == focus) {
					switch (focus) {
					case 0:
						GCanvas.setST(GCanvas.ST_SAVE);
						break;
					case 1:
					case 2:
					case 3:
					case 4: {
						byte[] id = { 2, 7, 1, 4 };
						// When canSendAgian(0) is true, rows 1..4 only report the feature as
						// closed. Otherwise canSendAgian(id) decides whether the purchase is sent
						// or reported as already bought.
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
						GCanvas.setST(GCanvas.ST_HELP);
						break;
					case 7:
						GCanvas.setST(GCanvas.ST_SETUP);
						break;
					case 8:
						GCanvas.setST(GCanvas.ST_BACK);
						break;
					default:
						break;
					}
				}
			}
			systemSlcFlag = focus;
		}
	}

	// 初始化参数
	public static void initParameter() {
		// Resets the shared cursors, both descriptions, the crude count and the forge selection.
		slcM = 0;
		firstStair = 0;
		focus = 0;
		roleIndex = 0;
		slcAdd = 0;
		dis = null;
		utilDis = new char[2][];
		num = 1;
		addEquip = null;
		addCrude = null;
	}

	// 返回菜单
	public static void backCtrl(int pos[]) {
		// Option 0 returns to the game menu through sourceManager and clears Engine.isYuJian;
		// option 1 goes back to lastStatus. Both need two taps on the same option.
		int max = returnMainMenu.length;
		for (int i = 0; i < max; i++) {
			if (comparePosition(returnMainMenu[i], pos)) {
				slcR = i;
				if (returnMainMenuFlag == slcR) {
					if (slcR == 0) {
						focus = 0;
						slcM = 0;
						flagNum = 0;
						Engine.me.sourceManager(Engine.SM_GAME_MENU, GCanvas.ST_MENU);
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
		// Touch handler of the property screen. A slot button opens that slot's equipment view
		// with its description, and a member button switches roleIndex when that member exists. A
		// return tap also runs through these tests.
		int max = Engine.roleTeam.length;
		if (comparePosition(menuReturn, pos)) {
			// 默认无选择
			roleIndex = 0;
			GCanvas.setST(GCanvas.ST_MIDMENU);
		}
		for (int i = 0; i < propHeadEquipLen; i++) {
			if (comparePosition(propHeadEquiparray[i], pos)) {
				firstStair = i;
				fighterEquipFlag = firstStair;
				updataFighterEquipDis();
				GCanvas.setST(GCanvas.ST_FIGEQUIP);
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
			// Touch handler of the slot view. Return resets the slot and member cursors and goes
			// to the mid menu; the later tests still run. A member tap switches member, if
			// present, and goes back to the property screen. Tapping the same slot twice opens the
			// replace/unequip popup. The slot description is refreshed last.
			firstStair = 0;
			fighterEquipFlag = 0;
			roleIndex = 0;
			propRoleFlag = 0;
			GCanvas.setST(GCanvas.ST_MIDMENU);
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
				firstStair = 0;
				fighterEquipFlag = 0;
				GCanvas.setST(GCanvas.ST_PROPERTY);
				return;
			}
		}
		for (int i = 0; i < propHeadEquipLen; i++) {
			if (comparePosition(propHeadEquiparray[i], pos)) {
				firstStair = i;
				if (fighterEquipFlag == firstStair) {
					GCanvas.setST(GCanvas.ST_EQUIPUSESLC);
				}
				fighterEquipFlag = firstStair;
			}
		}
		updataFighterEquipDis();
	}

	// 使用装备选择
	public static void equipUseSlcCtrl(int pos[]) {
		// Popup for an equipped slot; each action needs two taps. Option 1 on an empty slot only
		// reports that it is empty. Option 0 loads the bag equipment of the types this member may
		// wear in the slot and opens the replace screen. For slot 3 it points deityList at the
		// same list, so drawReplaceEquip and equipReplaceCtrl read it. Option 1 on a filled slot
		// unequips it and recomputes the member's values.
		if (comparePosition(menuReturn, pos)) {
			slcR = 0;
			buyFlag = 0;
			GCanvas.setST(GCanvas.ST_FIGEQUIP);
		}
		int len = itemEquipPressed.length;
		for (int i = 0; i < len; i++) {
			if (comparePosition(itemEquipPressed[i], pos)) {
				slcR = i;
				if (buyFlag == slcR) {
					Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
					if (f.itemData[firstStair] == null && slcR == 1) {
						GCanvas.setST(GCanvas.ST_FIGEQUIP);
						GCanvas.setInfo(new String[] { "没有装备！" });
					} else {
						if (slcR == 0) {
							byte[] roleEquipType = Data.roleEquipType[Engine.roleTeam[roleIndex]][firstStair];
							init(Engine.bag, Engine.getEquipList(roleEquipType),
									true);
							if (firstStair == 3) {
								deityList = itemList;
								upDataDeityDis(focus);
							} else {
								upDataEquipDis(focus);
							}
							GCanvas.setST(GCanvas.ST_EQUREPLACE);
						} else {
							Engine.unEquip(f, firstStair);
							f.getFighterVaule();
							GCanvas.setInfo(new String[] { "卸除成功！" });
							dis = null;
							GCanvas.setST(GCanvas.ST_FIGEQUIP);
						}
					}
					slcR = 0;
					updateActionDis(GCanvas.ST_FIGEQUIP);
				}
				buyFlag = slcR;
			}
		}
	}

	// 替换装备
	public static void equipReplaceCtrl(int pos[]) {
		// Touch handler of the replace screen. Return resets everything and goes to the mid menu.
		// Tapping the same candidate cell twice equips it on the shown member, unless the entry's
		// first value is not 1, which is reported as in use. targetIndex is set to roleIndex
		// because useEquip checks that member. Slot and member buttons switch the view, and
		// otherwise the candidate description follows focus.
		int len = 0;
		boolean isDeity = false;
		if (comparePosition(menuReturn, pos)) {
			propEquipFlag = 0;
			focus = 0;
			firstStair = 0;
			fighterEquipFlag = 0;
			roleIndex = 0;
			propRoleFlag = 0;
			GCanvas.setST(GCanvas.ST_MIDMENU);
			return;
		}
		if (firstStair == 3) {
			isDeity = true;
		}
		len = propEquiparray.length;
		for (int i = 0; i < len; i++) {
			// 选择替换装备
			if (comparePosition(propEquiparray[i], pos)) {
				focus = i;
				if (propEquipFlag == focus) {
					if (itemList != null
							&& focus < (isDeity ? itemList.length
									: itemList.length)) {
						Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
						targetIndex = roleIndex;
						short[] list = isDeity ? deityList : itemList;
						short[] temp = item.get(list[focus]);
						if (temp[0] == 1) {
							GCanvas.setInfo(useEquip(f, temp));
							// 重置选择
							focus = 0;
							f.getFighterVaule();
							updataFighterEquipDis();
							updateActionDis(GCanvas.ST_FIGEQUIP);
						} else {
							GCanvas.setInfo(new String[] { "该物品正在使用中！" });
						}
						GCanvas.setST(GCanvas.ST_FIGEQUIP);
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
				GCanvas.setST(GCanvas.ST_FIGEQUIP);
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
				GCanvas.setST(GCanvas.ST_PROPERTY);
				return;
			}
		}
		if (isDeity) {
			upDataDeityDis(focus);
		} else {
			upDataEquipDis(focus);
		}
	}

	private static void drawItemBg(int dx, int dy, int layer) {
		Tools.addImage(11, 37, 95 + dx, 65 + dy, (byte) 8, (byte) 0, layer);
		Tools.addImage(11, 37, 95 + dx, 65 + dy, (byte) 2, (byte) 1, layer);
		Tools.addImage(11, 37, 95 + dx, 155 + dy, (byte) 6, (byte) 2, layer);
		Tools.addImage(11, 37, 95 + dx, 155 + dy, (byte) 0, (byte) 3, layer);
		for (int i = 0; i < 4; i++) {
			Tools.addImage(11, 38, 95 + dx, 65 + dy + i * 29,
					(byte) 6, (byte) 0, layer);
			Tools.addImage(11, 38, 95 + dx, 65 + dy + i * 29,
					(byte) 0, (byte) 1, layer);
		}
	}

	/**
	 * Frame of the older panel screens. With slcM 5 two of the frame pieces are drawn 22 pixels
	 * higher. The title frame shown is the larger of slcAdd and slcM.
	 */
	private static void drawUIBg(int dx, int dy, int layer) {
		int h = 210;
		int h2 = 105;
		boolean set = slcM == 5 ? true : false;
		Tools.addRect(5 + dx, 6 + dy, 180, 200, true, (byte) 0, 0xff848c9a, layer);
		Tools.addImage(11, 3, 95 + dx, set ? h2 + dy : h2 + dy
				+ 22, (byte) 2, (byte) 1, layer);
		Tools.addImage(11, 3, 95 + dx, set ? h2 + dy : h2 + dy
				+ 22, (byte) 8, (byte) 0, layer);
		Tools.addImage(11, 3, 95 + dx, h2 + dy, (byte) 6, (byte) 2, layer);
		Tools.addImage(11, 3, 95 + dx, h2 + dy, (byte) 0, (byte) 3, layer);
		Tools.addImage(11, 8, dx, dy, (byte) 0, (byte) 1, layer);
		Tools.addImage(11, 8, 190 + dx, dy, (byte) 6, (byte) 0, layer);

		Tools.addRect(95 + 1 + dx, 2 + dy, 60, 1, true, (byte) 3, 0xffffffff, layer);
		Tools.addRect(95 + 1 + dx, 2 + 1 + dy, 60, 1, true, (byte) 3, 0xff525252, layer);
		Tools.addRect(95 + 1 + dx, 2 + 2 + dy, 60, 2, true, (byte) 3, 0xff000000, layer);
		Tools.addRect(95 - 55 + dx, h + dy - 4, 112, 2, true, (byte) 5, 0xff000000, layer);
		Tools.addRect(95 - 55 + dx, h + dy - 2, 112, 1, true, (byte) 5, 0xff525252, layer);
		Tools.addRect(95 - 55 + dx, h + dy - 1, 112, 1, true, (byte) 5, 0xffffffff, layer);
		Tools.addImage(11, 4, dx + 1, dy - 11, (byte) 0, (byte) 0, layer + 1);
		set = false;
		Tools.addGridImage(11, 15, dx + 13, dy, 11, 1, (slcAdd > slcM ? slcAdd : slcM), 0,
				set ? (byte) 1 : (byte) 0, (byte) 0, layer + 1);
	}

	// 遮蔽地图设定区域
	private static void maskBg() {
		// Darkens the whole 320 by 480 map area at layer 9999, just under the UI layer 10000.
		Tools.addMask(Map.setOffX, Map.setOffY, 320, 480, 136, 9999);
	}

	// ======================道具列表==================================
	public static void addRects(int x, int y, int w, int h, int iNumX,
			int iNumY, int wAdd, int hAdd, boolean isfull, int color,
			byte anchor, int layer) {
		// Grid of iNumX by iNumY rectangles, cell i at column i % iNumX and row i / iNumX, spaced
		// w + wAdd by h + hAdd. Each one is drawn 2 pixels smaller and 1 pixel lower.
		int w2 = w + wAdd;
		int h2 = h + hAdd;
		for (int i = 0; i < iNumX * iNumY; i++) {
			Tools.addRect(x + (i % iNumX) * w2, y + (i / iNumX) * h2 + 1,
					w - 2, h - 2, isfull, anchor, color, layer);
		}
	}

	/**
	 * Same grid, drawing the whole image in each cell.
	 */
	public static void addRects(int type, int id, int x, int y, int w, int h,
			int iNumX, int iNumY, int wAdd, int hAdd, byte anchor,
			byte dirTurn, int layer) {
		int w2 = wAdd + w;
		int h2 = h + hAdd;
		for (int i = 0; i < iNumX * iNumY; i++) {
			Tools.addImage(type, id, x + (i % iNumX) * w2, y + (i / iNumX) * h2
					, anchor, dirTurn, layer);
		}
	}

	/**
	 * Same grid, drawing a w by h clip taken at (clipX, clipY) in each cell.
	 */
	public static void addRects(int type, int id, int x, int y, int w, int h,
			int clipX, int clipY, int iNumX, int iNumY, int wAdd, int hAdd,
			byte anchor, byte dirTurn, int layer) {
		int w2 = w + wAdd;
		int h2 = h + hAdd;
		for (int i = 0; i < iNumX * iNumY; i++) {
			Tools.addImage(type, id, x + (i % iNumX) * w2,
					y + (i / iNumX) * h2, clipX, clipY, w, h, anchor, dirTurn,
					layer);
		}
	}

	/**
	 * Four 51-pixel frames side by side, advancing every 3 game ticks, so the animation loops
	 * every 12 ticks.
	 */
	public static void drawFlashFocus(int cx, int cy, int layer) {
		Tools.addImage(11, 87, cx, cy, GCanvas.gameTime / 3 % 4
				* 51, 0, 51, 51, (byte) 0, (byte) 0, layer);
	}

	/**
	 * index is {cursor, first visible, length, window}. The cursor is clamped to length - 1, and
	 * first is pulled back so the window ends at the list end. Example: {7, 4, 5, 5} becomes {4,
	 * 0, 5, 5}; an empty list gives 0 for both.
	 */
	public static void resetIndex(int[] index) {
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
		Tools.addRect(Map.setOffX, Map.setOffY, 320, 480, true, (byte) 0, 0xff000000, 0);
	}

	/**
	 * Rows 25 pixels apart. Each row shows image 77's label at row smsShop[k] * 11, and an arrow
	 * marks smsIndex.
	 */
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
		// -2 and -1 move smsIndex with wrap-around; -7 leaves to play.
		int len = smsShop.length;
		switch (key) {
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
			Engine.me.sourceManager(Engine.SM_MIDMENU_MAP, GCanvas.ST_PLAY);
			break;
		default:
			break;
		}
	}

	// 物品选择
	static void itemChoiceCtrl(int key) {
		// Key handler of the five-column item grid. -2 moves down while hIndex is below max(3, len
		// / 5), and -1 moves up. startLine follows so that the row stays inside a four-row window;
		// row 5 gives startLine 2. -4 and -3 cycle the column through 0..4. Confirm opens use/sell
		// only on a filled cell.
		switch (key) {
		case -2:
			if (hIndex < Math.max(3, itemList.length / 5)) {
				hIndex++;
				startLine = (byte) ((hIndex - 3) > startLine ? (hIndex - 3)
						: startLine);
			}
			break;
		case -1:
			if (hIndex > 0) {
				hIndex--;
				startLine = (byte) (hIndex < startLine ? hIndex : startLine);
			}
			break;
		case -4:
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
			if (hIndex * 5 + lIndex < itemList.length) {
				GCanvas.setST(GCanvas.ST_ITEMUSEORSELL);
			}
			break;
		case -7:
			hIndex = 0;
			lIndex = 0;
			GCanvas.setST(GCanvas.ST_ITEM);
			break;
		default:
			break;
		}
	}

	// 物品使用或出售
	static void itemUseorSellCtrl(int key) {
		// GCanvas.index toggles between use (0) and sell (1). Use refuses category 1 with a
		// message; sell opens the sell confirmation for the grid entry.
		switch (key) {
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
					GCanvas.setST(GCanvas.ST_ITEMUSE);
				}
				break;
			case 1:
				initSellSure(itemList[hIndex * 5 + lIndex]);
				break;
			default:
				break;
			}
			break;
		case -7:
			GCanvas.setST(GCanvas.ST_ITEMCHOICE);
			break;
		default:
			break;
		}
	}

	/**
	 * Box height is 20 + lines * 17, with lines = (rows + 1) / 2. When its bottom would pass posy
	 * + 210, the box is moved above ty. Row 0 is centered and row 1 drawn below it; rows from 2 on
	 * go in two columns, even rows on the left and odd rows 85 pixels to the right, both on line i
	 * / 2. Example: 5 rows give 3 lines and a height of 71.
	 */
	public static void drawItemDis(int ty, int width, int layer) {
		if (dis != null) {
			int dx = Map.setOffX + (320 - width) / 2;
			int h = 20;
			int lines = (dis.length + 1) / 2;
			int dy = ty - Map.setOffY + h + lines * 17;
			if (dy > posy + 210) {
				ty = ty - (lines * 17 + h) - 18;
			}
			int max = 20;
			Tools.addMask(dx, ty, width, lines * 17 + h, 170, layer);
			Tools.addString(dis[0], dx + 90, ty + 3, (byte) 3, 0xffffffff, layer, max);
			for (int i = 1; i < dis.length; i++) {
				if (i == 1) {
					Tools.addString(
							dis[i],
							dx + 10,
							ty + h ,
							(byte) 0, Tools.getColor('D'), layer, max);
				} else {
					Tools.addString(dis[i], (i % 2) * 85 + dx + 10, (i / 2) * 17
							+ ty + h
							, (byte) 0, Tools.getColor('K'),
							layer, max);
				}
			}
		}
	}

	/**
	 * Scrolls dis in a box 2 pixels smaller than width by line.
	 */
	public static void drawItemDis(int tx, int ty, int width, int line, int widthChar, int layer) {
		drawUpString(dis, tx, ty, width - 2, line - 2, Tools.getColor('K'), layer);

	}




	/** 绘制装备或物品或宝物 */
	public static void drawDeityDis(int y, int w, int layer) {
		// Fixed 60-pixel box, moved above y when it would pass posy + 210. The name is anchored to
		// end at x + 85 and the type starts at x + 95. Rows from 2 on are copied into a new array
		// and scrolled.
		if (dis == null) {
			return;
		}
		int x = Map.setOffX + (320 - w) / 2;
		int h = 60;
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
		// In itemData of a slot, position 0 holds the equipment id, 2 the wear and 3..5 the gems.
		// An empty slot clears dis, and slot 3 is described as a deity.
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
				short wear = equipData[2];
				short gem1 = equipData[3];
				short gem2 = equipData[4];
				short gem3 = equipData[5];
				upDataEquipDis(equip, wear, gem1, gem2, gem3);
			}
		}
	}

	/**
	 * Three rows: the crude's name, its tier gemLv[id / 7], and a line naming the bonus followed
	 * by the equipment type names it fits, joined with 、. An empty list or a focus past the end
	 * clears dis.
	 */
	static void updataSoulDis(int itemIndex) {
		if (itemList == null || focus >= itemList.length) {
			dis = null;
			return;
		}
		String[] gemLv = { "初级宝石", "中级宝石", "高级宝石" };
		String[] gemType = { "攻击", "防御", "血气", "精气", "暴击", "回避", "抗性", };
		short[] temp = item.get(itemList[itemIndex]);
		int gemId = Engine.getID(temp[Engine.BAG_INDEX]);
		Crude gem = Engine.crude[gemId];
		String info = "增加" + gem.value + "点" + gemType[gem.type] + "，可以锻造";
		byte[] canInlay = Crude.getEquipType(gem.type);
		for (int i = 0; i < canInlay.length; i++) {
			info += (i > 0 ? "、" : "");
			info += eType[canInlay[i]];
		}
		Vector<String> v = new Vector<String>();
		v.addElement(gem.name);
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
		// Each of the nine values becomes a line when it is above zero. A gem in position j adds
		// to line i when the equipment accepts gem type i at position j, shown as "攻击：12 + 3", or
		// alone as "攻击：3" when the base is 0. Lines with neither are left out. Row 0 is the name
		// and row 1 the level and type.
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

	/**
	 * Same layout built from the bag entry at itemList[focus], reading wear and gems from the
	 * entry. With a zero base, every matching gem adds a line of its own.
	 */
	static void upDataEquipDis(int focus) {// 物品栏
		if (itemList == null || focus >= itemList.length) {
			dis = null;
			Log.v("*****************************************", "nulll");
			return;
		}
		short[] temp = item.get(itemList[focus]);
		short wear = temp[Engine.BAG_WEAR];
		short gem1 = temp[Engine.BAG_GEM_FIR];
		short gem2 = temp[Engine.BAG_GEM_SEC];
		short gem3 = temp[Engine.BAG_GEM_THI];
		Equipment e = Engine.equip[Engine.getID(temp[Engine.BAG_INDEX])];
		int[] ePro = { e.atk, e.def, e.addHp, e.addMp, e.critical, e.miss,
				e.resist, wear,e.price };
		byte[] inlay = Crude.getGemType(e.type);
		Vector<String> v = new Vector<String>();
		v.addElement(e.name);
		v.addElement(e.level + "级" + eType[e.type]);
		for (int i = 0; i < ePro.length; i++) {
			String info;
			if (ePro[i] > 0) {// 装备属性
				info = eInfo[i] + ePro[i];
				for (int j = 0; j < inlay.length; j++) {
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
		// The text comes from Engine.deityInfo[id - 35], joining part 0, part deity2 and part 3,
		// wrapped at 7 characters by GCanvas.changeString. The rows are the name, the type, then
		// the wrapped lines.
		if (item == null || deityList == null || index >= deityList.length) {
			dis = null;
			return;
		}
		short[] temp = item.get(deityList[index]);
		Equipment e = Engine.equip[Engine.getID(temp[Engine.BAG_INDEX])];
		int deityId = Engine.getID(temp[Engine.BAG_INDEX]);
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
		// Same text for the deity equipped in slot firstStair, except that the first two wrapped
		// lines are left out.
		Fighter f = Engine.role[Engine.roleTeam[roleIndex]];
		int deityIndex = f.itemData[firstStair][0];
		String[] intro = Engine.deityInfo[deityIndex - 35];
		int lev = Engine.equip[deityIndex].deity2;
		String[] info = GCanvas.changeString(intro[0] + intro[lev] + intro[3], 7);
		Vector<String> v = new Vector<String>();
		v.addElement(e.name);
		v.addElement(eType[e.type]);
		for (int i = 2; i < info.length; i++) {
			v.addElement(info[i]);
		}
		dis = new String[v.size()];
		v.copyInto(dis);
	}

	/**
	 * Clears both descriptions, then rebuilds one for the entry under focus if there is one.
	 */
	static void upDateItemDis() {// 刷新物品说明
		dis = null;
		utilDis = new char[2][];
		if (focus < itemList.length) {
			short[] temp = item.get(itemList[focus]);
			setItemDis(temp);
		}
	}



	/**
	 * Turns focus from a row on the current page into the absolute index page * 5 + row. Tasks not
	 * yet revealed (status 0) and indices past the end get no text.
	 */
	static void upDateTaskDis() {// 任务栏
		focus = page * 5 + focus;
		utilDis = new char[2][];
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
		// Battle variant: builds f.sk from the skill id at itemList[itemIndex] and describes it;
		// an empty list clears the text.
		if (itemList.length > 0) {
			Engine.initFighterSkill(f, new short[] { itemList[itemIndex] },
					false);
			utilDis = getSkillDis(f.sk);
		} else {
			utilDis = new char[2][];
		}
	}

	/**
	 * focus here is the member's absolute skill index; an index past the end clears the text.
	 */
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

	/**
	 * Name first, then the info wrapped at maxChar characters per line.
	 */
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

	/**
	 * Consumables fill utilDis. Equipment fills dis through upDataEquipDis(focus), so focus must
	 * point at the same entry. Other types leave both empty.
	 */
	static void setItemDis(short[] item) {
		int type = Engine.getType(item[Engine.BAG_INDEX]);// 道具类型
		int id = Engine.getID(item[Engine.BAG_INDEX]);
		switch (type) {
		case Item.IT_CON:// 补给类
			setConsumDis(Engine.consum[id]);
			break;
		case Item.IT_EQUIP:
			upDataEquipDis(focus);
			break;
		}
	}

	/**
	 * Picks the color letter of the text: J for range 5, H when the item restores both hp and mp,
	 * G for hp only, L for mp only, and K otherwise. #A ends the colored span, and changeString
	 * then splits the text into utilDis.
	 */
	private static void setConsumDis(Consumable con) {
		String info = "#" + "K" + con.name + "，" + con.info + "，" + con.price
				+ "金钱。" + "#A";
		if (con.range == 5) {
			info = "#" + "J" + con.name + "，" + con.info + "，" + con.price
					+ "金钱。" + "#A";
		} else if (con.addHp > 0 || con.upHp > 0) {
			if (con.addMp > 0 || con.upMp > 0) {
				info = "#" + "H" + con.name + "，" + con.info + "，" + con.price
						+ "金钱。" + "#A";
			} else if (con.addHp > 0 || con.upHp > 0) {
				info = "#" + "G" + con.name + "，" + con.info + "，" + con.price
						+ "金钱。" + "#A";
			}
		} else if (con.addMp > 0 || con.upMp > 0) {
			if (con.addHp > 0 || con.upHp > 0) {
				info = "#" + "H" + con.name + "，" + con.info + "，" + con.price
						+ "金钱。" + "#A";
			} else if (con.addMp > 0 || con.upMp > 0) {
				info = "#" + "L" + con.name + "，" + con.info + "，" + con.price
						+ "金钱。" + "#A";
			}
		}
		changeString(info,utilDis);
	}

	/**
	 * Effect wording by consumable type; types 7, 9 and anything above 11 give an empty string.
	 */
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

	/**
	 * Only restoring types (0..2) with range 3 report whole-team use.
	 */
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

	/**
	 * Names for property numbers 0..6; any other number gives an empty string.
	 */
	private static String getConsumAddProperty(int proType) {
		String[] pro = { "物攻", "物防", "灵攻", "灵防", "血气上限", "精气上限", "怒气上限" };
		if (proType >= 0 && proType < pro.length) {
			return pro[proType];
		} else {
			return "";
		}
	}

	/**
	 * The first line is the name and level, the second the non-zero stats if there are any.
	 */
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

	/**
	 * Adds one label per non-zero stat, in a fixed order.
	 */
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

	/**
	 * spe is {kind, percent, points}, and a zero percent or points part is left out. Example: {3,
	 * 5, 0} gives 暴击率增加5%. An unknown kind gives an empty string.
	 */
	private static String getEquipSpecialProperty(short[] spe) {
		String[] speInfo = { "血气上限增加", "精气上限增加", "怒气上限增加", "暴击率增加", "躲闪率增加",
				"抗性增加", "连击率增加", "反击率增加", "吸血率增加", "物免率增加", "魔免率增加", "血气回复率增加",
				"精气回复率增加", "怒气回复率增加", "所有伤害提高", "获得怒气增加", "施放技能消耗减少",
				"逃跑成功率提高" };
		if (spe[0] >= 0 && spe[0] < speInfo.length) {
			String str = speInfo[spe[0]];
			str += spe[1] == 0 ? "" : (spe[1] + "%");
			str += spe[2] == 0 ? "" : (spe[2] + "点");
			return str;
		} else {
			return "";
		}
	}

	/**
	 * Returns null when the skill has no info; otherwise the info line plus its costs, in
	 * changeString's two-row form.
	 */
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

	/**
	 * Self for R_SELF; single target for the one-ally, one-enemy and one-dead ranges; group
	 * otherwise.
	 */
	static String getSkillRange(Skill sk) {
		String str;
		switch (sk.range) {
			case Skill.R_SELF:
				str = "自身";
				break;
			case Skill.R_ONEOS:
			case Skill.R_ONEES:
			case Skill.R_DEADOS:
				str = "单体";
				break;
			default:
				str = "群体";
				break;
		}
		return str;
	}

	/**
	 * For friendly ranges, a skill with no perHurt and numHurt is described as support with its
	 * info; otherwise as healing perHurt percent, talent bonus included. Revive ranges use the
	 * info. Every other range is an attack: perHurt percent, plus numHurt extra points when above
	 * zero.
	 */
	static String getSkillInfo(Skill sk) {
		String range = getSkillRange(sk);
		int perHurt = getSkillPerhurt(sk);
		int numHurt = sk.numHurt;
		String str;
		switch (sk.range) {
			case Skill.R_SELF:
			case Skill.R_ONEOS:
			case Skill.R_MULTIOS:
			case Skill.R_ALLOS:
				if(sk.perHurt==0&&sk.numHurt==0){
					str = "#" + "L" + range + "辅助技能" + "#A，" + sk.info;
				}else{
					str = "#" + "G" + range + "回复" + "#A" + "技能，" + range + "回复" 
							+ "#" + "G" + perHurt + "%" + "#A血气值";
				}

				break;
			case Skill.R_DEADOS:
			case Skill.R_ALLDEADOS:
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

	/**
	 * The first talent with the same skill id, a level above 0 and type 0 adds level * value, so
	 * perHurt 100 with level 2 and value 5 gives 110. Without such a talent the base value is
	 * returned.
	 */
	static int getSkillPerhurt(Skill sk) {
		for (int i = 0; i < Engine.talent.length; i++) {
			Talent t = Engine.talent[i];
			if (t.skill == sk.id && t.level > 0&&t.type==0) {
				return sk.perHurt + t.level * t.value;
			}
		}
		return sk.perHurt;
	}

	/**
	 * Shows the MP cost after talent reductions (Talent.countMP), and shows lossHP as a money
	 * cost.
	 */
	private static String getSkillReduce(Skill sk) {
		String str = "";
		if (sk.lossMP != 0) {
			// 检查天赋是否有技能消耗减少
			int lossMP = Talent.countMP(sk);
			str += ("，消耗" + "#L" + lossMP + "#A点精气");
		}
		if (sk.lossHP != 0) {
			str += ("，消耗" + "#Y" + sk.lossHP + "#A金钱");
		}
		return str;
	}

	/** 使用物品界面的按键处理 */

	static void useItemCtrl(int key) {
		int len = Engine.roleTeam.length;
		switch (key) {
		case -7:// 返回上级菜单
			GCanvas.setST(GCanvas.ST_ITEMCHOICE);
			break;
		case -2:// 切换人物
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
			short[] temp = item.get(itemList[hIndex * 5
					+ lIndex]);
			// The check takes the team position of one member; the whole team (-1) goes unchecked.
			if (useIndex == -1 || Engine.checkOneNeedItem((byte) useIndex, temp)) {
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
				GCanvas.setST(GCanvas.ST_ITEMCHOICE);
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






	/**
	 * Five-cell slot cursor: cells 0/1 and 2/3 form rows, and cell 4 sits below them. -4 and -3
	 * swap within a row; from cell 4, -4 goes to 3 and -3 goes to 2. -2 goes from 0/1 to 2/3, from
	 * 2/3 to 4, and from 4 to 0; -1 reverses that. Confirm converts the cell into an equipment
	 * type and opens the replace list.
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
		case -6:
		case -5: {
			// Cell to type: cell 0 gives type 1 for the member at position 2 and type 0 for the
			// others; cells 1 and 2 give types 2 and 3; cell 3 gives 5; cell 4 gives 4.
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
			GCanvas.setST(GCanvas.ST_EQUREPLACE);
		}
			break;
		case -7:
			GCanvas.setST(GCanvas.ST_EQUIPMENT);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears dis when the slot is out of range or empty.
	 */
	private static void upDateEquipDis() {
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
	 * Walks the cost table in order, spending points on each rank that fits and recording rank i +
	 * 1. The first rank that does not fit sets skillNext to the shortfall. Example: iPoint 10 with
	 * costs 0, 3, 5, 7 gives rank 3 with 2 points left and skillNext 5. Types other than 0 and 1
	 * only reset skillNext.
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

	/**
	 * Draws the task bar, the info box and, when a list is loaded and taskType is not -1, the
	 * description. The arrow is hidden on the mid menu.
	 */
	static void drawMaintask(int x, int y) {
		int size = 20;
		if (GCanvas.gameStatus != GCanvas.ST_MIDMENU) {			
		Tools.addImage(11, 8, x + 103, y + 84, (byte) 2, (byte) 0,10001);// taskticon
		}
		Tools.addImage(11, 71, x + 12, y + 62, 0, 0, 145, 24, (byte) 0, (byte) 0,10000);// infobarmax
		drawInfoBG(x + 7, y + 105, 162, 77);
		if (itemList != null && itemList.length>0&& taskType != -1) {
			short[] ss = item.get(itemList[0]);
			String title = "";
			Tools.addString(title, x + 17, y + 66, (byte) 0, -8113898, 10000, size);
			drawUtilDis(x + 10, y + 110, 150, 75);
		}
	}

	/**
	 * Three rows from itemFirst, 29 pixels apart, with the highlight on itemIndex - itemFirst. A
	 * task whose Task.taskState is 3 gets the tick image.
	 */
	static void drawunMaintask(int x, int y) {
		int size = 20;
		Tools.addImage(11, 71, x + 14, y + 56 + (itemIndex - itemFirst) * 29,
				0, 47,113, 20, (byte) 0, (byte) 0,10000);
		Tools.addImage(11, 8, x + 103, y + 77 + (itemIndex - itemFirst) * 29, (byte) 2, (byte) 0,10001);// taskticon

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
		case Battle.BS_ITEM:
			i = 6;
			break;
		case Battle.BS_SKILL:
			i = 8;
			break;
		case Battle.BS_SHOP:
			i = 7;
			break;
		default:
			if (GCanvas.gameStatus == GCanvas.ST_BUY || GCanvas.gameStatus == GCanvas.ST_BUYSURE)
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
		Tools.addImage(11, 29, x + 137, y + 44 + focus / 16 * 31, 0, 2, 7, 8, (byte) 0, (byte) 0, layer);
	}

	private static void drawBattleFocus(int x, int y, int layer) {
		Tools.addImage(11, 114, (focus % 4) * 51 + x + 58, ((focus % 16) / 4) * 52 + y + 119, (byte) 0, (byte) 0, layer);
	}

	private static void drawBattleSp(int sp, int maxSp, int x, int y, int layer) {
		Tools.addNum(sp, 11, 18, x + 241, y + 76, 10, 0, (byte) 6, layer);
		Tools.addGridImage(11, 18, x + 243, y + 76, 11, 1, 10, 0, (byte) 3, (byte) 0, layer);
		Tools.addNum(maxSp, 11, 18, x + 244, y + 76, 10, 0, (byte) 0, layer);
	}

	static void battleSkillDraw(Fighter f) {
		maskBg();
		int x = Map.setOffX, y = Map.setOffY;

		Tools.addImage(11,  111, x, y, (byte) 0, (byte) 0,10000);
		/* 上下按钮 */
		Tools.addImage(11, 96, x + 264, y + 120, (byte) 0, (byte) 0, 10000);
		Tools.addImage(11, 96, x + 264, y + 300, (byte) 0, (byte) 3, 10000);

		drawBattleSp(f.mp, f.mp_max, x, y, 10000);

		int len;
		if (itemList == null)
			len = 0;
		else
			len = itemList.length;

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
		// Up and down stop at the list ends rather than wrapping. With an empty list, down keeps
		// itemIndex at 0.
		switch (key) {
		case -2:
			itemIndex = itemIndex >= len - 1 ? itemIndex : itemIndex + 1;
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

		for (int i = 0; i < 16 && focus / 16 * 16 + i < len; i++) {
			short[] temp = item.get(itemList[(focus / 16) * 16 + i]);
			int sx = (i % 4) * 51 + x + 67;
			int sy = (i / 4) * 52 + y + 128;
			int id = Engine.getID(temp[Engine.BAG_INDEX]);
			int num = temp[Engine.BAG_NUM];
			Tools.addGridImage(11, 21, sx, sy, 18, 1, Engine.consum[id].icon, 0, (byte) 0, (byte) 0, 10000);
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

		for (int i = 0; i < 12 && focus / 16 * 16 + i < len; i++) {
			short[] temp = item.get(itemList[(focus / 16) * 16 + i]);
			int sx = (i % 4) * 51 + x + 67;
			int sy = (i / 4) * 52 + y + 128;
			int id = Engine.getID(temp[Engine.BAG_INDEX]);
			short num = temp[Engine.BAG_NUM];
			Tools.addGridImage(11, 21, sx, sy, 18, 1, Engine.consum[id].icon, 0, (byte) 0, (byte) 0, layer);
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
			Tools.addRect(x + 95 - loadW / 2 + 2 - 22, y + 210+94, (loadW - 4) * recordIndex / 20, 4, true, (byte) 2, 0xff482300, 10000);
			if (record == 0)
				Record.writeDB(Engine.filename, record, recordIndex);
			else if (record == 1)
				Record.writeDB(Engine.filename_2, record, recordIndex);
			Record.writeSmsDB(Engine.filename_ppdata);
			recordIndex++;
			if (recordIndex > 20) {
				recordIndex = 0;
				GameUI.isSaving = false;
			}
		}
	}

	static void drawsaveContent(int x, int y, int recordIndex) {

		int size = 20;
		for (int i = 0; i < Record.saveTeam[recordIndex].length; i++) {
			Tools.addGridImage(11, 44, x + 10 + i * 60, y + 31+recordIndex*159, 3, 1,Record.saveTeam[recordIndex][i], 0, (byte) 0, (byte) 0, 10000);
		}
		if (Record.saveLevel[recordIndex] != null)
			Tools.addString("Lv " + Record.saveLevel[recordIndex][0], x + 187,  y + 6+recordIndex*159, (byte) 7, -1,
					10000, size);
		if (Record.saveRankName[recordIndex] != null)
			Tools.addString(Record.saveRankName[recordIndex], x + 12, y + 2+recordIndex*159, (byte) 0, -1,
					10000, size);
		
		if (Record.saveTime[recordIndex][0] != 0) {
			String[] info = { "月", "日", "时", "分" };
			String time = "";
			for (int i = 0; i < Record.saveTime[recordIndex].length; i++) {
				time += Record.saveTime[recordIndex][i] + info[i];
			}
			Tools.addString(time, x + 8, y + 97 + recordIndex * 159, (byte) 0,
					-1, 10000, size);
		}
	}

/*
 * Drawing and control code for the game's UI screens, among them the shop,
 * selling, settings, help and about screens, with their lists, titles, bars
 * and headers.
 */


    

    static void recordCtrl(int[] pos, boolean isSave) {
        if (comparePosition(menuReturn, pos)) {
            saveFlag = 0;
            record = 0;
            GCanvas.setST(GCanvas.lastStatus);
        }
        for (int i = 0; i < saveCell.length; i++) {
            if (comparePosition(saveCell[i], pos)) {
                record = i;
                if (saveFlag == record) {
                    if (isSave) {
                        isSaving = true;
                    } else {
                        if (Record.saveTime[record][1] == 0) {
                            GCanvas.setInfo(new String[]{"没有存档"});
                            return;
                        }
                        Engine.record = (byte) record;
                        GCanvas.setST(GCanvas.ST_LOAD);
                        Engine.me.sourceManager(Engine.SM_MENU_GAME);
                        Engine.isChangMap = true;
                        slcM = 0;
                        record = 0;
                    }
                }
                saveFlag = record;
            }
        }
    }

    static void drawDataTime(byte[] data, int x, int y, int layer, boolean isSelect) {
        int[] time = {data[0] / 10, data[0] % 10, 11, data[1] / 10, data[1] % 10, -1, data[2] / 10,
                    data[2] % 10, 10, data[3] / 10, data[3] % 10};
        for (int j = 0; j < time.length; j++) {
            if (time[j] < 0) {

            }
        }
    }

    static int getPrice(short[] item) {
        int i = 0;
        int tmpType = Engine.getType(item[Engine.BAG_INDEX]);
        int tmpId = Engine.getID(item[Engine.BAG_INDEX]);
        switch (tmpType) {
            case Item.IT_CON:
                i = Engine.consum[tmpId].price * priceRate / 100;
                break;
            case Item.IT_EQUIP:
                i = Engine.equip[tmpId].price * priceRate / 100;
                break;
        }
        return i;
    }

    static byte getPotential(short[] item) {
        byte potential = 0;
        int tmpType = Engine.getType(item[Engine.BAG_INDEX]);
        int tmpId = Engine.getID(item[Engine.BAG_INDEX]);
        switch (tmpType) {
            case Item.IT_CON:
                potential = Engine.consum[tmpId].potential;
                break;
            case Item.IT_EQUIP:
                potential = Engine.equip[tmpId].potential;
                break;
        }
        return potential;
    }

    static void initBuy(int type, short[] list, int itemPriceRate) {
        ArrayList<short[]> v = new ArrayList<short[]>();

        priceRate = itemPriceRate;
        short[] itemList = new short[list.length];
        for (int i = 0; i < list.length; i++) {
            v.add(Engine.creatItem(type, list[i], 1, Engine.equip[list[i]].wear, (short) 0, (short) 0, (short) 0));
            itemList[i] = (short) i;
        }
        init(v, itemList, true);
        upDateItemDis();
        if (!Engine.isBattle) {
            GCanvas.setST(GCanvas.ST_BUY);
        }
    }

    static void initBuy(int type, short[] list1, short[] list2, int itemPriceRate) {
        ArrayList<short[]> v = new ArrayList<short[]>();

        priceRate = itemPriceRate;
        short[] itemList = new short[list1.length];
        for (int i = 0; i < list1.length; i++) {
            v.add(Engine.creatItem(type, list1[i], 1));
            itemList[i] = (short) i;
        }
        
        init(v, itemList, true);
        if (!Engine.isBattle) {
            GCanvas.setST(GCanvas.ST_BUY);
        }
    }

    private static void drawTitle(int type, int x, int y, boolean isSelect) {
        if (isSelect) {
            Tools.addImage(11, 3, x + (type != 0 ? -8 : 0), y, type * 38, 0, 38, 23, (byte) 0, (byte) 0, 10000);
        } else {
            Tools.addImage(11, 2, x, y + 3, type * 14, 0, 14, 19, (byte) 0, (byte) 0, 10000);
        }
    }

    //小标题
    public static void drawSubTitle(int x, int y, int w, int h, int num, int hnum, int dl) {
        for (int i = 0; i < num; i++) {
            Tools.addImage(11, 20, i % hnum * w + x, i / hnum * h + y, 0, 0, 20, 20, (byte) 0, (byte) 0, dl);
        }
    }

    private static void drawYesOrNo(int left, int right) {
        int x = Map.setOffX + posx;
        int y = Map.setOffY + posy + 210 - 5;
        if (left != -1) {
            Tools.addImage(11, 11, x + 4, y, 0, 0, 39, 16, (byte) 2, (byte) 0, 10000);
        }
        if (right != -1) {
            Tools.addImage(11, 11, x + 190 - 4, y, 39, 0, 39, 16, (byte) 8, (byte) 0, 10000);
        }
    }

    private static void drawMoney() {
        int x = Map.setOffX + posx + 95;
        int y = Map.setOffY + posy + 210 - 6;
        //金钱图标
        byte motion = mmotion[GMIDlet.gameIndex % (mmotion.length * 2) / 2];
        Tools.addImage(11, 1, x - 35, y, (byte) 2, (byte) 0, 10000);
        x -= 15;
        Tools.addNum(Engine.money, 11, 28, x, y - 1, 10, 1, (byte) 2, 10000);
    }

    private static void drawStateBar(Fighter f, int x, int y, int w, int h, int offY) {
        //血条
        drawBar(1, x, y - offY * 3, w, h, f.hp, f.hp_max);
        //蓝条
        drawBar(2, x, y - offY * 2, w, h, f.mp, f.mp_max);
        //经验条
        drawBar(4, x, y, w, h, f.exp, f.exp_max);
    }


    static void drawBar(int type, int x, int y, int w, int h, int num1, int num2) {
        int half = w / 2;
        if (num2 != 0) {
            int barW = (w - barFrameOffX * 2) * num1 / num2 / 2;
        }
    }

    private static void drawFraction(int num1, int num2, int path, int img, int x, int y, int space, int length, int layer) {
        int clipX = Tools.getImage(path, img).getWidth() / length;
        int clipY = Tools.getImage(path, img).getHeight();
        Tools.addImage(path, img, x - clipX / 2, y, clipX * 10, 0, clipX, clipY, (byte) 2, (byte) 0, layer);
        Tools.addNum(num1, path, img, x - clipX / 2 - space, y, length, space, (byte) 8, layer);
        Tools.addNum(num2, path, img, x - clipX / 2 + clipX + space, y, length, space, (byte) 2, layer);
    }

    private static void drawHead(int x, int y, int roleId, int level) {
        //头像
        Tools.addImage(11, 17, x, y + 7, roleId * 19, 0, 19, 23, (byte) 2, (byte) 0, 10000);
        //血条
        Tools.addImage(11, 16, x + 19 + 8, y - 13, 0, 0, 60, 7, (byte) 0, (byte) 0, 10000);
        Tools.addImage(11, 16, x + 20 + 8, y - 12, 1, 14, Engine.role[roleId].hp * 58 / Engine.role[roleId].hp_max, 5,
                (byte) 0, (byte) 0, 10000);
        Tools.addImage(11, 31, x + 53, y - 11, 61, 0, 4, 7, (byte) 2, (byte) 0, 10000);
        Tools.addNum(Engine.role[roleId].hp, 11, 31, x + 52, y - 11, 10, 0, (byte) 8, 10000);
        Tools.addNum(Engine.role[roleId].hp_max, 11, 31, x + 82, y - 11, 10, 0, (byte) 8, 10000);
        //蓝条
        Tools.addImage(11, 16, x + 19 + 8, y + 7, 0, 7, 60, 7, (byte) 2, (byte) 0, 10000);
        Tools.addImage(11, 16, x + 20 + 8, y + 6, 0, 19, Engine.role[roleId].mp * 58 / Engine.role[roleId].mp_max, 5,
                (byte) 2, (byte) 0, 10000);
        Tools.addImage(11, 31, x + 53, y + 2, 61, 0, 4, 7, (byte) 2, (byte) 0, 10000);
        Tools.addNum(Engine.role[roleId].mp, 11, 31, x + 52, y + 2, 10, 0, (byte) 8, 10000);
        Tools.addNum(Engine.role[roleId].mp_max, 11, 31, x + 82, y + 2, 10, 0, (byte) 8, 10000);
        //等级
        Tools.addImage(11, 19, x + 6, y + 16, (byte) 0, (byte) 0, 10000);
        Tools.addImage(11, 7, x + 18, y + 17, (byte) 0, (byte) 0, 10000);
        Tools.addNum(level, 11, 6, x + 42, y + 17, 10, 1, (byte) 0, 10000);
    }

    private static void drawProperty(Fighter f, int x, int y, int offX, int offY, int charOffX) {
        prop[0] = f.atk;
        prop[1] = f.def;
        prop[4] = f.speed;
        prop[5] = f.miss;
        for (int i = 0; i < prop.length; i++) {
            Tools.addGridImage(11, 13, x + i % 2 * offX, y + i / 2 * offY, proW, proH, i, 0, (byte) 0, (byte) 0, 10000);
            Tools.addNum(prop[i], 11, 29, i % 2 * offX + x + charOffX, i / 2 * offY + y + 2, 10, 0, (byte) 0, 10000);
        }
    }

    static boolean isvalue(Item item, boolean isEqu) {
        int[] valueItem_i = new int[]{3, 7, 10, 13};
        int[] valueItem_e = new int[]{31, 32, 33, 34, 37, 38, 39, 40, 43, 44, 45, 46, 50, 51, 52};
        if (!isEqu) {
            for (int i = 0; i < valueItem_i.length; i++) {
                if (item.icon == valueItem_i[i]) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < valueItem_e.length; i++) {
                if (item.icon == valueItem_e[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void drawShop(int x, int y, int index, boolean isSelect, int layer) {
        short[] temp = GameUI.item.get(itemList[index]);
        Item item = Engine.getItemObj(temp);
        if ((item.icon > 16 ? 1 : 0) == 0) {
            boolean isEqu = false;
            if (!isvalue(item, isEqu)) {
                Tools.addImage(11, 21, x + 9 + (index < 7 ? index : index - 7) * 23, y + (index < 7 ? 20 : 43), item.icon * 18, 0, 18, 18, (byte) 2, (byte) 0, 10005);
            } else {
                Tools.addImage(11, 21, x + 9 + (index < 7 ? index : index - 7) * 23, y + (index < 7 ? 20 : 43), item.icon * 18, 0, 18, 18, (byte) 2, (byte) 0, 10005);
            }
        }
    }

    private static void drawTask(int x, int y, int index, boolean isSelect, int layer, int size) {
        short[] entry = item.get(itemList[index]);
        String title = "";
        Tools.addString(title, x + 2, y + 9, (byte) 1, isSelect ? 0xffbbd282 : 0xff000000, layer, size);
    }

    static void init(ArrayList<short[]> v, short[] list, boolean isInit) {
        item = v;
        itemList = list;
        if (isInit) {
            itemFirst = 0;
            itemIndex = 0;
        } else {
            int a[] = new int[]{itemIndex, itemFirst, list.length, 5};
            resetIndex(a);
            itemIndex = a[0];
            itemFirst = a[1];
        }
    }

    static void buyDraw() {
        int layer = 10000;
        int x = Map.setOffX;
        int y = Map.setOffY;
        int len = itemList.length;
        Tools.addImage(11, 107, Map.setOffX, Map.setOffY, (byte) 0, (byte) 0, layer - 1);
        Tools.addNum(Engine.money, 11, 18, x + 270, y + 75, 10, 1, (byte) 6, layer);
        drawBattleFocus(x, y, layer + 1);
        int i = 0;
        for (i = 0; i < 12 && focus / 16 * 16 + i < len; i++) {
            short[] temp = item.get(itemList[focus / 16 * 16 + i]);
            int id = Engine.getID(temp[Engine.BAG_INDEX]);
            int type = Engine.getType(temp[Engine.BAG_INDEX]);
            int sx = (i % 4 * 51 + x) + (type == Item.IT_EQUIP ? 30 : 29) + 38;
            int sy = (i / 4 * 52 + y) + (type == Item.IT_EQUIP ? 40 : 39) + 90;
            Tools.addGridImage(11, type == Item.IT_EQUIP ? 22 : 21, sx, sy, 18, 1, type == Item.IT_EQUIP ? Engine.equip[id].icon : Engine.consum[id].icon, 0, (byte) 0, (byte) 0, layer);
        }
        drawUtilDis(x + 32, y + 348, 0x00fc, 0x004c, 6);
    }


    static void buyCtrl(int[] pos) {
        int celllen = buyShopArray.length;
        int len = itemList.length;
        if (!comparePosition(menuReturn, pos)) {
            for (int i = 0; i < celllen; i++) {
                if (comparePosition(buyShopArray[i], pos)) {
                    focus = i;
                    if (buyFlag == focus) {
                        if (focus < len) {
                            initBuySure(itemList[focus]);
                        }
                    }
                    buyFlag = focus;
                }
            }
            upDateItemDis();
        } else {
            focus = 0;
            dis = null;
            utilDis = new char[2][];
            buyFlag = 0;
            GCanvas.setST(GCanvas.ST_PLAY);
        }
    }

    static void initBuySure(int vIndex) {
        num = 1;
        max = 1;
        short[] temp = item.get(vIndex);
        Item it = Engine.getItemObj(temp);
        price = getPrice(temp);
        max = it.repeatMax;
        allPrice = num * price;
        GCanvas.setST(GCanvas.ST_BUYSURE);
    }

    static void buySureDraw() {
        buyDraw();
        userChoiseDraw("确认购买吗？");
    }

    static void userChoiseDraw(String info) {
        int size = 20;
        int w = info.length() * 23 + 4 + 23;
        int h = 110;
        int x = Map.setOffX + (Map.screenWidth - w) / 2;
        int y = Map.setOffY + (Map.screenHeight - h) / 2 - 3;
        int lev = 11000;
        String[] str = new String[3];
        str[0] = info;
        str[1] = "是";
        str[2] = "否";
        Tools.addPane(11, 72, x + 3, y + 12, w, h, true, lev);
        Tools.addRect(x + 5, y + 52 + slcR * 35, w - 4, 35, true, (byte) 0, 0xff0093bc, lev);
        for (int i = 0; i < str.length; i++) {
            Tools.addString(str[i], w / 2 + x + 3, i * 35 + y + 32, (byte) 4, slcR == i - 1 ? -1 : -71, lev, size);
        }
    }

    public static void quitSureCtrl(int[] pos) {
        for (int i = 0; i < quitSureArray.length; i++) {
            if (comparePosition(quitSureArray[i], pos)) {
                slcR = i;
                if (slcR == GCanvas.chooseFlag) {
                    if (slcR == 1) {
                        GCanvas.setST(GCanvas.lastStatus);
                        GCanvas.chooseFlag = 0;
                    } else {
                        GCanvas.setST(GCanvas.ST_QUIT);
                    }
                    slcR = 0;
                    return;
                } else {
                    GCanvas.chooseFlag = slcR;
                }
            }
        }
    }

    static void buySureCtrl(int[] pos) {
        for (int i = 0; i < returnMainMenu.length; i++) {
            if (comparePosition(returnMainMenu[i], pos)) {
                slcR = i;
                if (returnMainMenuFlag == slcR) {
                    if (slcR == 0) {
                        if (Engine.money < allPrice) {
                            noEnoughMoney();
                        } else {
                            short[] temp = item.get(itemList[focus]);
                            int type = Engine.getType(temp[Engine.BAG_INDEX]);
                            int id = Engine.getID(temp[Engine.BAG_INDEX]);
                            if (Engine.checkBag(type, id, num)) {
                                Engine.addToBag(type, id, num, true);
                                Engine.getMoney(-allPrice);
                                dis = null;
                                utilDis = new char[2][];
                            }
                        }
                        GCanvas.setST(GCanvas.ST_BUY);
                    } else {
                        GCanvas.setST(GCanvas.ST_BUY);
                    }
                    slcR = 0;
                }
                returnMainMenuFlag = slcR;
            }
            upDateItemDis();
        }
    }

    static void noEnoughMoney() {
        GCanvas.setInfo(new String[]{"金钱不足！"});
    }

    static void initSell(int type, int itemPriceRate) {
        itemType = type;
        priceRate = itemPriceRate;
        init(Engine.bag, Engine.getItemList(itemType), true);
        GCanvas.setST(GCanvas.ST_SELL);
    }

    static void sellDraw() {
        int x = Map.setOffX + posx;
        int y = Map.setOffY + posy;
        drawUIBg(x, y, 10000);
        drawTitle(6, (x + 190) - 50, y, false);
        int ix = x + 10;
        int iy = y + 36;
        drawYesOrNo(itemType == 0 ? 1 : -1, 0);
        drawMoney();
        // the list being sold from, as the bag's item page draws it, the cursor on the chosen entry
        slcM = 1;
        firstStair = itemType == 0 ? 1 : 0;
        focus = slcEquip = itemIndex;
        uiDraw();
        if (GCanvas.gameStatus == GCanvas.ST_SELLSURE) {
            drawInput(ix + 85, iy, itemNum, price);
        }
    }

    static void sellCtrl(int key) {
        int len = itemList.length;
        switch (key) {
            case -7:
                GCanvas.setST(GCanvas.ST_PLAY);
                break;
            case -6:
            case -5:
                if (len > 0) {
                    initSellSure(itemList[itemIndex]);
                }
                break;
            case -2:
                if (itemIndex < len - 1) {
                    itemIndex++;
                }
                if (itemIndex >= itemFirst + 5) {
                    itemFirst = itemIndex - 5 + 1;
                }
                upDateItemDis();
                break;
            case -1:
                if (itemIndex > 0) {
                    itemIndex--;
                }
                if (itemIndex < itemFirst) {
                    itemFirst = itemIndex;
                }
                upDateItemDis();
                break;
        }
    }

    static void initSellSure(int vIndex) {
        short[] temp = item.get(vIndex);
        priceRate = 50;
        price = getPrice(temp);
        itemNum = 1;
        buyMax = temp[Engine.BAG_NUM];
        GCanvas.setST(GCanvas.ST_SELLSURE);
        allPrice = itemNum * price;
    }

    static void sellSureCtrl(int key) {
        switch (key) {
            case -7:
                GCanvas.setST(GCanvas.lastStatus);
                break;
            case -6:
            case -5:
                // The entry sold is the one sellCtrl chose and priced (itemIndex).
                short[] entry = item.get(itemList[itemIndex]);
                Engine.dropItem(itemList[itemIndex], itemNum);
                init(Engine.bag, Engine.getItemList(itemType), false);
                upDateItemDis();
                Engine.getMoney(allPrice);
                GCanvas.setST(GCanvas.ST_SELL);
                break;
            case -4:
                if (itemNum < buyMax) {
                    itemNum++;
                }
                allPrice = price * itemNum;
                break;
            case -3:
                if (itemNum > 1) {
                    itemNum--;
                }
                allPrice = price * itemNum;
                break;
        }
    }


    static void setupDraw() {
        int x = Map.setOffX;
        int y = Map.setOffY;
        Tools.addImage(11, 121, x, y, (byte) 0, (byte) 0, 10000);
        for (int i = 0; i < (CurVol + 1) / 2; i++) {
            Tools.addImage(11, 122, x + (i * 17 + 96), y + 299, i * 17, 0, 8, 92, (byte) 2, (byte) 0, 10000);
        }
    }

    static void setupCtrl(int[] pos) {
        if (comparePosition(menuReturn, pos)) {
            GCanvas.setST(GCanvas.lastStatus);
        }
        for (int i = 0; i < setUpArray.length; i++) {
            if (comparePosition(setUpArray[i], pos)) {
                switch (i) {
                    case 0:
                        currentVol -= 2;
                        if (currentVol <= 0) {
                            currentVol = 0;
                        }
                        GMIDlet.audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, AudioManager.FLAG_PLAY_SOUND);
                        CurVol = GMIDlet.audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
                        break;
                    case 1:
                        currentVol += 2;
                        if (currentVol > MaxVol) {
                            currentVol = 15;
                        }
                        GMIDlet.audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, AudioManager.FLAG_PLAY_SOUND);
                        CurVol = GMIDlet.audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
                        break;
                }
            }
        }
    }

    static void helpDraw() {
        int x = Map.setOffX;
        int y = Map.setOffY;
        Tools.addImage(11, 120, x, y, (byte) 0, (byte) 0, 10000);
        int tw = 225;
        int th = 280;
        int tx = x + 50;
        int ty = y + 120;
        drawStrList(helpInfo, tx, ty, tw, th, 19, 10000);
    }

    static void helpCtrl(int[] pos) {
        if (comparePosition(menuReturn, pos)) {
            GCanvas.setST(GCanvas.lastStatus);
        }
    }

    static void helpCtrlRelease() {
        moveDir = 0;
    }

    // Draws the text rows clipped to the box and scrolls them by moveDir
    private static void drawStrList(String[] str, int x, int y, int w, int h, int off, int layer) {
        int max = (w - 4) / GCanvas.strWidth;
        Tools.addClip(x, y, w, h, layer);
        int ty = y - strListOff;
        int row = 0;
        for (int i = 0; i < str.length; i++) {
            row += drawString(str[i], x, row * off + ty + 10, off, 0xff000000, layer, max, (byte) 0);
        }
        Tools.restoreClip(layer);
        int allLen = row * off;
        strListOff += moveDir * 5;
        allLen -= h;
        strListOff = Math.min(allLen, strListOff);
        strListOff = Math.max(0, strListOff);
    }

    static void aboutDraw() {
        int x = Map.setOffX;
        int y = Map.setOffY;
        Tools.addImage(11, 123, x, y, (byte) 0, (byte) 0, 10000);
        int tw = 253;
        int th = 280;
        int tx = x + 40;
        int ty = y + 120;
        drawStrList(aboutInfo, tx, ty, tw, th, 21, 10000);
    }

    static void aboutCtrl(int[] pos) {
        helpCtrl(pos);
    }

	

	
	


	
	static void init(ArrayList<short[]> v,short[] list ,byte deity,boolean isInit){
		 item=v;
		deityList= list;
		if(isInit) itemFirst=itemIndex=0;
		else{
			int[] info={itemIndex,itemFirst,list.length,5};
			 resetIndex(info);
			 itemIndex=info[0];
			 itemFirst=info[1];
		}
	}
	
	private static void drawListBar(int a,int b,int  x,int  y,int w,int  h,int layer){
		Tools.addImage(a,b, x, y, (byte)0, (byte)0 ,layer);
		Tools.addImage(a, b, x+w, y, (byte)6 ,(byte)1, layer);
	}
	
	private static void drawDis(int x,int y,int w,int h){
		if(dis!=null){
			drawUpString(dis, x+1, y+1, 130, 30,-1,10000);
		}
	}
	
	private static void drawUtilDis(int x,int y,int w ,int h){
		if(utilDis[0]!=null){
			 drawUpString(utilDis,x+1,y+1,w-2,h-2,maxChar,10000);
		}else{
			drawUpString(dis,x+1,y+1,w-2,h-2,Tools.getColor('K'),10000);
		}
	}
	
	private static void drawUtilDis(int x,int y ,int w,int h,int maxChar){
		if(utilDis[0]!=null){
			 drawUpString(utilDis,x+1,y+1,w-2,h-2,maxChar,10000);
		}else{
			drawUpString(dis,x+1,y+1,w-2,h-2,Tools.getColor('K'),10000);
		}
	}
	
	private static void drawUseObj(int x,int y,int index){
		Tools.addImage(11, 53, x, y, (byte)0, (byte)0,10000);
		Tools.addImage(11, 53, x + 54, y,(byte)0, (byte)1, 10000);
		
		for(int i=0;i<Engine.roleTeam.length;i++){
			Tools.addImage(11, 17, x + 6, y + 6 + i * 29,Engine.roleTeam[i] * 19, 0, 19, 23,(byte) 0, (byte)0,10000);
		    Tools.addImage(11, 8, x + 86, (y - 4 + useIndex * 29), (byte)0, (byte)0,10000);
			//hp bar
			Tools.addImage(11, 16,x + 27, y + 12 + i * 29, 0, 0, 41, 7, (byte)0,(byte) 0, 10000);
			Tools.addImage(11, 16, x + 28, y + 13 + i * 29, 0, 14,Engine.role[Engine.roleTeam[i] ].hp * 39 /Engine.role[Engine.roleTeam[i] ].hp_max, 5, (byte)0, (byte)0,10000);
			Tools.addNum( Engine.role[Engine.roleTeam[i] ].hp, 11, 31, x + 40, y + 14 + i * 29, 10, 1,( byte)2, 10000);
			
			//mp bar
			Tools.addImage(11, 16, x + 27, y + 30 + i * 29,0, 7, 54, 7,( byte)2, (byte)0, 10000);
			Tools.addImage(11, 16, x + 28, y + 29 + i * 29,0, 19,Engine.role[Engine.roleTeam[i]].mp*52/Engine.role[Engine.roleTeam[i]].mp_max, 5, (byte)2, (byte)0, 10000);
            Tools.addNum(Engine.role[Engine.roleTeam[i]].mp, 11, 31,x + 40, y + 25 + i * 29, 10, 1, (byte)2, 10000);
		}
	}

	private static void drawUseorSellObj(int x,int y,int index){
		Tools.addImage(11, 41, x, y, (byte)0, (byte)0, 10000);
		Tools.addImage(11, 41, x+38, y, (byte)0 ,(byte)1, 10000);
	
			Tools.addImage(11, 56, x + 8, GCanvas.index*20+ y + 8, (byte)0, (byte)0, 10000);
			Tools.addImage(11, 8, x + 8 + 60, GCanvas.index*20+ y -12, (byte)0, (byte)0, 10000);
			int[][] rc={{0, 0, 44, 11},{0, 11, 44, 12},{0, 22, 44, 13},{0, 35, 44, 13}};

			Tools.addImage(11, 55,x + 16, y + 8, GCanvas.index == 0 ? rc[2] : rc[0], (byte)0, (byte)0, 10000);

			Tools.addImage(11, 55,x + 16, y + 28, GCanvas.index == 0 ? rc[1] : rc[3], (byte)0, (byte)0, 10000);
	}
	
	
	private static void drawInput(int x,int y,int num,int price){
		x = (x - ipw / 2);
		Tools.addImage(11, 53, x, y, (byte)0, (byte)0, 10000);
		Tools.addImage(11, 53, x + 54, y, (byte)0, (byte)1,10000);
		Tools.addGridImage(11, 38, x + 18, y + 18, 1, 2,0,0, (byte)0, (byte)0, 10000);
		Tools.addImage(11, 20, x + 66,y + 14, 0,0, 20, 20, (byte)0, (byte)0, 10000);
		short[]temp=item.get(itemList[itemIndex]);
			byte type=Engine.getType(temp[Engine.BAG_INDEX]);
			int id=Engine.getID(temp[Engine.BAG_INDEX]);
			switch(type){
			    case Item.IT_CON:Tools.addGridImage(11, 21,x + 66,y + 14, 18, 1,Engine.consum[id].icon,0, (byte)0,(byte) 0, 10000);
			    break;
			    case Item.IT_EQUIP:Tools.addGridImage(11, 22,x + 66,y + 14, 36, 1,Engine.equip[id].icon,0, (byte)0,(byte) 0, 10000);
			}
			Tools.addImage(11, 56, x + 24, y + 41, (byte)0, (byte)0, 10000);
			Tools.addImage(11, 56, x + 24, y + 64, (byte)0, (byte)0, 10000);
			Tools.addNum(num, 11, 28,x + 54, y + 47, 10, 1, (byte)4, 10000);
			Tools.addGridImage(11, 69, x + 14, y + 45, 2, 1,0, 0, (byte)0,
					(byte)0, 10000);
			Tools.addGridImage(11, 69, x + 79, y + 45, 2, 1,1, 0, (byte)0,
					(byte)0, 10000);
			Tools.addImage(11, 1, x + 14, y + 66, (byte)0, (byte)0, 10000);
			Tools.addNum( allPrice, 11, 28,x + 54, y + 70, 10, 1, (byte)4, 10000);
			
	}

	private static void drawArrow(int x,int y,int offX){
		int index = (GMIDlet.gameIndex % 6)/3;
		int i = offX + (index == 0 ? 1 : 0);
		Tools.addImage(11, 26, x - i - 9, y - 7, index*9, 0, 9, 13, (byte)0,(byte)0,10000);
		Tools.addImage(11, 26, x +i, y - 7,index*9, 0, 9, 13, (byte)0,(byte)1,10000);
	}
	
	public static void drawUpString(String[] str,int x,int y,int w,int h,int col ,int layer){//text scrolling upwards
          if(str!=null){
		  Tools.addClip(x, y, w, h, layer);
          int i=h/rowOff,m=str.length;
          if(GCanvas.keyPressed){
        	  waitTime=20;
              offY=-10;
          }
	      if(m>--i){
			  if(waitTime>0)
				  --waitTime;
		        	  if(waitTime==0){
					     offY++;
					     if(offY>=rowOff*m)
					    	  offY=-h-5;
		        	  }
		      }
	          int size = 20;
	          for(i=0;i<m;i++)
	              Tools.addString(str[i], ADDSTR_X + x, rowOff*i + y - offY, (byte)0, col, layer,size);
	          Tools.restoreClip(layer);
     }
	}
	
	public static void drawUpString(String[] str,int x,int y,int w,int h,int colOff,int rowOff,int color,int layer){
        if(str!=null){
		  Tools.addClip(x, y, w, h, layer);
        int i=h/rowOff;
        int m=str.length;
        if(GCanvas.keyPressed){
        	 waitTime=20;
		     offY=0;
        }
        if(waitTime>0)
		    	--waitTime;
		      if(waitTime==0){
				     ++offY;
				     if(offY>=2*rowOff*m)
				    	 offY=0;
		        	  }
	          int size = 20;
	          for(i=0;i<m;i++)
	              Tools.addString(str[i], ADDSTR_X + x, y + h+rowOff*i - offY, (byte)0, color, layer,size);
	              Tools.restoreClip(layer);
     }
	
	}
	
	public static void drawUpColorString(String[] str,int x,int y,int w,int h,int roundCol,int col,int layer){//outlined text scrolling upwards
		Tools.addClip(x, y, w, h, layer);
        int i=h/rowOff,m=str.length;
        if(GCanvas.keyPressed){
	          waitTime=20;
	          offY=0;
        }
	      if(m>i){
	    	  if(waitTime>0)
	    		  --waitTime;
		          if(waitTime==0){
				     ++offY;
				     if(offY>=rowOff*m)
				    	 offY=-h-5;
		        	  }
		      			}
	          for(i=0;i<m;i++){
	        	  byte[][] setOff={{1,0},{0,1},{-1,0},{0,-1}};
	        	  int size = 20;
	        	  for(int j=0;j<setOff.length;j++)
			 Tools.addString(str[i], ADDSTR_X + x + setOff[j][0], y + setOff[j][1]+ rowOff*i - offY, (byte)0, roundCol, layer,size);
		Tools.addString(str[i], ADDSTR_X + x, rowOff*i + y - offY, (byte)0, col, layer,size);

				}
	          Tools.restoreClip(layer);
	}
	
	public static void drawLeftString(String str,int x,int y,int w,int h,int col,int layer){//text scrolling to the left
		  Tools.addClip(x, y, w, h, layer);
	          if(GCanvas.keyPressed){
	        	  waitTime=20;
	                  offX=0;
	          }
	          if(waitTime>0)
			    	--waitTime;
			      if(waitTime==0){
			    	  --offX;
					     if(offX<=-(str.length()*colOff))
					    	 offX=w+5;
			        	  }
	          int size = 20;
	          Tools.addString(str, x + offX, y, (byte)0, col, layer,size);
	          Tools.restoreClip(layer);
      }
	
	public static void drawLeftString(char[][] str,int x,int y,int w,int h,int layer){
		  Tools.addClip(x, y, w, h, layer);
	          if(GCanvas.keyPressed){
	        	  waitTime=20;
	                  offX=0;
	          }
	          if(waitTime>0)
			    	--waitTime;
			      if(waitTime==0){
			    	  --offX;
					     if(offX<=-(str[0].length * GCanvas.strWidth))
					    	 offX=w+5;
			        	  }
	          Tools.addChars(str, x + offX, y, GCanvas.strWidth, GCanvas.strHeight, str[0].length, (byte)0, layer);
	          Tools.restoreClip(layer);
      }
	
	public static void drawUpString(char[][] str,int x,int y,int w,int h,int max,int layer){//colored chars scrolling upwards
        Tools.addClip(x, y, w, h, layer);
		int i = h / rowOff;
		int m = (str[0].length + max - 1) / max;
		if(GCanvas.keyPressed){
			waitTime = 20;
			offY = 5;
		}
		i -= 2;
		if (m + 10 > i) {
			if (waitTime > 0)
				--waitTime;
			if (waitTime == 0) {
				++offY;
				if (offY >= rowOff * m)
					offY = -h - 5;
			}
		}
		Tools.addChars(str, x + ADDSTR_X +11, y - offY + 22, GCanvas.strWidth, rowOff, max, (byte)0, layer);
		Tools.restoreClip(layer);
	}
	
	private static void drawScrollBar(int x,int y,int h,int lines,int allLines,int curLine,int layer){
		if(lines < allLines){
		Tools.addRect(x-scrollW, y, scrollW, h, true, (byte)0,-12049664, layer);
		Tools.addImage(11, 29,x-scrollW-2, y + ((h -scrollH)*curLine)/(allLines-1), 0, 2, 7, 8, (byte)0, (byte)0, layer);
		}
	}
	
	public static int drawString(String str,int x,int y,int off,int col,int lev,int maxNum,byte anchor){//draws str in lines of maxNum chars, returns the line count
		int start=0;
		int count=0;
		int len=str.length();
		int size=20;
		int end;
		do{
			end=Math.min(start+maxNum,len);
			String content=str.substring(start,end);
			Tools.addString(content, x, y+count*off, anchor, col, lev,size);
			start=end;
			count++;
		}while(end<len);
		return count;
	}
	
	public static void changeString(String str,char[][] outPut){//"#X" switches the color of the following chars to X
		int strLen=str.length();
		int tempLen=strLen;
		int i;
		for(i=0;i<strLen;i++){
			if(str.charAt(i)=='#') tempLen-=2;
		}
		outPut[0]=new char[tempLen];
		outPut[1]=new char[tempLen];
		tempLen=0;
		char col='A';
		for(i=0;i<strLen;i++){
			char c=str.charAt(i);
			if(c=='#'){
				i++;
				col=str.charAt(i);
			}else{
				outPut[0][tempLen]=c;
				outPut[1][tempLen]=col;
				tempLen++;
			}
		}
	}
	
	static void init()throws IOException{
		 String[] str=Variable.splitString(Script.loadTxt("gameInfo.txt"),"\n");
		 Vector<String> v=new Vector<String> ();
	     int strType=0;
		for(int i=0;i<str.length;i++){
			if(strType!=0){
				if((str[i].indexOf("/>")!=-1)){//end of the current section
			    switch(strType){
				case 1:helpInfo=new String[v.size()];
					   v.copyInto(helpInfo);
					break;
				case 2:aboutInfo=new String[v.size()];
				       v.copyInto(aboutInfo);
					break;
				case 3:GCanvas.gamename=new String[v.size()];
				 	   v.copyInto(GCanvas.gamename);
					break;
				case 4:GCanvas.gameInfo=new String[v.size()];
					v.copyInto(GCanvas.gameInfo);
					break;
				case 5:GCanvas.loadInfo=new String[v.size()];
					v.copyInto(GCanvas.loadInfo);
					break;
			    }
		    	v.removeAllElements();
				strType=0;
				}else{
					v.addElement( str[i]);
				}
	}
	else{
			if(str[i].indexOf("<help")!=-1){
				strType=1;
			}else if(str[i].indexOf("<about")!=-1){
				strType=2;
			}else if(str[i].indexOf("<game")!=-1){
				strType=3;
			}
			else if(str[i].indexOf("<dis")!=-1){
				strType=4;
			}
			else if(str[i].indexOf("<load")!=-1){
				strType=5;
			}
		}
	}
	}
	
	
	
	
	static void teachInfo(byte id,byte index){
		if(index<0)
			return ;
		if(index>=teachInfo[id].length){//tutorial finished
			teachIndex=-1;
		            if(id==1){
				        firstStair=0;
					    GCanvas.setST(GCanvas.ST_ADDITION);
					    GCanvas.systemEvent=0;
			}else if(id==0){
		        focus=0;
			    GCanvas.systemEvent=0;
		}else if(id==2){
		    GCanvas.systemEvent=0;
		}
		}else{	
			if(id==2){
				switch(index){
				case 6:itemIndex=0;
					   init(null, Engine.getISkill(Battle.fg[Battle.actionIndex]), true);
					   updateSkillDis(Battle.fg[Battle.actionIndex]);
					   Battle.setBattleST(Battle.BS_SKILL);
					break;
				case 7:Battle.choiceTeanchSkill();
					   Battle.castTeachSkill();
					break;
				}
			}
	        GCanvas.initTalk(-1, 0, 0, "\u6559\u5b66\u63d0\u793a", teachInfo[id][index], false,false);	        	  
		}
	}
	
	static void teachAssist(){
		switch(GCanvas.gameStatus){
		case GCanvas.ST_ADDITION:
		case GCanvas.ST_ADDITIONHELP:
		                       GameUI.init(Engine.bag, Engine.getItemList(Item.IT_EQUIP, Equipment.ET_DEITY), false);
                               GameUI.init(Engine.bag, Engine.getEquipList(Equipment.ET_DEITY), Equipment.ET_DEITY, false);
		break;
		}
		teachInfo(teachId,++teachIndex);
	}
	
	static void drawTeachRect(int x,int y ,int w,int h,int border,int layer){//blinking frame
		int col=Tools.getColor('G');
		if(GCanvas.gameTime%4!=0)
		for(int i=0;i<border;i++)
		Tools.addRect(x+i, y+i, w-i*2, h-i*2,false,(byte)0,col,layer);
	}
	
	static void drawTeachARC(int x,int y ,int w,int h,int border,int layer){
		int[] col={Tools.getColor('B'),Tools.getColor('B')};
		int time=GCanvas.gameTime%4;
		if(time<col.length){
		for(int i=0;i<border;i++){
		Tools.addARC(x-w/2, y+i-h/2, w, h-i*2,0,360,false,(byte)0,col[time],layer);
		Tools.addARC(x+i-w/2, y-h/2, w-i*2, h,0,360,false,(byte)0,col[time],layer);
		        }
		}
	}
	
	public static boolean comparePosition(int[] rect,int[] pos){//whether point pos lies inside rect
		return  pos[0]>rect[0] && pos[0]<rect[2] && pos[1] > rect[1]  &&  pos[1] < rect[3];
	}
}
