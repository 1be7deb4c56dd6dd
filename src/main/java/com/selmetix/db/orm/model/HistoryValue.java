/*
 * Row in history_value with an update-time string and a byte-array payload. getKey returns
 * "_onlymark", which matches the explicit columnName, so keyed lookups hit that column.
 */
package com.selmetix.db.orm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "history_value")
public class HistoryValue extends BaseOrmModel implements IKeepData {

	@DatabaseField(columnName = "_onlymark", dataType = DataType.LONG_STRING)
	public String 	_onlymark; 

	@DatabaseField(columnName = "_updatetime", dataType = DataType.LONG_STRING)
	public String 	_updatetime; 

	@DatabaseField(columnName = "_historyvalue", dataType = DataType.BYTE_ARRAY)
	public byte[]   _historyvalue;

	public String getValue(){
		return _onlymark;
	}
	public String getKey(){
		return "_onlymark";//需要返回此key的s数据库对应的id字段的名称，需要跟数据库字段一致
	}
}
