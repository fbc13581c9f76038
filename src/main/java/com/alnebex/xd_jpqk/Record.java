/*
 * Saves and restores game progress in private app files through a fixed binary layout, and copies
 * the message buffer `GMessage.PPData` to and from its own file unchanged. Per-slot summary arrays
 * (time, team, levels, map name) are filled from live `Engine` state by `setRecordInfo`, which
 * `writeDB` type 2 calls. `writeDB` type 4 then serializes that summary followed by the global
 * game state, so type 2 must run for a slot before type 4, or the null summary makes the write
 * fail. `readDB` reads fields back in the same order: with `isLoad` false it stops after the
 * summary, and with true it also overwrites the global state.
 */
package com.alnebex.xd_jpqk;

import android.app.Activity;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

public class Record
{
	static String rmsName = "sg_rpg";//the name of record store
	static byte RECORDMAX = 2;//存档最大数量

  	 /**
  	  * Holds month, day, hour and minute as bytes; a set day is always 1 to 31, so `existRecord`
  	  * treats a non-zero day byte as the mark of a used slot.
  	  */
  	 static byte[][] saveTime = new byte[RECORDMAX][4];//记录月 日 时 分
	static short[][] saveTeam = new short[RECORDMAX][];//记录保存的上阵人物
	static byte[][] saveLevel = new byte[RECORDMAX][];//记录每个人物的等级
	static String[] saveRankName = new String[RECORDMAX];//记录保存的关卡名
	
	//time：月日时分
	//lv：上场成员及等级
	//level：当前的关卡
	//RecordData：当前的游戏数据
	
	
	
	static void setRecordInfo(int i)
	{
		Calendar curcalendar = Calendar.getInstance();
		// `Calendar.MONTH` counts from 0, so January is stored as 1.
		saveTime[i][0] = (byte)(curcalendar.get(Calendar.MONTH)+1);//月
		saveTime[i][1] = (byte)curcalendar.get(Calendar.DAY_OF_MONTH);//日
		saveTime[i][2] = (byte)curcalendar.get(Calendar.HOUR_OF_DAY);//时
		saveTime[i][3] = (byte)curcalendar.get(Calendar.MINUTE);//分
		//保存主角队列
		saveTeam[i] = Engine.roleTeam;
		saveLevel[i] = new byte[Engine.roleTeam.length];
		for(int j=0;j<Engine.roleTeam.length;j++)
		{
			saveLevel[i][j] = Engine.role[Engine.roleTeam[j]].level;
		}
		saveRankName[i] = Engine.map.mapName;
	}
	
	/**
	 * Returns true as soon as any slot has a non-zero day byte; it is false when no slot has been
	 * filled by `setRecordInfo` or by `readDB`.
	 */
	static boolean existRecord()
	{
		for(int i=0;i<RECORDMAX;i++)
		{
			if(saveTime[i][1] != 0)
				return true;
		}
		return false;
	}

	static void readSmsDB(String fileName)
	{
		//读取短信信息
		try {
			// Reads at most the buffer's length into the shared buffer. Any error, such as the
			// file not existing yet, is swallowed and leaves the buffer as it was.
			FileInputStream is = GMIDlet.context.openFileInput(fileName);
			DataInputStream dis;
			dis = new DataInputStream(is);

			byte[] buff =GMessage.PPData;  //读取到smsdata缓冲区
			dis.read(buff);
			
			dis.close();
		} catch (Exception e) {
			
		}
		
	}
	public static void writeSmsDB (String fileName)
	{
		//保存短信信息
		try {
			// Writes the whole buffer, replacing the file; errors are ignored, so callers get no
			// sign of failure.
			FileOutputStream fos = GMIDlet.context.openFileOutput (fileName, Activity.MODE_PRIVATE);
			DataOutputStream dos;
			dos = new DataOutputStream(fos);
			
			byte[] buff =GMessage.PPData;
			dos.write(buff);//保存smsdata数据
			dos.close();
			fos.close();
		}catch (Exception e) {
		}
	}
	
	/**
	 * type 2 only captures the player position and the slot summary in memory; type 4 writes the
	 * file, and readDB must read back in exactly this order, and returns true once it is written;
	 * type 8 returns true without doing anything.
	 */
	static boolean writeDB(String recordFileName ,int i ,int type)//保存数据
	{//2：保存游戏，4：保存文件
		switch(type)
		{
			case 2:
				Engine.setPlayXY(Engine.sprite[Engine.spriteIndex].getX(),Engine.sprite[Engine.spriteIndex].getY(),Engine.sprite[Engine.spriteIndex].dir,Engine.sprite[Engine.spriteIndex].visible);
				// Fills the in-memory slot summary only; nothing reaches storage until a call with
				// type 4.
				setRecordInfo(i);
			break;
			case 4:
				{
					FileOutputStream fos = null;
					try {
				    //向手机写文件
						fos = GMIDlet.context.openFileOutput (recordFileName, Activity.MODE_PRIVATE);
						DataOutputStream dos;
						dos = new DataOutputStream(fos);
						
						// Throws when slot `i` was never filled, because `writeUTF` rejects null;
						// the catch then returns false.
						dos.writeUTF(saveRankName[i]);
						
						int idx = 0;
						for( idx = 0 ;idx < saveTime[i].length;idx++)
						{
							dos.writeByte(saveTime[i][idx]);
						}
						// The team count is one byte that `readDB` reads back signed, so a team
						// must stay under 128 members to round-trip.
						dos.writeByte(saveTeam[i].length);
						for( idx = 0 ;idx < saveTeam[i].length;idx++)
						{
							dos.writeShort(saveTeam[i][idx]);
						}
						for( idx = 0 ;idx < saveLevel[i].length;idx++)
						{
							dos.writeByte(saveLevel[i][idx]);
						}
						
						// The 300 here must match the `new byte[300]` in `readDB`.
						for( idx = 0 ;idx < 300;idx++)
						{
							dos.writeByte(Variable.scriptVar[idx]);
						}
						
						// Each entry is a length byte followed by its ints, with 0 for null.
						// `readDB` reads exactly two entries and turns a null into an empty array.
						for(idx = 0 ;idx < Event.lastPos.length;idx++ )
						{
							if(Event.lastPos[idx] == null)
							{
							  dos.writeByte(0);
							}
							else
							{
								dos.writeByte(Event.lastPos[idx].length);
								for(int j=0;j < Event.lastPos[idx].length;j++)
								{
									dos.writeInt(Event.lastPos[idx][j]);
								}
							}
						}
						//标记点信息
						dos.writeByte(Engine.markId);
						dos.writeByte(Engine.isDrawMark);
						dos.writeInt(Engine.markX);
						dos.writeInt(Engine.markY);
						//主地图信息
						dos.writeShort(Engine.playX);
						dos.writeShort(Engine.playY);
						dos.writeShort(Engine.playDir);
						dos.writeBoolean(Engine.isVisible);
						
						dos.writeByte(Engine.spriteIndex);
						dos.writeByte(Engine.gameRank);//记录场景编号
						
						//任务信息
						int len = Engine.task.length;
						for(idx = 0;idx < len;idx++)
						{
							dos.writeByte(Engine.task[idx].status);
						}
						
						//战斗信息
						dos.writeBoolean(Battle.firstBattle);
						
						dos.writeShort(GCanvas.pay);//支付
						
						//背包物品信息
						dos.writeInt(Engine.money);
						dos.writeShort(Engine.potential);

						/* --------------存储背包 Start--------------- */
						short[][] temp = null;
						int len2 = Engine.bag.size();
						if(len2 != 0)
						{
							temp = new short[len2][];
							for(idx = 0 ;idx< len2;idx++)
							{
								temp[idx] = Engine.bag.get(idx);
							}
						}
						if(temp != null)
						{
							dos.writeShort(temp.length);	//物品使用表
							for(int i1 = 0;i1< temp.length;i1++)//物品
							{
								for(int j1 = 0 ;j1< temp[i1].length;j1++)
								{
									dos.writeShort(temp[i1][j1]);
									if(j1 == 2 && temp[i1].length == 3)
									{
										dos.writeShort(-1);
									}
								}
							}
						}else{
							dos.writeShort(0);	//物品使用表
						}
						/* --------------存储背包 End--------------- */
						
						for(int i1 = 0;i1< Engine.equip.length;i1++)//装备
						{
							Equipment e = Engine.equip[i1];
							// Only type 5 equipment writes a value, so `readDB` needs the same
							// equipment list with the same types already loaded.
							if(e.type == 5)
							{
								dos.writeShort(e.deity2);
							}
						}
						dos.writeBoolean(Engine.isYuJian);
						//队内人物、等级值
						dos.writeByte(Engine.roleTeam.length);
						for(idx = 0 ;idx < Engine.roleTeam.length;idx++)
						{
							dos.writeShort(Engine.roleTeam[idx]);
						}
						// No count is written for talents; the reader relies on `Engine.talent`
						// having the same length.
						for(idx = 0 ;idx < Engine.talent.length;idx++)
						{
							dos.writeByte(Engine.talent[idx].level);
						}
						for(idx = 0;idx < Engine.role.length;idx++)
						{
							Fighter f = Engine.role[idx];
							if(f == null)
							{
							  // A -1 level marks a missing role; `readDB` skips such a role
							  // without reading anything more for it.
							  dos.writeByte(-1);
							}
							else
							{
								dos.writeByte(f.level);
								dos.writeInt(f.hp);
								dos.writeShort(f.mp);
								dos.writeInt(f.exp);
								
								dos.writeShort(f.point);//加点使用分数
								Log.v("writeDB" , "wPoint == "+f.point);
								
								for(int i1 = 0 ;i1< f.itemData.length;i1++)
								{
									// A non-null item slot writes all its shorts, but `readDB`
									// reads exactly six and treats a first value of -1 as empty.
									// Slots must therefore hold six shorts whose first value is
									// not -1.
									if(f.itemData[i1] == null)
										dos.writeShort(-1);
									else
									{
										for(int j1 = 0;j1< f.itemData[i1].length;j1++)
										{
											dos.writeShort(f.itemData[i1][j1]);
										}
									}
								}
							}
						}
						fos.close();
						dos.close();
					} catch (Exception e) 
					{
						e.printStackTrace();
						try {
							if (fos != null)
								fos.close();
						} catch (Exception e1) {
						}
						// Bytes already written stay in the file, so a failed save can leave a
						// truncated record behind.
						return false;
					}
				}
			return true;
			case 8:
				return true;
		}
		// Type 2 breaks out of the switch and reaches this line, so it reports false even though
		// it ran; unknown types also end here.
		return false;
	}
	
	
	/**
	 * Any read failure returns false, with the fields already read left overwritten.
	 */
	static boolean readDB(String recordFileName ,int i ,boolean isLoad)
	{
		FileInputStream is  = null;
		try {
			is = GMIDlet.context.openFileInput(recordFileName);
			DataInputStream dis;
			dis = new DataInputStream(is);
			
			saveRankName[i] = dis.readUTF();
			int idx = 0;
			for( idx = 0 ; idx < saveTime[i].length ; idx++)
			{
				saveTime[i][idx] = dis.readByte();
			}
			int len = dis.readByte();
			saveTeam[i] = new short[len];
			saveLevel[i] = new byte[len];
			for( idx = 0 ; idx < saveTeam[i].length ; idx++)
			{
				saveTeam[i][idx] = dis.readShort();
			}
			for( idx = 0 ; idx < saveLevel[i].length ; idx++)
			{
				saveLevel[i][idx] = dis.readByte();
			}
			// This summary-only path serves slot listings without touching the live game state.
			if(!isLoad)
			{
				is.close();
				dis.close();
				return true;
			}
			idx = 0 ;
			
			// Replaces the script variable array rather than filling the old one, so other holders
			// of the old reference do not see the loaded values.
			Variable.scriptVar = new  byte[300];
			for( idx = 0;idx < Variable.scriptVar.length;idx++)
			{
				Variable.scriptVar[idx] = dis.readByte();
			}
			
			for(idx = 0;idx < 2;idx++)
			{
				len = dis.readByte();
				Event.lastPos[idx] = new int[len];
				for(int j=0; j<len; j++)
				{
					Event.lastPos[idx][j] = dis.readInt();
				}
			}
			//标记点信息			
			Engine.markId = dis.readByte();
			Engine.isDrawMark = dis.readByte();
			Engine.markX = dis.readInt();
			Engine.markY = dis.readInt();
			//主地图信息
			Engine.playX = dis.readShort();
			Engine.playY = dis.readShort();
			Engine.playDir = dis.readShort();
			Engine.isVisible = dis.readBoolean();
			Engine.spriteIndex = dis.readByte();
			Engine.gameRank = dis.readByte();//场景编号
			
			//任务信息
			len = Engine.task.length;
			for(idx = 0;idx < len;idx++)
			{
				  Engine.task[idx].status = dis.readByte();
			}
			//战斗信息
			Battle.firstBattle = dis.readBoolean();
					
					
			 GCanvas.pay = dis.readShort();
			
			//背包信息
			Engine.money = dis.readInt();
			Engine.potential = dis.readShort();
			// Clearing first makes the load replace the bag's contents instead of adding to them.
			Engine.bag.clear();
			
			int length = dis.readShort();
			short temp[][];
			if(length > 0)
			{
				temp = new short[length][7];
				int j = 0;
				for(j = 0;j< temp.length;j++)
				{
					temp[j][0] = dis.readShort();
					temp[j][1] = dis.readShort();
					temp[j][2] = dis.readShort();
					short wear = dis.readShort();	//装备穿戴
					if(wear != -1)
					{
						temp[j][3] = wear;
						temp[j][4] = dis.readShort();	//强化等级
						temp[j][5] = dis.readShort();	//镶嵌A
						temp[j][6] = dis.readShort();	//镶嵌B
					}
					Engine.bag.add(temp[j]);
				}
			}
			
			//装备信息
			for(int i1 = 0;i1< Engine.equip.length;i1++)
			{
				Equipment e = Engine.equip[i1];
				if(e.type == 5)
				{
					Engine.equip[i1].deity2 = dis.readShort();
				}
			}
			Engine.isYuJian = dis.readBoolean();
			//队内人物、等级值
			len = dis.readByte();
			Engine.roleTeam = new short[len];
			for( idx = 0 ; idx < Engine.roleTeam.length ; idx++)
			{
				Engine.roleTeam[idx] = dis.readShort();
			}
			for( idx = 0 ; idx < Engine.talent.length ; idx++)
			{
				Engine.talent[idx].level = dis.readByte();
			}
			 // Runs after the talent levels are read and before the role stats are recalculated
			 // below.
			 Engine.initTalent();	//天赋
			for( idx = 0 ; idx < Engine.role.length ; idx++)
			{
				// There is no null check on the role, so a role saved with a level but missing at
				// load throws, and the load returns false.
				Fighter f = Engine.role[idx];
				byte level = dis.readByte();
				if(level == -1)
					continue;
				f.level = level;
				// Restores the maximum experience for the loaded level before the stats are
				// rebuilt.
				f.exp_max = Engine.getExpmax(f.level);
				f.hp = dis.readInt();
				f.mp = dis.readShort();
				f.exp = dis.readInt();
				
				f.point = dis.readShort();//加点使用分数
				Log.v("readDB" , "read fighter name == "+f.name);
				Log.v("readDB" , "read fighter point == "+f.point);
				
				for(int i1 = 0 ;  i1< f.itemData.length;i1++)
				{
					short tmp = dis.readShort();
					if(tmp == -1)
						f.itemData[i1] = null;
					else
					{
						f.itemData[i1] = new short[6];
						f.itemData[i1][0] = tmp;
						for(int j1 = 1 ;j1< f.itemData[i1].length;j1++)
						{
							f.itemData[i1][j1] = dis.readShort();
						}
					}
				}
				//--------------------------------------------------------------
				int temp1 = f.exp;							//重新计算属性时保留经验值
				f.getFighterVaule();
				// Clamps saved values to the recalculated maxima. For example, a saved hp of 500
				// with an hp_max of 450 becomes 450.
				f.hp = Math.min(f.hp,f.hp_max);
				f.mp = (short)Math.min(f.mp,f.mp_max);
				f.exp= temp1;
			}
			addAllTest();	/* 调试代码 */
			is.close();
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (is != null)
					is.close();
			} catch (Exception e1) {
			}
			return false;
		}
		return true;
	}
	
	/* 调试用 */
	static void addAllTest()
	{
	}
}
