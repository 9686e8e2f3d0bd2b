/*
 * Encrypts UTF-8 text with an RSA public key given as Base64.
 */
package com.fenmetix.libopensdk.util

import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

object RSAUtil {

    /**
     * RSA/ECB/PKCS1Padding with the Base64 X.509 public key, in blocks of the key's size less the
     * padding; the result is Base64.
     */
    @JvmStatic
    fun encryptByPublicKey(data: String, publicKey: String): String {
        val keySpec = X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))
        val key = KeyFactory.getInstance("RSA").generatePublic(keySpec) as RSAPublicKey
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // PKCS#1 v1.5 padding takes 11 bytes per block, so a 2048-bit key carries 256 - 11 = 245
        // bytes of input per block.
        val block = key.modulus.bitLength() / 8 - 11
        val bytes = data.toByteArray(Charsets.UTF_8)
        val out = ByteArrayOutputStream()
        // Each block encrypts to a full key-length output. For example, 500 bytes split into 245,
        // 245 and 10 and give three 256-byte blocks joined in order. Empty text gives empty
        // output.
        for (offset in bytes.indices step block) {
            out.write(cipher.doFinal(bytes, offset, minOf(block, bytes.size - offset)))
        }
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }
}
