package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melreTia.frigoglass.barcode.BarcodeCallback;
import com.welvavik.products.inigma_sdk_pro.sdk_pro.engine.CEngine;

/**
 * One object serves as the observer for the camera, preview, HTTP client, engine and watchdog, and
 * routes all their events into the single Observer passed in.
 */
public class SDK implements CCamera.Observer, PreviewView.Observer, CHttp.Observer, CEngine.Observer, WatchDog.Observer
{
    /**
     * Static as well, so all instances share one timeout watchdog.
     */
    static WatchDog watchDog = new WatchDog();

    /**
     * Static, so every SDK instance shares this lock. Public entry points hold it while they read
     * or change scanning and license state.
     */
    public static Object sync = new Object();

    //Decode type flags
    /** flag demands the decoder to search for EAN8 codes in the image #SDK::StartScanning */
    public static final int Decode_EAN8 = 0x00000001;
    /** flag demands the decoder to search for EAN13 codes in the image #SDK::StartScanning */
    public static final int Decode_EAN13 = 0x00000002;
    /** flag demands the decoder to search for EAN128 codes in the image #SDK::StartScanning */
    public static final int Decode_EAN128 = 0x00000004;
    /** flag demands the decoder to search for QR codes in the image #SDK::StartScanning */
    public static final int Decode_QR = 0x00000008;
    /** flag demands the decoder to search for DataMatrix codes in the image #SDK::StartScanning */
    public static final int Decode_DataMatrix = 0x00000010;
    /** flag demands the decoder to search for EAN39 codes in the image #SDK::StartScanning */
    public static final int Decode_EAN39 = 0x00000020;
    /** flag demands the decoder to search for PDF codes in the image #SDK::StartScanning */
    public static final int Decode_PDF = 0x00000040;
    /** flag demands the decoder to search for NW7 codes in the image #SDK::StartScanning */
    public static final int Decode_NW7 = 0x00000080;
    /** flag demands the decoder to search for 2of5 codes in the image #SDK::StartScanning */
    public static final int Decode_I2OF5 = 0x00000100;
    /** flag demands the decoder to search for GS1 codes in the image #SDK::StartScanning */
    public static final int Decode_GS1 = 0x00000200;
    /** flag demands the decoder to search for MicroQR codes in the image #SDK::StartScanning */
    public static final int Decode_MICRO_QR = 0x00000400;
    /** flag demands the decoder to search for Black on White codes in the image #SDK::StartScanning */
    public static final int Decode_BlackOnWhite = 0x00001000;

    //Flash modes
    /** flag sets the flash off */
    public static final int Flash_Off = 0;
    /** flag sets the flash on */
    public static final int Flash_On = 1;
    /** flag sets the flash on automatically when it is needed */
    public static final int Flash_Auto = 2;

    //Set parameters
    public enum DecodeParameters {
    		/** Checksum digit for 2 of 5 decoding */
    		TWO_OF_5_CHECKSUM_DIGIT,
    		/** Min number of characters for 2 of 5 decoding */
    		TWO_OF_5_MIN_CODELENGTH,
    		/** Max number of characters for 2 of 5 decoding */
    		TWO_OF_5_MAX_CODELENGTH
    }
    
    //Observer
    /**
     *  This interface contains methods that should be implemented by some class in order to observe the results of the SDK.
     */
    public interface Observer
    {
        //Scanning results
        /** Code type for scanning result that is NOT detected */
        static final public int Type_Unknown = 0;
        /** Code type for scanning result that is EAN8 linear code */
        static final public int Type_EAN8    = 1;
        /** Code type for scanning result that is EAN13 linear code */
        static final public int Type_EAN13   = 2;
        /** Code type for scanning result that is EAN128 linear code */
        static final public int Type_EAN128  = 3;
        /** Code type for scanning result that is QR code */
        static final public int Type_QR  = 4;
        /** Code type for scanning result that is DataMatrix code */
        static final public int Type_DataMatrix  = 5;
        /** Code type for scanning result that is EAN39 linear code */
        static final public int Type_EAN39 = 6;
        /** Code type for scanning result that is PDF code */
        static final public int Type_PDF417 = 7;
        /** Code type for scanning result that is NW7 linear code */
        static final public int Type_NW7 = 8;
        /** Code type for scanning result that is 2of5 linear code */
        static final public int Type_I2OF5 = 9;
        /** Code type for scanning result that is GS1 code */
        static final public int Type_GS1 = 10;
        /** Code type for scanning result that is MicroQR code */
        static final public int Type_MICRO_QR = 11;
        
        /**
         * Passed as the Mode argument of OnDecode.
         */
        static final public int Mode_NOFUNC   = 0;
        static final public int Mode_FUNC1   = 1;
        static final public int Mode_FUNC2   = 2;

        //Errors
        static final public int Error_NoError = 0;
        /**
         * Errors are negative. Error_NoError (0) is also sent through OnError after a successful
         * license acquisition while idle.
         */
        static final public int Error_CameraCanNotBeOpened = -1;
        static final public int Error_ScaningTimeouted = -2;
        static final public int Error_LicenseNotAcquired = -3;
        static final public int Error_SecurityError = -4;
        static final public int Error_GeneralError = -5;
        static final public int Error_APIError = -6;
        
        //Methods
        /**
         *  Callback method called when the scanning results are detected.
         *
         *  @param Type          Type of the encoding as described in 'Scanning results' section
         *  @param Mode          FUNC mode of the result
         *  @param Data          The results
         */
        public void OnDecode(final int Type, final int Mode, final byte[] Data);
        /**
         *  Callback method called in case when there was an error.
         *
         *  @param error       One of the Error_ codes.
         */
        public void OnError(final int error);
    }
    
    //Variables

    private Activity activity = null;
    private Observer observer = null;
    private BarcodeCallback barcodeCallback = null;
    FrameLayout layout = null;
    PreviewView preview = null;
    /**
     * Overwritten by every successful Start. 45 is only the initial value.
     */
    int m_nTimeoutInSeconds = 45;
    boolean httpinprogress = false;
    CHttp http = null;
    CEngine m_pEngine = null;
    boolean m_bScanning = false;
    CCamera m_pCamera = null;
    /**
     * The same file name is used for loading in the constructor and for saving.
     */
    final String LICENSE_FILE_NAME = "licensekey.dat";

    public SDK(Activity _activity, Observer _observer, BarcodeCallback callback)
    {
        activity = _activity;
        observer = _observer;
        barcodeCallback = callback;
        m_pEngine = new CEngine(activity, this);
        byte[] licdat = LoadLicense();
        m_pEngine.SetLicense(licdat);
        
    }
    
    
    /**
     * Stops scanning and releases the engine.
     */
    public void Close()
    {
        // Stop runs while activity is still set, because StopPreview posts through
        // activity.runOnUiThread. After Close the engine is null, so this instance cannot scan
        // again.
        Stop();
        activity = null;
        observer = null;
        if (m_pEngine != null)
        {
            m_pEngine.Destroy();
            m_pEngine = null;
        }
    }
    
    public boolean IsScanning()
    {
        synchronized(sync)
        {
            return m_bScanning;
        }
    }

    public ViewGroup StartScanning(final Rect PreviewRect, final int DecodingFlags, final int FlashMode, final int TimeoutInSeconds)
    {
        //Validation
        synchronized(sync)
        {
            try
            {
                //Start call
                CTimedLog.log("StartScanning shttpinprogress : " + httpinprogress);
                // Only one scan at a time, and no start while a license request is pending.
                if (m_bScanning || httpinprogress)
                {
                    Error(Observer.Error_APIError);
                    return null;
                }
                //Security
                if (!CheckPermissions())
                {
                    Error(Observer.Error_SecurityError);
                    return null;
                }
                //License: 0 failed, 1 temporarily valid, otherwise valid
                int res = m_pEngine.CheckLicense();
                // CheckLicense returns 0 for failed, 1 for temporary and 2 for valid. On 0 a
                // license request is sent and the start is refused. On 1 a renewal is requested
                // but scanning still starts.
                if (res == 0)
                {
                    AcquireLicense();
                    Error(Observer.Error_LicenseNotAcquired);
                    return null;
                }
                if (res == 1)
                {
                    AcquireLicense();
                }
                Start(PreviewRect, DecodingFlags, FlashMode, TimeoutInSeconds);
                // This is the FrameLayout built by LayoutStart in Start. Every rejected path
                // returns null instead.
                return m_bScanning ? layout : null;
            }
            catch(Throwable e)
            {
                Error(Observer.Error_GeneralError);
                return null;
            }
        }
    }
    
    /**
     *  Starts the engine with the translated decoding flags, then the preview and the timeout watchdog.
     */
    void Start(final Rect PreviewRect, final int DecodingFlags, final int FlashMode, final int TimeoutInSeconds)
    {
        CTimedLog.log("SDK.Start");
        
        //DecodingFlags translated to the engine flags
        int f = 0;
        // The engine uses its own bit layout, so each public flag is mapped one by one. For
        // example, Decode_QR|Decode_EAN13 (0x8|0x2 = 0xA) becomes 0x1|0x8 = 0x9. Public bits with
        // no mapping here never reach the engine.
        if ((DecodingFlags & Decode_EAN8) != 0) 
        {
            f |= 0x4;
        }
        if ((DecodingFlags & Decode_EAN128) != 0) 
        {
            f |= 0x10;
        }
        if ((DecodingFlags & Decode_QR) != 0) 
        {
            f |= 0x1;
        }
        if ((DecodingFlags & Decode_DataMatrix) != 0) 
        {
            f |= 0x2;
        }
        if ((DecodingFlags & Decode_EAN13) != 0) 
        {
            f |= 0x8;
        }
        if ((DecodingFlags & Decode_EAN39) != 0) 
        {
            f |= 0x20;
        }
        if ((DecodingFlags & Decode_PDF) != 0) 
        {
            f |= 0x40;
        }
        if ((DecodingFlags & Decode_NW7) != 0) 
        {
            f |= 0x80;
        }
        if ((DecodingFlags & Decode_I2OF5) != 0) 
        {
            f |= 0x100;
        }
        if ((DecodingFlags & Decode_GS1) != 0) 
        {
            f |= 0x200;
        }
        if ((DecodingFlags & Decode_MICRO_QR) != 0) 
        {
            f |= 0x400;
        }
        if ((DecodingFlags & Decode_BlackOnWhite) != 0) 
        {
            f |= 0x8000;
        }

        //Engine start
        boolean ok = m_pEngine.Start(f);
        CTimedLog.log("Engine Started");
        // When the engine refuses to start, the failure is reported as a license error.
        if (ok)
        {
            //UI controls
            m_nTimeoutInSeconds = TimeoutInSeconds;
            // The layout, preview view and camera must exist before StartPreview posts its work,
            // which uses them.
            LayoutStart(PreviewRect);
            StartPreview(FlashMode);
            //Start
            watchDog.Start(m_nTimeoutInSeconds, this);
            // Set last, so OnTimeout and HttpResults see scanning only once everything has
            // started.
            m_bScanning = true;
        }
        else
        {
            Error(Observer.Error_LicenseNotAcquired);
        }
    }
    
    /**
     *  Stops the decoding process
     */
    public void Stop()
    {
        try
        {
            synchronized(sync)
            {
                // Cleared first, so a watchdog timeout or HTTP reply that arrives during teardown
                // is treated as idle.
                m_bScanning = false;
                //stop preview
                watchDog.Stop();
                StopPreview();
                if (http != null)
                {
                    http.Stop();
                    http = null;
                }
                //stop engine
                m_pEngine.Stop();
                // Cleared so that a later StartScanning is not refused as a pending license
                // request.
                httpinprogress = false;
            }
        }
        catch(Throwable e)
        {
        }
        System.gc();
    }
    
    /**
     *  Demands autofocusing process from the SDK.
     */
    public void AutoFocus()
    {
        synchronized(sync)
        {
            if (!m_bScanning)
            {
                Error(Observer.Error_APIError);
            }
            if (m_pCamera != null) m_pCamera.PerformAutoFocus();
        }
    }
    
    /**
     *  Retrieves maximum available zoom level
     * 
     *  @return max zoom level, 0 if there is no camera
     */
    public int GetMaxZoom()
    {
        synchronized(sync)
        {
            // Returns 0 before the first successful Start, since no camera exists yet.
            return m_pCamera != null ? m_pCamera.GetMaxZoom() : 0;
        }
    }
    
    /**
     *  Sets the zoom of the camera. 0 is lowest zoom level, 
     *     the biggest available zoom level is obtainable by 
     *     GetMaxZoom.
     * 
     *  @param zoom is new zoom level
     */
    public void Zoom(int zoom)
    {
        synchronized(sync)
        {
            if (!m_bScanning)
            {
                Error(Observer.Error_APIError);
            }
            if (m_pCamera != null) m_pCamera.Zoom(zoom);
        }
    }

    /**
     *  Demands license acquiring from the SDK.
     */
    public void AcquireLicense()
    {
        synchronized (sync)
        {
            CTimedLog.log("Acquiring License...");
            String s = m_pEngine.GetLicenseRequestData();
            Http(s);
        }
    }

    /**
     *  Revokes the license of the SDK, leads to the SDK unusability, unless 
     *  the license is acquired again.
     */
    public void RevokeLicense()
    {
        synchronized (sync)
        {
            m_pEngine.RevokeLicense();
            SaveLicense(null);
        }
    }    
    
    /**
     *  Checks if current existing license is valid and not temporary.
     * 
     *  @return is license valid
     */
    public boolean IsLicenseValid()
    {
        synchronized(sync)
        {
            int res = m_pEngine.CheckLicense();
            // 2 means a full license; a temporary one (1) gives false here.
            return res == 2;
        }
    }
    
    /**
     *  Checks if current existing license is temporarily valid.
     * 
     *  @return is license temporary valid
     */
    public boolean IsLicenseTemporarilyValid()
    {
        synchronized(sync)
        {
            int res = m_pEngine.CheckLicense();
            return res == 1;
        }
    }

    //UI controls

    void StartPreview(final int FlashMode)
    {
        // Camera and view calls run on the UI thread. runOnUiThread runs them at once when already
        // on that thread, and queues them otherwise.
        Runnable r = new Runnable() 
        {
            @Override
            public void run() 
            {
                try
                {
                    if (preview != null) 
                    {
                        preview.setVisibility(View.VISIBLE);
                        if (m_pCamera != null)
                        {
                            m_pCamera.SetFlashMode(FlashMode);
                            CTimedLog.log("StartPreview.run");
                            m_pCamera.Start();
                        }
                    }               
                }     
                catch(Throwable e)
                {
                }
            }
        };
        // Requires activity to be set, so this fails after Close.
        activity.runOnUiThread(r);
        
    }
    
    void StopPreview()
    {
        Runnable r = new Runnable() 
        {
            @Override
            public void run() 
            {
                try
                {
                    if (m_pCamera != null)
                    {
                        m_pCamera.Stop();
                    }
                    if (preview != null) 
                    {
                        preview.setVisibility(View.GONE);
                    }
                }
                catch(Throwable e)
                {
                }
            }
        };
    	activity.runOnUiThread(r);
    }

    void LayoutStart(final Rect PreviewRect)
    {
        // Each start builds a new layout, preview view and camera. The previous ones are replaced,
        // not reused.
        layout = new FrameLayout(activity);
        // Create the preview view inside the layout.
        preview = new PreviewView(activity, this);
        layout.addView(preview);
        CTimedLog.log("layout.addView done");
        m_pCamera = new CCamera(activity, this);
        CTimedLog.log("CCamera created");
        m_pCamera.SetPreviewRect(PreviewRect);
        CTimedLog.log("m_pCamera.SetPreviewRect done");        
    }

    /**
     * Obtains version information.
     * 
     * @return SDK version number.
     */
    public int Version()
    {
        synchronized (sync)
        {
            return 346;
        }
    }
    
    /**
     * Set the different parameters.
     * 
     * @param param 
     * 			Type of parameter.
     * @param nVal
     * 			Integer value.
     */
    public void SetParameters(DecodeParameters param, int nVal)
    {
    	synchronized(sync)
    	{
	    	int nParam = 0;

	    	// Each enum value maps to an engine parameter id from 16 to 18. A null param throws
	    	// NullPointerException at the switch.
	    	switch(param)
	    	{
	    	case TWO_OF_5_MAX_CODELENGTH:
	    		nParam = 18;
	    		break;
	    	case TWO_OF_5_MIN_CODELENGTH:
	    		nParam = 17;
	    		break;
	    	case TWO_OF_5_CHECKSUM_DIGIT:
	    		nParam = 16;
	    		break;
	    	}
	    	    	
	    	m_pEngine.SetParameters(nParam, nVal);
    	}
    }
    
    
    //#CEngine / #CEngine.Observer
    
    @Override
    public void OnDecodingResults(final int type, final int mode, final byte[] content) 
    {
    	
        // Type 0 or null content means this frame held no symbol. Frames are requested one at a
        // time, so the next one must be asked for here or decoding stalls.
        if (type == 0 || content == null)
        {
            //Nothing decoded, ask for the next frame
			if(m_pCamera !=null)	{
                m_pCamera.ObtainFrame();
            }
            return;
        }

        // Scanning stops before the result is delivered, so no more frames are decoded and the
        // observer may start a new scan. Delivery runs on a new thread, outside the sync lock.
        Stop();
        //call observer
        Thread t = new Thread()
        {
            public void run() 
            {
                 try
                 {
                     //Translate type
                     int resulttype = Observer.Type_Unknown;
                     // Engine result codes are numbered differently from the Observer constants.
                     // Engine 1 is Type_QR (4) and engine 3 is Type_EAN8 (1). Any code outside
                     // 1..11 is reported as Type_Unknown.
                     switch(type)
                     {
                     case 1: resulttype = Observer.Type_QR;break;
                     case 2: resulttype = Observer.Type_DataMatrix;break;
                     case 3: resulttype = Observer.Type_EAN8;break;
                     case 4: resulttype = Observer.Type_EAN13;break;
                     case 5: resulttype = Observer.Type_EAN128;break;
                     case 6: resulttype = Observer.Type_EAN39;break;
                     case 7: resulttype = Observer.Type_PDF417;break;
                     case 8: resulttype = Observer.Type_NW7;break;
                     case 9: resulttype = Observer.Type_I2OF5;break;
                     case 10: resulttype = Observer.Type_GS1;break;
                     case 11: resulttype = Observer.Type_MICRO_QR;break;
                     }
                     int resultmode = Observer.Mode_NOFUNC;
                     // Any mode other than 1 or 2 is reported as Mode_NOFUNC.
                     switch(mode)
                     {
                     case 1: resultmode = Observer.Mode_FUNC1;break;
                     case 2: resultmode = Observer.Mode_FUNC2;break;
                     }
                     observer.OnDecode(resulttype, resultmode, content);
                 }
                 catch(Throwable e)
                 {
                 } 
            }
        };
        t.start();
    }

    @Override
    public void OnTimeout() 
    {
        synchronized(sync)
        {
            // Only reported while scanning. A watchdog firing after a result or a Stop is ignored.
            if (m_bScanning)
            {
                Error(Observer.Error_ScaningTimeouted);
            }
        }
    }
    
    //#CHttp

    public void Http(String request)
    {
        // Only one license request can be in flight. A second call while one is pending is dropped
        // without notice.
        if (httpinprogress)
        {
            return;
        }
        http = new CHttp(this);
        httpinprogress = true;
        http.Request(request);
    }
    
    @Override
    public void HttpResults(byte[] content)
    {
        CTimedLog.log("HttpResults");
        try
        {
            synchronized(sync)
            {
                // A reply arriving after Stop has cleared the flag is discarded.
                if (!httpinprogress) 
                {
                    return;
                }
                if (http != null)
                {
                    http.Stop();
                    http = null;
                }
                httpinprogress = false;
                // A valid license is persisted. Both outcomes reach the observer only when idle,
                // so renewing a temporary license does not interrupt an active scan. Success is
                // reported as OnError(Error_NoError).
                boolean valid = m_pEngine.SetLicense(content);
                if (!valid)
                {
                    if (!m_bScanning)
                    {
                        Error(Observer.Error_LicenseNotAcquired);
                    }
                }
                else
                {
                    SaveLicense(content);
                    if (!m_bScanning)
                    {
                        Error(Observer.Error_NoError);
                    }
                }

                
            }
        }
        catch(Throwable e)
        {
            if (!IsScanning())
                Error(Observer.Error_GeneralError);
        }
    }
    
    //#Helpers
    
    void Error(final int error)
    {
        // Every error stops scanning first. The observer is then called on its own thread, outside
        // the sync lock.
        Stop();
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    observer.OnError(error);
                }
                catch(Throwable e)
                {
                }
            }
        }.start();
    }
    
    boolean CheckPermissions()
    {
        // Both INTERNET and CAMERA must be granted.
        boolean grantedi = activity.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
        boolean grantedw = activity.checkCallingOrSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        return grantedi && grantedw;
    }

    byte[] LoadLicense()
    {
        return CFile.Load(activity, LICENSE_FILE_NAME);
    }

    /**
     * A null content is the revoke path. BarcodeCallback is notified only when real license data
     * was saved: startScan on success, onError on failure.
     */
    void SaveLicense(byte[] content)
    {
        boolean res = CFile.Save(activity, LICENSE_FILE_NAME, content);
        if(content != null){
            if(res){
                barcodeCallback.startScan();
            }else {
                barcodeCallback.onError();
            }
        }

    }
    
    @Override
    public void OnSurfaceChanged(SurfaceHolder holder, int width, int height)
    {
        if (m_pCamera != null) m_pCamera.SurfaceCreated(holder, width, height);
    }

    @Override
    public void OnSurfaceDestroyed()
    {
        if (m_pCamera != null) m_pCamera.SurfaceDestroyed();
    }

    @Override
    public void SetPreviewMode(boolean preview) 
    {
        if (this.preview != null)
        {
            this.preview.setVisibility(preview ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void SetPreviewRect(final Rect rect) 
    {
        Runnable r = new Runnable() 
        {
            @Override
            public void run() 
            {
                try
                {
                    if (preview != null) 
                    {
                        CTimedLog.log("preview.layout rect="+rect.toString());
                        preview.layout(rect.left, rect.top, rect.right, rect.bottom);
                    }               
                }     
                catch(Throwable e)
                {
                }
            }
        };
        activity.runOnUiThread(r);
    }

    @Override
    public boolean IsActive()
    {
        // True only while a preview view exists and is shown on screen.
        return preview != null && preview.isShown();
    }
    
    @Override
    public void OnCameraEvent(int event)
    {
        CTimedLog.log("OnCameraEvent "+event);
        // Events 2 and 3 mean the camera failed. Event 4 means a frame is ready. Other events are
        // only logged.
        switch (event)
        {
        case 2:
            Error(Observer.Error_CameraCanNotBeOpened);
            break;
        case 3:
            Error(Observer.Error_CameraCanNotBeOpened);
            break;
        case 4:
            HandleFrame();
            break;
        }
    }
    
     void HandleFrame()
    {
        synchronized(sync)
        {
            if (m_pCamera != null && m_pEngine != null)
            {
                byte[] data = m_pCamera.GetFrameData();
                int width = m_pCamera.GetPreviewWidth();
                int height = m_pCamera.GetPreviewHeight();
                CTimedLog.log("m_pEngine.DecodeSymbol...");
                // When decoding cannot be started for a frame, the camera is stopped and a general
                // error ends the scan.
                if (!m_pEngine.DecodeSymbol(data, width, height))
                {
                    if (m_pCamera != null) m_pCamera.Stop();
                    Error(Observer.Error_GeneralError);
                }
                CTimedLog.log("after m_pEngine.DecodeSymbol  size="+width+"x"+height);
            }
        }
    }
    
}
