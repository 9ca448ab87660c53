/*
 * Wraps javax.crypto for two string-to-string paths. One parses a Base64 X.509 public key,
 * encrypts UTF-8 bytes with it and Base64-encodes the result. The other is a symmetric
 * encrypt/decrypt pair keyed directly by the UTF-8 bytes of a string. Algorithm and transformation
 * names come from SpiritNative().oooo at every use rather than from constants here. The public-key
 * path catches crypto exceptions and signals failure through null, while the symmetric pair lets
 * them propagate to the caller.
 */
package com.alnevel.spirit

import android.annotation.SuppressLint
import android.util.Base64
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

class CryptoHelper {

    private var keyData: String = SpiritNative().oooo(9, 23)
    private var keyMode: Int = 0

    /**
     * Replaces both fields together, so a mode is never paired with a stale key.
     */
    fun setKey(key: String, mode: Int) {
        this.keyData = key
        this.keyMode = mode
    }

    /**
     * Returns null if any of the five caught exceptions occurs; the stack trace is printed and
     * nothing is rethrown.
     */
    private fun crypt(block: ByteArray, key: Key, mode: Int): ByteArray? {
        var rtn: ByteArray? = null
        try {
            @SuppressLint("GetInstance")
            val cipher: Cipher = Cipher.getInstance(SpiritNative().oooo(9, 24))
            cipher.init(mode, key)
            rtn = (cipher.doFinal(block))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        }
        return rtn
    }

    private fun encryptWithPublicKey(block: ByteArray, publicKey: PublicKey): String {
        val bytes = crypt(block, publicKey, Cipher.ENCRYPT_MODE)
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Base64.decode runs outside the try, so malformed Base64 is not caught here; only algorithm
     * and key-spec failures turn into a null result.
     */
    private fun parsePublicKey(publicKey: String): PublicKey? {
        var rtn: PublicKey? = null
        val keyBytes = Base64.decode(publicKey, Base64.DEFAULT)
        val x509EncodedKeySpec = X509EncodedKeySpec(keyBytes)
        try {
            val keyFactory = KeyFactory.getInstance(SpiritNative().oooo(9, 26))
            rtn = keyFactory.generatePublic(x509EncodedKeySpec)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeySpecException) {
            e.printStackTrace()
        }
        return rtn
    }

    /**
     * A null key from parsePublicKey becomes a NullPointerException, so callers see a bad key as a
     * thrown exception rather than an empty string.
     */
    fun encryptRsa(data: String, publicKey: String): String {
        val rsaPublicKey = parsePublicKey(publicKey) ?: throw NullPointerException()
        return encryptWithPublicKey(data.toByteArray(charset("UTF-8")), rsaPublicKey)
    }

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encryptAes(data: String, key: String): String {
        // The key string's UTF-8 bytes are used as raw key material, so their byte count must be a
        // length the algorithm accepts or init throws InvalidKeyException.
        val skeySpec = SecretKeySpec(key.toByteArray(charset("UTF-8")), SpiritNative().oooo(9, 25))
        val cipher = Cipher.getInstance(SpiritNative().oooo(9, 27))
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec)
        val encrypted = cipher.doFinal(data.toByteArray(charset("UTF-8")))
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Reverses encryptAes: the input must be NO_WRAP Base64 from the same key string, and
     * decrypted bytes are read back as UTF-8.
     */
    fun decryptAes(data: String, key: String): String {
        val skeySpec = SecretKeySpec(key.toByteArray(charset("UTF-8")), SpiritNative().oooo(9, 25))
        val cipher = Cipher.getInstance(SpiritNative().oooo(9, 27))
        cipher.init(Cipher.DECRYPT_MODE, skeySpec)
        val original = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP))
        return String(original, charset("UTF-8"))
    }

}
