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
	 * Maps a gem type (T_ constant) to the equipment types it fits. An unknown type gets an empty
	 * array, never null.
	 */
	public static byte[] getEquipType(byte gemType) {
		switch (gemType) {
		case T_ATK:
			return new byte[] { 0, 1 };
		case T_DEF:
			return new byte[] {2,3};
		case T_HP:
			return new byte[] {2,3};
		case T_MP:
			return new byte[] {4,3};
		case T_CTC:
			return new byte[] { 0, 1, 4 };
		case T_MISS:
			return new byte[] {2};
		case T_RESIST:
			return new byte[] {4};
		default:
			break;
		}
		return new byte[] {};
	}
	/**
	 * Reverse of getEquipType, mapping equipment type to the gem types it accepts. The two tables
	 * must be kept in step when either changes.
	 */
	public static byte[] getGemType(byte equipType) {
		switch (equipType) {
		case 2:
			return new byte[] { 1, 2, 5 };
		case 3:
			return new byte[] {1,2,3};
		case 4:
			return new byte[] { 3, 4, 6 };
		case 0:
		case 1:
			return new byte[] { 0, 4 };
		default:
			break;
		}
		return new byte[] {};
	}
}
