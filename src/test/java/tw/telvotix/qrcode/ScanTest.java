/*
 * Robolectric tests that push synthetic camera frames through BarcodeAnalyzer.processImageProxy,
 * using the same ML Kit scanner options the app builds. They then check MainActivity2's text
 * views, the box overlay, the history table, and the dialogs offered for URL, SMS and Wi-Fi codes.
 * scan encodes text with ZXing into the Y plane of a fake YUV image wrapped in an ImageProxy, and
 * history reads the table back through db_helper.
 */
package tw.telvotix.qrcode;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;
import android.media.Image;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.security.Permission;
import java.util.Map;

import tw.telvotix.qrcode.kotlin.BarcodeAnalyzer;
import tw.telvotix.qrcode.kotlin.BarcodeBoxView;
import tw.telvotix.qrcode.kotlin.MainActivity2;

/** Live scan and the actions on what a code holds, fed camera frames made here. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    MainActivity2 act;
    BarcodeBoxView box;
    // The options bindCameraUseCases builds.
    BarcodeScanner scanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(
            Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93, Barcode.FORMAT_EAN_8, Barcode.FORMAT_EAN_13,
            Barcode.FORMAT_QR_CODE, Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E, Barcode.FORMAT_PDF417).build());

    @Before
    public void start() {
        static_var.is_exit = false;
        static_var.is_rank = false;
        static_var.user_count = 0;
        act = Robolectric.buildActivity(MainActivity2.class, LaunchTest.launcherIntent()).setup().get();
        box = new BarcodeBoxView(act);
    }

    /** One camera frame whose Y plane holds text as a QR code, through the analyzer. */
    void scan(String text, String charset) throws Exception {
        // A 240 by 240 frame uses one byte per pixel in the Y plane. Index i maps to column i % s
        // and row i / s, with dark modules stored as 0 and light as 255; for example, i = 241 is
        // column 1, row 1.
        int s = 240;
        // Null hints leave the text encoding to ZXing's default, while a named charset such as
        // Big5 controls the bytes stored in the code.
        Map<EncodeHintType, Object> hints = charset == null ? null : Map.of(EncodeHintType.CHARACTER_SET, charset);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s, s, hints);
        ByteBuffer y = ByteBuffer.allocate(s * s);
        for (int i = 0; i < s * s; i++) y.put(i, (byte) (m.get(i % s, i / s) ? 0 : 255));
        Image.Plane plane = new Image.Plane() {
            public int getRowStride() { return s; }
            public int getPixelStride() { return 1; }
            public ByteBuffer getBuffer() { return y; }
        };
        Image image = new Image() {
            public int getFormat() { return 35; } // YUV_420_888
            public int getWidth() { return s; }
            public int getHeight() { return s; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return new Plane[] {plane}; }
            public void close() { }
        };
        // The proxy is also its own ImageInfo (rotation 0).
        ImageProxy proxy = (ImageProxy) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ImageProxy.class, ImageInfo.class}, (p, mt, a) -> mt.getName().equals("getImage") ? image
                        : mt.getName().equals("getImageInfo") ? p : mt.getReturnType() == int.class ? 0 : null);
        // The proxy answers getImage with the fake image and getImageInfo with itself; any other
        // int method returns 0 and the rest return null.
        new BarcodeAnalyzer(act).processImageProxy(480f, 640f, act, box, scanner, proxy);
        // Idling runs the main-thread work the analyzer posts, so the views and database show this
        // frame before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each row is joined as content|count|ptype|sys_date plus a newline, so a test can match the
     * whole table with one regex.
     */
    String history() {
        SQLiteDatabase db = new db_helper(act).getWritableDatabase();
        Cursor c = db.rawQuery("select content, count, ptype, sys_date from history", null);
        String rows = "";
        while (c.moveToNext()) rows += c.getString(0) + "|" + c.getInt(1) + "|" + c.getString(2) + "|" + c.getString(3) + "\n";
        db.close();
        return rows;
    }

    void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void frameShowsTextDrawsBoxAndSavesRepeatOnce() throws Exception {
        // This pattern matches the |yyyy-MM-dd HH:mm:ss ending of a row; the first save must
        // produce count 0 and ptype scan.
        String date = "\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n";
        scan("hello qr", null);
        assertEquals("hello qr", act.binding.txtCode.getText().toString());
        assertEquals("hello qr", act.binding.edtCode.getText().toString());
        assertEquals("hello qr", act.getLastText());
        assertTrue(history(), history().matches("hello qr\\|0\\|scan" + date));
        // mRect is private in BarcodeBoxView, so it is read by reflection to prove a box with
        // positive width and height was set for the code.
        Field f = BarcodeBoxView.class.getDeclaredField("mRect");
        f.setAccessible(true);
        RectF r = (RectF) f.get(box);
        assertTrue(r.toString(), r.width() > 0 && r.height() > 0);

        // Every sys_date is set to old and the last text is cleared so the same content can be
        // scanned again. The single row must then be updated in place to count 1 with a fresh
        // date, rather than added a second time.
        new db_helper(act).getWritableDatabase().execSQL("update history set sys_date=?", new Object[] {"old"});
        act.set_clear_lastText();
        scan("hello qr", null);
        assertTrue(history(), history().matches("hello qr\\|1\\|scan" + date));

        // Big5 bytes are not UTF-8; the same frame held twice is one scan.
        scan("中文測試", "Big5");
        scan("中文測試", "Big5");
        assertEquals("中文測試", act.binding.txtCode.getText().toString());
        assertTrue(history(), history().contains("中文測試|0|scan"));
    }

    @Test
    public void urlSmsAndWifiCodesOfferTheirActions() throws Exception {
        String url = "https://example.com/page";
        scan(url, null);
        // Declining the URL dialog must clear the last text, which is what lets the same URL be
        // offered again just below.
        click(BUTTON_NEGATIVE);
        assertEquals("", act.getLastText());
        scan(url, null);
        click(BUTTON_POSITIVE);
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        // A handler for the smsto number is registered so the SMS intent has an activity and
        // btn_sms is shown.
        VersionCheckTest.addResolver(act, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:0912345678")), "sms.app");
        scan("SMSTO:0912345678:hello", null);
        assertEquals(View.VISIBLE, act.binding.btnSms.getVisibility());
        // This SecurityManager allows everything but exit. It is installed only around the click
        // and restored in finally, so the exit becomes an exception instead of ending the test
        // JVM.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // the code calls System.exit(0) after sending
            public void checkPermission(Permission p) { }
            public void checkPermission(Permission p, Object o) { }
            public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            click(BUTTON_POSITIVE);
        } finally {
            System.setSecurityManager(old);
        }
        assertEquals(" SMSTO error!", ShadowToast.getTextOfLatestToast()); // exit was reached
        // The intent must still have been started before the exit, with the number in the smsto
        // URI and the message in sms_body.
        Intent send = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("smsto:0912345678", send.getDataString());
        assertEquals("hello", send.getStringExtra("sms_body"));

        // Accepting the Wi-Fi dialog must open wifiActivity with the raw code text in the str
        // extra.
        String wifi = "WIFI:S:home;T:WPA;P:pw;;";
        scan(wifi, null);
        click(BUTTON_POSITIVE);
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(wifiActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(wifi, open.getStringExtra("str"));
    }
}
