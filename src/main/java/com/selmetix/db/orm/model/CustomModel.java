package com.selmetix.db.orm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 自选股数据库orm对象<br>
 */
@DatabaseTable(tableName= "_topic")
public class  CustomModel extends BaseOrmModel {
  /**
   * 用户id
   */
  @DatabaseField(dataType = DataType.LONG_STRING)
  public String a_mImUserId;
  /**
   * 记录序列化对象具体内容
   */
  
  @DatabaseField(dataType = DataType.BYTE_ARRAY)
  public byte[] b_mUserCustomList;
  /**
   * 自选股的类型
   */
  @DatabaseField
  public int c_mType;
  /**
   * 数据的version
   */
  @DatabaseField
  public int d_mVersion;

}
