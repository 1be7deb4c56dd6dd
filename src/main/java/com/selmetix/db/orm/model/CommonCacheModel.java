/*
 * ORM row in common_cache that holds a data string under an id; getKey and getValue make id the
 * single lookup column.
 */
package com.selmetix.db.orm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "common_cache")
public class CommonCacheModel extends BaseOrmModel{

  @DatabaseField
  public String id;

  @DatabaseField(dataType = DataType.LONG_STRING)
  public String data;

  public String getValue(){
    return id;
  }
  public String getKey(){
    return "id";//需要返回此key的s数据库对应的id字段的名称，需要跟数据库字段一致
  }
}
