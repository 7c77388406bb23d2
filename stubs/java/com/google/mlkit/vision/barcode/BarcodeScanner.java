// Stand-in for ML Kit BarcodeScanner: decodes the frame's luminance (Y plane) with ZXing.
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanner {

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    BarcodeScanner(BarcodeScannerOptions options) {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, toZxingFormats(options.getFormats()));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Byte segments without an ECI then come back in the text byte for byte (see rawBytes).
        hints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
    }

    /**
     * Decodes at most one code, synchronously, and returns an already finished task: a list with
     * the code, an empty list when none is found, or a failure when the frame cannot be read.
     */
    public Task<List<Barcode>> process(InputImage inputImage) {
        try {
            return Tasks.forResult(decode(inputImage));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private List<Barcode> decode(InputImage inputImage) {
        Image image = inputImage.getMediaImage();
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] luminance = readLuminance(image, width, height);

        int rotation = inputImage.getRotationDegrees();
        if (rotation != 0) {
            luminance = rotate(luminance, width, height, rotation);
            if (rotation != 180) {
                int t = width;
                width = height;
                height = t;
            }
        }

        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result;
        try {
            result = new MultiFormatReader().decode(bitmap, hints);
        } catch (ReaderException e) {
            return Collections.emptyList();
        }
        List<Barcode> barcodes = new ArrayList<>();
        barcodes.add(new Barcode(rawBytes(result), boundingBox(result.getResultPoints())));
        return barcodes;
    }

    /** Copies the Y plane into a tightly packed width*height array, honouring row and pixel stride. */
    private static byte[] readLuminance(Image image, int width, int height) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        int base = buffer.position();
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            int rowStart = base + y * rowStride;
            if (pixelStride == 1) {
                ByteBuffer row = buffer.duplicate();
                row.position(rowStart);
                row.get(out, y * width, width);
            } else {
                for (int x = 0; x < width; x++) {
                    out[y * width + x] = buffer.get(rowStart + x * pixelStride);
                }
            }
        }
        return out;
    }

    /** Turns the frame clockwise by the given degrees (90, 180 or 270), so it stands upright. */
    private static byte[] rotate(byte[] src, int width, int height, int degrees) {
        byte[] dst = new byte[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte v = src[y * width + x];
                if (degrees == 90) {
                    dst[x * height + (height - 1 - y)] = v;
                } else if (degrees == 180) {
                    dst[(height - 1 - y) * width + (width - 1 - x)] = v;
                } else {
                    dst[(width - 1 - x) * height + y] = v;
                }
            }
        }
        return dst;
    }

    /**
     * The payload bytes as encoded. With the ISO-8859-1 hint, a code without ECI gives text whose
     * Latin-1 bytes are exactly its encoded bytes (QR numeric, alphanumeric and byte parts alike;
     * 1D and PDF417 data too). When a QR ECI named another charset the text was decoded with it,
     * so the byte segments themselves are used; they are also used when they hold all the text.
     * Text with characters past Latin-1 and no byte segment (e.g. QR Kanji) gives its UTF-8 bytes.
     */
    private static byte[] rawBytes(Result result) {
        String text = result.getText() == null ? "" : result.getText();
        byte[] latin = isLatin1(text) ? text.getBytes(StandardCharsets.ISO_8859_1) : null;
        Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
        Object segments = metadata == null ? null : metadata.get(ResultMetadataType.BYTE_SEGMENTS);
        if (segments instanceof List && !((List<?>) segments).isEmpty()) {
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            for (Object segment : (List<?>) segments) {
                byte[] bytes = (byte[]) segment;
                joined.write(bytes, 0, bytes.length);
            }
            byte[] segmentBytes = joined.toByteArray();
            // Latin-1 text longer than the segments: other modes (e.g. numeric) were mixed in.
            return latin != null && latin.length > segmentBytes.length ? latin : segmentBytes;
        }
        return latin != null ? latin : text.getBytes(StandardCharsets.UTF_8);
    }

    private static boolean isLatin1(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0xFF) {
                return false;
            }
        }
        return true;
    }

    /** The smallest Rect holding all result points, or null when there are none. */
    private static Rect boundingBox(ResultPoint[] points) {
        if (points == null) {
            return null;
        }
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        boolean any = false;
        for (ResultPoint p : points) {
            if (p == null) {
                continue;
            }
            any = true;
            left = Math.min(left, p.getX());
            top = Math.min(top, p.getY());
            right = Math.max(right, p.getX());
            bottom = Math.max(bottom, p.getY());
        }
        if (!any) {
            return null;
        }
        return new Rect((int) Math.floor(left), (int) Math.floor(top),
                (int) Math.ceil(right), (int) Math.ceil(bottom));
    }

    private static List<BarcodeFormat> toZxingFormats(int formats) {
        List<BarcodeFormat> list = new ArrayList<>();
        if (formats == 0 || (formats & Barcode.FORMAT_CODE_128) != 0) list.add(BarcodeFormat.CODE_128);
        if (formats == 0 || (formats & Barcode.FORMAT_CODE_39) != 0) list.add(BarcodeFormat.CODE_39);
        if (formats == 0 || (formats & Barcode.FORMAT_CODE_93) != 0) list.add(BarcodeFormat.CODE_93);
        if (formats == 0 || (formats & Barcode.FORMAT_EAN_13) != 0) list.add(BarcodeFormat.EAN_13);
        if (formats == 0 || (formats & Barcode.FORMAT_EAN_8) != 0) list.add(BarcodeFormat.EAN_8);
        if (formats == 0 || (formats & Barcode.FORMAT_QR_CODE) != 0) list.add(BarcodeFormat.QR_CODE);
        if (formats == 0 || (formats & Barcode.FORMAT_UPC_A) != 0) list.add(BarcodeFormat.UPC_A);
        if (formats == 0 || (formats & Barcode.FORMAT_UPC_E) != 0) list.add(BarcodeFormat.UPC_E);
        if (formats == 0 || (formats & Barcode.FORMAT_PDF417) != 0) list.add(BarcodeFormat.PDF_417);
        return list;
    }
}
