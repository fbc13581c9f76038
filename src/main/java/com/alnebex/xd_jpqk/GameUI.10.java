package com.alnebex.xd_jpqk;

import android.media.AudioManager;

import java.util.ArrayList;

/*
 * Drawing and control code for the game's UI screens, among them the shop,
 * selling, settings, help and about screens, with their lists, titles, bars
 * and headers.
 */
public class GameUI {

    static ArrayList<short[]> item;
    static short[] itemList;
    static int itemFirst;
    static int itemIndex;
    static int buyFlag;
    static int returnMainMenuFlag;
    static int[][] quitSureArray;
    static int price;
    static int allPrice;
    static int[][] returnMainMenu;
    static short num;	//购买数量
    static short max;	//可购买最大
    static int itemNum;	//选择数量
    static int buyMax;	//可出售最大
    static int priceRate;		//价格系数
    static int itemType;	//道具种类
    static int[][] saveCell;
    static int saveFlag;
    static byte hIndex;
    static byte lIndex;
    static boolean isSaving;
    static int record;
    static int time;
    static String[] dis;
    static char[][] utilDis;
    private static int posx = 65;
    private static int posy = 135;

    static int CurVol;
    static int currentVol;
    static final int MaxVol;
    static int[][] setUpArray;
    static String[] helpInfo;
    static byte moveDir;
    static int strListOff;
    static String[] aboutInfo;
    
    static byte[] mmotion;

    /**
     * A tap selects a slot. A second tap on the slot already selected (saveFlag) confirms it. When
     * saving, this only raises isSaving. When loading, an empty slot (time field 0) shows a
     * message and changes nothing.
     */
    static void recordCtrl(int[] pos, boolean isSave) {
        // Return does not end the method. The slot loop below still runs for the same position.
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
                        // Loading stores the slot in Engine and switches to status 1 before asking
                        // for the map change. record is then reset so the next tap starts
                        // unselected.
                        Engine.record = (byte) record;
                        GCanvas.setST((byte) 1);
                        Engine.me.sourceManager((byte) 4);
                        Engine.isChangMap = true;
                        slcM = 0;
                        record = 0;
                    }
                }
                // The tapped slot becomes the pending selection whether or not it was just
                // confirmed. After a load, record was reset to 0, so saveFlag is 0 too.
                saveFlag = record;
            }
        }
    }

    static void drawDataTime(byte[] data, int x, int y, int layer, boolean isSelect) {
        // Each field is split into two digits. Codes 11, -1 and 10 sit between the fields in place
        // of digit values.
        int[] time = {data[0] / 10, data[0] % 10, 11, data[1] / 10, data[1] % 10, -1, data[2] / 10,
                    data[2] % 10, 10, data[3] / 10, data[3] % 10};
        for (int j = 0; j < time.length; j++) {
            if (time[j] < 0) {

            }
        }
    }

    /**
     * item[1] holds a packed type and id that Engine splits. Type 0 is a consumable and type 1 is
     * equipment.
     */
    static int getPrice(short[] item) {
        int i = 0;
        int tmpType = Engine.getType(item[1]);
        int tmpId = Engine.getID(item[1]);
        switch (tmpType) {
            case 0:
                // The price is the base price times priceRate percent, with integer division
                // rounding down. Example: base 35 at rate 50 gives 17. Item kinds other than 0 and
                // 1 are priced 0.
                i = ((Consumable) Engine.consum[tmpId]).price * priceRate / 100;
                break;
            case 1:
                i = Engine.equip[tmpId].price * priceRate / 100;
                break;
        }
        return i;
    }

    /**
     * Uses the same type/id split as getPrice. Other types give a potential of 0.
     */
    static byte getPotential(short[] item) {
        byte potential = 0;
        int tmpType = Engine.getType(item[1]);
        int tmpId = Engine.getID(item[1]);
        switch (tmpType) {
            case 0:
                potential = ((Consumable) Engine.consum[tmpId]).potential;
                break;
            case 1:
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
            GCanvas.setST((byte) 53);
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
            GCanvas.setST((byte) 53);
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
        // Lays out num tiles row by row, hnum per row.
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
        // The coin frame comes from mmotion, and each frame lasts 2 ticks of gameIndex.
        int index = 11;
        Tools.addImage(index, 1, x - 35, y, (byte) 2, (byte) 0, 10000);
        int money = Engine.money;
        x -= 15;
        Tools.addNum(money, 11, 28, x, y - 1, 10, 1, (byte) 2, 10000);
    }

    private static void drawStateBar(Fighter f, int x, int y, int w, int h, int offY) {
        //血条
        drawBar(1, x, y - offY * 3, w, h, f.hp, f.hp_max);
        //蓝条
        drawBar(2, x, y - offY * 2, w, h, f.mp, f.mp_max);
        //经验条
        drawBar(4, x, y, w, h, f.exp, f.exp_max);
    }

    static byte barFrameOffX;

    static void drawBar(int type, int x, int y, int w, int h, int num1, int num2) {
        int half = w / 2;
        if (num2 != 0) {
            // The bar fills half the inner width at full value. Example: w 100, frame offset 4, 50
            // of 100 gives 92*50/100/2 = 23. A zero maximum is skipped so it never divides by
            // zero.
            int barW = (w - barFrameOffX * 2) * num1 / num2 / 2;
        }
    }

    private static void drawFraction(int num1, int num2, int path, int img, int x, int y, int space, int length, int layer) {
        // The digit strip is split into length equal cells. Cell 10 is drawn as the separator
        // between the two numbers.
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
        // The fill width scales hp onto 58 pixels, two less than the 60-pixel frame. Example: 30
        // of 120 hp gives 14 pixels. An hp_max of 0 would throw an ArithmeticException.
        Tools.addImage(11, 16, x + 20 + 8, y - 12, 1, 14, Engine.role[roleId].hp * 58 / Engine.role[roleId].hp_max, 5,
                (byte) 0, (byte) 0, 10000);
        Tools.addImage(11, 31, x + 53, y - 11, 61, 0, 4, 7, (byte) 2, (byte) 0, 10000);
        Tools.addNum(Engine.role[roleId].hp, 11, 31, x + 52, y - 11, 10, 0, (byte) 8, 10000);
        Tools.addNum(Engine.role[roleId].hp_max, 11, 31, x + 82, y - 11, 10, 0, (byte) 8, 10000);
        //蓝条
        Tools.addImage(11, 16, x + 19 + 8, y + 7, 0, 7, 60, 7, (byte) 2, (byte) 0, 10000);
        // Same scaling for mp onto 58 pixels. An mp_max of 0 would throw.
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
        // Only icons up to 16 are drawn here. Items are laid out 7 per row, 23 pixels apart.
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

    /**
     * With isInit false, the current index and first-visible row are re-clamped to the new list
     * length, with 5 visible rows. This lets a list that shrank after a sale keep a valid cursor.
     */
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
        // Shows up to 12 icons from the page holding focus. The page base is focus rounded down to
        // a multiple of 16, so with focus 17 it starts at entry 16. The loop also stops at the end
        // of the list.
        for (i = 0; i < 12 && focus / 16 * 16 + i < len; i++) {
            short[] temp = item.get(itemList[focus / 16 * 16 + i]);
            int id = Engine.getID(temp[1]);
            int type = Engine.getType(temp[1]);
            int sx = (i % 4 * 51 + x) + (type == 1 ? 30 : 29) + 38;
            int sy = (i / 4 * 52 + y) + (type == 1 ? 40 : 39) + 90;
            Tools.addGridImage(11, type == 1 ? 22 : 21, sx, sy, 18, 1, type == 1 ? (int) Engine.equip[id].icon : (int) ((Consumable) Engine.consum[id]).icon, 0, (byte) 0, (byte) 0, layer);
        }
        i = x + 32;
        drawUtilDis(i, y + 348, 0x00fc, 0x004c, 6);
    }

    static int focus = 0, slcM = 0, slcR = 0;
    static int[] menuReturn;
    static int[][] buyShopArray;

    /**
     * Double-tap rule: the first tap on a cell focuses it, and a tap on the already focused cell
     * (buyFlag) opens the purchase confirmation. Leaving resets focus and the description buffers
     * before returning to status 7.
     */
    static void buyCtrl(int[] pos) {
        int celllen = buyShopArray.length;
        int len = itemList.length;
        if (!comparePosition(menuReturn, pos)) {
            for (int i = 0; i < celllen; i++) {
                if (comparePosition(buyShopArray[i], pos)) {
                    focus = i;
                    if (buyFlag == focus) {
                        if (len > 0) {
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
            GCanvas.setST((byte) 7);
        }
    }

    /**
     * Opens the confirmation for one unit at the unit price. max is capped by the item's
     * repeatMax.
     */
    static void initBuySure(int vIndex) {
        num = 1;
        max = 1;
        short[] temp = item.get(vIndex);
        Item it = Engine.getItemObj(temp);
        price = getPrice(temp);
        max = it.repeatMax;
        allPrice = num * price;
        GCanvas.setST((byte) 54);
    }

    static void buySureDraw() {
        buyDraw();
        int px = Map.setOffX + posx + 95;
        int py = Map.setOffY + posy;
        userChoiseDraw("确认购买吗？");
    }

    static void userChoiseDraw(String info) {
        int size = 20;
        // The box is 23 pixels per character plus a 27-pixel margin. Example: 6 characters give
        // 165.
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
            // Row 0 is the question. The highlight and text colour follow slcR, which refers to
            // the answer rows 1 and 2.
            Tools.addString(str[i], w / 2 + x + 3, i * 35 + y + 32, (byte) 4, slcR == i - 1 ? -1 : -71, lev, size);
        }
    }

    /**
     * A second tap on the same choice confirms it. Index 1 returns to the previous status and
     * clears chooseFlag. Any other index goes to status 17.
     */
    public static void quitSureCtrl(int[] pos) {
        for (int i = 0; i < quitSureArray.length; i++) {
            if (comparePosition(quitSureArray[i], pos)) {
                slcR = i;
                if (slcR == GCanvas.chooseFlag) {
                    if (slcR == 1) {
                        GCanvas.setST(GCanvas.lastStatus);
                        GCanvas.chooseFlag = 0;
                    } else {
                        GCanvas.setST((byte) 17);
                    }
                    slcR = 0;
                    return;
                } else {
                    GCanvas.chooseFlag = slcR;
                }
            }
        }
    }

    /**
     * Same double-tap confirmation: index 0 buys and any other index cancels. Both return to the
     * shop (status 53) and clear slcR.
     */
    static void buySureCtrl(int[] pos) {
        for (int i = 0; i < returnMainMenu.length; i++) {
            if (comparePosition(returnMainMenu[i], pos)) {
                slcR = i;
                if (returnMainMenuFlag == slcR) {
                    if (slcR == 0) {
                        // Money is checked before bag space. Money is taken only after addToBag,
                        // so a full bag leaves the money untouched.
                        if (Engine.money < allPrice) {
                            noEnoughMoney();
                        } else {
                            short[] temp = item.get(itemList[focus]);
                            int type = Engine.getType(temp[1]);
                            int id = Engine.getID(temp[1]);
                            if (Engine.checkBag(type, id, num)) {
                                Engine.addToBag(type, id, num, true);
                                Engine.getMoney(-allPrice);
                                dis = null;
                                utilDis = new char[2][];
                            }
                        }
                        GCanvas.setST((byte) 53);
                    } else {
                        GCanvas.setST((byte) 53);
                    }
                    slcR = 0;
                }
                returnMainMenuFlag = slcR;
            }
            // Runs on every cell checked, not just on a hit.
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
        GCanvas.setST((byte) 52);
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
    }

    static void sellCtrl(int key) {
        int len = itemList.length;
        switch (key) {
            case -7:
                GCanvas.setST(GCanvas.lastStatus);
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
                // Keeps the cursor inside the 5-row window. Moving down past the last visible row
                // shifts the window by one.
                if (itemIndex >= itemFirst + 5) {
                    itemFirst = itemIndex - 5 + 1;
                }
                upDateItemDis();
                break;
            case -1:
                if (itemIndex > 0) {
                    itemIndex--;
                }
                // Moving up above the window scrolls it so the cursor is the first row.
                if (itemIndex < itemFirst) {
                    itemFirst = itemIndex;
                }
                upDateItemDis();
                break;
        }
    }

    /**
     * Selling always uses a 50 percent rate, whatever was passed to initSell. The quantity is
     * bounded by the stack count in temp[2].
     */
    static void initSellSure(int vIndex) {
        short[] temp = item.get(vIndex);
        priceRate = 50;
        price = getPrice(temp);
        itemNum = 1;
        buyMax = temp[2];
        GCanvas.setST((byte) 58);
        allPrice = itemNum * price;
    }

    static void sellSureCtrl(int key) {
        switch (key) {
            case -7:
                GCanvas.setST(GCanvas.lastStatus);
                break;
            case -6:
            case -5:
                // The selected bag entry is found from the hIndex/lIndex grid, 5 per row, not from
                // itemIndex.
                short[] entry = item.get(hIndex * 5 + lIndex);
                Engine.dropItem(itemType, hIndex * 5 + lIndex, itemNum);
                // The list is rebuilt after the drop, keeping the cursor, because the entry may
                // have gone. Money is added only after the item is removed.
                init(Engine.bag, Engine.getItemList(itemType), false);
                upDateItemDis();
                Engine.getMoney(allPrice);
                GCanvas.setST((byte) 60);
                break;
            case -4:
                // Quantity stays within 1..buyMax, and the total is recomputed on every press.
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

    static short[] prop;
    static byte proW, proH;

    static void setupDraw() {
        int x = Map.setOffX;
        int y = Map.setOffY;
        Tools.addImage(11, 121, x, y, (byte) 0, (byte) 0, 10000);
        // One volume notch is drawn for every two volume steps, rounded up. Example: CurVol 5
        // draws 3 notches.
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
                        // The volume moves in steps of 2 and floors at 0. CurVol is read back from
                        // the AudioManager, so the display shows the level actually applied.
                        currentVol -= 2;
                        if (currentVol <= 0) {
                            currentVol = 0;
                        }
                        GMIDlet.audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, AudioManager.FLAG_PLAY_SOUND);
                        CurVol = GMIDlet.audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
                        break;
                    case 1:
                        currentVol += 2;
                        // Above MaxVol the value is set to 15 rather than to MaxVol.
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
        // Characters per wrapped row. Example: a width of 225 and strWidth 20 give (221)/20 = 11
        // characters.
        int max = (w - 4) / GCanvas.strWidth;
        Tools.addClip(x, y, w, h, layer);
        int ty = y - strListOff;
        int row = 0;
        for (int i = 0; i < str.length; i++) {
            // drawString returns the number of rows it used, so each string starts below the rows
            // of the one before. row counts rows, not strings.
            row += drawString(str[i], x, row * off + ty + 10, off, 0xff000000, layer, max, (byte) 0);
        }
        Tools.restoreClip(layer);
        int allLen = row * off;
        // Scroll offset moves 5 pixels per frame in moveDir's direction, then is clamped to [0,
        // total text height minus box height]. Max is applied before min, so when the text is
        // shorter than the box, allLen is negative and the offset ends at 0. Example: 30 rows at
        // 19 pixels = 570, box 280, so the offset stays within 0..290.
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
}
