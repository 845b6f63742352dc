/*
 * Decodes the key into an RSA public key and verifies the signature over the UTF-8 bytes of
 * signedData. Every failure gives false with a log entry: missing input, bad Base64, a bad key or
 * a wrong signature.
 */
package app.billing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's JSON was signed by the store: an RSA (SHA1withRSA) signature, both key
 * and signature in Base64, the key an X.509 public key. Anything it can't verify is refused.
 */
public final class PurchaseVerifier {
    /**
     * Holds no state, so one shared instance serves all callers.
     */
    public static final PurchaseVerifier INSTANCE = new PurchaseVerifier();

    private PurchaseVerifier() {
    }

    public final boolean verify(String base64PublicKey, String signedData, String signature, Logger logger) {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            Logger.LoggerDefaults.warn(logger, "PurchaseVerifier", "Purchase verification failed: missing data", null, 4, null);
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature must cover exactly these bytes, so any change to the JSON text, even
            // in whitespace, fails verification.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
            Logger.LoggerDefaults.warn(logger, "PurchaseVerifier", "Signature verification failed", null, 4, null);
        } catch (Exception e) {
            logger.error("PurchaseVerifier", "Purchase verification failed", e);
        }
        return false;
    }
}
