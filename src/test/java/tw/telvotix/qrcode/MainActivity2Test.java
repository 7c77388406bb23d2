/*
 * Robolectric tests of MainActivity2, driven through its views and public fields. start builds the
 * activity from the real launcher intent, optionally in generateQR mode with a message. Generated
 * codes are checked by decoding the shown bitmap with ZXing. The torch is checked through a proxy
 * camera set by reflection, and the rating window through the preferences file the activity
 * writes.
 */
package tw.telvotix.qrcode;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;

import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import tw.telvotix.qrcode.kotlin.MainActivity2;

/** MainActivity2: generating a QR code, the text tools, flashlight, rating prompt, camera permission and back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    /**
     * static_var keeps is_exit, is_rank and user_count across activities in one process, so they
     * are cleared before each test to keep results independent of test order.
     */
    @Before
    public void reset() {
        static_var.is_exit = false;
        static_var.is_rank = false;
        static_var.user_count = 0;
    }

    static MainActivity2 start(String generate) {
        Intent i = LaunchTest.launcherIntent();
        if (generate != null) i.putExtra("pType", "generateQR").putExtra("msg", generate);
        return Robolectric.buildActivity(MainActivity2.class, i).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copies the ImageView's bitmap into ARGB pixels with row stride w and decodes them with
     * QRCodeReader. decode throws when it finds no code, which fails the calling test, so a
     * returned string proves the shown image is a readable QR code for that text.
     */
    static String decode(ImageView v) throws Exception {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    @Test
    public void generateShowsDecodableCodeEmptyToastsXHides() throws Exception {
        // The message contains non-ASCII characters, so the round trip also proves their encoding
        // survives generation.
        MainActivity2 a = start("產生 QR 1");
        ImageView img = a.findViewById(R.id.img_code);
        assertEquals(View.VISIBLE, img.getVisibility());
        assertEquals("產生 QR 1", decode(img));
        a.binding.edtCode.setText("edited");
        a.findViewById(R.id.btn_qrcode).performClick();
        assertEquals("edited", decode(img));
        // btn_x hides both the image and itself. An empty edt_code then makes btn_qrcode toast
        // qrcode_img_null and leave the image hidden.
        a.findViewById(R.id.btn_x).performClick();
        assertEquals(View.GONE, img.getVisibility());
        assertEquals(View.GONE, a.binding.btnX.getVisibility());
        a.binding.edtCode.setText("");
        a.findViewById(R.id.btn_qrcode).performClick();
        assertEquals(a.getString(R.string.qrcode_img_null), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, img.getVisibility());
    }

    @Test
    public void editCopyAndShareUseTheEditedText() {
        MainActivity2 a = start(null);
        // btn_edit toggles: the first click shows edt_code in place of txt_code, and the second
        // copies its text into txt_code and swaps the two back.
        a.findViewById(R.id.btn_edit).performClick();
        assertEquals(View.VISIBLE, a.binding.edtCode.getVisibility());
        assertEquals(View.GONE, a.binding.txtCode.getVisibility());
        a.binding.edtCode.setText("note 1");
        a.findViewById(R.id.btn_edit).performClick();
        assertEquals("note 1", a.binding.txtCode.getText().toString());
        assertEquals(View.VISIBLE, a.binding.txtCode.getVisibility());
        assertEquals(View.GONE, a.binding.edtCode.getVisibility());

        a.findViewById(R.id.btn_copy).performClick();
        assertEquals("note 1", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.btn_copy_msg), ShadowToast.getTextOfLatestToast());
        // Share goes through a chooser that wraps an ACTION_SEND intent whose EXTRA_TEXT is the
        // edited text.
        a.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("note 1", send.getStringExtra(Intent.EXTRA_TEXT));

        // Cleared so that the final assertNull proves neither button starts an activity once the
        // text is empty.
        shadowOf(a).clearNextStartedActivities();
        a.binding.edtCode.setText("");
        for (int id : new int[] {R.id.btn_copy, R.id.btn_share}) {
            // Reset before each click so the check reads this click's toast, not one left from the
            // earlier pass.
            ShadowToast.reset();
            a.findViewById(id).performClick();
            assertEquals(a.getString(R.string.qrcode_img_null), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void flashButtonTogglesTorchAndIcon() throws Exception {
        MainActivity2 a = start(null);
        View button = a.findViewById(R.id.TButton);
        button.performClick(); // no camera is bound on this host: only the icon changes
        assertEquals(R.drawable.flash_on, shadowOf(button.getBackground()).getCreatedFromResId());
        // The second click turns the icon back, so the run with a camera below begins with the
        // torch off.
        button.performClick();
        List<Object> torch = new ArrayList<>();
        // One dynamic proxy stands in for Camera, CameraInfo and CameraControl. getCameraInfo and
        // getCameraControl return the proxy itself, hasFlashUnit answers true, and enableTorch
        // records its argument.
        Object camera = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Camera.class, CameraInfo.class, CameraControl.class}, (p, m, args) -> {
                    if (m.getName().equals("hasFlashUnit")) return true;
                    if (m.getName().equals("enableTorch")) { torch.add(args[0]); return null; }
                    return p; // getCameraInfo, getCameraControl
                });
        // The private camera field is set by reflection because nothing binds a camera on this
        // host.
        Field f = MainActivity2.class.getDeclaredField("camera");
        f.setAccessible(true);
        f.set(a, camera);
        button.performClick();
        assertEquals(R.drawable.flash_on, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertEquals(R.drawable.flash_off, shadowOf(button.getBackground()).getCreatedFromResId());
        // The two clicks must send enableTorch(true) and then enableTorch(false), in that order
        // and nothing else.
        assertEquals(List.of(true, false), torch);
    }

    @Test
    public void ratingPromptRunsInItsWindowUntilRated() {
        SharedPreferences pre = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);
        // A stored count of 16 becomes 17 after setup. At that count the activity must create a
        // review manager without yet marking is_rank.
        pre.edit().putInt("user_count", 16).commit();
        MainActivity2 a = start(null);
        idle();
        assertEquals(17, pre.getInt("user_count", 0));
        assertNotNull(a.manager); // the real library answers with a failure here
        assertFalse(pre.getBoolean("is_rank", false));

        // FakeReviewManager replaces the real manager so googlePlayReview2 can complete and store
        // is_rank true in the preferences.
        FakeReviewManager fake = new FakeReviewManager(a);
        a.manager = fake;
        a.mReviewInfo = fake.requestReviewFlow().getResult();
        a.googlePlayReview2();
        idle();
        assertTrue(pre.getBoolean("is_rank", false));
        // With is_rank now true and the count set to 37, a new activity must not create a manager
        // at all.
        pre.edit().putInt("user_count", 37).commit();
        assertNull(start(null).manager);
    }

    @Test
    public void deniedCameraShowsWhyAndOpensAppSettings() {
        MainActivity2 a = start(null);
        // The denial is delivered with 1235 as the request code. It must toast Failure, show
        // no_camera_permission in txt_msg, and offer a dialog whose positive button opens this
        // package's app details settings.
        a.onRequestPermissionsResult(1235, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Failure", ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.no_camera_permission), a.binding.txtMsg.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:tw.telvotix.qrcode", settings.getDataString());
    }

    @Test
    public void backLeavesOnTheSecondPressEveryTime() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        MainActivity2 a = start("back");
        // The first back press is consumed: it shows a toast and hides the generated image and
        // btn_x, and only the second press finishes the activity.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(a.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.binding.imgCode.getVisibility());
        assertEquals(View.GONE, a.binding.btnX.getVisibility());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());

        // A fresh activity must again need two presses, so the first-press state does not carry
        // over from the activity that just finished.
        MainActivity2 next = start(null);
        next.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(next.isFinishing());
    }
}
