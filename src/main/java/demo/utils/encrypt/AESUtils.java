/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. Both the 16-byte key and
 * the IV are derived from the same key string, and ciphertext travels as Base64 text.
 */
package demo.utils.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static byte[] encrypt(String key, byte[] content)
            throws GeneralSecurityException {
        byte[] keyRaw = getKeyBytes(key);
        byte[] cryptoKey = new byte[16];
        System.arraycopy(keyRaw, 0, cryptoKey, 0, keyRaw.length > cryptoKey.length ? keyRaw.length
                : cryptoKey.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The same 16 bytes also serve as the IV, so decrypt needs the exact key string used to
        // encrypt in order to reproduce both.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cryptoKey, "AES"), new IvParameterSpec(keyRaw));
        return cipher.doFinal(content);
    }

    private static byte[] decrypt(String key, byte[] content)
            throws GeneralSecurityException {
        byte[] keyRaw = getKeyBytes(key);
        byte[] cryptoKey = new byte[16];
        System.arraycopy(keyRaw, 0, cryptoKey, 0, keyRaw.length > cryptoKey.length ? keyRaw.length
                : cryptoKey.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cryptoKey, "AES"), new IvParameterSpec(keyRaw));
        return cipher.doFinal(content);
    }

    /**
     * Forces the key string's default-charset bytes to a length of 16 by zero padding or
     * truncating, e.g. "abc" gives 3 bytes followed by 13 zeros, and a 20-byte key keeps its first
     * 16.
     */
    private static byte[] getKeyBytes(String key)
    {
        byte[] k = key.getBytes();
        if (k.length != 16) {
            k = Arrays.copyOf(k, 16);
        }
        return k;
    }

    /**
     * Padding rounds the output up to whole 16-byte blocks before Base64 encoding, e.g. 5
     * plaintext bytes give 16 and 16 bytes give 32.
     */
    public static String encrypt(String key, String content)
            throws GeneralSecurityException {
        return Base64Utils.encode(encrypt(key, content.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String key, String content)
            throws GeneralSecurityException {
        byte[] plain = decrypt(key, Base64Utils.decode(content));
        return new String(plain, StandardCharsets.UTF_8);
    }

}
