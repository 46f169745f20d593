// Stand-in for com.ibm.misc.BASE64Decoder of IBM's Java runtime, handing on to java.util.Base64.
package com.ibm.misc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

public class BASE64Decoder {

    /** Decodes Base64 text, line breaks included. */
    public byte[] decodeBuffer(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    public byte[] decodeBuffer(InputStream in) throws IOException {
        return Base64.getMimeDecoder().decode(in.readAllBytes());
    }
}
