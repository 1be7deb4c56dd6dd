/*
 * Row in localstock with five single-letter columns. getKey and getValue make column a the lookup
 * column; the other four are payload.
 */
package com.selmetix.db.orm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "localstock")
public class Localstock extends BaseOrmModel {

	@DatabaseField(dataType = DataType.LONG_STRING)
	public String a;  //windcode

	@DatabaseField(dataType = DataType.LONG_STRING)
	public String b;

	@DatabaseField (dataType = DataType.INTEGER)
	public  int     c;

	@DatabaseField (dataType = DataType.LONG_STRING)
	public  String     d;

	@DatabaseField (dataType = DataType.LONG_STRING)
	public  String     e;
	
  public String getValue() {
    return a;
  }

  public String getKey() {
    return "a";
  }	
}
