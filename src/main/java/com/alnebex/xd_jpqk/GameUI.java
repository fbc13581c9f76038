package com.alnebex.xd_jpqk;

import java.util.ArrayList;

/**
 * Shared static UI state for menus, item and skill lists, shops, tasks and dialogs. Fields are
 * module-wide, so any screen that changes a selection index or flag changes it for every other
 * screen that reads it.
 */
public class GameUI {
	static String filename;
	static String filename_2;
	static boolean isIn;
	static byte[] mmotion;
	static short[] prop ;//每一个角色对应的属性的点数
	static byte proW, proH;
	static int equipY, equipBGcol, bgCol, disCharCol;
	static int disBgCol;
	static byte barFrameOffX, barFrameOffY, headW, headH, nameW, nameH;
	static int lvPosx, lvPosy, namePosx, namePosy;
	
	//路人说话面板
	static int disX = 10, disY = 153;
	
	static final int W = 190;
	static final int H = 210;
	static final int BW = 160;
	static final int BH = 174;

	static final int rowH = 19;
	static final int taskRow = 3;
	/**
	 * Animation advances this many frames per step. A larger value plays motions faster.
	 */
	static final byte step = 5; //动画播放步进帧
	/**
	 * Scroll bar moves one unit per tick.
	 */
	static final byte moveSpeed = 1; //滚动条滚动速度
	static int page;
	static int time;
	
	static String[] helpInfo;
	
	static String[] aboutInfo;
	
	static String[] eType;
	static String eInfo[];
	static String[] gInfo;
	static String[] dis;
	static String overTitle;
	static String overInfo;
	static int midY;
	/**
	 * Equipment rows shown per page. Together with equipPage, this many entries are drawn per
	 * page.
	 */
	static final int equipRow = 5; //每页显示装备个数
	static final byte equipRowOff = 1; 
	static final byte equipTop = 2;

	static ArrayList<short[]> item;
	static short[] itemList;
	static short[] itemList2;	
	//我的属性 物品菜单 装备  -- 列表左边的位置
	static final byte itemLeft = 3;
	//物品列表的上限位置
	static final byte itemTop = 6;
	//物品列表中可以显示几行
	static final int itemRow = 5;
	/**
	 * Offset applied in one place in the item list. A pop-up selection window starts with
	 * showIndex at 0, so this shifts that index to line up with the list rows.
	 */
	static final byte itemRowOff = 2; //弹框选择窗口初始showIndex = 0，在物品列表中有一处需要机身这个偏移
	//物品列表的宽度
	static final int itemW = 170;

	static final int equipW = 170;
	
	static int systemIndex;
	
	static final int disH = 40;
	static byte nextStatus;
	static int midIndex; //游戏 界面的选择索引
	static int useIndex;//记录战斗中点击使用 道具的时候的index
	static int smsIndex;	//当前选择的购买物品的位置
	static int recordIndex; //进入技能/战斗技能 菜单之前默认加入的技能的索引
	static int record;
	static int replaceIndex;
	/**
	 * Colours are ARGB with the alpha byte set to FF, so text in either state is drawn fully
	 * opaque.
	 */
	static final int COL_CHAR_NORMAL = 0xFF000000;
	static final int COL_CHAR_SELECT = 0xFFBBD282;

	static byte skillNext;

	/**
	 * String-list selectors. Each value picks which text array is shown.
	 */
	final static byte STR_NULL = 0;
	final static byte STR_HELP = 1;
	final static byte STR_ABOUT = 2;
	final static byte STR_GAME = 3;
	final static byte STR_DIS = 4;
	final static byte STR_LOAD = 5;
	static boolean openMenu;
	static short[] addEquip;
	static byte addIndex;
	static int strListOff;

	static byte[] equipPos;
	/**
	 * List type codes. The value chosen decides how the list contents are interpreted.
	 */
	static final byte LT_ITEM = 0; //物品
	static final byte LT_SKILL = 1;//仙术
	static final byte LT_TASK = 2;
	static final byte LT_SHOP = 3;
	static final byte LT_BSKILL = 4;
	static int allPrice;
	static int price;
	static int priceRate ;
	static int buyMax;
	/**
	 * Shared by several menus in turn, so a menu must set it before reading it.
	 */
	static int[] menuReturn;//交替使用
	
	static int[][][] sklllName;
	static char actionDis[][];
	static char[][] utilDis;
	final static byte T_TALENT  = 0;	//天赋
	final static byte T_ADDITION = 1;	//加成
	final static byte T_BATTLE = 2;		//排阵
	public static final byte T_DEITY = 5;	//神器
	
	
	/**
	 * Number of ticks a task hint stays on screen before it is cleared.
	 */
	final static byte STR_WAIT_TIME = 20;//任务提示信息的等待时间
	
	static int[][] midMenuArray;
	
	//系统
	static int[][] systemArray;

	//属性
	static int[][] propRolearray;
	//属性  -----主界面  头部-->  装备
	static int[][] propEquiparray;
	//物品选择系统补 武器   任务
	static int[][] propHeadEquiparray;

	//任务
	static int[][] allTaskArray;
	
	static int[][] taskUpAndDownArray;
	//物品主系统
	static int[][] itemTitleArray;
	
	/** 装备使用页面 */
	static int[][] itemEquipUpAndDown;
	/** 神器使用页面 */
	static int[][] itemEquipDeity;
	static int[][] itemEquipCell;
	static int[][] itemEquipPressed;
	static int[][] itemSlcFighterRole;
	private static byte gmX, gmY, gmOffY;
	private static byte splitX;

	
	static int[][] itemMedicineCell;
	
	static int[][] saveCell;
	
	static int[][] buyShopArray;
	
	static int[][] setUpArray;
	
	private static int posx = 65;
	private static int posy = 135;
	static int itemH = 115;
	static int equipH = 103;
	static boolean isSaving;
	static byte waitTime;
	
	static short[] deityList;
	
	static byte[] sellTitle;
	static byte stW, stH, stOffX, stCharW, stCharH, ynCharW, ynCharH;
	
	static byte[] itemTitle;
	static int itemType;
	static byte[] typeMotion;

	static byte lIndex;
	static byte hIndex;
	
	static byte startLine, bagW, bagH;//战斗中背包的大小
	static byte maxChar;
	static byte[] pSkillCost;
	static byte[] iSkillCost;
	static String[][] pSkillName;
	static String[][] pSkillInfo;
	
	static int ipw, iph;
	static byte colOff, rowOff;
	
	static int CurVol;
	static int currentVol;
	/**
	 * Declared final with no initializer here, so it must be assigned exactly once in a static
	 * initializer before this class finishes loading. CurVol and currentVol are separate mutable
	 * fields.
	 */
	static final int MaxVol;
	
	

	//任务激活分页	
	static byte[] taskTitle;
	
	//	系统选项ui
	static byte[] systemMotion;
	
	static int saveFlag;
	static int buyFlag;
	static int[][] quitSureArray;

	static byte moveDir;
	static byte tileW, tileH;
	static int objW;
	static int objH;
	static int objOffY;
	static int ADDSTR_X;
	static byte scrollW;
	static byte scrollH;
	
	static byte tCharW;	
	static byte tCharH;
	
	static byte teachId;				// 教师Id
	static byte teachIndex;				// 被教人Id
	static String[][] teachInfo;		// 教武对话框

//<============================================================================================>//
	static int[] smsShop;
	
	static final byte smsShopOffY = 25;
	
	static int taskType;
	static Task[] task;

	static int offX, offY;
	
	static int success;
	
	static int focus = 0;
	static int roleIndex = 0;
	static int targetIndex = 0;
	static int firstStair = 0;
	
	static int slcM = 0;
	/**
	 * Kept apart from slcM, slcB and slcR so that three different return paths each restore their
	 * own selection.
	 */
	static int slcAdd = 0; //加add 是为了区分三种不同的 返回
	static int slcB = 0;
	static int slcR = 0;
	
	/**
	 * Index of the quantity choice when using an item. Position 0 is the first option, with
	 * options such as one or half following it.
	 */
	static int itemIndex;//使用物品的时候 数量选择 0-best一个、一半。。。
	static int equipIndex; //进入 更换装备 菜单的时候的筹码
	static short num;
	static short max;
	
	/** 任务菜单中激活任务 */
	static int flagNum;
	static int flagWName;
	static int systemSlcFlag;
	static int[][] returnMainMenu;//返回主菜单 用于移动地图
	static int returnMainMenuFlag;
	static int propHeadEquipLen;
	static int propRoleFlag;
	static int fighterEquipFlag;
	static int propEquipFlag;
	/** 物品使用不同的类型*/
	static int itemSelDeityFlag;
	
	static int itemSelEquipFlag;
	static int equipItemRow;
	static int equipPage;
	static int[][] allSkillArray;
	/** 纸人天赋模块*/
	static int[][] talentRole;
	static int[][] talentCell;
	// 天赋显示面板
	static int talentFlag ;
	//技能	
	static int skillFlagNum;// 小于0代表 右侧没有方框
	/**
	 * A value below zero means no frame is drawn in the right-hand panel.
	 */
	static int skillpage;
	//技能描述
	static int[][] skillRole;
	static int[][] skillUpAndDownArray;
	static int[][] upgradeTalentYesOrNo;

	/* 装备介绍窗口*/
	static final byte equipLeft = 3;
	static int medicineFlag ;
	static int targetIndexFlag;
	
	static int[][] clipTask;
	static byte midMotion[] ;

	static int[][] mainOrBranchTaskArray;
	
	/** 纸人头像*/
	static int[][] focusCoord;
	static int[][][] rolePic ;
	
	static int[][][] nameAndHead;
	
	static short[] addCrude;
	/** 判断按下发射键*/
	static boolean clickOk = false;
	static boolean clickBack = false;
	
	static int slcDeity;
	/**
	 * 0 selects equipment and 1 selects deity items. Code reading this treats it as a two-way
	 * switch.
	 */
	static int slcEquip;// 0__equip : 1__deity
	static int[][] slcFighterName;
	
	static int itemNum;
	
	//记住物品滚动条信息
	static int itemFirst;
}
