/*
 * Loads and saves whole files as bytes in the activity's app-private file storage. Every error is
 * turned into a null or false result rather than an exception.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import android.app.Activity;
import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CFile {

    //****************************************************************************************
    // returns null if file doesn't exist or is empty
    //****************************************************************************************
    public static byte[] Load(Activity activity, String filename)
    {
        byte[] result = null;
        FileInputStream stream = null;
        try
        {
            // available() is taken as the file size, and a single read call is made into a buffer
            // of exactly that length.
            stream = activity.openFileInput(filename);
            int             size   = stream.available();

            if (size>0)
            {
                byte buffer[] = new byte[size];

                stream.read(buffer);
                result = buffer;
            }
        }
        catch (Throwable e)
        {
        }
        finally
        {
            try { if (stream != null) stream.close(); } catch (Throwable e) {}
        }
        return result;
    }

    public static boolean Save(Activity activity, String filename, byte[] bytes)
    {
        try
        {
            // Deleting first means the append-mode open below starts from an empty file, so the
            // saved file holds only bytes.
            activity.deleteFile(filename);
        }
        catch (Throwable e)
        {
        }

        FileOutputStream stream = null;
        try
        {
            stream = activity.openFileOutput(filename, Context.MODE_APPEND);

            stream.write(bytes);
            // Closing here and nulling stream keeps the finally block from closing it again. The
            // method returns true only after both write and close succeed.
            stream.close();
            stream = null;
            return true;
        }
        catch (Throwable e)
        {
        }
        finally
        {
            try { if (stream != null) stream.close(); } catch (Throwable e) {}
        }
        return false;
    }

}
