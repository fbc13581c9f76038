package com.alnebex.xd_jpqk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class GameUI {
	static byte hIndex,lIndex;//cursor row and column in the item grid
	
	static String[] dis;
	static char[][] utilDis;
    static byte maxChar;
    static byte rowOff;
    static byte colOff;
	static byte scrollW,scrollH;

	static int focus=0,firstStair=0;
	
	static String[] helpInfo,aboutInfo;
	
	static int offX,offY;//scroll offsets of the moving text
    static byte waitTime;//frames to wait before the text starts scrolling

    static int ipw,ADDSTR_X;

	static short[] itemList;
	static short[] deityList;
	static ArrayList<short[]> item;
	static int itemIndex;
	static int itemFirst;
	static int useIndex;
	
	static void init(ArrayList<short[]> v,short[] list ,byte deity,boolean isInit){
		 item=v;
		deityList= list;
		if(isInit) itemFirst=itemIndex=0;
		else{
			// Keeps the old cursor and first-row values, clamped to the new list length with 5 per
			// page, so the list does not reset.
			int[] info={itemIndex,itemFirst,list.length,5};
			 resetIndex(info);
			 itemIndex=info[0];
			 itemFirst=info[1];
		}
	}
	
	private static void drawListBar(int a,int b,int  x,int  y,int w,int  h,int layer){
		Tools.addImage(a,b, x, y, (byte)0, (byte)0 ,layer);
		Tools.addImage(a, b, x+w, y, (byte)6 ,(byte)1, layer);
	}
	
	private static void drawDis(int x,int y,int w,int h){
		if(dis!=null){
			drawUpString(dis, x+1, y+1, 130, 30,-1,10000);
		}
	}
	
	private static void drawUtilDis(int x,int y,int w ,int h){
		if(utilDis[0]!=null){
			 drawUpString(utilDis,x+1,y+1,w-2,h-2,maxChar,10000);
		}else{
			drawUpString(dis,x+1,y+1,w-2,h-2,Tools.getColor('K'),10000);
		}
	}
	
	private static void drawUtilDis(int x,int y ,int w,int h,int maxChar){
		if(utilDis[0]!=null){
			 drawUpString(utilDis,x+1,y+1,w-2,h-2,maxChar,10000);
		}else{
			drawUpString(dis,x+1,y+1,w-2,h-2,Tools.getColor('K'),10000);
		}
	}
	
	private static void drawUseObj(int x,int y,int index){
		Tools.addImage(11, 53, x, y, (byte)0, (byte)0,10000);
		Tools.addImage(11, 53, x + 54, y,(byte)0, (byte)1, 10000);
		
		for(int i=0;i<Engine.roleTeam.length;i++){
			Tools.addImage(11, 17, x + 6, y + 6 + i * 29,Engine.roleTeam[i] * 19, 0, 19, 23,(byte) 0, (byte)0,10000);
		    // The cursor follows useIndex and not i, so each pass of the loop draws it again at
		    // the same place.
		    Tools.addImage(11, 8, x + 86, (y - 4 + useIndex * 29), (byte)0, (byte)0,10000);
			//hp bar
			Tools.addImage(11, 16,x + 27, y + 12 + i * 29, 0, 0, 41, 7, (byte)0,(byte) 0, 10000);
			// Bar width scales to 39 pixels: 30 of 60 hp gives 19. hp_max of zero throws.
			Tools.addImage(11, 16, x + 28, y + 13 + i * 29, 0, 14,Engine.role[Engine.roleTeam[i] ].hp * 39 /Engine.role[Engine.roleTeam[i] ].hp_max, 5, (byte)0, (byte)0,10000);
			Tools.addNum( Engine.role[Engine.roleTeam[i] ].hp, 11, 31, x + 40, y + 14 + i * 29, 10, 1,( byte)2, 10000);
			
			//mp bar
			Tools.addImage(11, 16, x + 27, y + 30 + i * 29,0, 7, 54, 7,( byte)2, (byte)0, 10000);
			// Mp bar spans 52 pixels: 10 of 40 mp gives 13.
			Tools.addImage(11, 16, x + 28, y + 29 + i * 29,0, 19,Engine.role[Engine.roleTeam[i]].mp*52/Engine.role[Engine.roleTeam[i]].mp_max, 5, (byte)2, (byte)0, 10000);
            Tools.addNum(Engine.role[Engine.roleTeam[i]].mp, 11, 31,x + 40, y + 25 + i * 29, 10, 1, (byte)2, 10000);
		}
	}

	private static void drawUseorSellObj(int x,int y,int index){
		Tools.addImage(11, 41, x, y, (byte)0, (byte)0, 10000);
		Tools.addImage(11, 41, x+38, y, (byte)0 ,(byte)1, 10000);
	
			Tools.addImage(11, 56, x + 8, GCanvas.index*20+ y + 8, (byte)0, (byte)0, 10000);
			Tools.addImage(11, 8, x + 8 + 60, GCanvas.index*20+ y -12, (byte)0, (byte)0, 10000);
			int[][] rc={{0, 0, 44, 11},{0, 11, 44, 12},{0, 22, 44, 13},{0, 35, 44, 13}};

			Tools.addImage(11, 55,x + 16, y + 8, GCanvas.index == 0 ? rc[2] : rc[0], (byte)0, (byte)0, 10000);

			Tools.addImage(11, 55,x + 16, y + 28, GCanvas.index == 0 ? rc[1] : rc[3], (byte)0, (byte)0, 10000);
	}
	
	static int allPrice;
	
	private static void drawInput(int x,int y,int num,int price){
		x = (x - ipw / 2);
		Tools.addImage(11, 53, x, y, (byte)0, (byte)0, 10000);
		Tools.addImage(11, 53, x + 54, y, (byte)0, (byte)1,10000);
		Tools.addGridImage(11, 38, x + 18, y + 18, 1, 2,0,0, (byte)0, (byte)0, 10000);
		Tools.addImage(11, 20, x + 66,y + 14, 0,0, 20, 20, (byte)0, (byte)0, 10000);
		// The grid has 5 columns, so row h and column l map to slot h*5+l.
		short[]temp=item.get(itemList[hIndex*5+lIndex]);
			byte type=Engine.getType(temp[1]);
			int id=Engine.getID(temp[1]);
			switch(type){
			    case 0:Tools.addGridImage(11, 21,x + 66,y + 14, 18, 1,((Consumable)Engine.consum[id]).icon,0, (byte)0,(byte) 0, 10000);
			    break;
			    case 1:Tools.addGridImage(11, 22,x + 66,y + 14, 36, 1,Engine.equip[id].icon,0, (byte)0,(byte) 0, 10000);
			}
			Tools.addImage(11, 56, x + 24, y + 41, (byte)0, (byte)0, 10000);
			Tools.addImage(11, 56, x + 24, y + 64, (byte)0, (byte)0, 10000);
			Tools.addNum(num, 11, 28,x + 54, y + 47, 10, 1, (byte)4, 10000);
			Tools.addGridImage(11, 69, x + 14, y + 45, 2, 1,0, 0, (byte)0,
					(byte)0, 10000);
			Tools.addGridImage(11, 69, x + 79, y + 45, 2, 1,1, 0, (byte)0,
					(byte)0, 10000);
			Tools.addImage(11, 1, x + 14, y + 66, (byte)0, (byte)0, 10000);
			Tools.addNum( allPrice, 11, 28,x + 54, y + 70, 10, 1, (byte)4, 10000);
			
	}

	private static void drawArrow(int x,int y,int offX){
		// Switches frame every 3 ticks over a 6-tick cycle. Frame 0 also pushes the arrows one
		// pixel further out.
		int index = (GMIDlet.gameIndex % 6)/3;
		int i = offX + (index == 0 ? 1 : 0);
		Tools.addImage(11, 26, x - i - 9, y - 7, index*9, 0, 9, 13, (byte)0,(byte)0,10000);
		Tools.addImage(11, 26, x +i, y - 7,index*9, 0, 9, 13, (byte)0,(byte)1,10000);
	}
	
	public static void drawUpString(String[] str,int x,int y,int w,int h,int col ,int layer){//text scrolling upwards
          if(str!=null){
		  Tools.addClip(x, y, w, h, layer);
          int i=h/rowOff,m=str.length;
          // Any key press restarts the scroll: a 20-frame pause with the text placed 10 pixels
          // lower.
          if(GCanvas.keyPressed){
        	  waitTime=20;
              offY=-10;
          }
	      // Pre-decrement leaves one visible row spare, so text only scrolls when it has more
	      // lines than h/rowOff-1.
	      if(m>--i){
			  if(waitTime>0)
				  --waitTime;
		        	  if(waitTime==0){
					     offY++;
					     // Once the whole block has passed the top, it restarts from below the box
					     // (h+5 pixels down) instead of jumping back to zero.
					     if(offY>=rowOff*m)
					    	  offY=-h-5;
		        	  }
		      }
	          int size = 20;
	          for(i=0;i<m;i++)
	              Tools.addString(str[i], ADDSTR_X + x, rowOff*i + y - offY, (byte)0, col, layer,size);
	          Tools.restoreClip(layer);
     }
	}
	
	public static void drawUpString(String[] str,int x,int y,int w,int h,int colOff,int rowOff,int color,int layer){
        if(str!=null){
		  Tools.addClip(x, y, w, h, layer);
        int i=h/rowOff;
        int m=str.length;
        if(GCanvas.keyPressed){
        	 waitTime=20;
		     offY=0;
        }
        // This variant scrolls even when all lines fit, since it has no line-count check.
        if(waitTime>0)
		    	--waitTime;
		      if(waitTime==0){
				     ++offY;
				     // Wraps after twice the text height because lines start at the bottom edge
				     // y+h, not the top.
				     if(offY>=2*rowOff*m)
				    	 offY=0;
		        	  }
	          int size = 20;
	          for(i=0;i<m;i++)
	              Tools.addString(str[i], ADDSTR_X + x, y + h+rowOff*i - offY, (byte)0, color, layer,size);
	              Tools.restoreClip(layer);
     }
	
	}
	
	public static void drawUpColorString(String[] str,int x,int y,int w,int h,int roundCol,int col,int layer){//outlined text scrolling upwards
		Tools.addClip(x, y, w, h, layer);
        int i=h/rowOff,m=str.length;
        if(GCanvas.keyPressed){
	          waitTime=20;
	          offY=0;
        }
	      if(m>i){
	    	  if(waitTime>0)
	    		  --waitTime;
		          if(waitTime==0){
				     ++offY;
				     if(offY>=rowOff*m)
				    	 offY=-h-5;
		        	  }
		      			}
	          for(i=0;i<m;i++){
	        	  // Drawing the text offset by one pixel in four directions under the main pass
	        	  // produces the outline.
	        	  byte[][] setOff={{1,0},{0,1},{-1,0},{0,-1}};
	        	  int size = 20;
	        	  for(int j=0;j<setOff.length;j++)
			 Tools.addString(str[i], ADDSTR_X + x + setOff[j][0], y + setOff[j][1]+ rowOff*i - offY, (byte)0, roundCol, layer,size);
		Tools.addString(str[i], ADDSTR_X + x, rowOff*i + y - offY, (byte)0, col, layer,size);

				}
	          Tools.restoreClip(layer);
	}
	
	public static void drawLeftString(String str,int x,int y,int w,int h,int col,int layer){//text scrolling to the left
		  Tools.addClip(x, y, w, h, layer);
	          if(GCanvas.keyPressed){
	        	  waitTime=20;
	                  offX=0;
	          }
	          if(waitTime>0)
			    	--waitTime;
			      if(waitTime==0){
			    	  --offX;
					     // After the string has fully left on the left side it re-enters from 5
					     // pixels past the right edge.
					     if(offX<=-(str.length()*colOff))
					    	 offX=w+5;
			        	  }
	          int size = 20;
	          Tools.addString(str, x + offX, y, (byte)0, col, layer,size);
	          Tools.restoreClip(layer);
      }
	
	public static void drawLeftString(char[][] str,int x,int y,int w,int h,int layer){
		  Tools.addClip(x, y, w, h, layer);
	          if(GCanvas.keyPressed){
	        	  waitTime=20;
	                  offX=0;
	          }
	          if(waitTime>0)
			    	--waitTime;
			      if(waitTime==0){
			    	  --offX;
					     // Only the width of row 0 counts, since row 1 holds colors, not glyphs.
					     if(offX<=-(str[0].length * GCanvas.strWidth))
					    	 offX=w+5;
			        	  }
	          Tools.addChars(str, x + offX, y, GCanvas.strWidth, GCanvas.strHeight, str[0].length, (byte)0, layer);
	          Tools.restoreClip(layer);
      }
	
	public static void drawUpString(char[][] str,int x,int y,int w,int h,int max,int layer){//colored chars scrolling upwards
        Tools.addClip(x, y, w, h, layer);
		int i = h / rowOff;
		// Number of wrapped lines, rounded up: 25 chars at max 10 gives (25+9)/10 = 3. Throws on
		// max of zero or an empty outer array.
		int m = (str[0].length + max - 1) / max;
		if(GCanvas.keyPressed){
			waitTime = 20;
			offY = 5;
		}
		// Two rows of the box are reserved, and the check adds 10 to m, so scrolling runs in
		// almost every case.
		i -= 2;
		if (m + 10 > i) {
			if (waitTime > 0)
				--waitTime;
			if (waitTime == 0) {
				++offY;
				if (offY >= rowOff * m)
					offY = -h - 5;
			}
		}
		Tools.addChars(str, x + ADDSTR_X +11, y - offY + 22, GCanvas.strWidth, rowOff, max, (byte)0, layer);
		Tools.restoreClip(layer);
	}
	
	private static void drawScrollBar(int x,int y,int h,int lines,int allLines,int curLine,int layer){
		if(lines < allLines){
		Tools.addRect(x-scrollW, y, scrollW, h, true, (byte)0,-12049664, layer);
		// Thumb position is linear in curLine, going from top at 0 to h-scrollH at allLines-1. The
		// lines<allLines check keeps allLines-1 above zero.
		Tools.addImage(11, 29,x-scrollW-2, y + ((h -scrollH)*curLine)/(allLines-1), 0, 2, 7, 8, (byte)0, (byte)0, layer);
		}
	}
	
	public static int drawString(String str,int x,int y,int off,int col,int lev,int maxNum,byte anchor){//draws str in lines of maxNum chars, returns the line count
		int start=0;
		int count=0;
		int len=str.length();
		int size=20;
		int end;
		do{
			// The do-while draws one line even for an empty string, so the count is at least 1.
			// maxNum must be positive or the loop never ends.
			end=Math.min(start+maxNum,len);
			String content=str.substring(start,end);
			Tools.addString(content, x, y+count*off, anchor, col, lev,size);
			start=end;
			count++;
		}while(end<len);
		return count;
	}
	
	public static void changeString(String str,char[][] outPut){//"#X" switches the color of the following chars to X
		int strLen=str.length();
		int tempLen=strLen;
		int i;
		// First pass sizes the output: every '#' consumes itself and the color char after it, so
		// "ab#Rcd" yields 4 chars.
		for(i=0;i<strLen;i++){
			if(str.charAt(i)=='#') tempLen-=2;
		}
		// Row 0 holds the visible chars and row 1 the color of each, so both rows always have the
		// same length.
		outPut[0]=new char[tempLen];
		outPut[1]=new char[tempLen];
		tempLen=0;
		// Chars before the first "#X" get color 'A'.
		char col='A';
		for(i=0;i<strLen;i++){
			char c=str.charAt(i);
			if(c=='#'){
				// Skips the marker and reads the next char as the new color; a '#' at the very end
				// makes charAt throw.
				i++;
				col=str.charAt(i);
			}else{
				outPut[0][tempLen]=c;
				outPut[1][tempLen]=col;
				tempLen++;
			}
		}
	}
	
	static void init()throws IOException{
		 String[] str=Variable.splitString(Script.loadTxt("gameInfo.txt"),"\n");
		 Vector<String> v=new Vector<String> ();
	     int strType=0;
		for(int i=0;i<str.length;i++){
			if(strType!=0){
				// A section runs from its opening tag line up to the first line holding "/>". The
				// lines in between are collected, and the tag lines themselves are dropped.
				if((str[i].indexOf("/>")!=-1)){//end of the current section
			    switch(strType){
				case 1:helpInfo=new String[v.size()];
					   v.copyInto(helpInfo);
					break;
				case 2:aboutInfo=new String[v.size()];
				       v.copyInto(aboutInfo);
					break;
				case 3:GCanvas.gamename=new String[v.size()];
				 	   v.copyInto(GCanvas.gamename);
					break;
				case 4:GCanvas.gameInfo=new String[v.size()];
					v.copyInto(GCanvas.gameInfo);
					break;
				case 5:GCanvas.loadInfo=new String[v.size()];
					v.copyInto(GCanvas.loadInfo);
					break;
			    }
		    	v.removeAllElements();
				strType=0;
				}else{
					v.addElement( str[i]);
				}
	}
	else{
			// Only one section can be open at a time. Tags found inside a section are stored as
			// plain text.
			if(str[i].indexOf("<help")!=-1){
				strType=1;
			}else if(str[i].indexOf("<about")!=-1){
				strType=2;
			}else if(str[i].indexOf("<game")!=-1){
				strType=3;
			}
			else if(str[i].indexOf("<dis")!=-1){
				strType=4;
			}
			else if(str[i].indexOf("<load")!=-1){
				strType=5;
			}
		}
	}
	}
	
	static String[][] teachInfo;
	
	
	static byte teachIndex;
	static byte teachId;
	
	static void teachInfo(byte id,byte index){
		if(index<0)
			return ;
		// Going past the last step ends the tutorial. Each tutorial id then resets its own state.
		if(index>=teachInfo[id].length){//tutorial finished
			teachIndex=-1;
		            if(id==1){
				        firstStair=0;
					    GCanvas.setST((byte)79);
					    GCanvas.systemEvent=0;
			}else if(id==0){
		        focus=0;
			    GCanvas.systemEvent=0;
		}else if(id==2){
		    GCanvas.systemEvent=0;
		}
		}else{	
			// The battle tutorial also drives the game at steps 6 and 7: it opens the skill list,
			// then picks and casts the skill.
			if(id==2){
				switch(index){
				case 6:itemIndex=0;
					   init(null, Engine.getISkill(Battle.fg[Battle.actionIndex]), true);
					   updateSkillDis(Battle.fg[Battle.actionIndex]);
					   Battle.setBattleST((byte)7);
					break;
				case 7:Battle.choiceTeanchSkill();
					   Battle.castTeachSkill();
					break;
				}
			}
	        GCanvas.initTalk(-1, 0, 0, "\u6559\u5b66\u63d0\u793a", teachInfo[id][index], false,false);	        	  
		}
	}
	
	static void teachAssist(){
		switch(GCanvas.gameStatus){
		case 80:
		                       GameUI.init(Engine.bag, Engine.getItemList(1, (byte)5), false);
                               GameUI.init(Engine.bag, Engine.getEquipList((byte)5), (byte)5, false);
		break;
		}
		// Pre-increment moves on to the next tutorial step before it is shown.
		teachInfo(teachId,++teachIndex);
	}
	
	static void drawTeachRect(int x,int y ,int w,int h,int border,int layer){//blinking frame
		int col=Tools.getColor('G');
		// Skipping one frame in four makes the frame blink.
		if(GCanvas.gameTime%4!=0)
		for(int i=0;i<border;i++)
		Tools.addRect(x+i, y+i, w-i*2, h-i*2,false,(byte)0,col,layer);
	}
	
	static void drawTeachARC(int x,int y ,int w,int h,int border,int layer){
		int[] col={Tools.getColor('B'),Tools.getColor('B')};
		int time=GCanvas.gameTime%4;
		// Draws on times 0 and 1 of each 4-frame cycle, so the arc is visible half the time.
		if(time<col.length){
			int time2=0;
		for(int i=time2;i<border;i++){
		Tools.addARC(x-w/2, y+i-h/2, w, h-i*2,0,360,false,(byte)0,col[time],layer);
		Tools.addARC(x+i-w/2, y-h/2, w-i*2, h,0,360,false,(byte)0,col[time],layer);
		        }
		}
	}
	
	public static boolean comparePosition(int[] i,int[] a){//whether point a lies inside the rectangle i
		// Strict bounds: points on the edge count as outside. The rectangle is given as {left,
		// top, right, bottom}.
		return  a[0]>i[0] && a[0]<i[2] && a[1] > i[1]  &&  a[1] < i[3];
	}
}
