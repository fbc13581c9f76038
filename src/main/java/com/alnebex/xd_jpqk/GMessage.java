/*
 * Runs the SMS pay-point screen. The constructor reads payPoint.txt into parallel static arrays
 * indexed by pay point. toSendState selects a point and switches the canvas to ST_PP. paint and
 * ctrl then drive the static sendState machine: READY shows the point's billing text and waits for
 * a touch, WAIT sends the SMS, and SUCCESS or FAIL, set by GameCenterEvent.SendSMSCB, are settled
 * by the next ctrl call.
 */
package com.alnebex.xd_jpqk;

import android.util.Log;

import com.tencent.webnet.PreSMSReturn;
import com.tencent.webnet.WebNetInterface;

import java.io.IOException;

public class GMessage{
	public final static byte 
	PP_开启关卡或模式1=0,
	PP_多倍经验=PP_开启关卡或模式1+1,
	PP_购买金钱=PP_多倍经验+1,
	PP_不遇敌或无敌=PP_购买金钱+1,
	PP_购买道具1=PP_不遇敌或无敌+1,
	PP_死亡复活 = PP_购买道具1 + 1 ,
	PP_秒杀 = PP_死亡复活 + 1 ,
	PP_购买等级= PP_秒杀 + 1  ;
	
	public  static final byte
	FORMAT_ID = 0 ,	//	id
	FORMAT_CANBUY = 1 , //是否能购买
	FORMAT_PRICE = 2 , //价格
	FORMAT_NAME = 3,// 名称
	FORMAT_INFO = 4 ;//信息
	
	/**
	 * SS_SUCCESS and SS_FAIL are set from GameCenterEvent.SendSMSCB, outside this class.
	 */
	static final byte
	SS_READY = 0  ,//等待购买
	SS_WAIT = SS_READY + 1 ,//发送中
	SS_SUCCESS = SS_WAIT + 1 ,//发送成功
	SS_FAIL  = SS_SUCCESS + 1 ;	//发送失败
	
	/**
	 * PPData holds 1 while a point can still be bought and 0 after a successful purchase.
	 */
	static byte[] PPData;// 计费点信息
	static String[] PPInfo;// 描述信息
	static String[] PPName;// 购买项目
	static byte[] PPid;// 合作商分配的指令id
	static byte[] PPPrice;// 计费点金额
	static String[] PPMark;// 标识信息
	static byte[] reBuy ;// 多次可购买的计费点
	static int[] PPindex;	//指令在txt中的位置
	public static int PPIndex;
	int feeMode;
	
	static String M_渠道编号 = "Z600",M_上行号码, M_扣费指令, M_免费指令, M_QQ号码,M_计费点序号,M_计费点类型,M_机型信息;
	static String M_CPID ="83";// 合作商id
	static String M_GAMEID = "141" ;// 游戏id
	static String M_二级渠道ID, M_一级渠道ID, M_内部渠道ID;// 渠道编号
	
	static void reSetPP()
	{
		// Only points with a nonzero reBuy entry are made purchasable again.
		if(reBuy[PPIndex] != 0)
			PPData[PPIndex] = 1;
	}
	
	// 免费时不能再发送
	static boolean canSendAgian(int ppID)
	{
		// Always false while GCanvas.isFree is set; otherwise true while the point is unbought.
		return GCanvas.isFree ? false : PPData[ppID]>0;
	}
	
	public GMessage(){

		try {
			initPPData();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//取得计费点数组
	private void initPPData() throws IOException {
		// The first two lines are skipped, and each later line splits on '#' into id, rebuy,
		// price, name and info; 10 lines give 8 points. A non-numeric field throws
		// NumberFormatException, which the constructor's IOException catch does not handle.
		String[] temp = Variable.splitString(
				Script.loadTxt("payPoint.txt"), "\n");
		int length= temp.length-2;
		PPData = new byte[length];
		PPid = new byte[length];
		reBuy = new byte[length];
		PPPrice = new byte[length]; 
		PPindex = new int [length];
		PPName = new String[length];
		PPInfo = new String[length];
		PPMark = new String[length];
		for (int i = 0; i < length; i++) {
			String[] dat = Variable.splitString(temp[i+2], "#");
			PPid[i] = Byte.parseByte(dat[0]);
			reBuy[i] = Byte.parseByte(dat[1]);
			PPName[i] = dat[3];
			PPInfo[i] = dat[4];
			PPPrice[i] = Byte.parseByte(dat[2]);	
			PPMark[i] = "PPMark"+i;
			PPData[i] = 1;
			PPindex[i]=i;
		}
	}

	public boolean toSendState(int PPId) {
		// A negative id is rejected and leaves the screen and state unchanged.
		if (PPId < 0) {
			return false;
		} else {
			GCanvas.setST(GCanvas.ST_PP);
			PPIndex = PPId;	
			sendState = SS_READY ;
			return true;
		}
	}

	static int sendState = SS_READY;
	
	
	private int rowMax=10;
	private int charLineMax=11;
	
	static int flag=0;
	/**
	 * Two touch rectangles, the first confirming the purchase and the second cancelling it.
	 */
	static int[][] buyArray = new int[][] {
		{ 0, 410, 90, 480 } , { 225, 410, 320, 480 }};

	//发送当前计费点的短信
	private void sendMessage()
	{
		int id = PPid[PPIndex]; 
		GMIDlet.sendSms(id, PPMark[PPIndex]);
	}
	
	public void paint( int x, int y, int layer) {
		Tools.addImage(11, 119, x, y,  (byte) 0,
				(byte) 0, layer);

		switch (sendState) {
		case SS_READY:
			// Queried on every READY paint. On success, the first newline in the combined text
			// becomes a comma and "?" is appended before drawing.
			PreSMSReturn ret = WebNetInterface.PreSMSBillingPoint(PPid[PPIndex]);
			if(!ret.m_bSuccess)
			{
				Log.v("ret", ret.m_contents);
			}
			else 
			{
				String loc = PPInfo[PPIndex] + ret.m_contents;
				
				int downLine = loc.indexOf("\n");
				String s1 = loc.substring(0 , downLine);
				String s2 = loc.substring(downLine+1 , loc.length());
				loc = s1+","+s2;
				loc = loc + "?" ;

				GameUI.drawString(loc, x+58, y+90+48, 24, -16694175,
						layer, 10, (byte) 0 );
			}
			break;
		case SS_WAIT:// 等待
			 // flag counts WAIT paints, so the first send fires on the 101st call and repeats
			 // every 101 calls while the state stays WAIT.
			 flag ++;
			 if(flag > 100)
			 {
				 sendMessage() ;
				 flag = 0;
			 }
			 String str = "\u6b63\u5728\u53d1\u9001";
				 // Draws zero to three trailing dots, cycling with gameIndex.
				 int len = GMIDlet.gameIndex %8/2;
				 for (int i = 1; i <=len; i++)
					 str = str + ".";
				 GameUI.drawString(str, x + 160 , y + 240 , 25, -16694175,
				 layer, 10, (byte) 4);
			break;
		case SS_SUCCESS:// sms短信发送成功
			GameUI.drawString("\u53d1\u9001\u6210\u529f\uff01", x + 160 , y + 240, 25,
					-16694175, layer, 10, (byte) 4);
			break;
		case SS_FAIL:// 短信发送失败
			GameUI.drawString("\u53d1\u9001\u5931\u8d25", x + 160 , y + 240,  25, -16694175,
					layer, 10, (byte) 4);
			break;
		}
	}

	public void ctrl(int[] keyBuffer) {
		switch (sendState) {
		case SS_READY:
			for (int i = 0; i < buyArray.length; i++) {
				// The confirm rectangle moves to WAIT; the cancel rectangle reports failure
				// through sendfail but leaves the state at READY.
				if (GameUI.comparePosition(buyArray[i], keyBuffer)) {
					switch (i) {
					case 0:
						sendState = SS_WAIT;
						break;
					case 1:
						GCanvas.sendfail(PPindex[PPIndex]);
						break;
					}
				}
			}
			break;
		case SS_WAIT:
			break;
		case SS_SUCCESS:
			// Marks the point bought, notifies the canvas, returns to READY and saves purchase
			// state through Record.writeSmsDB.
			PPData[PPIndex] = 0;
			GCanvas.sendSucess(PPindex[PPIndex]);
			sendState = SS_READY;
			Record.writeSmsDB(Engine.filename_ppdata);			//写短信存储
			break;
		case SS_FAIL:
			GCanvas.sendfail(PPindex[PPIndex]);
			sendState = SS_READY;
			break;
		}
	}
	
}
