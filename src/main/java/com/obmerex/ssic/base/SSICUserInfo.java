package com.obmerex.ssic.base;

/**
 * User details carried inside the signed token. Field values must not contain ':' or the token
 * fields shift.
 */
public class SSICUserInfo {

  private String tellerno;
  private String username;
  private String name;
  private String gender;
  private String birthday;
  private String empcardno;
  private String department;

  /**
   * Argument order matches the token order after the header fields.
   */
  public SSICUserInfo(String username, String name, String gender,
                      String birthday,
                      String empcardno, String department) {
    this.username = username;
    this.name = name;
    this.gender = gender;
    this.birthday = birthday;
    this.empcardno = empcardno;
    this.department = department;
  }

  /**
   * getBirthday
   *
   * @return String
   */

  public String getBirthday() {
    return birthday;
  }

  /**
   * getDepartment
   *
   * @return String
   */
  public String getDepartment() {

    return department;
  }

  /**
   * getEmpcardno
   *
   * @return String
   */
  public String getEmpcardno() {
    return empcardno;
  }

  /**
   * getGender
   *
   * @return String
   */
  public String getGender() {
    return gender;
  }

  /**
   * getName
   *
   * @return String
   */
  public String getName() {
    return name;
  }

  /**
   * getUsername
   *
   * @return String
   */
  public String getUsername() {
    return username;
  }

  /**
   * setBirthday
   *
   * @param NewBirthday String
   */
  public void setBirthday(String NewBirthday) {
    birthday = NewBirthday;
  }

  /**
   * setDepartment
   *
   * @param NewDepartment String
   */
  public void setDepartment(String NewDepartment) {
    department = NewDepartment;
  }

  /**
   * setEmpcardno
   *
   * @param NewEmpcardno String
   */
  public void setEmpcardno(String NewEmpcardno) {
    empcardno = NewEmpcardno;
  }

  /**
   * setGender
   *
   * @param Newgender String
   */
  public void setGender(String Newgender) {
    gender = Newgender;
  }

  /**
   * setName
   *
   * @param NewName String
   */
  public void setName(String NewName) {
    name = NewName;
  }

  /**
   * setUsername
   *
   * @param Newusername String
   */
  public void setUsername(String Newusername) {
    username = Newusername;
  }

}
