// Stand-in for ML Kit InputImage: holds a camera frame (android.media.Image) and its rotation.
package com.google.mlkit.vision.common;

import android.media.Image;

public final class InputImage {

    private final Image mediaImage;
    private final int rotationDegrees;

    private InputImage(Image mediaImage, int rotationDegrees) {
        this.mediaImage = mediaImage;
        this.rotationDegrees = rotationDegrees;
    }

    /** Wraps the frame; the rotation must be 0, 90, 180 or 270 degrees. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        if (image == null) {
            throw new IllegalArgumentException("image is null");
        }
        if (rotationDegrees != 0 && rotationDegrees != 90 && rotationDegrees != 180 && rotationDegrees != 270) {
            throw new IllegalArgumentException("rotation must be 0, 90, 180 or 270: " + rotationDegrees);
        }
        return new InputImage(image, rotationDegrees);
    }

    /** Width of the frame as captured (before rotation). */
    public int getWidth() {
        return mediaImage.getWidth();
    }

    /** Height of the frame as captured (before rotation). */
    public int getHeight() {
        return mediaImage.getHeight();
    }

    public Image getMediaImage() {
        return mediaImage;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
