/*
 * Loads scene scripts and global scripts from packed asset files into event tables, and runs those
 * events once per tick. `loadScriptDat` stages every table in the `tmp*` fields. `loadScript` then
 * moves them into the rank set (`events`, `eventIndex`, `exp`, `bInt`, `array`) and
 * `loadGlobalScript` moves them into the global `g*` set, after which `freeTemp` drops the
 * staging. Each tick, `runScript` runs the rank set unless a global event is active, and the
 * global set unless a rank event is active. Within a set, the first alive event in index order
 * runs alone; when none is alive, every indexed event runs.
 */
package com.alnebex.xd_jpqk;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Script
{
	/**
	 * The rank (scene) set, replaced by each `loadScript`. `eventIndex` lists the auto and
	 * blocking events by their position in `events`.
	 */
	static int[] bInt;
	static String[] exp;
	static short[][] array;
	static byte[] eventIndex;
	static Event[] events;
	
	/**
	 * Staging filled by `loadScriptDat`, valid only until the loader's `freeTemp` call.
	 */
	static int[] tmpBInt;
	static String[] tmpExp;
	static short[][] tmpArray;
	static byte[] tmpIndex;
	static Event[] tmpEvent;
	static short[] tmpDat1;
	static short[][] tmpDat2;
	static short[][] resData;
	
	/**
	 * Position of the type 0 event from the latest load, or -1 when there is none.
	 */
	static int initEventIndex = -1;
	
	/**
	 * Holds an index into `eventIndex`, not into `events`, with -1 meaning no rank event is alive.
	 */
	static int curEvent = -1;
	
	static int[] gBInt;
	static String[] gExp;
	static short[][] gArray;
	static byte[] gEventIndex;
	static Event[] gEvents;
	static int curGEvent = -1;
	
	static byte[] curBattleEvent;
	static byte[] bEventIndex;
	
	static boolean isUserCtrl = true;
	
	/**
	 * Clears only the rank set; the global tables stay loaded.
	 */
	public static void free()
	{		
		freeTemp();
		
		eventIndex = null;
		events = null;
	}
	public static void initScriptVar()
	{
		for(int i=0; i<Variable.scriptVar.length; i++)
			Variable.scriptVar[i] = 0;		
	}
	static public void runScript()
	{
		// `Event.waitTime` is shared with `runBattleScript`, and while it is positive each call
		// only counts it down by one.
		if(Event.waitTime>0)
		{
			Event.waitTime--;
		}
		else 
		{
			if(curGEvent==-1)
				runRankScript();
				// no global event is active, so the rank script runs
			if(curEvent==-1)
				runGlobalScript();
				// no rank event is active, so the global script runs
				
		}
	}
	
	private static void runRankScript()
	{
		// Resetting here means a missing index also leaves -1, which lets `runGlobalScript` run in
		// the same tick.
		curEvent = -1;
		if(eventIndex==null)
			return;
		for(int i=0; i<eventIndex.length; i++)
		{
			if(events[eventIndex[i]].eventIsAlive==true)
			{
				curEvent = i;
				break;
			}
		}
		if(curEvent==-1)
		{
			// No event is alive, so every indexed event runs. An `IOException` from one event is
			// printed and the rest still run.
			for(int i=0; i<eventIndex.length; i++)
			{
				try
				{
					events[eventIndex[i]].run();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			return;
		}
		try
		{
			events[eventIndex[curEvent]].run();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	private static void runGlobalScript()
	{
		// gEventIndex stays null when the global set has no auto or blocking event.
		if(gEvents==null||gEventIndex==null)
			return;
		
		curGEvent = -1;
		for(int i=0; i<gEventIndex.length; i++)
		{
			if(gEvents[gEventIndex[i]].eventIsAlive==true)
			{
				curGEvent = i;
				break;
			}
		}
		if(curGEvent==-1)
		{
			for(int i=0; i<gEventIndex.length; i++)
			{
				try
				{
					gEvents[gEventIndex[i]].run();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			return;
		}
		try
		{
			gEvents[gEventIndex[curGEvent]].run();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	static public void runBattleScript() throws IOException
	{
		// Battle events index into the rank `events` array through `bEventIndex`. Nothing runs
		// while a system event is showing.
		if(bEventIndex==null||curBattleEvent==null||GCanvas.systemEvent!=GCanvas.SYS_NULL)
			return;
		if(Event.waitTime>0)
		{
			Event.waitTime--;
		}
		else 
		{
			for( int i =0 ; i<curBattleEvent.length ; i++)
			{
				events[bEventIndex[curBattleEvent[i]]].runBattle();
			}
		}
		
	}
	static public boolean runInitEvent() throws IOException
	{
		// Having no init event counts as finished.
		if(initEventIndex==-1)
			return true;
		return events[initEventIndex].runInitEvent();
	}
	
	static public void loadRes() throws IOException
	{
		// TileNpc,Monster,Effect
		for(int i=0; i<resData.length; i++)
		{
			int len = resData[i].length-1;
			String[] temp = new String[len];
			for(int j=0; j<len; j++)
				temp[j] = (resData[i][j+1])+"";
			switch(resData[i][0])//类型
			{
				case 76://地图NPC
					Tools.loadImages(10, temp);
					Data.loadSpriteData(temp);
					break;
				case 33://怪物，副将资源
					// Monster ids are mapped to column 1 of the fighter data and then
					// deduplicated. For example, ids 4, 7, 4 load the images for
					// `fighterVauleData[4][1]` and `fighterVauleData[7][1]` only once each.
					for(int j=0; j<temp.length; j++)
					{
						int type = Integer.parseInt(temp[j]);
						temp[j] = Data.fighterVauleData[type][1]+"";
					}
					temp = filter(temp);
					Tools.loadImages(4, temp);
				    Data.loadFighterData(temp);
					break;
				case 98:
					Tools.loadImages(5, temp);
					break;
			}
		}
	}
	//载入当前场景数据
	public static void loadScript(int gameRank)throws Exception
	{
		isUserCtrl = true;
		eventIndex = null;
		initEventIndex = -1;
		DataInputStream dis = Tools.openFile("scene/sPackage.dat");		
		// When no entry matches, the method returns with no rank events and no init event, and
		// `resData` keeps its previous rows.
		int fileLen = Data.searchFile(dis , gameRank+"");
		if(fileLen==-1)
		{
			dis.close();
		    return;
		}
		byte resLen = dis.readByte();
		resData = new short[resLen][];
		byte tmpLen;
		int i = 0;
		for(i=0; i<resLen; i++)
		{
			tmpLen = dis.readByte();
			resData[i] = new short[tmpLen];
			for(int j =0; j<tmpLen; j++)
				resData[i][j] = dis.readShort(); 			
		}
		
		loadScriptDat(dis, true, true, true);
		
		eventIndex = tmpIndex;
		
		exp = tmpExp;
		bInt = tmpBInt;
		array = tmpArray;
		
		// The map and sprites must be built from the staging arrays here, before `freeTemp` clears
		// them.
		Engine.map.init(tmpDat1);
		Engine.initSprite(tmpDat2);
		
		
		events = tmpEvent;
		for(i=0; i<events.length; i++)
		{
			// `dataType` is set before `endInit` for each event.
			events[i].dataType = Event.DT_RANK;
			events[i].endInit();
		}		
		
		dis.close();
		freeTemp();
	}
	//载入公共脚本
	public static void loadGlobalScript()throws Exception
	{
		DataInputStream dis = Tools.openFile("scene/global.dat");
		if(dis==null)
		{
			return;
		}
		
		// Each flag byte counts as true only when it equals 1, and decides which optional blocks
		// `loadScriptDat` reads.
		boolean isProp = dis.readByte()==1?true:false;;
		boolean isDat = dis.readByte()==1?true:false;;
		boolean isEvent = dis.readByte()==1?true:false;;
		
		loadScriptDat(dis, isProp, isDat, isEvent);
		
		gExp = tmpExp;
		gBInt = tmpBInt;
		gArray = tmpArray;
				
		if(isProp==true)
		{
			Engine.initGame(tmpDat1);
		}
		if(isDat==true)
		{
			int len = tmpDat2.length;
			String[] names = new String[len];
			short[] levels = new short[len];
			for(int i=0; i<len;i++)
			{
				// Each row of the second data block holds an expression reference for a name and
				// one for a level, both resolved through the global expression tables.
				names[i] = Variable.getString(tmpDat2[i][0], gExp);
				levels[i] = (short)Variable.getInt(tmpDat2[i][1], gExp, gBInt);
			}
			Engine.initMainRole(names, levels);
		}
		if(isEvent==true)
		{
			// The global events are replaced only when the flag is set, so the earlier global set
			// otherwise stays active.
			gEvents = tmpEvent;
			for(int i=0; i<gEvents.length; i++)
			{
				gEvents[i].dataType = Event.DT_GLOBAL;
				gEvents[i].endInit();
			}
			gEventIndex = tmpIndex;
		}
		
		dis.close();
		freeTemp();
	}

	/**
	 * Leaves `resData` and `bEventIndex` untouched.
	 */
	private static void freeTemp()
	{
		tmpDat1 = null;
		tmpDat2 = null;
		tmpEvent = null;
		tmpIndex = null;
		tmpExp = null;
		tmpBInt = null;
		tmpArray = null;
	}
	
	/**
	 * Reads data in this order: optional short array, optional table of short rows, optional
	 * events, then always the expressions, ints and arrays. Every count and length is a signed
	 * short.
	 */
	private static void loadScriptDat(DataInputStream dis,boolean isLoadDat1,boolean isLoadDat2,boolean isLoadEvent)throws Exception
	{
		int len;
		int tLen;
		
		if(isLoadDat1==true)
		{
			len = dis.readShort();
			tmpDat1 = new short[len];
			for(int l1=0; l1<len; l1++)
				tmpDat1[l1] = dis.readShort();
		}
		if(isLoadDat2==true)
		{
			len = dis.readShort();
			tmpDat2 = new short[len][];
			for(int l1=0; l1<tmpDat2.length; l1++)
			{
				tLen = dis.readShort();
				tmpDat2[l1] = new short[tLen];
				for(int l2=0; l2<tmpDat2[l1].length; l2++)
					tmpDat2[l1][l2] = dis.readShort();
			}
		}
		
		//events		
		if(isLoadEvent==true)
		{
			len = dis.readShort();
			
			Vector<String> v = new Vector<String>();
			Vector<String> vBattle = new Vector<String>();
			
			tmpEvent = new Event[len];
			for(int i=0; i<len; i++)
			{
				tmpEvent[i] = new Event();
				
				tLen = dis.readShort();
				tmpEvent[i].prop = new short[tLen];
				for(int j =0; j<tLen; j++)
					tmpEvent[i].prop[j] = dis.readShort();
				//Array
				int orderLen = dis.readShort();
				short[][] orders = new short[orderLen][];
				for(int j =0; j<orderLen; j++)
				{
					tLen = dis.readShort();
					orders[j] = new short[tLen];
					for(int k =0; k<tLen; k++)
						orders[j][k] = dis.readShort(); 
				}
				tmpEvent[i].init(orders);
				// Event types 1 and 3 join the run index, type 2 joins the battle index, and type
				// 0 becomes the init event; other types stay unindexed.
				switch(tmpEvent[i].getInt(tmpEvent[i].prop[0]))
				{
					case 0:	//初始化事件
						initEventIndex = i;
						 break;
					case 1:				// 自动执行事件，特指跨地图事件
					case 3:			// 阻挡事件
					    v.addElement(i+"");
					    break;
					case 2: 			// 战斗事件
					    vBattle.addElement(i+"");
					    break;
				}
			}
			if(!v.isEmpty())
			{
				tmpIndex = new byte[v.size()];
				for(int i=0; i<tmpIndex.length; i++)
			    	tmpIndex[i] = Byte.parseByte(v.elementAt(i).toString());
			}
			if(!vBattle.isEmpty())
			{
				// `bEventIndex` is replaced only when this load has battle events; otherwise the
				// previous value stays.
				bEventIndex = new byte[vBattle.size()];
				for( int i= 0 ;i < bEventIndex.length ; i++)
				{
					bEventIndex[i] = Byte.parseByte(vBattle.elementAt(i).toString());
				}
			}
		}
		
		//Exps
		len = dis.readShort();
		tmpExp = new String[len];
		for(int l1=0; l1<len; l1++)
		{
			tLen = dis.readShort();
			// Each string is a short length followed by that many UTF-8 bytes; `readFully` throws
			// on a truncated file.
			byte[] buff = new byte[tLen];
			dis.readFully(buff);
			tmpExp[l1] = new String(buff,"UTF-8");
		}
		len = dis.readShort();
		tmpBInt = new int[len];
		for(int l1=0; l1<len; l1++)
		{
			tmpBInt[l1] = dis.readInt();
		}
		len = dis.readShort();
		tmpArray = new short[len][];
		for(int l1=0; l1<len; l1++)
		{
			tLen = dis.readShort();
			tmpArray[l1] = new short[tLen];
			for(int l2=0; l2<tmpArray[l1].length; l2++)
				tmpArray[l1][l2] = dis.readShort();
		}
	}
	
	static String loadTxt(String name)throws IOException
	{
		String strReturn = null;
		// Opening the asset happens outside the try, so a missing asset throws to the caller,
		// while a later read error returns null.
		InputStream is = GCanvas.res.getAssets().open(name);		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		int n;
		byte[] buffer =new byte[2048];
		try
		{
			while((n=is.read(buffer))>0)
				dos.write(buffer, 0, n);
			
			strReturn = new String(baos.toByteArray(),"UTF-8");
			is.close();
			dos.close();
			baos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		 return strReturn;
	}
	
 	/**
 	 * Removes duplicates and keeps the first occurrence of each in order. For example,
 	 * {"5","3","5"} becomes {"5","3"}.
 	 */
 	public static String[] filter(String[] str)
 	{
 		Vector<String> v = new Vector<String>();
 		
 		for(int i=0; i<str.length; i++)
 		{
 			if(v.contains(str[i])==false)
 				v.addElement(str[i]);
 		}
 		
 		String[] temp = new String[v.size()];
 		v.copyInto(temp);
 		return temp;
 	}
}
