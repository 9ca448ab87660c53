/*
 * Checks CryptoHelper from the caller's side. An AES string sealed with a 16-character key opens
 * again with the same key. RSA output made from a Base64 public key opens with the matching
 * private key under RSA/ECB/PKCS1Padding. A five-character AES key is refused with
 * InvalidKeyException.
 */
package com.alnevel.spirit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import javax.crypto.Cipher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CryptoHelper's calls as a caller makes them, with the cipher names from the native library. */
@RunWith(RobolectricTestRunner.class)
public class CryptoHelperTest {
    @Test
    public void aesRoundTripsRsaDecryptsWithThePrivateKeyAndAWrongKeyLengthIsRefused() throws Exception {
        CryptoHelper crypto = new CryptoHelper();
        String key = "0123456789abcdef";
        String sealed = crypto.encryptAes("spirit text", key);
        // Sealed output must differ from the plain text, so a call that returned its input
        // unchanged would fail here.
        assertNotEquals("spirit text", sealed);
        assertEquals("spirit text", crypto.decryptAes(sealed, key));

        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // NO_WRAP keeps the encoded key on one line of Base64, the form encryptRsa is handed here;
        // the ciphertext is decoded with the same flag.
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] opened = cipher.doFinal(Base64.decode(crypto.encryptRsa("spirit text", publicKey), Base64.NO_WRAP));
        assertEquals("spirit text", new String(opened, "UTF-8"));

        // "short" has 5 characters, which is not an AES key length, unlike the 16 used above.
        assertThrows(InvalidKeyException.class, () -> crypto.encryptAes("spirit text", "short"));
    }
}
