/*
 * Reads game data from .pak archives into static tables indexed by each entry's numeric name.
 * openPack parses the header into the shared statics files and offsetArray; each loader then walks
 * the bodies forward on one stream and sets both statics back to null, so only one pack can be
 * read at a time. Sprite, fighter, face and effect bodies are split by getSpecialData into clip,
 * frame, motion and offset blocks, while loadDB hands named entries to Engine.
 */
package com.alnebex.xd_jpqk;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;

public final class Data {
	static byte[][][] spriteClipData;
	static byte[][][] spriteFrameData;
	static byte[][][][] spriteMotionData;
	static byte[][][] effectClipData;
	static byte[][][] effectFrameData;
	static byte[][][][] effectMotionData;
	static byte[][][] fighterClipData;
	static byte[][][] headClipData;
	static byte[][][] headFrameData;
	static byte[][][] fighterFrameData;
	static byte[][][] fighterOffsetData;
	static byte[][] fighterSkillData;
	static byte[][] fighterVauleData;
	static int[][] fighterFormula;
	static short[][][] effectGroupScript;
	static byte[][][] roleEquipType;
	
	static final byte DATA_CLIP = 0;
	static final byte DATA_FRAME= 1;
	static final byte DATA_MOTION = 2;
	static final byte DATA_OFFSET = 3;
	
	/**
	 * Nulls every slot except one holding the same array object as slot 0 of the sprite clip,
	 * frame or motion table, so those arrays survive each free; the sprite tables must therefore
	 * be allocated before a non-empty table is freed.
	 */
	private static void freeData(Object[] obj) {
		if (obj != null) {
			for (int i = 0; i < obj.length; i++) {
				if (obj[i] != spriteClipData[0] && obj[i] != spriteFrameData[0] && obj[i] != spriteMotionData[0])
					obj[i] = null;
			}
		}
	}
    
    static void freeSpriteData() {
		freeData(spriteClipData);
		freeData(spriteFrameData);
		freeData(spriteMotionData);
	}
    
    static void freeFighterData() {
		freeData(fighterClipData);
		freeData(fighterFrameData);
		freeData(fighterOffsetData);
	}

	static void freeEffectData() {
		freeData(effectClipData);
		freeData(effectFrameData);
		freeData(effectMotionData);
	}
	static void loadFighterData(String[] fighter) throws IOException {
		DataInputStream pack = Tools.openFile("data/fighter.pak");
		// Any failure is only logged, leaving whatever entries were already loaded. The statics are
		// cleared afterwards either way.
		try {
			openPack(pack);
			// Tables are sized only on the first load, from the highest name in this pack; later
			// loads reuse them, so entries from earlier calls stay until freed.
			if (fighterClipData == null) {
				int len = getPackLen(files);
				fighterClipData = new byte[len][][];
				fighterFrameData = new byte[len][][];
				fighterOffsetData = new byte[len][][];
			}
			// The stream only moves forward, so requested entries must be visited in ascending
			// pack order.
			int[] oIndex = strOrder(files, fighter);
			int skip = 0;
			for (int i = 0; i < oIndex.length; i++) {
				int index = oIndex[i];
				int pos = Integer.parseInt(files[index]);
				// Offsets are cumulative entry ends after the header, and skip holds the end of
				// the last entry read. For offsets {10,25,40} and oIndex {0,2}: skip 0, read entry
				// 0, skip becomes 10, then skip 25 - 10 = 15 to reach entry 2. This needs
				// getSpecialData to consume exactly one whole body.
				pack.skip((index == 0 ? 0 : (offsetArray[index - 1])) - skip);
				Object[] obj = getSpecialData(pack);
				fighterClipData[pos] = (byte[][]) obj[0];
				fighterFrameData[pos] = (byte[][]) obj[1];
				fighterOffsetData[pos] = (byte[][]) obj[3];
				skip = offsetArray[index];
			}
			pack.close();
		} catch (Exception e) {
			Log.v("Data",e.toString());
		}
		files = null;
		offsetArray = null;
	}

	static void loadSpriteData(String[] sprite) throws IOException {
		DataInputStream pack = Tools.openFile("data/sprite.pak");
		try {
			openPack(pack);
			if (spriteClipData == null) {
				int len = getPackLen(files);
				spriteClipData = new byte[len][][];
				spriteFrameData = new byte[len][][];
				spriteMotionData = new byte[len][][][];
			}
			int[] oIndex = strOrder(files, sprite);
			int skip = 0;
			for (int i = 0; i < oIndex.length; i++) {
				int index = oIndex[i];
				int pos = Integer.parseInt(files[index]);
				pack.skip((index == 0 ? 0 : (offsetArray[index - 1])) - skip);
				Object[] obj = getSpecialData(pack);
				spriteClipData[pos] = (byte[][]) obj[0];
				spriteFrameData[pos] = (byte[][]) obj[1];
				spriteMotionData[pos] = (byte[][][]) obj[2];
				skip = offsetArray[index];
			}
			pack.close();
		} catch (Exception e) {
			Log.v("Data",e.toString());
		}
		files = null;
		offsetArray = null;
	}

	static void loadEffData() throws IOException {
		DataInputStream pack = Tools.openFile("data/effect.pak");
		try {
			openPack(pack);
			if (effectClipData == null) {
				int len = getPackLen(files);
				effectClipData = new byte[len][][];
				effectFrameData = new byte[len][][];
				effectMotionData = new byte[len][][][];
			}
			// Every entry is read back to back with no skipping, which again needs each body to be
			// consumed exactly.
			for (int i = 0; i < files.length; i++) {
				Object[] obj = getSpecialData(pack);
				int index = Integer.parseInt(files[i]);
				effectClipData[index] = (byte[][]) obj[0];
				effectFrameData[index] = (byte[][]) obj[1];
				effectMotionData[index] = (byte[][][]) obj[2];
			}
			pack.close();
		} catch (Exception e) {
			Log.v("Data",e.toString());
		}
		files = null;
		offsetArray = null;
	}
	
	static void loadDB() throws IOException {
		DataInputStream pack = Tools.openFile("data/db.pak");
		try {
			openPack(pack);
			for (int i = 0; i < files.length; i++) {
				// Each Engine init method must leave the stream at the end of its own entry, since
				// the next entry is read or skipped from there.
				if (files[i].equals("equip")) {
					Engine.initEquipment(pack);
				} else if (files[i].equals("consumable")) {
					Engine.initConsumable(pack);
				} else if (files[i].equals("fighter")) {
					Engine.initFighterData(pack);
				} else if (files[i].equals("formula")) {
					Engine.initFighterFormula(pack);
				}else if (files[i].equals("other")) {
					Engine.initOther(pack);
				}else if (files[i].equals("crude")) {
					Engine.initCrude(pack);
				}else if (files[i].equals("talent")) {
					Engine.initTalent(pack);
				}else if (files[i].equals("roleEquipType")) {
					Engine.initRoleEquipType(pack);
				}else if (files[i].equals("task")) {
				    Engine.loadTask(pack);
				} else {
					// skip an entry that is not handled here
					int skip = (i == 0 ? 0 : (offsetArray[i - 1]));
					pack.skip(offsetArray[i] - skip);
				}
			}
			pack.close();
		} catch (Exception e) {
			Log.v("Data",e.toString());
		}
		files = null;
		offsetArray = null;
	}

    
	static String[] files;
	static int[] offsetArray;

	/**
	 * Header: a short equal to 'A', a short entry count, each name as an unsigned length byte plus
	 * UTF-8 bytes, then one int per entry giving its body's end offset. Returns the count with the
	 * stream at the first body, or -1 on a bad first short without touching files or offsetArray.
	 */
	public static int openPack(DataInputStream pack) throws Exception {
		if ((char) pack.readShort() != 'A') {
			Log.v("openPack", "file format error");
			return -1;
		}
		int len = pack.readShort();
		files = new String[len];
		offsetArray = new int[len];
		for (int i = 0; i < len; i++) {
			byte buff[] = new byte[pack.read()];
			pack.readFully(buff);
			files[i] = new String(buff,"UTF-8");
		}
		for (int i = 0; i < len; i++) {
			offsetArray[i] = pack.readInt();
		}
		return len;
	}

	/**
	 * The highest numeric name plus one is the table size needed to index by name; {"3","7","1"}
	 * gives 8. A non-numeric name throws NumberFormatException.
	 */
	static int getPackLen(String[] names) {
		int max = 0;
		for (int i = 0; i < names.length; i++) {
			int v = Integer.parseInt(names[i]);
			if (v > max)
				max = v;
		}
		return max + 1;
	}
	
	/**
	 * Returns the pack indices whose numeric name matches a requested id, sorted ascending by an
	 * in-place XOR swap. For example, modle {"5","2","9"} with str {"9","5"} gives {0,2}. An id
	 * requested twice gives its index once, as each body can be read only once.
	 */
	static int[] strOrder(String[] modle, String[] str) {
		ArrayList<String> v = new ArrayList<String>();
		for (int i = 0; i < str.length; i++){
			for (int j = 0; j < modle.length; j++) {
				// Names are compared as integers, so "05" matches "5"; indices are kept as
				// strings, which is what contains checks.
				if (Integer.parseInt(modle[j]) == Integer.parseInt((str[i])) && !v.contains("" + j)){
					v.add("" + j);
				}
			}
		}    
		int[] index = new int[v.size()];
		for (int i = 0; i < index.length; i++) {
			index[i] = Integer.parseInt(v.get(i));
		}
		// The XOR swap only runs for distinct positions i < j, so it never zeroes a value.
		for (int i = 0; i < index.length; i++) {
			for (int j = i + 1; j < index.length; j++) {
				if (index[i] > index[j]) {
					index[i] ^= index[j];
					index[j] = index[i] ^ index[j];
					index[i] ^= index[j];
				}
			}
		}
		return index;
	}

	/**
	 * Moves the stream to the start of the named entry and returns its byte length, or -1 if the
	 * name is absent or a read fails. For offsets {12,30} and the second name it skips 12 and
	 * returns 18.
	 */
	public static int searchFile(DataInputStream pack, String name) {
		try {
			openPack(pack);
			int index = -1;
			for (int i = 0; i < files.length; i++) {
				if (files[i].equals(name)) {
					index = i;
					break;
				}
			}
			if (index == -1)
				return -1;

			int start = index == 0 ? 0 : offsetArray[index - 1];
			int len = offsetArray[index] - start;
			pack.skip(start);
			return len;
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * A count byte, then that many blocks each led by a two-byte char tag; a tag that never
	 * appears leaves its slot null, and 'o' blocks use the clip layout.
	 */
	public static Object[] getSpecialData(DataInputStream pack)
			throws Exception {
		byte len = pack.readByte();
		Object[] obj = new Object[4];
		for (int i = 0; i < len; i++) {
			char flag = pack.readChar();
			switch (flag) {
			case 'c':
				obj[0] = readClipData(pack);
				break;
			case 'f':
				obj[1] = readFrameData(pack);
				break;
			case 'm':
				obj[2] = readMotionData(pack);
				break;
			case 'o':
				obj[3] = readClipData(pack);
				break;
			default:
				break;
			}
		}
		return obj;
	}

	static byte[][] readClipData(DataInputStream pack) {
		byte data[][] = null;
		try {
			// A short row count, then four bytes per row; on a read error it logs and returns the
			// partly filled array, or null.
			data = new byte[pack.readShort()][4];
			for (int i = 0; i < data.length; i++) {
				for (int j = 0; j < data[i].length; j++) {
					data[i][j] = pack.readByte();
				}
			}
		} catch (Exception e) {
			Log.v("openPack", "read ClipData error");
		}
		return data;
	}

	static byte[][] readFrameData(DataInputStream pack) {
		byte data[][] = null;
		try {
			data = new byte[pack.readByte()][];
			for (int i = 0; i < data.length; i++) {
				// A frame declaring n gets 4 + (n - 4) * 5 bytes; n = 6 gives 14.
				data[i] = new byte[4 + (pack.readByte() - 4) * 5];
				for (int j = 0; j < data[i].length; j++) {
					data[i][j] = pack.readByte();
				}
			}
		} catch (Exception e) {
			Log.v("readFrameData", "read frameData error!");
		}
		return data;
	}

	static byte[][][] readMotionData(DataInputStream pack) {
		byte data[][][] = null;
		try {
			int value = pack.readByte();
			// Sixteen slots, of which only those named by an index byte are filled, each with a
			// byte-counted list of seven-byte rows.
			data = new byte[16][][];
			for (int i = 0; i < value; i++) {
				byte index = pack.readByte();
				data[index] = new byte[pack.readByte()][7];
				for (int j = 0; j < data[index].length; j++) {
					for (int k = 0; k < data[index][j].length; k++) {
						data[index][j][k] = pack.readByte();
					}
				}
			}
		} catch (Exception e) {
			Log.v("readMotionData", "read motionData error!");
		}
		return data;
	}

	/**
	 * After locating the entry, reads a short row count, then per row a byte length and that many
	 * shorts; null if the file, the entry or a read fails.
	 */
	static short[][] readArray(String fileName, String name) throws IOException {
		DataInputStream in = Tools.openFile(fileName);
		short[][] dat;
		if (in == null)
			dat = null;
		else if (searchFile(in, name) == -1)
			dat = null;
		else {
			dat = null;
			try {
				int len = in.readShort();
				dat = new short[len][];
				for (int i = 0; i < len; i++) {
					int len1 = in.readByte();
					dat[i] = new short[len1];
					for (int j = 0; j < len1; j++) {
						dat[i][j] = in.readShort();
					}
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				dat = null;
			}
		}
		return dat;
	}
	
	static short[][] readArray(String filePath) throws IOException {
	    DataInputStream dis = Tools.openFile(filePath);
	    short[][] temp;
	    try {
			if (dis != null) {
				// Dimensions are evaluated left to right, so the first byte is the row count; 2
				// then 3 is followed by six shorts in row order.
				temp = new short[dis.readByte()][dis.readByte()];
				for (int i = 0; i < temp.length; i++) {
					for (int j = 0; j < temp[i].length; j++) {
						temp[i][j] = dis.readShort();
					}
				}
				dis.close();
			}else{
				temp = null;
			}
		} catch (IOException e) {
			temp = null;
		}
		return temp;
	}
	
	/**
	 * Same forward walk as loadSpriteData over face.pak, keeping only the clip and frame blocks.
	 */
	static void loadHeadData(String[] sprite) throws IOException {
		DataInputStream pack = Tools.openFile("data/face.pak");
		try {
			openPack(pack);
			if (headClipData == null) {
				int len = getPackLen(files);
				headClipData = new byte[len][][];
				headFrameData = new byte[len][][];
			}
			int[] oIndex = strOrder(files, sprite);
			int skip = 0;
			for (int i = 0; i < oIndex.length; i++) {
				int index = oIndex[i];
				int pos = Integer.parseInt(files[index]);
				pack.skip((index == 0 ? 0 : (offsetArray[index - 1])) - skip);
				Object[] obj = getSpecialData(pack);
				headClipData[pos] = (byte[][]) obj[0];
				headFrameData[pos] = (byte[][]) obj[1];
				skip = offsetArray[index];
			}
			pack.close();
		} catch (Exception e) {
			Log.v("Data",e.toString());
		}
		files = null;
		offsetArray = null;
	}
	
	static byte[][] uiClipDat21 = { { 0, 0, 60, 6 }, { 1, 6, 59, 4 },
			{ 1, 10, 59, 4 }, { 1, 14, 59, 4 }, { 1, 18, 59, 4 }, };//攻击方式框
}
