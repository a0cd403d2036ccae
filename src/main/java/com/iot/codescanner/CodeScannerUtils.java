/*
 * Builds and launches the CaptureActivity intent from a caller's settings, in two variants: one
 * sets the scan frame by pixel width and height, the other by a frame ratio. Both check the
 * orientation, normalize camera and scan mode, and start the screen with startActivityForResult.
 * The caller then receives SCAN_RESULT in onActivityResult under requestCode.
 */
package com.iot.codescanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

public class CodeScannerUtils {
    /**
     * Only landscape or portrait is accepted, and anything else throws before an intent is built.
     * Width and height are always both put, so CaptureActivity uses them rather than a frame ratio
     * or its screen-based default.
     */
    public static void startCodeScanner(Activity activity, int requestCode,int screenOrientation, int width, int height, String scanningMode, boolean autoFocus, boolean isFlash, AutoFocusMode autoFocusMode, int cameraSide, String promptMessage){
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            // Any camera value other than -1 or -2 is replaced by -1, so CaptureActivity's camera
            // check never rejects it; e.g. 5 becomes -1.
            int camera = (cameraSide != -1 && cameraSide != -2)?-1:cameraSide;
            // An empty mode becomes BARCODES_QR_CODE_MODE, which selects all formats. A null
            // scanningMode throws NullPointerException here.
            String scanMode = scanningMode.isEmpty()?"BARCODES_QR_CODE_MODE":scanningMode;
            Intent intent = new Intent(activity, CaptureActivity.class);
            intent.setAction("example.scanner.SCAN");
            intent.putExtra("screen_orientation", screenOrientation);
            intent.putExtra("SCAN_MODE", scanMode);
            intent.putExtra("SCAN_WIDTH", width);
            intent.putExtra("SCAN_HEIGHT", height);
            intent.putExtra("auto_focus", autoFocus);
            intent.putExtra("flash", isFlash);
            // A null focus mode is stored as SAFE.
            intent.putExtra("auto_focus_mode", autoFocusMode != null ? autoFocusMode : AutoFocusMode.SAFE);
            intent.putExtra("CAMERA_SIDE", camera);
            intent.putExtra("PROMPT_MESSAGE", promptMessage);
            activity.startActivityForResult(intent, requestCode);
        }else {
            throw new IllegalArgumentException("Please enter valid screen orientation value. only allow from ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or ActivityInfo.SCREEN_ORIENTATION_PORTRAIT");
        }
    }
    /**
     * Sends FRAME_RATIO without width or height, so CaptureActivity sizes the frame from the
     * ratio. Camera and mode are normalized as in the first variant, but here this happens before
     * the orientation check.
     */
    public static void startCodeScanner(Activity activity, int requestCode,int screenOrientation, float frameRatio, String scanningMode, boolean autoFocus, boolean isFlash, AutoFocusMode autoFocusMode, int cameraSide, String promptMessage){
        String scanMode = scanningMode.isEmpty()?"BARCODES_QR_CODE_MODE":scanningMode;
        int camera = (cameraSide != -1 && cameraSide != -2)?-1:cameraSide;
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            Intent intent = new Intent(activity, CaptureActivity.class);
            intent.setAction("example.scanner.SCAN");
            intent.putExtra("SCAN_MODE", scanMode);
            intent.putExtra("screen_orientation", screenOrientation);
            intent.putExtra("FRAME_RATIO", frameRatio);
            intent.putExtra("auto_focus", autoFocus);
            intent.putExtra("flash", isFlash);
            // The focus mode is stored as given, with no SAFE substitute in this variant.
            intent.putExtra("auto_focus_mode", autoFocusMode);
            intent.putExtra("CAMERA_SIDE", camera);
            intent.putExtra("PROMPT_MESSAGE", promptMessage);
            activity.startActivityForResult(intent, requestCode);
        }else {
            throw new IllegalArgumentException("Please enter valid screen orientation value. only allow from ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or ActivityInfo.SCREEN_ORIENTATION_PORTRAIT");
        }
    }
}
