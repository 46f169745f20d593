// Stand-in for com.ibm.misc.BASE64Encoder of IBM's Java runtime, handing on to java.util.Base64.
package com.ibm.misc;

import java.util.Base64;

public class BASE64Encoder {

    /** Base64 in lines of 76 characters, each line ended by a line break. */
    public String encodeBuffer(byte[] data) {
        return Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(data) + "\n";
    }
}
