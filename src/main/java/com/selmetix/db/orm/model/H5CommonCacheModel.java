/*
 * ORM row with id, ip and a data string. getKey and getSecondKey name the id and ip columns so
 * H5CommonCacheUtil can find rows by the pair. Without @DatabaseTable, OrmLite derives the table
 * name from the class.
 */
package com.selmetix.db.orm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class H5CommonCacheModel extends BaseOrmModel {

  @DatabaseField
  public String id;//唯一

  @DatabaseField
  public String ip;//公共缓存功能统一ip

  @DatabaseField(dataType = DataType.LONG_STRING)
  public String data;

  public String getValue(){
    return id;
  }
  public String getKey(){
    return "id";//需要返回此key的s数据库对应的id字段的名称，需要跟数据库字段一致
  }
  public String getSecondValue(){
    return ip;
  }
  public String getSecondKey(){
    return "ip";
  }
}
