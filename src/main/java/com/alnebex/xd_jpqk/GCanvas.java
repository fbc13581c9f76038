/*
 * Runs a fixed 320x480 game screen on an Android SurfaceView. Each paint call draws into the
 * static off-screen bitmap according to gameStatus, adds the active systemEvent overlay, runs
 * Tools.drawAll, then copies or scales that bitmap onto the surface canvas. Touches are mapped
 * back into 320x480 coordinates and sent through keyPressed and keyReleased; these first offer the
 * touch to the active system event and otherwise dispatch it by gameStatus. Device keys take the
 * same path through deviceKey, paired with an off-screen position. State lives in static fields
 * shared with Engine, GameUI, Map, Battle and Tools, and in this file setST is the only place
 * gameStatus changes after start-up.
 */
package com.alnebex.xd_jpqk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class GCanvas extends SurfaceView implements SurfaceHolder.Callback,View.OnTouchListener,GestureDetector.OnGestureListener {
	/**
	 * Taken from the view's own size in surfaceCreated; scaleBitmap stretches the 320x480 buffer
	 * to ScreenW by ScreenH.
	 */
	public static int ScreenW;//手机屏幕宽度
	public static int ScreenH;//手机屏幕高度
	private DrawThread drawThread;//绘图线程
	private SurfaceHolder surfaceHolder;
	private Paint paint;
	public Sound sound;
	private GestureDetector detector;
	public static final int  SLEEPTIME = 45;//刷新频率

	/**
	 * Keypad codes are the characters' own char values, so KEY_5 is 53; getKey folds 2, 4, 5, 6
	 * and 8 onto the direction and OK codes below.
	 */
	public static final byte KEY_0 = (byte)('0');
	public static final byte KEY_1 = (byte)('1');
	public static final byte KEY_2 = (byte)('2');
	public static final byte KEY_3 = (byte)('3');
	public static final byte KEY_4 = (byte)('4');
	public static final byte KEY_5 = (byte)('5');
	public static final byte KEY_6 = (byte)('6');
	public static final byte KEY_7 = (byte)('7');
	public static final byte KEY_8 = (byte)('8');
	public static final byte KEY_9 = (byte)('9');
	public static final byte KEY_STAR = (byte)('*');
	public static final byte KEY_POUND = (byte)('#');
	
	/**
	 * Direction and soft-key codes are negative, so they cannot collide with the positive
	 * character codes above; toGameKey produces them from Android key codes.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_OK = -5;	//确定键	
	public static final int KEY_LS = -6;//左软键
	public static final int KEY_RS = -7;//右软键
	public static final int KEY_BACK = -11;//回退键
	
	/**
	 * Set by the constructor; code in this class reaches the current view and its msg through it.
	 */
	static GCanvas me;
	public Engine engine;
	public static final int chooseMax = 7;
	/**
	 * Best remaining step count found so far for the target in searchRoad; pointerPressed resets
	 * it to 0 before each search, and searchRoad stops expanding any branch whose step count is
	 * not above it.
	 */
	static int curStep;
	/**
	 * Index of the highlighted option in the choice box, set by chooseCtrl and read by chooseDraw.
	 */
	static int choice;
	/**
	 * Set true by pointerPressed only when the search left at least one tile in path.
	 */
	static boolean findPath ;
	
	/**
	 * Kinds of overlay kept in systemEvent. Any value other than SYS_NULL makes systemEventCtrl
	 * swallow input, and SYS_LOADRES has no case in systemEventDraw.
	 */
	static final byte SYS_NULL = 0;
	static final byte SYS_INFO = 1;
	static final byte SYS_TALK = 2;
	static final byte SYS_TEXT = 3;
	static final byte SYS_CHOOSE = 4;
	static final byte SYS_LOADRES = 5;
	static final byte SYS_INTRO = 6;
	
	//游戏状态变量
	static byte gameStatus = -4,// 游戏状态变量
	lastStatus = gameStatus;//上一个状态变量
	/**
	 * Values stored in md; in this file initMap writes only FLAG_WALL, and searchRoad tests only
	 * for it.
	 */
	public static final byte FLAG_WAY = 0;
	public static final byte FLAG_WALL = 1;
	public static final byte FLAG_PASSED = 2;
	public static final byte FLAG_RETURNED = 9;
	protected static final byte ST_LOADOPEN = -1;//开场
	protected static final byte ST_M = -5;
	protected static final byte ST_CP = -3;
	/**
	 * gameStatus starts at this value, so the first frames show the sp.png splash through
	 * drawLogo.
	 */
	protected static final byte ST_SP = -4;
	protected static final byte ST_ISSOUND = -2;
	protected static final byte ST_LOAD = 1;//载入游戏画面
	protected static final byte ST_MENU = 2;//菜单界面
	protected static final byte ST_MIDMENU = 3;//中菜单
	protected static final byte ST_SETUP = 4;//游戏设置
	protected static final byte ST_HELP = 5;//游戏帮助
	protected static final byte ST_ABOUT = 6;//关于游戏
	protected static final byte ST_PLAY = 7;//游戏玩
	protected static final byte ST_OVER = 8;//游戏结束
	protected static final byte ST_PAUSE = 9;//游戏暂停
	protected static final byte ST_SAVE = 12;//游戏进度保存
	protected static final byte ST_REBORN = 24;
	protected static final byte ST_START_EFFECT = 13;//游戏开始特效
	protected static final byte ST_PASS_EFFECT  = 14;//游戏通关特效
	protected static final byte ST_READY = 15;//游戏即将开始画面
	protected static final byte ST_PASS_GAME = 16;//游戏通关
	protected static final byte ST_QUIT = 17;//游戏退出
	protected static final byte ST_BACK = 18;
	protected static final byte ST_READ = 27;
	protected static final byte ST_INITBATTLE = 20;//游戏跳入战斗
	protected static final byte ST_BATTLESTART = 22;//游戏战斗开始
	protected static final byte ST_BATTLEOVER = 23;//游戏战斗结束
	protected static final byte ST_PROPERTY= 31;//属性、状态
	protected static final byte ST_ITEM= 32;//物品
	protected static final byte ST_SKILL= 33;//招式
	protected static final byte ST_ITEMUSE= 34;
	protected static final byte ST_FIGEQUIP= 35;
	protected static final byte ST_EQUIPMENT= 36;
	protected static final byte ST_EQUIPMENTSELECT= 37;
	protected static final byte ST_EQUREPLACE = 38;
	protected static final byte ST_EQUIPUSESLC= 39;
	protected static final byte ST_SKILLTYPE= 40;
	protected static final byte ST_SKILLUSE= 41;
	protected static final byte ST_SKILLLEARNED= 42;
	protected static final byte ST_JIANGHU= 43;
	protected static final byte ST_JIANGHUSELECT= 44;
	protected static final byte ST_EQUIP= 45;
	protected static final byte ST_EQUIPSLC= 46;
	protected static final byte ST_MEDICINE= 47;
	protected static final byte ST_MEDICINESLC= 48;
	protected static final byte ST_SOUL= 49;
	protected static final byte ST_SOULSLC= 50;
	protected static final byte ST_OTHER= 51;
	protected static final byte ST_OTHERSLC= 52;
	/**
	 * Shares the value 52 with ST_OTHERSLC, so both names denote one state and a switch can list
	 * only one of them.
	 */
	protected static final byte ST_SELL= 52;//卖
	protected static final byte ST_BUY = 53;
	protected static final byte ST_BUYSURE= 54;//买货
	protected static final byte ST_SELLSURE= 58;//卖货
	protected static final byte ST_SMSSHOP= 59;
	protected static final byte ST_ITEMCHOICE= 60;
	protected static final byte ST_ITEMUSEORSELL= 61;
	protected static final byte ST_QQ= 62;
	protected static final byte ST_ROLE= 63;
	/**
	 * Shares the value 63 with ST_ROLE.
	 */
	protected static final byte ST_SKILLHEAD= 63;
	protected static final byte ST_TALENT= 64;
	protected static final byte ST_TALENTHEAD= 65;
	protected static final byte ST_TASK= 66;
	protected static final byte ST_SYSTEM= 68;
	protected static final byte ST_TALENTSLC= 69;
	protected static final byte ST_WAIT= 70;
	protected static final byte ST_BATTLE= 71;
	protected static final byte ST_TALENTOVER= 77;
	protected static final byte ST_SLCFIGHTER= 78;
	protected static final byte ST_ADDITION= 79;
	protected static final byte ST_ADDITIONHELP= 80;
	protected static final byte ST_TALENTHELP= 81;
	protected static final byte ST_ADDSOUL= 82;
	protected static final byte ST_ADDEQUIP= 83;
	protected static final byte ST_DEITYINTRO= 84;
	protected static final byte ST_SLCNUM= 85;
	protected static final byte ST_FUSE= 86;
	protected static final byte ST_TASKFAST= 87;
	protected static final byte ST_QUITSURE= 88;
	protected static final byte ST_TALENTHELPSLC= 89;
	
	protected static final byte ST_PP= 99;
	protected static final byte ST_TEST= 100;
	protected static final byte ST_MOREGAME= 115;
	static final byte TA_MAX = 11;
	
	/**
	 * Size of the menu title strip: imgH holds eight rows of imgH / 8 = 29 pixels, one row for
	 * each value in menuMotion.
	 */
	static final short imgW = 117;
	static final short imgH = 232;
	static final byte offH = 23;
	
	static int inputOff;
	static String[] option;
	static String title;
	static final byte h = 50;
	static final byte moveSpeed = 2;
	/**
	 * Shared per-state frame counter that setST zeroes. drawLogo, drawReady, drawPassGame,
	 * drawQiut and drawPassEffect count it up, while the main menu uses it as the selected entry
	 * and the more-games screen as the shown game.
	 */
	static int index = 0 ,
	gameTime = 0 ;
	/**
	 * Frame counter for drawLoad; a value of 0 marks the first frame, when the tip text and
	 * loadRole are picked.
	 */
	static int loadIndex;
	/**
	 * time is the opening countdown read by drawOpenFlash and menuCtrl; fin is the number of
	 * frames the text area scrolls before its skip label appears.
	 */
	static int fin, time;
	static int waitTime;
	/**
	 * True while a finger is down on the menu's download area; it chooses the pressed image in
	 * drawQQ and is cleared on release.
	 */
	static boolean qqFlag = false;
	/**
	 * Raised by 2 on each sendSucess call and shown in the drawPassGame text.
	 */
	static int pay = 0;
	/** 双缓冲用的图片 */
	static Bitmap bit = Bitmap.createBitmap	(320, 480,Bitmap.Config.ARGB_8888);
	/**
	 * All drawing goes through this canvas into bit, the 320x480 buffer; paint copies bit to the
	 * surface, scaled when the device size differs.
	 */
	static Canvas can = new Canvas(bit);
	/**
	 * scaleBitmap builds a scaled copy only while this is false.
	 */
	public static boolean isScaled =false;
	
	/**
	 * Holds the scaled frame between scaleBitmap and the surface draw; paint drops the reference
	 * after each use, so every frame is scaled anew.
	 */
	public static Bitmap bitm = null;
	static boolean repeat;
	static boolean stopTime = false;
	public static boolean confirmKey = false;
	/**
	 * Frames since the last release. keyReleased sets it to 1 and paint adds one per frame; on the
	 * frame it passes 3 (1→2→3→4), confirmKey is cleared. A confirm therefore lasts three frames
	 * after the finger lifts.
	 */
	static int protectFlag = 0;
	/**
	 * True between a press and the following release.
	 */
	static boolean keyPressed;
	public static final int SCREEN_WIDTH = 320;
	public static final int SCREEN_HEIGHT = 480;	
	
	public static int objX,			objY;
	
	static String speaker;
	static int iconID,
	iconPos,	
	iconFace,
	startIndex, endIndex;
	static boolean talkkeyPressed = false;//作为对话时keyPressed

	/**系统事件*/
	static byte systemEvent = 0;//系统事件
	/**
	 * Character cell size used when laying out the info, text and choice boxes.
	 */
	public static int strHeight = 13;
	public static int strWidth =14;
	
	/**
	 * While false, the constructor creates msg, which ST_REBORN and ST_PP painting and ST_PP input
	 * use.
	 */
	static boolean isFree = false;
	
	GMessage msg;
	public static Resources res;
	
	protected static final GFont FONT_SMALL = GFont.getFont(0, 0, 8); 
	protected static final GFont FONT_MEDIUM = GFont.getFont(0, 0, 0); 
	protected static final GFont FONT_LARGE = GFont.getFont(0, 0, 16); 
	
	static String gamename [];
	static String gameInfo [];
	static String loadInfo[];
	static int circleMove = 0;
	static int[][] circleClip ={{22,0,24,14},{24,14,20,10},{29, 27, 10, 4}};
	
	String help;
	static boolean canUseRS;
	static int[] startX, startY, speedX, speedY;
	static int[] statusId;
	byte pauseSt;
	static final byte
	RES_TEAM = 0;
	/**
	 * Maps the menu index to a title-strip row. Row 1 is used when Record.existRecord() is true
	 * and swaps the first two entries, so with a save index 0 shows row 1 and index 1 shows row 0.
	 */
	private byte[][]
    menuMotion = {{0,1,2,3,4,5,6,7},{1,0,2,3,4,5,6,7}};
	byte drawOverIndex = 0;
	int[][] pointPos = {{123,7,42,15},{19,8,50,14},{0,280,40,40},{200,280,40,40},{100,280,40,40}};
	/**
	 * Wall grid built by initMap as md[row][column], one byte per 16-pixel tile.
	 */
	static byte[][] md;
	/**
	 * Picks which of the two walking animations drawLogin uses; chosen on the first frame of
	 * drawLoad.
	 */
	static int loadRole;
	public GCanvas(Context context) {
			super(context);
			me = this;
			engine=new  Engine();
			sound = new Sound(context);
			res = this.getResources();
			surfaceHolder=this.getHolder();
			surfaceHolder.addCallback(this);
			paint=new Paint();
			paint.setColor(0xffff0000);
			paint.setAntiAlias(true);//设置抗锯齿
			detector = new GestureDetector(this);//创建手势识别处理类
			this.setKeepScreenOn(true);//设定屏幕常亮
			this.setFocusable(true);
			this.setLongClickable(true);
			this.setOnTouchListener(this);
			detector.setIsLongpressEnabled(true);//设置可长按
			
			// Factors onTouchEvent divides raw touches by. A 480x800 screen gives 1.5 and about
			// 1.667, so a tap at (240, 400) lands at (160, 240) in game space.
			scaleWidthPercent= 1.0f*GMIDlet.screenWidth/SCREEN_WIDTH;
			scaleHeightPercent=1.0f*GMIDlet.screenHeight/SCREEN_HEIGHT;
			if(!isFree)
			{
				msg = new GMessage();
			}
			
		}
		//当surfaceView被创建的时调用
		public void surfaceCreated(SurfaceHolder arg0) {
			//启动绘图线程
			//获取手机的宽度与高度
			ScreenW = this.getWidth();
			ScreenH = this.getHeight();
			// surfaceDestroyed only clears isViewOn on the current thread; every later
			// surfaceCreated builds and starts a fresh DrawThread.
			drawThread = new DrawThread(this, this.getHolder());
			drawThread.isViewOn = true;//标志绘图线程可以进行绘图了
			if(!drawThread.isAlive()){//如果线程不是活动的就开启线程
				drawThread.start(); //启动绘图线程
			}
			// Resumes the current music after a pause; surfaceDestroyed is where it was paused.
			if(GMIDlet.pauseGameFlag)//如果所在线程为进程暂停状态
			{
				Sound.playCurMusic();
			}

		}
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
		
		//当surfaceView被销毁的时调用
		public void surfaceDestroyed(SurfaceHolder arg0) {
			drawThread.isViewOn = false;
			Sound.pauseCurMusic();
		}
		/**
		 * Renders one frame. The state switch and the overlay draw into can, Tools.drawAll runs
		 * after both, and only then is the buffer put on c, so c always gets a finished frame.
		 * gameTime and the protectFlag countdown advance once per call.
		 */
		public void paint(android.graphics.Canvas c)throws IOException {
			// The save here and the restore after Tools.drawAll bracket the frame, so a clip or
			// transform left by the drawing code is undone before the next frame.
			can.save();
			can.clipRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			gameTime ++;//绘图时间变量
			Engine.drawScreenFlash();
			if(protectFlag > 0)//按键保护标志
			{
				protectFlag++;
				if(protectFlag > 3)
				{
					confirmKey = false;
					protectFlag = 0;
				}
			}
			// The buffer is not cleared before this switch. States with no case here, such as
			// ST_PAUSE or ST_ITEMUSE, keep the previous frame's pixels under the overlays.
			switch(gameStatus)//根据游戏状态进入不同状态 
			{
			case ST_M:
				drawLogo(can,paint,ST_M);
				break;
			case ST_CP:
				drawLogo(can,paint,ST_CP);
				break;
			case ST_SP:
				drawLogo(can,paint,ST_SP);
				break;
			case ST_ISSOUND:
				isSoundDraw(can, paint);
				break;
			case ST_MENU://主菜单
				drawCleanScreen(can,paint,0xFF000000);
				menuDraw();//渲染主菜单
				break;
			case ST_LOAD://载入游戏
				drawCleanScreen(can,paint,0xFF000000);//渲染画面为黑色
				drawLoad(Map.setOffX, Map.setOffY);
				break;
			case ST_LOADOPEN://载入游戏
				drawCleanScreen(can,paint,0xFF000000);//渲染画面为黑色
				drawLoad(Map.setOffX, Map.setOffY);//渲染开场 
				break;
			case ST_MIDMENU://中级菜单
				drawCleanScreen(can,paint,0xFF000000);
				GameUI.midMenuDraw();//渲染中菜单
				break;
			case ST_SETUP://游戏设置
				drawCleanScreen(can,paint,0xFF000000);
				GameUI.setupDraw();//渲染设置界面
				break;
			case ST_HELP://游戏帮助
				drawCleanScreen(can,paint,0xFF000000);
				GameUI.helpDraw();
				break;
			case ST_ABOUT://关于游戏
				drawCleanScreen(can,paint,0xFF000000);
				GameUI.aboutDraw();
				break;
			case ST_PLAY://游戏进行
				// Game logic runs before the draw, so each frame shows the state after this step.
				engine.runGame();
				engine.drawGame(can,paint);
				Sprite.intoAddition();
				Sprite.flySwordFlash();
				break;
			case ST_OVER://游戏结束
				drawCleanScreen(can,paint,0xFF000000);
				drawOver(Map.setOffX, Map.setOffY);
				break;
			case ST_REBORN://游戏重生
			// Both states paint msg above everything else on layer 12000.
			case ST_PP:
				drawCleanScreen(can,paint,0xFF000000);
				msg.paint(Map.setOffX, Map.setOffY, 12000);
				break;
			case ST_SAVE://游戏进度保存
			case ST_READ:
				drawCleanScreen(can,paint,0xFF000000);
				// ST_READ is entered from the main menu, so the menu is drawn beneath the record
				// list; ST_SAVE shows the list alone on black.
				if(gameStatus == ST_READ){
					menuDraw();
				}
				GameUI.recordDraw();
				break;
			case ST_START_EFFECT://游戏开始特效
				// Sprites keep moving under the opening curtain; drawStartEffect switches to
				// ST_READY once drawOpenEft finishes.
				engine.moveSprite();
				engine.drawGame(can,paint);
				drawStartEffect();
				break;
			case ST_PASS_EFFECT://游戏通过特效
				drawPassEffect(can);
				break;
			case ST_READY://游戏即将开始
				// drawReady may switch to ST_PLAY during this call, but this frame still draws the
				// game through drawGame.
				drawReady();
				engine.drawGame(can,paint);
				break;
			case ST_PASS_GAME://游戏通关
				drawCleanScreen(can,paint,0xFF000000);
				drawPassGame();
				break;
			case ST_QUIT://游戏退出
				drawCleanScreen(can,paint,0xFF000000);
				drawQiut(Map.setOffX, Map.setOffY);
				break;
			case ST_BACK:
				GameUI.uiDraw();
				GameUI.userChoiseDraw("\u786e\u8ba4\u8fd4\u56de\u5417\uff1f");
				break;
			case ST_INITBATTLE://游戏跳入战斗
				drawInitBattle();
				break;
			case ST_BATTLESTART://游戏战斗开始
				// The battle runs and draws under the opening effect; drawBattleStart moves to
				// ST_BATTLE when the effect ends.
				Engine.battle.runBattle();
				Engine.battle.drawBattle();
				drawBattleStart();
				break;
			case ST_BATTLE:
				Engine.battle.runBattle();
				Engine.battle.drawBattle();
				break;
			case ST_PROPERTY://属性
			case ST_ITEM://物品
			case ST_SKILL://招式
			case ST_FIGEQUIP:
			case ST_EQUREPLACE: 
			case ST_EQUIPUSESLC:
			case ST_EQUIP:
			case ST_EQUIPSLC:
			case ST_MEDICINE:
			case ST_MEDICINESLC:
			case ST_SOUL:
			case ST_SOULSLC:
			case ST_OTHER:
			case ST_SMSSHOP:
			case ST_ROLE:
			case ST_TALENT:
			case ST_TASK:
			case ST_SYSTEM:
			case ST_TALENTHELP: 
			case ST_ADDSOUL:
			case ST_ADDEQUIP:
			case ST_TASKFAST:
				drawCleanScreen(can,paint,0xFF000000);
				GameUI.uiDraw();
				break;
			case ST_BUY:
				drawCleanScreen(can,paint,0xFF000000);
				GameUI.buyDraw();
				break;
			case ST_SELL://ST_OTHERSLC too: initSell is the only way here
			case ST_SELLSURE:
				drawCleanScreen(can,paint,0xFF000000);
				GameUI.sellDraw();
				break;
			case ST_BUYSURE:
				GameUI.buySureDraw();
				break;
			case ST_TALENTHELPSLC:
			case ST_TALENTSLC:
				GameUI.uiDraw();
				GameUI.drawTalentChoice();
				break;
			case ST_TALENTOVER:
				GameUI.uiDraw();
				GameUI.drawTalentOver();
				break;
			case ST_SLCFIGHTER:
				drawCleanScreen(can,paint,0xFF000000);
				GameUI.uiDraw();
				GameUI.slcFighterDraw();
				break;
			case ST_ADDITION:
			case ST_ADDITIONHELP:
				engine.drawGame(can,paint);
				GameUI.additionDraw();
				break;
			case ST_DEITYINTRO:
				drawCleanScreen(can,paint,0xFF000000);
				Engine.drawDeityIntro();
				break;
			case ST_SLCNUM:
				engine.drawGame(can,paint);
				GameUI.uiDraw();
				GameUI.slcNumDraw();
				break;
			case ST_FUSE:
				engine.drawGame(can,paint);
				GameUI.fuseDraw();
				break;
			case ST_QUITSURE:
				menuDraw();
				GameUI.userChoiseDraw("\u9000\u51fa\u6e38\u620f\uff1f");
				break;
			case ST_TEST:
				drawTest();
				break;
			}
			// Overlays are drawn in every state except ST_PAUSE.
			if(gameStatus != ST_PAUSE)
			{
				systemEventDraw();
			}
			
			Tools.drawAll(can, paint);
			// In ST_MENU, menuDraw has already called drawOpenFlash this frame. Each call lowers
			// time while it is positive, so the opening countdown falls by two per menu frame; the
			// download image appears once the opening is done.
			if((gameStatus == ST_MENU)&&(drawOpenFlash()))
			{
				drawQQ(can);
			}
			can.restore();
			/** 非320x480屏幕时缩放画布*/
			if(GMIDlet.screenWidth != SCREEN_WIDTH || GMIDlet.screenHeight != SCREEN_HEIGHT){
				scaleBitmap();
				c.drawBitmap(bitm,0,0,null);
				bitm = null;
			}
			else
			{
				c.drawBitmap(bit, 0, 0, null);
			}
		}
		
		/**
		 * Both images are decoded from the assets on every call. qqB is shown while qqFlag is set
		 * (finger down on the area), otherwise qqA.
		 */
		private void drawQQ(Canvas can2) {
			Bitmap qqA = null,qqB = null;
			try {
				InputStream in = getResources().getAssets().open("qqA.png");
				qqA = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				InputStream in = getResources().getAssets().open("qqB.png");
				qqB = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if(qqA!=null&&!qqFlag)
			{
				// Placement depends on the image size: a 40x40 image would sit at x 320 - 60 =
				// 260, y (780 - 40) / 2 = 370, inside the 256..304 by 354..402 area that
				// keyPressed and menuCtrlRelease test.
				can2.drawBitmap(qqA, Map.setOffX + (SCREEN_WIDTH - qqA.getWidth() * 3 /2),
						Map.setOffY + (SCREEN_HEIGHT + 300 - qqA.getHeight()) / 2, null);
			}
			if(qqB!=null&&qqFlag)
			{
				can2.drawBitmap(qqB, Map.setOffX + (SCREEN_WIDTH - qqB.getWidth() * 3 /2),
						Map.setOffY + (SCREEN_HEIGHT + 300 - qqB.getHeight()) / 2, null);
			}

		}

		//画布缩小放大
		public static void scaleBitmap(){
			// Each call with isScaled false makes a new bitmap at the view size, using filtering.
			if(isScaled==false){
				bitm = Bitmap.createScaledBitmap(bit, ScreenW, ScreenH, true); 
			}
		}
		
		/**
		 * Folds keypad digits onto navigation codes, e.g. KEY_6 (54) returns KEY_RIGHT (-4); every
		 * other code, including 0 from a tap, is returned unchanged.
		 */
		public static int getKey(int key){
			switch (key) {
			case KEY_OK:
			case KEY_5:
				key = KEY_OK;
				break;
			case KEY_RIGHT:
			case KEY_6:
				key = KEY_RIGHT;
				break;
			case KEY_LEFT:
			case KEY_4:
				key = KEY_LEFT;
				break;
			case KEY_DOWN:
			case KEY_8:
				key = KEY_DOWN;
				break;
			case KEY_UP:
			case KEY_2:
				key = KEY_UP;
				break;
			default:
				break;
			}
			return key;
		}
		
		/**
		 * 主键事件
		 */
		public void keyPressed(int pos[]) {
			// A paused game ignores all input. An active system event gets the touch first. During
			// talk, a tap in the bottom centre strip (x 117..207, y 420..480) only sets
			// confirmKey. Otherwise keyPressed is raised and the touch goes to the handler for
			// gameStatus; handlers that take key receive the folded device key, the others receive
			// pos.
			int key = deviceKey;
			// A tap leaves key 0; a device key arrives from onKeyDown as the game's code.
			key = GCanvas.getKey(key);
			if(gameStatus != ST_PAUSE){
				// systemEventCtrl returns true whenever an overlay is active, including for device
				// keys at position 9999, so the state handlers below get nothing until the overlay
				// closes.
				if(systemEventCtrl(pos))
				{
				}
				else{
					if(Event.talkFlaf && pos[0] > 117 && pos[0] < 207 && pos[1] > 420 && pos[1] < 480){
						confirmKey = true;
					}
					else{
						keyPressed = true;
						switch(gameStatus)//根据游戏状态进入不同操作
						{
						case ST_ISSOUND:
							isSoundCtrl(pos);
							break;
						case ST_MENU://进入游戏主菜单
							// A press on the download area only marks it pressed; the download
							// starts in menuCtrlRelease.
							if(GameUI.comparePosition(new int[]{256,354,304,402}, pos))
							{
								if(drawOpenFlash()){
									qqFlag = true;
								}
							}
							// Presses in the download area (y 354..402) reach menuCtrl too, but
							// match none of its boxes, which start at y 420.
							menuCtrl(pos);
							break;
						case ST_MIDMENU:
							GameUI.midMenuCtrl(pos);
							break;
						case ST_SETUP://游戏设置
							GameUI.setupCtrl(pos);
							break;
						case ST_HELP:
							GameUI.helpCtrl(pos);
							break;
						case ST_ABOUT:
							GameUI.aboutCtrl(pos);
							break;
						case ST_PLAY://游戏进行时选择方向
							engine.ctrlPlay(pos);
						break;
						case ST_OVER://游戏结束
							Engine.me.sourceManager((byte) 11, (byte) 2);//返回主菜单
							break;
						case ST_BACK:
							GameUI.backCtrl(pos);
							break;
						case ST_SAVE://游戏进度保存
							GameUI.recordCtrl(pos,true);
							break;
						case ST_READ://游戏进度读取
							GameUI.recordCtrl(pos,false);
							break;
						case ST_PROPERTY:
							GameUI.propCtrl(pos);
							break;
						case ST_ITEM:
							GameUI.itemCtrl(pos);
							break;
						case ST_SKILL:
							GameUI.skillCtrl(pos);
							break;
						case ST_ITEMUSE: 
							GameUI.useItemCtrl(key);
							break;
						case ST_FIGEQUIP:
							GameUI.fighterEquipCtrl(pos);
							break;
						case ST_EQUREPLACE: 
							GameUI.equipReplaceCtrl(pos);
							break;
						case ST_EQUIPUSESLC:
							GameUI.equipUseSlcCtrl(pos);
							break;
						case ST_EQUIPSLC:
							GameUI.equipSlcCtrl(pos);
							break;
						case ST_EQUIPMENT:
							GameUI.equipCtrl(pos);
							break;
						case ST_EQUIP:
							GameUI.equipCtrl(pos);
							break;
						case ST_EQUIPMENTSELECT:
							GameUI.equipmentSelectCtrl(key);
							break;
						case ST_MEDICINE:
							GameUI.medicineCtrl(pos);
							break;
						case ST_MEDICINESLC:
							GameUI.medicineSlcCtrl(pos);
							break;
						case ST_SOUL:
						case ST_ADDSOUL:
							// In ST_ADDSOUL a device key goes to addSoulCtrl, while a tap (key 0)
							// is handled by soulCtrl like ST_SOUL.
							if(gameStatus == ST_ADDSOUL && key != 0)
								GameUI.addSoulCtrl(key);
							else
								GameUI.soulCtrl(pos);
							break;
						case ST_SOULSLC:
							GameUI.soulSlcCtrl(key);
							break;
						case ST_OTHER:
							GameUI.otherCtrl(pos);
							break;
						case ST_OTHERSLC://ST_SELL too: initSell is the only way here
							GameUI.sellCtrl(key);
							// Because ST_SELL and ST_OTHERSLC are one value, this checks whether
							// sellCtrl left the state; only then does otherSlcCtrl also get the
							// key.
							if(gameStatus == ST_SELL)
								GameUI.otherSlcCtrl(key);
							break;
						case ST_BUY:
							GameUI.buyCtrl(pos);
							break;
						case ST_BUYSURE:
							GameUI.buySureCtrl(pos);
							break;
							
						case ST_SELLSURE:
							GameUI.sellSureCtrl(key);
							break;
						case ST_SYSTEM:
						case ST_SMSSHOP:
							GameUI.systemCtrl(pos);
							break;
						case ST_TALENT:
						case ST_TALENTHELP: 
							GameUI.talentCtrl(pos);
							break;
						case ST_TALENTHELPSLC:
						case ST_TALENTSLC:
							GameUI.talentSlcCtrl(pos);
							break;
						case ST_TASKFAST:
						case ST_TASK:
							GameUI.taskCtrl(pos);
							break;
						case ST_ITEMUSEORSELL:
							GameUI.itemUseorSellCtrl(key);
							break;
						case ST_TALENTHEAD:
							GameUI.talentHeadCtrl(pos);
							break;
						case ST_BATTLE:
							Engine.battle.ctrlBattle(pos);
							break;
						case ST_TALENTOVER:
							GameUI.talentOverCtrl(pos);
							break;
						case ST_SLCFIGHTER:
							GameUI.slcFighterCtrl(pos);
							break;
						case ST_ADDITION:
							GameUI.additionCtrl(key);
							break;
						case ST_ADDEQUIP:
							GameUI.addEquipCtrl(key);
							break;
						case ST_DEITYINTRO:
							Engine.deityCtrl(pos);
							break;
						case ST_SLCNUM:
							GameUI.slcNumCtrl(key);
							break;
						case ST_FUSE:
							GameUI.fuseCtrl(key);
							break;
						case ST_QUITSURE:
							GameUI.quitSureCtrl(pos);
							break;
						case ST_PP:
							msg.ctrl(pos);
							break;
						case ST_TEST:
							// Any press leaves the test screen for the main menu.
							setST(ST_MENU);
							break;
						}
					}
				}
			}
		}
		
		/**
		 * 按键松开事件
		 */
		public void keyReleased(int[] pos) {
			// key stays 0, so ctrlReleased never receives a device key on release.
			int key = 0;
			keyPressed = false;
			// Starts the three-frame countdown in paint that later clears confirmKey.
			protectFlag = 1;
			// Cleared on every release, so the bottom-strip confirm in keyPressed works only until
			// the next lift, unless other code sets the flag again.
			Event.talkFlaf = false;
			switch(gameStatus){
				case ST_MENU:
					qqFlag = false;
					menuCtrlRelease(pos);
					break;
				case ST_PLAY:
					engine.ctrlReleased(key);
					break;
			}
			//帮助界面key释放
			GameUI.helpCtrlRelease();
		}
		
		
		//状态切换方法
		public static void setST(byte m)
		{
			// Zeroes the shared counters so the new state's first frame sees index and loadIndex
			// at 0, and drops the confirm and talk flags. systemEvent and menuTime are left
			// untouched, so an overlay set just before a switch stays up.
			index = 0;
			loadIndex = 0;
			// So setST(lastStatus) swaps the two: afterwards lastStatus names the state just left.
			lastStatus = gameStatus;//获取上一状态
			gameStatus = m;//游戏状态
			confirmKey = false;
			Event.talkFlaf = false;//判断用户事件
			GameUI.strListOff = 0;
		}	
		
		
		
        /***
         * logo动画
         */
		private void drawLogo(Canvas can, Paint paint, int STATE) {
			// Each call is one splash frame. ST_SP shows sp.png for 20 frames and starts resource
			// set 0 on frame 0. ST_CP shows cp.png centred and moves to ST_ISSOUND only once 20
			// frames have passed and Engine.loadCompleted is true, so a slow load holds the second
			// image. Both images are decoded and recycled every frame.
			drawCleanScreen(can,paint,0xff000000);
			switch (STATE) {
			case ST_SP:
				Bitmap sp = null;
				try {
					sp = BitmapFactory.decodeStream(getResources().getAssets().open("sp.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (sp != null) {
					can.drawBitmap(sp, 0, 0, null);
				}
				if (index == 0)
				{
					engine.sourceManager((byte) 0); // 首页素材加载
				}
				// setST resets index, so ST_CP counts its own 20 frames afresh.
				if(++index >= 20)
				{
					setST(ST_CP);
				}
				sp.recycle();
				break;
			case ST_CP:
				Bitmap cp = null;
				try {
					cp = BitmapFactory.decodeStream(getResources().getAssets().open("cp.png"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (cp != null) {
					can.drawBitmap(cp, (SCREEN_WIDTH - cp.getWidth()) / 2, (SCREEN_HEIGHT - cp.getHeight()) / 2, null);
				}
				if ((++index >= 20)&&(Engine.loadCompleted))
				{
					setST(ST_ISSOUND);
				}
				cp.recycle();
				break;
			}
		}
		
		private void isSoundDraw(Canvas can2, Paint paint) {
        	// gameTime / 3 % 3 bobs the pieces by 0 to 2 pixels, changing every third frame, and
        	// the +1 and +2 offsets keep them out of step. The two 45-pixel halves of image 9 sit
        	// in the bottom corners over isSoundArray's boxes.
        	drawCleanScreen(can2,paint,0xff000000);
			int ox = Map.setOffX;
			int oy = Map.setOffY;
			int layer = 50;
			Tools.addImage(8, 6, ox + SCREEN_WIDTH / 2, oy + SCREEN_HEIGHT / 2 - 20, (byte) 3, (byte) 0, layer);
			Tools.addImage(8, 8, ox + SCREEN_WIDTH / 2, oy + 115 + gameTime / 3 % 3, (byte) 0, (byte) 0, layer);
			Tools.addImage(8, 7, ox + SCREEN_WIDTH / 2 + 15, oy + 95 + (gameTime + 1) / 3 % 3, (byte) 0, (byte) 0, layer);
			Tools.addFrame(10, 21, Data.spriteFrameData[21], 
					Data.spriteClipData[21], ox + SCREEN_WIDTH / 2 - 47, (gameTime + 2) / 3 % 3 + oy + 170, 0, 
					false, (byte) 2, layer);
			Tools.addImage(8, 9, ox + 5, oy + SCREEN_HEIGHT - 5, 0, 0, 45, 36, (byte)2, (byte) 0, layer);
			Tools.addImage(8, 9, ox + SCREEN_WIDTH - 5, oy + SCREEN_HEIGHT - 5, 45, 0, 45, 36, (byte)8, (byte) 0, layer);
		}
		
		/**
		 * Hit boxes for the two sound buttons, as x1, y1, x2, y2: bottom left 0..90 and bottom
		 * right 240..320, both for y 410..480.
		 */
		static int[][] isSoundArray = {{0,410,90,480},{SCREEN_WIDTH - 80,410,SCREEN_WIDTH,480}};
		/**
		 * Either button starts music0 looping, sets the stream volume, switches to ST_LOADOPEN and
		 * starts resource set 1; only the volume differs.
		 */
		private void isSoundCtrl(int [] pos){
			for(int i = 0;i < isSoundArray.length;i++){
				if(GameUI.comparePosition(isSoundArray[i], pos))
				{
					switch(i){
					case 0:
						Sound.playmusic(R.raw.music0, true);
						// The left button keeps the current volume; the right button sets it to 0.
						GMIDlet.audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, GameUI.currentVol, AudioManager.FLAG_PLAY_SOUND);
						// CurVol keeps whatever the stream reports after the set, not the
						// requested value.
						GameUI.CurVol = GMIDlet.audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
						setST(ST_LOADOPEN);
						engine.sourceManager((byte) 1);
						break;
					case 1:
						Sound.playmusic(R.raw.music0, true);
						GameUI.currentVol = 0;
						GMIDlet.audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, GameUI.currentVol, AudioManager.FLAG_PLAY_SOUND);
						GameUI.CurVol = GMIDlet.audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
						setST(ST_LOADOPEN);
						engine.sourceManager((byte) 1);
						break;
					}
				}
			}
		}
		
		/** 游戏开场动画*/
		public void initOpenFlash(int flashTime) {
			// initTime keeps the starting value, so drawOpenFlash can count elapsed calls as
			// initTime - time.
			initTime = flashTime;
			time = flashTime;
		}
		int initTime;
		private boolean drawOpenFlash() {
			// Advances the opening by one step per call. It returns true when time is 0, or when
			// fewer than 35 steps remain, and false before that. After the pixel-by-pixel title it
			// switches to falling petals; anything it adds goes on low layers under the menu art.
			boolean isOk=true;
			if(time==0){
				isOk= true;
			}else{
				if(time == 1){
					// On the last step, menuDraw's weather countdown is armed; it calls
					// Map.initWeather when waitTime reaches 1.
					waitTime=10;
				}
				if(time<35){
					isOk=true;
				}
				else{
					isOk=false;
				}
				if(time ==35){
					// Exactly when 35 steps remain, the engine's alpha index is set to the last
					// entry, the step where the return value turns true.
					Engine.alphaId = Engine.alpha.length -1;
				}
				Engine.drawDark();
				// Below 40 remaining steps petals stop respawning, so those on screen drift off
				// the edges.
				if(time < 40){
					if(repeat){
						repeat = false;
					}
				}
				int ox = Map.setOffX;
				int oy = Map.setOffY;
				int layer = 1;
				// Elapsed calls divided by 3. With initTime 100 and time 85 this gives 5, the last
				// of the six 21x18 frames, drawn at xy[5]. From 6 to 10 an extra strip
				// clip[pixelTime - 5] is added at xy[5] as well.
				int pixelTime = (initTime-time)/3;
				if(pixelTime < 11){
					int xy[][] = {{20,40},{50,70},{65,100},{90,200},{95,205},{125,255}};
					if(pixelTime >= xy.length){
						int clip[][] = {{70,19,26,7},{20,19,50,7},{23,27,68,8},{17,36,93,10},{2,47,136,14},{0,61,175,17}
					};
						Tools.addImage(8, 4, xy[5][0]+ox+9, xy[5][1]+oy+7, clip[pixelTime-xy.length+1], (byte) 4, (byte) 0, layer);
					}
					if(pixelTime >= xy.length){
						pixelTime = xy.length -1;
					}
					Tools.addImage(8, 4, ox + xy[pixelTime][0], oy + xy[pixelTime][1], pixelTime * 21, 0, 21, 18, (byte) 0, (byte) 0, layer);
				}
				else{
					if(pixelTime == 11){
						// Once pixelTime reaches 11, petals are created with respawning on.
						repeat = true;
						initFlower(100, 4, -240, 0, 0, 480, 10, 15, -3, -5);
					}
					drawFlower();
					
				}
				if(time > 0){
					time--;
				}
			}
			
			return isOk;
			
		}
		
        /**
         * “花”动画
         */
		public static void initFlower(int num, int n, int maxX, int minX,
				int maxY, int minY, int maxVx, int minVx, int maxVy, int minVy){
			// Parallel arrays with one slot per petal, sized to num; drawFlower walks them by
			// speedY.length. The bounds passed to Tools.nextInt set start positions around the
			// view offset and the x and y speeds.
			statusId = new int[num];
			startX = new int[num];
			startY = new int[num];
			speedX = new int[num];
			speedY = new int[num];
			for(int i = 0;i < num;i++){
				// Selects the clip rectangle drawFlower uses; its table has five rows.
				statusId[i] = Tools.nextInt(0, n);
				startX[i] = Map.setOffX + Tools.nextInt(maxX, minX);
				startY[i] = Map.setOffY + Tools.nextInt(maxY, minY);
				speedX[i] = Tools.nextInt(maxVx, minVx);
				speedY[i] = Tools.nextInt(maxVy, minVy);
			}
		}
		
		/**
		 * 植物掉落
		 */
		public static void drawFlower(){
			// Moves each petal by its speed on every call. While repeat is true, a petal that
			// would pass the top edge or the right edge of the view is placed at a new random spot
			// left of the screen; otherwise it keeps going. The last byte passed cycles 0..3 every
			// five steps, offset by i.
			for(int i = 0;i < speedY.length;i++){
				int x = startX[i];
				int y = startY[i];
				byte clip[][] = {{0,0,14,9},{14,0,6,6},{0,9,10,10},{10,9,16,21},{26,9,5,12}};
				Tools.addImage(8, 5, x, y, clip[statusId[i]], (byte) 2, (byte) ((time + i) / 5 % 4), 10001);
				if(repeat){
					if(speedY[i] + y <= Map.setOffY || speedX[i] + x >= Map.setOffX + Map.screenWidth){
						x = Map.setOffX + Tools.nextInt(-240, 0);
						y = Map.setOffY + Tools.nextInt(0, 480);
					}
					else{
						x += speedX[i];
						y += speedY[i];
					}
				}
				else{
					x += speedX[i];
					y += speedY[i];
				}
				startX[i] = x;
				startY[i] = y;
			}
		}
		
		static byte openIndex = 0;
		private void menuDraw() {
			// The menu always uses map offset 0, so the Map.setOffX and setOffY values below are
			// both 0. The background is drawn on every frame; weather and menu art wait until
			// drawOpenFlash reports the opening done.
			Map.setOff(0, 0);
			drawMenuBG();
			if(drawOpenFlash()){
				Map.me.drawWeather();
				if(waitTime > 0){
					waitTime--;
					if(waitTime == 1){
						Map.initWeather((byte) 1);
					}
				}
				int ox = Map.setOffX;
				int oy = Map.setOffY;
				Tools.addImage(8, 0, ox, oy, (byte) 0, (byte) 0, 0);
				Tools.addImage(8, 2, ox + SCREEN_WIDTH / 2,oy + SCREEN_HEIGHT - 10, (byte) 5, (byte) 1, 1);
				// moveX runs 0, 1, 2 on a 15-frame cycle, moving the two arrows apart and
				// together.
				int moveX = gameTime / 5 % 3;
				Tools.addImage(8, 3, ox + SCREEN_WIDTH / 2 - 89 - moveX, 
						Map.setOffY + SCREEN_HEIGHT - offH + 8, (byte) 5, (byte) 1, 2);
				Tools.addImage(8, 3, ox + SCREEN_WIDTH / 2 + 55 + moveX + 19, 
						Map.setOffY + SCREEN_HEIGHT - offH + 8, (byte) 5, (byte) 0, 2);
				// With a save present and index 0, menuOff is 1, so the title is cut from y 1 *
				// 232 / 8 = 29, one 29-pixel row.
				byte menuOff = menuMotion[Record.existRecord()? 1 : 0][index];
				drawMenuTitle(8, 1, ox + SCREEN_WIDTH / 2 - imgW / 2 - 8,
						oy + SCREEN_HEIGHT - 38 - 5, 
						0, menuOff * imgH / 8, imgW, imgH / 8, 10);
			}
		}
		
        static int menuTime = 0;
		/**
		 * Draws one image row in split horizontal strips with a staggered slide. With menuTime 10,
		 * strip 0 is shifted 10 pixels and strip 9 one pixel. menuTime then moves one step toward
		 * 0 per call, so the title settles after ten frames; negative values slide from the other
		 * side.
		 */
		private void drawMenuTitle(int uiID, int menuID, int x, int y, 
				int startX, int startY,int width, int height, int split){
        	int rowH;
        	// Rounds up, so 29 pixels in 10 strips gives rows of 3.
        	if(height % split == 0){
        		rowH = height / split;
        	}
        	else{
        		rowH = height / split + 1;
        	}
        	for(int i = 0;i < split;i++){
				int addX  = 0;
				if(menuTime > 0){
					addX = Math.max(0, menuTime - i);
				}
				else if(menuTime < 0){
					addX = Math.min(0, menuTime + i);
				}
        		Tools.addImage(uiID, menuID, x + addX, y + i * rowH, startX, rowH * i + startY, width, rowH, (byte) 0, (byte) 0, 10);
        	}
        	if(menuTime < 0){
        		menuTime++;
        	}
        	else if(menuTime > 0){
        		menuTime--;
        	}
        }
		
		private static void initOff(int setOff){
			// off switches drawTest's wave on; inputOff sets the half-width of its triangle wave.
			off = setOff;
			inputOff = setOff;
		}
		static int off;
		private void drawTest(){
			int ox = Map.setOffX;
			int oy = Map.setOffY;
			int layer = 0;
			int maxX = 240;
			int maxY = 320;
			// Draws image 8/0 as 320 one-pixel rows. Each row is shifted sideways by
			// Tools.Sin_LKV2 of a triangle wave of its row plus menuTime. With inputOff 5 the wave
			// has period 20: 3 maps to -2 and 12 to 3. When off is 0 the image is drawn whole.
			if(off != 0){
				for(int i = 0;i < maxY;i ++){
					int addTime = menuTime + i;
					addTime = addTime % (inputOff * 4);
					if(addTime < inputOff * 2){
						addTime = addTime - inputOff;
					}
					else{
						addTime = inputOff * 4 - addTime - inputOff;
					}
					int startX = ox + Tools.Sin_LKV2(addTime * 18) / 300;
					int startY = oy + i;
					Tools.addImage(8, 0, startX, startY, 0, i, maxX, 1, (byte) 0, (byte) 0, layer);
				}
				if(gameTime % 2 == 0){
					return;
				}
				return;
			}
			Tools.addImage(8, 0, ox, oy, (byte) 0, (byte) 0, layer);
		}
		
		/**
		 * 添加QQ游戏推广
		 * @param pos
		 */
		private void menuCtrlRelease(int[] pos){
			// Release on the download area (x 256..304, y 354..402) calls GMIDlet.download only
			// once the opening has finished.
			int qqArea[] = {256,354,304,402};
			if(GameUI.comparePosition(qqArea, pos)){
				if(drawOpenFlash()){
					for (int i = 0; i < 5000; i++) {} 
					GMIDlet.download();
				}
				
			}
		}
        /**
         * Menu hit boxes as x1, y1, x2, y2: left arrow, centre (activate), right arrow, all at y
         * 420..480.
         */
        static int[][]
         menuArray = {{40, 420, 110, 480},//左
        		      {110, 420, 200, 480},
        			  {210, 420, 290, 480}};//右
		private void menuCtrl(int pos[]){
			// Input is ignored while the opening countdown is running.
			if(time > 0){
				return;
			}
			// Left and right skip entries 5 and 6: left from 7 gives 6, which is turned into 4,
			// and right from 4 jumps to 6, which is turned into 7. The visible cycle is therefore
			// 0, 1, 2, 3, 4, 7.
			int moveAll = menuMotion[0].length;
			for(int i = 0;i < menuArray.length;i++){
				if(GameUI.comparePosition(menuArray[i], pos)){
					switch(i){
					case 0://左
						if(index == 6){
							index = (index + moveAll - 2) % moveAll;
						}
						else{
							index = (index + moveAll - 1) % moveAll;
						}
						if(index == 6){
							index = 4;
						}
						menuTime = -10;
						break;
					case 2://右
						if(index == 4){
							index = (index + 1 + 1) % moveAll;
						}
						else{
							index = (index + 1) % moveAll;
						}
						if(index == 6){
							index = 7;
						}
						menuTime = 10;
						break;
					case 1://中
						switch(index){
						case 0:
							// Entries 0 and 1 swap meaning with a save present, matching the
							// swapped title rows in menuMotion; index 0 then opens the record list
							// and index 1 starts loading.
							if(Record.existRecord())
							{
								GameUI.slcM = 5;//进度
								setST(ST_READ);
							}
							else
							{
								setST(ST_LOAD);//新游戏
								engine.sourceManager((byte) 4);
								Engine.isChangMap = true;
							}
							break;
						case 1:
							if(!Record.existRecord())
							{
								GameUI.slcM = 5;//进度
								setST(ST_READ);
							}
							else
							{							
								setST(ST_LOAD);//继续
								engine.sourceManager((byte) 4);
								Engine.isChangMap = true;
							}
							break;
						case 2://设置
							GameUI.slcM =  5;
							setST(ST_SETUP);
							break;
						case 3://帮助
							GameUI.slcM = 5;
							setST(ST_HELP);
							break;
						case 4:
							GameUI.slcM = 5;
							setST(ST_ABOUT);//关于
							break;
						case 7:
							setST(ST_QUITSURE);
							break;
						}
						break;
					}
				}
			}
		}
		private void drawMoreIcon() {
			// Uses source row 0 for five of every eight frames, then rows 1, 2 and 3, giving a
			// short pulse.
			byte onMoreGameSize[] = {0,0,0,0,0,1,2,3};
			Tools.addImage(8, 2, 264, SCREEN_HEIGHT - 1, 0, onMoreGameSize[gameTime % 8] * 19, 55, 19, (byte) 2, (byte) 0, 10);
		}
		
		byte moreTimeIndex;
		public void moreGameDraw(Canvas can, Paint paint, int ox, int oy) {
			// Shows the game at index with its description wrapped at 10 characters. A bar up to
			// 100 pixels wide fills at two pixels per frame, and the next game, wrapping to the
			// first, is shown after 51 frames.
			drawCleanScreen(can,paint,0xff000000);
			int lay = 1;
			int size = 20;
			Tools.addImage(7, 3 + index, ox + 72, oy + 30, (byte) 0, (byte) 0, lay);
			Tools.addString(gamename[index], ox + 160, oy + 90, (byte) 3, 0xffffffff, lay,size);
			String info[] = changeString(gameInfo[index], 10);
			for(int i = 0;i < info.length;i++){
				Tools.addString(info[i], ox + 160,  oy  + 110  + i * 20 , (byte) 3, 0xffffffff, lay,size);
			}
			Tools.addImage(7,2, ox + 80, oy + 30 + 165 + 10, (byte)0, (byte)0, lay);
			Tools.addImage(7, 1, ox + 107,  oy + 255, (byte) 0, (byte) 0, lay);
			Tools.addRect(ox + 110, oy + 258, moreTimeIndex * 2, 3, true, (byte) 0, 0xffff0000, lay);
			Tools.addImage(7, 0, ox + 3 + (gameTime % 4 < 2 ? 0 : - 1), oy + 220, (byte) 0, (byte) 0, lay);
			Tools.addImage(7, 0, ox + SCREEN_WIDTH - 18 + (gameTime % 4 < 2 ? 0 : 1), oy + 220, (byte) 0, (byte) 1, lay);
			if(++moreTimeIndex > 50){
				moreTimeIndex = 0;
				index = (index == gamename.length - 1)? 0 : index + 1;
			}
			drawYesNo(null, "\u514d\u8d39\u4e0b\u8f7d", "\u8fd4\u56de\u83dc\u5355", 1);
		}
		
		void moreGameCtrl(int keyCode) {
			// Left and right step through gamename with wraparound and restart the auto-advance
			// bar; the right soft key calls sourceManager(3, 2).
			switch(keyCode){
			case KEY_LEFT:
				moreTimeIndex = 0;
				index = (index == 0)? gamename.length - 1 : index - 1;
				break;
			case KEY_RIGHT:
				moreTimeIndex = 0;
				index = (index == gamename.length - 1)? 0 : index + 1;
				break;
			case GCanvas.KEY_RS:
				engine.sourceManager((byte) 3, (byte) 2);
				break;
			}
		}
		
		private void drawLoad(int ox, int oy){
			int size = 20;
			// The tip is picked on frame 0, so the tip text first appears on the second frame,
			// wrapped at 11 characters.
			if(loadIndex == 0){
				help = loadInfo[Tools.nextInt(loadInfo.length - 1)];
				loadRole = Tools.nextInt(0, 1);
			}
			else{
				String helpTemp[] = changeString(help, 11);
				for(int i = 0;i < helpTemp.length;i++){
					Tools.addString(helpTemp[i], ox + SCREEN_WIDTH / 2, oy + 130 + i * 20, (byte) 4, 0xfffff8a9, 12000,size);
				}
			}
			String str = "\u8f7d\u5165\u4e2d";
			// Adds 0, 0, 1, 1, 2, 2, 3, 3 dots over each eight frames; loadIndex 5 gives 5 % 8 / 2
			// = 2 dots.
			int len = loadIndex % 8 / 2;
			for(int i = 1;i <= len;i++){
				str = str.concat(".");
			}
			Tools.addString(str, ox + 10 + 20 + 10, Map.screenHeight + oy - 30, (byte) 0, -1, 10000,size);
			drawLogin(ox, oy, 10000);
			loadIndex ++;
		}
		
		/**
		 * Animates one of two walking figures. The frame comes from motion[loadRole] every three
		 * frames, and the offset tables are indexed by frame minus the first frame. For role 0 at
		 * gameTime 3: step 1, frame 16, index 1, so x is 185 - 12 = 173 and y is raised by 1.
		 */
		private static void drawLogin(int ox, int oy, int layer){
			Tools.addImage(6, 0, ox + SCREEN_WIDTH / 2, oy + SCREEN_HEIGHT - 30, (byte) 2, (byte) 0, layer - 1);
			byte motion[][] = {{15,16,17,15,16,17,15,18},{12,13,12,14}};
			int lines[][] = {{0, -12,-15, 0},{-10,-10,-10}};
			int line[][] = {{0,-1,-1,0,-1,-1,0,0},{1,0,0}};
			int sX = lines[loadRole][motion[loadRole][gameTime / 3 % motion[loadRole].length] - motion[loadRole][0]] + 185;
			int sY = line[loadRole][motion[loadRole][gameTime / 3 % motion[loadRole].length] - motion[loadRole][0]];
			Tools.addFrame(10, 0, Data.spriteFrameData[0], 
					Data.spriteClipData[0], ox + sX, oy + SCREEN_HEIGHT + sY - 36, motion[loadRole][gameTime / 3 % motion[loadRole].length], 
					true, (byte) 2, layer);
		}
		
		
		private void drawReady()
		{
			// Shows the map name on the first frame and enters ST_PLAY on the third, turning map
			// effects back on.
			if(index == 0)
			{
				Engine.map.showMapName();
			}
			if(++index >= 3)
			{
				setST(ST_PLAY);
				Engine.stopBomb = false;//启动地图特效
			}
		}
		
		private void drawPassGame()
		{
			// Shows the end text for 30 frames, then calls sourceManager(5, 2).
			Map.setOff(0, 0);
			drawMenuBG();
			String str[] = {"\u606d\u559c\uff01\u6e38\u620f\u901a\u5173", "\u60a8\u5df2\u6d88\u8d39" + pay + "\u5143", "\u611f\u8c22\u60a8\u5bf9\u6e38\u620f\u7684\u652f\u6301", "\u656c\u8bf7\u671f\u5f85\u4e0b\u4e00\u90e8\uff01"};
			int size = 20;
			for(int i = 0;i < str.length;i++){
				Tools.addString(str[i], 160, 210 + i * 20, (byte) 4, 0xffffffff, 20,size);
			}
			if(++index >= 30)
			{
				Engine.me.sourceManager((byte) 5, (byte) 2);
			}
		}
        private void drawOver(int ox , int oy){
        	// The text flashes: white on every third frame, grey on the others.
        	drawMenuBG();
        	int size = 20;
        	short startX = 160;
        	short startY = (228);
        	Tools.addString("\u6e38\u620f\u5931\u8d25", ox + startX, oy + startY - 30, (byte) 4, gameTime % 3 == 0? 0xffffffff : 0xffbbb4b5, 2,size + 10);
        	Tools.addString("\u70b9\u51fb\u5c4f\u5e55\u56de\u4e3b\u83dc\u5355", ox + SCREEN_WIDTH / 2, oy +SCREEN_HEIGHT - 30, (byte) 4, gameTime % 3 == 0? 0xffffffff : 0xffbbb4b5, 2,size);
        }
        
        private void drawQiut(int ox , int oy){
        	// Shows the message for 11 frames, then calls GMIDlet.quitApp.
        	drawMenuBG();
        	int size = 20;
        	short startX = 160 - 70;
        	short startY = (228);
        	Tools.addString("\u6b63\u5728\u9000\u51fa\u6e38\u620f", ox + startX + 70, oy + startY + 12, (byte) 4, 0xff000000, 2,size);
        	if(++index > 10){
        		GMIDlet.quitApp();
        	}
        }
        
        private void drawInitBattle(){
			// closeScreenEff returns true on its fifth call; resource set 7 is then requested.
			if(closeScreenEff()){
				engine.sourceManager((byte) 7);
			}
        }
        
        private void drawBattleStart(){
        	// When the opening effect finishes, the battle switches to ST_BATTLE with battle state
        	// 0.
        	if(openScreenEff()){
        		setST(ST_BATTLE);
        		Battle.setBattleST((byte) 0);
        	}
        }
        
        static byte side = 15;
        /** 通用开眼转场*/
        static boolean drawOpenEft(){
        	boolean b = false;
        	// Number of 15-pixel black columns covering the width: 320 / 15 + 1 = 22.
        	byte line = (byte) (SCREEN_WIDTH / side + 1);
        	byte speed = 3;
        	// Draws while openIndex is at most 15 / 3 + 22 = 27; the call after that resets
        	// openIndex and returns true.
        	if(openIndex <= side / speed + line){
        		for(int i = 0;i < line;i++){
        			// Column i starts opening when openIndex reaches i, drifting right three
        			// pixels per step while its width drops from 12 by 3. Column 2 at openIndex 4
        			// sits 6 pixels right and is 6 wide; from four steps on it has width 0.
        			// Columns not yet reached stay a full 15 pixels wide.
        			if(openIndex >= i){
        				Tools.addRect(Map.setOffX + (openIndex - i) * speed + side * i, Map.setOffY,
        						Math.max(0, (12 - (openIndex - i) * speed)), SCREEN_HEIGHT, true, (byte) 0, 0xff000000, 20000);
        			}
        			else{
        				Tools.addRect(Map.setOffX + side * i, Map.setOffY,
        						((side)), SCREEN_HEIGHT, true, (byte) 0, 0xff000000, 20000);
        			}
        		}
        		openIndex++;
        	}
        	else{
        		openIndex = 0;
    			b = true;
        	}
			return b;
        }
        
        /** 游戏开始阅读剧情*/
        private void drawStartEffect(){
        	// Map effects stay off until drawReady turns them back on.
        	Engine.stopBomb = true;//关闭地图特效
        	if(drawOpenEft()){
        		setST(ST_READY);
        	}
        }
        
        /** 游戏通关转场*/
        private void drawPassEffect(Canvas can2){
        	Engine.stopBomb = true;
        	// For index 0 to 8, a black square grows from the centre of each 30-pixel cell, 4
        	// pixels per step, in a grid of 11 by 17 cells; at step 8 the 32-pixel squares cover
        	// the screen. The next call fills the screen and chooses the next state from the game
        	// and battle flags.
        	if(index <= 2 * 4){
        		int small = side * 2;
        		for(int i = 0;i < SCREEN_HEIGHT / small + 1;i++){
        			for(int j = 0;j < SCREEN_WIDTH / small + 1;j++){
        				Tools.addRect(Map.setOffX + j* small + small / 2- (index * 2), Map.setOffY + i * small + small / 2 - (index * 2), index * 4, index * 4, true, (byte) 0, 0xff000000, 20000);
        			}
        		}
        	}
        	else{
        		Tools.addRect(Map.setOffX, Map.setOffY, SCREEN_WIDTH, SCREEN_HEIGHT, true, (byte) 0, 0xff000000, 20000);
        		if(Engine.gameFinish){
        			setST(ST_PASS_GAME);//游戏通关
        		}
        		else if(Engine.isBattle){
        			if(Battle.canLose){
        				Engine.setMaxMotives(Engine.roleTeam);
        				setST(ST_BATTLEOVER);
        				engine.sourceManager((byte) 8);
        			}
        			else if(Battle.battleResult == 0){
        				setST(ST_OVER);
        			}
        			else{
        				setST(ST_BATTLEOVER);//战斗通关
        				engine.sourceManager((byte) 8);
        			}
        		}
        		else{
        			setST(ST_LOAD);//普通通关
        			engine.sourceManager((byte) 6);
        		}
        	}
        	// Runs after any setST above, so the next state starts with index 1, not 0.
        	index++;
        }
        

        static int openScreenIndex = 0;
        /** 通用开眼转场*/
        public static boolean openScreenEff(){
        	boolean b = false;
        	// Six 80-pixel bands cover the 480-pixel height, each band shifted 60 pixels further.
        	// Each call moves the image and the black strip 120 pixels to its right along by 60
        	// pixels, uncovering the screen diagonally.
        	for(int j = 0;j < 6;j++){
        		Tools.addImage(9, 9, Map.setOffX - 160 + j * 60 + openScreenIndex * 60, Map.setOffY + j * 80, (byte) 0, (byte)1, 10000);
        		Tools.addRect(Map.setOffX - 160 + j * 60 + openScreenIndex * 60 + 120, Map.setOffY + j * 80, 640 - j * 60, 80, true, (byte) 0, 0xff000000, 10000);
        	}
        	// On the fifth call the index is held at 5, and closeScreenIndex is reset so the next
        	// closeScreenEff starts over.
        	if(++openScreenIndex > 4){
        		openScreenIndex = 5;
        		closeScreenIndex = 0;
        		b = true;
        		
        	}
        	return b;
        }
        
        static int closeScreenIndex = 0;
        /** 通用闭眼转场*/
        public static boolean closeScreenEff(){
        	boolean b = false;
        	// Mirror of openScreenEff: each band's black strip trails 640 pixels behind its image
        	// and advances 60 pixels per call, lower bands lagging by 60.
        	for(int j = 0;j < 6;j++){
        		int ox = Map.setOffX - j * 60;
        		Tools.addImage(9, 9, ox + closeScreenIndex * 60, j * 80 + Map.setOffY, (byte) 0, (byte)0, 10000);
        		Tools.addRect(Map.setOffX - j * 60 + closeScreenIndex * 60 - 640, Map.setOffY + j * 80, 640, 80, true, (byte) 0, 0xff000000, 10000);
        	}
        	// closeScreenIndex is reset only by openScreenEff. A second close without an open in
        	// between finds it at 5, so it returns true on its first call.
        	if(++closeScreenIndex > 4){
        		closeScreenIndex = 5;
        		openScreenIndex = 0;
        		b = true;
        	}
        	return b;
        }
        
		public static boolean asideChars = false;
		/**
		 * Fills the 320x480 area without the map offset, and leaves the shared paint set to FILL
		 * and this colour for later users.
		 */
		public void drawCleanScreen(Canvas can2, Paint paint, int color) {
			paint.setColor(color);//渲染颜色
			paint.setStyle(Paint.Style.FILL);//渲染方式
			can2.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, paint);//渲染大小
		}
        public void drawMenuBG() {
        	Engine.drawColorScreenBG(0xff000000, 0);
		}
        
        /**
         * Bottom-right box (x 240..320, y 410..480) that textAreaCtrl accepts as the skip tap.
         */
        static int[] textAreaReturn = {SCREEN_WIDTH - 80,410,SCREEN_WIDTH,480};
        
		public void drawYesNo(String head, String left,
				String right, int layer) {
			int size = 20;
			if(head != null){
				Tools.addString(head, Map.setOffX + 2, Map.setOffY + 20 - 3, (byte) 0, 0xfffff8a9, layer,size);
			}
			if (left != null) {
				Tools.addString(left, Map.setOffX + 2, Map.setOffY + SCREEN_HEIGHT - 8, (byte) 2, 0xfffff8a9, layer,size);
			}
			if (right != null) {
				Tools.addString(right, Map.setOffX + SCREEN_WIDTH -22, Map.setOffY + SCREEN_HEIGHT - 8, (byte) 8, 0xfffff8a9, layer,size);
			}
		}
		
		public static String[] changeString(String str, int srcCharNum){
			// Splits str into chunks of srcCharNum characters, rounding up. 25 characters at 11
			// per line give 3 lines of 11, 11 and 3; an empty string gives an empty array.
			int len = (str.length() + srcCharNum - 1) / srcCharNum;
			String res[] = new String[len];
			for(int i = 0;i < len;i++){
				res[i] = str.substring(i * srcCharNum, Math.min(i * srcCharNum + srcCharNum, str.length()));
			}
			return res;
		}
		
		/**
		 * 系统事件渲染
		 */
		private void systemEventDraw(){
			// Draws the overlay named by systemEvent on top of the state's drawing; paint skips
			// this while paused.
			switch(systemEvent){
			case SYS_NULL:
				break;
			case SYS_INFO:
				drawInfo(Map.setOffX, Map.setOffY, Map.L_INFO);
				break;
			case SYS_TALK:
				drawTalk(Map.setOffX,Map.setOffY,Map.L_TALK);
				break;
			case SYS_CHOOSE:
				chooseDraw(Map.setOffX, Map.setOffY, Map.L_TALK);
				break;
			case SYS_TEXT:
				drawTextArea(Map.setOffX, Map.setOffY, Map.L_TALK);
				break;
			case SYS_INTRO:
				drawIntro();
				break;
			}
		}
		
		private boolean systemEventCtrl(int [] pos){
			// Returns false only for SYS_NULL. Every other value, including SYS_LOADRES, which has
			// no case, consumes the input.
			switch(systemEvent){
			case SYS_INFO:
				// The info box waits at slot 3, the centred position, until a tap moves it on to
				// slide out.
				if(infoTime == 3){
					infoTime = 4;
				}
				break;
			case SYS_TALK:
				talkCtrl(pos);
				break;
			case SYS_CHOOSE:
				chooseCtrl(pos);
				break;
			case SYS_TEXT:
				textAreaCtrl(pos);
				break;
			case SYS_INTRO:
				introCtrl(pos);
				break;
			case SYS_NULL:
				return false;
			}
			return true;
		}
		
		static String introInfo;
		static int introId;
		static String introTitle;
		static int frameHeight;
		/**
		 * Starts the intro panel at height 11 and sets GameUI.offY to -80.
		 */
		public static void showIntro(int id, String title, String info){
			introId = id;
			introTitle = title;
			introInfo = info;
			frameHeight = 11;
			GameUI.offY = -80;
			systemEvent = SYS_INTRO;
		}
		
		public static void drawIntro(){
			int ox = Map.setOffX;
			// The panel stays vertically centred as it grows.
			int oy = Map.setOffY + (SCREEN_HEIGHT - frameHeight) / 2;
			int scirllNum = 100;
			int layer = 11000;
			Tools.addMask(ox, oy, SCREEN_WIDTH, frameHeight, 68, layer);
			Tools.addImage(11, 7, ox, oy - 24, (byte) 0, (byte) 0, layer);
			Tools.addImage(11, 6, ox + SCREEN_WIDTH, oy + frameHeight, (byte) 8, (byte) 0, layer);
			Tools.addImage(11, 11, ox + SCREEN_WIDTH, oy + frameHeight, 37, 18, 31, 16, (byte) 8, (byte) 0, layer);
			// Height runs 11, 16, ..., 96, 101 and then clamps to 100. The picture and text are
			// drawn only on frames where it equals 100.
			frameHeight = frameHeight < scirllNum ? frameHeight + 5 : scirllNum;
			if(frameHeight == scirllNum){
				int id[] = {12,13,14,15};
				short clip[] = {0, 0, 100, 200};
				// introId picks one of four images, so it is expected to be 0 to 3.
				Tools.addImage(5, id[introId], ox , oy + frameHeight - 2, clip, (byte) 2, (byte) 1, layer);
				Tools.addImage(5, 7, ox + 100, oy + 15, introId * 28, 0, 28, 57, (byte) 6, (byte) 0, layer);
				drawIntroInfo(ox + 110, oy + 5, 220, scirllNum - 20, 6, layer);
			}
		}
		
		/** 绘制介绍文字*/
		static void drawIntroInfo(int x, int y, int w, int h, int chars, int layer){
			// Wraps the intro text at chars characters per line and draws it with two colours from
			// Tools.getColor.
			int roundCol = Tools.getColor('I');
			int color = Tools.getColor('J');
			String[] info = changeString(introInfo, chars);
			GameUI.drawUpColorString(info, x, y, w, h, roundCol, color, layer);
		}
		
		/**键盘事件*/
		private void introCtrl(int [] pos){
			int keyCode = 0;
			// Any tap inside the screen closes the intro; device keys arrive at 9999, 9999 and do
			// not.
			if(pos[0] > 0 && pos[0] < SCREEN_WIDTH && pos[1] > 0 && pos[1] < SCREEN_HEIGHT){
				keyCode = KEY_OK;
			}
			switch(keyCode){
			case KEY_OK:
				systemEvent = SYS_NULL;
				break;
			}
		}
	
		/**信息消息盒**/
		public static final int 
		INFO_MAX = 11;
		/**
		 * Index into addX for the info box slide; drawInfo advances it, except at 3, where
		 * systemEventCtrl moves it on after a tap.
		 */
		public static byte infoTime;
		static char[][][] infoStr;
		/**
		 * Horizontal offsets for each infoTime. The box comes in from the right in three frames
		 * (160, 80, 40), waits at 0, and after a tap leaves through -40 to -320. When infoTime
		 * reaches 8 the overlay closes.
		 */
		int[] addX = {160,80,40,0,-40,-80,-160,-320};
		
		public static void setInfo(String info[]){
			// A null array is ignored. Otherwise each line gets a "#Z" prefix before
			// GameUI.changeString fills its char rows, and infoTime restarts, so a new message
			// replaces the old one and slides in again.
			if(info == null){
				return;
			}
			infoTime = 0;
			infoStr = new char[info.length][2][];
			for(int i = 0;i < infoStr.length;i++){
				GameUI.changeString("#Z" + info[i], infoStr[i]);
			}
			systemEvent = SYS_INFO;
		}
		
		public void drawInfo(int ox, int oy, int layer){
			if(infoStr == null){
				return;
			}
			// With one message the text wraps at col characters, and the box is ceil(length / 11)
			// rows of 24 pixels: 25 characters give 3 rows and a 72-pixel box. With several
			// messages there is one row each, and the wrap limit is 99.
			int col = 11;
			int inforStrSize = infoStr.length;
			// Only for a single message is the row count taken from its length; the choice between
			// the two-image bar and the pane then uses that row count.
			if(inforStrSize == 1){
				inforStrSize = (infoStr[0][0].length + col - 1) / col;
			}
			int pixel = inforStrSize * 24;//计算信息框面板高度
			int maxX = ox;
			int maxY = oy + SCREEN_HEIGHT / 2;
			if(inforStrSize == 1){
				Tools.addImage(11, 62, maxX + SCREEN_WIDTH / 2 + addX[infoTime], maxY - 14, (byte) 6, (byte) 0, layer);
				Tools.addImage(11, 62, maxX + SCREEN_WIDTH + addX[infoTime], maxY - 14, (byte) 6, (byte) 1, layer);
			}
			else{
				Tools.addPane(11, 72, maxX + addX[infoTime] , maxY - pixel / 2, SCREEN_WIDTH, pixel, true, layer);
			}
			int centerX = maxX + SCREEN_WIDTH / 2 + addX[infoTime];
			int infoY = maxY - pixel / 2 + 25 - strHeight / 2;//绘制开始Y坐标
			for(int i = 0;i < infoStr.length;i++){
				Tools.addChars(infoStr[i], centerX - 1, infoY + (strHeight + 9) * i + 5 , strWidth, strHeight, 
						(infoStr.length == 1)? col : 99, (byte) 3, layer);			
			}

			if(infoTime != 3){
				infoTime++;
			}
			if(infoTime == addX.length){
				systemEvent = SYS_NULL;
			}			
		}
		
		/**文字滚动消息**/
		public static String[] textContent;//内容
		static int textIndex = 0;//当前行列数
		static boolean canPass = false;//是否可以跳转
		public static void showTextArea(String showInfo){
			// The literal text "null" clears textContent without touching systemEvent; any other
			// text starts the scrolling box.
			if(showInfo.equals("null")){
				textContent = null;
			}
			else{
				textIndex = 0;
				textContent = changeString(showInfo, 11);
				canPass = false;
				// Text scrolls two pixels per frame and lines are 23 apart, so fin frames scroll
				// the whole text once. Five lines give fin 57, about 114 pixels.
				fin = textContent.length * 23 / 2;
				systemEvent = SYS_TEXT;
			}
		}
		
		private void drawTextArea(int ox, int oy, int layer){
			// Lines are clipped to a 140-pixel window and drawn upward by textIndex * 2. A single
			// line is centred on its own width; longer text is centred on an 11-character width.
			if(textContent != null){
				int size = textContent.length;//文字行数
				ox += 50;
				Tools.addClip(ox, oy + 50 + 50 + 40, SCREEN_WIDTH, 220 - 80, layer);
				int strX = 0;
				if(size == 1){//当对话只有一行时，居中显示
					strX = strWidth * textContent[0].length() / 2;
				}
				else{
					strX = strWidth * 11 / 2;
				}
				int strY = SCREEN_HEIGHT - 50;
				for(int i = 0;i < textContent.length;i++){
					Tools.addColorString(textContent[i], ox + SCREEN_WIDTH / 2 - strX + 12 + 15, oy + strY - 50 - 90 + 20 + i * 23 - textIndex * 2, (byte) 1,Tools.getColor('H'), 0xffffffff, layer);
				}
				Tools.restoreClip(layer);
				Tools.addClip(ox, oy, SCREEN_WIDTH, SCREEN_HEIGHT, layer);
				// Skipping is allowed once the text has scrolled through. After 95 frames more the
				// scroll restarts from the top, and skipping stays allowed.
				if(++textIndex >= fin){
					canPass = true;
				}
				if(textIndex > fin + 90 + 5){
					textIndex = 0;
				}
			}
			int size = 24;
			if(canPass){
				Tools.addString("\u8df3\u8fc7", ox + SCREEN_WIDTH - 80, oy + SCREEN_HEIGHT - 20 + strHeight / 2 , (byte) 2, 0xffffffff, layer,size);
			}
			Tools.restoreClip(layer);
		}
		
		/**判断是否点击了返回区域*/
		void textAreaCtrl(int[] pos){
			// Only a tap in the bottom-right box after the text has scrolled once closes the
			// overlay.
			if(GameUI.comparePosition(textAreaReturn, pos) && canPass){
				systemEvent = SYS_NULL;
			}	
		}
		
		/**对话信息消息盒**/
		static byte COL_MAX = 15;
		static byte 
		ROW_MAX = 2;
		static char[][] talkInfo = new char[ROW_MAX][]; 
		
		/**
		 * Resets the typing window and stores the portrait settings. A title of "null" means no
		 * speaker line; any other title gets a suffix character.
		 */
		public static void initTalk(int icon, int pos, int face, String title, String info, boolean isLast, boolean isFast){
			iconID = icon;
			iconPos = pos;
			iconFace = face;
			startIndex = 0;
			endIndex = 0;
			speaker = title;
			if(!speaker.equals("null")){
				speaker = speaker + "\uff1a";
			}
			GameUI.changeString(info, talkInfo);
			systemEvent = SYS_TALK;
		}
		
		/**
		 * Types one more character per frame, up to the end of the current 30-character page. On a
		 * tap it jumps to the page end, or starts the next page at endIndex, or closes when all is
		 * shown. With 70 characters: tap mid-page jumps to 30, tap starts 30..60, tap starts
		 * 60..70, tap closes. A pending teaching step (GameUI.teachIndex above -1) runs instead of
		 * closing.
		 */
		public static void drawTalk(int ox, int oy, int layer){
			int size = talkInfo[0].length;
			if(talkkeyPressed){
				talkkeyPressed = false;
				if(endIndex >= size){
					if(GameUI.teachIndex > -1){
						GameUI.teachAssist();
						return;
					}
					systemEvent = SYS_NULL; 
					return;
				}
				if(endIndex < startIndex + COL_MAX * ROW_MAX){
					endIndex = Math.min(startIndex + COL_MAX * ROW_MAX, size);
				}
				else{
					startIndex = endIndex;
				}
			}
			drawHeadIcon(ox, oy, layer);
			drawTalkBox(ox, oy + SCREEN_HEIGHT, layer, true);
			int strX = ox + 3;
			int strY = oy + SCREEN_HEIGHT;
			drawSpeaker(strX, strY - 47 , layer);
			Tools.addChars(talkInfo, strX + 7, strY - 33, strWidth, 18, startIndex, endIndex, COL_MAX, (byte) 0, layer);
			if(endIndex < Math.min(startIndex + COL_MAX * ROW_MAX, size)){
				endIndex++;
			}
		}
		
		void talkCtrl(int [] pos){
			// Only with Engine.gameRank 10, portrait 3 and GMessage.canSendAgian(0) true does a
			// tap also call msg.toSendState(0).
			if(Engine.gameRank == 10 && iconID == 3 && GMessage.canSendAgian(0)){
				me.msg.toSendState(0);
			}
			int keyCode = 0;
			// Only taps inside the screen advance the text; device keys arrive at 9999, 9999 and
			// are dropped.
			if(pos[0] < SCREEN_WIDTH && pos[0] > 0 && pos[1] < SCREEN_HEIGHT && pos[1] > 0){
				keyCode = GCanvas.KEY_OK;
			}
			else{
				return;
			}
			switch(keyCode){
			case KEY_OK:
				talkkeyPressed = true;
				break;
			}
		}
		
		
		private static void drawSpeaker(int ox, int oy, int layer){
			if(!speaker.equals("null")){
				Tools.addColorString(speaker, ox + 50, oy - 8, (byte) 2, 0xffaf4a00, 0xffffffb9, layer + 1);
			}
		}

		
		private static void drawHeadIcon(int ox, int oy, int layer){
			// A portrait is drawn only for a non-negative iconID with a loaded image. Position 0
			// puts it at the left, mirrored; other positions put it at the right edge.
			if(iconID >= 0){
				Bitmap img = Tools.getImage(5,iconID);//判断是否有头像图片
				if(img != null){
					byte trans = 0;
					if(iconPos == 0){
						trans = 1;
					}
					// Replaces iconID itself with the face variant, e.g. 1 with face 2 becomes 9.
					// From then on the default case keeps it, until initTalk sets a new icon.
					switch(iconID){
					case 1:
						switch(iconFace){
							case 0:
								iconID = 1;
								break;
							case 1:
								iconID = 8;
								break;
							case 2:
								iconID = 9;
								break;
							case 3:
								iconID = 10;
								break;
						}
						break;
					case 2:
						switch(iconFace){
						case 0:
							iconID = 2;
							break;
						case 1:
							iconID = 11;
							break;
						}
						break;
					default:
					break;
					}
					Tools.addImage(5, iconID, (iconPos == 0)? ox : ox + SCREEN_WIDTH - img.getWidth(), oy + SCREEN_HEIGHT - 52, 
							(byte) 2, trans, layer);
				}
			}
		}
		
		/**
		 * 绘制对话框
		 */
		private static void drawTalkBox(int ox, int oy, int layer, boolean isTalk){
			// Draws a 52-pixel dark band above oy; isTalk adds the name plate.
			Tools.addMask(ox, oy - 52, SCREEN_WIDTH, 52, 136, layer);
			Tools.addImage(11, 6, ox + SCREEN_WIDTH, oy, (byte) 8, (byte) 0, layer);
			if(isTalk){
				Tools.addImage(11, 7, ox, oy - 36, (byte) 2, (byte) 0, layer);
			}
		}

		/** 选择框**/
		static void initChoose(String info, String[] chooseStr,boolean rs){
			// A title of "null" shows the options without the talk box beneath them.
			title = info;
			option = chooseStr;
			choice = 0;
			canUseRS = rs;
			systemEvent = SYS_CHOOSE;
		}
		
		public void chooseDraw(int ox, int oy,int layer){
			int size = 20;
			// Box is 14 * 7 + 90 = 188 wide and 13 per option plus 44 high. Two options give 70,
			// placed at (66, 205) without offset; each highlighted row is 33 pixels high.
			int baseW = strWidth * 7 + 90;
			int baseH = option.length * strHeight + 44;
			int startX = ox + (SCREEN_WIDTH - baseW) / 2;
			int startY = oy + (SCREEN_HEIGHT - baseH) / 2;
			Tools.addPane(11, 72, startX, startY, baseW, baseH, true, layer);
			Tools.addRect(startX + 2, startY + 2 + choice * (strHeight + 20), baseW - 4, strHeight + 20, true, (byte) 0, 0xff0093bc, layer);
			for(int i = 0;i < option.length;i++){
				Tools.addString(option[i], startX + baseW / 2, startY + 14 + strHeight / 2 + (strHeight + 20) * i , 
						(byte) 4, i == choice? 0xffffffff : 0xffffffb9, layer,size);				
			}
			if(!title.equals("null")){
				drawTalkBox(ox, oy + SCREEN_HEIGHT, layer, true);
				char outPut[][] = new char[2][];
				GameUI.changeString(title, outPut);
				Tools.addChars(outPut, ox + 10, oy + SCREEN_HEIGHT- 33, 20, 20, 11, (byte) 0, layer);
			}
		}
		
		private void chooseCtrl(int pos[]){
			// Hit boxes are the two fixed rectangles in chooseArray. A tap selects an option, and
			// tapping the same one again closes the box. Because chooseFlag starts at 0, a first
			// tap on option 0 closes at once, while option 1 needs two taps.
			for(int i = 0;i < chooseArray.length;i++){
				if(GameUI.comparePosition(chooseArray[i],pos)){
					choice = i;
					if(choice == chooseFlag){
						systemEvent = SYS_NULL;
						chooseFlag = 0;
						return;
					}
					chooseFlag = choice;
				}
			}
		}
		
		static int[][] chooseArray = {{75, 190, 243, 240}, {75, 240, 243, 
			290}};
		static int chooseFlag = 0;
			
		
		/** 载入资源界面*/
		static String resInfo;
		
		static void loadRes(int id){
			// Sets the loading overlay. For RES_TEAM it also sets the message and starts resource
			// set 12.
			systemEvent = SYS_LOADRES;
			resInfo = "";
			switch(id){
			case RES_TEAM:
				resInfo = "\u961f\u4f0d\u53d8\u66f4\u4e2d";
				Engine.me.sourceManager((byte) 12);
				break;
			}
		}
		
		public void loadResDraw(int ox, int oy, int layer){
			int strX = ox + SCREEN_WIDTH / 2;
			int strY = oy + SCREEN_HEIGHT / 2;
			int size = 20;
			Tools.addString(resInfo, strX , strY, (byte) 4, 0xff000000 , layer,size);
		}
		
		static void sendSucess(int index) {
			// Every success adds 2 to pay. The cases set setInfo before setST, and setST leaves
			// systemEvent alone, so the message shows in the state switched to.
			pay+=2;
			switch (index) {
			case 0:
				setST(ST_PLAY);
				break;
			case 1:
				Battle.e = 3;
				Engine.money += 2000;
				setInfo(new String[]{"\u4e09\u500d\u7ecf\u9a8c\u72b6\u6001\u5f00\u542f",
						"\u83b7\u5f97\u4e8c\u5343\u4e24\u91d1\u94b1","\u8bf7\u5c3d\u5feb\u4fdd\u5b58\u6e38\u620f"});
				setST(ST_SMSSHOP);
				break;
			case 2:
				Engine.money += 25000;
				setInfo(new String[]{"\u83b7\u5f97\u4e8c\u4e07\u4e94\u5343\u4e24\u91d1\u94b1","\u8bf7\u5c3d\u5feb\u4fdd\u5b58\u6e38\u620f"});
				setST(lastStatus);
				break;
			case 3:
				Engine.money += 2000;
				setInfo(new String[]{"\u5fa1\u5251\u98de\u884c\u8d2d\u4e70\u6210\u529f","\u70b9\u51fb\u5fa1\u5251\u56fe\u6807\u5f00\u542f/\u53d6\u6d88"});
				Sprite.openYuJian = true;
				setST(lastStatus);
				break;
			case 4:
				Engine.money += 2000;
				for(int i = 0;i < Engine.roleTeam.length;i++){
					Fighter f = Engine.role[Engine.roleTeam[i]];
					f.point += 30;
				}
				setInfo(new String[]{"\u83b7\u5f9730\u70b9\u5929\u8d4b","\u83b7\u5f97\u4e8c\u5343\u4e24\u91d1\u94b1","\u8bf7\u5c3d\u5feb\u4fdd\u5b58\u6e38\u620f"});
				setST(lastStatus);
				break;
			case 5:
				setInfo(new String[]{"\u6ee1\u72b6\u6001\u590d\u6d3b","\u83b7\u5f97\u4e8c\u5343\u4e24\u91d1\u94b1","\u8bf7\u5c3d\u5feb\u4fdd\u5b58\u6e38\u620f"});
				Engine.money += 2000;
				setST(ST_BATTLE);
				Battle.revive();
				Battle.setBattleST((byte) 2);
				break;
			case 6:
				setInfo(new String[]{"\u83b7\u5f97\u4e8c\u5343\u4e24\u91d1\u94b1","\u8bf7\u5c3d\u5feb\u4fdd\u5b58\u6e38\u620f"});
				setST(lastStatus);
				Engine.money += 2000;
				Battle.initKillAll();
				Battle.setBattleST((byte) 14);
				break;
			case 7:
				setInfo(new String[]{"\u6240\u6709\u4eba\u7269\u7b49\u7ea7\u63d0\u5347\u4e09\u7ea7","\u83b7\u5f97\u4e8c\u5343\u4e24\u91d1\u94b1","\u8bf7\u5c3d\u5feb\u4fdd\u5b58\u6e38\u620f"});
				for(int i = 0;i < Engine.roleTeam.length;i++){
					Fighter f = Engine.role[Engine.roleTeam[i]];
					f.level += 3;
					f.getFighterVaule();
				}
				Engine.money += 2000;
				setST(lastStatus);
				break;
			}
			GMessage.reSetPP();
		}
		
		static void sendfail(int index) {
			switch (index) {
			case 0:
				setST(ST_MENU);
				break;
			case 2:
				// If the state left was ST_REBORN, failure 2 goes on to the pass effect instead of
				// back to it; other unlisted cases return to lastStatus.
				if (lastStatus == ST_REBORN) {
					setST(ST_PASS_EFFECT);
				} else {
					setST(lastStatus);
				}
				break;
			case 5:
				setST(ST_BATTLE);
				Battle.setBattleST((byte) 8);
				break;
			case 6:
				Battle.setBattleST((byte) 2);
				setST(ST_BATTLE);
				break;
			default:
				setST(lastStatus);
			}
		}
		
		
		
		static void monitor(String gameIndex, boolean isAgain) {
		}

		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
			
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}
		/***
		 * @检测手势动作
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the touch for onTouchEvent, which does all the handling.
			return false;
		}

		static float scaleWidthPercent;
		static float scaleHeightPercent;
		public static int[] touchXY = new int[2];
	
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Raw coordinates are divided into game space before any hit test.
			touchXY[0] = (int) (event.getX() / scaleWidthPercent);
			touchXY[1] = (int) (event.getY() / scaleHeightPercent);
			if(event.getAction() == MotionEvent.ACTION_DOWN){//下按
				keyPressed(touchXY);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP){//松开
				keyReleased(touchXY);
			}
			//此调用必须返回true，否则当按下后再移动屏幕，事件会被认为结束。
			return true;
		}
		
		
		/**逻辑**/
        static int[][] area;//区域变量
        /**
         * Tile indices as strings, from the target back toward the start; the start tile itself is
         * not stored.
         */
        static ArrayList<String> path = new ArrayList<String>();
        /**
         * The four directions searchRoad tries, in the codes getNextTile understands.
         */
        static byte[] searchDirs = {0,2,4,6};
        //游戏玩画面方向控制
        public void pointerPressed(int ox,int oy)//游戏玩画面方向控制（点击屏幕四边）
        {
        	// Converts the tap to map pixels and searches from the sprite's tile. When
        	// Engine.isYuJian is false, the search goes around walls; otherwise a straight two-leg
        	// path is used. A target beyond mapW or mapH leaves path empty.
        	findPath = false;
        	int sx = Engine.sprite[Engine.spriteIndex].ax;
        	int sy = Engine.sprite[Engine.spriteIndex].ay;
        	objX = ox + Map.setOffX;
        	objY = oy + Map.setOffY;
        	curStep = 0;
        	path.clear();
        	// 目标点在地图外
        	if (objX > Map.mapW || objY > Map.mapH) {
        		return;
        	}
        	if(!Engine.isYuJian){
            	initSearch(getMapPos(sx, sy), getMapPos(objX, objY), 99);
            	getRoad(getMapPos(objX, objY));        		
        	}
        	else{
            	getRoad(getMapPos(sx, sy), getMapPos(objX, objY));        		
        	}
        	if(path.size() > 0){
        		findPath = true;
        	}
       }
        
        /**
         * Builds the direct path by stepping from the target toward the start: first along columns
         * until the column matches, then along rows. From column 2, row 3 to column 5, row 7 the
         * tiles are (5,7), (4,7), (3,7), (2,7), (2,6), (2,5), (2,4), so walking from the start
         * goes along the rows first. Walls are not checked.
         */
        private void getRoad(int srcTile,int objTile){
        	if(srcTile == objTile){
        		return;
        	}
        	else{
        		path.add("" + objTile);
        		int sx = srcTile / Map.mapSize[1];
        		int sy = srcTile % Map.mapSize[1];
        		int ox = objTile / Map.mapSize[1];
        		int oy = objTile % Map.mapSize[1];
        		int dir = 0;
        		if(sx == ox){
        			if(sy < oy){
        				dir = 0;
        			}
        			else{
        				dir = 4;
        			}
        		}
        		else {
        			if(sx < ox){
        				dir = 6;
        			}
        			else{
        				dir = 2;
        			}
        		}
        		getRoad(srcTile, getNextTile(dir, objTile));
        	}
        }
        
        public void getRoad(int objTile){
        	// Follows the stored entry directions backward, stepping opposite with (dir + 4) % 8,
        	// until a tile with no direction. Only the start tile is certain to have none, since
        	// no neighbour can arrive with more steps than it has. If the target was never reached
        	// its direction is -1 and path stays empty.
        	if(area[objTile][1] == -1){
        		return;
        	}
        	path.add("" + objTile);
        	getRoad(getNextTile((area[objTile][1] + 4) % 8, objTile));
        }
        
        public static int getMapPos(int ax,int ay){
        	// Tiles are numbered column by column: with mapSize[1] = 30 rows, pixel (40, 100) is
        	// tile 2 * 30 + 6 = 66.
        	return ax/16*Map.mapSize[1]+ay/16;
        }
        public void initMap(int xSize,int ySize){
        	// Marks as a wall every tile where canRun fails at the point 16i, 16j + 15 for a 16x16
        	// box.
        	md = new byte[ySize][xSize];
            for(int j = 0,count = md.length;j<count;j++){
            	for(int i = 0,jcount = md[j].length;i<jcount;i++){
            		if(!canRun(Engine.map, i*16, j*16+15, 16, 16)){
            			md[j][i] = FLAG_WALL;
            		}
            	}
            }
            area = new int[Map.mapSize[0]*Map.mapSize[1]][2];
        }
        
        //地图附加不可通行
        public boolean canRun(Map map, int x, int y,int w,int h){
    		// A point is passable only if the map allows it and no decoration is hit, which
    		// hitDecorations reports as -1.
    		return (map.canRun (x, y) && map.hitDecorations (x, y, w, h) == -1);
    	}
        static void initSearch(int start, int end, int step)//寻路 
        {
        	// Clears every tile to 0 steps and no direction. The start then gets the full budget
        	// (99 from pointerPressed), so paths are limited to 99 tiles.
        	for (int i = 0, count = area.length; i < count; i++) {
        		//0为step，1为dir
        		area[i][0] = 0;
        		area[i][1] = -1;
        	}
        	area[start][0] = step;
				searchRoad(start, end, step);
        }
        
        /**
         * Depth-first flood. area[tile][0] holds the steps still left on arrival, and a tile is
         * re-entered only when reached with more left, i.e. by a shorter route. Reaching the
         * target updates curStep, and branches whose count is not above curStep are not expanded.
         */
        static void searchRoad(int start, int end, int step)//寻路
        {
        	if(step > curStep){
        		int nextTile;
        		int tempStep;
        		for (int i = 0, count = searchDirs.length; i < count; i++) {
    				nextTile = start;
    				tempStep = step;
    				nextTile = getNextTile(searchDirs[i], nextTile);

    				tempStep--;
    				if(nextTile == -1){
    					continue;
    				}
    				if(!Engine.isYuJian){
    					// Tile t is row t % mapSize[1] and column t / mapSize[1], matching
    					// md[row][column].
    					if (md[nextTile%Map.mapSize[1]][nextTile/Map.mapSize[1]] == FLAG_WALL) 
    					{
        					continue;
        				}//障碍物不搜索
    				}
    				// The target is recorded but never expanded from.
    				if (nextTile == end) {
    					if(area[nextTile][0]<tempStep){
    						area[nextTile][0]=tempStep;
    						area[nextTile][1]=searchDirs[i];
    						curStep = tempStep;
    					}
        				continue;
    				}
    				//这里tempStep表示到自己格子时需要几步,不包括自己
    				if(area[nextTile][0]<tempStep){
    					area[nextTile][0]=tempStep;
    					area[nextTile][1] = searchDirs[i];
    					searchRoad(nextTile, end, tempStep);
    				}
    			}        		
        	}
        }
        				
        /**
         * Directions: 0 is the tile above (index - 1), 4 the tile below (+1), 2 the next column
         * (+mapSize[1]), 6 the previous column (-mapSize[1]). A step off the map edge, or any
         * other code, returns -1.
         */
        public static int getNextTile(int dir,int tile){
        	int nextTile = -1;
			switch(dir){
			case 0:
				if(tile%Map.mapSize[1]==0){
					nextTile=-1;
				}
				else{
					nextTile = tile - 1;
					}
				break;
			case 2:
				if(tile/Map.mapSize[1]==Map.mapSize[0]-1){
					nextTile=-1;
				}
				else{
					nextTile = tile+Map.mapSize[1];
				}
				break;
			case 4:

				if(tile%Map.mapSize[1] == Map.mapSize[1]-1){
					nextTile= -1;
				}
				else{
					nextTile = tile + 1;
				}
				break;
			case 6:
				if(tile/Map.mapSize[1] == 0){
					nextTile = -1;
				}
				else{
					nextTile = tile - Map.mapSize[1];
				}
				break;
			}	
			return nextTile;
        }
		
		/**
		 * Nonzero only while onKeyDown is delivering a device key; taps see 0.
		 */
		static int deviceKey;//设备按键转成的游戏键值

		/**
		 * Maps Android key codes to game codes: the d-pad to the directions, centre and Enter to
		 * OK, Menu and Back to the soft keys, and digits to their char codes (KEYCODE_7 gives 55).
		 * Anything else gives 0.
		 */
		static int toGameKey(int keyCode){
			switch(keyCode){
			case KeyEvent.KEYCODE_DPAD_UP: return KEY_UP;
			case KeyEvent.KEYCODE_DPAD_DOWN: return KEY_DOWN;
			case KeyEvent.KEYCODE_DPAD_LEFT: return KEY_LEFT;
			case KeyEvent.KEYCODE_DPAD_RIGHT: return KEY_RIGHT;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER: return KEY_OK;
			case KeyEvent.KEYCODE_MENU: return KEY_LS;
			case KeyEvent.KEYCODE_BACK: return KEY_RS;//every key handler leaves on the right soft key
			}
			if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
				return KEY_0 + keyCode - KeyEvent.KEYCODE_0;
			return 0;
		}

        /**
         * Volume keys move GameUI.currentVol by 2 and apply it to the music stream. Any key
         * toGameKey knows is sent as a press and release at 9999, 9999, so only handlers that read
         * key react. Returning true consumes every key, including unmapped ones.
         */
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            /**设置音量控制键**/
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)  {  
                // 调低音量  

            	GameUI.currentVol = GameUI.currentVol - 2;
            	// Clamped at 0: volume 1 minus 2 becomes 0.
            	if(GameUI.currentVol<=0)//小于所能允许的最小声音大小
    			{
            		GameUI.currentVol = 0;
    			}
            	GMIDlet.audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, GameUI.currentVol, AudioManager.FLAG_PLAY_SOUND);
            	/**获得当前音量**/
            	GameUI.CurVol =GMIDlet.audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);	
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // 调高音量  

            	GameUI.currentVol = GameUI.currentVol + 2;
            	// Once the value passes GameUI.MaxVol it is set to 15.
            	if(GameUI.currentVol>GameUI.MaxVol)//大于所能允许的最大声音大小
    			{
            		GameUI.currentVol =15;
    			}
            	GMIDlet.audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, GameUI.currentVol, AudioManager.FLAG_PLAY_SOUND);
            	/**获得当前音量**/
            	GameUI.CurVol =GMIDlet.audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
            } else if ((deviceKey = toGameKey(keyCode)) != 0) {
            	// Other keys reach keyPressed's key handlers at a point off the screen.
            	keyPressed(new int[]{9999, 9999});
            	keyReleased(new int[]{9999, 9999});
            	// Cleared right after the synthetic release, so later taps see key 0.
            	deviceKey = 0;
            }
        	return true;
        }
}
