package com.alnebex.xd_jpqk;

public class Item {
//同物品类型定义
	final static byte IT_CON=0,//消耗品
	IT_EQUIP=IT_CON+1,//装备
	IT_CRUDE=IT_EQUIP+1,//材料
	IT_OTHER=IT_CRUDE+1;//其它
	
	String name;//物品的名字
	String info;//描述信息
	byte icon;//图标显示
	/**
	 * Maximum stack size; subclasses can override it in their constructor.
	 */
	short repeatMax=99;//可叠加数
	short price;//价格
	byte potential;//潜力
}
