/*
 * Stand-in for the decoding engine of the Inigma barcode SDK (a licensed vendor engine that
 * can't be had). It holds no licence and accepts none: CheckLicense reports "no licence" (0),
 * SetLicense refuses whatever it is given, and a licence request has no data to send, so the
 * request fails. Without a licence the engine does not start, and a stopped engine decodes
 * nothing.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro.engine;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class CEngine
{
    public interface Observer
    {
        void OnDecodingResults(int type, int mode, byte[] content);
    }

    private final Observer observer;
    private final Map<Integer, Integer> parameters = new HashMap<Integer, Integer>();
    private boolean started = false;

    public CEngine(Activity activity, Observer observer)
    {
        this.observer = observer;
    }

    /** No licence format is known to the stand-in, so no licence is accepted. */
    public boolean SetLicense(byte[] licence)
    {
        return false;
    }

    /** 0 none, 1 temporary, 2 valid: the stand-in never holds one. */
    public int CheckLicense()
    {
        return 0;
    }

    /** There is no licence server to ask: no request data, so the request fails. */
    public String GetLicenseRequestData()
    {
        return null;
    }

    public void RevokeLicense()
    {
        Stop();
    }

    public boolean Start(int engineFlags)
    {
        started = CheckLicense() != 0;
        return started;
    }

    public void Stop()
    {
        started = false;
    }

    public void Destroy()
    {
        Stop();
        parameters.clear();
    }

    public void SetParameters(int parameter, int value)
    {
        parameters.put(parameter, value);
    }

    /** A frame is only taken while the engine runs; the stand-in has no decoder, so it holds no symbol. */
    public boolean DecodeSymbol(byte[] yuv, int width, int height)
    {
        if (!started || yuv == null)
        {
            return false;
        }
        observer.OnDecodingResults(0, 0, null);
        return true;
    }
}
