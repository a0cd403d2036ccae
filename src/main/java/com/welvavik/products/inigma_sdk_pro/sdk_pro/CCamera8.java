/*
 * Static helpers that adjust an android.hardware.Camera's orientation, flash and zoom through its
 * Parameters. Each helper catches every Throwable, so failures show up only as false, zero or no
 * change rather than as exceptions. SetOrientation derives a rotation from the default display and
 * writes it both as the preview display orientation and as the "rotation" and "orientation"
 * parameters.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class CCamera8 extends CCamera5 {

    @SuppressWarnings("deprecation")
    public static boolean SetOrientation(Context context, Camera camera)
    {
        boolean result = false;
        try
        {
            Display          display     = null;
            String           orientation = "portrait";
            WindowManager    windowManager;

            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager!=null)
            {
                display = windowManager.getDefaultDisplay();

                if (display!=null)
                {
                    int rotation = 0, width, height;

                    // Whether the screen is currently wider than tall decides the camera rotation
                    // together with the rotation constant.
                    width   = display.getWidth();
                    height  = display.getHeight();

                    // Example: ROTATION_90 on a 1920x1080 display gives rotation 0 and
                    // "landscape"; ROTATION_0 on a 1080x1920 display falls to default and gives 90
                    // with "portrait".
                    switch (display.getRotation())
                    {
                        case Surface.ROTATION_90:
                                 if (width > height)    { rotation = 0;   orientation = "landscape"; }
                            else                          rotation = 270;
                            break;

                        case Surface.ROTATION_180:
                                 if (width < height)     rotation = 270;
                            else                       { rotation = 180; orientation = "landscape"; }
                            break;

                        case Surface.ROTATION_270:
                                 if (width > height)    { rotation = 180; orientation = "landscape"; }
                            else                          rotation = 90;
                            break;

                        default:
                                 if (width >= height)   {                orientation = "landscape"; }
                            else
                                 rotation = 90;
                            break;
                    }

                    // String form needed by the generic parameter setter, for example "270".
                    String value = rotation+"";

                    camera.setDisplayOrientation(rotation);
                    // Each parameter is written in its own get/set round trip, so a device that
                    // rejects one key still gets the other.
                    setCameraParameter(camera, "rotation",    value);
                    setCameraParameter(camera, "orientation", orientation);

                    result = true;
                }
            }
        }
        catch (Throwable error)
        {
        }
        return result;
    }

    /**
     * Reads the current Parameters, changes one key and writes them all back. Returns false and
     * prints the error when any of these steps throws.
     */
    private static boolean setCameraParameter(Camera camera, String name, String value)
    {
        boolean result = false;
        try
        {
            Parameters parameters = camera.getParameters();

            parameters.set(name, value);
            camera.setParameters(parameters);
            result = true;
        }
        catch (Throwable error)
        {
            System.out.println("setCameraParameter("+name+","+value+"): "+error.toString());
        }
        return result;
    }

    public static void SetFlashMode(Camera camera, int flashmode)
    {
        try {
            String mode = "off";

            // 1 selects torch, 2 selects auto, and any other value selects off.
            switch (flashmode) {
                case 1:
                    mode = Parameters.FLASH_MODE_TORCH;
                    break;
                case 2:
                    mode = Parameters.FLASH_MODE_AUTO;
                    break;
                default:
                    mode = Parameters.FLASH_MODE_OFF;
                    break;
            }

            Parameters parameters = camera.getParameters();

            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } catch (Throwable error) {
        }
    }

    /**
     * Returns false when reading the parameters throws.
     */
    public static boolean IsZoomSupported(Camera camera)
    {
        boolean supported = false;
        try
        {
            supported = camera.getParameters().isZoomSupported();
        }
        catch (Throwable error)
        {
        }
        return supported;
    }

    /**
     * Returns 0 when reading the parameters throws.
     */
    public static int GetMaxZoom(Camera camera)
    {
        int maxZoom = 0;
        try
        {
            maxZoom = camera.getParameters().getMaxZoom();
        }
        catch (Throwable error)
        {
        }
        return maxZoom;
    }

    /**
     * value is passed through unchanged; any exception from setting the zoom is swallowed and
     * nothing is reported to the caller.
     */
    public static void Zoom(Camera camera, int value)
    {
        try
        {
            Parameters parameters = camera.getParameters();
            parameters.setZoom(value);
            camera.setParameters(parameters);
        }
        catch (Throwable error)
        {
        }
    }

    /**
     * Returns 0 if reading the parameters throws, which cannot be told apart from a zoom index of
     * 0.
     */
    public static int GetZoom(Camera camera)
    {
        int zoom = 0;
        try
        {
            zoom = camera.getParameters().getZoom();
        }
        catch (Throwable error)
        {
        }
        return zoom;
    }

}
