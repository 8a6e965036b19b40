package com.bramerel.vault.video.hidden.hiddencamera;

import android.content.Context;

/**
 * What HiddenCameraActivity captures with: which camera, the picture size, the file format and the
 * rotation applied to the picture.
 */
public class CameraConfig {

    /**
     * A picture size from the middle of those the camera supports.
     */
    public static final int RESOLUTION_MEDIUM = 7895;
    public static final int FORMAT_JPEG = 849;

    private int facing;
    private int resolution;
    private int imageFormat;
    private int imageRotation;

    public Builder getBuilder(Context context) {
        return new Builder();
    }

    int getFacing() {
        return facing;
    }

    int getResolution() {
        return resolution;
    }

    int getImageFormat() {
        return imageFormat;
    }

    int getImageRotation() {
        return imageRotation;
    }

    public class Builder {

        /**
         * One of Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1).
         */
        public Builder setCameraFacing(int cameraFacing) {
            facing = cameraFacing;
            return this;
        }

        public Builder setCameraResolution(int cameraResolution) {
            resolution = cameraResolution;
            return this;
        }

        public Builder setImageFormat(int format) {
            imageFormat = format;
            return this;
        }

        /**
         * Degrees clockwise: 0, 90, 180 or 270.
         */
        public Builder setImageRotation(int rotation) {
            imageRotation = rotation;
            return this;
        }

        public CameraConfig build() {
            return CameraConfig.this;
        }
    }
}
