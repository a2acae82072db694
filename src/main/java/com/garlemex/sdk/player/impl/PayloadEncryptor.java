/*
 * Builds an encrypted payload for a track. A text string of the encoded track number, the device
 * id and the current time is AES-encrypted with a key mixed from the session string and the device
 * id, then prefixed with a four-byte header. padOrTrim sizes both key inputs before they are
 * combined.
 */
package com.garlemex.sdk.player.impl;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class PayloadEncryptor implements PayloadEncoder {
    public final Context context;

    public PayloadEncryptor(Context context) {
        this.context = context;
    }

    /**
     * Returns the input itself when the length already matches. Longer input keeps its first
     * bytes; shorter input is right-aligned behind zero bytes, so 3 bytes padded to 5 become 0, 0,
     * b0, b1, b2.
     */
    public static byte[] padOrTrim(final byte[] original, final int length) {
        if (original.length == length) {
            return original;
        } else {
            byte[] result = new byte[length];

            if (original.length > length) {
                System.arraycopy(original, 0, result, 0, length);
            } else {
                Arrays.fill(result, (byte) 0);
                System.arraycopy(original, 0, result, length - original.length, original.length);
            }
            return result;
        }
    }

    @Override
    public final byte[] encrypt(long track, String session) throws PayloadException {
        try {
            String did = com.garlemex.sdk.network.support.NetworkUtils.getDeviceId(context);
            String time = String.valueOf(System.currentTimeMillis());
            // Math.abs drops the track's sign before encoding, so tracks 42 and -42 produce the
            // same first field.
            String payload = com.garlemex.sdk.network.util.DeviceUtils.encode(String.valueOf(Math.abs(track))) + ":" + did + ":" + time + "+";
            byte[] s = session.getBytes("UTF-8");
            byte[] d = did.getBytes("UTF-8");
            byte[] k = padOrTrim(s, 24);
            byte[] x = padOrTrim(d, 16);
            // Key: bytes 8..23 of the session xored with the device id in reverse order
            byte[] y = new byte[16];
            for (int i = 0; i < 16; i++) {
                // With i = 0 this combines k[8] with x[15], and with i = 15 it combines k[23] with
                // x[0], giving a 16-byte AES-128 key.
                y[i] = (byte) (k[i + 8] ^ x[15 - i]);
            }
            SecretKeySpec signingKey = new SecretKeySpec(y, "AES");
            // The bare name "AES" leaves the mode and padding to the provider's defaults.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, signingKey);
            byte[] ciphertext = cipher.doFinal(payload.getBytes(com.garlemex.sdk.util.Encoding.CHARSET));
            // Header: three marker bytes, then the ciphertext length plus 10
            byte[] out = new byte[ciphertext.length + 4];
            out[0] = 10;
            out[1] = 11;
            out[2] = 12;
            // The cast keeps only the low byte, so a 128-byte ciphertext gives 138, which is
            // stored as -118.
            out[3] = (byte) (ciphertext.length + 10);
            System.arraycopy(ciphertext, 0, out, 4, ciphertext.length);
            return out;
        } catch (BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException | UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException e) {
            // Every checked crypto and encoding failure listed above is wrapped in
            // PayloadException.
            throw new PayloadException(e);
        }
    }
}
