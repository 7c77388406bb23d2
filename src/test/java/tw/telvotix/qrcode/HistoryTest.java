/*
 * Robolectric test of the history screen. Rows saved through static_db must appear newest first in
 * MainActivity's list, which is opened from MainActivity2's history menu with pType history. The
 * test then checks a tap, a confirmed long-press delete, the button_second button, and the back
 * key. Finally it checks that a second visit lands on the list again.
 */
package tw.telvotix.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.telvotix.qrcode.kotlin.MainActivity2;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * static_var is shared by every activity in the process, so this resets it and keeps a
     * fragment name from another test from carrying in.
     */
    @Before
    public void reset() {
        static_var.o_fragment_name = "null";
    }

    static MainActivity openHistory() {
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_history);
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("history", i.getStringExtra("pType"));
        MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        // Idling the main looper lets work posted during setup finish before callers read the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    static String started(MainActivity m, String key) {
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), i.getComponent().getClassName());
        return key == null ? null : i.getStringExtra(key);
    }

    @Test
    public void historyListsTapsDeletesAndReopens() {
        // The rows are saved out of date order (2020, 2024, 2022). The checks below therefore
        // prove the list is sorted by sys_date descending, new then mid then old, and not by
        // insert order.
        String[][] rows = {{"old", "2020-01-01 10:00:00"}, {"new", "2024-01-01 10:00:00"}, {"mid", "2022-01-01 10:00:00"}};
        for (String[] r : rows) {
            c_ay_object ay = new c_ay_object(1);
            ay.content_ay[0] = r[0];
            ay.ptype_ay[0] = "scan";
            ay.sys_date_ay[0] = r[1];
            new static_db(RuntimeEnvironment.getApplication()).save_list(ay);
        }
        MainActivity m = openHistory();
        ListView list = m.findViewById(R.id.list);
        assertEquals("new", ((history_item) list.getAdapter().getItem(0)).content);
        assertEquals("mid", ((history_item) list.getAdapter().getItem(1)).content);
        assertEquals("old", ((history_item) list.getAdapter().getItem(2)).content);
        // Row 2 must carry a lay_ad view, checked through the adapter's own getView with no
        // recycled view.
        assertNotNull(list.getAdapter().getView(2, null, list).findViewById(R.id.lay_ad));

        list.performItemClick(null, 0, 0);
        // peek is used so that started() below can still take the same intent: a tap on row 0
        // opens MainActivity2 in generateQR mode with that row's content as msg.
        assertEquals("generateQR", shadowOf(m).peekNextStartedActivity().getStringExtra("pType"));
        assertEquals("new", started(m, "msg"));

        // Confirming the delete dialog on row 0 must leave two rows, with mid on top.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("mid", ((history_item) list.getAdapter().getItem(0)).content);

        m.findViewById(R.id.button_second).performClick();
        started(m, null);
        // Back must be consumed and must finish MainActivity at once.
        assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(m.isFinishing());

        // A second visit must show the list again, not the scanner.
        assertNotNull(openHistory().findViewById(R.id.list));
    }
}
