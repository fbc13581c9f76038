// Stand-in for the billing SDK (not part of this build).
package com.tencent.webnet;

/** Answer of WebNetInterface.PreSMSBillingPoint: the fee text shown before a purchase. */
public class PreSMSReturn {
	public boolean m_bSuccess;
	public String m_contents;
}
