/*
 * Item subclass holding a type, a value and a wear count that starts at 5, plus two switch tables
 * between the T_ types and equipment slots. The tables are inverses: a type lists a slot exactly
 * when that slot lists the type, so a change to one needs the matching change in the other.
 */
package com.alnebex.xd_jpqk;

public class Crude extends Item {
	byte type;
	public static final byte T_ATK = 0;//攻击
	public static final byte T_DEF = 1;//防卫
	public static final byte T_HP = 2;//健康
	public static final byte T_MP = 3;//敏捷
	public static final byte T_CTC = 4;//暴击
	public static final byte T_MISS = 5;//闪避
	public static final byte T_RESIST = 6;//抗性
	byte value;
	byte wear = 5;
	
	/**
	 * Returns a new array on every call; an unknown type gives an empty array, never null. For
	 * example T_CTC gives both weapon slots and the ring.
	 */
	public static byte[] getEquipType(byte gemType) {
		switch (gemType) {
		case T_ATK:
			return new byte[] { Equipment.ET_WEAPON1, Equipment.ET_WEAPON2 };
		case T_DEF:
			return new byte[] {Equipment.ET_ARMOUR,Equipment.ET_HEAD};
		case T_HP:
			return new byte[] {Equipment.ET_ARMOUR,Equipment.ET_HEAD};
		case T_MP:
			return new byte[] {Equipment.ET_RING,Equipment.ET_HEAD};
		case T_CTC:
			return new byte[] { Equipment.ET_WEAPON1, Equipment.ET_WEAPON2, Equipment.ET_RING };
		case T_MISS:
			return new byte[] {Equipment.ET_ARMOUR};
		case T_RESIST:
			return new byte[] {Equipment.ET_RING};
		default:
			break;
		}
		return new byte[] {};
	}
	public static byte[] getGemType(byte equipType) {
		switch (equipType) {
		case Equipment.ET_ARMOUR:
			return new byte[] { T_DEF, T_HP, T_MISS };
		case Equipment.ET_HEAD:
			return new byte[] {T_DEF,T_HP,T_MP};
		case Equipment.ET_RING:
			return new byte[] { T_MP, T_CTC, T_RESIST };
		case Equipment.ET_WEAPON1:
		// ET_WEAPON1 falls through to ET_WEAPON2, so both weapon slots accept the same two types.
		case Equipment.ET_WEAPON2:
			return new byte[] { T_ATK, T_CTC };
		default:
			break;
		}
		return new byte[] {};
	}
}
