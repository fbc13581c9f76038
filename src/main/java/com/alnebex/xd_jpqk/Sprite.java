/*
 * Moves and draws one map character that has a pixel position (x, y), a tile-aligned logical
 * position (ax, ay) and a state machine of motion states whose frames come from the Data tables.
 * Each run() call is one tick: it updates flashing, step and waypoint tracking, then findPath(),
 * move() and spriteAI(). Commands such as setStates and setDir only fill the next* fields, and
 * move() copies them into the current fields when the sprite sits exactly on a tile. Script
 * commands report completion through finish() to the Event registered by sender(). The static
 * helpers drive timed transitions of sprite 0 with the countdowns addWait and flyWait.
 */
package com.alnebex.xd_jpqk;

import android.util.Log;

public class Sprite {
	Engine engine;

	/**
	 * Waypoints as {x, y} pixel pairs, built by setNextPoint or setPath and walked through by
	 * toStep.
	 */
	short[][] path;
	/**
	 * Passed back to event.setEnd when finish() completes the pending command.
	 */
	short pathIndex;

	/**
	 * 1 walks randomly out and back, 2 loops along path, and any other value runs no AI in
	 * spriteAI().
	 */
	byte aiMode;
	byte jumpIndex;
	byte smokeIndex;
	/**
	 * Ticks left before an aiMode 1 sprite picks its next walk; reloaded with Tools.nextInt(20,
	 * 40).
	 */
	byte walkTime;
	byte toStep;
	
	/**
	 * Frame count of the motion row last passed to setMotionVaules; move() wraps index back to 0
	 * at this value.
	 */
	private int motionLen;

	/**
	 * Set by ctrlRelease; move() stops a walking sprite when it next reaches a tile boundary while
	 * this is set.
	 */
	boolean keyIsRelease;
	/**
	 * Blocks key control in ctrl() while a scripted action, jump or wait runs; cleared when that
	 * action ends.
	 */
	boolean isAction;
	boolean autoMove;
	boolean isFullTile;
	boolean isPass;
	/**
	 * Result of the last roleMove; while false the pixel position does not advance toward ax, ay.
	 */
	boolean canPass;
	boolean isSmoke;
	boolean isInBase = true;
	/**
	 * 0 draws no shadow, 1 draws an ellipse and 6 draws the animated shadow image.
	 */
	int isDrawShandow;

	int accId = -1;
	int payId = -1;
	int ID;
	int faceID = -1;
	int faceIndex;
	int taskID = -1;

	/**
	 * Ticks left on the current animation frame; 0 or less makes setMotionVaules reload it.
	 */
	byte frameTimes = 0;

	/**
	 * Index into every Data.sprite* table and image id in group 10; -1 makes paint() draw nothing.
	 */
	short modle;

	/**
	 * Pending values that move() copies into speed, dir and faceDir only when the sprite is
	 * tile-aligned.
	 */
	int nextSpeed;
	int nextDir;
	int nextFaceDir;

	/**
	 * Mirror flag for drawing: 0 plain, nonzero flipped.
	 */
	byte trans;

	/**
	 * Ticks that roleWait keeps the sprite in ST_STOP before calling finish().
	 */
	int waitTime;

	private static final byte CORTILE = 1;
	public static final byte M_CURINDEX = 0; // 当前显示
	public static final byte M_TRANS = 1; // 镜像翻转
	public static final byte M_FRAMETIMES = 2; // 停留
	public static final byte M_ADJUSTX = 3; // 水平坐标修正
	public static final byte M_ADJUSTXDGX = 4; // 水平镜像坐标修正
	public static final byte M_ADJUSTY = 5; // 垂直坐标修正

	public static final byte M_ADJUSTYDGX = 6; // 垂直镜像坐标修正

	private boolean lastMir; // 上一次朝向

	/**
	 * ST_MOVE and ST_STOP are generic; move() turns them into rows 0 to 5 by faceDir, and the
	 * remaining states index the motion table directly.
	 */
	public static final byte ST_MOVE = -2;// 走路
	public static final byte ST_STOP = -1;// 待机
	public static final byte ST_STOPDOWN = 0;// 待机下
	public static final byte ST_STOPUP = 1;// 待机上
	public static final byte ST_STOPLEFT = 2;// 待机左
	public static final byte ST_MOVEDOWN = 3;// 走路下
	public static final byte ST_MOVEUP = 4;// 走路上
	public static final byte ST_MOVELEFT = 5;// 走路左
	public static final byte ST_INCURE = 6;
	public static final byte ST_DEAD = 7;// 死亡
	public static final byte ST_MAGIC1 = 8;// 功能1
	public static final byte ST_MAGIC2 = 9;// 功能2
	public static final byte ST_WAKEUP = 10;// 起床
	public static final byte ST_HIDE = 11;// 睡躺
	public static final byte ST_HIDESLEEP = 12;// 睡觉
	public static final byte ST_SLEEP = 13;// 打坐
	public static final byte ST_JUMP = 14;// 跳跃
	public static final byte ST_SIT = 15;// 坐

	public static final byte DIR_UP = 0;
	public static final byte DIR_RIGHT = 1;
	public static final byte DIR_DOWN = 2;
	public static final byte DIR_LEFT = 3;

	boolean isStep;

	short w = 16, h = 16;
	/**
	 * Tiles still to walk for step(); move() decrements it at each tile boundary.
	 */
	int steps;

	/**
	 * x, y is the drawn pixel position and ax, ay the tile being moved to; when aligned x == ax
	 * and y == ay + offY. sx, sy are rebuilt by every move() call.
	 */
	int x, y, ax, ay, sx, sy;
	byte curIndex, curStates;
	byte nextStates;

	int dir, mx = 0, my = 0;

	int faceDir;

	/**
	 * Current frame within the active motion row.
	 */
	int index;

	/**
	 * Divisor of the tile width giving pixels per advance: with a 16-pixel tile, speed 4 gives
	 * STEP 4, so four advances per tile.
	 */
	int speed;
	int high;
	public static final byte posY = -4;

	/**
	 * Ticks each walking frame lasts, taken from Freq.
	 */
	int frequency;
	boolean visible = true;

	Event event;
	static final int offY = 1;
	/**
	 * While flashTime counts down, run() toggles visibility depending on flashTime / flashFreq.
	 */
	short flashTime;
	short flashFreq;
	String name;

	/**
	 * Set by the 9 key from GMessage.canSendAgian(3); gates flying when scriptVar[21] is 1.
	 */
	static boolean openYuJian;
	/**
	 * One row per faceID listing head-frame numbers; drawFace plays a row once and then clears the
	 * face.
	 */
	static byte[][] faceMotion = new byte[][] {
			{ 0, 1, 2, 3, 17, 18, 17, 18, 17, 18 },
			{ 0, 1, 2, 3, 21, 22, 21, 22, 21, 22 },
			{ 0, 1, 2, 3, 6, 7, 6, 7, 6, 7 },
			{ 0, 1, 2, 3, 8, 9, 8, 9, 8, 9 },
			{ 0, 1, 2, 3, 10, 11, 12, 13, 14 },
			{ 0, 1, 2, 3, 15, 15, 16, 15, 16, 15, 16 },
			{ 0, 1, 2, 3, 19, 20, 19, 20, 19, 20 },
			{ 0, 1, 2, 3, 34, 35, 36, 35, 36, 35, 36 },
			{ 0, 1, 2, 3, 28, 29, 30, 31, 32, 33 },
			{ 0, 1, 2, 3, 37, 37, 38, 38, 39, 39 },
			{ 0, 1, 2, 3, 26, 27, 26, 27, 26, 27 },
			{ 0, 1, 2, 3, 40, 41, 40, 41, 40, 41 },
			{ 0, 1, 2, 3, 4, 5, 4, 5, 4, 5 },
			{ 0, 1, 2, 3, 23, 24, 25, 23, 24, 25 },
			{ 0, 1, 2, 0, 1, 2, 0, 1, 2 },
			{ 3, 4, 5, 3, 4, 5, 3, 4, 5 } };

	byte[] [] imgDatface={ {0,0,21,19},
			                 {21,0,21,19},
			                 {42,0,21,19}};
	
	byte[] [] imgDatface1={ {0,0,33,64},
            {33,0,33,64},
            {66,0,33,64}};

	
	byte[] [] imgDatface2={ {0,0,48,32},
			                 {0,32,48,32},
			                 {0,64,48,32}};
	
	/**
	 * Vertical offsets added to sy on each of the five ticks of ST_JUMP.
	 */
	static byte[] jumpY = { 0, -4, -8, -4, 0 };
	/**
	 * Countdown of the addition transition; 0 means idle.
	 */
	static int addWait;
	/**
	 * Positive values count down a take-off, negative values count up a landing, 0 is idle.
	 */
	static int flyWait;
	
	/**
	 * When set, paint() orders sprites by 2000 - modle instead of by y.
	 */
	static boolean highLv;
	public Sprite(Engine engine, int ID) {
		// The cast to byte makes IDs above 127 wrap to negative values.
		this.ID = (byte) ID;
		this.engine = engine;
	}

	/**
	 * Each dat entry is resolved through Variable; dat[5] is an array of model, x, y, width,
	 * height and direction.
	 */
	public void init(short[] dat) {
		name = Variable.getString(dat[0], Script.exp);
		visible = Variable.getBool(dat[1], Script.exp);
		aiMode = (byte) Variable.getInt(dat[2], Script.exp, Script.bInt);
		isPass = Variable.getBool(dat[3], Script.exp);
		isDrawShandow = Variable.getInt(dat[4], Script.exp, Script.bInt);
		short[] pos = Variable.getArray(dat[5], Script.array);
		modle = pos[0];
		// 左右人物起始坐标x值修订
		x = pos[1] - (modle == 24 ? 32 : 0);
		// Moves y up by the height and down one tile: pos[2] 100 with height 32 gives y 84.
		y = pos[2] - (pos[4]) + 16;
		w = pos[3];
		h = pos[4];
		dir = nextDir = faceDir = nextFaceDir = pos[5];
		// Must follow the x and y assignments so the logical position starts aligned with the
		// pixel one.
		this.setAXY();
		curStates = nextStates = ST_STOP;
		index = 0;
		frameTimes = 0;
		toStep = 0;
		path = null;
		nextSpeed = speed = 4;
		frequency = 1;
		Log.v("init", "modle == " + modle);
	}

	public void setAXY() {
		ax = x;
		ay = y - 1;
	}

	public void ctrl(int keyCode) {
		// Input is ignored while the sprite walks waypoints, performs an action or steps;
		// direction keys only request ST_MOVE and store the direction in toDir.
		if (!autoMove && !isAction && !isStep)
			switch (keyCode) {
			// 右方向键 / 数字键6
			case GCanvas.KEY_RIGHT:
			case GCanvas.KEY_6:
				setStates(ST_MOVE);
				toDir = DIR_RIGHT;
				// Clearing keyIsRelease keeps the walk going until ctrlRelease is called.
				resetKey();
				break;
			// 左方向键 / 数字键4
			case GCanvas.KEY_LEFT:
			case GCanvas.KEY_4:
				setStates(ST_MOVE);
				toDir = DIR_LEFT;
				resetKey();
				break;
			// 下方向键 / 数字键8
			case GCanvas.KEY_DOWN:
			case GCanvas.KEY_8:
				setStates(ST_MOVE);
				toDir = DIR_DOWN;
				resetKey();
				break;
			// 上方向键 / 数字键2
			case GCanvas.KEY_UP:
			case GCanvas.KEY_2:
				setStates(ST_MOVE);
				toDir = DIR_UP;
				resetKey();
				break;
			// *键
			case GCanvas.KEY_STAR:
				// Builds the task list, prepares its display and switches the canvas to the quick
				// task screen.
				GameUI.task = Task.initTask(0);
				GameUI.upDateTaskDis();
				GameUI.updateActionDis(GCanvas.ST_TASKFAST);
				GameUI.slcM = 4;
				GCanvas.setST(GCanvas.ST_TASKFAST);
				break;
			// 数字键7
			case GCanvas.KEY_7:
				requestAddition();
				break;
			// 数字键9
			case GCanvas.KEY_9:
				// When not flying, take-off needs scriptVar[6] == 1, and if scriptVar[21] == 1 it
				// also needs openYuJian; otherwise an info message is shown.
				openYuJian = !GMessage.canSendAgian(3);
				if (!Engine.isYuJian) {
					if (Variable.scriptVar[6] == 1) {
						if (Variable.scriptVar[21] == 1) {
							if (openYuJian)
								toFlySword(true);
							else
								GCanvas.setInfo(new String[] { "请在商城中购买该功能" });
						} else
							toFlySword(true);
					} else
						GCanvas.setInfo(new String[] { "功能尚未开启！" });
				} else {
					// Landing is refused unless the current tile is runnable and free of other
					// sprites and decorations.
					if (!Engine.map.canRun(ax, ay)
							|| engine.hitSprite(ID, this.ax, ay, w, h) != -1
							|| Engine.map.hitDecorations(ax, ay, w, h) != -1)
						GCanvas.setInfo(new String[] { "无法降落！" });
					else
						toFlySword(false);
				}

				// Runs for every outcome so the key does not count as released.
				resetKey();
				break;
			}
	}

	/**
	 * Repeated requests are ignored while addWait runs; in rank 50 it restores saved position 1,
	 * elsewhere it saves that position, removes user control and starts a 25-tick countdown.
	 */
	public static void requestAddition() {
		if (addWait > 0)
			return;
		if (Variable.scriptVar[9] != 1) {
			GCanvas.setInfo(new String[] { "功能尚未开启！" });
		} else {
			if (Engine.gameRank == 50)
				Event.loadPos(1);
			else {
				if (Script.isUserCtrl)
					Script.isUserCtrl = false;
				addWait = 25;
				Event.savePos(1);
			}
		}
	}

	/**
	 * Called per tick: effects at 25, 20 and 8, and at 1 control is restored, the player is placed
	 * and rank 50 is entered. The decrement follows the switch, so case 25 runs on the first call
	 * after the request.
	 */
	public static void intoAddition() {
		if (addWait == 0)
			return;

		switch (addWait) {
		case 1:
			if (!Script.isUserCtrl)
				Script.isUserCtrl = true;
			Engine.setPlayXY(224, 256, 0, true);
			Engine.setRankEnd(50);
			break;
		case 8:
			Engine.sprite[0].visible = false;
			Effect.addEffect(Engine.sprite[0].x + 7, Engine.sprite[0].y - 10,
					11, 0, 1000);
			break;
		case 20:
			Effect.addEffect(Engine.sprite[0].x + 7, Engine.sprite[0].y - 25,
					30, 0, 1000);
			break;
		case 25:
			Effect.addEffect(Engine.sprite[0].x + 7, Engine.sprite[0].y - 4,
					9, 0, 1000);
			break;
		}

		if (addWait > 0)
			addWait--;
	}

	static void toFlySword(boolean isFly) {
		// A second request in the same direction while one is counting is ignored.
		if (isFly && flyWait > 0 || !isFly && flyWait < 0)
			return;
		if (Script.isUserCtrl) {
			Script.isUserCtrl = false;
			// Puts the player in the downward standing state while the transition plays.
			Engine.sprite[0].setStates(ST_STOPDOWN);
		}
		flyWait = isFly ? 20 : -20;
	}

	/**
	 * Take-off counts 20 down to 1, calling goYuJian at 1; landing counts -20 up to -1, calling
	 * stopYuJian at -1; at 0 nothing happens.
	 */
	static void flySwordFlash() {
		switch (flyWait) {
		case -20:
			Effect.addEffect(Engine.sprite[0].x + 7, Engine.sprite[0].y - 25,
					0, 0, 0x0408);
			break;
		case -10:
			Engine.sprite[0].visible = false;
			Effect.addEffect(Engine.sprite[0].x + 7, Engine.sprite[0].y - 10,
					39, 0, 1000);
			break;
		case -1:
			Script.isUserCtrl = true;
			Engine.sprite[0].visible = true;
			Engine.stopYuJian();
			break;
		case 1:
			Script.isUserCtrl = true;
			Engine.sprite[0].visible = true;
			Engine.goYuJian();
			break;
		case 10:
			Engine.sprite[0].visible = false;
			Effect.addEffect(Engine.sprite[0].x + 7, Engine.sprite[0].y - 10,
					11, 0, 1000);
			break;
		case 20:
			Effect.addEffect(Engine.sprite[0].x + 7, Engine.sprite[0].y - 10,
					0, 0, 0x0408);
			break;

		}
		if (flyWait > 0)
			flyWait--;
		else if (flyWait < 0)
			flyWait++;
	}

	/**
	 * When standing, index is reset so the walk starts from its first frame.
	 */
	public void resetKey() {
		keyIsRelease = false;
		if (curStates == ST_STOP)
			index = 0;
	}

	public void ctrlRelease() {
		if (Script.isUserCtrl)
			keyIsRelease = true;
	}

	// 获取当前状态的长度
	private int getMotionLength(byte st) {
		// A state without its own row falls back to the ST_STOPDOWN row length; a model without
		// motion data gives 0.
		return (Data.spriteMotionData[modle] == null ? 0
				: (Data.spriteMotionData[modle][st] == null ? (Data.spriteMotionData[modle][ST_STOPDOWN].length)
						: (Data.spriteMotionData[modle][st].length)));
	}

	// 获取当前索引quality属性的值
	private byte getMotinVaule(byte st, byte quality) {
		// For a missing state row the index wraps by the ST_STOPDOWN row length; model 24 reads
		// its ST_STOPLEFT row instead.
		if (Data.spriteMotionData[modle] == null)
			return 0;
		if (Data.spriteMotionData[modle][st] == null) {
			int temp = index % (Data.spriteMotionData[modle][ST_STOPDOWN].length);
			return modle == 24 ? (byte) Tools
					.getMotionValue(
							Data.spriteMotionData[modle][ST_STOPLEFT][temp],
							quality)
					: (byte) Tools
							.getMotionValue(
									Data.spriteMotionData[modle][ST_STOPDOWN][temp],
									quality);
		}
		// index must stay below this row's length, which move() keeps by wrapping at motionLen.
		return (byte) Tools.getMotionValue(
				Data.spriteMotionData[modle][st][index],
				quality);
	}

	/**
	 * Frame offsets are subtracted from sx, sy, and mirroring picks the mirrored x offset and
	 * inverts the trans bit.
	 */
	private void setMotionVaules(byte states, boolean mir) {
		curIndex = getMotinVaule(states, M_CURINDEX);
		sx += getMotinVaule(states, mir ? M_ADJUSTXDGX : M_ADJUSTX) * -1;
		sy += getMotinVaule(states, M_ADJUSTY) * -1;
		trans = (byte) (mir ? (getMotinVaule(states, M_TRANS) ^ 1)
				: getMotinVaule(states, M_TRANS));
		// The frame duration is only reloaded after it runs out: walking rows use frequency, other
		// rows use each frame's own duration.
		if (frameTimes <= 0) {
			switch (states) {
			case ST_MOVEDOWN:
			case ST_MOVEUP:
			case ST_MOVELEFT:
				frameTimes = (byte) frequency;
				break;
			default:
				frameTimes = getMotinVaule(states, M_FRAMETIMES);
				break;
			}
		}

		motionLen = getMotionLength(states);

	}

	public void run() {
		if (flashTime > 0) {
			// With flashFreq 2, flashTime 8 toggles (8/2 = 4, even) and 7 does not (3, odd),
			// giving a flicker that ends by calling finish().
			if (flashTime / flashFreq % 2 == 0)
				visible = !visible;
			flashTime--;
			if (flashTime == 0)
				finish();
		}
		if (isStep) {
			// A step command ends only once every tile is walked and the sprite sits on its tile,
			// then it faces faceDir again.
			if (steps == 0 && x == ax && y == ay + offY) {
				setStates(ST_STOP);
				isStep = false;
				nextDir = faceDir;
				finish();
			}
		} else if (autoMove)
			autoMove();

		findPath();

		move();

		spriteAI();
	}

	/**
	 * Only the sprite Engine.spriteIndex follows GCanvas.path, whose last entry is the next tile
	 * number. With mapSize[1] 20 and tile 45, the target is x 32, y 96; x is matched before y.
	 */
	public void findPath() {
		if (ID != Engine.spriteIndex || !GCanvas.findPath)
			return;
		setStates(ST_MOVE);
		final int v = Integer.parseInt(GCanvas.path.get(
				GCanvas.path.size() - 1).toString());
		final int toX = v / Map.mapSize[1] * 16;
		final int toY = v % Map.mapSize[1] * 16 + 16;
		if (x < toX)
			setDir(Sprite.DIR_RIGHT);
		else if (x > toX)
			setDir(Sprite.DIR_LEFT);
		else if (y < toY)
			setDir(Sprite.DIR_DOWN);
		else if (y > toY)
			setDir(Sprite.DIR_UP);
		else {

			// A reached tile is dropped and the next one is checked in the same tick; an empty
			// path stops the sprite and ends path finding.
			GCanvas.path.remove(GCanvas.path.size() - 1);
			if (GCanvas.path.size() == 0) {
				setStates(ST_STOP);
				GCanvas.findPath = false;
			} else
				findPath();
		}
	}

	public static void drawTarget() {
		if (GCanvas.findPath) {
			// gameTime / 2 % 3 cycles three marker images, each shown for two ticks.
			Tools.addImage(11, 124 + GCanvas.gameTime / 2 % 3, GCanvas.objX
					+ Map.tileWidth / 2 - 12, GCanvas.objY
					- Map.tileHight / 2 - 5 - 16, (byte) 4, (byte) 0, 20000);
		}
	}

	/**
	 * Heads to waypoint toStep, matching x first and then y; a reached waypoint advances toStep
	 * and re-checks at once, and after the last one the sprite stops and finish() runs.
	 */
	public void autoMove() {
		int toX = path[toStep][0];
		int toY = path[toStep][1];
		if (x < toX)
			setDir(Sprite.DIR_RIGHT);
		else if (x > toX)
			setDir(Sprite.DIR_LEFT);
		else if (y < toY)
			setDir(Sprite.DIR_DOWN);
		else if (y > toY)
			setDir(Sprite.DIR_UP);
		else if (++toStep >= path.length) {
			setStates(ST_STOP);
			autoMove = false;
			finish();
		} else
			autoMove();
	}

	byte toDir;

	public void move() {
		high = 0;
		sx = sy = 0;

		// 瓦片的对齐
		isFullTile = (x == ax && y == ay + offY);

		if (isFullTile) {

			if (curStates == ST_MOVE && keyIsRelease && !autoMove && !isStep) {
				setStates(ST_STOP);
				keyIsRelease = false;
				index = 0;
			}

			// A new state restarts its animation from frame 0.
			if (curStates != nextStates) {
				curStates = nextStates;
				frameTimes = 0;
				index = 0;
			}
			// The controlled player always walks at speed 2 under user control.
			if (Script.isUserCtrl && curStates == ST_MOVE && ID == Engine.spriteIndex)
				nextSpeed = speed = 2;
			dir = nextDir;
			faceDir = nextFaceDir;

			speed = nextSpeed;
		}

		// 逐步走状态
		STEP = Map.tileWidth / speed;
		switch (curStates) {
		case ST_MOVE:
			switch (faceDir) {
			case DIR_UP:
				setMotionVaules(ST_MOVEUP, false);
				break;
			case DIR_DOWN:
				setMotionVaules(ST_MOVEDOWN, false);
				break;
			case DIR_LEFT:
				setMotionVaules(ST_MOVELEFT, false);
				break;
			case DIR_RIGHT:
				setMotionVaules(ST_MOVELEFT, true);
			}
			mx = (dir == DIR_RIGHT ? 1 : dir == DIR_LEFT ? -1 : 0);
			my = (dir == DIR_DOWN ? 1 : dir == DIR_UP ? -1 : 0);
			if (isFullTile) {
				// At each tile boundary the next tile is reserved by moving ax, ay a whole tile if
				// canRun allows it; otherwise canPass stays false and the sprite walks in place.
				roleMove(mx * Map.tileWidth, my * Map.tileWidth);

				if (steps > 0)
					steps--;
			}
			// Pixels advance only when the frame time runs out, so frequency also sets walking
			// pace.
			if (--frameTimes <= 0) {
				if (canPass) {
					x += mx * STEP;
					y += my * STEP;
				}

				if (++index >= motionLen) {
					index = 0;
					frameTimes = 0;
				}
			}

			break;

		case ST_STOP:
			// 与NPC对话响应
			Event.talkWithNPC(x, y);
			switch (faceDir) {
			case DIR_UP:
				setMotionVaules(ST_STOPUP, false);
				break;
			case DIR_DOWN:
				setMotionVaules(ST_STOPDOWN, false);
				break;
			case DIR_LEFT:
				setMotionVaules(ST_STOPLEFT, false);
				break;
			case DIR_RIGHT:
				setMotionVaules(ST_STOPLEFT, true);
			}

			keyIsRelease = false;

			if (--frameTimes <= 0) {
				if (++index >= (motionLen)) {
					index = 0;
					frameTimes = 0;
				}

			}

			// Only a roleWait sets waitTime, so only that wait ends with finish() here.
			if (waitTime > 0 && --waitTime == 0) {
				isAction = false;
				finish();
			}
			break;

		case ST_JUMP:
			// The jump reuses the first standing frame and only adds jumpY offsets, so it lasts
			// exactly five ticks.
			index = 0;
			switch (faceDir) {
			case DIR_UP:
				setMotionVaules(ST_STOPUP, false);
				break;
			case DIR_DOWN:
				setMotionVaules(ST_STOPDOWN, false);
				break;
			case DIR_LEFT:
				setMotionVaules(ST_STOPLEFT, false);
				break;
			case DIR_RIGHT:
				setMotionVaules(ST_STOPLEFT, true);
			}
			sy += jumpY[jumpIndex];
			if (++jumpIndex >= jumpY.length) {
				jumpIndex = 0;
				setStates(ST_STOP);
				finish();
				isAction = false;
			}
			break;
		default:
			// Other states play their row once per cycle; if started by showAction, the end of the
			// first cycle calls finish().
			setMotionVaules(curStates, faceDir == DIR_RIGHT);
			if (--frameTimes <= 0) {
				if (++index >= (motionLen)) {
					index = 0;
					frameTimes = 0;
					if (isAction) {
						finish();
						isAction = false;
					}

				}
			}
			break;
		}



		// Turns the frame offsets into a screen position: horizontal centre of the sprite and y
		// shifted by posY.
		sx += x + w / 2;
		sy += y + posY;
	}

	void spriteAI() {
		switch (aiMode) {
		case 1:
			// Out-walk picks a direction with Tools.nextInt(3) and steps two tiles; the next walk
			// uses dir ^ 2 (up 0 and down 2, right 1 and left 3) to return.
			if (--walkTime <= 0) {
				if (isInBase) {
					setDir(Tools.nextInt(new byte[] { 0, 2, 3, 1 }.length - 1));
					step(false, 2);
					isInBase = false;
				} else {
					setDir(dir ^ 2);
					step(false, 2);
					isInBase = true;
				}
				walkTime = (byte) Tools.nextInt(20, 40);
			}
			break;

		case 2:// 路径移动
		{
			// Without a path the sprite shuttles between its position and a point 10 pixels to the
			// right.
			if (path == null)
				path = new short[][] { { (short) x, (short) y },
						{ (short) (x + 10), (short) y } };
			int toX = path[toStep][0];
			int toY = path[toStep][1];
			if (x < toX)
				setDir(Sprite.DIR_RIGHT);
			else if (x > toX)
				setDir(Sprite.DIR_LEFT);
			else if (y < toY)
				setDir(Sprite.DIR_DOWN);
			else if (y > toY)
				setDir(Sprite.DIR_UP);
			else {
				setStates(ST_STOP);
				// The waypoint index wraps, so the path is looped forever.
				toStep = (byte) ((toStep + 1) % path.length);
			}
			// setStates only records nextStates, and move() applies it at the next tile boundary.
			if (curStates != ST_MOVE)
				setStates(ST_MOVE);
		}
			break;
		}
	}

	void drawShandow() {
		if (modle == 24 || modle == 20)
			return;

		switch (isDrawShandow) {
		case 1:
			Engine.drawShandow(x + w/2, y +posY-4+4, 16, 8, 0xff000000, y+1000);
			break;
		case 6:
			final byte[][] shandowClip = { { 0, 0, 19, 13 },
					{ 0, 13, 19, 13 }, { 19, 13, 19, 13 }, { 19, 0, 19, 13 } };
			// gameTime % 8 / 2 picks one of four clips, each for two ticks.
			Tools.addImage(9, 16, x + w / 2 - 9, y - 13,
					shandowClip[GCanvas.gameTime % 8 / 2], (byte) 0, (byte)0,
					y + 1000);
			break;
		}
	}

	public void paint() {
		if (!visible || modle == -1)
			return;
		boolean notdraw1 = false,notdraw2 = false, notdraw3 = false, notdraw4 = false;
		// Certain models, and some of them in particular states, skip their shadow.
		if (isDrawShandow != 0) {
			if(modle == 20 || modle == 23 || modle == 25 || modle == 35)
				notdraw1 = true;
			if(modle == 0 && curStates == ST_DEAD)
				notdraw2 = true;
			if(modle == 5 && curStates == ST_INCURE)
				notdraw3 = true;
			if(modle == 6 && curStates == ST_INCURE)
				notdraw4 = true;
			if(!notdraw1 && !notdraw2 && !notdraw3 && !notdraw4)
				drawShandow();
		}

		// Sort depth grows with y unless highLv is set; models 21, 26 and 27 to 32 get fixed high
		// depths.
		int drawLv = (highLv) ? (2000 - modle) : (y + 1000);
		if (modle == 21 || modle == 26)
			drawLv = 3003;
		else if (modle > 26 && modle < 33)
			drawLv = 3000;
		// Models without clip data draw the whole image, centred when they also have no motion
		// data; clips without frame data draw clip curIndex; otherwise a composed frame is drawn.
		if (Data.spriteClipData[modle] == null) {
			if (Data.spriteMotionData[modle] == null)
				Tools.addImage(
						10,
						this.modle,
						x + w / 2
								- Tools.getImage(10,
										this.modle).getWidth() / 2,
						y + posY, (byte) 2, (byte) 0, drawLv);
			else
				Tools.addImage(
						10
						, this.modle, sx, sy, (byte) 2, (byte) 0, drawLv);
		} else if (Data.spriteFrameData[modle] == null)
			Tools.addImage(10, this.modle, sx, sy,
					Data.spriteClipData[this.modle][this.curIndex], (byte) 2,
					trans == 0 ? (byte) 0 : (byte) 1,
					drawLv);
		else
			Tools.addFrame(10, modle, Data.spriteFrameData[modle],
					Data.spriteClipData[this.modle], sx, (modle == 21)?(sy-10):sy, this.curIndex, trans != 0,
					(byte) 2, drawLv);
		// Face, task marker and smoke are drawn after the body, with their own depth values.
		drawFace(x-7, y-40, y+5000);
		drawTask(x-5, y-40, 5000);
		drawSmoke(x, y, y+1000);
	}
	
	
	public void showFace(int face){
		// Face -4 finishes the pending event right away and shows no face.
		if(face == -4){
			finish();
			face = -1;
		}
		faceID = face;
		// Restarts the face animation from its first frame.
		faceIndex = 0;
	}
	public void drawFace(int x,int y,int lev){
		if(faceID != -1){
			// Faces 14 and 15 use head set 1, shifting position with faceIndex % 3; others use
			// head set 0.
			if(faceID == 15 || faceID == 14){
				int[] setOffX = {10,15,40};
				int[] setOffY = {20,14,0};
				
				Tools.addFrame(12, 1, Data.headFrameData[1],Data.headClipData[1],x-setOffX[faceIndex%3], y-setOffY[faceIndex%3], faceMotion[faceID][faceIndex], false, (byte)2, lev);	
			}else{
				Tools.addFrame(12, 0, Data.headFrameData[0],Data.headClipData[0],x,y,faceMotion[faceID][faceIndex], false, (byte)2, lev);	
			}
			
			// Advancing only on even gameTime shows each face frame for two ticks; the end of the
			// row clears the face and calls finish().
			if(GCanvas.gameTime % 2 == 0)
				faceIndex++;
			if(faceIndex >= faceMotion[faceID].length){
				faceIndex = 0;
				faceID = -1;
				finish();
			}
		}
		
	}
	
	public void showTask(int accID,int payID,int task){
		accId = accID;
		payId = payID;
		taskID = task;
	}

	public void drawTask(int x,int y,int lev){
		// Out-of-range ids and status 2 or more draw no marker.
		if(taskID < 0 || taskID >= Engine.task.length)
			return;
		int taskStatus = Engine.task[taskID].status;
		if(taskStatus >= 2)
			return;
		if(accId == payId){
			drawSoloTask(taskStatus, x, y, lev);
		}else
			drawUtilTask(taskStatus, x, y, lev);
	}
	
	private void drawUtilTask(int taskStatus,int x,int y,int lev) {
		// gameTime % 4 / 2 is 0 on two ticks out of four, so the marker bobs one pixel; the source
		// column depends on whether this sprite is payId.
		if(ID != payId)
			Tools.addImage(9, 2, x, y+2+(GCanvas.gameTime%4/2 == 0?1:0), 0, taskStatus*18, 29, 18, (byte)2, (byte)0, lev);	
		else
			Tools.addImage(9, 2, x, y+2+(GCanvas.gameTime%4/2 == 0?1:0), 29, (taskStatus-1)*18, 29, 18, (byte)2, (byte)0, lev);	
	}

	private void drawSoloTask(int taskStatus,int x,int y,int lev) {
		final  byte[] [] imgDat={ {0,0,29,18},
               {29,0,29,18},
               {29,0,29,18}};
		// taskStatus is below 2 here, so only the first two rows of imgDat are read.
		Tools.addImage(9, 2, x, y+2+(GCanvas.gameTime%4/2 == 0?1:0), imgDat[taskStatus], (byte)2, (byte)0, lev);
	}

	public void drawSmoke(int x,int y,int lev){
		if(isSmoke){
			final  byte[] [] imgDat={ {0,0,20,23},
		                 {20,0,19,23},
		                 {39,0,23,23},
		                 {62,0,27,23}};
			
			byte trans = 0;
			byte anchor = 8;
			switch (faceDir) {
			case DIR_LEFT:
				trans = 1;
				anchor = 2;
				x += 15;
				break;
			case DIR_RIGHT:

				break;

			case DIR_DOWN:

				break;

			case DIR_UP:

				break;
			}
			// smokeIndex / 2 shows each of the four clips for two ticks; facing left mirrors the
			// image and shifts it 15 pixels.
			Tools.addImage(1, 4, x+1, y-2, imgDat[smokeIndex/2], anchor, trans, lev);
			smokeIndex++;
			if(smokeIndex/2>=imgDat.length)
				smokeIndex = 0;
		}
		
	}
	/**
	 * Returns the logical tile position; getY adds offY so the value compares directly with y.
	 */
	public int getX() {
		return ax;
	}

	public int getY() {
		return ay + offY;
	}

	int STEP;

	/**
	 * Moves the logical position by a whole tile only when the target is free; canPass tells
	 * move() whether to animate pixels toward it.
	 */
	public void roleMove(int mx, int my) {
		int dx = ax + mx;
		int dy = ay + my;
		if (canRun(dx, dy)) {
			ax += mx;
			ay += my;
			canPass = true;
		} else {
			canPass = false;
		}
	}

	public boolean canRun(int x, int y) {
		Map map = Engine.map;
		// Player-driven sprites check the map, other sprites and decorations; model 21 only asks
		// map.canRun1, and other waypoint-walking sprites are never blocked.
		if (!autoMove && modle != 21)
			return map.canRun(x, y)
					&& engine.hitSprite(ID, x, y, w, h) == -1
					&& map.hitDecorations(x, y, w, h) == -1;
		if (modle == 21)
			return map.canRun1(x, y);
		else
			return true;
	}

	int checkCanRun(int toX, int toY, int px, int py) {
		// The loop runs once: it returns 1 when the offset tile is free and Integer.MAX_VALUE
		// otherwise.
		for (int i = 1; i <= 1; i++)
			if (canRun(toX + px * i, toY + py * i))
				return i;
		return Integer.MAX_VALUE;
	}

	boolean checkCanRunTo(int px, int py, int time) {
		// Checks at most one tile away from ax, ay; a time of 0 or less checks nothing and returns
		// true.
		for (int i = 1; i <= Math.min(time, 1); i++)
			if (!canRun(ax + px * i, ay + py * i))
				return false;
		return true;
	}

	byte moveCorrect(byte dir) {
		byte px = (byte) (dir == DIR_RIGHT ? 1 : dir == DIR_LEFT ? -1 : 0);
		byte py = (byte) (dir == DIR_DOWN ? 1 : dir == DIR_UP ? -1 : 0);

		int toX = ax + px * Map.tileWidth;
		int toY = ay + py * Map.tileHight;

		// Sidestepping is tried only when the tile ahead is blocked by something other than a
		// sprite. Moving right with only the upper side free gives time1 1 and time2 MAX_VALUE, so
		// dir becomes DIR_UP; when both sides are free neither branch applies.
		if (!canRun(toX, toY)
				&& engine.hitSprite(ID, toX, toY, w, h) == -1) {
			int time1, time2;

			switch (dir) {
			case DIR_LEFT:
			case DIR_RIGHT:
				time1 = checkCanRun(toX, toY, 0, -Map.tileWidth);
				time2 = checkCanRun(toX, toY, 0, Map.tileWidth);
				if (time1 < time2 && checkCanRunTo(0, -Map.tileWidth, time1)
						|| time1 > time2 && time1 <= 1
						&& checkCanRunTo(0, -Map.tileWidth, time1)
						&& !checkCanRunTo(0, Map.tileWidth, time2))
					dir = DIR_UP;
				else if (time2 < time1 && checkCanRunTo(0, Map.tileWidth, time2)
						|| time1 < time2 && time2 <= 1
						&& checkCanRunTo(0, Map.tileWidth, time2)
						&& !checkCanRunTo(0, -Map.tileWidth, time1))
					dir = DIR_DOWN;
				break;
			case DIR_UP:
			case DIR_DOWN:
				time1 = checkCanRun(toX, toY, -Map.tileWidth, 0);
				time2 = checkCanRun(toX, toY, Map.tileWidth, 0);
				if (time1 < time2 && checkCanRunTo(-Map.tileWidth, 0, time1)
						|| time1 > time2 && time1 <= 1
						&& checkCanRunTo(-Map.tileWidth, 0, time1)
						&& !checkCanRunTo(Map.tileWidth, 0, time2))
					dir = DIR_LEFT;
				else if (time2 < time1 && checkCanRunTo(Map.tileWidth, 0, time2)
						|| time1 < time2 && time2 <= 1
						&& checkCanRunTo(Map.tileWidth, 0, time2)
						&& !checkCanRunTo(-Map.tileWidth, 0, time1))
					dir = DIR_RIGHT;
			}
		}
		return dir;
	}

	public void sender(Event e, short pathIndex) {
		event = e;
		this.pathIndex = pathIndex;
	}

	/**
	 * Reports completion once and clears the event, so later calls do nothing until sender()
	 * registers a new one.
	 */
	public void finish() {
		if (event != null) {
			event.setEnd(pathIndex);
			event = null;
		}
	}

	public void setNextPoint(short[] dat) {
		// dat holds flat x, y pairs; an odd final value is dropped.
		path = new short[dat.length / 2][2];
		for (int i = 0; i < path.length; i++) {
			path[i][0] = dat[i * 2];
			path[i][1] = dat[i * 2 + 1];
		}
		toStep = 0;
		setStates(ST_MOVE);
		autoMove = true;
	}

	public void step(boolean back, int steps) {
		// Backing up reverses the direction: (dir + 2) % 4 turns right (1) into left (3).
		if (back)
			nextDir = (dir + 2) % 4;
		this.steps = steps;
		setStates(ST_MOVE);
		isStep = true;
	}

	public void showAction(int state) {
		isAction = true;
		setStates(state);
	}

	public void roleWait(int time) {
		isAction = true;
		waitTime = time;
		setStates(ST_STOP);
	}

	public void changeSpeed(int lev) {
		// Takes effect at the next tile boundary through nextSpeed; higher levels mean a smaller
		// divisor and larger steps.
		if (lev < speeds.length)
			nextSpeed = speeds[lev];
	}

	static byte[] speeds = { 16, 8, 4, 2, 1 };

	/**
	 * Level 0 shows each walking frame for 5 ticks, level 4 for 1 tick.
	 */
	static byte[] Freq = { 5, 4, 3, 2, 1 };

	public void changeFreq(int lev) {
		if (lev < Freq.length)
			frequency = Freq[lev];
	}

	void changeModle(int moudle) {
		this.modle = (short) moudle;
	}

	public void setVisible(int x, int y, int dir) {
		visible = true;
		this.x = x;
		this.y = y;
		this.dir = nextFaceDir = nextDir = faceDir = dir;
		// Re-aligns ax, ay to the new pixel position so the sprite counts as sitting on a tile.
		this.setAXY();
	}

	public void show(boolean show) {
		visible = show;
	}

	void setPath(short[] dat) {
		// Switches the sprite to looping path AI starting at the first waypoint.
		aiMode = 2;
		path = new short[dat.length / 2][2];
		for (int i = 0; i < path.length; i++) {
			path[i][0] = dat[i * 2];
			path[i][1] = dat[i * 2 + 1];
		}
		toStep = 0;
	}

	public void setDir(int nextDir) {
		this.nextFaceDir = this.nextDir = nextDir;
	}

	public void setStates(int nextStates) {
		// Stored as a byte and applied by move() only when the sprite is tile-aligned.
		this.nextStates = (byte) nextStates;
	}
}
