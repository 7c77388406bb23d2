// Stand-in for ML Kit Barcode: one decoded code, its payload bytes and bounding box.
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

public class Barcode {

    // ML Kit's public format flags.
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;

    private final byte[] rawBytes;
    private final Rect boundingBox;

    public Barcode(byte[] rawBytes, Rect boundingBox) {
        this.rawBytes = rawBytes;
        this.boundingBox = boundingBox;
    }

    /** The payload bytes as encoded in the code. */
    public byte[] getRawBytes() {
        return rawBytes;
    }

    /** Box around the code in the upright (rotated) frame, or null when unknown. */
    public Rect getBoundingBox() {
        return boundingBox;
    }
}
