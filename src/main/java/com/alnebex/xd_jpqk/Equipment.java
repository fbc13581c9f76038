package com.alnebex.xd_jpqk;

//装备类
public class Equipment extends Item {

	//属性值
	public final static byte
	BV_ATK=0,
	BV_DEF=BV_ATK+1,
	BV_HP=BV_DEF+1,//生命值
	BV_MP=BV_HP+1,//法术值
	BV_CRI=BV_MP+1,//暴击
	BV_MIS=BV_CRI+1,//闪避
	BV_RES=BV_MIS+1,
	BV_SK=BV_RES+1;//技能
	
//装备类型定义
	public final static byte 
	ET_WEAPON1=0,
	ET_WEAPON2=ET_WEAPON1+1,
	ET_ARMOUR=ET_WEAPON2+1,
	ET_HEAD=ET_ARMOUR+1,
	ET_RING=ET_HEAD+1,
	ET_DEITY=ET_RING+1,//神装
	
//神装类型定义
	DEITY_POJUN=35,
	DEITY_FENGYI=DEITY_POJUN+1,
	DEITY_YUEYING=DEITY_FENGYI+1,
	DEITY_MOXIANG=DEITY_YUEYING+1,
	DEITY_TIANBA=DEITY_MOXIANG+1,
	DEITY_TAYUN=DEITY_TIANBA+1,
	DEITY_MAX=6;
	
	/**
	 * Equipment stats; the BV_ constants name these attributes by index.
	 */
	byte level;//装备等级
	byte type;//装备类型
	byte resist;
	short atk;//物理攻击
	short def;//物理防御
	short addMp;//魔法值
	short addHp;//生命值
	byte skill;//技能伤害比
	byte critical;//暴击率
	byte miss;//闪避率
	short deity1;//神装属性?
	short deity2;//神装属性?
	byte icon;//图标显示
	byte potential;//潜力
	short price;//价格
	short wear;
	
	public Equipment()
	{
		// Equipment never stacks, unlike the default of 99 in Item.
		repeatMax=1;
	}
}
