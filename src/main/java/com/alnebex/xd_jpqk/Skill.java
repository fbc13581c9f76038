/*
 * Holds one skill's definition: numeric codes for formula, target range, attack animation, usage
 * context and script opcodes, plus per-instance fields loaded from a property list. The static
 * exp, bInt and array tables are shared by all skills, and each prop entry is an index that the
 * get helpers resolve through Variable against them. Talent.countMP reads lossMP, lossEP and id
 * from a loaded skill.
 */
package com.alnebex.xd_jpqk;

public class Skill {

	//技能公式
	public static final byte SF_FIX=0;
	public static final byte SF_PHYSICAL=1;
	public static final byte SF_MAGIC=2;
	public static final byte SF_ASSIST=3;
	public static final byte SF_HPHEAL=4;
	public static final byte SF_MPHEAL=5;
	public static final byte SF_ALLHEAL=6;
	
	//攻击范围
	public static final byte R_SELF=0;
	public static final byte R_ONEOS=1;
	public static final byte R_MULTIOS=2;
	public static final byte R_ALLOS=3;
	public static final byte R_ONEES=4;
	public static final byte R_MULTIES=5;
	public static final byte R_ALLES=6;
	public static final byte R_DEADOS=7;
	public static final byte R_ALLDEADOS=8;
	public static final byte R_ALL=9;
	
	//攻击动画
	public static final byte SAM_CLOSE=0;
	public static final byte SAM_LONG=1;
	
	//使用途径
	public static final byte UC_NO=0;
	public static final byte UC_MAP=1;
	public static final byte UC_BATTLE=2;
	public static final byte UC_ALL=3;
	
	/**
	 * Shared by every Skill instance and must be filled before any init call, since every field
	 * read goes through them.
	 */
	static String[] exp;
	static int[] bInt;
	int id;
	/**
	 * Seventeen indices, slots 0 to 16, read in that order by init and set to null once read.
	 */
	short[] prop;
	short[][] skillScript;
	static short[][] array;
	String name,info;
	
	/**
	 * Each helper hands the index and the shared table to Variable, so an index resolves the same
	 * way for every skill.
	 */
	static int getInt(short i){return Variable.getInt(i, Skill.exp, Skill.bInt);}
	static boolean getBool(short i){return Variable.getBool(i, Skill.exp);}
	static String getString(short i){return Variable.getString(i, Skill.exp);}
	static short[] getArray(short i){return Variable.getArray(i, Skill.array);}
	
	 byte formula,attackMode,useCondition,range,
		buffType,buffHit,buffTurn,removeBuffType,
		lossEP,icon;
	
	short perHurt,
		  perHurt2,
		  buffVaule,
		  lossMP,
		  lossHP;
	
	int numHurt,
		numHurt2;
	
	//技能脚本指令
	static final short SS_SELFACT=0;
	static final short SS_AIMACT=1;
	static final short SS_SETXYTOAIM=2;
	static final short SS_SETXYTOORI=3;
	static final short SS_SETXYTOLOC=4;
	static final short SS_ADDCOMEFTTOSELF=5;
	static final short SS_ADDCOMEFTTOAIM=6;
	static final short SS_ADDCOMEFTTOLOC=7;
	static final short SS_ADDSPEEFTTOSELF=8;
	static final short SS_ADDSPEEFTTOAIM=9;
	static final short SS_ADDSPEEFTTOLOC=10;
	static final short SS_HIT=11;
	static final short SS_CHECKMISS=12;
	static final short SS_BACK=13;
	static final short SS_COMBOANDCOU=14;
	static final short SS_ABSORB=15;
	static final short SS_ADDBUFF=16;
	static final short SS_REMOVEBUFF=17;
	
	static final short SS_PAUSE=18;
	static final short SS_ESCAPE=19;
	static final short SS_SETBG=20;
	static final short SS_BLINK=21;
	static final short SS_SHAKE=22;
	static final short SS_END=23;
	
	/**
	 * Fills the fields from prop slots in a fixed order: 0 is the name, 1 the info, and 2 to 16
	 * the numbers. The narrowing casts keep only the low bits, so a value of 300 stored into a
	 * byte field becomes 44. Because prop is nulled at the end, a second call on the same instance
	 * throws NullPointerException. id is left unset here.
	 */
	void init(){
		this.name=Skill.getString(prop[0]);
		this.info=Skill.getString(prop[1]);
		this.formula=(byte)getInt(prop[2]);
		this.attackMode=(byte)getInt(prop[3]);
		this.useCondition=(byte)getInt(prop[4]);
		this.range=(byte)getInt(prop[5]);
		this.perHurt=(short)getInt(prop[6]);
		this.numHurt=getInt(prop[7]);
		this.buffType=(byte)getInt(prop[8]);
		this.buffHit=(byte)getInt(prop[9]);
		this.buffVaule=(short)getInt(prop[10]);
		this.buffTurn=(byte)getInt(prop[11]);
		this.removeBuffType=(byte)getInt(prop[12]);
		this.lossMP=(short)getInt(prop[13]);
		this.lossEP=(byte)getInt(prop[14]);
		this.lossHP=(short)getInt(prop[15]);
		this.icon=(byte)getInt(prop[16]);
		prop=null;
	}
	/**
	 * Same loading as init(), but it also records id. Talent.countMP matches talents to skills by
	 * this id, so a skill loaded with init() keeps id 0 and can match the talents of skill 0.
	 */
	void init(int id){
		this.id=id;
		this.name=Skill.getString(prop[0]);
		this.info=Skill.getString(prop[1]);
		this.formula=(byte)getInt(prop[2]);
		this.attackMode=(byte)getInt(prop[3]);
		this.useCondition=(byte)getInt(prop[4]);
		this.range=(byte)getInt(prop[5]);
		this.perHurt=(short)getInt(prop[6]);
		this.numHurt=getInt(prop[7]);
		this.buffType=(byte)getInt(prop[8]);
		this.buffHit=(byte)getInt(prop[9]);
		this.buffVaule=(short)getInt(prop[10]);
		this.buffTurn=(byte)getInt(prop[11]);
		this.removeBuffType=(byte)getInt(prop[12]);
		this.lossMP=(short)getInt(prop[13]);
		this.lossEP=(byte)getInt(prop[14]);
		this.lossHP=(short)getInt(prop[15]);
		this.icon=(byte)getInt(prop[16]);
		prop=null;
	}
	
}
