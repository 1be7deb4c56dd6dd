/*
 * Row holding a byte array under an integer id. getValue turns the id into text to match the "id"
 * key column, so 7 becomes "7".
 */
package com.selmetix.db.orm.model;

import com.selmetix.init.iface.IData;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class OptionalDBModel extends BaseOrmModel implements IData{

  @DatabaseField
  public int id;

  @DatabaseField(dataType = DataType.BYTE_ARRAY)
  public byte[] bt;

  public String getValue(){
    return id+"";
  }
  public String getKey(){
    return "id";//需要返回此key的s数据库对应的id字段的名称，需要跟数据库字段一致
  }


}
