package com.selmetix.db.orm.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Subclasses override getKey/getValue, and the second pair, to name the column and value used to
 * match rows. The defaults return null.
 */
public class BaseOrmModel {
  /**
   * 自增主键，用于唯一标志一个记录
   */
  @DatabaseField(generatedId = true)
  public int _id;

  public String getValue() {
    return null;
  }

  public String getKey() {
    return null;
  }

  public String getSecondValue() {
    return null;
  }

  public String getSecondKey() {
    return null;
  }
  
}
