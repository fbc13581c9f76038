package com.alnebex.xd_jpqk;

/**
 * Usable item whose effect is held in the flag and amount fields below. The USE_, RAN_, APT_ and
 * IT_ constants are the values those byte fields take.
 */
public final class Consumable extends Item{
	public final static byte USE_NONE = 0;
	public final static byte USE_NOCOMBAT = 1;//非战斗使用
	public final static byte USE_COMBAT = 2;//战斗中使用
	public final static byte USE_ALL = 3;//战斗和非战斗中使用
	byte useCondition;
	
	public final static byte RAN_SELF = 0;//仅使用在自己身上，可以同时对多个自己的同伴使用
	public final static byte RAN_FRIEND = 1;//使用对象为己方成员，一次只能使用一个
	public final static byte RAN_ALLFRIEND = 2;//使用对象为己方所有成员，一次可以使用多个
	public final static byte RAN_ENEMY = 3;//使用对象为敌方的一个
	public final static byte RAN_ALLENEMY = 4;//使用对象为敌方的所有敌人，一次可以使用多个
	public final static byte RAN_DEAD = 5;//一个死亡的己方武将
	public final static byte RAN_ALLDEAD = 6;//己方所以死亡人物
	public final static byte RAN_ALL = 7;//全部角色，包括自己和敌方以及死亡的人物
	byte range;
	
	/**
	 * 药品作用类别
	 */
	public final static byte APT_ATK = 0;//主要修改武将的攻击力
	public final static byte APT_DEF = 1;//主要修改武将的防御
	public final static byte APT_MGA = 2;//主要修改武将的魔法值攻击力
	public final static byte APT_MGD = 3;//主要修改武将魔法值防御力
	public final static byte APT_HP = 4;//主要修改武将的HP
	public final static byte APT_MP = 5;//主要修改武将的MP
	public final static byte APT_EP = 6;//主要修改武将的EP
	
	/**
     *item type 
	 */
	public final static byte IT_ADDHP = 0;//add hp
	public final static byte IT_ADDMP = 1;//add mp
	public final static byte IT_ADDALL = 2;//add hp and mp
	public final static byte IT_CLEAN = 3;//clean buff
	public final static byte IT_RELIVE = 4;//relive
	public final static byte IT_ADDPRO = 5;//add property
	public final static byte IT_EXO = 6;//add exp or exp
	public final static byte IT_ADD = 7;// 加血加蓝
	public final static byte IT_TOWN = 8;// town
	public final static byte IT_SAVE = 9;// save
	public final static byte IT_BOOK = 10;//技能书
	public final static byte IT_THROW = 11;
	 
	short addHp;
	short addMp;
	byte upHp;
	byte upMp;
	short property1;
	short property2;
	
	//new property
	byte type;//player or friend or enemy……
	
	/**
	 * Zero or a missing entry means a property pill was used rather than a skill.
	 */
	byte skillIndex;//前几个字节表示用了技能2，或用了技能1，没有表示用了属性丹
    /**
     * Returns 1 when the item adds no HP (neither addHp nor upHp), 0 when it adds no MP, else 2.
     * An item that adds neither HP nor MP also gets 1, because the HP test runs first.
     */
    static byte conType(Consumable c){
        if(c.addHp == 0 && c.upHp == 0)
            return 1;//非战斗有用的
        if(c.addMp == 0 && c.upMp == 0)
            return 0;//战斗有用的
        return 2;//两种都有用
    }
    
    byte removeBuff;
    /**
     * Consumables stack up to 99 in one slot.
     */
    public Consumable(){
        repeatMax = 99;
    }
}
