/*
 * Wraps RSA with PKCS1 padding: UTF-8 strings are encrypted with the public key and decrypted with
 * the private key, both read from two static Base64 strings. genKeys can replace that pair with a
 * fresh 2048-bit one. encrypt and decrypt read whichever strings are current, so after genKeys,
 * text encrypted under the old public key no longer decrypts here.
 */
package demo.utils.encrypt;

import demo.utils.encrypt.encoder.BASE64Decoder;
import demo.utils.encrypt.encoder.BASE64Encoder;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    private static String privateKey ="YOUR_RSA_PRIVATE_KEY";
    private static String publicKey ="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVcKcxYRO3tSh0aVUbPiEEXm2aCChojAPr0JReEWM3V2kYRbT8031jQh/Lr0hQjz3xDS7DZ0ViF3TRdEBdPzOt6VYCMhpug07GF2s9iW1EgrjqVpW/x3eUCE5kvM/S2/EGiCOrBUFRyVVvvmvGSV4jfqD9ZRhfz14/uNrW9uaPWwIDAQAB";

    public static void genKeys() throws Exception {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
        keyPairGen.initialize(2048);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        //得到公钥
        RSAPublicKey keyPublic = (RSAPublicKey) keyPair.getPublic();
        //得到私钥
        RSAPrivateKey keyPrivate = (RSAPrivateKey) keyPair.getPrivate();
        // getEncoded yields X.509 for the public key and PKCS8 for the private key, the formats
        // that getPublicKey and getPrivateKey parse back.
        publicKey = getKeyString(keyPublic);
        privateKey = getKeyString(keyPrivate);
    }
    /**
     * 获取公钥
     */
    public static String getPubKey() {
        return publicKey;
    }

    /**
     * 获取私钥
     */
    public static String getPrivKey() {
        return privateKey;
    }


    /**
     * 获取公钥
     */
    public static PublicKey getPublicKey(String publicKeyStr ) throws Exception {
        // Parses the string on every call with nothing cached, so a key replaced by genKeys takes
        // effect on the next encrypt or decrypt.
        byte[] keyBytes;
        BASE64Decoder base64Decoder= new BASE64Decoder();
        keyBytes = base64Decoder.decodeBuffer(publicKeyStr);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);

    }

    /**
     * 获取 key 字符串
     */
    public static  String getKeyString(Key key) throws Exception {
        byte[] keyBytes = key.getEncoded();
        return (new BASE64Encoder().encode(keyBytes));
    }

    /**
     * 获取私钥
     */
    public static PrivateKey getPrivateKey(String privateKeyStr) throws Exception {
        byte[] keyBytes;
        BASE64Decoder base64Decoder= new BASE64Decoder();
        keyBytes = base64Decoder.decodeBuffer(privateKeyStr);

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);

    }

    /**
     * PKCS1 padding caps the plaintext at the modulus size minus 11 bytes, e.g. 245 UTF-8 bytes
     * with a 2048-bit key; longer input makes doFinal throw.
     */
    public static String encrypt(String value) throws Exception{
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        byte[] plaintext = value.getBytes(StandardCharsets.UTF_8);
        //初始化公钥
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(getPubKey()));
        byte[] ciphertext = cipher.doFinal(plaintext);
        return Base64Utils.encode(ciphertext);
    }

    //解密
    public static String decrypt(String value) throws Exception{
        // Decodes the Base64 input, decrypts it with the private key parsed from the current
        // string, and reads the result as UTF-8.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        BASE64Decoder base64Decoder= new BASE64Decoder();
        byte[] encodedBytes = base64Decoder.decodeBuffer(value);
        //初始化私钥
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(getPrivKey()));
        byte[] plaintext = cipher.doFinal( encodedBytes);
        return new String(plaintext, StandardCharsets.UTF_8);

    }
}
