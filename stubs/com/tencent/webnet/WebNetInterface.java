// Stand-in for the billing SDK (not part of this build). It never charges: every send is answered
// with a failure. Only a test may report a success, by calling the game's callback itself.
package com.tencent.webnet;

import android.util.Log;

public class WebNetInterface {
	/** SendSMSCB event id for a message not sent (1040 would be "sent"). */
	static final int SEND_SMS_FAILED = 1041;

	static WebNetEvent event;

	/** Registers the game's callbacks. */
	public static void Init(WebNetEvent e) {
		event = e;
	}

	/** The fee text GMessage shows under the point's info; the game splits it at its "\n". */
	public static PreSMSReturn PreSMSBillingPoint(int id) {
		PreSMSReturn ret = new PreSMSReturn();
		ret.m_bSuccess = true;
		ret.m_contents = "\n是否确认";
		return ret;
	}

	/** Sends nothing and answers at once: not paid. */
	public static void SMSBillingPoint(int id, String mark) {
		Log.v("WebNetInterface", "SMSBillingPoint " + id + " " + mark + ": stand-in, not sent");
		event.SendSMSCB(SEND_SMS_FAILED, "stand-in: not sent");
	}
}
