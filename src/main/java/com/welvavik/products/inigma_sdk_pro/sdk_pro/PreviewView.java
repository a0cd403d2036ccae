/*
 * A SurfaceView for camera preview that passes its surface's change and destroy events to an
 * Observer given at construction. It tracks the current holder, so change events are passed on
 * only for the holder it registered or last saw created.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PreviewView extends SurfaceView implements SurfaceHolder.Callback {
	SurfaceHolder m_pHolder   = null;

    public interface Observer
    {
        void OnSurfaceChanged(SurfaceHolder  holder, int width, int height);
        void OnSurfaceDestroyed();
    }

    Observer observer = null;

	public PreviewView(Activity activity, Observer observer)
	{
		super(activity);

        this.observer = observer;

        m_pHolder = this.getHolder();
        m_pHolder.addCallback(this);
        m_pHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // deprecated
	}

	public void surfaceChanged(SurfaceHolder  holder,
                               int            format,
                               int            width,
                               int            height)
	{
        // After surfaceDestroyed clears m_pHolder, changes are ignored until surfaceCreated stores
        // a holder again.
        if (holder==m_pHolder)
        {
            observer.OnSurfaceChanged(holder, width, height);
        }
	}

    public void surfaceCreated (SurfaceHolder holder)
    {
        m_pHolder = holder;
    }

    public void surfaceDestroyed (SurfaceHolder holder)
    {
        // The observer is called before the holder is dropped. observer must not be null, since it
        // is called without a check.
        observer.OnSurfaceDestroyed();
        m_pHolder = null;
    }
}
