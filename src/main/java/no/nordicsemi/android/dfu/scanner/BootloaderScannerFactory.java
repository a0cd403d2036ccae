/*
 * Hands out a bootloader scanner, creating a new BootloaderScannerJB on every call.
 */
package no.nordicsemi.android.dfu.scanner;

import android.content.Context;

public class BootloaderScannerFactory
{
    public static BootloaderScanner getScanner(Context context)
    {
        return new BootloaderScannerJB(context);
    }
}
