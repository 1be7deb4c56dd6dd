/*
 * Maps one row of indicator_table through ORMLite, holding a code, a numeric type, a security type
 * and a short name. For the BaseOrmModel contract, the code serves as the value and the column
 * name windcode as the key.
 */
package com.selmetix.sky.windtype;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selmetix.db.orm.model.BaseOrmModel;

@DatabaseTable(tableName = "indicator_table")
public class IndicatorTable extends BaseOrmModel {
    @DatabaseField(columnName = "windcode", dataType = DataType.STRING)
    public String windCode;

    /**
     * The type stays -99 until it is assigned or loaded from a row.
     */
    @DatabaseField(columnName = "type", dataType = DataType.INTEGER)
    public int type = -99;

    @DatabaseField(columnName = "securityType", dataType = DataType.STRING)
    public String securityType;

    @DatabaseField(columnName = "shortname", dataType = DataType.STRING)
    public String shortName;

    @Override
    public String getValue() {
        return windCode;
    }

    @Override
    public String toString() {
        return "IndicatorTable{" +
                "windCode='" + windCode + '\'' +
                ", type=" + type +
                ", securityType='" + securityType + '\'' +
                ", shortName='" + shortName + '\'' +
                '}';
    }

    @Override
    public String getKey() {
        // Returns the column name, not the field's content, which pairs it with the windCode
        // returned by getValue.
        return "windcode";
    }
}
