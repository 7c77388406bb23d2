/*
 * Checks MainActivity2's version check against a local HTTP server on port 18765. A served newer
 * version fills static_var.ver and versionCode and shows btn_ver_new, which opens the store URI
 * when something resolves it and the web URL otherwise. No server, or a non-version reply, leaves
 * the fields and the button unchanged.
 */
package tw.telvotix.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import tw.telvotix.qrcode.kotlin.MainActivity2;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    HttpServer server;

    /**
     * The fields are static, so they are cleared before each test; otherwise a value left by one
     * test could satisfy another's wait.
     */
    @Before public void reset() { static_var.versionCode = 0; static_var.ver = null; }
    /**
     * stop(0) closes at once, freeing the port for the next test.
     */
    @After public void stop() { if (server != null) server.stop(0); }

    static void until(BooleanSupplier done, long ms) throws InterruptedException {
        // Polls every 50 ms until done holds or ms pass, idling the main looper so posted
        // callbacks run. The final idle runs anything posted after the last check.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void addResolver(android.content.Context c, Intent i, String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        // Makes the package manager resolve i to a fake activity of pkg.
        shadowOf(c.getPackageManager()).addResolveInfoForIntent(i, ri);
    }

    // InfoServer sits in the default package, which named packages cannot import.
    static HttpServer info(String ver, int code) throws Exception {
        // Calls InfoServer.start with port, version name and version code by reflection.
        return (HttpServer) Class.forName("InfoServer").getMethod("start", int.class, String.class, int.class)
                .invoke(null, 18765, ver, code);
    }

    static MainActivity2 start() {
        return Robolectric.buildActivity(MainActivity2.class, LaunchTest.launcherIntent()).setup().get();
    }

    @Test
    public void newerVersionShowsButtonOpeningStoreElseWebPage() throws Exception {
        server = info("2.0", 11);
        MainActivity2 a = start();
        until(() -> static_var.versionCode == 11, 5000);
        assertEquals("2.0", static_var.ver);
        View btn = a.findViewById(R.id.btn_ver_new);
        assertEquals(View.VISIBLE, btn.getVisibility());
        btn.performClick();
        // With no resolver yet for the market URI, the click falls back to the web page.
        assertEquals(a.getString(R.string.GP_url), shadowOf(a).getNextStartedActivity().getDataString());
        String market = a.getString(R.string.GP_uri);
        addResolver(a, new Intent(Intent.ACTION_VIEW, Uri.parse(market)), "com.android.vending");
        btn.performClick();
        assertEquals(market, shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void missingOrBadReplyChangesNothing() throws Exception {
        // Round 0 has no server, so the request cannot connect; round 1 answers 200 with a
        // six-byte HTML body.
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18765), 0);
                server.createContext("/", e -> {
                    e.sendResponseHeaders(200, 6);
                    e.getResponseBody().write("<html>".getBytes());
                    e.close();
                });
                server.start();
            }
            static_var.versionCode = 5;
            static_var.ver = "0.5";
            MainActivity2 a = start();
            // With done always false, this waits the full 1.5 s while idling the looper.
            until(() -> false, 1500);
            assertEquals(View.GONE, a.findViewById(R.id.btn_ver_new).getVisibility());
            assertEquals(5, static_var.versionCode);
            assertEquals("0.5", static_var.ver);
        }
    }
}
