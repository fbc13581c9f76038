/*
 * Holds talent definitions and their learned levels, and adjusts a skill's mana cost using the
 * talent tied to that skill. saveTalent and readTalent copy each Engine.talent level to and from
 * talentData by position, so the talent array must keep the same order between the two calls.
 */
package com.alnebex.xd_jpqk;

import java.util.Vector;

public class Talent {
	public static final byte T_SKILLBUFF=0;
	public static final byte T_POISON=1;
	public static final byte T_SLEEP=2;
	public static final byte T_COMA=3;
	public static final byte T_SEAL=4;
	public static final byte T_NEFATC=5;
	public static final byte T_NEFDEF=6;
	public static final byte T_ATTACK=7;
	public static final byte T_DEFENSE=8;
	public static final byte T_HP=9;
	public static final byte T_MP=10;
	public static final byte T_CRITICAL=11;
	public static final byte T_MISS=12;
	public static final byte T_SKILLCRI=13;
	public static final byte T_SKILLCON=14;//技能消耗减少
	public static final byte T_SKILLADD=15;
	public static final byte T_RESIST=16;
	
	static short [][] talentData;
	
	byte skill,
	id,
	type,
	value,
	levMax,
	needSkill,
	icon,
	needPoint,
	level;
	String name,
	info;

	static void saveTalent(){
		Vector<short[]> v=new Vector<short[]>();
		for(int i=0; i<Engine.talent.length; i++){
			v.addElement(new short[]{Engine.talent[i].level});
		}
		talentData=new short[v.size()][];
		v.copyInto(talentData);
	}
	
	/**
	 * Restores levels by index, so Engine.talent must have at least talentData.length entries.
	 */
	static void readTalent(){
		for(int i=0; i<talentData.length; i++){
			Engine.talent[i].level=(byte) talentData[i][0];
		}
	}
	
	/**
	 * Uses only the first of the fighter's talents that names this skill and is not T_SKILLADD. A
	 * T_SKILLCON talent cuts the cost by value*level percent, and any matching talent adds lossEP
	 * per level: lossMP 40, value 10, level 2 and lossEP 3 give 40*80/100+6 = 38.
	 */
	static int countMP(Fighter f,Skill s){
		int mp=s.lossMP;
		Talent t;
		for(int i=0; i<f.talent.length; i++){
			t=f.talent[i];
			if(t.skill==s.id && t.type!=Talent.T_SKILLADD){
				mp=mp*(100-(t.type==Talent.T_SKILLCON?t.value*t.level:0))/100+s.lossEP*t.level;
				break;
			}
		}
		return mp;
	}
	/**
	 * Same rule as above, applied over the player's Engine.talent list.
	 */
	static int countMP(Skill s){
		int mp=s.lossMP;
		Talent t;
		for(int i=0; i<Engine.talent.length; i++){
			t=Engine.talent[i];
			if(t.skill==s.id && t.type!=Talent.T_SKILLADD){
				mp=mp*(100-(t.type==Talent.T_SKILLCON?t.value*t.level:0))/100+s.lossEP*t.level;
				break;
			}
		}
		return mp;
	}
}
