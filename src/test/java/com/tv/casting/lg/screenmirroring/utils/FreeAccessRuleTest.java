/*
 * Checks AppLog.isFreeAccessExpired against the stored reward end time: free access is expired
 * with nothing stored, still open when the end lies freeAccessMinutes ahead, and expired once the
 * end is 1 ms in the past.
 */
package com.tv.casting.lg.screenmirroring.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tv.casting.lg.screenmirroring.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeAccessRuleTest {
    @Test
    public void freeAccessLastsUntilTheStoredEndTime() throws Exception {
        AppPrefs storage = MyApplication.Companion.getInstance().getStorage();
        assertTrue("nothing bought yet", AppLog.isFreeAccessExpired());

        // freeAccessMinutes times 60 000 gives milliseconds; the long literal keeps the product
        // from overflowing int.
        storage.setRewardTime(System.currentTimeMillis() + AppLog.freeAccessMinutes * 60_000L);
        assertFalse(AppLog.isFreeAccessExpired());

        // One millisecond past the end already counts as expired.
        storage.setRewardTime(System.currentTimeMillis() - 1);
        assertTrue(AppLog.isFreeAccessExpired());
    }
}
