/*
 * Stand-in for the camera class of the Inigma barcode SDK (vendor code that can't be had). The
 * camera is a device: this host has none, so Start reports that the camera cannot be opened
 * (event 2) and no frame is ever ready. The preview rectangle, flash mode and zoom are kept.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import android.app.Activity;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class CCamera
{
    public interface Observer
    {
        void SetPreviewMode(boolean preview);

        void SetPreviewRect(Rect rect);

        boolean IsActive();

        /** 2 or 3: the camera failed; 4: a frame is ready. */
        void OnCameraEvent(int event);
    }

    static final int EVENT_OPEN_FAILED = 2;

    private final Observer observer;
    private Rect previewRect = new Rect();
    private int flashMode = 0;
    private int zoom = 0;
    private SurfaceHolder holder = null;

    public CCamera(Activity activity, Observer observer)
    {
        this.observer = observer;
    }

    public void SetPreviewRect(Rect rect)
    {
        previewRect = new Rect(rect);
        observer.SetPreviewRect(previewRect);
    }

    public void SetFlashMode(int mode)
    {
        flashMode = mode;
    }

    public void Start()
    {
        observer.SetPreviewMode(false);
        observer.OnCameraEvent(EVENT_OPEN_FAILED);
    }

    public void Stop()
    {
        observer.SetPreviewMode(false);
    }

    public void PerformAutoFocus()
    {
    }

    public int GetMaxZoom()
    {
        return 0;
    }

    public void Zoom(int value)
    {
        zoom = Math.max(0, Math.min(value, GetMaxZoom()));
    }

    public void ObtainFrame()
    {
    }

    public byte[] GetFrameData()
    {
        return null;
    }

    public int GetPreviewWidth()
    {
        return previewRect.width();
    }

    public int GetPreviewHeight()
    {
        return previewRect.height();
    }

    public void SurfaceCreated(SurfaceHolder holder, int width, int height)
    {
        this.holder = holder;
    }

    public void SurfaceDestroyed()
    {
        holder = null;
    }
}
