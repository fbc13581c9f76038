/*
 * Checks every field of each nested R class against the id that Resources.getIdentifier finds for
 * the same name and type in the app's package. The message names the type and field that differ.
 */
package com.alnebex.xd_jpqk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checked-in R.java must match the ids aapt gives the resources in the apk. */
@RunWith(RobolectricTestRunner.class)
public class RIdsTest {
	@Test
	public void checkedInIdsMatchTheApk() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Resources res = ctx.getResources();
		int n = 0;
		for (Class<?> type : R.class.getDeclaredClasses())
			for (Field f : type.getDeclaredFields()) {
				assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null),
						res.getIdentifier(f.getName(), type.getSimpleName(), ctx.getPackageName()));
				n++;
			}
		// The count must be exactly 12, so adding or removing a resource also fails the test.
		assertEquals(12, n);
	}
}
