/*
 * Checks a purchase by decoding the Base64 key into an RSA public key and verifying the Base64
 * signature as SHA1withRSA over the bytes of the signed data. Missing input, an undecodable
 * signature, a key rejected at init and a signature exception all return false and log a warning.
 * A key that can't be parsed throws IOException, and a missing algorithm is rethrown unchecked.
 */
package d.d.c.r;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/** The purchase check: a purchase counts only when the store's signature of its data verifies with the app's key. */
public class e_2 {
    private static final String TAG = "IABUtil/Security";

    /**
     * True when signature (Base64 SHA1withRSA) signs signedData under base64PublicKey (X.509, Base64).
     * A key that is no valid key throws IOException.
     */
    public static boolean a(String base64PublicKey, String signedData, String signature) throws IOException {
        // A null or empty value in any of the three fails before any decoding.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key;
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide RSA, so this is rethrown unchecked rather
            // than reported as a failed check.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            throw new IOException("Invalid key specification: " + e);
        }
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Base64 decoding failed.");
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes uses the default charset, which on Android is UTF-8.
            verifier.update(signedData.getBytes());
            if (!verifier.verify(signatureBytes)) {
                Log.w(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.w(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.w(TAG, "Signature exception.");
        }
        // Reached only after an InvalidKeyException or a SignatureException.
        return false;
    }
}
