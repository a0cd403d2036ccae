package com.brivotec.carelbtlesdk.encryption;

import android.content.Context;
import android.util.Base64;

import it.brivotec.carelbtlesdk.R;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.Charsets;

/**
 *  AdvancedEncryptionStandard Class
 *  Contains all the necessary wrapping function to quickly use the Advanced Encryption Standard
 *  AES/CBC/PKCS5Padding data encryption.
 *
 * **/


public class AdvancedEncryptionStandard {

    /**
     * Default Class Constructor
     */
    public AdvancedEncryptionStandard(){
    }


    /**
     * Method used to encrypt data (with Base64 Padding)
     * @param context Application Context
     * @param originalString Data String to encrypt
     * @return  Encrypted Data String
     * @throws Exception Exceptions
     */
    public String encrypt(Context context, String originalString) throws Exception {
        String key=context.getResources().getString(R.string.enc_key);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(Charsets.UTF_8), "AES");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParams = new IvParameterSpec(new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0});
        c.init(Cipher.ENCRYPT_MODE,secretKeySpec,ivParams);
        byte[] plainDataBytes = originalString.getBytes(Charsets.UTF_8);
        byte[] encryptedBytes = c.doFinal(plainDataBytes);
        return new String(Base64.encode(encryptedBytes,Base64.DEFAULT));
    }
}
