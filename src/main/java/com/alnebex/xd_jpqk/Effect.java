/*
 * Keeps two static lists, one of running animated effects and one of scripted effect groups, and
 * turns them into draw requests for the Tools layer once per frame. addEffect maps some ids onto
 * motions of a shared type, loads that type's images and appends an int record to EffectV. Each
 * drawEffect call counts down delays, draws the current frame, advances frame timers and removes
 * records whose play count runs out. runEffectGroup steps a per-group frame counter and runs each
 * script row whose time matches it, adding effects, removing them by flag, flashing or shaking the
 * screen, or ending the group.
 */
package com.alnebex.xd_jpqk;

import java.io.IOException;
import java.util.ArrayList;

public final class Effect {
	public final static byte EFFECT_MAGIC = 0;
	public final static byte EFFECT_CUT1 = 1;
	public final static byte EFFECT_BLOOD = 2;
	public final static byte EFFECT_PILLAR = 3;
	public final static byte EFFECT_BLUECORONA = 4;
	public final static byte EFFECT_LIGHT_BIG = 5;
	public final static byte EFFECT_CRUE = 6;
	public final static byte EFFECT_CUT2 = 7;
	public final static byte EFFECT_DUST = 8;
	public final static byte EFFECT_TYPHOON = 9;

	/**
	 * EFT_ values are slot indices into each int[] record in EffectV; addEffect builds records in
	 * exactly this slot order, so the two must change together.
	 */
	public final static byte EFT_X = 0;
	public final static byte EFT_Y = 1;
	// 0x02 索引
	public final static byte EFT_INDEX = 2;
	// 0x03 种类
	public final static byte EFT_TYPE = 3;
	// 0x04 翻转
	public final static byte EFT_TRANS = 4;
	// 0x05 图层
	public final static byte EFT_LEVEL = 5;
	// 0x06 框计时
	public final static byte EFT_FRAME = 6;
	// 0x07 播放次数
	public final static byte EFT_COUNT = 7;
	// 0x08 删除标记
	public final static byte EFT_DELFLAG = 8;
	public final static byte EFT_DELAY = 9;// 动作延迟
	public final static byte EFT_TIME = 10;// 动作显示次数
	public final static byte EFT_MOTION = 11;// 动作号

	/**
	 * Group types index Data.effectGroupScript and are passed as the type argument of
	 * addEffectGroup.
	 */
	public final static byte EFTGROUP_PILLARFOUNTAIN = 0;
	public final static byte EFTGROUP_THUNDER = 1;
	public final static byte EFTGROUP_PILLARBOMB = 2;

	/**
	 * Order codes read from column 0 of each group script row; runEffectGroup switches on them.
	 */
	private final static byte EG_ADDCOMEFT = 0;// 添加特效
	private final static byte EG_ADDSPEEFT = 1;// 添加带参数特效
	private final static byte EG_ADDGRAIN = 2;// 起屏幕粒子
	private final static byte EG_REMOVEEFT = 3;// 删除指定标记特效
	private final static byte EG_REMOVEGRAIN = 4;// 去屏幕粒子
	private final static byte EG_BLINK = 5;// 屏幕闪光
	private final static byte EG_SHANKE = 6;// 震屏
	private final static byte EG_END = 7;// 特效组结束

	/**
	 * EffectGroupV records are {x, y, frame counter, type, trans, level}.
	 */
	public static ArrayList<int[]> EffectV = new ArrayList<int[]>();
	public static ArrayList<int[]> EffectGroupV = new ArrayList<int[]>();
	/**
	 * When true, drawEffect ignores each record's own level and draws at 1998, or 1997 for type
	 * 29.
	 */
	public static boolean highLv = false;
	public static int frameIndex = 0;

	// 特效自减
	private static int sub(int[] temp, int i) {
		// A count of -1 loops forever by rewinding. Otherwise the count drops by one, and at zero
		// the record is removed and i-1 is returned, so the caller's i++ lands on the record that
		// slid into this slot; a count of 2 plays the motion twice.
		if (temp[EFT_COUNT] == -1) {
			temp[EFT_INDEX] = 0;
		} else if (--temp[EFT_COUNT] == 0) {
			EffectV.remove(i);
			i--;
		} else {
			temp[EFT_INDEX] = 0;
		}
		return i;
	}

	/**
	 * 画特效
	 */
	public static void drawEffect() {
		for (int i = 0; i < EffectV.size(); i++) {
			int[] temp = EffectV.get(i);
			// Delay is spent one call at a time before the first frame, and nothing is drawn
			// meanwhile.
			if (temp[EFT_DELAY] > 0) {
				temp[EFT_DELAY]--;
				continue;
			} else {
				short id = (short) temp[EFT_TYPE];
				// Types 44 and 45 are drawn only while the game status is ST_PLAY; otherwise they
				// stay queued without advancing.
				if ((id == 44 || id == 45) && GCanvas.gameStatus != GCanvas.ST_PLAY)
					continue;
				// Each row is one frame; getMotionValue columns are 0 clip index, 1 mirror, 2
				// duration, 3 and 4 the unmirrored and mirrored x offset, and 5 the y offset.
				byte[][] data = Data.effectMotionData[id][temp[EFT_MOTION]];
				// 当前动作与该动作长度的大小判断
				if (temp[EFT_INDEX] >= data.length) {
					temp[EFT_INDEX]++;
					if (temp[EFT_INDEX] >= temp[EFT_TIME]) {
						i = sub(temp, i);
					}
					continue;
				}
				// 该特效的图片不存在则删除
				if (Tools.getImage(3, id) == null) {
					EffectV.remove(i);
					i--;
					continue;
				}
				int drawLevel;
				if(highLv)
					drawLevel = 1998;
				else
					drawLevel = temp[EFT_LEVEL];
				
				// Type 9 is pinned to level 1000, type 17 to 3000 with a screen-sized rectangle
				// added at that level, and type 29 to 1997 or 999 while it also sets
				// Engine.darkLv.
				switch (id) {
				case 9:
					drawLevel = 1000;
					break;
				case 17:
					drawLevel = 3000;
					Tools.addRect(Map.setOffX, Map.setOffY, Map.screenWidth,
							Map.screenHeight, true, (byte) 0, 0, drawLevel);
					break;
				case 29:
					if(highLv)
						drawLevel = 1997;
					else
						drawLevel = 999;
						
					Engine.darkLv = 1996;
					break;
				default:
					break;
				}

				// 取得框
				int curIndex = Tools.getMotionValue(data[temp[EFT_INDEX]], 0);
				// 镜像
				int tmpTrans = Tools.getMotionValue(data[temp[EFT_INDEX]], 1);
				
				// A record mirrored with 1 flips bit 0 of the frame's own mirror value, so frames
				// that are already mirrored turn back.
				tmpTrans = (temp[EFT_TRANS] == 1 ? (tmpTrans ^ 1) : (tmpTrans));
				byte trans = (byte) tmpTrans;
				// Offsets are negated, and the x offset comes from column 3 unmirrored or column 4
				// mirrored.
				int adx = Tools.getMotionValue(data[temp[EFT_INDEX]], 3) * -1;
				int adxDGX = Tools.getMotionValue(data[temp[EFT_INDEX]], 4) * -1;
				int ady = Tools.getMotionValue(data[temp[EFT_INDEX]], 5) * -1;

				// Type 3 draws nothing and only triggers a screen flash. Without clip data the
				// whole image is drawn; with clips but no frame data one clip is drawn; with both
				// a composed frame is drawn.
				if (id == 3) {// 闪屏
					Engine.setScreenFlash(5, 7);
				} else if (Data.effectClipData[id] == null) {
					Tools.addImage(3, id, temp[EFT_X]
							+ (temp[EFT_TRANS] == 0 ? adx : adxDGX), temp[EFT_Y]
							+ ady, (byte) 2, trans, drawLevel);
				} else if (Data.effectFrameData[id] == null) {
					Tools
							.addImage(3, id, temp[EFT_X]
									+ (temp[EFT_TRANS] == 0 ? adx : adxDGX),
									temp[EFT_Y] + ady, Data.effectClipData[id][curIndex],
									(byte) 2, trans, drawLevel);
				} else {
					Tools.addFrame(3, id, Data.effectFrameData[id],
							Data.effectClipData[id], temp[EFT_X]
									+ (temp[EFT_TRANS] == 0 ? adx : adxDGX),
							temp[EFT_Y] + ady, curIndex, trans == 0 ? false
									: true, (byte) 2, drawLevel);
				}
				// 帧计时为空则获取动作帧间隔
				if (temp[EFT_FRAME] <= 0) {
					temp[EFT_FRAME] = Tools.getMotionValue(
							data[temp[EFT_INDEX]], 2);
				}
				if (--temp[EFT_FRAME] <= 0) {
					temp[EFT_INDEX]++;
					// Using the max makes the whole motion play even when EFT_TIME is shorter; the
					// default time of 0 ends at the motion length.
					if (temp[EFT_INDEX] >= Math.max(temp[EFT_TIME],
							data.length)) {
						i = sub(temp, i);
					}
				}
			}
		}
	}

	// 以默认参数添加特效
	public static void addEffect(int x, int y, int id, int trans, int lv) {
		// Defaults are one play, delete flag -1, no delay and time 0.
		addEffect(x, y, id, trans, lv, 1, -1, 0, 0);
	}

	/**
	 * 添加特效
	 * 
	 * @param x
	 *            屏幕x
	 * @param y
	 *            屏幕y
	 * @param id
	 *            特效ID
	 * @param trans
	 *            镜像
	 * @param lv
	 *            图层
	 * @param dellFlag
	 *            删除标记
	 */

	public static void addEffect(int x, int y, int id, int trans, int lv,
			int count, int dellFlag, int delay, int time) {
		// Ids 42 and 41 stand for motion 1 of types 23 and 25, and ids 35 to 38 become motions 1
		// to 4 of type 34; for example, id 37 gives type 34, motion 3.
		int motion = 0;
		if (id == 42) {
			motion = 1;
			id = 23;
		}
		if (id == 41) {
			motion = 1;
			id = 25;
		}
		if (id > 34 && id < 39) {
			motion = id - 34;
			id = 34;
		}

		// A failed load is only printed and the record is still added; drawEffect then drops it
		// when getImage returns null.
		try {
			Tools.loadRepeatImages(3, id);
		} catch (IOException e) {
			e.printStackTrace();
		}
		EffectV.add(new int[] { x, y, 0, id, trans, lv, 0, count, dellFlag,
				delay, time, motion });
	}

	/**
	 * 删除特效
	 * 
	 * @param flag
	 *            删除标号
	 */
	public static void removeEff(int flag) {
		// Walking backwards keeps indices valid after each removal, so adjacent matches are all
		// removed.
		for (int i = EffectV.size() - 1; i >= 0; i--) {
			if (EffectV.get(i)[EFT_DELFLAG] == flag) {
				EffectV.remove(i);
			}
		}
	}

	// GROUP
	public static void addEffectGroup(int x, int y, int type, int trans, int lv) {
		EffectGroupV.add(new int[] { x, y, 0, type, trans, lv });
	}

	public static void runEffectGroup() {
		for (int i = 0; i < EffectGroupV.size(); i++) {
			int[] temp = EffectGroupV.get(i);
			// Rows are [order, frameTime, params...]; every row whose frameTime equals the group's
			// counter fires on this call, so several rows may share a frame.
			short[][] es = Data.effectGroupScript[temp[3]];
			boolean isMir = (temp[4] == 1 ? true : false);
			int drawLevel = temp[5];
			for (int j = 0; j < es.length; j++) {
				int order = es[j][0];
				int frameTime = es[j][1];
				if (temp[2] == frameTime) {
					switch (order) {
					case EG_ADDCOMEFT:// 添加特效
					{
						int eftType = es[j][2];
						// A mirrored group negates the row's x offset and XORs the row's mirror
						// flag, reflecting its effects around the group origin.
						int addx = temp[0] + es[j][3] * (isMir ? -1 : 1);
						int addy = temp[1] + es[j][4];
						boolean mir = ((es[j][5] == 1 ? true : false) ^ isMir);
						int dl = es[j][6] + drawLevel;
						addEffect(addx, addy, eftType, (mir ? 1 : 0), dl);
						break;
					}
					case EG_ADDSPEEFT:// 添加带参数特效
					{
						int eftSpeType = es[j][2];
						int speAddx = temp[0] + es[j][3] * (isMir ? -1 : 1);
						int speAddy = temp[1] + es[j][4];
						boolean speMir = ((es[j][5] == 1 ? true : false) ^ isMir);
						int speDl = es[j][6] + drawLevel;
						final int count = es[j][7];
						final int flag = es[j][8];
						final int delay = es[j][9];
						final int cycle = es[j][10];
						addEffect(speAddx, speAddy, eftSpeType,
								(speMir ? 1 : 0), speDl, count, flag, delay,
								cycle);
						break;
					}
					case EG_ADDGRAIN:// 起屏幕粒子
						break;
					case EG_REMOVEEFT:// 删除指定标记特效
					{
						removeEff(es[j][2]);
						break;
					}
					case EG_REMOVEGRAIN:// 去屏幕粒子
						break;
					case EG_BLINK:// 屏幕闪光
					{
						// Column 3 is passed as the first argument and column 2 as the second.
						Engine.setScreenFlash(es[j][3], es[j][2]);
						break;
					}
					case EG_SHANKE:// 震屏
					{
						Engine.shakeTime = es[j][2];
						Engine.shakeWave = es[j][3];
						break;
					}
					case EG_END:// 特效组结束
					{
						// Stepping i back keeps the next group from being skipped after the
						// removal.
						EffectGroupV.remove(i);
						i--;
						break;
					}
					default:
						break;
					}
				}
			}
			// The counter rises by one per call, and rows fire only on an exact match, so a row
			// whose time has already passed never runs.
			temp[2]++;
		}
	}
}
