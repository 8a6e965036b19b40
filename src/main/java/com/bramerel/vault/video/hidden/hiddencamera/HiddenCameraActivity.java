package com.bramerel.vault.video.hidden.hiddencamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.bramerel.vault.video.hidden.util.ConstantsVar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Takes pictures without showing a preview: the camera draws its preview into an off-screen
 * texture. Pictures are written into ConstantsVar.getHiddenCameraCaptureDirName().
 */
@SuppressWarnings("deprecation")
public abstract class HiddenCameraActivity extends AppCompatActivity {

    /**
     * The device has no camera of the configured facing.
     */
    public static final int ERROR_DOES_NOT_HAVE_CAMERA = 8722;

    private Camera camera;
    private CameraConfig cameraConfig;
    private SurfaceTexture previewTexture;

    public abstract void onImageCapture(@NonNull File imageFile);

    public abstract void onCameraError(int errorCode);

    protected void startCamera(CameraConfig config) {
        cameraConfig = config;
        stopCamera();
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == config.getFacing()) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            onCameraError(ERROR_DOES_NOT_HAVE_CAMERA);
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            if (config.getResolution() == CameraConfig.RESOLUTION_MEDIUM && sizes != null && !sizes.isEmpty()) {
                Camera.Size size = sizes.get(sizes.size() / 2);
                parameters.setPictureSize(size.width, size.height);
            }
            if (config.getImageFormat() == CameraConfig.FORMAT_JPEG) {
                parameters.setPictureFormat(ImageFormat.JPEG);
            }
            camera.setParameters(parameters);
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            stopCamera();
            onCameraError(ERROR_DOES_NOT_HAVE_CAMERA);
        }
    }

    /**
     * Captures one picture, turns it by the configured rotation, saves it as a JPEG named by the
     * time and hands the file to onImageCapture. Does nothing while no camera is open.
     */
    public void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix matrix = new Matrix();
                matrix.postRotate(cameraConfig.getImageRotation());
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                File dir = ConstantsVar.getHiddenCameraCaptureDirName();
                dir.mkdirs();
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                if (camera != null) {
                    camera.startPreview();
                }
                onImageCapture(file);
            }
        });
    }

    private void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCamera();
    }
}
