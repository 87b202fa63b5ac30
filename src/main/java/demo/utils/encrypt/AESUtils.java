package demo.utils.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static byte[] encrypt(String privateKey, byte[] content)
            throws GeneralSecurityException {
        byte[] keyRaw = getKeyBytes(privateKey);
        byte[] key = new byte[16];
        System.arraycopy(keyRaw, 0, key, 0, keyRaw.length > key.length ? keyRaw.length
                : key.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(keyRaw));
        return cipher.doFinal(content);
    }

    private static byte[] decrypt(String key, byte[] content)
            throws GeneralSecurityException {
        byte[] keyRaw = getKeyBytes(key);
        byte[] crypekey = new byte[16];
        System.arraycopy(keyRaw, 0, crypekey, 0, keyRaw.length > crypekey.length ? keyRaw.length
                : crypekey.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(crypekey, "AES"), new IvParameterSpec(keyRaw));
        byte[] result = cipher.doFinal(content);
        return result;
    }

    private static byte[] getKeyBytes(String key)
    {
        byte[] k = key.getBytes();
        if (k.length != 16) {
            k = Arrays.copyOf(k, 16);
        }
        return k;
    }

    public static String encrypt(String key, String content)
            throws GeneralSecurityException {
        return Base64Utils.encode(encrypt(key, content.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String key, String content)
            throws GeneralSecurityException {
        byte[] normal = decrypt(key, Base64Utils.decode(content));
        return new String(normal, StandardCharsets.UTF_8);
    }

}
