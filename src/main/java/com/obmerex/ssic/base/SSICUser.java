/*
 * Holds one user name fixed at construction; only the private setter could change it.
 */
package com.obmerex.ssic.base;

public class SSICUser {

  private String userName;

  public SSICUser(String userName) {
    this.userName = userName;
  }

  public String getUserName() {
    return userName;
  }


  private void setUserName(String newUserName) {
    userName = newUserName;
  }


}
