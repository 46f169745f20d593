/*
 * Loads and exposes the key pair for a named service through SecurityTool. initialize must run
 * first; until then both key getters return null.
 */
package com.obmerex.ssic.base;

import java.security.PrivateKey;
import java.security.PublicKey;

public class SSICService {

  private PublicKey publicKey = null;
  private PrivateKey privateKey = null;

  private String serviceName = null;
  private String serviceURL = null;

  public SSICService(String serviceName) {
    this.serviceName = serviceName;
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  public String getName() {
    return serviceName;
  }

  public PublicKey getPublicKey() {
    return publicKey;
  }

  private String getURL() {
    return serviceURL;
  }

  /**
   * Public-key-only setup: with no password the private key stays null, which is enough to verify
   * tokens but not to sign them.
   */
  public boolean initialize(String path) throws PKIException {
    return initialize(null, path);
  }

  public boolean initialize(String privKeyPasswd, String path) throws
      PKIException {
    // Checked before any key lookup, so no read runs with a missing name.
    if ( (serviceName == null) || serviceName.equals(""))
      throw new PKIException("serviceName is null.");

    PublicKey pub = SecurityTool.readPublicKey(serviceName, path);
    setPublicKey(pub);
    if (privKeyPasswd != null) {
      PrivateKey priv = SecurityTool.readPrivateKey(serviceName,
                                                    privKeyPasswd, path);
      setPrivateKey(priv);
    }
    // Every path that completes returns true; the name check signals failure by throwing
    // PKIException.
    return true;

  }

  private void setPublicKey(PublicKey newPublicKey) {
    publicKey = newPublicKey;
  }

  private void setPrivateKey(PrivateKey newPrivateKey) {
    privateKey = newPrivateKey;
  }


}
