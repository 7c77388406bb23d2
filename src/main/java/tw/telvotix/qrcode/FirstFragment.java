/*
 * Drives the main scanning screen. It decodes codes from a live camera preview or from a launched
 * scanner activity, shows the text, and offers copy, share, edit and SMS actions. It also renders
 * QR codes from typed text or from text supplied in the launching intent. Both scan paths end in
 * callbackWork, which fills txt_code and edt_code, opens type-specific dialogs through
 * txtTypeCheck and saves the result to history. Camera permission is kept in the shared
 * static_var.scan_camera_permission flag, and the fragment writes its name to
 * static_var.o_fragment_name, which MainActivity reads. onViewCreated has to run set_view before
 * set_ad, setPType and the txt_msg write, because those steps rely on the widgets it assigns.
 */
package tw.telvotix.qrcode;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.ResultPoint;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class FirstFragment extends Fragment {

    /**
     * Also stored as static_var.o_fragment_name, which MainActivity compares with "SecondFragment"
     * before it navigates.
     */
    final String TAG = "FirstFragment";
    AdView adView;
    LinearLayout lay_ad;
    static_var my_var;
    Context this_context;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult reads only grantResults[0] and
     * never checks the code.
     */
    final int REQUEST_PERMISSION_CAMERA_CODE = 2;
    EditText edt_code;
    TextView txt_code;
    TextView txt_msg;
    ImageView imgView;
    public final int CUSTOMIZED_REQUEST_CODE = 0x0000ffff;
    Button btn_sms;
    Button btn_ver_new;

    /* zxing */
    boolean is_flash = false;
    /**
     * Holds the progress dialog that genQRCode opens while a QR code is being produced.
     */
    public ProgressDialog myDialog = null;
    /**
     * Static, so every instance of this fragment shares one flag; start_scan sets it and onStop
     * reads it and resets it.
     */
    static boolean is_callback;

    /**
     * Text of the latest accepted scan; the live callback uses it to drop repeats of the same
     * code.
     */
    private String lastText;
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Receives results from the embedded preview's continuous decoding, which can report the same
     * code on many consecutive frames.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // For example, a QR code held steady in front of the camera decodes frame after frame,
            // but only the first result differs from lastText, so callbackWork runs once until a
            // different code appears or set_clear empties lastText.
            if (result.getText() == null || result.getText().equals(lastText)) {
                // Prevent duplicate scans
                return;
            }
            callbackWork(result.getText());

            // Shows the frame that decoded, with the detected points marked in yellow.
            ImageView imageView = this_view.findViewById(R.id.barcodePreview);
            imageView.setImageBitmap(result.getBitmapWithResultPoints(Color.YELLOW));
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    View this_view;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so the callback, set_ad and set_qrcode_img can look up views after this method
        // returns.
        this_view = view;

        static_var.o_fragment_name = TAG;
        Log.d(TAG, "Log.d " + "onViewCreated");

        // The hosting activity serves as the context for analytics, dialogs, toasts and the
        // history database.
        this_context = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this_context);

        // This instance is later used by callbackWork for the system date stored with each scan.
        my_var = new static_var();
        my_var.set_init(this_context);

        /* initialize view/ad */
        set_view(view);// set up views
        set_ad();// google ad

        /* camera permission */
        loadPermissionsCamera();

        // Must follow set_view, because it writes txt_code and edt_code and may render a QR code
        // at once.
        setPType();

        txt_msg.setText(getString(R.string.old_ver_msg));

    }


    @Override
    public void onPause() {
        super.onPause();
        // Releases the preview camera while the fragment is in the background; onResume restarts
        // it.
        barcodeView.pause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
        // Re-evaluates the SMS button from txt_code, for example after returning from the scanner
        // activity.
        sms_check();
    }

    @Override
    public void onStop() {
        // A stop caused by start_scan opening the scanner activity keeps the result on screen; any
        // other stop, such as leaving the app, wipes it. The flag is reset either way, so only
        // that single stop is spared.
        if (!is_callback) set_clear();
        is_callback = false;
        super.onStop();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clear the scan results
     */
    void set_clear() {
        // Emptying lastText lets the live preview accept the same code again.
        lastText = "";
        txt_code.setText("");
        txt_msg.setText("");
        edt_code.setText("");
        btn_sms.setVisibility(View.GONE);
    }

    /**
     * Set up views
     */
    void set_view(View view) {
        /* setting Zxing */
        barcodeView = view.findViewById(R.id.barcode_scanner);
        // Every frame decoded while the view is resumed is sent to callback.
        barcodeView.decodeContinuous(callback);
        beepManager = new BeepManager(getActivity());

        /* setting click event */
        Button btn_edit = view.findViewById(R.id.btn_edit);
        Button btn_scan = view.findViewById(R.id.btn_scan);
        Button btn_copy = view.findViewById(R.id.btn_copy);
        Button btn_share = view.findViewById(R.id.btn_share);
        Button btn_qrcode = view.findViewById(R.id.btn_qrcode);

        btn_ver_new = view.findViewById(R.id.btn_ver_new);
        btn_sms = view.findViewById(R.id.btn_sms);




        /* initialize widgets */
        txt_code = view.findViewById(R.id.txt_code);
        txt_msg = view.findViewById(R.id.txt_msg);
        edt_code = view.findViewById(R.id.edt_code);
        edt_code.setVisibility(View.GONE);

        /* responsive icon size */
        ViewGroup.LayoutParams par = btn_edit.getLayoutParams();
        // Each of the three buttons is made square, using the shared icon height from static_var
        // for both sides.
        par.height = static_var.m_icon_height;
        par.width = static_var.m_icon_height;
        btn_edit.setLayoutParams(par);

        par = btn_share.getLayoutParams();
        par.height = static_var.m_icon_height;
        par.width = static_var.m_icon_height;
        btn_share.setLayoutParams(par);

        par = btn_copy.getLayoutParams();
        par.height = static_var.m_icon_height;
        par.width = static_var.m_icon_height;
        btn_copy.setLayoutParams(par);


        /* flash button */
        Button btn_flash = view.findViewById(R.id.btn_flash);
        btn_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // is_flash records only this button's toggles; the switch below turns the torch on
                // or off without updating it.
                if (is_flash) {
                    /* torch off */
                    barcodeView.setTorchOff();
                    is_flash = false;
                    btn_flash.setBackgroundResource(R.drawable.flash_off);
                } else {
                    /* torch on */
                    barcodeView.setTorchOn();
                    is_flash = true;
                    btn_flash.setBackgroundResource(R.drawable.flash_on);
                }
            }
        });

        /* flash switch */
        Switch simpleSwitch = view.findViewById(R.id.simpleSwitch);
        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    barcodeView.setTorchOn();
                } else {
                    barcodeView.setTorchOff();
                }
            }
        });


        /* update to the new version */
        btn_ver_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });

        /* edit text */
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_code.setVisibility(View.VISIBLE);
                txt_code.setVisibility(View.GONE);
                // The banner layout is hidden here and in set_qrcode_img, and this class never
                // makes it visible again.
                lay_ad.setVisibility(View.GONE);
            }
        });

        /* scan: opens the scanner UI */
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set by loadPermissionsCamera or onRequestPermissionsResult; while it
                // is false, a tap shows a toast and requests the permission again instead of
                // scanning.
                if (static_var.scan_camera_permission) {
                    start_scan();
                } else {
                    Toast.makeText(this_context,
                            getString(R.string.no_camera_permission), Toast.LENGTH_SHORT).show();
                    loadPermissionsCamera();
                }
            }
        });

        /* copy text */
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_copy();
            }
        });

        /* share */
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the editable copy, which callbackWork and setPType keep equal to txt_code
                // until the user edits it; empty text only shows a toast.
                String textV = edt_code.getText().toString();
                if (null != textV && !"".equals(textV)) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, edt_code.getText().toString());
                    share.setType("text/plain");
                    startActivity(Intent.createChooser(share, "\u5206\u4eab:QRCode"));
                } else {
                    Toast.makeText(this_context,
                            getString(R.string.qrcode_img_null), Toast.LENGTH_SHORT).show();
                }
            }
        });

        /* generate QR code image */
        btn_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textV = edt_code.getText().toString();
                // genQRCode itself rejects empty text with a toast.
                genQRCode(textV);
            }
        });

        btn_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = txt_code.getText().toString();
                // sms_check both refreshes the button and guards the split: it returns true only
                // when the text starts with "SMSTO:" or "smsto:", so the split below always gives
                // at least two parts.
                if (sms_check()) {
                    // SMSTO:number:message, the message may contain ':' or be missing
                    String ay[] = str.split(":", 3);
                    // With a limit of 3, "SMSTO:123:see you:8pm" splits into "SMSTO", "123" and
                    // "see you:8pm", so colons in the body survive; "SMSTO:123" gives two parts
                    // and no body extra.
                    Uri uri = Uri.parse("smsto:" + ay[1]);
                    Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                    if (ay.length > 2) {
                        i.putExtra("sms_body", ay[2]);
                    }
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The intent starts only when some app handles smsto: URIs; otherwise the tap
                    // does nothing.
                    if (i.resolveActivity(this_context.getPackageManager()) != null) {
                        this_context.startActivity(i);
                    }
                }
            }
        });


    }

    /**
     * Open the store page to update the app
     */
    void update() {
        // Both values come from resources: the first is tried as a store URI, and the second is
        // the web fallback.
        String GP_uri = this_context.getString(R.string.GP_uri);
        String GP_url = this_context.getString(R.string.GP_url);

        Uri uri = Uri.parse(GP_uri);
        Intent GoogleMarketIntent = new Intent(Intent.ACTION_VIEW, uri);

        PackageManager manager = this_context.getPackageManager();
        // An empty list means no installed app can open the store URI, so the web URL is opened
        // instead.
        List<ResolveInfo> info = manager.queryIntentActivities(GoogleMarketIntent, PackageManager.MATCH_DEFAULT_ONLY);

        //check exist GP
        if (info.size() > 0) {
            this_context.startActivity(GoogleMarketIntent);
        } else {
            uri = Uri.parse(GP_url);
            GoogleMarketIntent = new Intent(Intent.ACTION_VIEW, uri);
            this_context.startActivity(GoogleMarketIntent);
        }
    }

    /**
     * Check whether the content is an SMS
     */
    boolean sms_check() {
        String str = txt_code.getText().toString();

        // Hidden first, so that every call leaves the button matching the current text.
        btn_sms.setVisibility(View.GONE);
        if (null != str && !"".equals(str)
                && (str.contains("SMSTO:") || str.contains("smsto:"))) {
            // For "SMSTO:123:hi" the button shows and true is returned. "note SMSTO:123" contains
            // the marker, but not at index 0, so it returns false. Mixed case such as "SmsTo:"
            // matches neither branch.
            if (str.contains("SMSTO:") && str.indexOf("SMSTO") == 0) {
                btn_sms.setVisibility(View.VISIBLE);
                return true;
            } else if (str.contains("smsto:") && str.indexOf("smsto") == 0) {
                btn_sms.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    // banner ad
    void set_ad() {
        // This assignment is the only place lay_ad is set, so set_ad must run before the edit
        // button or set_qrcode_img touch it.
        lay_ad = this_view.findViewById(R.id.lay_ad);

        adView = new AdView(this_context);
        adView.setAdUnitId(getString(R.string.admob_id_ba));
        lay_ad.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        // The size is assigned before loadAd, because the ads library needs a size before a
        // request is loaded.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent pixels; for example, 1080 px at density 2.625
        // gives 411.4, truncated to 411 dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this_context, adWidth);
    }

    /* =========== zxing.android scanner integration start =========== */

    void start_scan() {


        // Marks the onStop that the scanner activity is about to cause.
        is_callback = true;
        if (imgView != null) {
            imgView.setImageBitmap(null);
        }

        edt_code.setVisibility(View.GONE);
        txt_code.setVisibility(View.VISIBLE);

        // Opens a separate scanner activity bound to this fragment; its result comes back through
        // onActivityResult.
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.setOrientationLocked(false);// false: follow the sensor / true: locked
        integrator.initiateScan();
    }

    /**
     * Generate a QR code on launch when requested by the intent
     */
    void setPType() {
        // The extras belong to the activity's launching intent, so this runs again on each view
        // creation while that intent stays the same.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("pType") && bundle.containsKey("msg")) {
                String pType = bundle.getString("pType");
                String msg = bundle.getString("msg");

                // Only "generateQR" is handled here; MainActivity reads the same pType extra for
                // its own values.
                if (pType.equals("generateQR")) {
                    txt_code.setText(msg);
                    edt_code.setText(msg);
                    genQRCode(msg);
                }
            }
        }
    }

    /**
     * Generate a QR code
     */
    void genQRCode(String textV) {
        if (null != textV && !"".equals(textV)) {
            // A modal, indeterminate dialog; its handle is kept in myDialog.
            myDialog = ProgressDialog.show(this_context,
                    getString(R.string.qrcode_creating),
                    getString(R.string.please_wait), true);
            thread QRCode_Thread = new thread(this_context);
            // Hands the text and this fragment to the thread helper, which produces the QR code.
            QRCode_Thread.get_qrcode(this, textV);
        } else {
            Toast.makeText(this_context, getString(R.string.qrcode_img_null), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Render the QR code bitmap into img_code
     */
    public void set_qrcode_img(String s) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int WIDTH = dm.widthPixels;

        double rate = 0.8;// size relative to the screen width
        // For example, a 1080 px wide screen gives an 864 px square image.
        int img_size = (int) (WIDTH * rate);

        Map<EncodeHintType, Object> hst = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // Encodes the text as UTF-8, so non-ASCII text survives.
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatWriter writer = new MultiFormatWriter(); // 1D/2D barcode writer
        try {
            // Level M is the medium QR error-correction level, which can recover about 15% of
            // damaged codewords.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M); // error correction level
            /* content, format, width, height, hints */
            BitMatrix bitMatrix = writer.encode(s, BarcodeFormat.QR_CODE, img_size, img_size, hst);
            Bitmap bmap = Bitmap.createBitmap(img_size, img_size, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < img_size; y++) {
                for (int x = 0; x < img_size; x++) {
                    // One setPixel call per pixel; at 864 px that is 746,496 calls on the calling
                    // thread.
                    bmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            imgView = this_view.findViewById(R.id.img_code);
            imgView.setImageBitmap(bmap);

            lay_ad.setVisibility(View.GONE);

        } catch (WriterException e) {
            e.printStackTrace();
            // An encoding failure shows only a toast; this method does not close the progress
            // dialog.
            Toast.makeText(this_context, getString(R.string.qrcode_img_fail), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Copy to clipboard
     */
    public void set_copy() {
        ClipboardManager myClipboard = (ClipboardManager) this_context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies edt_code's current text, including any user edits, under the label "Text".
        ClipData myClip = ClipData.newPlainText("Text", edt_code.getText());
        myClipboard.setPrimaryClip(myClip);
    }

    // detect the content type (URL, SMS, WIFI)
    private void txtTypeCheck(String str) {
        if (null != str && !"".equals(str) && str.length() > 7) {
            if (str.contains("http://") || str.contains("https://")) {
                if (str.indexOf("http") == 0) {
                    new static_alert(this_context).get_AlertDialog(getString(R.string.web), str);
                }
            }
            // Updates the SMS button for the new text before the SMS dialog below is considered.
            sms_check();
            if (str.contains("SMSTO:") || str.contains("smsto:")) {
                // Both prefixes open the same SMS dialog, and at most one of them can sit at index
                // 0.
                if (str.indexOf("SMSTO") == 0) {
                    new static_alert(this_context).get_AlertDialog_sms(getString(R.string.sms), str);
                }
                if (str.indexOf("smsto") == 0) {
                    new static_alert(this_context).get_AlertDialog_sms(getString(R.string.sms), str);
                }
            }

            if (str.contains("WIFI:") || str.contains("wifi:")) {
                // Only text that starts with uppercase "WIFI:" opens the Wi-Fi dialog; lowercase
                // "wifi:" passes the outer check but not this one.
                if (str.indexOf("WIFI:") == 0) {
                    new static_alert(this_context).get_AlertDialog_wifi("wifi\u8a2d\u5b9a", str);
                }
            }
        }
    }

    /**
     * Check for camera permissions.
     */
    private void loadPermissionsCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionResult = ActivityCompat.checkSelfPermission(
                    this_context, Manifest.permission.CAMERA);
            // Any result other than denied counts as granted. Otherwise the system dialog is
            // requested, and its outcome arrives in onRequestPermissionsResult.
            if (permissionResult != PackageManager.PERMISSION_DENIED) {
                static_var.scan_camera_permission = true;
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA_CODE);
            }
        } else {
            // Before Android 6.0, permissions are granted at install time, so the flag is set
            // directly.
            static_var.scan_camera_permission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        // An empty grantResults, as from an interrupted request, is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            static_var.scan_camera_permission = true;

            Toast.makeText(this_context, "Success", Toast.LENGTH_SHORT).show();
            txt_msg.setText("");
        } else {
            static_var.scan_camera_permission = false;

            Toast.makeText(this_context, "Failure", Toast.LENGTH_SHORT).show();
            txt_msg.setText(getString(R.string.no_camera_permission));


            // After a denial, the user is offered the app's system settings page, where the
            // permission can be granted by hand.
            AlertDialog.Builder builder = new AlertDialog.Builder(this_context);
            builder.setTitle(getString(R.string.need_camera_permission));

            builder.setPositiveButton(getString(R.string.ok_grant), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", "tw.telvotix.qrcode", null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // Any exception from showing the dialog is only printed.
            try {
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that IntentIntegrator did not issue,
        // and getContents is null when the scan was cancelled; neither case changes the screen.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (result != null) {
            if (result.getContents() != null) {
                // Results from the scanner activity take the same route as those from the live
                // preview.
                callbackWork(result.getContents());
            }
        }
    }


    /**
     * After a scan, show the result and save it to history
     */
    void callbackWork(String result) {
        // Setting lastText here also stops the live preview from handling this code again.
        lastText = result;
        beepManager.playBeepSoundAndVibrate();

        txt_code.setText(result);
        edt_code.setText(result);

        txtTypeCheck(result);

        // Removes any previously generated QR image, so it does not stay next to the new scan
        // text.
        if (imgView != null) {
            imgView.setImageBitmap(null);
        }

        // Builds a one-entry record tagged "scan" with the current system date and writes it
        // through static_db.
        c_ay_object db_ay = new c_ay_object(1);
        db_ay.content_ay[0] = result;
        db_ay.ptype_ay[0] = "scan";
        db_ay.sys_date_ay[0] = my_var.get_sys_date();

        static_db db_handler = new static_db(this_context);
        db_handler.save_list(db_ay);
    }
    /* =========== end zxing/android setting =========== */

}
