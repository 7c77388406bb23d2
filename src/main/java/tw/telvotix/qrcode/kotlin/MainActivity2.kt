/*
 * Runs a camera barcode-scanning screen that can also turn typed text into a QR code image.
 * onCreate sets up the ad, a full-screen overlay view, sound, analytics and the camera; once
 * camera permission is granted, bindCameraUseCases attaches a CameraX preview and an
 * image-analysis stream that hands each frame, with an ML Kit scanner and the overlay, to
 * BarcodeAnalyzer on a single background executor. Public methods such as callbackWork,
 * txtTypeCheck and sms_check save a result or offer web, SMS and Wi-Fi actions by prefix. Button
 * handlers read edtCode to copy, share or render a ZXing QR bitmap, and counters kept in fields
 * decide what alternate taps do.
 */
package tw.telvotix.qrcode.kotlin

import android.Manifest
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.util.EnumMap
import java.util.concurrent.Executors

import tw.telvotix.qrcode.MainActivity
import tw.telvotix.qrcode.R
import tw.telvotix.qrcode.c_ay_object
import tw.telvotix.qrcode.databinding.ActivityMain2Binding
import tw.telvotix.qrcode.static_alert
import tw.telvotix.qrcode.static_db
import tw.telvotix.qrcode.static_pre
import tw.telvotix.qrcode.static_var
import tw.telvotix.qrcode.thread

class MainActivity2 : AppCompatActivity() {
    lateinit var binding: ActivityMain2Binding
    private lateinit var camera: Camera
    /**
     * Compared in onRequestPermissionsResult to recognise the answer to the camera request made in
     * requestPermission.
     */
    private val CAMERA_PERMISSION_REQUEST_CODE = 1235
    private lateinit var barcodeBoxView: BarcodeBoxView
    val TAG = "MainActivity2"
    /**
     * Filled by set_init in onCreate, which must run before rank_int is read for the review check.
     */
    var my_var: static_var = static_var()
    /**
     * The activity itself, used wherever a Context is needed, including inside listener lambdas.
     */
    var this_context: MainActivity2 = this
    /**
     * Emptied by both set_clear and set_clear_lastText.
     */
    var lastText: String = ""
    /**
     * Parity drives btn_editAct: an even count shows the editor next, an odd count returns to the
     * text view.
     */
    var edtCodeCount = 0
    /**
     * Parity drives FlashLightAct: an even count turns the torch on next, an odd count turns it
     * off.
     */
    var flashCount = 0
    lateinit var snd: SoundPool
    /**
     * Sound ID returned by SoundPool.load in init_sound; stays 0 until then.
     */
    var snd_beep = 0
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    lateinit var manager: ReviewManager
    lateinit var mReviewInfo: ReviewInfo
    /**
     * One thread, so frames are analysed one at a time off the main thread; it is shut down in
     * onDestroy.
     */
    private val cameraExecutor = Executors.newSingleThreadExecutor()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before set_ad and the overlay run, because set_ad loads into
        // binding.adView.
        binding = ActivityMain2Binding.inflate(layoutInflater)
        setContentView(binding.root)
        set_ad()
        barcodeBoxView = BarcodeBoxView(this)
        // addContentView stacks the overlay over the whole inflated layout, matching the parent in
        // both directions.
        addContentView(barcodeBoxView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // With permission already granted the camera binds now; otherwise binding waits for a
        // grant in onRequestPermissionsResult.
        if (hasCameraPermission()) {
            bindCameraUseCases()
        } else {
            requestPermission()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) { //預覽畫面上方留出 actionBar 高度
            val tv = TypedValue()
            var actionBarSize = 0

            // If the attribute does not resolve, actionBarSize stays 0 and the preview gets no top
            // margin.
            if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            }
            val params = binding.cameraView.layoutParams as ViewGroup.MarginLayoutParams
            // Example: an action bar of 56dp at density 3 resolves to 168 px, and on API level 36
            // the margin becomes 84 px.
            if (Build.VERSION.SDK_INT == 36) actionBarSize /= 2
            params.topMargin = actionBarSize
            Log.v(TAG, "Log.d actionBarSize=${actionBarSize}")
            binding.cameraView.layoutParams = params
        }

        // snd is lateinit and released in onDestroy, so it has to be created here during every
        // onCreate.
        init_sound()
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this_context)
        my_var.set_init(this_context)
        setPType()
        static_pre(this_context).set_user_count()
        // Example with rank_int = 3: the modulus is 8, so user_count 4 to 7 gives remainders above
        // 3 and prompts, while 8 gives 0 and does not; is_rank true suppresses it.
        if ((static_var.user_count % (my_var.rank_int + 5) > my_var.rank_int) && (!static_var.is_rank)) {// 依使用次數提醒評分
            googlePlayReview()
        }
        thread(this_context).get_info2(this)
    }

    override fun onResume() {
        super.onResume()
        // Recomputes the SMS button from whatever txtCode holds each time the screen comes back.
        sms_check()
    }

    /**
     * Every stop clears the texts and hides the SMS button, but the generated QR image keeps its
     * visibility.
     */
    override fun onStop() {
        //清除狀態
        set_clear()
        super.onStop()
    }

    override fun onDestroy() {
        //釋放分析執行緒及音效
        cameraExecutor.shutdown()
        snd.release()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 連按兩次返回鍵離開程式
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, "再按一次返回鍵即可離開程式", Toast.LENGTH_SHORT).show()
            binding.imgCode.visibility = View.GONE
            binding.btnX.visibility = View.GONE
            // The first back press only arms is_exit; the next disarms it and finishes. Every
            // press shows the toast and hides the generated image, and back never reaches super.
            if (static_var.is_exit) {
                static_var.is_exit = false
                finish()
                return true
            }
            static_var.is_exit = true
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun hasCameraPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        val activity = this
        // grantResults can be empty when the request is interrupted, so its size is checked before
        // index 0 is read; only one permission is requested, so only the first entry matters.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            bindCameraUseCases()
        } else {
            Toast.makeText(this, "Camera permission required", Toast.LENGTH_LONG).show()
            // On denial the flag is cleared, txtMsg explains, and a dialog offers to open the
            // app's details screen in system settings.
            static_var.scan_camera_permission = false
            Toast.makeText(this_context, "Failure",
                          Toast.LENGTH_SHORT).show()

            binding.txtMsg.text = getString(R.string.no_camera_permission)

            val alertdialogbuilder = AlertDialog.Builder(this_context)
            alertdialogbuilder.setTitle(getString(R.string.need_camera_permission))
            alertdialogbuilder.setPositiveButton(getString(R.string.ok_grant)) { dialog, which ->
                val localIntent = Intent()
                localIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The details screen is opened for the package named in this literal.
                localIntent.data = Uri.fromParts("package", "tw.telvotix.qrcode", null)
                activity.startActivity(localIntent)
            }
            alertdialogbuilder.setNegativeButton(getString(R.string.cancel)) { dialog, which -> }
            // show is wrapped so an exception from it is printed rather than ending the activity.
            try {
                alertdialogbuilder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun bindCameraUseCases() {
        // The provider arrives asynchronously; the listener runs on the main executor, so reading
        // views and binding to the lifecycle happen on the main thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        val activity = this
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            // Preview
            val previewUseCase = Preview.Builder()
                    .build().apply {
                        setSurfaceProvider(binding.cameraView.surfaceProvider)
                    }

            //1. 指定要掃描的條碼格式
            val options = BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(
                            Barcode.FORMAT_CODE_128,
                            Barcode.FORMAT_CODE_39,
                            Barcode.FORMAT_CODE_93,
                            Barcode.FORMAT_EAN_8,
                            Barcode.FORMAT_EAN_13,
                            Barcode.FORMAT_QR_CODE,
                            Barcode.FORMAT_UPC_A,
                            Barcode.FORMAT_UPC_E,
                            Barcode.FORMAT_PDF417)
                    .build()
            //2. 依上述格式取得掃描器
            val scanner = BarcodeScanning.getClient(options)
            // Image Analysis
            val barcodeAnalyzerUseCase = ImageAnalysis.Builder()
                    .build().apply {
                        val barcodeAnalyzer = BarcodeAnalyzer(activity)
                        // The preview size is read once when the analyzer is built and reused for
                        // every frame; a later resize is not picked up, and before layout both
                        // values are 0.
                        val cameraWidth = binding.cameraView.width.toFloat()
                        val cameraHeight = binding.cameraView.height.toFloat()
                        // 第 1 步是创建一个运行分析器的单线程执行程序
                        setAnalyzer(cameraExecutor) { imageProxy ->
                            barcodeAnalyzer.processImageProxy(
                                    cameraWidth,
                                    cameraHeight,
                                    activity,
                                    barcodeBoxView,
                                    scanner,
                                    imageProxy
                            )
                        }
                    }
            // 默认使用后置摄像头
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            // bindToLifecycle ties the preview and analysis to this activity's lifecycle; if it
            // throws, camera stays uninitialised, which setFlashLight checks before use.
            try {
                // 将用例绑定到相机
                camera =
                        cameraProvider.bindToLifecycle(
                                activity, cameraSelector, previewUseCase, barcodeAnalyzerUseCase
                        )
            } catch (illegalStateException: IllegalStateException) {
                Log.e(TAG, illegalStateException.message ?: "")
            } catch (illegalArgumentException: IllegalArgumentException) {
                Log.e(TAG, illegalArgumentException.message ?: "")
            }
        }, ContextCompat.getMainExecutor(this))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.action_history -> {
                val i = Intent()
                i.setClass(this, MainActivity::class.java)
                val bundle = Bundle()
                // MainActivity receives pType "history" in its extras.
                bundle.putString("pType", "history")
                i.putExtras(bundle)
                startActivity(i)
                return true
            }
            R.id.action_other -> {
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(
                        this,
                        Uri.parse("https://apps.example/other.php?ref=qrcode")
                )
            }
            R.id.action_about -> {
                val builder = android.app.AlertDialog.Builder(this)
                builder.setMessage(my_var.get_about_str())
                builder.setNegativeButton(this_context.getString(R.string.cancel)) { dialog, which -> }
                // The update button is added only when the known store version code is higher than
                // the running one.
                if (static_var.ThisVersionCode < static_var.versionCode) {
                    val activity = this
                    builder.setPositiveButton(getString(R.string.update)) { dialog, which ->
                        val uri = Uri.parse(getString(R.string.GP_uri))
                        val i = Intent(Intent.ACTION_VIEW, uri)
                        // When no installed app can handle the store URI, a toast is shown instead
                        // of starting it.
                        if (i.resolveActivity(activity.packageManager) != null) {
                            activity.startActivity(i)
                        } else {
                            Toast.makeText(activity.this_context, "error!", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                builder.show()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Fills slot 0 of each array in a one-entry c_ay_object with the result, the type "scan" and
     * the current date, then hands it to static_db.save_list.
     */
    fun callbackWork(result: String) {
        //新增到資料庫
        val c_db_obj = c_ay_object(1)
        c_db_obj.content_ay[0] = result
        c_db_obj.ptype_ay[0] = "scan"
        c_db_obj.sys_date_ay[0] = my_var.get_sys_date()
        static_db(this_context).save_list(c_db_obj)
    }

    /**
     * Only ever reveals btn_ver_new; nothing here hides it again.
     */
    fun check_update() {
        //是否有新版本？？
        Log.v(TAG, "static_var.ThisVersionCode=${static_var.ThisVersionCode}" +
                " static_var.versionCode=${static_var.versionCode}")

        if (static_var.ThisVersionCode < static_var.versionCode) {
            findViewById<Button>(R.id.btn_ver_new).visibility = View.VISIBLE
        }
    }

    /**
     * The store URI is used first if any activity matches it; otherwise the GP_url address is
     * started without a resolve check.
     */
    fun update() {
        //跳到谷歌商店頁面
        val uri = Uri.parse(this_context.getString(R.string.GP_uri))
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        val pa = this_context.packageManager.queryIntentActivities(goToMarket,
                                                                   PackageManager.MATCH_DEFAULT_ONLY)
        if (pa.size > 0) {
            this_context.startActivity(goToMarket)
            return
        }

        val uri_Str = this_context.getString(R.string.GP_url)
        val uri2 = Uri.parse(uri_Str)
        val goToMarket2 = Intent(Intent.ACTION_VIEW, uri2)
        this_context.startActivity(goToMarket2)
    }

    fun init_sound() {
        // Up to 8 sounds may play at once; load returns the ID at once while decoding continues in
        // the background.
        snd = SoundPool.Builder()
                .setMaxStreams(8)
                .build()
        snd_beep = snd.load(this, R.raw.beep, 1)
    }

    private fun set_ad() {//載入廣告
        //view物件為<com.google.android.gms.ads.AdView> 此控制項
        MobileAds.initialize(this) {}
        binding.adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Null and empty text give the same toast; only non-empty text reaches set_qrcode_img.
     */
    fun genQRCode(msg: String?) {
        if (msg == null) {
            Toast.makeText(this_context, getString(R.string.qrcode_img_null), Toast.LENGTH_SHORT).show()
            return
        }
        if (msg == "") {
            Toast.makeText(this_context, getString(R.string.qrcode_img_null), Toast.LENGTH_SHORT).show()
            return
        }
        set_qrcode_img(msg)
    }

    fun setPType() {
        val b = intent.extras
        // Both "pType" and "msg" must be present in the extras, otherwise the intent is ignored.
        if ((b == null) || (!b.containsKey("pType")) || (!b.containsKey("msg"))) return
        val pType = b.getString("pType")
        val msg = b.getString("msg")
        // Only "generateQR" acts: the text goes into both views and is rendered as a QR image.
        if (pType == "generateQR") {
            binding.txtCode.text = msg
            binding.edtCode.setText(msg)
            genQRCode(msg)
        }
    }

    fun set_clear_lastText() {
        lastText = ""
    }

    fun set_clear() {
        //清除狀態
        lastText = ""
        binding.txtCode.text = ""
        binding.txtMsg.text = ""
        binding.edtCode.setText("")
        binding.btnSms.visibility = View.GONE
    }

    /**
     * Example: "SMSTO:123:hi" starts with SMSTO, so the button shows and true is returned; "note
     * smsto:1" contains the tag later on, so the button stays hidden and false is returned. Mixed
     * case such as "Smsto:" never matches.
     */
    fun sms_check(): Boolean {
        //檢查是否要顯示SMS傳送按鈕，回傳型態為SMS
        val str = binding.txtCode.text.toString()
        binding.btnSms.visibility = View.GONE
        if (str.isNotEmpty()) {
            if ((str.contains("SMSTO:")) || (str.contains("smsto:"))) {
                if ((str.contains("SMSTO:"))&&(str.indexOf("SMSTO") == 0)) {
                    binding.btnSms.visibility = View.VISIBLE
                    return true
                }
                if ((str.contains("smsto:"))&&(str.indexOf("smsto") == 0)) {
                    binding.btnSms.visibility = View.VISIBLE
                    return true
                }
            }
        }
        return false
    }

    fun txtTypeCheck(str: String?) { //判斷網址及網頁跳轉
        if ((str != null)&&("" != str)) {
            if (str.length > 7) {
                if ((str.contains("http://")) || (str.contains("https://"))) {
                    if (str.indexOf("http") == 0) {
                        //顯示訊息
                        static_alert(this_context).get_AlertDialog(getString(R.string.web), str, this)
                    }
                }

                sms_check()

                if (str.contains("SMSTO:") || (str.contains("smsto:"))) {
                    if (str.indexOf("SMSTO") == 0) {
                        static_alert(this_context).get_AlertDialog_sms(getString(R.string.sms), str, this)
                    }
                    if (str.indexOf("smsto") == 0) {
                        static_alert(this_context).get_AlertDialog_sms(getString(R.string.sms), str, this)
                    }
                }

                // Lowercase "wifi:" passes the contains test, but the dialog opens only for an
                // uppercase "WIFI:" at the start.
                if ((str.contains("WIFI:")) || (str.contains("wifi:"))) {
                    if (str.indexOf("WIFI:") == 0) {
                        static_alert(this_context).get_AlertDialog_wifi("wifi設定", str)
                    }
                }

            }
        }
    }

    /**
     * The review request completes asynchronously; on success the ReviewInfo is stored and
     * googlePlayReview2 launches the flow, while a failure is only logged.
     */
    fun googlePlayReview() {
        manager = ReviewManagerFactory.create(this_context)
        val request = manager.requestReviewFlow()
        val activity = this
        request.addOnCompleteListener { task: Task<ReviewInfo> ->
            when {
                task.isSuccessful -> {
                    // We can get the ReviewInfo object
                    Toast.makeText(activity, "開始評論!", Toast.LENGTH_SHORT).show()
                    mReviewInfo = task.result
                    googlePlayReview2()
                }
                else -> {
                    Log.v(TAG, "mReviewInfo error") //方便開發用
                }
            }
        }
    }

    /**
     * Relies on mReviewInfo having been set, which googlePlayReview does just before calling this.
     */
    fun googlePlayReview2() {//續googlePlayReview
        try {
            val flow = manager.launchReviewFlow(this, mReviewInfo)
            val activity = this

            // The listener fires however the flow ended, so is_rank is saved through static_pre
            // even if no review was written.
            flow.addOnCompleteListener {
                // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
                Toast.makeText(activity, "感謝您的評論!", Toast.LENGTH_SHORT).show()
                //存下參數表示已評分
                static_pre(activity.this_context).set_value_boolean("is_rank", true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.v(TAG, e.toString())
        }
    }

    fun setFlashLight(flag: Boolean) {
        // camera stays unset when permission was denied or binding failed.
        if (::camera.isInitialized && camera.cameraInfo.hasFlashUnit()) {
            camera.cameraControl.enableTorch(flag)
        }
    }

    /**
     * Copies edtCode's current text as plain text with the clip label "Text".
     */
    fun set_copy() {
        val cm: ClipboardManager = this_context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Text", binding.edtCode.text)
        cm.setPrimaryClip(clip)
    }

    /**
     * Renders a square bitmap whose side is 80% of the screen width, e.g. 1080 px wide gives 864 x
     * 864, with UTF-8 text and error-correction level M.
     */
    fun set_qrcode_img(msg: String) {
        //產生QRCODE的圖片
        binding.imgCode.visibility = View.VISIBLE
        binding.btnX.visibility = View.VISIBLE
        val dm = this.resources.displayMetrics
        val wp = dm.widthPixels //獲取屏幕寬
        val maxPixels = (wp * 0.8).toInt()

        val hintMap: MutableMap<EncodeHintType, Any> =
                EnumMap(EncodeHintType::class.java)
        hintMap[EncodeHintType.CHARACTER_SET] = "UTF-8"
        val multiFormatWriter = MultiFormatWriter()
        // imgCode and btnX are already visible at this point. If encoding fails, for example
        // because the text is too long for a QR code, both are hidden again and a toast says so.
        try {
            hintMap[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
            val bitMatrix =
                    multiFormatWriter.encode(msg, BarcodeFormat.QR_CODE, maxPixels, maxPixels, hintMap)
            val bitmap = Bitmap.createBitmap(maxPixels, maxPixels, Bitmap.Config.ARGB_8888)
            // Each pixel is set from the bit matrix, black for a set module and white otherwise,
            // so 864 x 864 means 746,496 setPixel calls on the calling thread.
            for (y in 0 until maxPixels) {
                for (x in 0 until maxPixels) {
                    bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
            // Raised translationZ draws the image above sibling views at the same elevation.
            binding.imgCode.translationZ = 10f
            binding.imgCode.visibility = View.VISIBLE
            binding.imgCode.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
            binding.imgCode.visibility = View.GONE
            binding.btnX.visibility = View.GONE
            Toast.makeText(this_context, getString(R.string.qrcode_img_fail), Toast.LENGTH_SHORT).show()
        }
    }

    fun btn_editAct(view: View) {
        // The first tap opens the editor; the next copies the edited text back into txtCode and
        // shows it again.
        if (edtCodeCount%2 == 0)  {
            binding.edtCode.visibility = View.VISIBLE
            binding.txtCode.visibility = View.GONE
        } else {
            binding.txtCode.text = binding.edtCode.text
            binding.edtCode.visibility = View.GONE
            binding.txtCode.visibility = View.VISIBLE
        }
        edtCodeCount++
    }

    fun FlashLightAct(view: View) {
        // The button image follows flashCount even on a device with no flash unit or no bound
        // camera, where setFlashLight does nothing.
        if (flashCount%2 == 0)  {
            setFlashLight(true)
            binding.TButton.setBackgroundResource(R.drawable.flash_on)
        } else {
            setFlashLight(false)
            binding.TButton.setBackgroundResource(R.drawable.flash_off)
        }
        flashCount++
    }

    fun btn_shareAct(view: View) {
        // Sharing goes through a system chooser and only when edtCode has text; otherwise the same
        // empty-text toast as genQRCode is shown.
        if (binding.edtCode.text.toString().isNotEmpty()) {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, binding.edtCode.text.toString())
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, "分享:QRCode")
            startActivity(shareIntent)
        } else {
            Toast.makeText(this_context, getString(R.string.qrcode_img_null), Toast.LENGTH_SHORT).show()
        }
    }

    fun btn_copyAct(view: View) {
        // Copies only when edtCode holds at least one character, confirming with a toast.
        if (binding.edtCode.text.length > 0) {
            set_copy()
            Toast.makeText(this, getString(R.string.btn_copy_msg), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this_context, getString(R.string.qrcode_img_null), Toast.LENGTH_SHORT).show()
        }
    }

    fun btn_qrcodeAct(view: View) {
        // Renders from edtCode's text, not from txtCode, so unsaved edits are included.
        if (binding.edtCode.text.length > 0) {
            set_qrcode_img(binding.edtCode.text.toString())
        } else {
            Toast.makeText(this_context, getString(R.string.qrcode_img_null), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides the QR image and its close button, as the back key also does.
     */
    fun btn_xAct(view: View) {
        binding.imgCode.visibility = View.GONE
        binding.btnX.visibility = View.GONE
    }

    fun btn_ver_newAct(view: View) {
        // Opens the store page through update, with the same URL fallback.
        update()
    }
}
