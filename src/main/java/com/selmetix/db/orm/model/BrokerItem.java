/*
 * Holds a broker record that is at once an OrmLite row, a Parcelable and a Cloneable. Most fields
 * map directly to columns. loginAccount holds ciphertext, and getLoginAccount and setLoginAccount
 * decrypt and encrypt it with CryptoUtil and the defaultKey field. writeToParcel and CREATOR must
 * handle fields in the same order; isCheckedAgree and otherinfo2 are not parceled, so after
 * unparceling they hold false and null. Lookups use id as the first key and the stored ciphertext
 * of loginAccount as the second.
 */
package com.selmetix.db.orm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selmetix.init.iface.IData;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import app.util.crypto.CryptoUtil;

/**
 * 券商通用信息
 */
public class BrokerItem extends BaseOrmModel implements Parcelable, Cloneable, IData {
  @DatabaseField(dataType = DataType.LONG_STRING)
  public String id;
  @DatabaseField(dataType = DataType.LONG_STRING)
  public String name;
  @DatabaseField(dataType = DataType.LONG_STRING)
  public String ip;

  @DatabaseField(dataType = DataType.INTEGER)
  public int port;

  //是否营业部
  @DatabaseField(dataType = DataType.INTEGER)
  public int isCheckDept;
  //图标
  @DatabaseField(dataType = DataType.LONG_STRING)
  public String logoPath;

  //登录名称
  @DatabaseField(dataType = DataType.LONG_STRING)
  public String loginOrgName;

  //登录id
  @DatabaseField(dataType = DataType.LONG_STRING)
  public String loginOrgID;

  //登录账号（加密存储）
  @DatabaseField(dataType = DataType.LONG_STRING)
  public String loginAccount;

  @DatabaseField(dataType = DataType.LONG_STRING)
  public String type;

  @DatabaseField(dataType = DataType.LONG_STRING)
  public String url;

  @DatabaseField(dataType = DataType.LONG_STRING)
  public String status;

  //是否同意用户协议
  @DatabaseField
  public boolean isCheckedAgree;

  //是否允许认证
  @DatabaseField(dataType = DataType.LONG_STRING)
  public String hasAuthCode;

  //弹框信息
  @DatabaseField(dataType = DataType.LONG_STRING)
  public String alertMsg;

  // 券商插件名称
  @DatabaseField(dataType = DataType.LONG_STRING)
  public String pluginName;

  @DatabaseField(dataType = DataType.LONG_STRING)
  public String otherinfo2;

  @DatabaseField
  public long updataTime;

  @DatabaseField(dataType = DataType.INTEGER)
  public int bookingOrderSupport;

  //券商android scheme
  @DatabaseField(dataType = DataType.LONG_STRING)
  public String androidScheme;
  //券商下载地址
  @DatabaseField(dataType = DataType.LONG_STRING)
  public String androidUrl;
  // 是否支持融资融券
  @DatabaseField(columnName = "otherinfo1", dataType = DataType.LONG_STRING)
  public String rzrqPlugin;

  public BrokerItem() {
    super();
  }

  //登录账号加密密钥
  private final byte[] defaultKey = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  /**
   * Shallow copy through Object.clone, so the copy shares the key array and field objects. The
   * catch cannot normally run because the class implements Cloneable; if it did, the method would
   * return null.
   */
  @Override
  public Object clone() {
    BrokerItem item = null;
    try {
      item = (BrokerItem) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return item;
  }

  /**
   * Returns null when nothing is stored or when decryption throws.
   */
  public String getLoginAccount() {
    if (loginAccount == null) {
      return null;
    }
    String origin = null;
    try {
      origin = CryptoUtil.decrypt(defaultKey, loginAccount, 16);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return origin;
  }

  /**
   * Null clears the stored account. If encryption throws, the previous ciphertext is left in
   * place.
   */
  public void setLoginAccount(String origin) {
    if (origin == null) {
      this.loginAccount = null;
      return;
    }
    try {
      loginAccount = CryptoUtil.encrypt(defaultKey, origin, 16);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The other fields keep Java defaults: null, 0 or false.
   */
  public BrokerItem(String id){
    this.id = id;
  }
  public BrokerItem(String id, String name){
    this.id = id;
    this.name = name;
  }
  public BrokerItem(String id, String name, String ip, int port){
    this.id = id;
    this.name = name;
    this.ip = ip;
    this.port = port;
  }

  /**
   * The order here must match createFromParcel exactly. loginAccount travels as ciphertext, so the
   * receiver reads it through getLoginAccount.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(name);
    dest.writeString(ip);
    dest.writeInt(port);
    dest.writeInt(isCheckDept);
    dest.writeString(logoPath);
    dest.writeString(loginOrgName);
    dest.writeString(loginOrgID);
    dest.writeString(loginAccount);
    dest.writeString(type);
    dest.writeString(url);
    dest.writeString(status);
    dest.writeString(hasAuthCode);
    dest.writeString(alertMsg);
    dest.writeString(pluginName);
    dest.writeLong(updataTime);
    dest.writeInt(bookingOrderSupport);
    dest.writeString(androidScheme);
    dest.writeString(androidUrl);
    dest.writeString(rzrqPlugin);
  }

  public static final Parcelable.Creator<BrokerItem> CREATOR = new Parcelable.Creator<BrokerItem>(){
    public BrokerItem createFromParcel(Parcel in) {
      // Starts from the no-arg constructor, then reads in the same order as writeToParcel.
      BrokerItem item = new BrokerItem();
      item.id = in.readString();
      item.name = in.readString();
      item.ip = in.readString();
      item.port = in.readInt();
      item.isCheckDept = in.readInt();
      item.logoPath = in.readString();
      item.loginOrgName = in.readString();
      item.loginOrgID = in.readString();
      item.loginAccount = in.readString();
      item.type = in.readString();
      item.url = in.readString();
      item.status = in.readString();
      item.hasAuthCode = in.readString();
      item.alertMsg = in.readString();
      item.pluginName = in.readString();
      item.updataTime = in.readLong();
      item.bookingOrderSupport = in.readInt();
      item.androidScheme = in.readString();
      item.androidUrl = in.readString();
      item.rzrqPlugin = in.readString();
      return item;
    }
    public BrokerItem[] newArray(int size) {
      return new BrokerItem[size];
    }
  };

  public String getValue() {
    return id;
  }

  public String getKey() {
    return "id";
  }

  /**
   * Returns the stored ciphertext, so a second-key match compares against encrypted text, not the
   * plain account.
   */
  public String getSecondValue() {
    return loginAccount;
  }
  public String getSecondKey() {
    return "loginAccount";
  }
}
