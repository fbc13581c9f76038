// Stand-in for the billing SDK (not part of this build): only the callbacks the game overrides.
package com.tencent.webnet;

/** Billing answers; SendSMSCB's event id is 1040 for a message sent, anything else for a failure. */
public interface WebNetEvent {
	boolean SendSMSCB(int nEventId, String strMessageContent);

	boolean SyncMicBlogCB(int nEventId, String strMessageContent);
}
