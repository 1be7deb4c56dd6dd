/*
 * Row in _newLoginUserInfo with a user name, a password and a third string column, all stored as
 * long strings. Lookups key on a_loginUserName through getKey and getValue. Getters and setters
 * cover only the name and password; c_isIwindAccount is reached as a public field.
 */
package com.selmetix.db.orm.model;

import com.selmetix.init.iface.IData;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "_newLoginUserInfo")
public class LoginUserInfoModel extends BaseOrmModel implements IData{
  @DatabaseField(dataType = DataType.LONG_STRING)
  public String a_loginUserName;

  @DatabaseField(dataType = DataType.LONG_STRING)
  public String b_loginUserPass;

  @DatabaseField(dataType = DataType.LONG_STRING)
  public String c_isIwindAccount;

  public LoginUserInfoModel() {
  }

  public String getValue(){
    return a_loginUserName;
  }
  public String getKey(){
    return "a_loginUserName";
  }

  public void setA_loginUserName(String a_loginUserName) {
    this.a_loginUserName = a_loginUserName;
  }

  public String getA_loginUserName() {
    return a_loginUserName;
  }

  public void setB_loginUserPass(String b_loginUserPass) {
    this.b_loginUserPass = b_loginUserPass;
  }

  public String getB_loginUserPass() {
    return b_loginUserPass;
  }
}
