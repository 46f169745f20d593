package com.obmerex.ssic.base;

import com.ibm.crypto.provider.IBMJCE;
import com.ibm.crypto.provider.RSAPrivateCrtKey;
import com.ibm.crypto.provider.RSAPublicKey;
import com.ibm.misc.BASE64Decoder;
import com.ibm.misc.BASE64Encoder;
import com.ibm.security.pkcs8.EncryptedPrivateKeyInfo;
import com.ibm.security.pkcs8.PrivateKeyInfo;

import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Static RSA helpers bound to the IBMJCE provider. Keys live in files named path + file separator
 * + serviceName: ".pub" holds the Base64 public key and ".pri" the password-encrypted PKCS#8
 * private key. Every checked failure surfaces as a PKIException carrying only the cause's
 * toString().
 */
public class SecurityTool {
    static {
        try {
            // Install IBMJCE Provider at the end of the list, if not already there
            if (Security.getProvider("IBMJCE") == null) {
                IBMJCE jce = new IBMJCE();
                Security.addProvider (jce);
            }
        }
        catch (Exception ex) {
            System.out.println("Cannot install provider: " + ex.getMessage());
        }    
    }
    /**
     * Round-trip demo. It regenerates the key pair on every run, overwriting SSIC.pub and SSIC.pri
     * under "c:", so signatures made before the run no longer verify.
     */
    public static void main(String[] args){
         
         try {

            String msg = "this is a test ,hahahahhahaahhaahha";
            generateKeyPair("SSIC","1234567890","c:");
            
            System.out.println(SecurityTool.readPublicKey("SSIC", "c:"));
            System.out.println(SecurityTool.readPrivateKey("SSIC", "1234567890", "c:"));
            String sig = SecurityTool.sign("SSIC", "1234567890", "c:", msg);
            System.out.println(sig);
            System.out.println(SecurityTool.verify("SSIC", "c:", msg, sig));
            String cipher = SecurityTool.encrypt("SSIC", "c:", msg);
            System.out.println(cipher);
            System.out.println(SecurityTool.decrypt("SSIC", "1234567890", "c:",cipher));
            
            System.out.println(SecurityTool.getMessageDigestBySHA1("12345679"));
            
          } catch (PKIException ex) {
            System.out.println(ex.toString());
          } 

    }
    
    /**
     * Returns the Base64 SHA-1 digest of msg, encoded with the platform default charset. A SHA-1
     * digest is 20 bytes, which encodes to 28 characters ending in one "=". trim() drops the line
     * break the encoder appends.
     */
    public static String getMessageDigestBySHA1(String msg) throws PKIException{
          
          try {
            
            // We first need a MessageDigest object
            MessageDigest md = MessageDigest.getInstance("SHA1", "IBMJCE");

            // The message we want to generate a message digest for
            byte[] originalMessage= msg.getBytes();
            
            // Compute the message digest
            md.reset();
            md.update(originalMessage);
            byte[] messagedigest = md.digest();
            
            BASE64Encoder base64encoder = new BASE64Encoder();
            
            return base64encoder.encodeBuffer(messagedigest).trim();          
            
          }  
          catch (Exception ex) {
            throw new PKIException(ex.toString());
          }
    }
    
     /**
      * Signs msg with SHA1withRSA using the key from the .pri file. msg.getBytes() uses the
      * default charset, so the verifier must produce the same bytes. With the 2048-bit keys from
      * generateKeyPair the signature is 256 bytes, which is 344 Base64 characters.
      */
     public static String sign(String serviceName,String privKeyPasswd,String path,String msg) throws PKIException {
        
          try {

            // read private key              
            PrivateKey rsaPriv = readPrivateKey(serviceName,privKeyPasswd,path);
            
            // Prepare the message to be signed
            byte[] originalMessage = msg.getBytes();   

            // Initialize the Signature algorithm for SIGN operation using
            // private key
            Signature sig = Signature.getInstance("SHA1withRSA", "IBMJCE");
            sig.initSign(rsaPriv);

            // Update and sign the message
            sig.update(originalMessage);
            byte[] sign = sig.sign();
            
            BASE64Encoder base64encoder = new BASE64Encoder();
            
            // Unlike getMessageDigestBySHA1, this output is not trimmed and may carry the
            // encoder's line breaks. verify reads it back with decodeBuffer.
            return base64encoder.encodeBuffer(sign);

          }
          catch (Exception ex) {
                throw new PKIException(ex.toString());
          }        

    
    }

    /**
     * Returns false when the signature does not match msg. File, key and decoding errors surface
     * as a PKIException instead.
     */
    public static boolean verify(String serviceName,String path,String msg,String sign) throws PKIException {
        
          try {
            
            // read public key
            PublicKey rsaPub = readPublicKey(serviceName,path);
            
            // Prepare the message
            byte[] originalMessage = msg.getBytes();   
            
            // We first create a Signature object that provides the SHA1WithRSA
            // algorithm
            Signature sig = Signature.getInstance("SHA1withRSA", "IBMJCE");

            // get the signature bytes
            BASE64Decoder base64 = new BASE64Decoder();
            byte[] signature = base64.decodeBuffer(sign);

            // Initialize the Signature algorithm for VERIFY
            sig.initVerify(rsaPub);

            // Update and verify the signature
            sig.update(originalMessage);
            return sig.verify(signature);

          }
          catch (Exception ex) {
                throw new PKIException(ex.toString());
          } 
    }

    /**
     * Reads and password-decrypts the private key file on every call. The plaintext bytes become a
     * String in the default charset, so both ends must share it.
     */
    public static String decrypt(String serviceName,String privKeyPasswd,String path,String msg) throws PKIException {
        
          try {

            // read private key              
            PrivateKey rsaPriv = readPrivateKey(serviceName,privKeyPasswd,path);
            
            BASE64Decoder base64 = new BASE64Decoder();
            byte[] cipherText = base64.decodeBuffer(msg);
            Cipher cp = Cipher.getInstance("RSA", "IBMJCE");
            cp.init(Cipher.DECRYPT_MODE, rsaPriv);
            byte[] plainText = cp.doFinal(cipherText);
            
            return new String(plainText);

          }
          catch (Exception ex) {
                throw new PKIException(ex.toString());
          } 
            

    
    }

    /**
     * The whole plaintext goes through one doFinal, so its bytes must fit in a single RSA block.
     * For a 2048-bit key that is at most 256 bytes less padding overhead. Longer input makes
     * doFinal throw, which is reported as a PKIException.
     */
    public static String encrypt(String serviceName,String path,String msg) throws PKIException {
        
          try {

            // read public key
            PublicKey rsaPub = readPublicKey(serviceName,path);          
            byte[] plainText = msg.getBytes();
            Cipher cp = Cipher.getInstance("RSA", "IBMJCE");
            cp.init(Cipher.ENCRYPT_MODE, rsaPub);
            byte[] cipherText = cp.doFinal(plainText);
            BASE64Encoder base64encoder = new BASE64Encoder();
            
            return base64encoder.encodeBuffer(cipherText);

          }
          catch (Exception ex) {
                throw new PKIException(ex.toString());
          }       

    
    }
    
    /**
     * Same as the file-based decrypt, but with a key already in memory, so there is no file read
     * or password decryption per call.
     */
    public static String decrypt(PrivateKey rsaPriv,String msg) throws PKIException {
        
          try {
            
            BASE64Decoder base64 = new BASE64Decoder();
            byte[] cipherText = base64.decodeBuffer(msg);
            Cipher cp = Cipher.getInstance("RSA", "IBMJCE");
            cp.init(Cipher.DECRYPT_MODE, rsaPriv);
            byte[] plainText = cp.doFinal(cipherText);
            
            return new String(plainText);

          }
          catch (Exception ex) {
                throw new PKIException(ex.toString());
          } 
            

    
    }

    /**
     * Has the same single-block size limit as the file-based encrypt.
     */
    public static String encrypt(PublicKey rsaPub,String msg) throws PKIException {
        
          try {
           
            byte[] plainText = msg.getBytes();
            Cipher cp = Cipher.getInstance("RSA", "IBMJCE");
            cp.init(Cipher.ENCRYPT_MODE, rsaPub);
            byte[] cipherText = cp.doFinal(plainText);
            BASE64Encoder base64encoder = new BASE64Encoder();
            
            return base64encoder.encodeBuffer(cipherText);

          }
          catch (Exception ex) {
                throw new PKIException(ex.toString());
          }       

    
    }
    
    /**
     * Produces the same output format as the file-based sign, so either verify overload accepts
     * it.
     */
    public static String sign(PrivateKey rsaPriv,String msg) throws PKIException {
        
          try {
           
            // Prepare the message to be signed
            byte[] originalMessage = msg.getBytes();   

            // Initialize the Signature algorithm for SIGN operation using
            // private key
            Signature sig = Signature.getInstance("SHA1withRSA", "IBMJCE");
            sig.initSign(rsaPriv);

            // Update and sign the message
            sig.update(originalMessage);
            byte[] sign = sig.sign();
            
            BASE64Encoder base64encoder = new BASE64Encoder();
            
            return base64encoder.encodeBuffer(sign);

          }
          catch (Exception ex) {
                throw new PKIException(ex.toString());
          }        

    
    }

    public static boolean verify(PublicKey rsaPub,String msg,String sign) throws PKIException {
        
          try {
                    
            // Prepare the message
            byte[] originalMessage = msg.getBytes();   
            
            // We first create a Signature object that provides the SHA1WithRSA
            // algorithm
            Signature sig = Signature.getInstance("SHA1withRSA", "IBMJCE");

            // get the signature bytes
            BASE64Decoder base64 = new BASE64Decoder();
            byte[] signature = base64.decodeBuffer(sign);

            // Initialize the Signature algorithm for VERIFY
            sig.initVerify(rsaPub);

            // Update and verify the signature
            sig.update(originalMessage);
            return sig.verify(signature);

          }
          catch (Exception ex) {
                throw new PKIException(ex.toString());
          } 
    }


    
    /**
     * Expects the Base64 text written by generateKeyPair. For example, path "c:" and serviceName
     * "SSIC" on Windows read c:\SSIC.pub. The stream is closed in finally even when decoding
     * fails.
     */
    public static PublicKey readPublicKey(String serviceName,String path) throws PKIException {
   
          try {
            
            String filename = path + System.getProperty("file.separator") + serviceName + ".pub";
            
            // read public key
            FileInputStream fis = new FileInputStream(filename);
            
            BASE64Decoder base64decoder = new BASE64Decoder();
            byte[] publicKeyBytes;
            try {
                publicKeyBytes = base64decoder.decodeBuffer(fis);
            } finally {
                fis.close();
            }
            
            return new RSAPublicKey(publicKeyBytes);
            
          }  catch (Exception ex) {
                throw new PKIException(ex.toString());
          }
    }

    /**
     * A wrong password makes decrypt throw, which is reported as a PKIException. The KeyFactory is
     * looked up without a provider name, so the first registered provider for the key's algorithm
     * builds the key.
     */
    public static PrivateKey readPrivateKey(String serviceName,String privKeyPasswd,String path) throws PKIException {

          
          try {

            
            byte[] keyBytes;            
            char []passwordChars;

            String filename = path + System.getProperty("file.separator") + serviceName + ".pri";
            
            // convert password from String to char[]
            passwordChars = new char[privKeyPasswd.length()];
            privKeyPasswd.getChars(0, privKeyPasswd.length(), passwordChars, 0);

            // decrypt the private key PKCS8 object with password
            EncryptedPrivateKeyInfo encryptedKeyInfo = new EncryptedPrivateKeyInfo(filename, true);
            keyBytes = encryptedKeyInfo.decrypt(passwordChars);

            // Now we have the decrypted private key...
            PrivateKeyInfo keyInfo = new PrivateKeyInfo(keyBytes);

            String algName = keyInfo.getAlgorithm();
          
            // Create a KeyFactory for the algorithm which is encoded inside
            // the private key object
            KeyFactory keyFact = KeyFactory.getInstance(algName);

            // Create a the PKCS8EncodedKeySpec object which stores the BER
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
          
            // Generate a PrivateKey Object, which is needed when we do
            // a signature
            return keyFact.generatePrivate(keySpec);
          }  catch (Exception ex) {
                throw new PKIException(ex.toString());
          }
    }//readPrivateKey

    /**
     * Creates a 2048-bit RSA pair and writes serviceName.pub and serviceName.pri under path,
     * replacing any existing files. It returns true or throws; it never returns false.
     */
    public static boolean generateKeyPair(String serviceName,String privKeyPasswd,String path) throws PKIException {


        KeyPairGenerator rsaKeyPairGen;
        KeyPair rsaKeyPair;
    
        // Create the key pair generator using RSA algorithm and the IBMJCE provider
        try{
            rsaKeyPairGen = KeyPairGenerator.getInstance("RSA","IBMJCE");
        }catch (Exception ex) {
            throw new PKIException(ex.toString());
        }
    
        // Use a 2048 bit key size
        rsaKeyPairGen.initialize(2048);
    
        // Generate the RSA key pair
        rsaKeyPair = rsaKeyPairGen.generateKeyPair();
        // Runtime exceptions from initialize and generateKeyPair above are not caught here, so
        // they propagate unwrapped rather than as a PKIException.
        if (rsaKeyPair == null) {
            throw new PKIException("Key generation failure. KeyPair was not generated.");
        }


        try {
            String filename = path + System.getProperty("file.separator") + serviceName;
            
            // Get the component keys
            RSAPublicKey rsaPub = (RSAPublicKey)rsaKeyPair.getPublic();
            // store the public key as a base64 encoded file
            rsaPub.writeBASE64(filename + ".pub");

            // The casts rely on the IBMJCE generator returning its own key classes, which provide
            // writeBASE64 and encode. Any other class fails with a ClassCastException, wrapped as
            // a PKIException.
            RSAPrivateCrtKey rsaPriv = (RSAPrivateCrtKey)rsaKeyPair.getPrivate();

            // store the RSA key as a PKCS8 file
            byte[] keyBytes = rsaPriv.encode();
            
            // convert password from String to char[]
            char []passwordChars = new char[privKeyPasswd.length()];
            privKeyPasswd.getChars(0, privKeyPasswd.length(), passwordChars, 0);

            // create a PrivateKeyInfo object
            PrivateKeyInfo keyInfo = new PrivateKeyInfo(keyBytes);

            // The .pri file is encrypted under the password with "SHA" and "3KeyTripleDES".
            // updatePrivateKeyPasswd re-encrypts with the same parameters, so readPrivateKey reads
            // files from either method.
            EncryptedPrivateKeyInfo encryptedKeyInfo = new EncryptedPrivateKeyInfo(passwordChars, keyInfo, "SHA", "3KeyTripleDES");
            
            encryptedKeyInfo.write(filename + ".pri",true);
            
            return true;
        }  catch (Exception ex) {
              throw new PKIException(ex.toString());
        }


    }

    /**
     * Decrypts the .pri file with the old password and rewrites the same file under the new one.
     * The .pub file and the key itself stay unchanged. A wrong old password throws before anything
     * is written.
     */
    public static boolean updatePrivateKeyPasswd(String serviceName,String OldprivKeyPasswd,String NewprivKeyPasswd,String path) throws PKIException {
        try {
            byte[] keyBytes;     
            char []oldpasswordChars;
            char []newpasswordChars;
            

            String filename = path + System.getProperty("file.separator") + serviceName + ".pri";

            // convert password from String to char[]
            oldpasswordChars = new char[OldprivKeyPasswd.length()];
            OldprivKeyPasswd.getChars(0, OldprivKeyPasswd.length(), oldpasswordChars, 0);

            // decrypt the private key PKCS8 object with password
            EncryptedPrivateKeyInfo encryptedKeyInfo = new EncryptedPrivateKeyInfo(filename, true);

            keyBytes = encryptedKeyInfo.decrypt(oldpasswordChars);
            
            // Now we have the decrypted private key...
            PrivateKeyInfo keyInfo = new PrivateKeyInfo(keyBytes);

            // convert password from String to char[]
            newpasswordChars = new char[NewprivKeyPasswd.length()];
            NewprivKeyPasswd.getChars(0, NewprivKeyPasswd.length(), newpasswordChars, 0);

            encryptedKeyInfo = new EncryptedPrivateKeyInfo(newpasswordChars, keyInfo, "SHA", "3KeyTripleDES");
            encryptedKeyInfo.write(filename,true);
            
            return true;
          }  catch (Exception ex) {
                throw new PKIException(ex.toString());
          }

    }




}
