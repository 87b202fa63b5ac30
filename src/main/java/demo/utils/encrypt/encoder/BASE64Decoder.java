/*
 * Instance wrapper that hands Base64 text to Base64Utils.decode and returns the bytes.
 */
package demo.utils.encrypt.encoder;

import demo.utils.encrypt.Base64Utils;

public class BASE64Decoder {

    public byte[] decodeBuffer(String data) {
        return Base64Utils.decode(data);
    }
}
