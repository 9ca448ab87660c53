/*
 * Exercises the native library's rules through DataHelper's read and write calls. A read returns
 * its rows, or null when none match. A stored write can be read back and is announced by a refresh
 * broadcast carrying its code. A refused write shows a toast and sends no broadcast.
 */
package com.alnevel.spirit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The native library's rules, through DataHelper and SpiritNative, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used only for the message text pppp gives for a negated write code.
     */
    private final SpiritNative lib = new SpiritNative();

    @Test
    public void readReturnsTheStoredRowsAndNullWhenThereAreNone() {
        ArrayList<String[]> rows = DataHelper.INSTANCE.downloadList(app, new String[] {"10000", "0", "13", ""});
        assertNotNull(rows);
        assertEquals(2, rows.get(0).length);
        // The test expects null, not an empty list, when the value 999 matches no rows.
        assertNull(DataHelper.INSTANCE.downloadList(app, new String[] {"10000", "0", "999", ""}));
    }

    @Test
    public void writeIsStoredAndBroadcastsItsCode() {
        DataHelper.INSTANCE.clear(app, new String[] {"20301", "1", "06:00", "07:30"});
        boolean stored = false;
        for (String[] row : DataHelper.INSTANCE.downloadList(app, new String[] {"10304", "4", "1", "0"})) {
            // |= keeps the flag set once any row has both written times in columns 1 and 2,
            // whatever rows follow.
            stored |= row[1].equals("06:00") && row[2].equals("07:30");
        }
        assertTrue(stored);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.alnevel.spirit.refresh", sent.get(sent.size() - 1).getAction());
        // The newest broadcast carries the write's own code, the first element of the array
        // written.
        assertEquals(20301, sent.get(sent.size() - 1).getIntExtra("code", 0));
    }

    @Test
    public void refusedWriteShowsAMessageAndSendsNoBroadcast() {
        DataHelper.INSTANCE.clear(app, new String[] {"20402", "2", "999999", "x"});
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        // The toast is pppp of the negated code, -20402, for a refused 20402 write.
        assertEquals(lib.pppp(-20402), ShadowToast.getTextOfLatestToast());
    }
}
