/*
 * Drives a camera preview and zxing decoding for one CodeScannerView: a caller sets camera,
 * formats, flash, focus, mode and callbacks, then calls startPreview and later releaseResources.
 * The camera opens in startPreview, but the preview can only run once the view's surface exists,
 * so previewRequested and surfaceReady together decide when surfaceCreated restarts it. Frames
 * reach onPreviewFrame, which decodes only while decoding is set.
 */
package com.iot.codescanner;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the camera preview inside a CodeScannerView and decodes its frames with zxing. Each frame
 * is the camera's NV21 preview image, whose first width x height bytes are the luminance that
 * zxing reads. A decoded code goes to the DecodeCallback; a camera that cannot be used goes to the
 * ErrorCallback.
 */
@SuppressWarnings("deprecation")
public final class CodeScanner implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final int CAMERA_BACK = -1;
    public static final int CAMERA_FRONT = -2;

    public static final List<BarcodeFormat> ALL_FORMATS =
            Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));
    public static final List<BarcodeFormat> ONE_DIMENSIONAL_FORMATS = Collections.unmodifiableList(Arrays.asList(
            BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
            BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.UPC_EAN_EXTENSION));
    public static final List<BarcodeFormat> TWO_DIMENSIONAL_FORMATS = Collections.unmodifiableList(Arrays.asList(
            BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.MAXICODE, BarcodeFormat.PDF_417,
            BarcodeFormat.QR_CODE));

    private final Activity activity;
    private final SurfaceHolder surfaceHolder;
    private final MultiFormatReader reader = new MultiFormatReader();
    private int cameraSide = CAMERA_BACK;
    private boolean flashEnabled = false;
    private boolean autoFocusEnabled = true;
    private AutoFocusMode autoFocusMode = AutoFocusMode.SAFE;
    private ScanMode scanMode = ScanMode.SINGLE;
    private DecodeCallback decodeCallback;
    private ErrorCallback errorCallback;

    private Camera camera;
    private boolean surfaceReady = false;
    private boolean previewRequested = false;
    private boolean decoding = false;

    /**
     * Registers for surface events before the surface exists, and installs hints for all formats
     * so decoding works without a setFormats call.
     */
    public CodeScanner(Activity activity, CodeScannerView scannerView) {
        this.activity = activity;
        this.surfaceHolder = scannerView.getPreviewView().getHolder();
        surfaceHolder.addCallback(this);
        setFormats(ALL_FORMATS);
    }

    /** CAMERA_BACK (-1) or CAMERA_FRONT (-2). */
    public void setCamera(int cameraSide) {
        this.cameraSide = cameraSide;
    }

    /**
     * Replaces the reader's whole hint map with a copy of the given list, so later changes to the
     * caller's list do not reach the reader.
     */
    public void setFormats(List<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<>(formats));
        reader.setHints(hints);
    }

    /**
     * Camera side, flash and focus settings are read only when startPreview opens the camera, so
     * changing them while a camera is open takes effect only after releaseResources and the next
     * startPreview.
     */
    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        this.autoFocusEnabled = autoFocusEnabled;
    }

    public void setAutoFocusMode(AutoFocusMode autoFocusMode) {
        this.autoFocusMode = autoFocusMode;
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /** Opens the camera (once the preview surface exists) and decodes frames again. */
    public void startPreview() {
        // Set first so that a surface created later restarts the preview through surfaceCreated;
        // releaseResources clears it again.
        previewRequested = true;
        try {
            // An already open camera is reused, for example when surfaceCreated calls back after
            // an earlier call opened the camera without a surface.
            if (camera == null) {
                camera = Camera.open(findCameraId());
                configure();
            }
            if (surfaceReady) {
                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallback(this);
                camera.startPreview();
                decoding = true;
                if (autoFocusEnabled && autoFocusMode == AutoFocusMode.SAFE) {
                    camera.autoFocus(null);
                }
            }
        } catch (Exception e) {
            // Any Exception from opening, configuring or starting frees the camera and clears
            // previewRequested, so surfaceCreated does not retry until startPreview is called
            // again.
            releaseResources();
            if (errorCallback != null) {
                errorCallback.onError(e);
            }
        }
    }

    /** Stops the preview and frees the camera. */
    public void releaseResources() {
        previewRequested = false;
        decoding = false;
        if (camera != null) {
            // The finally block releases the camera even if stopPreview throws, and nulling the
            // field makes the next startPreview open a fresh camera.
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } finally {
                camera.release();
                camera = null;
            }
        }
    }

    private int findCameraId() {
        // Any value other than CAMERA_FRONT selects the back camera; the first camera reporting
        // that facing is chosen, e.g. with camera 0 facing back and camera 1 facing front,
        // CAMERA_FRONT gives id 1.
        int facing = cameraSide == CAMERA_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        throw new CodeScannerException("No " + (cameraSide == CAMERA_FRONT ? "front" : "back") + " camera available");
    }

    private void configure() {
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Focus and flash modes are set only when the camera lists them as supported; otherwise
        // the camera keeps its own default for that setting.
        if (autoFocusEnabled && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null) {
            String flashMode = flashEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (flashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
            }
        }
        camera.setParameters(parameters);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped while decoding is off, which in SINGLE mode lasts from the first
        // decoded code until startPreview runs again.
        if (!decoding || data == null || decodeCallback == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result;
        try {
            // Reads the whole preview with no cropping or mirroring: for a 640 x 480 preview,
            // zxing takes the first 307200 bytes as luminance.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // A frame with no readable code is skipped without any callback, and the next frame is
            // tried.
            return;
        } finally {
            // Clears the reader's state after each attempt, whether or not a code was found, so
            // decodeWithState starts fresh on the next frame.
            reader.reset();
        }
        if (scanMode == ScanMode.SINGLE) {
            decoding = false;
        }
        decodeCallback.onDecoded(result);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (previewRequested) {
            // Posts startPreview to the UI thread when a preview was requested before the surface
            // existed.
            activity.runOnUiThread(this::startPreview);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open and previewRequested stays set, so a new surface resumes the
        // preview through surfaceCreated.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
