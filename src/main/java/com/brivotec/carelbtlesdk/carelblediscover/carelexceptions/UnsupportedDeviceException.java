/*
 * Checked exception for an unsupported device, created with or without a detail message.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelexceptions;

public class UnsupportedDeviceException extends Exception {

    public UnsupportedDeviceException(){
        super();
    }

    public UnsupportedDeviceException(String message){
        super(message);
    }
}
