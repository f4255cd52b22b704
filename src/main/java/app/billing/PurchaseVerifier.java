/*
 * Checks an RSA signature over signed purchase data using a base64 X.509 public key. One static
 * method does the whole check and returns the verification result.
 */
package app.billing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks a purchase's signature against the app's base64 encoded RSA public key.
 */
public class PurchaseVerifier {
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws Exception {
        // An empty key or signature returns false before anything is decoded.
        if (StringUtils.isEmpty(base64PublicKey) || StringUtils.isEmpty(signature)) {
            return false;
        }
        // The key string is base64 decoded into X.509 SubjectPublicKeyInfo bytes. A malformed key
        // makes decode or generatePublic throw, and the caller receives that through throws
        // Exception.
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key);
        // The data is hashed as UTF-8 bytes, so it must be exactly the string that was signed.
        verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
