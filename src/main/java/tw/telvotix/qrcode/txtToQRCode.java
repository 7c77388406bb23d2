/*
 * Receives content shared into the app and forwards it to MainActivity2 as text to turn into a QR
 * code. onCreate picks a handler by MIME type. Plain text comes from the text extra, images are
 * decoded for a QR code, and other text types are read from a file or content Uri. Successful
 * paths reuse the incoming intent, add pType generateQR and msg, and start MainActivity2. An image
 * with no readable code opens MainActivity2 without those extras.
 */
package tw.telvotix.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import tw.telvotix.qrcode.kotlin.MainActivity2;

public class txtToQRCode extends Activity {
    final String TAG = txtToQRCode.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 接收傳遞過來的值。
        Intent intent = getIntent();
        String type = intent.getType();

        // Exactly text/plain goes to the text extra, any image/ type goes to decoding, and other
        // types that contain text, such as text/csv, go to file reading.
        if (type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            } else if (intent.getType().indexOf("image/") != -1) {
                handleSendImage(intent);
            } else if (type.contains("text")) {
                handleSendFile(intent);
            }
        } else if ("text/plain".equals(type)) {
            handleSendFile(intent);
        }
    }

    void handleSendImage(Intent intent) {
        boolean is_failed = true;

        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (imageUri != null) {
            Log.v(TAG, "data != null");
            try {
                // 讀取照片，型態為Bitmap
                InputStream in = getContentResolver().openInputStream(imageUri);
                // If the stream does not decode to a bitmap, mbmp is null, the size check below
                // throws, and the catch leaves is_failed set.
                Bitmap mbmp = BitmapFactory.decodeStream(in);
                in.close();
                Result result = decodeQR(mbmp);

                if (result != null) {
                    is_failed = false;
                    setToMainActivity(result.getText());
                } else {
                    // Each pass shrinks the image to 80% and retries while both sides exceed 50
                    // px; a 100 px square is tried at about 80, 64, 51 and 41 px before giving up.
                    while (result == null) {
                        if (mbmp.getHeight() > 50 && mbmp.getWidth() > 50) {
                            mbmp = getResizedBitmap(mbmp);
                            result = decodeQR(mbmp);
                        } else {
                            break;
                        }

                        if (result != null) {
                            is_failed = false;
                            setToMainActivity(result.getText());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (is_failed) {
            Toast.makeText(this, "找不到QRCode!", Toast.LENGTH_SHORT).show();
            goToMainActivity();
        }
    }

    private Bitmap getResizedBitmap(Bitmap bm) {
        Matrix matrix = new Matrix();
        // createBitmap with this matrix returns a new, filtered bitmap at 80% of each side.
        matrix.postScale(0.8F, 0.8F);

        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                matrix, true);
    }

    /**
     * Copies the ARGB pixels into a luminance source and binarizes them with one global histogram.
     * It returns null for the reader's not-found, checksum or format failures, so callers only
     * test for null.
     */
    public static Result decodeQR(Bitmap b) {
        if (b == null) return null;
        int w = b.getWidth(), h = b.getHeight();
        int[] pixels = new int[w * h];
        b.getPixels(pixels, 0, w, 0, 0, w, h);
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        BinaryBitmap bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            return reader.decode(bitmap, CodeHints.getDefaultDecodeHints());
        } catch (NotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (ChecksumException e) {
            e.printStackTrace();
            return null;
        } catch (FormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    void handleSendText(Intent intent) {
        // A missing text extra shows a toast and starts nothing.
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (sharedText != null) {
            setToMainActivity(sharedText);
        } else {
            Toast.makeText(this, "找不到文字!", Toast.LENGTH_SHORT).show();
        }
    }

    void handleSendFile(Intent intent) {
        Uri text_Uri = intent.getData();
        // A file shared with ACTION_SEND usually comes as the stream extra, not as intent data.
        if (text_Uri == null) text_Uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (text_Uri == null) {
            Toast.makeText(this, "找不到文字!", Toast.LENGTH_SHORT).show();
            return;
        }
        String path = text_Uri.getPath();
        // Refuses any path inside the app's own data directory before reading it.
        if (isAppDataPath(path)) {
            Toast.makeText(this, "找不到文字!", Toast.LENGTH_SHORT).show();
            return;
        }
        file_set mst = new file_set();
        // A content Uri's path is no file path: its text comes from the content resolver.
        String txt = "content".equals(text_Uri.getScheme()) ? contentRead(text_Uri) : mst.txtRead(path);
        setToMainActivity(txt);
    }

    /** Reads as file_set.txtRead does: every line ends with the separator; on an error, the text read so far. */
    private String contentRead(Uri uri) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(uri)))) {
            for (String line; (line = br.readLine()) != null; ) {
                text.append(line).append(System.getProperty("line.separator"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * Canonical paths resolve .. segments and symbolic links first, so only the real location is
     * compared. Appending the separator keeps a sibling directory whose name merely starts with
     * the data directory's name from matching. A null path counts as outside, and a path that
     * cannot be resolved counts as inside.
     */
    private boolean isAppDataPath(String path) {
        if (path == null) return false;
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    void setToMainActivity(String sharedText) {
        // Reusing the received intent keeps its action, type and extras; setClass only changes the
        // target, and the new extras are added beside the old ones.
        Intent toMainActivity = getIntent();
        // setClass函數的第一個引數一定要是Context目前物件，還有一個是啟動的Class
        toMainActivity.setClass(txtToQRCode.this, MainActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putString("pType", "generateQR");
        bundle.putString("msg", sharedText);
        toMainActivity.putExtras(bundle);
        startActivity(toMainActivity);
    }

    void goToMainActivity() {
        // 若無成功，則直接進入APP
        Intent toMainActivity = getIntent();
        toMainActivity.setClass(txtToQRCode.this, MainActivity2.class);
        // Starts MainActivity2 with the original intent unchanged apart from its target, so no
        // pType is added.
        startActivity(toMainActivity);
    }
}
