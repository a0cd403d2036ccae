package com.iot.codescanner;

/**
 * How the scanner focuses the camera while it previews. SAFE asks the camera to focus once the
 * preview runs and again on each tap that restarts the preview.
 */
public enum AutoFocusMode {
    SAFE
}
