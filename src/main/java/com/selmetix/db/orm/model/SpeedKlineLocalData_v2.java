/*
 * Row in speedKlineLocalData_v2 holding a byte-array payload and a long update time per
 * a_windcode. It overrides no key methods, so the base class's null keys apply.
 */
package com.selmetix.db.orm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "speedKlineLocalData_v2")
public class SpeedKlineLocalData_v2 extends BaseOrmModel {

  @DatabaseField(dataType = DataType.LONG_STRING)
  public String a_windcode;  //windcode

  @DatabaseField(dataType = DataType.BYTE_ARRAY)
  public byte[] b_data;

  @DatabaseField(dataType = DataType.LONG)
  public long c_updatetime;

}
