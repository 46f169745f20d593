/*
 * Builds and checks signed single sign-on tokens. The generate methods write a colon-separated
 * "label+value" text with the user name, the current time in milliseconds, the validity interval
 * and the version, plus five profile fields in the user-info form. They store its Base64 form as
 * ssiAuth and a SecurityTool signature over the plain text as ssiSign. The isvalidate methods
 * reverse this: decode ssiAuth, verify ssiSign against the decoded text, split it on ':', strip
 * labels by length, reject stale timestamps, and on success replace user or userinfo.
 */
package com.obmerex.ssic.base;

import com.ibm.misc.BASE64Decoder;
import com.ibm.misc.BASE64Encoder;

import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.StringTokenizer;
import java.util.Vector;

public class Credentials {

    private String authTS = null;

    private String ssiAuth = null;

    private String ssiSign = null;

    /**
     * Stays "" until a generate method fills it; authStringURL below behaves the same way.
     */
    private String authString = "";

    private String authStringURL = "";

    private SSICUser user = null;

    /**
     * Copied into generated tokens as the TSInterval value; validation reads the interval carried
     * in the token, not this field.
     */
    private String TSInterval = "60000";

    private boolean fromCookie = false;

    private SSICUserInfo userinfo = null;

    public Credentials(String SSIAuth, String SSISign) {
        this(SSIAuth, SSISign, false);
    }

    /**
     * Empty, null or the literal text "null" for either value leaves both fields null, so every
     * isvalidate then returns false at once. When fromCookie is set the values are URL-decoded; a
     * decoding failure is swallowed and the raw values are kept.
     */
    public Credentials(String SSIAuth, String SSISign, boolean fromCookie) {
        this.fromCookie = fromCookie;
        if ((SSIAuth == null) || (SSISign == null) || SSIAuth.equals("")
                || SSISign.equals("")
                || SSIAuth.equals("null") || SSISign.equals("null")) {
            this.ssiAuth = null;
            this.ssiSign = null;
        } else {
            // The user holds the raw SSIAuth text until a successful isvalidate replaces it with
            // the user name read from the token.
            user = new SSICUser(SSIAuth);
            ssiAuth = SSIAuth;
            ssiSign = SSISign;
            if (fromCookie) {
                try {
                    ssiAuth = java.net.URLDecoder.decode(SSIAuth);
                    ssiSign = java.net.URLDecoder.decode(SSISign);
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Use before generate(PrivateKey), which reads every profile field from userinfo and throws if
     * it is null.
     */
    public Credentials(SSICUserInfo userinfo, String tsInterval) {
        this.userinfo = userinfo;
        TSInterval = tsInterval;
    }

    public String getSSIAuth() {
        return ssiAuth;
    }

    public String getSSISign() {
        return ssiSign;
    }

    private void setSSIAuth(String newSsiAuth) {
        ssiAuth = newSsiAuth;
    }

    private void setSSISign(String newSsiSign) {
        ssiSign = newSsiSign;
    }

    /**
     * SSICUser
     * 
     * @param user
     *            SSICUser
     * @param tsInterval
     *            String
     */
    public Credentials(SSICUser user, String tsInterval) {
        // Use before generate(PublicKey, PrivateKey), which reads only the user name from this
        // object.
        this.user = user;
        TSInterval = tsInterval;
    }

    public void generate(PublicKey pubKey, PrivateKey privKey)
            throws PKIException {
        String enctemp = null;
        // Example payload: UserNameu1:AuthTS1000000:TSInterval60000:Version1.0. Labels and values
        // are not separated, and validation strips labels by length and splits on ':', so values
        // must not contain ':' or the fields shift.
        String temp = "UserName" + user.getUserName() + ":" + "AuthTS"
                + System.currentTimeMillis() + ":" + "TSInterval" + TSInterval
                + ":" + "Version" + "1.0";
        try { // 第一步，由字符串temp得到待处理的字符串字节流:

            byte[] originalMessage = temp.getBytes();
            // 调用BASE64Encoder()
            // 第二步，调用BASE64Encoder()方法所产生的对象实例的encodeBuffer()方法对字节数组编码:

            BASE64Encoder base64 = new BASE64Encoder();
            enctemp = base64.encodeBuffer(originalMessage);
            // trim drops the line break that encodeBuffer appends, so the value can go straight
            // into a query string or cookie.
            enctemp = enctemp.trim();
        } catch (Exception ex) {
            throw new PKIException(ex.toString());
        }
        ssiAuth = enctemp;
        // The signature covers the plain text temp, not the Base64 string, which is why isvalidate
        // decodes ssiAuth before verifying. Bytes come from the platform default charset here and
        // in isvalidate, so signer and verifier must share it.
        ssiSign = SecurityTool.sign(privKey, temp);
        this.setAuthString("SSIAuth=" + ssiAuth + "&SSISign=" + ssiSign);
        // Same pair with each value URL-encoded, since Base64 text may contain '+', '/' and '=',
        // which have meaning in query strings.
        this.setAuthStringURL("SSIAuth=" + URLEncoder.encode(ssiAuth)
                + "&SSISign=" +
                URLEncoder.encode(ssiSign));
    }

    public String getAuthString() {
        return authString;
    }

    public String getAuthStringURL() {
        return authStringURL;
    }


    public SSICUser getSSICUser() {
        return user;
    }

    /**
     * Accepts tokens from either generate method, since only the first three fields are read. Any
     * decoding, parsing or missing-token error yields false rather than an exception.
     */
    public boolean isvalidate(PublicKey pubKey, PrivateKey privKey)
            throws PKIException {
        if (this.getSSIAuth() == null || this.getSSISign() == null) {
            return false;
        }
        String temp = "";
        try {
            BASE64Decoder base64 = new BASE64Decoder();
            byte[] cipherText = base64.decodeBuffer(this.getSSIAuth());
            temp = new String(cipherText);
        } catch (Exception e) {
            System.out.println("Credentials.isvalidate(2):" + e.toString());
            return false;
        }


        if (!SecurityTool.verify(pubKey, temp, this.getSSISign())) {
            return false;
        }
        StringTokenizer st = new StringTokenizer(temp, ":");
        try {
            String uname = st.nextToken();
            // substring(6) and substring(10) strip "AuthTS" and "TSInterval"; a token shorter than
            // its label throws and is caught below as false.
            String tss = st.nextToken().substring(6);
            String tsinterval = st.nextToken().substring(10);

            long tsi = 60000;
            long ts = 0;
            try {
                ts = Long.parseLong(tss);
            } catch (Exception e) {
                return false;
            }
            // An unparsable interval keeps the 60000 default, while an unparsable timestamp
            // rejects the token.
            try {
                tsi = Long.parseLong(tsinterval);
            } catch (Exception e) {
            }
            long current = System.currentTimeMillis();
            // Rejects tokens older than their interval. With ts 1000000 and tsi 60000: at 1070000,
            // 1010000 > 1000000, so false; at 1050000, 990000 is not greater, so the token passes.
            if (current - tsi > ts) {
                return false;
            }

            // substring(8) strips "UserName"; the validated name replaces whatever user held
            // before.
            user = new SSICUser(uname.substring(8));
            return true;
        } catch (Exception e) {
            System.out.println("Credentials.isvalidate(2):" + e.toString());
            return false;
        }
    }

    // style=0 进行时间戳的比较
    public boolean isvalidate(PublicKey pubKey, PrivateKey privKey, String style)
            throws PKIException {
        if (this.getSSIAuth() == null || this.getSSISign() == null) {
            return false;
        }

        String temp = "";
        try {
            BASE64Decoder base64 = new BASE64Decoder();
            byte[] cipherText = base64.decodeBuffer(this.getSSIAuth());
            temp = new String(cipherText);
        } catch (Exception e) {
            System.out.println("Credentials.isvalidate(3):" + e.toString());
            return false;
        }


        if (!SecurityTool.verify(pubKey, temp, this.getSSISign())) {
            return false;
        }
        StringTokenizer st = new StringTokenizer(temp, ":");
        try {
            String uname = st.nextToken();

            // Only style "0" reads and checks the timestamp; any other value accepts a verified
            // token regardless of age. A null style throws inside the try and yields false.
            if (style.equals("0")) {
                String tss = st.nextToken().substring(6);
                String tsinterval = st.nextToken().substring(10);

                long tsi = 60000;
                long ts = 0;
                try {
                    ts = Long.parseLong(tss);
                } catch (Exception e) {
                    return false;
                }
                try {
                    tsi = Long.parseLong(tsinterval);
                } catch (Exception e) {
                }
                long current = System.currentTimeMillis();
                if (current - tsi > ts) {
                    return false;
                }
            }
            user = new SSICUser(uname.substring(8));
            return true;
        } catch (Exception e) {
            System.out.println("Credentials.isvalidate(3):" + e.toString());
            return false;
        }
    }

    private void setAuthString(String newAuthString) {
        authString = newAuthString;
    }

    private void setAuthStringURL(String newAuthStringURL) {
        authStringURL = newAuthStringURL;
    }

    public void generate(PrivateKey privKey) throws PKIException {

        String enctemp = null;
        // Same first four fields as the short form, followed by name, gender, birthday, empcardno
        // and department in this order, which getFields and isvalidate(PublicKey) depend on.
        String temp = "UserName" + userinfo.getUsername() + ":"
                + "AuthTS"
                + System.currentTimeMillis() + ":" + "TSInterval" + TSInterval
                + ":" + "Version" + "1.0" + ":"
                + "name" + userinfo.getName() + ":" + "gender"
                + userinfo.getGender()
                + ":" + "birthday" + userinfo.getBirthday() + ":" + "empcardno"
                + userinfo.getEmpcardno() + ":" + "department"
                + userinfo.getDepartment();

        try { // 第一步，由字符串temp得到待处理的字符串字节流:

            byte[] originalMessage = temp.getBytes();
            // 调用BASE64Encoder()
            // 第二步，调用BASE64Encoder()方法所产生的对象实例的encodeBuffer()方法对字节数组编码:

            BASE64Encoder base64 = new BASE64Encoder();
            enctemp = base64.encodeBuffer(originalMessage);
            enctemp = enctemp.trim();
        } catch (Exception ex) {
            throw new PKIException(ex.toString());
        }
        ssiAuth = enctemp;
        ssiSign = SecurityTool.sign(privKey, temp);
        this.setAuthString("SSIAuth=" + ssiAuth + "&SSISign=" + ssiSign);
        this.setAuthStringURL("SSIAuth=" + URLEncoder.encode(ssiAuth)
                + "&SSISign=" + URLEncoder.encode(ssiSign));

    }

    public SSICUserInfo getSSICUserInfo() {
        return userinfo;
    }

    /**
     * Strips each label by its length (8, 6, 10, 7, 4, 6, 8, 9, 10 characters, matching "UserName"
     * through "department") and stores values at indexes 0 to 8 in payload order. Fewer than nine
     * tokens or a token shorter than its label returns null; extra tokens are ignored.
     */
    private Vector getFields(String ssistring, String ch) {
        try {
            Vector v = new Vector();
            StringTokenizer st = new StringTokenizer(ssistring, ch);
            String uname = st.nextToken().substring(8);
            String tss = st.nextToken().substring(6);
            String tsinterval = st.nextToken().substring(10);
            String version = st.nextToken().substring(7);

            String name = st.nextToken().substring(4);
            String gender = st.nextToken().substring(6);
            String birthday = st.nextToken().substring(8);
            String empcardno = st.nextToken().substring(9);
            String department = st.nextToken().substring(10);
            v.add(0, uname);
            v.add(1, tss);
            v.add(2, tsinterval);
            v.add(3, version);
            v.add(4, name);
            v.add(5, gender);
            v.add(6, birthday);
            v.add(7, empcardno);
            v.add(8, department);
            return v;
        } catch (Exception e) {
            System.out.println("Credentials.getFields():" + e.toString());
            return null;
        }
    }

    /**
     * Only tokens from generate(PrivateKey) pass: the four-field form lacks the profile tokens, so
     * getFields returns null. On success userinfo is rebuilt from the token's values.
     */
    public boolean isvalidate(PublicKey pubKey) throws PKIException {
        if (this.getSSIAuth() == null || this.getSSISign() == null) {
            return false;
        }
        String temp = "";
        try {
            BASE64Decoder base64 = new BASE64Decoder();
            byte[] cipherText = base64.decodeBuffer(this.getSSIAuth());
            temp = new String(cipherText);
        } catch (Exception e) {
            System.out.println("Credentials.isvalidate(1):" + e.toString());
            return false;
        }

        if (!SecurityTool.verify(pubKey, temp, this.getSSISign())) {
            return false;
        }
        try {
            Vector v = getFields(temp, ":");
            if (v == null) {
                return false;
            }
            // Index 2 is the interval and index 1 the timestamp, so this tests now minus interval
            // > timestamp, the same age rule as the other overloads. A non-numeric value throws
            // and is caught as false.
            if (System.currentTimeMillis() - Long.parseLong((String) v.get(2)) > Long.parseLong((String) v.get(1))) {
                return false;
            }

            String uname = (String) v.get(0);

            String name = (String) v.get(4);
            String gender = (String) v.get(5);
            String birthday = (String) v.get(6);
            String empcardno = (String) v.get(7);
            String department = (String) v.get(8);
            userinfo = new SSICUserInfo(uname, name, gender, birthday,
                    empcardno,
                    department);
            return true;
        } catch (Exception e) {
            System.out.println("Credentials.isvalidate(1):" + e.toString());
            return false;
        }

    }
}
