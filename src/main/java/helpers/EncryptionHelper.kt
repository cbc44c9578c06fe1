package helpers

import android.util.Base64
import com.qualaro.model.AppConstants
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The form in which the back end hands out the storefront token: base64 of a random 16-byte iv
 * followed by the AES-256-CBC (PKCS5 padding) cipher text, the key being the SHA-256 of the
 * STOREFRONT_TOKEN_KEY setting.
 */
class EncryptionHelper {

    /** Encrypts the text (encrypt = true) or decrypts it (false); null when it can't be decrypted. */
    fun crypt(text: String, encrypt: Boolean): String? = try {
        val key = SecretKeySpec(
            MessageDigest.getInstance("SHA-256").digest(AppConstants.STOREFRONT_TOKEN_KEY.toByteArray()), "AES"
        )
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        if (encrypt) {
            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
            Base64.encodeToString(iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
        } else {
            val sealed = Base64.decode(text, Base64.DEFAULT)
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(sealed, 0, 16))
            String(cipher.doFinal(sealed, 16, sealed.size - 16))
        }
    } catch (e: Exception) {
        null
    }
}
