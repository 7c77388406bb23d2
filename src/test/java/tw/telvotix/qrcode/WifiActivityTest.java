/*
 * Checks that wifiActivity, opened with a WIFI payload in the str extra, shows its SSID, type and
 * password on separate lines. It adds a network suggestion on opening and again from button_set.
 * Its other buttons open the Wi-Fi settings and MainActivity2.
 */
package tw.telvotix.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tw.telvotix.qrcode.kotlin.MainActivity2;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {
    static wifiActivity open(String str) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), wifiActivity.class).putExtra("str", str);
        // setup runs the lifecycle through resume, so anything the activity does while opening has
        // already happened.
        return Robolectric.buildActivity(wifiActivity.class, i).setup().get();
    }

    static String shown(wifiActivity a) {
        return ((TextView) a.findViewById(R.id.textview_first)).getText().toString();
    }

    @Test
    public void wifiPayloadIsShownSuggestedAndSettingsOpen() {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

        // Without a P: password field nothing is shown and no suggestion is added.
        assertEquals("", shown(open("WIFI:S:home;T:WPA;;")));
        assertTrue(wm.getNetworkSuggestions().isEmpty());

        wifiActivity a = open("WIFI:S:home;T:WPA;P:secret;;");
        // Fields come out in the order S, T, P, joined by newlines.
        assertEquals("home\nWPA\nsecret", shown(a));
        assertEquals("home", wm.getNetworkSuggestions().get(0).getSsid());
        // Kept to compare by identity after the click.
        Object onOpen = wm.getNetworkSuggestions();
        a.findViewById(R.id.button_set).performClick();
        // Robolectric keeps the last list added: a new one means the button added again.
        assertNotSame(onOpen, wm.getNetworkSuggestions());
        assertEquals("home", wm.getNetworkSuggestions().get(0).getSsid());
        assertEquals("已加入儲存", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.button_get).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.button_second).performClick();
        assertEquals(MainActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
