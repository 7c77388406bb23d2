/*
 * Robolectric test of FirstFragment, the primary navigation fragment inside MainActivity's
 * nav_host_fragment. It covers a denied and then granted camera, a result fed straight to the
 * private BarcodeCallback, the SMS button, QR generation behind a progress dialog, the flash
 * button and switch, and a full-screen scan result. open builds a new MainActivity each call.
 * reset clears the shared static flags and gives ShadowMediaPlayer empty media info, so
 * MediaPlayer use under Robolectric has data to return.
 */
package tw.telvotix.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.SourceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScannerFragmentTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is a one-element array so the anonymous TorchListener below can record the last torch
     * state.
     */
    final boolean[] torch = new boolean[1];

    @Before
    public void reset() {
        static_var.o_fragment_name = "null";
        static_var.scan_camera_permission = false;
        FirstFragment.is_callback = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    static FirstFragment open() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment host = m.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The cast fails if the nav host's primary navigation fragment is not a FirstFragment.
        return (FirstFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    String code(FirstFragment f) {
        return ((TextView) f.requireView().findViewById(R.id.txt_code)).getText().toString();
    }

    void click(FirstFragment f, int id) {
        f.requireView().findViewById(id).performClick();
    }

    int flashIcon(FirstFragment f) {
        return shadowOf(f.requireView().findViewById(R.id.btn_flash).getBackground()).getCreatedFromResId();
    }

    @Test
    public void scannerResultsScanButtonQrcodeFlashAndSms() throws Exception {
        FirstFragment f = open();
        Activity a = f.requireActivity();
        // The user denies the camera on start; btn_scan then toasts and asks again.
        Intent ask = shadowOf(a).getNextStartedActivity();
        // The permission request is answered through the activity-result path, with extras
        // reporting CAMERA as denied.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        shadowOf(Looper.getMainLooper()).idle();
        click(f, R.id.btn_scan);
        assertEquals(app.getString(R.string.no_camera_permission), ShadowToast.getTextOfLatestToast());
        // btn_scan must toast no_camera_permission and start a new request with the same action as
        // the first.
        assertEquals(ask.getAction(), shadowOf(a).getNextStartedActivity().getAction());

        // callback is private, so it is read by reflection and fed a BarcodeResult directly. The
        // 40 by 40 NV21 frame needs 40 * 40 * 3 / 2 = 2400 bytes.
        Field cb = FirstFragment.class.getDeclaredField("callback");
        cb.setAccessible(true);
        String sms = "SMSTO:0912345678:hi";
        SourceData frame = new SourceData(new byte[40 * 40 * 3 / 2], 40, 40, ImageFormat.NV21, 0);
        ((BarcodeCallback) cb.get(f)).barcodeResult(new BarcodeResult(new Result(sms, null, null, BarcodeFormat.QR_CODE), frame));
        assertEquals(sms, code(f));
        // is_doublet on a new static_db confirms the result was saved to history.
        assertTrue(new static_db(app).is_doublet(sms));

        Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:0912345678"));
        VersionCheckTest.addResolver(app, sendTo, "sms.app");
        // btn_sms must be visible for an SMSTO result, and its click must start an intent that is
        // filter-equal to sendTo, with hi as sms_body.
        assertEquals(View.VISIBLE, f.requireView().findViewById(R.id.btn_sms).getVisibility());
        click(f, R.id.btn_sms);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertTrue(sendTo.filterEquals(sent));
        assertEquals("hi", sent.getStringExtra("sms_body"));

        ImageView img = f.requireView().findViewById(R.id.img_code);
        click(f, R.id.btn_qrcode);
        assertTrue(f.myDialog.isShowing());
        // The dialog is captured so until waits up to 10 seconds for that same instance to close,
        // after which img_code must hold a drawable.
        android.app.ProgressDialog dialog = f.myDialog;
        VersionCheckTest.until(() -> !dialog.isShowing(), 10000);
        assertFalse(f.myDialog.isShowing());
        assertNotNull(img.getDrawable());

        // Each click on btn_flash swaps the icon between flash_off and flash_on. The torch itself
        // is checked through simpleSwitch and a TorchListener on barcode_scanner.
        assertEquals(R.drawable.flash_off, flashIcon(f));
        click(f, R.id.btn_flash);
        assertEquals(R.drawable.flash_on, flashIcon(f));
        click(f, R.id.btn_flash);
        assertEquals(R.drawable.flash_off, flashIcon(f));
        ((DecoratedBarcodeView) f.requireView().findViewById(R.id.barcode_scanner)).setTorchListener(new DecoratedBarcodeView.TorchListener() {
            public void onTorchOn() { torch[0] = true; }
            public void onTorchOff() { torch[0] = false; }
        });
        Switch sw = f.requireView().findViewById(R.id.simpleSwitch);
        sw.setChecked(true);
        assertTrue(torch[0]);
        sw.setChecked(false);
        assertFalse(torch[0]);

        // With CAMERA granted, a new fragment's btn_scan starts the library's CaptureActivity. Its
        // SCAN_RESULT extra must land in txt_code and in history.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        f = open();
        click(f, R.id.btn_scan);
        Intent scan = shadowOf(f.requireActivity()).getNextStartedActivity();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(f.requireActivity()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "full-scan"));
        assertEquals("full-scan", code(f));
        assertTrue(new static_db(app).is_doublet("full-scan"));
    }
}
