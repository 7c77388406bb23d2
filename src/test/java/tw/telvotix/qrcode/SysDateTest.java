/*
 * Checks that get_sys_date formats the Robolectric clock as year-month-day hour:minute:second with
 * two-digit fields.
 */
package tw.telvotix.qrcode;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SysDateTest {
    /**
     * Sets the clock to the given moment and reads it back. month is a zero-based Calendar
     * constant, so Calendar.SEPTEMBER (8) must print as 09.
     */
    static String dateAt(int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.set(2026, month, day, hour, minute, second);
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
        return new static_var().get_sys_date();
    }

    // Robolectric's clock only moves forward, so the dates go in order.
    @Test
    public void monthsComeOutWithTwoDigits() {
        assertEquals("2026-09-30 23:45:59", dateAt(Calendar.SEPTEMBER, 30, 23, 45, 59));
        assertEquals("2026-10-05 08:00:09", dateAt(Calendar.OCTOBER, 5, 8, 0, 9));
        assertEquals("2026-11-01 10:07:00", dateAt(Calendar.NOVEMBER, 1, 10, 7, 0));
    }
}
