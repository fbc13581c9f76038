/*
 * Runs one scripted event. It turns a table of command rows into a tree of Vector groups, then
 * advances that tree a step at a time while the event's trigger holds. init builds the tree, and
 * endInit reads the trigger, key flag and completion variable from prop, so both must run before
 * run or runBattle. Each run call tests the trigger in checkEventCondition, then runOrder walks
 * the tree and parseOrder applies the current command to Engine, Map, GCanvas and other game
 * state. setEnd finishes a command by its path, which moves the owning group's cursor on. Static
 * fields hold state shared by all events, such as the NPC being talked to and saved player
 * positions.
 */
package com.alnebex.xd_jpqk;

import android.util.Log;

import java.io.IOException;
import java.util.Vector;

public class Event {
	public static final byte M_EVENT = 0 ;
	public static final byte M_PROCE = 1 ;

	//###############################################################
	//指令类型
	static final byte ORDER_READY	= 0 ;		//指令准备执行
	/**
	 * These states live in element 0 of each stored command array. A group's end marker at element
	 * 1 reuses the value 2 of ORDER_END, stored as a string.
	 */
	static final byte ORDER_GO		= 1 ;		//指令开始执行
	static final byte ORDER_END		= 2 ;		//指令执行结束
	//###############################################################
	//触发类型
	public static final int OCCUR_AREA		= 0 ;	//剧情在指定区域触发
	/**
	 * setCondition picks occurType from the keyword area, sprite, null, nextArea or expression.
	 * Any other keyword gives OCCUR_ERROR, which neither switch in checkEventCondition handles, so
	 * such an event never activates.
	 */
	public static final int OCCUR_SPRITE	= 1 ;	//剧情由NPC触发
	public static final int OCCUR_NULL		= 2 ;	//剧情直接触发
	public static final int OCCUR_NEXT_AREA	= 3 ;	//剧情在指定进入区域触发
	public static final int OCCUR_EXPRESSION= 4 ;	//剧情通过表达式触发
	public static final int OCCUR_ERROR		= -1 ;	//剧情的触发模式错误

	/**
	 * dataType takes one of these values to choose whether parameter lookups read Script.exp, bInt
	 * and array or the global gExp, gBInt and gArray tables.
	 */
	static final byte DT_RANK = 0 ;
	static final byte DT_GLOBAL = 1 ;

	static final short p_0 = 3 ;
	static final short p_1 = 4 ;
	static final short p_2 = 5 ;
	static final short p_3 = 6 ;
	static final short p_4 = 7 ;
	static final short p_5 = 8 ;
	static final short p_6 = 9 ;
	static final short p_7 = 10 ;

	/**
	 * Index of the NPC whose state saveState stored, or -1 when none is held. It and the fields
	 * down to nextFaceDir are one static snapshot shared by every Event, so only one NPC's state
	 * is held at a time.
	 */
	static byte curSprite	= -1 ;
	static byte isMotion	= 0 ;
	static int index		= 0 ;
	static byte frameTimes	= 0 ;
	static byte curStates, nextStates ;
	static int sDir ;		//事件前方向
	static int nextDir ;
	static int faceDir ;
	static int nextFaceDir ;
	/**
	 * Directions run clockwise from 0 to 3. getMirrorDir relies on this order to find the opposite
	 * direction.
	 */
	static final byte up	= 0 ;
	static final byte right	= 1 ;
	static final byte down	= 2 ;
	static final byte left	= 3 ;
	/**
	 * In gain-or-lose commands (g_item, g_equip, g_other, g_money, g_exp, g_skill, g_potential), a
	 * first parameter equal to add means gain. Any other value means lose.
	 */
	static final byte add	= 9 ;
	static final byte reduce= 10 ;
	static int waitTime ;
	/**
	 * talkWithNPC cycles this counter through 0 to 3.
	 */
	static int pointMove = 0 ;
	static boolean talkFlaf = false ;

	/**
	 * toMap sets these. changeMap applies them, and s_complete and s_save mode 0 call changeMap
	 * only when isChangeMap is set.
	 */
	static int mapID, posX, posY, dir ;
	static boolean isChangeMap ;
	//#######################################################################
	//游戏命令
	static final short s_text		= 98 ;
	/**
	 * parseOrder compares these codes with getCommand, which reads the first value of the source
	 * script row. That value sits at index 2 of a stored command, after the state and the path
	 * index.
	 */
	static final short s_setScene	= 97 ;
	static final short	s_ctrl		= 99 ;
	static final short s_choose		= 102 ;
	static final short s_random		= 105 ;

	static final short s_set		= 100 ;
	static final short s_wait		= 101 ;
	static final short s_complete	= 96 ;
	static final short s_over		= 103 ;
	static final short s_aside		= 106 ;

	static final short s_defaultNpc	= 104 ;
	static final short s_teach		= 109 ;
	static final short s_save		= 107 ;
	static final short s_reset		= 111 ;
	static final short s_payPoint	= 110 ;

	static final short s_guide		= 108 ;
	static final short s_textArea	= 112 ;
	static final short s_intro		= 113 ;
	static final short s_catchPos	= 114 ;

	static final short s_addition	= 115 ;

	static final short e_camera		= 1 ;
	static final short e_film		= 2 ;
	static final short e_addEff		= 3 ;
	static final short e_removeEff	= 4;
	static final short e_openCG		= 5;
	static final short e_closeCG	= 6;
	static final short e_showLayer	= 7 ;
	static final short e_flash		= 8 ;
	static final short e_shake		= 9 ;
	static final short e_weather	= 10 ;
	static final short e_setBGM		= 11;
	static final short e_effGroup	= 12 ;
	static final short e_mask		= 13 ;
	static final short e_CGAdd		= 14 ;
	static final short e_dark		= 15 ;
	static final short e_drawStr	= 16 ;
	static final short e_drawLine	= 17 ;
	static final short e_arcFlash	= 18 ;
	static final short e_mark		= 19 ;
	static final short e_intro		= 20 ;

	static final short b_break		= 128 ;
	static final short b_skill		= 129 ;

	static final short g_team		= 32 ;
	static final short g_enemy		= 33 ;
	static final short g_battle		= 34 ;
	static final short g_addLog		= 35 ;
	static final short g_delLog		= 36 ;
	static final short g_stopBomb	= 56 ;
	static final short g_fly		= 54 ;
	static final short g_setTask	= 57 ;
	static final short g_potential	= 53 ;
	static final short g_addSubTask	= 52 ;
	static final short g_removeTask	= 51 ;
	static final short g_acceptTask	= 50 ;
	static final short g_addPoint	= 161 ;
	
	static final short g_deity		= 162 ;

	static final short g_item		= 37 ;
	static final short g_equip		= 38 ;
	static final short g_other		= 39 ;
	static final short g_money		= 40 ;
	static final short g_exp		= 41 ;
	static final short g_level		= 42 ;
	static final short g_skill		= 43 ;
	static final short g_defaultEquip=44 ;
	static final short g_getItemNum	= 55 ;

	static final short g_rest		= 45 ;
	static final short g_buyEquip	= 46 ;
	static final short g_buyItem	= 47	;
	static final short g_sellEquip	= 48 ;
	static final short g_sellItem	= 49 ;

	static final short n_move	= 64 ;
	static final short n_step	= 65 ;
	static final short n_appear	= 66 ;
	static final short n_show	= 67 ;
	static final short n_flash	= 68 ;
	static final short n_dir	= 69 ;
	static final short n_face	= 70 ;
	static final short n_act	= 71 ;
	static final short n_status	= 72 ;
	static final short n_speed	= 73 ;
	static final short n_frequency= 74 ;
	static final short n_path	= 75 ;
	static final short n_modle	= 76 ;
	static final short n_stop	= 77 ;
	static final short n_AI		= 78 ;
	static final short n_task	= 79 ;

	static final short n_smoke	= 80 ;

	
	//#######################################################################
	static final short L_IF 	= 255 ;
	/**
	 * parseOrderGroup turns these labels into nested groups. IF..ENDIF, LOOP..ENDLOOP and
	 * LEFT..RIGHT become step groups, and SYNC..ENDSYNC becomes a sync group. ELSE has no group of
	 * its own and stays a plain command inside its IF group.
	 */
	static final short L_ELSE	= 247 ;
	static final short L_ENDIF	= 254 ;
	static final short L_LOOP 	= 253 ;
	static final short L_ENDLOOP= 252 ;
	static final short L_LEFT 	= 251 ;
	static final short L_RIGHT	= 250 ;
	static final short L_SYNC	= 249 ;
	static final short L_ENDSYNC= 248 ;

	//条件解释
	private int occurType ;		//事件触发的模式
	/**
	 * Holds {x - 1, y, w, h} as built by setCondition, tested against the player box with
	 * Tools.hit.
	 */
	private int[] area;			//触发事件的区域
	/**
	 * Sprite indices that can start the event. It stays null unless the trigger keyword is sprite.
	 */
	private int[] occurNpcs	;	//触发事件的NPC
	/**
	 * checkEventCondition evaluates this with Variable.conditionIsTrue on every check while the
	 * event is inactive.
	 */
	private String expression ;	//触发器

	/**
	 * When true, area and sprite triggers also wait for GCanvas.confirmKey. When false, they fire
	 * on contact alone.
	 */
	public boolean isKeyAlive ;
	/**
	 * checkEventCondition sets this, and run or runBattle clears it when the tree finishes or
	 * isOver is set.
	 */
	boolean eventIsAlive;		//事件进入是否完全激活
	/**
	 * Index into Variable.scriptVar that holds this event's completion value, or negative for
	 * none. While that slot is nonzero, run and runBattle return at once, so a nonzero completion
	 * keeps the event from firing again.
	 */
	public int sVar ;
	/**
	 * s_complete and s_save mode 0 set this to end the event even if steps remain in the tree.
	 */
	boolean isOver = false ;
	/**
	 * Starts true, so an area trigger cannot fire until one check has found the player outside the
	 * area. For example, a player who begins inside must step out and back in.
	 */
	boolean inEventArea = true ;

	/**
	 * Keeps the list that the last g_buyItem command sent to the item shop.
	 */
	short[] buyItems = null;

	/**
	 * Only endInit reads this, at entries 1 to 3, and it must be set before endInit runs. endInit
	 * then drops it.
	 */
	short[] prop ;
	/**
	 * Every path string built while parsing. A command keeps its own index at element 1, and
	 * setEnd turns that index back into the path.
	 */
	Vector path = new Vector() ;

	/**
	 * Root group of the parsed tree. Each group Vector holds its block type as a string at slot 0,
	 * its end marker ("0" or "2") at slot 1 and its cursor as a string starting at "3" at slot 2.
	 * Slots from 3 on hold command arrays or nested groups.
	 */
	private Vector vRoot ;
	
	/**
	 * Must be DT_RANK or DT_GLOBAL before any parameter lookup. Otherwise getExp, getBInt and
	 * getArray hand Variable null tables.
	 */
	byte dataType ;
	
	public String typeName ;
	
	static int[][] lastPos = new int[2][] ;
	static byte lastWeather = 0 ;
	

	/**
	 * An empty root makes runOrder and getOrderEnd return at once until init replaces it.
	 */
	public Event() {
		vRoot = new Vector() ;
	}

	/**
	 * Picks the expression table by dataType. Any value other than DT_RANK or DT_GLOBAL gives null. The
	 * same rule holds for getBInt and getArray.
	 */
	String[] getExp() {
		String[] exp = null ;
		switch (dataType) {
		case  DT_RANK:
			exp = Script.exp ;
			break ;
		case DT_GLOBAL:
			exp = Script.gExp ;
			break ;
		}
		return exp ;
	}

	int[] getBInt() {
		int[] bInt = null ;
		switch (dataType) {
		case  DT_RANK:
			bInt = Script.bInt ;
			break ;
		case DT_GLOBAL:
			bInt = Script.gBInt ;
			break ;
		}
		return bInt ;
	}
	
	short[][] getArray(){
		short[][] array = null ;
		switch (dataType) {
		case  DT_RANK:
			array = Script.array ;
			break ;
		case DT_GLOBAL:
			array = Script.gArray ;
			break ;
		}
		return array ;
	}
	
	/**
	 * Resolves a command parameter through Variable, using the tables that dataType selects.
	 * getBool and getString need only the expression table, and getArray(short) needs only the
	 * array table.
	 */
	int getInt( short param ) {
		String[] exp = getExp();
		int[] bInt = getBInt() ;
		return Variable.getInt(param, exp, bInt);
	}
	
	boolean getBool( short param ) {
		String[] exp = getExp();
		return Variable.getBool(param, exp ) ;
	}
	
	String getString( short param) {
		String[] exp = getExp();
		return Variable.getString(param, exp);
	}
	
	short[] getArray( short param ) {
		return Variable.getArray(param, getArray());
	}
	
	/**
	 * Parses every row as one step group, with an empty parent path and no opening label. Path
	 * indices are appended to path, so calling init again adds new entries instead of reusing old
	 * ones.
	 */
	public void init( short[][] contents ) {
		vRoot = parseOrderGroup(contents, 0, contents.length, "", BLOCK_STEP);
	}

	//#########################################################
	public void endInit() {
		// prop[1] gives the completion variable index, prop[2] the trigger string and prop[3] the
		// key flag. The key flag is read after setCondition, so it overrides the false that a
		// sprite trigger sets there.
		sVar = getInt(prop[1]) ;
		setCondition(getString(prop[2])) ;
		isKeyAlive = getBool(prop[3]) ;

		prop = null ;
	}


	//########################################################
	int getOrder( short order ){
		return order ;
	}
	//########################################################
	int getOrderLen( short order ){
		// Keeps the low 8 bits of the value. For example, 0x1234 gives 0x34, which is 52.
		return order&0xFF ;
	}
	//########################################################
	//********************************************************//
	//********************************************************//

	short setPath( String orderPath ){
		// Returns the new string's position in path as a short. That position is the handle stored
		// at element 1 of the command and later passed to setEnd.
		path.addElement(orderPath) ;
		return (short)(path.size() - 1) ;
	}

	private void addElement( Vector vector, short state, String path, short[] s){
		// Prepends the state and path index to a copy of the row. For example, source row {98, a,
		// b} becomes {0, p, 98, a, b}, so parameters start at index 3.
		short[] temp = new short[s.length + 2] ;
		temp[0] = state ;												//状态
		temp[1] = setPath(path) ;												//路径索引
		System.arraycopy(s, 0, temp, 2, s.length) ;
		vector.addElement(temp) ;
	}

	private Vector parseOrderGroup( short[][] script, int begin, int end, String parentName, int pathMode){
		Vector vector = new Vector() ;
		vector.addElement(pathMode + "") ;									//组类型"0"
		vector.addElement("0") ;											//结束标记"1"
		vector.addElement("3") ;											//开始的指令行数

		// cNumber starts at 3 and rises once per slot added. This keeps each path component equal
		// to its element's position in this Vector, which getOrderEnd relies on when it indexes by
		// path.
		int cNumber = 3 ;
		
		// A begin above 0 means a nested group. Row begin - 1 is its opening label, placed at slot
		// 3 so that runOrder meets it first.
		if (begin > 0) {
			StringBuilder pathSb = new StringBuilder( parentName ).append("|") ;
			addElement(vector, ORDER_READY, pathSb.append(cNumber++).toString(), script[begin - 1]) ;				//保存组的起始指令
		}


		
		String path;
		int order ;
		// For rows x, IF, a, ELSE, b, ENDIF, y in the root, slot 3 is x (path |3), slot 4 is the
		// IF group (|4) and slot 5 is y. Inside the group, IF is |4|3, a is |4|4, ELSE is |4|5, b
		// is |4|6 and ENDIF is |4|7.
		for (int i = begin; i < end; i++) {
			StringBuilder pathSb = new StringBuilder( parentName ).append("|") ;
			path = pathSb.append(cNumber++).toString() ;
			order = getOrder(script[i][0]) ;
			switch (order) {
				case L_SYNC:{
					int nextOf = getEndIndex(script, i, L_SYNC, L_ENDSYNC) ;
					// The end bound nextOf + 1 keeps the closing label as the group's last slot.
					// Setting i = nextOf skips the inner rows, so the whole block takes one slot
					// here.
					vector.addElement(parseOrderGroup(script, i + 1, nextOf + 1, path, BLOCK_SYNC)) ;
					i = nextOf;
					break ;
				}

				case L_LEFT:{
					int nextOf = getEndIndex(script, i, L_LEFT, L_RIGHT) ;
					vector.addElement(parseOrderGroup(script, i + 1, nextOf + 1, path, BLOCK_STEP)) ;
					i = nextOf;
					break ;
				}

				case L_IF:{
					int nextOf = getEndIndex(script, i, L_IF, L_ENDIF) ;
					vector.addElement(parseOrderGroup(script, i + 1, nextOf + 1, path, BLOCK_STEP)) ;
					i = nextOf;
					break ;
				}

				case L_LOOP:{
					int nextOf = getEndIndex(script, i, L_LOOP, L_ENDLOOP) ;
					vector.addElement(parseOrderGroup(script, i + 1, nextOf + 1, path, BLOCK_STEP)) ;
					i = nextOf;
					break ;
				}
				default:
					addElement(vector, ORDER_READY, path, script[i]) ;
					break ;
			}
		}
		return vector ;
	}
	//#########################################################
	private int getElseIndex( Vector vector ) {
		// Finds the first ELSE at this group's own level, skipping nested groups so an inner IF's
		// ELSE is not matched. Returns -1 when the group has no ELSE.
		int ifEnd = -1 ;
		for (int i = 3; i < vector.size(); i++) {
			Object obj = vector.elementAt(i) ;
			if (obj instanceof Vector) {
				continue ;
			}
			if (getCommand((short[])obj) == L_ELSE) {
				ifEnd = i ;
				break ;
			}
		}
		return ifEnd ;
	}
	//#########################################################
	private int getEndIndex( short[][] order, int cLine, short startLab, short endLab ) {
		// Counts depth from cLine, where the opening label itself raises it to 1. It returns the
		// index where the depth falls back to 0, or -1 if the block is never closed. For LOOP,
		// LOOP, ENDLOOP, ENDLOOP it returns the second ENDLOOP.
		int next = -1 ;
		int sub = 0 ;
		int temp ;
		for (int i = cLine; i < order.length; i++) {
			temp = getOrder(order[i][0]) ;
			if (temp == startLab) {
				sub ++ ;
			} else if (temp == endLab) {
				sub -- ;
				if (sub == 0) {
					next = i ;
					break ;
				}
			}
		}
		if (next == -1) {
			return -1 ;
		}
		return next ;
	}
	//#################################################
	//计算步骤的结束
	public void setEnd( int pathIndex ) {
		// Walks from the root along the command's path, marking the command ended and moving every
		// group on the way.
		String orderPath = (String)path.elementAt(pathIndex) ;
		getOrderEnd(vRoot, orderPath) ;
	}
	//#################################################
	private short getOrderEnd(Vector vector, String orderPath) {
		// Uses the first path component as the slot index in this group and passes the remainder
		// to the nested group. Returns ORDER_END when this group has finished, otherwise 0.
		int len = vector.size();
		if (len <= 0) {
			return ORDER_END ;
		}

		short buf = 0 ;
		// For the path "|4|6", the first component is 4 and the remainder "|6" is handed to the
		// group in slot 4.
		int indexOf = orderPath.indexOf('|', 1) ;
		if (indexOf == -1) {
			indexOf = orderPath.length() ;
		}
		int type = Variable.getIntValue((String)vector.elementAt(0)) ;
		int curLine = Variable.getIntValue(orderPath.substring(1, indexOf)) ;
		Object obj ;
		switch (type) {
			case BLOCK_SYNC:
				buf = ORDER_END ;
				// Slot 3 (the SYNC label) and the last slot (ENDSYNC) are skipped. The sync group
				// ends only when the targeted child and every other child have ended, and its
				// marker is rewritten on each call.
				for (int i = 4; i < vector.size() -1; i++) {
					obj = vector.elementAt(i) ;
					if (obj instanceof Vector) {
						Vector subclass = (Vector) obj ;
						if (i == curLine) {		//如果是游标所在行，递归调用其结束函数
							String subName = orderPath.substring(indexOf, orderPath.length()) ;
							if (getOrderEnd(subclass, subName) != ORDER_END) {
								buf = 0 ;
							}
						} else if (Variable.getIntValue((String)subclass.elementAt(1)) != ORDER_END) {	//检查其他分支的结束状态
							buf = 0 ;
						}
					} else {
						short[] tmp = (short[]) obj ;
						if (i == curLine) {
							tmp[0] = ORDER_END ;
						}
						if (tmp[0] != ORDER_END) {
							buf = 0 ;
						}
					}
				}
				vector.setElementAt(buf + "", 1) ;
				break ;

			// A step group advances its cursor by one when the targeted command or subgroup ends.
			// It is finished only when that slot is its last, which is the closing label for
			// nested groups and the last row for the root.
			case BLOCK_STEP:
				obj = vector.elementAt(curLine) ;
				if (obj instanceof Vector) {
					Vector subclass = (Vector) obj ;
					String subName = orderPath.substring(indexOf, orderPath.length()) ;
					if (getOrderEnd(subclass, subName) == ORDER_END) {
						String sCurLine = (Variable.getIntValue(
								(String)vector.elementAt(2)) + 1) + "" ;	//前进一步
						vector.setElementAt(sCurLine, 2) ;
						if (curLine == vector.size() - 1) {
							vector.setElementAt("2", 1) ;
							buf = ORDER_END ;
						} else {
							buf = 0 ;
						}
					} else {
						buf = 0 ;
					}
				} else {
					String sCurLine = (Variable.getIntValue((String)vector.elementAt(2)) + 1) + "" ;
					vector.setElementAt(sCurLine, 2) ;
					((short[])vector.elementAt(curLine))[0] = ORDER_END ;

					if (curLine == vector.size() - 1) {
						vector.setElementAt("2", 1) ;
						buf = ORDER_END ;
					} else {
						buf = 0 ;
					}
				}
				break ;

			default:
				buf = ORDER_END ;
				break ;
		}
		return buf ;
	}
	//#################################################
	//#################################################
	private void runOrder( Vector vector ) throws IOException {
		// Performs at most the current step of each step group. A finished group is skipped
		// because its marker equals ORDER_END.
		if (vector.size() <= 0) {
			return ;
		}
		if (Variable.getIntValue((String) vector.elementAt(1)) == ORDER_END) {		//该组命令已执行完毕。
			return ;
		}

		int type = Variable.getIntValue((String)vector.elementAt(0)) ;
		Object obj ;
		int curLine;
		short[] order ;
		switch (type) {
			case BLOCK_SYNC:
				// Starts every child of a sync group together. parseOrder's state check means each
				// command fires only once, however often this loop runs.
				for (int i = 4; i < vector.size() - 1; i++) {
					obj = vector.elementAt(i) ;
					if (obj instanceof Vector) {
						Vector subclass = (Vector) obj ;
						runOrder(subclass) ;
					} else {
						order = (short[])obj ;
						parseOrder(order) ;
					}
				}
				break ;

			case BLOCK_STEP:
				// The cursor at slot 2 selects the one slot that runs now.
				curLine = Variable.getIntValue((String)vector.elementAt(2)) ;
				obj = vector.elementAt(curLine) ;
				if (obj instanceof Vector) {
					Vector subclass = (Vector) obj ;
					runOrder(subclass) ;
				} else {
					order = (short[])obj ;
					int command = getCommand(order) ;
					boolean isTrue ;
					switch (command) {
						case L_IF:
							// For a true condition, execution moves to the first body slot.
							// Otherwise it jumps past ELSE, or, with no ELSE, to ENDIF, which is
							// ended at once and finishes the group.
							if (getBool(order[3])) {
								curLine ++ ;
							} else {//执行ELSE后面的语句
								int elseIndex = getElseIndex(vector) ;
								if (elseIndex == -1) {
									curLine = vector.size() - 1 ;
									String sCurLine = curLine + "";
									vector.setElementAt(sCurLine, 2) ;
									setEnd(((short[])vector.elementAt(
										curLine))[1]) ;
									return;
								}
								curLine = elseIndex + 1;
							}
							// The recursive call runs the chosen command in the same frame, so an
							// IF label never takes a frame of its own.
							vector.setElementAt(curLine + "", 2) ;
							runOrder(vector) ;
							break ;

						case L_ELSE:
							// Reaching ELSE means the true branch has finished, so execution jumps
							// to the closing label and ends the group.
							curLine = vector.size() - 1 ;
							vector.setElementAt(curLine + "", 2) ;
							setEnd(((short[])vector.elementAt(
								curLine))[1]) ;
							break ;

						case L_SYNC:
						case L_LEFT:
							curLine ++ ;
							vector.setElementAt(curLine + "", 2) ;
							runOrder(vector) ;
							break ;
						case L_RIGHT:
						case L_ENDIF:
						// The cursor is bumped, then setEnd ends the label. Because the label is
						// the group's last slot, this finishes the group and lets the parent
						// advance.
						case L_ENDSYNC:{
							String sCurLine = (Variable.getIntValue((String)vector.elementAt(2)) + 1) + "" ;
							vector.setElementAt(sCurLine, 2) ;
							setEnd(((short[])obj)[1]) ;
						}break ;

						case L_LOOP:{
							// A true condition resets the whole group, including earlier ended
							// commands, and starts the body again. A false one ends the group
							// through ENDLOOP.
							isTrue = getBool(order[3]) ;
							if (isTrue) {
								initVector(vector) ;
								curLine ++ ;
								vector.setElementAt(curLine + "", 2) ;
								runOrder(vector) ;
							} else {
								curLine = vector.size() - 1 ;
								vector.setElementAt(curLine + "", 2) ;
								setEnd(((short[])vector.elementAt(
									curLine))[1]) ;
							}
						} break ;
						case L_ENDLOOP:
							// Going back to slot 3 makes the LOOP label re-test its condition in
							// the same call.
							curLine = 3 ;
							vector.setElementAt(curLine + "", 2) ;
							runOrder(vector) ;
							break ;
						default:
							order = (short[])obj ;
							parseOrder(order) ;
							break ;
					}
				}
				break ;
		}
	}
	//#############################################################
	private void initVector( Vector vector ) {
		// Puts a group and all its nested groups back to their starting state. Slot 0 is kept, the
		// end marker becomes "0", the cursor becomes "3", and every command returns to
		// ORDER_READY.
		Object obj ;
		for (int i = 0; i < vector.size(); i++) {
			obj = vector.elementAt(i) ;
			switch (i) {
				case 0:		//block type

					break ;

				case 1:
					vector.setElementAt("0", 1) ;
					break ;
				case 2:
					vector.setElementAt("3", 2) ;
					break;
				default:
					if (obj instanceof Vector) {
						initVector((Vector)obj) ;
					} else {
						((short[])obj)[0] = ORDER_READY ;//0 for: change one order state
					}
					break ;
			}
		}
	}
	//#############################################################
	private void parseOrder( short[] order ) throws IOException {
		short[] array ;
		// Only a READY command runs. Once it is GO or END, calling it again each frame does
		// nothing, which is what lets sync groups call it repeatedly.
		if (order[0] != ORDER_READY) {
			return ;
		}
		order[0] = ORDER_GO ;
		int command = getCommand(order) ;
		boolean isOpen ;
		switch (command) {
			// One value follows that sprite index. Two values give a map point to move the camera
			// to.
			case	e_camera: {
				String[] params = Variable.splitString(
							getString(order[3]), ",") ;
				if (params.length == 1) {
					int spriteID = Variable.getIntValue(params[0]) ;
					Engine.spriteIndex = (byte)spriteID ;
					Engine.isToPoint = false ;
				} else {
					Engine.posX = Variable.getIntValue(params[0]) ;
					Engine.posY = Variable.getIntValue(params[1]) ;
					Engine.isToPoint = true ;
				}
				// Cases that return here skip the setEnd at the end of this method. The command
				// stays in ORDER_GO and its group does not advance until setEnd is called with
				// order[1], the index passed to sender.
				Engine.map.sender(this, order[1]) ;
				Map.isMoveScreen = true;
				Engine.stopCurSprite() ;
			} return ;
			case e_film:{
				isOpen = getBool(order[3]) ;
				if (isOpen) {
					Engine.filmSwitch = 1 ;
					stopCurSprite() ;
				} else {
					Engine.filmSwitch = -1 ;
				}
				Engine.sender(this, order[1]) ;
			} return ;
			case e_weather: {
				byte weatherId = (byte) getInt(order[3]) ;
				Map.initWeather(weatherId) ;
			} break ;
			case	e_addEff:{
				int type	= getInt(order[3]) ;
				// The x and y parameters are shifted by half a tile, right and up respectively,
				// before the effect is added.
				int x		= getInt(order[4]) + Map.tileWidth/2 ;
				int y		= getInt(order[5]) - Map.tileWidth/2 ;
				int isMirror= getInt(order[6]) == 0 ? 0 : 1 ;
				int count	= getInt(order[7]) ;
				int time	= getInt(order[8]) ;
				int layer	= getInt(order[9]) ;
				int flag	= getInt(order[10]) ;

				// By default the draw level follows y, so effects lower on screen sort later.
				// Layer 1 forces 2000 and layer 2 forces 100, while e_effGroup uses 0 for layer 2.
				int drawLevel = y + Map.L_ROLE + 16;

				switch (layer) {
					case 1:
						drawLevel = 2000 ;
						break ;
					case 2:
						drawLevel = 100 ;
						break ;
				}

				Effect.addEffect(x, y, type,  isMirror, drawLevel, count,
					flag, 0, time) ;
			} break ;
			case	e_removeEff:{
				int flag	 = getInt(order[3]) ;
				Effect.removeEff(flag);
			} break ;

			case	e_openCG:{
				int cg		= getInt(order[3]) ;
				int x		= getInt(order[4]) ;
				int y		= getInt(order[5]) ;
				int trans	= getInt(order[6]) ;
				int flag	= getInt(order[7]) ;
				Map.addCG(cg, x, y, trans, flag) ;
				Tools.loadImages(1, new String[]{String.valueOf(cg)}) ;
			} break ;

			case	e_showLayer:{
				short[] layers = getArray(order[3]) ;
				// Every layer flag is cleared first, then each listed index that falls inside
				// Engine.layer is set. A null list therefore hides all layers, and out-of-range
				// indices are ignored.
				for (int i = 0; i < Engine.layer.length; i++) {
					Engine.layer[i] = false ;
				}
				if (layers != null) {
					for (int i = 0; i < layers.length; i++) {
						for (int j = 0; j < Engine.layer.length; j++) {
							if (layers[i] == j) {
								Engine.layer[j] = true ;
								break ;
							}
						}
					}
				}
			} break ;

			case	e_setBGM:{
				int music = getInt(order[3]) ;
				int playMusic = -1 ;
				// Values 0 to 5 map to music resources, and any other value leaves -1.
				switch (music) {
				case 0:
					playMusic = R.raw.music0 ;
					break ;
				case 1:
					playMusic = R.raw.music1 ;
					break ;
				case 2:
					playMusic = R.raw.music2 ;
					break ;
				case 3:
					playMusic = R.raw.music3 ;
					break ;
				case 4:
					playMusic = R.raw.music4 ;
					break ;
				case 5:
					playMusic = R.raw.music5 ;
					break ;
				}
				int loop = getInt(order[4]) ;

				// A loop value of 0 stops the current music instead of playing.
				if (loop == 0) {
					Sound.stopCurMusic() ;
				} else {
					// isProtected is false during playmusic and takes the script's value only
					// after the call.
					Sound.isProtected = false ;
					Sound.playmusic(playMusic, true) ;
					Sound.isProtected = getBool(order[5]) ;
				}
			} break ;

			case	e_effGroup:{
				int type	 = getInt(order[3]) ;
				getInt(order[4]) ;
				int layer	 = getInt(order[5]) ;
				short[] group= getArray(order[6]) ;

				int index, x, y, dir, drawLevel;
				// The group array is read four values per effect: x, y and dir, with the fourth
				// value not read. For example, 8 values add two effects.
				for (int j = 0; j < group.length; j += 4) {
					index	= j ;
					x		= group[index++] + Map.tileWidth/2 ;
					y		= group[index++] - Map.tileWidth/2 ;
					dir		= group[index++] ;

					drawLevel = y + Map.L_ROLE + 16 ;
					switch (layer) {
						case 1:
							drawLevel = 2000 ;
							break ;
						case 2:
							drawLevel = 0 ;
							break ;
					}

					Effect.addEffectGroup(x, y, type, dir, drawLevel) ;
				}
			} break ;

			case e_CGAdd:{
				Map.CGAdd = (byte)(Map.CGAdd + 1);
			} break ;

			case	e_shake:{
				Engine.shakeTime = getInt(order[3]);
			} break ;

			case	e_mask:{
				isOpen	= getBool(order[3]);
				Engine.mask(isOpen);
				Engine.sender(this, order[1]);
			} return ;

			case	g_getItemNum:{
				int type = getInt(order[3]) ;
				int id	 = getInt(order[4]) ;
				// Stores the count in Variable.temp, where later expressions can read it.
				int hasNum = Engine.getItemNum(type, id) ;
				Variable.temp = hasNum;
			} break ;
			case	g_addLog:{
				int type = getInt(order[3]) ;
				int id	 = getInt(order[4]) ;
				Task.addTask(type, id) ;
			} break ;
			case	g_delLog:{
				int type = getInt(order[3]) ;
				int id	 = getInt(order[4]) ;
				Task.finishTask(type, id) ;
			} break ;
			case	e_closeCG:{
				int cg		= getInt(order[3]) ;
				Map.removeCG(cg) ;
			} break ;
			case	n_step:	{
				int npcID		= getInt(order[3]) ;
				boolean isBack	= getBool(order[4]) ;
				int steps		= getInt(order[5]) ;
				boolean isCurSprite = getBool(order[6]);

				if (isCurSprite) {
					npcID = Engine.spriteIndex ;
				}
				// When order[6] is true, the controlled sprite takes the place of the given NPC
				// id.
				Engine.sprite[npcID].step(isBack, steps);
				Engine.sprite[npcID].sender(this, order[1]);
			} return ;
			case	e_dark:{
				Engine.isdraw = getBool(order[3]) ;
			}break ;

			case e_drawStr:{
				boolean isDraw = getBool(order[3]) ;
				int id = getInt(order[4]) ;
				int x	= getInt(order[5]);
				int y	= getInt(order[6]);
				Engine.drawStr = isDraw ;
				Engine.strId = id ;
				Engine.strX = x ;
				Engine.strY = y ;
			}break ;

			case e_drawLine:{
				byte len	= (byte)getInt(order[3]) ;
				byte space	= (byte)getInt(order[4]) ;
				short time	= (short)getInt(order[5]) ;
				Engine.initLine(len,space,time);
			} break ;

			case e_arcFlash:{
				int arcTime	= getInt(order[3]) ;
				int arcX	= getInt(order[4]) ;
				int arcY	= getInt(order[5]) ;
				boolean arcOrder = getBool(order[6]) ;

				Engine.initFlashARC(arcTime, arcX, arcY, arcOrder) ;
			}break ;
			case e_flash:{
				int time		= getInt(order[3]) ;
				int colorIndex	= getInt(order[4]) ;

				switch (colorIndex) {
					// Colour indices 6 and 7 override the script's time with 6 and 5 frames.
					case 6: time = 6 ; break ;
					case 7: time = 5 ; break ;
				}
				Engine.setScreenFlash(time, colorIndex);
			} break ;

			case	n_act:{
				int npcID		= getInt(order[3]) ;
				byte statusID	= (byte) getInt(order[4]) ;
				Engine.sprite[npcID].showAction(statusID) ;
				Engine.sprite[npcID].sender(this, order[1]) ;
			} return ;

			case	n_status:{
				int npcID		= getInt(order[3]) ;
				byte statusID	= (byte) getInt(order[4]) ;
				Engine.sprite[npcID].setStates(statusID) ;
			} break ;

			case	n_face:{
				int handlerID	= getInt(order[3]) ;
				int faceStyle	= getInt(order[4]) ;
				Engine.sprite[handlerID].sender(this, order[1]) ;
					Engine.sprite[handlerID].showFace(faceStyle);
				return ;
			}

			case	n_dir:{
				int npcID		= getInt(order[3]) ;
				dir				= getInt(order[4]);
				Engine.sprite[npcID].setDir(dir) ;

			} break ;

			case	n_flash:{
				int npcID		= getInt(order[3]);
				Engine.sprite[npcID].flashTime 	= (short) getInt(order[4]);
				Engine.sprite[npcID].flashFreq	= (short) getInt(order[5]);
				// The stored time becomes time × frequency × 2. For example, time 3 and frequency
				// 4 give 24.
				Engine.sprite[npcID].flashTime *= Engine.sprite[npcID].flashFreq * 2;
				Engine.sprite[npcID].sender(this, order[1]);

			} return ;
			case	n_smoke:{
				Tools.loadImages(1,new String[]{"4"});
				int index = getInt(order[3]);
				Engine.sprite[index].isSmoke = getBool(order[4]);

			} break ;
			case	n_appear:{
				int npcID		 = getInt(order[3]);
				int x			 = getInt(order[5]);
				int y			 = getInt(order[6]);
				dir				 = getInt(order[7]);

				Engine.sprite[npcID].setStates(Sprite.ST_STOP);
				Engine.sprite[npcID].setVisible(x, y, dir);
			} break ;

			case	n_show:{
				String spriteList = getString(order[3]);
				String[] params = Variable.splitString(spriteList, ",");

				// The last comma item decides visibility, and the rest are sprite indices. For
				// example, "1,2,true" shows sprites 1 and 2, and any final item other than "true"
				// hides them.
				boolean visible = params[params.length -1].equals("true");
				for (int i = 0; i < params.length - 1; i++) {
					Engine.sprite[Variable.getIntValue(params[i])].show(visible);

				}
			} break ;

			case	n_speed:{
				int npcID		= getInt(order[3]);
				int speedLev	= getInt(order[4]);
				Engine.sprite[npcID].changeSpeed(speedLev);
			} break ;

			case	n_frequency:{
				int npcID		= getInt(order[3]);
				int freqLev		= getInt(order[4]);
				Engine.sprite[npcID].changeFreq(freqLev);
			} break ;
			case	n_stop:{
				int npcID		= getInt(order[3]);
				int time		= getInt(order[4]);

				Engine.sprite[npcID].roleWait(time);
				Engine.sprite[npcID].sender(this, order[1]);
			} return ;
			case	n_path:{
				int npcID		= getInt(order[3]);
				array			= getArray(order[4]);
				Engine.sprite[npcID].setPath(array) ;
			} break ;
			case	n_modle:{
				int npcID 		= getInt(order[3]);
				int modle 		= getInt(order[4]);
				Engine.sprite[npcID].changeModle(modle);
			} break ;
			case	n_AI:	{
				int npcID = getInt(order[3]);
				int isMotion = getInt(order[4]);
				Engine.sprite[npcID].aiMode = (byte)isMotion ;
			} break ;

			case	n_task:	{
				int npc 	= getInt(order[3]);
				int player 	= getInt(order[4]);
				int task 	= getInt(order[5]);
				// An id of -1 skips that side, so only the sprites named show the task.
				if (npc != -1) {
					Engine.sprite[npc].showTask(npc, player, task) ;
				}
				if (player != -1) {
					Engine.sprite[player].showTask(npc, player, task) ;
				}
			} break ;

			case	g_other:	{
				// The bag type passed to addToBag and dropItem is 3 for this case, 0 for g_item
				// and 1 for g_equip.
				boolean isAdd = (getInt(order[3]) == add ? true : false) ;
				int type 	= getInt(order[4]) ;
				int value 	= getInt(order[5]) ;
				if (isAdd) {
					Engine.addToBag(3, type, value, false) ;
				} else {
					Engine.dropItem(3, type, value) ;
				}
			} break ;

			case	g_item:	{
				boolean isAdd = (getInt(order[3]) == add ? true : false) ;
				int type 	= getInt(order[4]) ;
				int value 	= getInt(order[5]) ;
				if (isAdd) {
					Engine.addToBag(0, type, value, true);
				} else {
					Engine.dropItem(0, type, value);
				}
			} break ;

			case	g_equip:{
				boolean isAdd = (getInt(order[3]) == add ? true : false) ;
				int type 	= getInt(order[4]) ;
				int value 	= getInt(order[5]) ;
				if (isAdd) {
					Engine.addToBag(1, type, value,true);
				} else {
					Engine.dropItem(1, type, value);
				}
			} break ;

			case	g_money:{
				boolean isAdd = (getInt(order[3]) == add ? true : false) ;
				int value	= getInt(order[4]) ;
				// A loss is passed as a negative amount. For example, 50 with a non-add first
				// value gives -50.
				Engine.getMoney(isAdd ? value : -value) ;
			} break ;

			case	g_exp:	{
				boolean isAdd = (getInt(order[3]) == add ? true : false) ;
				int roleID	= getInt(order[4]) ;
				int value 	= getInt(order[5]) ;

				// Experience is only ever added here; a non-add first value changes nothing.
				if (isAdd) {
					Engine.role[roleID].exp += value ;
				}
			} break ;

			case	g_level:{
				int roleID = getInt(order[3]);
				int level = getInt(order[4]) ;

				Engine.role[roleID].setLevel(level);
			} break ;

			case	g_skill:{
				boolean isAdd = (getInt(order[3]) == add ? true : false) ;
				int roleID	= getInt(order[4]) ;
				int skill	= getInt(order[5]) ;

			} break ;

			case g_stopBomb:{
				boolean stopBomb = getBool(order[3]) ;
				Engine.disBomb = stopBomb;
			} break ;

			case g_fly:{
				boolean isFly = getBool(order[3]) ;
				if (isFly) {
					Engine.goYuJian() ;
				} else {
					Engine.stopYuJian() ;
				}
			} break ;

			case g_setTask:{
				int taskId = getInt(order[3]) ;
				int status = getInt(order[4]) ;
				Task.setTask(taskId, status) ;
			} break ;

			case g_potential:{
				boolean isAdd = (getInt(order[3]) == add ? true : false) ;
				int value	= getInt(order[4]) ;

				if (isAdd) {
					Engine.getPotential(value) ;
				} else {
					Engine.getPotential(-value) ;
				}
			} break ;
			case g_addPoint:{
				int value	= getInt(order[3]) ;
				// The points go to the first member of the current team.
				Fighter f = Engine.role[Engine.roleTeam[0]] ;
				f.point += value ;
			} break ;

			case g_defaultEquip:{
				int fighterId	= getInt(order[3]) ;
				Fighter f = Engine.role[fighterId] ;
				short[] equip = getArray(order[4]) ;
				// Equipment ids fill slots in order, so the array's position i is the slot.
				for (int i = 0; i < equip.length; i++) {
					Engine.equip(f, i, Engine.creatItem(1, equip[i], 1)) ;
				}
				// exp is saved and restored around getFighterVaule, so recomputing stats keeps the
				// fighter's experience.
				int temp = f.exp ;
				f.getFighterVaule() ;
				f.exp = temp ;

			} break ;

			case	g_rest:	{
				Engine.setMaxMotives(Engine.roleTeam) ;
			} break ;

			case	g_sellItem:	{
				GameUI.initSell(0,50) ;
				stopCurSprite() ;
			} break ;

			case	g_sellEquip:{
				GameUI.initSell(1,50) ;
				stopCurSprite() ;
			} break ;

			case	g_buyEquip:{
				short[] buyEquips = getArray(order[3]);
				GameUI.initBuy(1, buyEquips, 100);
			} break ;

			case	g_buyItem:	{
				buyItems = getArray(order[3]);
				GameUI.initBuy(0, buyItems, 100);
			} break ;

			case	g_enemy:{
				int enemyId = getInt(order[3]);
				int hpPercent = getInt(order[4]);
					int level = getInt(order[5]);
					String text = getString(order[6]);
				Engine.addEnemy(enemyId, hpPercent, level, text);

				} break ;

			case	g_battle:{
				boolean canEscape = getBool(order[3]);
				boolean canLost = getBool(order[4]);
				String eventStr = getString(order[5]) ;
				// The string "null" clears the battle event list. Otherwise comma items become
				// bytes, so "2,5" gives {2, 5}.
				if (eventStr.equals("null")) {
					Script.curBattleEvent = null ;
				} else {
					String[] params = Variable.splitString(eventStr, ",");
					Script.curBattleEvent = new byte[params.length];
					for (int i = 0; i < Script.curBattleEvent.length; i++) {
						Script.curBattleEvent[i] = (byte)Variable.getIntValue(params[i]);
					}
				}
				Engine.toBattle(false, canEscape, canLost, false) ;
				Engine.stopCurSprite() ;
			} break ;

			case e_mark:{
				byte mapID = (byte)getInt(order[3]) ;
				byte row = (byte)getInt(order[4]);
				int x	= getInt(order[5]);
				int y	= getInt(order[6]);
				Engine.initMark(mapID, row, x, y);
			} break ;

			case e_intro:{
				byte deity = (byte)getInt(order[3]);
				Engine.initDeityIntro(deity);
			} break ;

			case b_break:{
				Battle.isBreakBattle = true;
			} break ;
			case b_skill:{
				int fighterIndex = getInt(order[3]) ;
				int aim = getInt(order[4]) ;
				int skillIndex = getInt(order[5]) ;

				Battle.useSkill(fighterIndex, aim, skillIndex) ;
				Battle.fg[fighterIndex].sender(this, order[1]) ;
				return ;
			}

			case	g_deity:	{
				int xzid = getInt(order[3]);
				Engine.equip[xzid].deity2 = 2;
				Log.v("parseOrder", "解封神器");

			} break ;

			case	g_team:	{
				// The old team is copied before Engine.roleTeam is replaced, so leaveTeam can
				// compare old members with new ones.
				short[] lastTeam = new short[Engine.roleTeam.length];
				for (int i = 0; i < lastTeam.length; i++) {
					lastTeam[i] = Engine.roleTeam[i];
				}
				Engine.roleTeam = getArray(order[3]);
				leaveTeam(lastTeam, Engine.roleTeam);
				Engine.initTalent();
				GCanvas.loadRes(0);
			} break ;
			case	n_move:	{
				int npcID		= getInt(order[3]) ;
				array = getArray(order[4]);
				Engine.sprite[npcID].setNextPoint(array);	//处理移动命令
				Engine.sprite[npcID].sender(this, order[1]) ;
			} return ;

			case	s_complete:	{
				int buf = getInt(order[3]) ;
				// The value is cast to byte before storing. A nonzero value keeps run from firing
				// this event again, while 0 lets the tree reset and the event repeat.
				if (sVar >= 0) {
					Variable.scriptVar[sVar] = (byte)buf ;
				}
				// A scene change recorded earlier by s_setScene is applied only here or in s_save
				// mode 0.
				if (isChangeMap) {
					changeMap() ;
				}
				isOver	= true;
			} break ;

			case	s_ctrl:	{
				Script.isUserCtrl = getBool(order[3]);
				Engine.stopCurSprite() ;
			} break ;

			case	s_text:{
				int iconID	= getInt(order[3]);//person id;
				int derection = getInt(order[4]);//text out direction
				int iconFace		= getInt(order[5]);//face style id
				String title = getString(order[6]);
				String text = getString(order[7]);
				GCanvas.initTalk((byte)iconID, (byte)derection, iconFace,
					title, text, false, false) ;
				Engine.stopCurSprite() ;
			} break ;
			case	s_set:	{
				String name 	= getString(order[3]);
				String value 	= getString(order[4]);
				Variable.set(name, value);
			} break ;

			case s_choose:{
				boolean useTempVlaue = getBool(order[3]);
				String title = getString(order[4]);
				String[] options = Variable.splitString(getString(order[5]), ",");
				GCanvas.initChoose(title, options, useTempVlaue);
				Engine.stopCurSprite() ;
			} break ;
			case	s_setScene: {
				int sceneID 	= getInt(order[3]);
				int x 			= getInt(order[4]);
				int y			= getInt(order[5]);
				int dir			= getInt(order[6]);
				// Only records the target and sets isChangeMap. The move itself happens when the
				// event completes.
				toMap(sceneID, x, y, dir) ;
				Engine.stopCurSprite() ;
			} break ;
			case s_intro:{
				int type = getInt(order[3]) ;
				String readBookInfo = getString(order[4]) ;
				String bookContent = getString(order[5]) ;
				GCanvas.showIntro(type,  readBookInfo,  bookContent) ;
				Engine.stopCurSprite() ;
			} break ;
			case	s_random:{
				String name		= getString(order[3]);
				int minNumber	= getInt(order[4]);
				int maxNumber	= getInt(order[5]);

				// Stores the drawn number as text in the named variable.
				int value = Tools.nextInt(minNumber, maxNumber);
				Variable.set(name, String.valueOf(value));
			} break ;

			case s_aside:{
				// Each "/"-separated part is one line passed to setInfo.
				String[] info = Variable.splitString(getString(order[3]), "/");

				GCanvas.setInfo(info);
			} break ;
			case s_wait:{
				waitTime = getInt(order[3]);
			} break;

			case	s_defaultNpc:{
				int playerId = getInt(order[3]);
				Engine.spriteIndex = (byte)playerId;

			} break ;
 			case s_save:{
 				// Mode 0 also completes the event as s_complete would, with value 1. Every mode
 				// opens the save screen.
 				int mode = getInt(order[3]);
 				if (mode == 0) {
 					if (sVar >= 0) {
 						Variable.scriptVar[sVar] = 1 ;
 					}
 					if (isChangeMap) {
 						changeMap() ;
 					}
 					isOver	= true;
 				}
 				GameUI.slcM = 5 ;
				GCanvas.setST(GCanvas.ST_SAVE) ;
 			} break ;
			case s_guide:{
				String[] params = Variable.splitString(getString(order[3]), ",");
				// "null" clears the guide marker with -1. Otherwise the string is read as map id,
				// x and y.
				if (params[0].equals("null")) {
					Map.infoMapId = -1 ;
				} else {
					Map.infoMapId = Variable.getIntValue(params[0]) ;
					Map.infoX = Variable.getIntValue(params[1]) ;
					Map.infoY = Variable.getIntValue(params[2]) ;
				}

			} break ;

			case s_teach:{
				byte teachId = (byte)getInt(order[3]);
				GameUI.teachIndex = 0;
				GameUI.teachId	= teachId ;
				GameUI.actionDis = new char[2][];

				// Ids 0, 1 and 2 each open a different screen. Any other id only resets the teach
				// index and fields.
				switch (teachId) {
					case 0:
						GameUI.slcM = 3 ;
						GCanvas.setST(GCanvas.ST_TALENTHELP) ;
						GameUI.teachInfo((byte)0, GameUI.teachIndex) ;
						break ;
					case 1:
						GameUI.slcAdd = 10 ;
						GCanvas.setST(GCanvas.ST_ADDITION) ;
						GameUI.teachInfo((byte)1, GameUI.teachIndex) ;
						break ;
					case 2:
						Battle.setBattleST(Battle.BS_TEACH) ;
						GameUI.teachId = 2 ;
						GameUI.teachIndex = 0 ;
						GameUI.teachInfo(GameUI.teachId, GameUI.teachIndex) ;
						break ;
				}
			} break ;
			case s_payPoint:{
				int payPointId = getInt(order[3]);
				if (GMessage.canSendAgian(payPointId)){
					Tools.addRect(100, 100, 100,100, false, (byte)0, 0xFFFF0000, 20000);
				}
				if (GMessage.canSendAgian(payPointId)){
					GCanvas.me.msg.toSendState(payPointId);
					stopCurSprite();
				}
				System.out.println("*******************************************关卡开启功能点触发");
			} break ;
			case s_reset:{
				int eventIndex = getInt(order[3]);
				// Clears the other global event's completion value and resets its tree, so that
				// event can fire again.
				if (Script.gEvents[eventIndex].sVar >= 0) {
					Variable.scriptVar[Script.gEvents[eventIndex].sVar] = 0 ;
				}


				Script.gEvents[eventIndex].initVector(Script.gEvents[eventIndex].vRoot) ;
			} break;

			case s_textArea:{
				String msg = getString(order[3]);
				GCanvas.showTextArea(msg);
				Engine.stopCurSprite() ;
			}break ;

			case s_catchPos:{
				int saveOrLoad = getInt(order[3]);

				// Mode 0 saves the player's position in slot 0, and any other mode moves the
				// player back to it. Loading needs a save first, because lastPos slots start null.
				if (saveOrLoad == 0) {
					savePos(0) ;
				} else {
					loadPos(0) ;
					Engine.stopCurSprite() ;
				}
			}break ;

			case s_addition:{
				int motion = getInt(order[3]);
				if (motion == 0) {
					GameUI.slcAdd = 10 ;
					GCanvas.setST(GCanvas.ST_ADDITION) ;
				} else {
					GameUI.slcAdd = 9 ;
					// The success value is motion × 50, so 2 gives 100.
					GameUI.success = motion * 50 ;
					GCanvas.setST(GCanvas.ST_FUSE) ;
				}
			}break ;

			case	s_over:  {
				Engine.setGameFinish();
			} break ;
		}


		// Every case that breaks instead of returning finishes its command at once, and so does
		// any unknown code.
		setEnd(order[1]) ;
	}

	/**
	 * Old members found in the new team are set to -1 in lastTeam, which changes the caller's
	 * array. Remaining ids above 0 lose their E_DEITY equipment. For example, an old team of
	 * {0,2,3} and a new one of {0,3} unequip only fighter 2.
	 */
	static void leaveTeam(short[] lastTeam, short[] team){
		for (int i = 0; i < lastTeam.length; i++) {
			for (int j = 0; j < team.length; j++) {
				if (lastTeam[i] == team[j]) {
					lastTeam[i] = -1;
				}
			}
			if (lastTeam[i] > 0) {
				Engine.unEquip(Engine.role[lastTeam[i]], Fighter.E_DEITY);
			}
		}
	}
	/**
	 * Only a moving sprite is stopped; any other state is left alone.
	 */
	public static void stopCurSprite(){
		if (Engine.sprite[Engine.spriteIndex].curStates == Sprite.ST_MOVE) {
			Engine.sprite[Engine.spriteIndex].setStates(Sprite.ST_STOP);
			Engine.sprite[Engine.spriteIndex].index = 0;
		}
	}

	public static void toMap( int id, int x, int y, int direct ){
		mapID = id ;
		posX = x ;
		posY = y ;
		dir = direct ;
		isChangeMap = true ;
	}

	public static void changeMap(){
		Engine.setPlayXY(posX, posY, dir, true);
		Engine.setRankEnd(mapID);
	}

	/**
	 * Index 2 holds the source row's first value, after the state and path index that addElement
	 * added.
	 */
	private int getCommand(short[] script){
		return getOrder(script[2]);
	}

	/**
	 * Only the text after the first space is parsed, and it is split on commas. For example,
	 * area,5,10,2,2 gives the area {4, 10, 2, 2}. With no space, indexOf gives -1 and the whole
	 * string is parsed.
	 */
	private void setCondition( String string ){
		int index = string.indexOf(' ') ;
		String substring = string.substring(index + 1, string.length());
		String[] param = Variable.splitString(substring, ",") ;

		String type = param[0];
		if (type.equals("area")) {
			occurType = OCCUR_AREA ;
			area = new int[] {
				Variable.getIntValue(param[1]) - 1, Variable.getIntValue(param[2]),
				Variable.getIntValue(param[3]), Variable.getIntValue(param[4])} ;
		} else if (type.equals("nextArea")) {
			occurType = OCCUR_NEXT_AREA ;
			area = new int[] {
				Variable.getIntValue(param[1]) - 1, Variable.getIntValue(param[2]),
				Variable.getIntValue(param[3]), Variable.getIntValue(param[4])} ;
		} else if (type.equals("sprite")) {
			occurNpcs = new int[param.length - 1] ;
			for (int i = 0; i < occurNpcs.length; i++) {
				occurNpcs[i] = Variable.getIntValue(param[i + 1]) ;
			}
			occurType = OCCUR_SPRITE ;
			// endInit reads the key flag after this, so a key event still waits for the talk
			// button.
			isKeyAlive = false ;
		} else if (type.equals("null")) {
			occurType = OCCUR_NULL ;
		} else if (type.equals("expression")) {
			occurType = OCCUR_EXPRESSION ;
			// Only the first item after the keyword is kept, so an expression cannot contain
			// commas.
			expression = param[1] ;
		} else {
			occurType = OCCUR_ERROR ;
		}
	}

	/**
	 * Copies the NPC's state into the shared static snapshot before turning it toward the player.
	 * setLastSpriteState uses that snapshot to restore it.
	 */
	public static void saveState(Sprite sprite){
		isMotion = sprite.aiMode ;
		index = sprite.index ;
		frameTimes = sprite.frameTimes ;
		curStates = sprite.curStates ;
		nextStates = sprite.nextStates ;
		sDir = sprite.dir;
		nextDir = sprite.nextDir;
		faceDir = sprite.faceDir;
		nextFaceDir	= sprite.nextFaceDir;
		setSpriteDir(sprite);
	}

	/**
	 * The NPC is made to face the player only if it is standing or walking. Its AI is switched off
	 * in every case.
	 */
	public static void setSpriteDir( Sprite sprite ){
		sprite.aiMode	= 0;

		int mirrorDir = getMirrorDir(Engine.sprite[Engine.spriteIndex].dir);
		if (sprite.curStates == Sprite.ST_STOP || sprite.curStates == Sprite.ST_MOVE) {
			sprite.curStates = Sprite.ST_STOP ;
			sprite.nextStates = Sprite.ST_STOP ;
			sprite.frameTimes = 0 ;
			sprite.index = 0 ;
			sprite.faceDir = mirrorDir ;
			sprite.nextFaceDir = mirrorDir;
			sprite.nextDir = mirrorDir ;
			sprite.dir = mirrorDir ;
		}
	}
	/**
	 * XOR with 2 flips between opposite directions: up 0 becomes down 2, and right 1 becomes left
	 * 3.
	 */
	static int getMirrorDir( int dir ){
		return  dir ^ 2 ;
	}

	private void checkEventCondition(){
		// Triggers are only tested while the player has control: in battle through battleCtrl,
		// elsewhere through Script.isUserCtrl.
		if (Engine.isBattle && !Battle.battleCtrl ||
			!Engine.isBattle && !Script.isUserCtrl) {
			return ;
		}

		int posX	= Engine.sprite[Engine.spriteIndex].ax ;
		int posY	= Engine.sprite[Engine.spriteIndex].ay ;
		int posW	= 0 ;
		int posH	= 0 ;
		int w = Engine.sprite[Engine.spriteIndex].w ;
		int h = Engine.sprite[Engine.spriteIndex].h ;

		if (Engine.sprite[Engine.spriteIndex].x != posX ||
			Engine.sprite[Engine.spriteIndex].y != posY + 1) {	//必须在瓦片原点x = n, y= m；
			return ;
		}


		// nextArea and sprite triggers test a 26 by 26 box at the player's tile. Area triggers
		// keep 0 by 0, so they test only the player's point.
		switch (this.occurType) {
			case OCCUR_NEXT_AREA:
				posW = 26;
				posH = 26;
				break ;

			case OCCUR_SPRITE:
				posW = 26;
				posH = 26;
				break ;
		}

		switch (this.occurType) {
			case OCCUR_NULL:
				this.eventIsAlive = true ;
				Engine.stopBomb = true ;
				break ;
			case OCCUR_EXPRESSION:
				boolean conditionIsTrue = Variable.conditionIsTrue(expression) ;
				if (conditionIsTrue) {
					this.eventIsAlive = true ;
					Engine.stopBomb = true ;
				}
				break ;
			case OCCUR_NEXT_AREA:
			case OCCUR_AREA:
				// An area trigger fires on entry and then needs the player to leave before it can
				// fire again. With isKeyAlive set, inEventArea stays false, so each confirm press
				// inside the area fires it.
				if ( this.inEventArea ) {
					if ( !Tools.hit(posX, posY, posW, posH,
						this.area[0], this.area[1], this.area[2], this.area[3])) {
						this.inEventArea = false ;
					}
				} else {
					if (Tools.hit(posX, posY, posW, posH,
						this.area[0], this.area[1], this.area[2], this.area[3])) {
						if (!this.isKeyAlive) {
							this.inEventArea = true ;
							this.eventIsAlive = true ;
							Engine.stopBomb = true ;
						} else if (GCanvas.confirmKey) {
							this.eventIsAlive = true;
							Engine.stopBomb = true ;
						}
					}
				}
				break ;

			case OCCUR_SPRITE:
				if (occurNpcs == null) {
					break ;
				}
				// With the key flag set, the player must press confirm and touch the NPC's own
				// box. Without it, contact with a box 16 pixels wider on each side is enough.
				// Invisible NPCs are skipped, and the first hit wins.
				if (isKeyAlive) {
					if (! GCanvas.confirmKey) {
						break ;
					}
					for (int i = 0; i < occurNpcs.length; i++) {
						if (!Engine.sprite[occurNpcs[i]].visible) {
							continue ;
						}
						if (Tools.hit(posX, posY, posW, posH,
							Engine.sprite[occurNpcs[i]].x ,
							Engine.sprite[occurNpcs[i]].y ,
							Engine.sprite[occurNpcs[i]].w ,
							Engine.sprite[occurNpcs[i]].h ) ) {
							this.eventIsAlive = true ;
							curSprite = (byte)occurNpcs[i] ;

							saveState(Engine.sprite[occurNpcs[i]]);
							break ;
						}
					}
				} else {
					for (int i = 0; i < occurNpcs.length; i++) {
						if (!Engine.sprite[occurNpcs[i]].visible)
						{
							continue ;
						}
						if (Tools.hit(posX, posY, posW, posH,
							Engine.sprite[occurNpcs[i]].x - 16 ,
							Engine.sprite[occurNpcs[i]].y + 16 ,
							Engine.sprite[occurNpcs[i]].w + 32 ,
							Engine.sprite[occurNpcs[i]].h + 32 ) ){
							this.eventIsAlive = true ;
							curSprite = (byte)occurNpcs[i] ;

							saveState(Engine.sprite[occurNpcs[i]]);
							break ;
						}
					}
				}
				break ;
		}
	}

	/**
	 * Shows the talk prompt when the player's box touches any visible sprite other than the one
	 * under control. The box is 26 pixels tall, or 70 pixels in rank 50. Only the first sprite
	 * found counts.
	 */
	static void talkWithNPC(int x, int y){
		int posX	= Engine.sprite[Engine.spriteIndex].ax - 4;
		int posY	= Engine.sprite[Engine.spriteIndex].ay - 8 ;
		int w = Engine.sprite[Engine.spriteIndex].w ;
		int h = Engine.sprite[Engine.spriteIndex].h ;
		int posW = 26 ;
		int posH = 26 ;
		if (Engine.gameRank == 50) {
			posH = 70 ;
		}
		if (Engine.sprite == null) {
			return ;
		}
		for (int i = 0; i < Engine.sprite.length; i++) {
			if (i == Engine.spriteIndex ||
				!Engine.sprite[i].visible) {
				continue ;
			}
			if (Tools.hit(posX, posY, posW, posH,
				Engine.sprite[i].x ,
				Engine.sprite[i].y ,
				Engine.sprite[i].w ,
				Engine.sprite[i].h )) {
				if (GCanvas.gameStatus == GCanvas.ST_PLAY &&
					Script.isUserCtrl) {
					Tools.addImage(11, 102, Map.setOffX + 120, Map.setOffY + 428, (byte)0, (byte)0, 20000) ;
					// pointMove advances once every 4 game ticks and wraps after 3, so it cycles
					// 0, 1, 2, 3.
					if (GCanvas.gameTime % 4 == 0) {
						pointMove ++ ;
					}
					if (pointMove > 3) {
						pointMove = 0 ;
					}
					talkFlaf = true ;
				}

				break ;
			}
		}
	}

	/**
	 * Runs one step of the tree without a trigger check. It returns true once the root group is
	 * finished.
	 */
	public boolean runInitEvent() throws IOException{
		runOrder(vRoot) ;
		return Variable.getIntValue((String)vRoot.elementAt(1)) == ORDER_END ;
	}

	static final int BLOCK_SYNC	= 0 ;
	static final int BLOCK_STEP	= 1 ;
	/**
	 * Called once per frame. It activates the event when the trigger holds and then runs one step
	 * of the tree. When the event first activates, player control, path finding and movement stop.
	 */
	public void run() throws IOException {
		if (sVar >= 0 && Variable.scriptVar[sVar] != 0) {
			return ;
		}
		if  ( !eventIsAlive ) {
			checkEventCondition() ;
			if ( eventIsAlive ) {
				Script.isUserCtrl = false ;
				GCanvas.findPath = false;
				Engine.stopCurSprite() ;
			}
		}
		if  ( eventIsAlive ) {
			runOrder(vRoot) ;
			// Once the tree finishes or isOver is set, the tree is reset for replay only if no
			// completion value was stored. Then the talked-to NPC is restored and control is given
			// back.
			if ( isOver ||
				Variable.getIntValue((String)vRoot.elementAt(1)) == ORDER_END) {
				if (sVar < 0 || Variable.scriptVar[sVar] == 0 ) {
					initVector( vRoot );
				}
				this.setLastSpriteState();
				eventIsAlive	= false;
				isOver			= false;
				Script.isUserCtrl = true ;
				Engine.stopBomb = false ;
			}
		}
	}

	/**
	 * AI mode is always restored, but the pose and direction return only if the NPC is still
	 * standing. This keeps a state that the script itself set, such as walking.
	 */
	private void setLastSpriteState(){
		if (curSprite != -1 ) {
			Sprite sprite = Engine.sprite[curSprite] ;
			sprite.aiMode	= isMotion;
			if (sprite.curStates == Sprite.ST_STOP) {
				sprite.curStates = curStates;
				sprite.nextStates= nextStates;
				sprite.index	= index ;
				sprite.frameTimes = frameTimes;
				sprite.dir = sDir;
				sprite.nextDir = nextDir;
				sprite.faceDir = faceDir;
				sprite.nextFaceDir = nextFaceDir;
			}
			curSprite = -1 ;
		}
	}


	/**
	 * Same cycle as run, but control is taken from and returned to Battle.battleCtrl, and no NPC
	 * state is restored.
	 */
	public void runBattle() throws IOException {
		if (sVar >= 0 && Variable.scriptVar[sVar] != 0) {
			return ;
		}
		if  ( !eventIsAlive ) {		//事件未激活
			checkEventCondition() ;
			if (eventIsAlive) {
				Battle.battleCtrl = false ;
			}
		}
		if  ( eventIsAlive ) {
			runOrder(vRoot) ;


			if (isOver || Variable.getIntValue((String) vRoot.elementAt(1)) == ORDER_END) {
				if (sVar < 0 || Variable.scriptVar[sVar] == 0 ) {
					initVector( vRoot );
				}
				eventIsAlive	=	false;
				isOver			= false;
				Battle.battleCtrl = true ;
			}
		}
	}

	/**
	 * The slot index must be 0 or 1, since lastPos holds two slots. Sprite 0's position and
	 * direction are stored, and the current weather goes to lastWeather.
	 */
	public static void savePos(int method) {
		lastPos[method] = new int[4] ;
		lastPos[method][0] = Engine.map.mapID ;
		lastPos[method][1] = Engine.sprite[0].x ;
		lastPos[method][2] = Engine.sprite[0].y ;
		lastPos[method][3] = Engine.sprite[0].dir ;
		lastWeather = Map.weatherId ;
	}

	/**
	 * Sets the player's position and direction, then ends the current rank with the saved map id.
	 */
	public static void loadPos(int method) {
		Engine.setPlayXY(lastPos[method][1], lastPos[method][2], lastPos[method][3], true);
		Engine.setRankEnd(lastPos[method][0]);
	}


}
