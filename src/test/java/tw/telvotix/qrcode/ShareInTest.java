/*
 * Checks that a SEND intent aimed at this app resolves to txtToQRCode, which passes shared text,
 * the text of a QR code found in a shared image, or the lines of a shared file or provider stream
 * to MainActivity2 in the msg extra. It shows a toast when an image has no code or a file is
 * refused. share drives each case, and png draws the test images into the temporary folder.
 */
package tw.telvotix.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import tw.telvotix.qrcode.kotlin.MainActivity2;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = ShareInTest.MatrixBitmap.class)
public class ShareInTest {
    /** Robolectric's legacy Bitmap drops the pixels of a matrix-scaled copy (and native graphics has no Linux Arm build): scale them as Android does. */
    @Implements(Bitmap.class)
    public static class MatrixBitmap extends ShadowLegacyBitmap {
        /**
         * Builds the result by scaling the whole source with createScaledBitmap to w and h times
         * the matrix's x and y scale entries (values 0 and 4), rounded. For example, w 1200 at
         * scale 0.25 gives 300.
         */
        @Implementation
        protected static Bitmap createBitmap(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
            float[] v = new float[9];
            m.getValues(v);
            return Bitmap.createScaledBitmap(src, Math.round(w * v[0]), Math.round(h * v[4]), filter);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Resolves the SEND intent through the manifest as the share sheet does, then returns what the activity started. */
    static Intent share(Intent i) {
        Application app = RuntimeEnvironment.getApplication();
        // Pinning the package limits resolution to this app's activities, and the assertion checks
        // that its SEND filter picks txtToQRCode.
        i.setAction(Intent.ACTION_SEND).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(i, 0);
        assertEquals(txtToQRCode.class.getName(), info.activityInfo.name);
        // Only onCreate runs. started is null when the activity started nothing; otherwise it must
        // be MainActivity2.
        Intent started = shadowOf(Robolectric.buildActivity(txtToQRCode.class, i).create().get()).getNextStartedActivity();
        if (started != null) assertEquals(MainActivity2.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** A QR code on textured paper: white is a fine 160/255 grain that fools the binarizer at full size. */
    File png(String text, int size) throws Exception {
        // With margin 0 the matrix is 300 by 300 pixels and is painted at 450..749 on both axes,
        // so at size 1200 it sits centred with 450 pixels of grain on each side.
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, Map.of(EncodeHintType.MARGIN, 0));
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++) {
                boolean black = code != null && x >= 450 && y >= 450 && x < 750 && y < 750 && code.get(x - 450, y - 450);
                // Grey where x+y is even and white elsewhere, a one-pixel checkerboard; below size
                // 451, or with null text, no black pixel is drawn.
                img.setRGB(x, y, black ? 0 : (x + y) % 2 == 0 ? 0xa0a0a0 : 0xffffff);
            }
        File f = tmp.newFile();
        ImageIO.write(img, "png", f);
        return f;
    }

    @Test
    public void sharedTextImagesAndFilesReachMainActivity2() throws Exception {
        Intent got = share(new Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
        assertEquals("generateQR", got.getStringExtra("pType"));
        assertEquals("hello", got.getStringExtra("msg"));

        File qr = png("share-qr", 1200);
        // Decoding the full-size bitmap directly fails, yet the share below finds the text, so the
        // share path reads the image differently from this plain call.
        assertNull(txtToQRCode.decodeQR(BitmapFactory.decodeStream(new java.io.FileInputStream(qr))));
        got = share(new Intent().setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(qr)));
        assertEquals("share-qr", got.getStringExtra("msg"));

        // An 80-pixel image of grain only shows the toast, but MainActivity2 is still started,
        // just without msg.
        got = share(new Intent().setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png(null, 80))));
        assertEquals("找不到QRCode!", ShadowToast.getTextOfLatestToast());
        assertNull(got.getStringExtra("msg"));

        File log = tmp.newFile();
        Files.write(log.toPath(), "line1\nline2".getBytes());
        got = share(new Intent().setDataAndType(Uri.fromFile(log), "text/x-log"));
        // Each line comes back followed by a newline, so one is added after the last line.
        assertEquals("line1\nline2\n", got.getStringExtra("msg"));
        Uri doc = Uri.parse("content://docs/log/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("from a provider".getBytes()));
        got = share(new Intent().setType("text/x-log").putExtra(Intent.EXTRA_STREAM, doc));
        assertEquals("from a provider\n", got.getStringExtra("msg"));

        File own = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "secret.txt");
        Files.write(own.toPath(), "secret".getBytes());
        // A file inside the app's own data directory is refused: nothing is started and the
        // no-text toast shows.
        assertNull(share(new Intent().setDataAndType(Uri.fromFile(own), "text/x-log")));
        assertEquals("找不到文字!", ShadowToast.getTextOfLatestToast());
    }
}
