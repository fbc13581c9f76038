/*
 * Tracks quests: task holds each quest's fixed data indexed by the T_ constants, taskState holds
 * its state, and myTask lists accepted quests as {type, id, progress} rows. addTask starts a
 * quest, enemyIsKilled and itemIsGot move progress toward the required count and mark it TS_DONE,
 * and finishTask pays rewards, takes the required items and marks it TS_PAYED. Item fields hold a
 * combined code that Engine.getType and Engine.getID split into kind and index.
 */
package com.alnebex.xd_jpqk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Vector;

public final class Task {
	public static final byte STATUS_NULL=0;
	public static final byte STATUS_TRIGGER=1;
	public static final byte STATUS_PAYED=2;
	//接受状态
	public static final byte TS_NULL=STATUS_NULL;
	public static final byte TS_TRIGGER=STATUS_TRIGGER;
	public static final byte TS_PAYED=STATUS_PAYED;
	public static final byte TS_DONE=3;
	//////////////////////////////////////////////////////////////
	
	//支线或主要
	public static final byte TYPE_MAIN=0;
	public static final byte TYPE_SUBOR=1;
	/////////////////////////////////////////////////////////////////
	static short[][] task;
	//////////////////////////////////////////////////////////
	//任务类型
	public static final byte TT_NULL=0;
	public static final byte TT_KILL=1;
	public static final byte TT_GET=2;
	public static final byte TT_ROB=3;
	
	
	//任务完成内容
	public static final byte T_NAME=0;
	public static final byte T_INFO=1;
	public static final byte T_TYPE=0;
	public static final byte T_STATUS=1;
	public static final byte T_EMY=2;
	public static final byte T_ITEM=3;
	public static final byte T_DROPRATE=4;
	public static final byte T_NUM=5;
	public static final byte T_MONEY=6;
	public static final byte T_EXP=7;
	public static final byte T_PROTENTIAL=8;
	public static final byte T_MAP=1;
	////////////////////////////////////////////////////////////////
//完成时支付的任务道具
	static short[][] payItem;
	
	/////////////////////////////////////////////////////////////
	//任务数据
	static byte[] taskState;
	static ArrayList<short[]> myTask=new ArrayList<short[]>();
	//0为任务类型，1为任务编号，2为进度
	static final byte LOG_TYPE=0, 
	LOG_ID=1, 
	LOG_PROGRESS=2;
	
	String name,info;
	byte status,type;

	/**
	 * Keeps the order of Engine.task and returns an empty array when no task has this type.
	 */
	static Task[] initTask(int _type){
		Vector<Task> v=new Vector<Task>();
		Task t;
		for(int i=0; i<Engine.task.length; i++){
			t=Engine.task[i];
			if(t.type==_type){
				v.addElement(t);
			}
		}
		Task[] _task=new Task[v.size()];
		v.copyInto(_task);
		return _task;
	}

	/**
	 * An id out of range, or a null entry, is caught and logged, and the call returns false.
	 */
	static boolean setTask(int id,int data){
		try{
			Engine.task[id].status=(byte)data;
			return true; 
		}catch(Exception ex){
			Log.v("setTask", ex.toString());
			return false;
		}
		
	}
	
	/**
	 * Does not check whether the quest is already in myTask, so a second call adds another row.
	 */
	static void addTask(int type,int id){
		myTask.add(new short[]{(short) type,(short) id,0});
		taskState[id]=Task.TS_TRIGGER;
		// TT_NULL needs nothing and is done at once. For GET and ROB, items already held count
		// right away, capped at T_NUM: needing 5 while holding 7 gives progress 5 and TS_DONE.
		switch(task[id][T_TYPE]){
		case Task.TT_NULL:
			taskState[id]=Task.TS_DONE;
			break;
			case Task.TT_ROB:
			case Task.TT_GET:
				int kind=Engine.getType(Task.task[id][Task.T_ITEM]),
				index=Engine.getID(Task.task[id][Task.T_ITEM]),
				num=Engine.getItemNum(kind, index);
				if(num>0){
					short tmp[]=myTask.get(myTask.size()-1);
					tmp[LOG_PROGRESS]=(short)Math.min(task[id][T_NUM], num);
					if(tmp[LOG_PROGRESS]==task[id][T_NUM]){
						taskState[tmp[LOG_ID]]=TS_DONE;
					}
				}
				break;
			}
	}
	
	/**
	 * Rewards are paid before the required items are taken, and only when the bag has room for
	 * each of them, so a refused reward pays nothing. The entry stays in myTask unless done is
	 * true.
	 */
	static void finishTask(int type,int id){
		int len=myTask.size();
		short tmp[];
		boolean done=true;
		int kind, index;
		int num;
		// Scans from the newest row and handles only the first row with this id.
		for(int i =len-1; i>=0; i--){
			tmp=myTask.get(i);
			if(tmp[LOG_ID]==id){
		/////////////////////////////////////////////////////////////
				//发放完成奖励物品

				if(payItem[id]!=null){
					// The first pass only checks room for each (item code, count) pair, and the
					// second gives them, stopping at the first failure.
					for(int j=0; j<payItem[id].length && done; j+=2){
						done=Engine.checkBag(Engine.getType(payItem[id][j]), Engine.getID(payItem[id][j]), payItem[id][j+1]);
					}
					for(int j=0; j<payItem[id].length && done; j+=2){
						kind=Engine.getType(payItem[id][j]);
						index=Engine.getID(payItem[id][j]);
						num=payItem[id][j+1];
						done=Engine.getItem(kind, index, num, true);
						

					}
				}
					
				if(done){
					
					
					switch(task[id][T_TYPE]){
					case TT_ROB:
					case TT_GET:
						kind=Engine.getType(task[id][T_ITEM]);
						index=Engine.getID(task[id][T_ITEM]);
						Engine.dropItem(kind, index, task[id][Task.T_NUM]);
						
						break;
					}
					
					int money=task[id][Task.T_MONEY];
					if(money>0){
						Engine.getMoney(money);
					}
					short exp=task[id][Task.T_EXP];
					
					myTask.remove(i);
				}
				break;
				
			}
		}
			// If no row has this id, done stays true and the state is still set to TS_PAYED.
			if(done){
				taskState[id]=Task.TS_PAYED;
				
			}
		
	}
	
	/**
	 * Returns positions within myTask, not task ids, for rows of the given type. The list passes
	 * through Engine.tmpList as strings, and this call clears that list first.
	 */
	static short[] getTaskList(int type){
		Engine.tmpList.clear();
		short[] tmp;
		for(int i=0; i<myTask.size(); i++){
			tmp=myTask.get(i);
			if(tmp[LOG_TYPE]==type){
				Engine.tmpList.add(""+i );
			}
		}
		short[] list=new short[Engine.tmpList.size()];
		for(int i=0; i<list.length; i++){
			list[i]=Short.parseShort(Engine.tmpList.get(i));
		}
		return list;
	}
	
	static void enemyIsKilled(int mapID,int enemyID){
		int len=myTask.size();
		int kind, id;
		short []tmp,
		task;
		for(int i=0; i<len; i++){
			tmp=myTask.get(i);
			task=Task.task[tmp[LOG_ID]];
			switch(task[T_TYPE]){
			
			
			case Task.TT_KILL:
				// A map of -1 matches any map, and progress stops at T_NUM.
				if((task[Task.T_MAP]==mapID || task[Task.T_MAP]==-1) && task[Task.T_EMY]==enemyID){
					tmp[LOG_PROGRESS]=(short)Math.min(task[Task.T_NUM], tmp[LOG_PROGRESS]+1);
					if(tmp[LOG_PROGRESS]==task[Task.T_NUM]){
						taskState[tmp[LOG_ID]]=Task.TS_DONE;
					}
				}
				break;
			case Task.TT_ROB:
				if((task[Task.T_MAP]==mapID || task[Task.T_MAP]==-1) && task[Task.T_EMY]==enemyID){
					// ROB quests do not count kills here; instead each kill rolls T_DROPRATE for
					// one quest item.
					if(Tools.percent(task[Task.T_DROPRATE])){
						kind=Engine.getType(task[Task.T_ITEM]);
						id=Engine.getID(task[Task.T_ITEM]);
						Engine.getItem(kind, id, 1, true);
					}
				}
				break;
			}
		}
	}
	//由得到物品数量改变提供，要加还是减都可以
	static void itemIsGot(int itemType,int itemID,int gotNum){
		// gotNum may be negative. Progress is clamped to 0..T_NUM and the state follows it, so
		// needing 3 with progress 3 and losing 2 gives progress 1 and TS_TRIGGER again.
		int len=myTask.size(),
		index;
		short []tmp,
		task;
		for(int i=0; i<len; i++){
			tmp=myTask.get(i);
			task=Task.task[tmp[LOG_ID]];
			switch(task[T_TYPE]){
			//完成度保护
			case Task.TT_ROB:
			case Task.TT_GET:

				// Engine.getIndex rebuilds the combined code so it can be compared with T_ITEM.
				index=Engine.getIndex(itemType, itemID);
				if(task[T_ITEM]==index){
					tmp[LOG_PROGRESS]=(short)Math.min(task[Task.T_NUM],tmp[LOG_PROGRESS]+gotNum);
					tmp[LOG_PROGRESS]=(short)Math.max(0, tmp[LOG_PROGRESS]);
					taskState[tmp[LOG_ID]]=tmp[LOG_PROGRESS]==task[Task.T_NUM]?Task.TS_DONE:Task.TS_TRIGGER;
					
				}
			

			}
		}
	}
}
