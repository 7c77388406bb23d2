/*
 * Turns camera frames into barcode scans, shows the first barcode's decoded text in the activity
 * and outlines detected barcodes on an overlay view. processImageProxy stores per-frame scale
 * factors in fields, starts an asynchronous scan, and the success listener later reads those
 * fields through adjustBoundingRect to map boxes into view coordinates. Frames are released only
 * in the completion listener.
 */
package tw.telvotix.qrcode.kotlin

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log

import androidx.camera.core.ImageProxy

import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.common.InputImage

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

class BarcodeAnalyzer(private val context: Context) {

    val TAG = "BarcodeAnalyzer"
    private var scaleX = 1f
    private var scaleY = 1f

    private fun translateX(x: Float) = x * scaleX
    private fun translateY(y: Float) = y * scaleY

    internal fun adjustBoundingRect(rect: Rect) = RectF(
        translateX(rect.left.toFloat()),
        translateY(rect.top.toFloat()),
        translateX(rect.right.toFloat()),
        translateY(rect.bottom.toFloat() * 1.3f)
    )

    fun decodeAuto(bytes: ByteArray): String{
        val str = String(bytes, StandardCharsets.UTF_8)
        val bytes2 = str.toByteArray(StandardCharsets.UTF_8)
        // Bytes count as UTF-8 only if decoding and re-encoding returns the same bytes; invalid
        // UTF-8 turns into replacement characters, the round trip differs, and Big5 is used
        // instead.
        return if (bytes2.contentEquals(bytes)) str else String(bytes, Charset.forName("Big5"))
    }

    fun processImageProxy(cameraWidth: Float, cameraHeight: Float, mAct: MainActivity2, barcodeBoxView: BarcodeBoxView, barcodeScanner: BarcodeScanner, imageProxy: ImageProxy) {
        imageProxy.image?.let { image ->
            val inputImage = InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees)
            // Width is divided by the image height and height by its width, e.g. 1080 / 480 =
            // 2.25.
            scaleX = cameraWidth / inputImage.height
            scaleY = cameraHeight / inputImage.width

            val task = barcodeScanner.process(inputImage)
            task
                .addOnSuccessListener { barcodes ->
                    barcodes.getOrNull(0)?.rawBytes?.let {
                        // Only the first barcode's text is handled, and it is skipped while it
                        // matches lastText, so a code held in view is not announced again every
                        // frame.
                        if (it.toString(Charsets.UTF_8) != "" && decodeAuto(it) != mAct.lastText) {
                            mAct.binding.txtCode.setText(decodeAuto(it))
                            mAct.binding.edtCode.setText(decodeAuto(it))
                            mAct.txtTypeCheck(decodeAuto(it))
                            mAct.lastText = decodeAuto(it)
                            mAct.snd.play(mAct.snd_beep, 0.1f, 0.1f, 0, 0, 1f)
                            mAct.callbackWork(decodeAuto(it))
                        }
                    }
                    // Each box replaces the overlay's single rectangle, so the last barcode with a
                    // box is the one drawn.
                    if (barcodes.isNotEmpty()) {
                        for (barcode in barcodes) {
                            barcode.boundingBox?.let {
                                barcodeBoxView.setRect(adjustBoundingRect(it))
                            }
                        }

                    }
                }
                .addOnFailureListener {
                    Log.e(TAG, it.message ?: "")
                }
                .addOnCompleteListener {
                    // Closing here releases the frame whether scanning succeeded or failed.
                    imageProxy.image?.close()
                    imageProxy.close()
                }
        }
    }

}
