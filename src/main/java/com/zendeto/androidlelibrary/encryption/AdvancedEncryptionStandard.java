package com.zendeto.androidlelibrary.encryption;

import android.content.Context;

import com.zendeto.androidlelibrary.init.SDKInsigma;

/**
 * AES/CBC/PKCS5Padding encryption (Base64 text) of the library: the algorithm and key of
 * com.brivotec.carelbtlesdk.encryption.AdvancedEncryptionStandard, with the Context given once.
 * Without a Context the one given to SDKInsigma.init is used.
 */
public class AdvancedEncryptionStandard {

    private final Context context;

    public AdvancedEncryptionStandard() {
        this(null);
    }

    public AdvancedEncryptionStandard(Context context) {
        this.context = context;
    }

    public String encrypt(String originalString) throws Exception {
        Context ctx = context != null ? context : SDKInsigma.getContext();
        return new com.brivotec.carelbtlesdk.encryption.AdvancedEncryptionStandard().encrypt(ctx, originalString);
    }
}
