/*
 * Receives the billing library's WebNetEvent callbacks. Each callback logs and returns true only
 * for one specific event id. Only SendSMSCB changes game state: it sets GMessage.sendState to
 * SS_SUCCESS for event 1040 and to SS_FAIL for any other id, and GMessage.ctrl then acts on that
 * state.
 */
package com.alnebex.xd_jpqk;

import android.util.Log;

import com.tencent.webnet.WebNetEvent;

public class GameCenterEvent implements WebNetEvent 
{
		public boolean BillingPointCB(int nEventId, int nMessageId, String strMessageContent)
		{
			
		    Log.e("GameCenterEvent","BillingPointCB");

            // Event id 0 is the only one treated as success here.
            if(nEventId == 0)
            {
                Log.e("GameCenterEvent","BillingPoint_Event_OK");
                return true;
            }
            
			return false;
		}

		public boolean GetAchievementCB(int nEventId,int nWebGameId, int nAchievementId, String strMessageContent)
		{
			Log.e("GameCenterEvent","GetAchievementCB");

			if(nEventId == 1020)
            {
                Log.e("GameCenterEvent","GetAchievement_Event_OK");
                return true;
            }
            
			return false;
		}

		public boolean GetPrivateDataCB(int nEventId, String strGameData, String strMessageContent)
		{
			Log.e("GameCenterEvent","GetPrivateDataCB");

			if(nEventId == 1060)
            {
                Log.e("GameCenterEvent","GetPrivateData_Event_OK");
                return true;
            }
            
			return false;
		}

		public boolean GetScoreCB(int nEventId, int nWebGameId,int nPagingId, String strMessageContent)
		{
			Log.e("GameCenterEvent","GetScoreCB");

			if(nEventId == 1010)
            {
                Log.e("GameCenterEvent","GetScore_Event_OK");
                return true;
            }

			return false;
		}

		public boolean SavePrivateDataCB(int nEventId, String strMessageContent)
		{
			Log.e("GameCenterEvent","SavePrivateDataCB");

			if(nEventId == 1050)
            {
                Log.e("GameCenterEvent","SavePrivateData_Event_OK");
                return true;
            }
            
			return false;
		}

		@Override
		public boolean SendSMSCB(int nEventId,String strMessageContent)
		{
			Log.e("GameCenterEvent","SendSMSCB");
			// Any id other than 1040 counts as a failure, so GMessage leaves its waiting state on
			// either outcome.
			if(nEventId == 1040)
            {
                Log.e("GameCenterEvent","SendSMS_Event_OK");
                GMessage.sendState=GMessage.SS_SUCCESS;
                return true;
            }
            else
                GMessage.sendState=GMessage.SS_FAIL;
			return false;
		}
		
		@Override
		public boolean SyncMicBlogCB(int nEventId, String strMessageContent)
		{
			// Takes no action and always reports false.
			return false;
		}

}
