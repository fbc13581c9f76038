/*
 * Loads a layered tile map and its decoration list from packed data files and renders them around
 * a scroll offset held in static fields. Tiles of every layer are painted into an off-screen
 * bitmap that wraps both ways and is refreshed only for tile rows and columns newly in view; it is
 * blitted straight to the canvas, while overlay tiles, decorations, CG images, weather and a task
 * marker are queued through Tools with numeric draw levels. Callers run init with script data,
 * then initMap, then setMap each frame; moveSrceen reports arrival to an Event stored by sender.
 */
package com.alnebex.xd_jpqk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public final class Map {
	// 地图中层数
	static int layer;

	/**
	 * Reset to 0 by removeCG when the last entry using a CG image is removed and that image is
	 * unloaded.
	 */
	static byte CGAdd;// 人物是否可添加CG
	// 每一层地图中的数据
	static byte[][] mData;
	// 每一层的属性
	static short[][] mProperties;
	// 每一层地图中的对象名称
	static String[][] mName;
	// 地图宽高
	static int[] mapSize = new int[2];

	/**
	 * Horizontal offset of the cloud from posX; initWeather(2) sets it to -204 and drawCloud grows
	 * it by wSpeed each frame until it is clamped at 640.
	 */
	static int cloudStartX;

	static int curMusic;

	// 屏幕每次移动的距离
	public static byte SCEEN_MOVE = 10;
	/**
	 * Pixel size derived in loadMapDat as mapSize times tile size; adjustScreen clamps the scroll
	 * offset against it.
	 */
	static int mapW;// 地图总宽度
	static int mapH;// 地图总高度
	/**
	 * Screen point where the followed position is placed: initMap sets adjustX to half the screen
	 * width and adjustY to half the height plus 20, so the target sits 20 pixels below the centre.
	 */
	int adjustX;// 屏幕调整的x坐标
	int adjustY;// 屏幕调整的y坐标

	// 屏幕宽高
	static int screenWidth;
	static int screenHeight;
	// 地图偏移量
	static int setOffX;
	/**
	 * setOffX/setOffY give the map pixel shown at the screen's top-left; they go negative when the
	 * map is smaller than the screen so it is centred.
	 */
	static int setOffY;

	/**
	 * While true, moveSrceen tests after each step whether the clamped target is reached, then
	 * clears this flag and calls finish.
	 */
	static boolean isMoveScreen;/* 判断屏幕是否在移动屏幕 */
	/**
	 * Event whose path step is ended by finish; null when nothing is waiting.
	 */
	Event event;
	short pathIndex;

	/**
	 * Compared with infoMapId for the task marker; the value 0 also selects the full-screen
	 * foreground in drawMapFG and the instant map-name placement.
	 */
	byte mapID;
	String mapName;
	String fileName;
	/**
	 * Vertical offsets stepped through by drawMapName, one per call, so the name slides from 30
	 * pixels above its rest position down to it.
	 */
	byte[] mapNameY;
	short battleBg;
	byte enemyLevel;
	/**
	 * Null when the script string is the literal "null"; otherwise the comma-separated names.
	 */
	String[] enemyNames;
	short[] enemys;
	/** 动画层层级 动画编号 the level of the animal */
	static final short L_BG = 0, L_ROLE = 1000, L_EFECT = 2000, L_FG = 3000;
	/** the level of the weather */
	static final short L_MASK = 5000, L_WEATHER = 4000;
	/** the level of the interface */
	static final short L_INTERFACE = 10000, L_TALK = 11000, L_INFO = 12000,
			L_MAX = 20000;

	// 植物初始坐标/行动方式
	static int[][] startPos;
	static byte[][] rndSpeed;// 植物速度
	static int weatherIndex;// 飘落索引
	// 动画地图id,X,Y坐标
	static int infoMapId = -1;
	/**
	 * Position of the marker drawn by drawTaskInfo; infoMapId -1 means no marker.
	 */
	static int infoX, infoY;
	public static final byte ITEM_TYPE = 0, ITEM_X = 1, ITEM_Y = 2;
	public static final byte ITEM_TR = 3;
	/**
	 * Column indices into the rows of objData.
	 */
	public static final byte OBJ_ID = 0, OBJ_IMG = 1, OBJ_DL = 2;
	public static final byte OBJ_ADDX = 3, OBJ_ADDY = 4;
	public static final byte OBJ_W = 5, OBJ_H = 6;

	/**
	 * Null until loadDecorationDat reads it; the id in column 0 is matched against objData through
	 * getObjIndex.
	 */
	static short[][] decData;// 地图装饰物数据 id/坐标/层次/变换
	// 装饰物对象数据 id/图片/层次/偏移x/偏移y/宽/高
	static short[][] objData;
	// cg动画[图片编号,x坐标,y坐标,变换,动画编号]
	static ArrayList<short[]> cgV = new ArrayList<short[]>();
	// 雨数据
	static int wSpeed;
	/**
	 * Parallel arrays holding one slot per raindrop, all sized by initRain.
	 */
	static int[] rainStartX;
	static int[] rainStartY;
	static int[] rainId;
	static int[] rainSpeed;
	static int[] rainStopY;

	/**
	 * The most recently constructed Map.
	 */
	static Map me;

	/**
	 * Drops the CG list and the per-layer tile, property and name arrays so the next load starts
	 * empty; setMap draws nothing while mData is null.
	 */
	public void free() {
		cgV.clear();
		mData = null;
		mProperties = null;
		mName = null;
		System.gc();


	}

	/**
	 * Wrapping tile cache created once by initMapBuff and reused by later maps; buffG draws into
	 * it.
	 */
	Bitmap mapBuff;
	Canvas buffG;
	/**
	 * When true, the next drawMap repaints the whole visible tile range into the buffer instead of
	 * only newly exposed edges.
	 */
	boolean isBuffNull;

	/**
	 * Buffer size in pixels: the screen rounded up to whole tiles plus one extra tile in each
	 * direction.
	 */
	int buffWidth, buffHeight;

	static Engine engine;

	final public byte drawAmout = 20;// 绘制点数量

	/**
	 * Used by updateBuff to fill cells that have no layer-0 tile.
	 */
	Paint paint = new Paint();

	/**
	 * Maps a decoration layer code to a draw level: 0 gives L_BG, 1 gives L_ROLE, 2 gives L_EFECT,
	 * and any other value falls back to L_MAX (20000).
	 */
	public static short getLayer(int dl) {
		int layer = L_MAX;
		switch (dl) {
		case 0:
			layer = L_BG; /* 背景 */
			break;
		case 1:
			layer = L_ROLE; /* 地板 */
			break;
		case 2:
			layer = L_EFECT; /* 前景物 */
			break;
		}   
		return (short) layer;
	}

	/**
	 * Stores the screen size, resets the scroll offset to 0,0 and records this instance in me and
	 * the engine in the static field.
	 */
	public Map(Engine engine, int screenW, int screenH) {
		mapNameY = new byte[] { -30, -24, -20, -16, -12, -8, -4, 0 };
		Map.screenWidth = screenW;
		Map.screenHeight = screenH;
		setOff(0, 0);
		Map.engine = engine;
		me = this;
	}

	/**
	 * Reads the map header from script data through Variable: dat[0] id, dat[1] display name,
	 * dat[2] map file entry, dat[3] decoration entry, dat[4] battle background, dat[5] enemy
	 * level, dat[6] enemy array, dat[7] enemy names.
	 */
	public void init(short[] dat) {
		mapID = (byte) Variable.getInt(dat[0], Script.exp, Script.bInt);
		mapName = Variable.getString(dat[1], Script.exp);
		fileName = Variable.getString(dat[2], Script.exp);
		decName = Variable.getString(dat[3], Script.exp);
		this.battleBg = (short) Variable.getInt(dat[4], Script.exp, Script.bInt);
		this.enemyLevel = (byte) Variable
				.getInt(dat[5], Script.exp, Script.bInt);
		this.enemys = Variable.getArray(dat[6], Script.array);
		if (Variable.getString(dat[7], Script.exp).equals("null")) {
			this.enemyNames = null;
		} else {
			this.enemyNames = Variable.splitString(Variable.getString(dat[7],
					Script.exp), ",");
		}
	}

	String decName;

	/**
	 * Order matters: free clears old data, initMapBuff marks the buffer for a full repaint,
	 * adjustX/adjustY must be set before any scrolling, and the map must load before decorations
	 * and before GCanvas receives the new map size.
	 */
	public void initMap() throws IOException {
		free();
		initMapBuff();
		decData = null;
		adjustX = screenWidth / 2;
		adjustY = screenHeight / 2 + 20;
		GCanvas.monitor("地图数据", false);
		loadMapDat();
		GCanvas.monitor("地图数据", true);
		GCanvas.monitor("装饰物", false);
		loadDecorationDat();
		GCanvas.monitor("装饰物", true);
		initWeather((byte) 0);
		GCanvas.me.initMap(mapSize[0], mapSize[1]);
	}

	/** 载入地图装饰 */
	void loadDecorationDat() throws IOException {
		decData = null;
		// decData rows are read from the deck.pak entry named by decName; loadDeckImg then needs
		// them to find which images to load.
		decData = Data.readArray("data/deck.pak", decName);
		loadDeckImg();
	}

	/**
	 * Loads the tile layers, creates the images named in mName, then derives the map's pixel size
	 * from the last layer's dimensions.
	 */
	void loadMapDat() throws IOException {
		loadMap(fileName);
		Tools.createImage(mName);
		mapW = mapSize[0] * tileWidth;
		mapH = mapSize[1] * tileHight;
	}

	/**
	 * Entry format, repeated per layer after an unsigned layer-count byte: unsigned width and
	 * height bytes, tile width and height bytes, width*height tile bytes stored column by column,
	 * a short object count, then for each object a length-prefixed name and a short property word.
	 * mapSize and the tile sizes are overwritten per layer, so the last layer's values remain.
	 */
	public void loadMap(String file) throws IOException {
		final DataInputStream dis = Tools.openFile("data/map.pak");
		int index = Data.searchFile(dis, file);
		try {
			if (index != -1) {
				int len;
				int size;
				layer = bToi(dis.readByte());
				mData = new byte[layer][];
				mProperties = new short[layer][];
				mName = new String[layer][];

				for (int i = 0; i < layer; i++) {
					// 地图信息
					mapSize[0] = bToi(dis.readByte());
					mapSize[1] = bToi(dis.readByte());

					tileWidth = dis.readByte();
					tileHight = dis.readByte();

					size = mapSize[0] * mapSize[1];
					mData[i] = new byte[size];
					dis.readFully(mData[i]);

					// 对象
					len = dis.readShort();
					mName[i] = new String[len];
					mProperties[i] = new short[len];
					for (int j = 0; j < len; j++) {
						int nameLen = dis.readByte();
						byte[] names = new byte[nameLen];
						dis.readFully(names);
						// Decoded with the platform default charset.
						mName[i][j] = new String(names);
						mProperties[i][j] = dis.readShort();
					}
				}
				dis.close();
			} else {
				// An entry that is not found leaves mData null, because initMap has already freed
				// it, so setMap skips drawing.
				dis.close();
			}
		} catch (IOException ex) {
			Log.v("loadMap", ex.toString());
		}
	}

	/**
	 * drawMap paints the cached tiles directly to the canvas, while the calls after it only queue
	 * items through Tools for this frame.
	 */
	public void setMap(Canvas canvas) {
		if (mData != null) {
			drawMap(canvas, setOffX, setOffY);
			setTile();
			drawMapFG();
			drawTaskInfo();
			drawWeather();
		}
	}

	static byte weatherId;

	/** 1.鲜花,2:云雾,3:下雨,4:雾 */
	static void initWeather(byte id) {
		// Ids: 1 flowers, 2 cloud, 3 rain, 4 fog; 0 or any other value leaves drawWeather drawing
		// nothing.
		weatherId = id;
		switch (id) {
		case 1:
			weatherIndex = 0;
			// Freeing the arrays together with weatherIndex 0 makes the next drawFlower call
			// rebuild them.
			flowerFree();
			break;
		case 2:
			cloudStartX = -204;
			wSpeed = Tools.nextInt(5, 10);
			posX = setOffX;
			// The cloud starts at the left of the current view at a random height below its top.
			posY = setOffY + Tools.nextInt(0, 240);
			break;
		case 3:
			// Fog needs no setup; drawFog reads the offset every frame.
			initRain(70);
			break;
		case 4:
			break;
		}
	}

	void drawWeather() {
		switch (weatherId) {
		case 1:// 鲜花
			drawFlower(L_WEATHER + 500);
			break;
		case 2:// 云雾
			drawCloud(posX, posY, L_WEATHER);
			break;
		case 3:// 雨
			drawRain();
			break;
		case 4:// 全屏幕雾
			drawFog(L_WEATHER);
			break;
		}
	}

	/**
	 * A full-screen mask with alpha 0x88 laid over the current view.
	 */
	private void drawFog(int dl) {
		Tools.addMask(setOffX, setOffY, screenWidth, screenHeight, 0x88, dl);
	}

	// 雨
	private static void initRain(int num) {
		Log.v("initRain", "init");
		rainStartX = new int[num];
		rainStartY = new int[num];
		rainId = new int[num];
		rainSpeed = new int[num];
		rainStopY = new int[num];

		for (int i = 0; i < num; i++) {
			// Drops start spread horizontally from one screen width left of the view and fall on a
			// diagonal into it.
			rainStartX[i] = setOffX - screenWidth + Tools.nextInt(0, 480);
			rainStartY[i] = setOffY;
			rainId[i] = Tools.nextInt(0, 2);
			rainSpeed[i] = Tools.nextInt(10, 20);
			rainStopY[i] = setOffY + Tools.nextInt(0, 480);
		}
	}

	/**
	 * Each frame a drop falls by its speed and drifts right by half of it, e.g. speed 14 moves 7
	 * right and 14 down; when the next step would reach its stop height it draws a splash and
	 * restarts at the top with a new stop height.
	 */
	private void drawRain() {
		if (rainId == null) {
			Log.v("drawRain", "error");
		} else {
			int layer = L_WEATHER;
			// Every 150 game ticks a screen flash is requested.
			if (GCanvas.gameTime % 150 == 0)
				Engine.setScreenFlash(2, 0);
			drawFog(L_WEATHER);
			for (int i = 0; i < rainId.length; i++) {
				int x = rainStartX[i];
				int y = rainStartY[i];
				int speedX = rainSpeed[i] / 2;
				Tools.addImage(9, 4, x, y, rainId[i] * 6, 0, 6, 12,
						(byte) 2, (byte) 1, layer);

				// The splash is drawn at the drop's current position before the drop is moved back
				// to the top.
				if (rainSpeed[i] + y >= rainStopY[i]) {
					drawRainPoint(5, x + 5, y + 3, layer);
					x = setOffX - screenWidth + Tools.nextInt(0, 480);
					y = setOffY;
					rainStopY[i] = setOffY + Tools.nextInt(0, 320);
				} else {
					x += speedX;
					y += rainSpeed[i];
				}
				rainStartX[i] = x;
				rainStartY[i] = y;
			}
		}
	}

	/**
	 * Draws a splash of white pixels centred on x, y: 3 and 4 give four 1- or 2-pixel dots, 5
	 * gives two dots and a half arc starting at 180 degrees; other values draw nothing.
	 */
	private void drawRainPoint(int time, int x, int y, int layer) {
		int col = 0xffffffff;
		switch (time) {
		case 3:
			int[][] pos3 = { { 0, -3 }, { 0, 1 }, { -5, -2 }, { 5, -2 } };
			for (int i = 0; i < pos3.length; i++) {
				Tools.addRect(pos3[i][0] + x, pos3[i][1] + y, 1, 1, true,
						(byte) 0, col, layer);
			}
			break;
		case 4:
			int[][] pos4 = { { 0, -5 }, { 0, 0 }, { -3, -3 }, { 3, -3 } };
			for (int i = 0; i < pos4.length; i++) {
				Tools.addRect(pos4[i][0] + x, pos4[i][1] + y, 2, 2, true,
						(byte) 0, col, layer);
			}
			break;
		case 5:
			Tools.addRect(x + 3, y - 3, 1, 1, true, (byte) 0, col, layer);
			Tools.addRect(x + 3, y, 1, 1, true, (byte) 0, col, layer);
			Tools.addARC(x, y - 3, 4, 4, 180, 180, false, (byte) 0, col, layer);
			break;
		}
		if (GCanvas.gameTime % 3 == 0)
			if (time > 0)
				time--;
	}

	static int posX, posY;// 云位置

	/**
	 * The cloud's screen x is its anchor posX plus the growing cloudStartX.
	 */
	private void drawCloud(int posx, int posy, short layer) {
		int x = posx + cloudStartX;
		int y = posy;
		Tools.addImage(9, 3, x, y, (byte) 2,
				(byte) 0, layer);
		// Once cloudStartX reaches 640 the cloud is re-created through initWeather, which returns
		// it to -204 with a new speed and height.
		cloudStartX = cloudStartX < 640 ? cloudStartX + wSpeed : 640;
		if (cloudStartX == 640)
			initWeather(weatherId);
	}

	/**
	 * Drifts 20 petals right and down by random steps each frame, picking one of seven 6-pixel
	 * frames at random, and respawns any petal that leaves the right or bottom edge.
	 */
	void drawFlower(int dl) {
		// weatherIndex is 0 only on the first frame after initWeather(1), so the arrays are built
		// once per weather start.
		if (weatherIndex == 0)
			initFlower(5, 2);
		for (int i = 0; i < 20; i++) {
			startPos[i][0] += Tools.nextInt(0, rndSpeed[i][0]);
			startPos[i][1] += Tools.nextInt(1, rndSpeed[i][1]);
			Tools.addImage(9, 20, startPos[i][0], startPos[i][1], Tools
					.nextInt(7) * 6, 0, 6, 5, (byte) 0,
					(byte) 0, dl);
		}
		// The limits are 10 pixels past a 320-pixel view width and a 480-pixel view height.
		for (int i = 0; i < 20; i++) {
			if (startPos[i][0] >= setOffX + 320 + 10
					|| startPos[i][1] >= setOffY + 480)
				initOneFlower(i);
		}
		weatherIndex++;
	}

	/**
	 * Every petal gets the same speed limits; the loops in drawFlower assume exactly 20 entries.
	 */
	void initFlower(int xSpeed, int ySpeed) {
		startPos = new int[20][2];
		rndSpeed = new byte[20][2];
		for (int i = 0; i < 20; i++) {
			rndSpeed[i][0] = (byte) xSpeed;
			rndSpeed[i][1] = (byte) ySpeed;
			initOneFlower(i);
			// Each petal is pushed back by a random number of speed steps, so the petals enter at
			// different times; e.g. xSpeed 5 and a draw of 10 start it 50 pixels further left.
			startPos[i][0] -= Tools.nextInt(5, 20) * xSpeed;
			startPos[i][1] -= Tools.nextInt(5, 25) * ySpeed;
		}
	}

	/**
	 * A petal starts either in a band above the view's top edge or in a band left of its left
	 * edge, chosen at random.
	 */
	void initOneFlower(int ind) {
		byte rndHB = (byte) Tools.nextInt(0, 1);// 出现位置:0上,1左
		if (rndHB == 0) {
			startPos[ind][0] = setOffX + Tools.nextInt(0, 160);
			startPos[ind][1] = setOffY - Tools.nextInt(0, 60);
		} else {
			startPos[ind][0] = setOffX - Tools.nextInt(0, 40);
			startPos[ind][1] = setOffY + Tools.nextInt(0, 240);
		}
	}

	static void flowerFree() {
		startPos = null;
		rndSpeed = null;
	}

	/**
	 * Cycles three 17-pixel frames, each held 2 ticks, e.g. gameTime 4 gives 4%6/2 = 2 and source
	 * x 34; the draw level is the sprite's bottom row, infoY + 31.
	 */
	private void drawTaskInfo() {
		if (infoMapId != -1 && mapID == infoMapId) {
			Tools.addImage(9, 2, infoX + 1, infoY, GCanvas.gameTime % 6 / 2
					* 17, 0, 17, 32, (byte) 2, (byte) 0,
					infoY + 31);
		}
	}

	/** CG动画管理 */
	static void addCG(int img, int x, int y, int trans, int flag) {
		// flag groups entries so removeCG can drop them together; the values are truncated to
		// short.
		cgV.add(new short[] { (short) img, (short) x, (short) y, (short) trans,
				(short) flag });
	}

	/**
	 * Walks backwards so removing an entry does not skip the next one; when several entries match,
	 * cgImage ends as the image of the lowest-indexed one, and only that image is checked for
	 * unloading.
	 */
	static void removeCG(int flag) {
		int size = cgV.size();
		int cgImage = -1;
		boolean canRemove = true;
		for (int i = size - 1; i >= 0; i--) {
			short[] temp = cgV.get(i);
			if (temp[4] == flag) {
				cgV.remove(i);
				cgImage = temp[0];
			}
		}
		// Any entry left, stored before or after, keeps the image.
		for (int i = 0; i < cgV.size(); i++)
			if (cgV.get(i)[0] == cgImage)
				canRemove = false;
		// -1: the flag had no entry.
		if (canRemove && cgImage != -1) {
			CGAdd = 0;
			Tools.removeImage(1, cgImage);
		}
	}

	/**
	 * Image 0 is queued just above the role level, any other image at the mask level.
	 */
	void drawCG() {
		int size = cgV.size();
		for (int i = 0; i < size; i++) {
			short[] temp = cgV.get(i);
			int layer;
			if (temp[0] == 0)// 地图1张
				layer = L_ROLE + 1;
			else
				layer = L_MASK;
			Tools.addImage(1, temp[0], temp[1], temp[2], (byte) 0,
					(byte) temp[3], layer);
		}
	}

	int cryIndex;

	/**
	 * Plays a 12-step animation in 43x83 frames, each frame held two calls, and draws nothing once
	 * cryIndex reaches 12.
	 */
	void drawCry(int x, int y) {
		byte[] motion = new byte[] { 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2 };
		if (cryIndex < motion.length) {
			int dl = 0;
			Tools.addImage(1, 3, x, y, motion[cryIndex] * 43, 0, 43, 83,
					(byte) 2, (byte) 0, dl);
			cryIndex++;
		}
	}

	/** 绘制地图背景 */
	public void drawMapBG(Canvas canvas, Paint paint) {
		// Fills a fixed 320x480 area with black, independent of the screen size fields.
		paint.setColor(0xff000000);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, 320, 480, paint);
	}

	boolean showMapName;
	byte showIndex;

	/**
	 * Restarts the name animation from the first entry of mapNameY.
	 */
	void showMapName() {
		showMapName = true;
		showIndex = 0;
	}

	void drawMapName(int x, int y) {
		if (showMapName) {
			byte len = (byte) mapName.length();
			int layer = 9999;
			// The x is offset by half of len*20+16, e.g. a 4-character name adds 2 + 48 pixels;
			// level 9999 is just below L_INTERFACE.
			Tools.addColorString(mapName, x+2+((len*20+16)/2), y + 4 + 10
					+ mapNameY[showIndex], (byte) 4,
					0xffffff00, 0xffda2140, layer);
			showIndex++;
			// The index stays on the last entry once it gets there; for mapID 0 the first call
			// already jumps to it.
			if (showIndex >= mapNameY.length || mapID == 0)
				showIndex = (byte) (mapNameY.length - 1);
		}
	}

	/**
	 * Queues decorations, and for mapID 0 also a black full-view rectangle just under the role
	 * level with two images over it.
	 */
	public void drawMapFG() {
		drawDecorations();
		int w = mapSize[0] * tileWidth;
		int h = mapSize[1] * tileHight;
		int offsetX = (screenWidth - w) / 2;
		int offsetY = (screenHeight - h) / 2;

		if (mapID == 0) {
			Tools.addRect(setOffX, setOffY, screenWidth, screenHeight, true,
					(byte) 0, 0xff000000, L_ROLE - 1);
			Tools.addImage(1, 5, 0, 0, (byte) 0, (byte) 0, L_ROLE);
			// Image 6 shows three 133-pixel-tall frames from a vertical strip, each held 3 ticks.
			Tools.addImage(1, 6, 84, 0, 0,
					(GCanvas.gameTime / 3 % 3 * 133), 152, 133, (byte) 0,
					(byte) 0, L_ROLE);
		}

	}

	/**
	 * Linear search of objData by id; returns the row index or -1 when no row matches.
	 */
	int getObjIndex(int id) {
		for (int i = 0; i < objData.length; i++) {
			if (objData[i][OBJ_ID] == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 绘制装饰物
	 */
	public void drawDecorations() {
		// Each decData row is drawn from its objData row; rows whose id has no objData row are
		// skipped.
		int i;
		if (decData != null) {
			for (i = 0; i < decData.length; i++) {
				final short type = decData[i][0];

				final short x = decData[i][1];
				final short y = decData[i][2];
				final byte trans = (byte) decData[i][3];

				// id is the objData row index, not the stored type, and the switch below keys on
				// that index.
				int id = getObjIndex(type);
				if (id == -1) {
					continue;
				}

				final short addx = objData[id][OBJ_ADDX];
				final short addy = objData[id][OBJ_ADDY];
				final short img = objData[id][OBJ_IMG];
				final short dl = objData[id][OBJ_DL];
				short drawLevel = y;
				
				// The object's layer code sets the default level: -1 a fixed level 2, 0 the role
				// level plus y so it sorts by height on screen, 1 the foreground level; any other
				// code keeps y.
				switch (dl) {
				case -1:
					drawLevel = 2;
					break;
				case 0:
					drawLevel = (short) (y + L_ROLE);
					break;
				case 1:
					drawLevel = L_FG;
					break;
				}

				switch (id) {
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 32:
				case 33:
				case 34:
					drawLevel = L_FG + 2;
					Tools.addImage(2, img, x + addx, y + addy,
							(byte) 2, trans,
							drawLevel);
					break;
				// Falls through to default with the level forced to L_ROLE.
				case 0:// 石
					drawLevel = L_ROLE;
				default:
					Tools.addImage(2, img, x + addx, y + addy,
							(byte) 2, trans,
							drawLevel);
					break;
				case 3://火焰 SceneF
					Tools.addGridImage(2, 3, x + addx, y + addy,
							2, 1, GCanvas.gameTime / 6 % 2, 0, (byte) 2,
							(byte) 0, y + L_ROLE);
					break;
				case 6://火焰 SceneG
					Tools.addGridImage(2, 6, x + addx, y + addy,
							2, 1, GCanvas.gameTime / 6 % 2, 0, (byte) 2,
							(byte) 0, y + L_ROLE);
					break;
				case 9: {// 喷泉 SceneI
					final byte[][] clip9 = { { 1, 1, 27, 38 },
							{ 1, 39, 26, 42 }, { 2, 82, 26, 43 } };
					int w = 27 + 81;
					Tools.addImage(2, 9, x + addx , y + addy, 28, 0,
							w , 183,
							(byte) 2, (byte) 0, L_ROLE + y);
					Tools.addImage(2, 9, x + addx - 5, y + addy - 174,
							clip9[GCanvas.gameTime / 3 % 3], (byte) 2,
							(byte) 0, L_ROLE + y);
					break;
				}
				case 10: {// 火炉 SceneI
					final byte[][] clip_smoke = { { 58, 0, 21, 47 },
							{ 81, 0, 21, 47 }, { 104, 0, 21, 47 },
							{ 126, 0, 20, 47 } };
					final byte[][] clip_fire = { { 31, 2, 26, 15 },
							{ 31, 18, 26, 15 } };
					int w = 29;
					int h = 43;
					Tools.addImage(2, 10, x + addx, y + addy, 0,
							2, w , h,
							(byte) 2, (byte) 0, L_ROLE + y);
					Tools.addImage(2, 10, x + addx + 29, y + addy, 0,
							2, w , h,
							(byte) 2, (byte) 1, L_ROLE + y);
					Tools.addImage(2, 10, x + addx + 16,
							y + addy - 31, clip_fire[GCanvas.gameTime / 3 % 2],
							(byte) 2, (byte) 0, L_ROLE + y);
					Tools
							.addImage(2, 10, x + addx + 19,
									y + addy - 38, clip_smoke[GCanvas.gameTime
											/ 3 % 4], (byte) 2, (byte) 0,
									L_ROLE + y);
					break;
				}
				case 11://枯木 SceneN
					Tools.addImage(2, 11, x, y, (byte) 2,
							(byte) 0, drawLevel);
					Tools.addImage(2, 11, x + 33, y, (byte) 2,
							(byte) 1, drawLevel);
					break;
				case 12://花树 SceneN
					Tools.addImage(2, 12, x, y, (byte) 2,
							(byte) 0, drawLevel);
					Tools.addImage(2, 12, x + 16, y, (byte) 2,
							(byte) 1, drawLevel);
					break;
				case 18:// 生长树 SceneP
					Tools.addGridImage(2, 18, x + addx, y
							+ addy, 3, 1, GCanvas.gameTime / 3 % 3,
							0, (byte) 2, (byte) 0, drawLevel);
					break;
				case 19: {// 喷泉
					// Each fountain runs a 17-step cycle offset by its row index, so they are out
					// of step; frames show only in steps 0 to 4, and rows with odd index are drawn
					// with transform 1 instead of their own.
					int time = (GCanvas.gameTime / 2 + i * 13) % 17;
					if (time < 5) {
						Tools.addGridImage(2, 19, x + addx - 17, y + addy,
								1, 5, 0, time, (byte) 2, i * 3 % 2 ==0?trans:(byte) 1, drawLevel);
					}
					break;
				}
				case 20: {// 河，水流动 SceneQ
					final byte[][] clip20 = { { 2, 0, 24, 22 },
							{ 35, 5, 12, 10 }, { 61, 3, 15, 14 },
							{ 85, 1, 20, 18 }, { 0, 0, 1, 1 } };
					// Steps 0 to 3 show the water frames; steps 4 to 11 are clamped to the 1x1
					// clip, so each 12-step cycle shows motion for 4 steps, e.g. gameTime 10 and i
					// 1 give (10+6)/2%12 = 8, clamped to 4.
					int time = (GCanvas.gameTime + i * 6) / 2 % 12;
					if (time >= 5)
						time = 4;
					Tools.addImage(2, 20, x + addx + 12, y + addy - 11,
							clip20[time], (byte) 4, trans, drawLevel);
					break;
				}
				case 21: {// 白云或石桥
					// fs flips every 4 ticks and moves the pieces by a pixel or two.
					int fs = GCanvas.gameTime / 4 % 2;
					Tools.addImage(2, 21, x + addx + 15, y + addy - 16
							+ (fs == 0 ? 0 : 2), 10, 0, 12, 15, (byte) 5, trans,
							0);
					final byte[][] clip21_1 = { { 32, 0, 9, 5 },
							{ 32, 9, 15, 6 } };
					Tools.addImage(2, 21, x + addx + 15, y + addy
							- (fs == 0 ? 4 : 3), clip21_1[fs], (byte) 5, trans, 0);
					final byte[][] clip21_2 = { { 0, 18, 32, 14 },
							{ 32, 19, 30, 13 } };
						Tools.addImage(2, 21, x + addx + 15, y + addy
								+ 1, clip21_2[fs], (byte) 5, trans, 0);
					break;
				}
				case 22: {// 甚龙树 SceneN
					final byte[][] offSet22 = { { 1, -13 }, { -2, -13 },
							{ -1, -13 } };
					final byte[][] clip22 = { { 1, 11, 11, 23 },
							{ 27, 0, 14, 34 }, { 13, 8, 13, 26 } };
					Tools
							.addImage(2, 22, x + addx, y + addy, 0, 34, 12, 18,
									(byte) 2, trans, drawLevel);
					// The canopy frame cycles every 4 ticks, offset by the row index.
					Tools.addImage(2, 22, x
							+ addx
							+ offSet22[(GCanvas.gameTime / 4 + i * 10) % 3][0],
							y + addy + offSet22[GCanvas.gameTime / 3 % 3][1],
							clip22[(GCanvas.gameTime / 4 + i * 10) % 3],
							(byte) 2, trans, drawLevel);
					break;
				}
				case 23: {// 妖女 SceneQ
					Tools.addImage(2, 23, x + addx + 33 , y + addy,
							27, 0, 33, 71,
							(byte) 2, (byte) 0, L_ROLE + y);
					Tools.addImage(2, 23, x + addx , y + addy, 27, 0,
							33, 71,
							(byte) 2, (byte) 1, L_ROLE + y);
					final byte[][] clip23_1 = { { 0, 0, 1, 1 },
							{ 1, 0, 26, 16 }, { 0, 16, 27, 22 } };
					Tools.addImage(2, 23, x + addx + 20, y + addy - 53,
							clip23_1[GCanvas.gameTime / 3 % 3], (byte) 2,
							(byte) 0, L_ROLE + y);
					final byte[][] clip23_2 = { { 0, 0, 1, 1 },
							{ 1, 39, 10, 9 }, { 12, 39, 10, 9 } };
					Tools.addImage(2, 23, x + addx + 28, y + addy - 27,
							clip23_2[GCanvas.gameTime / 3 % 3], (byte) 2,
							(byte) 0, L_ROLE + y);
					break;
				}
				case 24:// 欧桥
					Tools.addImage(2, 24, x, y, (byte) 2,
							(byte) 0, drawLevel);
					Tools.addImage(2, 24, x + 15, y, (byte) 2,
							(byte) 1, drawLevel);
					break;
				case 31: {//欧石
					int w = 24;
					// 绘制层次使用地图层数
					Tools.addImage(2, 31, x+addx+6, y+addy-19,
							0, 0, 12, 18, (byte) 2,
							(byte) 0, layer);
					int h = 21;
					Tools.addImage(2, 31, x+addx, y+addy, 
							GCanvas.gameTime / 3 % 3*w + 12, 0, w, h, (byte) 2,
							(byte) 0, drawLevel);
					break;
				}
				case 35: {//喷水 SceneI
					int time = GCanvas.gameTime / 4 % 2;
					Tools.addGridImage(2, 35, x + addx, y + addy + (time == 0 ? -1 : 0),
							2, 1, time, 0, (byte) 2, trans, drawLevel);
					break;
				}
				// Decorations stored after this row are not drawn this frame.
				case 36:// 遇到此装饰物时停止绘制其余装饰物
					return;
				}
			}
		}
	}

	/**
	 * Collects the distinct image numbers used by the decorations, as strings, and loads them into
	 * image group 2 in one call.
	 */
	void loadDeckImg() throws IOException {
		if (decData != null) {
			Vector<String> v = new Vector<String>();
			for (int i = 0; i < decData.length; i++) {
				int index = getObjIndex(decData[i][0]);
				if (index < 0)
					continue;
				String type = String.valueOf(objData[index][OBJ_IMG]);
				if (!v.contains(type))
					v.addElement(type);
			}
			String[] str = new String[v.size()];
			v.copyInto(str);
			Tools.loadImages(2, str);
		}
	}

	/**
	 * Sets the offset directly, without clamping.
	 */
	public static void setOff(int x, int y) {
		setOffX = x;
		setOffY = y;
	}

	/** 自动调整屏幕 */
	public void adjustScreen(int x, int y) {
		// Puts x, y at the adjust point, then clamps to the map; e.g. x 500, adjustX 160, mapW 800
		// and width 320 give min(340, 480) = 340, while a 256-wide map gives (256-320)/2 = -32 to
		// centre it.
		setOffX = (short) (x - adjustX);
		setOffX = (short) Math.max(setOffX, 0);
		if (mapW >= screenWidth) {
			setOffX = (short) Math.min(setOffX, mapW - screenWidth);
		} else {
			setOffX = (mapW - screenWidth) / 2;
		}

		setOffY = (short) (y - adjustY);
		setOffY = (short) Math.max(setOffY, 0);
		if (mapH >= screenHeight) {
			setOffY = (short) Math.min(setOffY, mapH - screenHeight);
		} else {
			setOffY = (mapH - screenHeight) / 2;
		}
	}

	// 调整屏幕
	public void moveSrceen(int x, int y) {
		// Moves at most SCEEN_MOVE (10) pixels per call toward the target and snaps once within
		// that distance, e.g. a target offset of 340 from 300 gives 310; the result is then
		// clamped as in adjustScreen.
		if (Math.abs(x - setOffX - adjustX) > SCEEN_MOVE) {
			if (x - setOffX - adjustX >= SCEEN_MOVE) {
				setOffX += SCEEN_MOVE;
			} else {
				setOffX -= SCEEN_MOVE;
			}
		} else {
			setOffX = (short) (x - adjustX);
		}
		setOffX = (short) Math.max(setOffX, 0);
		int w = mapSize[0] * tileWidth;
		if (w >= screenWidth) {
			setOffX = (short) Math.min(setOffX, w - screenWidth);
		} else {
			setOffX = (w - screenWidth) / 2;
		}
		if (Math.abs(y - setOffY - adjustY) > SCEEN_MOVE) {
			if (y - setOffY - adjustY >= SCEEN_MOVE) {
				setOffY += SCEEN_MOVE;
			} else {
				setOffY -= SCEEN_MOVE;
			}
		} else {
			setOffY = (short) (y - adjustY);
		}
		setOffY = (short) Math.max(setOffY, 0);
		int h = mapSize[1] * tileHight;
		if (h >= screenHeight) {
			setOffY = (short) Math.min(setOffY, h - screenHeight);
		} else {
			setOffY = (h - screenHeight) / 2;
		}
		// Compares against the clamped target, so arrival is detected even when the map edge stops
		// the view short of the point.
		if (isMoveScreen) {
			if (checkMoveScreen(x, y)) {
				isMoveScreen = false;
				finish();
			}
		}
	}

	/**
	 * Computes the clamped offset that moveSrceen is heading for without changing any state, and
	 * reports whether the current offsets equal it.
	 */
	public boolean checkMoveScreen(int x, int y) {
		int tempx = (short) (x - adjustX);
		tempx = (short) Math.max(tempx, 0);
		int w = mapSize[0] * tileWidth;
		if (w >= screenWidth) {
			tempx = (short) Math.min(tempx, w - screenWidth);
		} else {
			tempx = (short) (w - screenWidth) / 2;
		}

		int tempy = (short) (y - adjustY);
		tempy = (short) Math.max(tempy, 0);

		int h = mapSize[1] * tileHight;
		if (h > screenHeight) {
			tempy = (short) Math.min(tempy, mapSize[1] * tileHight
					- screenHeight);
		} else {
			tempy = (h - screenHeight) / 2;
		}
		return (setOffX == (tempx) && setOffY == tempy);
	}

	/**
	 * Registers the event and path index that finish will end when a scroll completes.
	 */
	public void sender(Event event, short pathIndex) {
		this.event = event;
		this.pathIndex = pathIndex;
	}

	/**
	 * Clearing event makes later calls do nothing until sender is called again.
	 */
	public void finish() {
		if (event != null) {
			event.setEnd(pathIndex);
			event = null;
		}
	}

	/**
	 * A point is walkable only inside the map bounds, on a layer-0 tile, and when every layer
	 * holding a tile there passes the flag-15 property test; upper layers with no tile there do
	 * not block.
	 */
	public boolean canRun(int x, int y) {
		if (x < 0 || x > mapSize[0] * tileHight - tileHight || y < tileHight - 1
				|| y > mapSize[1] * tileHight)
			return false;
		for (int i = 0; i < layer; i++) {
			if (inMapData(x, y, i) == -1) {
				if (i == 0) {
					return false;
				}
			} else if (!canRun(x, y, i))
				return false;
		}
		return true;
	}

	/**
	 * Looks up the property word of the tile's object through its low 6 bits and tests flag 15.
	 */
	public boolean canRun(int x, int y, int lay) {
		if (inMapData(x, y, lay) == -1)
			return false;
		return Tools.getProperties(mProperties[lay][getLow(inMapData(
				x, y, lay))], 15);
	}

	/**
	 * Only bounds and tile presence are checked, not properties; layer 1 is read only when layer 0
	 * has no tile there.
	 */
	public boolean canRun1(int x, int y) {
		if (inMapData(x, y, 0) == -1 && inMapData(x, y, 1) == -1)
			return false;
		else {
			if (x < 0 || x > mapSize[0] * tileHight - tileHight || y < tileHight - 1
					|| y > mapSize[1] * tileHight)
				return false;
			else
				return true;
		}
	}

	/**
	 * Tiles are stored column by column: e.g. 16-pixel tiles, mapSize[1] 30, x 40 and y 50 give
	 * 2*30 + 3 = 63. Returns -1 outside the array, so a stored tile byte of -1 reads the same as
	 * no tile.
	 */
	public static byte inMapData(int x, int y, int index) {
		int n = x / tileWidth * mapSize[1] + y / tileHight;
		if (n >= 0 && n < mData[index].length)
			return mData[index][n];
		return -1;
	}

	/**
	 * Bits 6 and 7 of a tile byte hold the transform; bits 0 to 5 hold the object index.
	 */
	public static int getTrans(int v) {
		return (v >> 6) & 0x03;
	}

	/**
	 * Returns bit 6 of v.
	 */
	public static int get2nd(int v) {
		return (v << 1 >> 7) & 0x01;
	}

	public static int getLow(int v) {
		return v & 0x3f;
	}

	/**
	 * Reads a byte as unsigned, e.g. -1 becomes 255.
	 */
	static int bToi(byte b) {
		int result = b;
		if (b < 0) {
			result += 256;
		}

		return result;
	}

	/**
	 * Returns the first decoration row whose box overlaps the given box shifted down by one pixel,
	 * or -1; rows with zero width or height never collide.
	 */
	public int hitDecorations(int x, int y, int w, int h) {
		if (decData != null) {
			for (int i = 0; i < decData.length; i++) {
				short id = decData[i][0];
				int objIndex = getObjIndex(id);
				if (objIndex == -1) {
					continue;
				}

				short dw = objData[objIndex][OBJ_W];
				short dh = objData[objIndex][OBJ_H];
				if (dw == 0 || dh == 0)// 可通过
					continue;
				if (Tools.hit(x, y + 1, w, h, decData[i][1], decData[i][2], dw, dh)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	public static int getIndex(int v) {
		return v & 0x3f;
	}

	/**
	 * Object index of the tile at a pixel position; the -1 of an empty cell becomes 63 after
	 * masking.
	 */
	public int getIndex(int x, int y, int index) {
		return getIndex(inMapData(x, y, index));
	}

	/**
	 * Classifies a tile for overlay drawing: 1 when its property has flag 14, else 2 for flag 13,
	 * else 0, and -1 when there is no tile.
	 */
	private int repaint(int data, int layer) {
		if (data != -1) {
			if (Tools.getProperties(mProperties[layer][getLow(data)], 14))// 14最上
				return 1;
			else if (Tools.getProperties(mProperties[layer][getLow(data)],
					13))// 节点
				return 2;
			else
				return 0;
		}
		return -1;
	}

	/**
	 * Queues layers 1 and up over the visible area plus two tiles of margin, so tiles flagged by
	 * repaint sort against roles by their y; tiles with neither flag are left to the cached
	 * bitmap.
	 */
	public void setTile() {
		// 绘制地图前景
		int n = setOffX / tileWidth * mapSize[1] + setOffY / tileHight;

		int nw = screenWidth / tileWidth + 2;
		int nh = screenHeight / tileHight + 2;

		for (int j = 0; j < nw; j++) {
			int s = n + mapSize[1] * j;
			for (int i = s; i < s + nh; i++) {
				if (i < mData[0].length && i >= 0) {
					int x = i / mapSize[1] * tileHight;
					int y = i % mapSize[1] * tileWidth;
					for (int k = 1; k < layer; k++) {
						int dataTemp = getLow(mData[k][i]);
						int dl = 0;
						// Level L_ROLE + 320 + y sorts a flag-14 tile above anything at a role
						// level up to 288 pixels lower on screen; flag 13 uses a 32-pixel margin.
						switch (repaint(mData[k][i], k)) {
						case 1:
							dl = L_ROLE + 320;
							break;
						case 2:
							dl = L_ROLE + 32;
							break;
						default:
							continue;
						}
						dl += y;
						Tools.addImage(Tools.mapGroup + k, dataTemp, x, y, 0, 0, tileWidth,
								tileHight, (byte) 0, (byte) getTrans(mData[k][i]),
								dl);
					}
				}
			}
		}
	}

	/**
	 * Sets tileWidth and tileHight to 16 before sizing; loadMap later sets them from the file,
	 * while the buffer keeps this 16-pixel grid.
	 */
	void initMapBuff() {
		isBuffNull = true;
		if (mapBuff == null) {
			tileWidth = tileHight = 16;
			// With 320x480 and 16-pixel tiles: (320+15)/16 = 20, plus one tile, gives 336;
			// (480+15)/16 = 30, plus one, gives 496.
			buffWidth = ((screenWidth + tileWidth - 1) / tileWidth + 1)
					* tileWidth;
			buffHeight = ((screenHeight + tileHight - 1) / tileHight + 1)
					* tileHight;

			mapBuff = Bitmap.createBitmap(buffWidth, buffHeight,
					Bitmap.Config.ARGB_8888);
			buffG = new Canvas(mapBuff);
		}
	}

	/**
	 * Clips to the destination rectangle and shifts the bitmap so buffer pixel (clipX, clipY)
	 * lands at (x, y).
	 */
	void drawBuff(Canvas canvas, int clipX, int clipY, int clipW, int clipH,
			int x, int y) {
		setClip(canvas, x, y, clipW, clipH);
		canvas.drawBitmap(mapBuff, x - clipX, y - clipY, null);
		restoreClip(canvas);
	}

	/**
	 * Tile (j, i) always lives at (j*tileWidth % buffWidth, i*tileHight % buffHeight) in the
	 * buffer, and the buffer holds one tile more than the view in each direction, so newly exposed
	 * columns or rows overwrite ones that have scrolled out.
	 */
	void drawMap(Canvas canvas, int setOffX, int setOffY) {
		int startX = setOffX / tileWidth;
		int endX = startX + (screenWidth + tileWidth - 1) / tileWidth;
		int startY = setOffY / tileHight;
		int endY = startY + (screenHeight + tileHight - 1) / tileHight;
		if (isBuffNull) {
			isBuffNull = false;
			updateBuff(buffG, startX, startY, endX, endY);
			lastStartX = startX;
			lastStartY = startY;
			lastEndX = endX;
			lastEndY = endY;
		}

		// Scrolling right repaints columns after the old end; scrolling left repaints columns
		// before the old start; rows use the same rule below.
		if (lastStartX != startX) {
			int n1, n2;
			if (lastStartX < startX) {
				n1 = lastEndX + 1;
				n2 = endX;
			} else {
				n1 = startX;
				n2 = lastStartX - 1;
			}
			updateBuff(buffG, n1, startY, n2, endY);
			lastStartX = startX;
			lastEndX = endX;
		}
		if (lastStartY != startY) {
			int n1, n2;
			if (lastStartY < startY) {
				n1 = lastEndY + 1;
				n2 = endY;
			} else {
				n1 = startY;
				n2 = lastStartY - 1;
			}
			updateBuff(buffG, startX, n1, endX, n2);
			lastStartY = startY;
			lastEndY = endY;
		}

		// bufLeft and bufTop are where the view's top-left falls inside the wrapping buffer.
		int bufLeft = setOffX % buffWidth;
		int bufTop = setOffY % buffHeight;

		int bufRight = (screenWidth + setOffX) % buffWidth;
		int bufBottom = (screenHeight + setOffY) % buffHeight;

		// When the screen window wraps past the buffer edge, it is drawn as two or four clipped
		// pieces; e.g. buffWidth 336, setOffX 100 gives bufLeft 100, bufRight (320+100)%336 = 84, so columns
		// 100..335 and then 0..83 are drawn.
		if (bufRight > bufLeft) {
			if (bufBottom > bufTop) {
				drawBuff(canvas, bufLeft, bufTop, screenWidth, screenHeight, 0, 0);
			} else {
				// Top piece height is screenHeight - bufBottom, equal to buffHeight - bufTop; e.g.
				// buffHeight 496 and setOffY 300 give bufBottom 284, so rows 300..495 fill the top
				// 196 screen rows and rows 0..283 the rest.
				drawBuff(canvas, bufLeft, bufTop, screenWidth, screenHeight - bufBottom, 0, 0);
				drawBuff(canvas, bufLeft, 0, screenWidth, bufBottom, 0, screenHeight - bufBottom);
			}
		} else {
			if (bufBottom > bufTop) {
				drawBuff(canvas, bufLeft, bufTop, screenWidth - bufRight, screenHeight, 0, 0);
				drawBuff(canvas, 0, bufTop, bufRight, screenHeight, screenWidth - bufRight, 0);
			} else {
				drawBuff(canvas, bufLeft, bufTop, screenWidth - bufRight, screenHeight - bufBottom, 0,
						0);
				drawBuff(canvas, bufLeft, 0, screenWidth - bufRight, bufBottom, 0, screenHeight
						- bufBottom);
				drawBuff(canvas, 0, bufTop, bufRight, screenHeight - bufBottom, screenWidth - bufRight,
						0);
				drawBuff(canvas, 0, 0, bufRight, bufBottom, screenWidth - bufRight, screenHeight
						- bufBottom);
			}
		}
	}

	/**
	 * Repaints the inclusive tile range, drawing every layer in order so higher layers cover lower
	 * ones, at buffer positions that wrap at the buffer edges.
	 */
	void updateBuff(Canvas canvas, int startX, int startY, int endX, int endY) {
		int x, y, dataTemp, mapIndex, transData;
		y = tileHight * startY % buffHeight;
		for (int i = startY; i <= endY; i++) {
			x = tileWidth * startX % buffWidth;
			for (int j = startX; j <= endX; j++) {
				for (int k = 0; k < layer; k++) {
					mapIndex = inMapData(tileWidth * j, tileHight * i, k);
					dataTemp = getIndex(mapIndex);
					transData = getTrans(mapIndex);
					if (mapIndex != -1) {// 有数据
						setClip(canvas, x, y, tileWidth, tileHight);
						// Tile images are addressed as (mapGroup + layer) * 1000 + object index,
						// drawn with the transform from the tile byte.
						Tools.drawClipImage(canvas, (Tools.mapGroup + k) * 1000
								+ dataTemp, x, y, 0, 0, tileWidth, tileHight,
								0, transData);
						restoreClip(canvas);
					} else {
						if (k == 0) {
							// map no data
							setClip(canvas, x, y, tileWidth, tileHight);
							paint.setStyle(Paint.Style.FILL);
							canvas.drawRect(x, y, tileWidth + x, tileHight + y,
									paint);
							// An empty ground cell is filled, then covered with image 2036 sampled
							// at x % 64, y % 64, so the fill repeats every 64 pixels.
							Tools.drawClipImage(canvas, 2036, x, y, x % 64, y % 64, tileWidth,
									tileHight, 0, 0);
							restoreClip(canvas);
						}
					}
				}
				x += tileWidth;
				if (x >= buffWidth)
					x = x - buffWidth;
			}
			y += tileHight;
			if (y >= buffHeight)
				y = y - buffHeight;
		}
	}

	/**
	 * Visible tile range last written into the buffer; drawMap compares it with the current range
	 * to find edges to repaint.
	 */
	int lastStartX;
	int lastEndX;
	int lastStartY;
	int lastEndY;

	/*
	 * 单位宽度的空间
	 */
	static byte tileWidth;
	/*
	 * 单位高度的空间
	 */
	static byte tileHight;

	/**
	 * Saves the canvas state before clipping; each call must be paired with restoreClip.
	 */
	public static void setClip(Canvas canvas, int x, int y, int w, int h) {
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public static void restoreClip(Canvas canvas) {

		canvas.restore();
	}
}
