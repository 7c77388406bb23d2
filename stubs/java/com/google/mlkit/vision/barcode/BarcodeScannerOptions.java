// Stand-in for ML Kit BarcodeScannerOptions: the set of barcode formats to look for.
package com.google.mlkit.vision.barcode;

public final class BarcodeScannerOptions {

    /** Bitwise OR of Barcode.FORMAT_* flags; 0 means every supported format. */
    private final int formats;

    private BarcodeScannerOptions(int formats) {
        this.formats = formats;
    }

    int getFormats() {
        return formats;
    }

    public static class Builder {

        private int formats;

        public Builder() {
        }

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int f : moreFormats) {
                formats |= f;
            }
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats);
        }
    }
}
