/*
 * Instance wrapper that hands bytes to Base64Utils.encode and returns one-line Base64 text.
 */
package demo.utils.encrypt.encoder;

import demo.utils.encrypt.Base64Utils;

public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64Utils.encode(data);
    }
}
