/*
 * String key/value pair in key_value. getKey names the sign_key column, so rows are found by their
 * key text and sign_value is the payload.
 */
package com.selmetix.db.orm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "key_value")
public class KeyValue extends BaseOrmModel implements IKeepData {

	@DatabaseField(dataType = DataType.LONG_STRING)
	public String sign_key;

	@DatabaseField(dataType = DataType.LONG_STRING)
	public String sign_value;

	
	
	public String getSign_key() {
		return sign_key;
	}

	public String getSign_value() {
		return sign_value;
	}

	/**
	 * Returns the key rather than sign_value, because the base class pairs getValue with the
	 * column named by getKey.
	 */
	public String getValue() {

		return sign_key;
	}

	public void setSign_key(String sign_key) {
		this.sign_key = sign_key;
	}

	public void setSign_value(String sign_value) {
		this.sign_value = sign_value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getKey() {
		return "sign_key";
	}

}
