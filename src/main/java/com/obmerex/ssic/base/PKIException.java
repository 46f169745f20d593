package com.obmerex.ssic.base;

/**
 * Carries only a message. Credentials passes the wrapped exception's toString(), so the original
 * cause is not attached.
 */
public class PKIException
    extends Exception {

  public PKIException() {}

  /**
   * PKIException
   *
   * @param s String
   */
  public PKIException(String s) {
    super(s);
  }
}
