package com.alnebex.xd_jpqk;

import android.media.AudioManager;

/**
 * Static tables for the game screens. Hit areas are stored as {left, top, right, bottom}. For
 * example, menuReturn covers x 223 to 320 and y 416 to 480.
 */
public class GameUI {

    // 人物装备位
    static byte[] equipPos = { 0, 0, 2, 1, 4, 3 };
    // 装备类型名称
    static String eType[] = { "剑", "鞭", "衣服", "头盔", "饰品", "灵器" };
    /**
     * The first seven labels match gInfo in the same order. The two extra ones, 蕴灵 and 售价, appear
     * only in this list.
     */
    static String eInfo[] = { "攻击：", "防御：", "血气：", "精气：", "暴击：", "回避：", "抗性：", "蕴灵：", "售价：" };
    static String gInfo[] = { "攻击", "防御", "血气", "精气", "暴击", "回避", "抗性" };
    // 主界面坐标
    static int menuReturn[] = { 223, 416, 320, 480 };
    /**
     * The six rows are stacked with no gaps, since each top is one more than the previous bottom
     * (163 to 164, 205 to 206, and so on).
     */
    static int[][] midMenuArray = { { 102, 91, 222, 163 }, { 102, 164, 222, 205 }, { 102, 206, 222, 249 },
            { 102, 250, 222, 291 }, { 102, 292, 222, 337 }, { 102, 338, 222, 394 } };
    // 系统界面坐标
    static int[][] systemArray = { { 82, 29, 244, 116 }, { 82, 117, 244, 153 }, { 82, 154, 244, 189 },
            { 82, 190, 244, 224 }, { 82, 225, 244, 261 }, { 82, 262, 244, 297 }, { 82, 298, 244, 334 },
            { 82, 335, 244, 370 }, { 82, 371, 244, 413 } };
    // 人物信息坐标
    static int[][] propRolearray = { { 185, 35, 320, 89 }, { 185, 89, 320, 132 }, { 185, 132, 320, 190 } };
    /**
     * Five head-equipment areas, matching the five offsets in focusCoord.
     */
    static int propHeadEquiparray[][] = { { 30, 105, 110, 149 }, { 80, 50, 140, 105 },
            { 110, 105, 185, 149 }, { 110, 149, 175, 204 }, { 45, 149, 110, 204 } };
    static int propEquiparray[][] = { { 20, 204, 66, 246 }, { 66, 204, 105, 246 },
            { 105, 204, 160, 246 }, { 20, 246, 66, 292 }, { 66, 246, 105, 292 }, { 105, 246, 160, 292 } };
    // 任务界面坐标
    static int allTaskArray[][] = { { 60, 106, 226, 161 }, { 60, 161, 226, 202 }, { 60, 202, 226, 242 },
            { 60, 242, 226, 282 }, { 60, 282, 226, 348 } };
    static int taskUpAndDownArray[][] = { { 227, 106, 295, 201 }, { 227, 251, 295, 344 } };
    static int mainOrBranchTaskArray[][] = { { 100, 38, 200, 106 }, { 200, 38, 300, 106 } };
    // 技能界面坐标
    static int skillRole[][] = { { 80, 35, 162, 100 }, { 162, 35, 231, 100 }, { 231, 35, 320, 100 } };
    static int skillUpAndDownArray[][] = { { 247, 106, 320, 200 }, { 247, 251, 320, 345 } };
    static int allSkillArray[][] = { { 70, 106, 246, 150 }, { 70, 150, 246, 194 }, { 70, 194, 246, 238 },
            { 70, 238, 246, 282 }, { 70, 282, 246, 344 } };
    // 人物天赋界面坐标
    static int talentRole[][] = { { 74, 45, 156, 132 }, { 156, 45, 225, 132 }, { 225, 45, 320, 132 } };
    // 天赋界面
    static int talentCell[][] = {
            { 21, 180, 84, 241 }, { 84, 180, 138, 241 }, { 138, 180, 192, 241 }, { 192, 180, 246, 241 }, { 246, 180, 320, 241 },// 第一排
            { 21, 241, 84, 283 }, { 84, 241, 138, 283 }, { 138, 241, 192, 283 }, { 192, 241, 246, 283 }, { 246, 241, 320, 283 },// 第二排
            { 21, 283, 84, 346 }, { 84, 283, 138, 346 }, { 138, 283, 192, 346 }, { 192, 283, 246, 346 }, { 246, 283, 320, 346 } };// 第三排
    static int upgradeTalentYesOrNo[][] = { { 66, 260, 160, 324 }, { 160, 260, 249, 324 } };
    // 道具界面
    static int itemTitleArray[][] = { { 54, 38, 129, 102 }, { 129, 38, 186, 102 }, { 186, 38, 243, 102 },
            { 243, 38, 320, 102 } };
    static int itemEquipUpAndDown[][] = { { 262, 102, 320, 228 }, { 262, 230, 320, 348 } };
    static int itemEquipDeity[][] = { { 0, 119, 90, 193 }, { 90, 119, 156, 193 }, { 0, 193, 90, 264 },
            { 90, 193, 156, 264 }, { 0, 264, 90, 348 }, { 90, 264, 156, 348 } };
    static int itemEquipCell[][] = { { 156, 120, 209, 174 }, { 209, 120, 261, 174 },
            { 156, 174, 209, 226 }, { 209, 174, 261, 226 }, { 156, 226, 209, 278 },
            { 209, 226, 261, 278 }, { 156, 278, 209, 348 }, { 209, 278, 261, 348 } };
    static int itemEquipPressed[][] = { { 98, 178, 221, 234 }, { 98, 234, 221, 302 } };
    static int itemSlcFighterRole[][] = { { 33, 228, 123, 314 }, { 123, 228, 213, 314 }, { 213, 228, 303, 314 } };
    /**
     * A 4 by 4 grid, with rows listed from top to bottom.
     */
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

    /**
     * Starts at -1, which is outside any array index.
     */
    static byte addIndex = -1;
    /**
     * Rows here read as {x, y, width, height}, not as corners. The second row starts at y 30,
     * which is the height of the first row.
     */
    static int clipTask[][] = { { 0, 0, 166, 30 }, { 0, 30, 166, 30 } }; // 任务界面裁剪区域
    static int page = 0;
    static int time = 0;
    /**
     * Indexed [role][frame], where each frame is 30 by 59. Rows for successive roles step down by
     * 59: 0, 59, 118.
     */
    static int[][][] rolePic = { { { 0, 0, 30, 59 }, { 30, 0, 30, 59 } },
            { { 0, 59, 30, 59 }, { 30, 59, 30, 59 } }, { { 0, 118, 30, 59 }, { 30, 118, 30, 59 } } };
    static int[][] focusCoord = { { -16, -20 }, { 31, -63 }, { 75, -20 }, { 64, 35 }, { -3, 35 } };
    static int nameAndHead[][][] = { { { 0, 0, 100, 38 }, { 101, 0, 201, 38 } },
            { { 0, 39, 100, 38 }, { 101, 39, 201, 38 } }, { { 0, 78, 100, 38 }, { 101, 78, 201, 38 } } };
    // 技能名称
    static int sklllName[][][] = { { { 0, 0, 68, 38 }, { 0, 38, 68, 39 } }, { { 68, 0, 69, 38 }, { 68, 38, 69, 39 } },
            { { 137, 0, 70, 38 }, { 137, 38, 70, 39 } } };
    static int flagWName = 0;

    /**
     * Two rows whose inner arrays are null until they are assigned.
     */
    static char[][] actionDis = new char[2][];

    /**
     * slcDeity and slcEquip both start at -1, which is outside any array index.
     */
    static int slcDeity = -1;
    static int slcEquip = -1;
    static int slcFighterName[][] = { { 0, 0, 73, 24 }, { 0, 25, 46, 25 }, { 47, 25, 48, 25 } };

    static short num = 1;
    static short max = 1;
    static int talentFlag = 0, skillFlagNum = 0, skillpage = 0;
    static int medicineFlag = 0;
    static int targetIndexFlag = 0;
    /**
     * Starts at -1, which is outside any array index.
     */
    static int itemSelDeityFlag = -1;
    static int itemSelEquipFlag = 0;
    /**
     * 8 equals the number of cells in itemEquipCell.
     */
    static int equipItemRow = 8;
    static int equipPage = 0;
    static int flagNum = 0;
    static int systemSlcFlag = 0;
    static int returnMainMenu[][] = { { 59, 217, 273, 268 }, { 59, 268, 273, 323 } };
    static int returnMainMenuFlag = 0;
    /**
     * The length is captured at class initialisation, so assigning a new array to
     * propHeadEquiparray later will not update this count.
     */
    static int propHeadEquipLen = propHeadEquiparray.length;
    static int propRoleFlag = 0;
    static int fighterEquipFlag = 0;
    static int propEquipFlag = 0;

    static byte[] midMotion = { 0, 1, 2, 3, 4, 5, 6 };

    /**
     * These are byte fields, so any new value has to fit in -128 to 127.
     */
    private static byte gmX = 0, gmY = 3, gmOffY = 26, splitX = 50;
    static int smsShop[] = { 2, 0, 1, 3 };
    // 道具界面
    static byte itemTitle[] = { 0, 1, 2, 3 };
    static byte typeMotion[] = { 0, 1, 2, 3 };
    static int itemType = -1;
    static byte hIndex = 0, lIndex = 0, startLine = 0;
    static byte bagW = 5, bagH = 4, maxChar = 7;
    /**
     * This has eight entries, so any index into it must stay within 0 to 7.
     */
    static byte[] iSkillCost = { 0, 3, 5, 7, 9, 11, 13, 15 };
    /**
     * This has nine entries, one for each skill name and info text per role in pSkillName and
     * pSkillInfo. The three tables must keep the same order and length.
     */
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
    static byte taskTitle[] = { 4, 5 };

    // 系统界面图片目录
    static byte[] systemMotion = { 0, 1, 2, 3, 4 };
    // 存档文件名
    static String filename = "alnebex_xd.txt";
    /**
     * Second file name, separate from filename.
     */
    static String filename_2 = "alnebex2_xd.txt";
    static int saveFlag = 0;
    static int buyFlag = 0;

    static int quitSureArray[][] = { { 90, 220, 240, 270 }, { 90, 270, 240, 320 } };
    static int currentVol = 9;
    /**
     * This is evaluated once, on the first use of GameUI, so GMIDlet.audiomanage must already be
     * set by then. Later changes to the stream's maximum are not reflected here.
     */
    static final int MaxVol = GMIDlet.audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取音乐最大音量

    static byte moveDir = 0;
    static byte tileW = 2, tileH = 1, tCharW = 2, tCharH = 7;

    // 商店界面
    static byte[] sellTitle = { 1 };
    /**
     * These are byte fields as well, limited to -128 to 127.
     */
    static byte stW = 2, stH = 1, stOffX = 30, stCharW = 2, stCharH = 6;
    static byte ynCharW = 1, ynCharH = 2;

    static byte[] mmotion = { 0, 1, 2, 1 };
    static byte barFrameOffX = 1, barFrameOffY = 1;
    static byte headW = 3, headH = 1, nameW = 1, nameH = 3;
    static int lvPosx = 25, lvPosy = 50, namePosx = 50, namePosy = 4;
    static short[] prop = new short[6];// 主属性
    static byte proW = 6, proH = 1;

    // 装备界面
    static int equipY = 68;
    /**
     * The top byte is 0xFF here, as it is in bgCol. disCharCol and disBgCol are written with six
     * hex digits, so their top byte is zero.
     */
    static int equipBGcol = 0xFF482300;
    static int bgCol = 0xFF8F5E2E;
    static int disCharCol = 0xFEFEFE;
    static int disBgCol = 0xC5834B;

    /**
     * Two rows whose inner arrays are null until they are assigned.
     */
    static char[][] utilDis = new char[2][];

    static int objW = 137, objH = 92, objOffY = 26, ipw = 108, iph = 94;
    static byte colOff = 13, rowOff = 30;

    static int ADDSTR_X = 5;
    static byte scrollW = 4, scrollH = 9;

    static byte teachId = -1;
    static byte teachIndex = -1;
    /**
     * Indexed [teachId][teachIndex]. Both ids start at -1, so they must be set before use. The
     * text wraps emphasised words between "#B" and "#A", and every string keeps these markers
     * paired.
     */
    static String[][] teachInfo =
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
}
