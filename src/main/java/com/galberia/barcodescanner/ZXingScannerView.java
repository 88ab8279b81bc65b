/*
 * Shows a camera preview in a child SurfaceView and tries to decode a barcode from each preview
 * frame with one reused ZXing reader. startCamera opens the camera and stopCamera releases it; the
 * surface callback attaches the preview display if the surface appears after the camera was
 * opened. When a frame decodes, the preview callback is cleared so later frames are not decoded,
 * and the result is posted to the main thread for the ResultHandler. Calling startCamera again
 * resumes scanning.
 */
package com.galberia.barcodescanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * The camera preview of the scan screen. Each preview frame (NV21) is decoded with ZXing; the first
 * code found goes to the result handler on the main thread, and decoding stops until the camera is
 * started again.
 */
public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final SurfaceView preview;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null whenever no camera is held; the frame and surface callbacks both check it.
     */
    private Camera camera;
    private ResultHandler resultHandler;

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** Opens the back camera and starts decoding its preview; throws when the camera is refused. */
    public void startCamera(Context context) {
        // Releases any camera already held, so calling this again after a result restarts scanning
        // on a fresh camera.
        stopCamera();
        camera = Camera.open();
        // Camera.open returns null on a device with no back-facing camera.
        if (camera == null) {
            throw new RuntimeException("No camera available");
        }
        try {
            camera.setPreviewDisplay(preview.getHolder());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // Frames that arrive after stopCamera has cleared the field are ignored.
        if (camera == null || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The whole frame is the crop; for a 640x480 preview only the first 307200 bytes, the
            // NV21 luminance plane, are read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Clearing the callback before posting stops further decoding, so the handler gets one
            // result for each startCamera.
            camera.setPreviewCallback(null);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (resultHandler != null) {
                        resultHandler.handleResult(result);
                    }
                }
            });
        } catch (NotFoundException | IllegalArgumentException e) {
            // No code in this frame: wait for the next one.
        } finally {
            // Runs after success and after failure alike, so decodeWithState starts clean on the
            // next frame.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                // Attaches the preview to a surface created after startCamera; if that fails, the
                // camera is released.
                camera.setPreviewDisplay(holder);
            } catch (java.io.IOException e) {
                stopCamera();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
