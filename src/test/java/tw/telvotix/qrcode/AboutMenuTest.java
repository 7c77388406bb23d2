/*
 * Robolectric tests for the About and Other-apps menu items, run on the activity
 * VersionCheckTest.start returns and on MainActivity. about() opens the About dialog and checks
 * its message and positive button against an expected newer flag. The first test runs it before
 * and after a local server from VersionCheckTest.info offers version 2.0 with code 11, then clicks
 * the update button. The second test checks the apps page link and its package.
 */
package tw.telvotix.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tw.telvotix.qrcode.VersionCheckTest.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutMenuTest {
    HttpServer server;

    /**
     * static_var fields live for the whole process, so each test starts with no known remote
     * version left over from an earlier test.
     */
    @Before public void reset() { static_var.versionCode = 0; static_var.ver = null; }
    @After public void stop() { if (server != null) server.stop(0); }

    static MainActivity main(String pType) {
        Intent i = new Intent();
        if (pType != null) i.putExtra("pType", pType);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    /**
     * The message must show the installed 1.0 and the stored user_count, must name 2.0 exactly
     * when newer is true, and must never contain the text null. The update button is visible only
     * when newer is true.
     */
    static AlertDialog about(Activity a, boolean newer) {
        shadowOf(a).clickMenuItem(R.id.action_about);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String m = shadowOf(d).getMessage().toString();
        assertTrue(m, m.contains(":1.0\n") && m.contains("count:" + static_var.user_count));
        assertEquals(m, newer, m.contains(":2.0\n"));
        assertFalse(m, m.contains("null"));
        assertEquals(newer ? View.VISIBLE : View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        return d;
    }

    @Test
    public void aboutShowsVersionsAndUpdateButtonOnlyWhenNewer() throws Exception {
        Activity[] acts = {start(), main("generateQR")};
        for (Activity a : acts) about(a, false);
        // Only MainActivity is rebuilt after the server starts, and the test then waits for
        // static_var.versionCode to reach 11. acts[0] is kept to show that the shared value also
        // reaches an activity built earlier.
        server = info("2.0", 11);
        acts[1] = main("generateQR");
        until(() -> static_var.versionCode == 11, 5000);
        String market = acts[0].getString(R.string.GP_uri);
        // A handler for the GP_uri link is registered so the update button has an activity to
        // start; each activity must then start a view intent carrying exactly that string.
        addResolver(acts[0], new Intent(Intent.ACTION_VIEW, Uri.parse(market)), "com.android.vending");
        for (Activity a : acts) {
            about(a, true).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            until(() -> false, 0);
            assertEquals(market, shadowOf(a).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void otherAppsOpensAppsPage() {
        String url = "https://apps.example/other.php?ref=qrcode";
        Activity a = start();
        shadowOf(a).clickMenuItem(R.id.action_other);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
        assertTrue(i.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // MainActivity is checked twice: with no handler for the URL the intent has no package,
        // and once a com.android.chrome handler is registered the intent names that package.
        a = main(null);
        for (String pkg : new String[]{null, "com.android.chrome"}) {
            if (pkg != null) addResolver(a, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), pkg);
            shadowOf(a).clickMenuItem(R.id.action_other);
            i = shadowOf(a).getNextStartedActivity();
            assertEquals(url, i.getDataString());
            assertEquals(pkg, i.getPackage());
        }
    }
}
