/*
 * Runs CaptureActivity under Robolectric. The first test starts it from the intent
 * CodeScannerUtils builds and raises its preview surface by hand. It then feeds one camera frame
 * drawn by frame at the reported preview size and expects the activity to finish with RESULT_OK
 * and the barcode text as SCAN_RESULT. The second test only creates the activity from a bare
 * intent and expects it to stay open.
 */
package com.iot.codescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Q8: the scanner screen decodes a camera frame and hands its text back as SCAN_RESULT. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CaptureActivityTest {

    @Test
    @SuppressWarnings("deprecation")
    public void decodedBarcodeIsReturnedAsScanResult() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera under id 0 before the scanner looks for one.
        ShadowCamera.addCameraInfo(0, back);

        Activity caller = Robolectric.setupActivity(Activity.class);
        CodeScannerUtils.startCodeScanner(caller, 100, 1, 0.75F, "ONE_D_MODE", true, false, AutoFocusMode.SAFE, -1, "Scan");
        // The intent that startCodeScanner started for a result is taken from the shadow and used
        // to build CaptureActivity, so it carries the extras set above.
        Intent scan = shadowOf(caller).getNextStartedActivityForResult().intent;

        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
        CaptureActivity capture = controller.get();
        SurfaceView preview = ((CodeScannerView) capture.findViewById(R.id.scannerView)).getPreviewView();
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(preview)).getFakeSurfaceHolder();
        // Each surface callback is called by hand, and the main looper is then idled so work
        // posted from them runs.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(capture.getMainLooper()).idle();

        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "codeScanner"), "camera");
        // The frame is built at the camera's own preview size so its dimensions match the preview.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("40012345", size.width, size.height));
        // Idling again lets the decoded result reach the activity before the checks.
        shadowOf(capture.getMainLooper()).idle();

        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("40012345", shadowOf(capture).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void startsInTheDefaultModeWhenTheIntentCarriesNoExtras() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)).create().get();
        assertFalse(capture.isFinishing());
    }

    /** An NV21 frame whose luminance shows the code as a black-on-white barcode. */
    private static byte[] frame(String text, int width, int height) {
        // The bars take three quarters of the width and a third of the height, centred. At 640 by
        // 480 they are requested as 480 by 160, and left and top use the size the writer actually
        // returned.
        BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width * 3 / 4, height / 3);
        // NV21 keeps the width*height luminance bytes first and half as many chroma bytes after
        // them, so 640 by 480 needs 460800 bytes. Drawing touches only the luminance part.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Filling every byte with 0xFF makes each pixel white before the black bars are set to 0.
        Arrays.fill(nv21, (byte) 0xFF);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    nv21[(top + y) * width + left + x] = 0;
                }
            }
        }
        return nv21;
    }
}
