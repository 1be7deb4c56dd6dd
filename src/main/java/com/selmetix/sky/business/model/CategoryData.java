/*
 * Model for one category record, used both as a protocol item with nine fields tagged SerialUnit 0
 * to 8 and as an ORMLite row. modifyTime, debtType and creditDebtType carry no SerialUnit tag,
 * only database mappings. Besides plain accessors it derives three values: a catalog type from the
 * catalog string, an overall type that prefers debtType, and a decimal-place count from MPM.
 */
package com.selmetix.sky.business.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.selmetix.db.orm.model.BaseOrmModel;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SkySerialList;

import java.math.BigDecimal;

public class CategoryData extends BaseOrmModel implements SkySerialList {
    @SerialUnits(@SerialUnit(0))
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String windCode;
    @SerialUnits(@SerialUnit(1))
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String cName;
    @SerialUnits(@SerialUnit(2))
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String sectorType;
    //英文名称
    @SerialUnits(@SerialUnit(3))
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String eName;
    @SerialUnits(@SerialUnit(4))
    @DatabaseField(dataType = DataType.BYTE)
    public byte listStatus;
    @SerialUnits(@SerialUnit(5))
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String tradeTime;
    //品种列表
    @SerialUnits(@SerialUnit(6))
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String catalog;
    @SerialUnits(@SerialUnit(7))
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String tradeCurrency;
    @SerialUnits(@SerialUnit(8))
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String MPM;

    /**
     * Column only; without a SerialUnit tag it is not among the protocol-ordered fields.
     */
    @DatabaseField(dataType = DataType.LONG)
    public long modifyTime;



    /**
     * Debt type; -99 when unset, in which case the catalog type is used.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    public int debtType = -99;

    /**
     * Starts as an empty string rather than null, so getCreditDebtType returns "" until a value is
     * set or loaded.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String creditDebtType = "";

    public String getCatalog() {
        return catalog;
    }

    /**
     * Returns the integer after the last '|' in catalog, so "A|B|12" gives 12, and "12|" also
     * gives 12 because split drops trailing empty strings. It returns -99, the same unset marker
     * as debtType, when catalog is null or the last segment is not an integer, as with "" or
     * "A|x"; the parse error is only printed.
     */
    public int getCatalogType(){
        String c = getCatalog();
        if (c != null) {
            // The bar is escaped because split takes a regular expression, where a bare | would
            // split between every character.
            String[] split = c.split("\\|");
            String s = split[split.length - 1];
            try {
                int i = Integer.parseInt(s);
                return i;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -99;
    }

    public String getCreditDebtType() {
        return creditDebtType;
    }

    public int getDebtType() {
        return debtType;
    }


    /**
     * Counts decimal places in MPM, defaulting to 2 when MPM is null, empty or not a number.
     * stripTrailingZeros turns "0.0100" into 0.01, giving 2. toPlainString avoids exponent form,
     * so "100", which strips to 1E+2, prints as "100" and gives 0.
     */
    public int getDecimal(){
        int digits = 2;
        try {
            String mpm = getMPM();
            if (!TextUtils.isEmpty(mpm)){
                BigDecimal bigDecimal = new BigDecimal(mpm);
                String plainString = bigDecimal.stripTrailingZeros().toPlainString();
                if (plainString != null && plainString.indexOf(".") > 0) {
                    // Digits after the point: for "0.01", length 4 minus index 1 minus 1 gives 2.
                    digits =  plainString.length() - plainString.indexOf(".")-1;
                } else if (plainString != null && !plainString.contains(".")){
                    digits =  0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return digits;
    }


    public byte getListStatus() {
        return listStatus;
    }

    public String getMPM() {
        return MPM;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getSectorType() {
        return sectorType;
    }

    public String getTradeCurrency() {
        return tradeCurrency;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    /**
     * A debtType other than -99 wins; otherwise the result comes from getCatalogType, which may
     * itself be -99.
     */
    public int getType(){
        if (getDebtType()!=-99)return getDebtType();
        return getCatalogType();
    }


    /**
     * getValue and getKey pair the field name "windCode" with this record's code.
     */
    @Override
    public String getValue() {
        return windCode;
    }

    @Override
    public String getKey() {
        return "windCode";
    }

    public String getWindCode() {
        return windCode;
    }


    public String getcName() {
        return cName;
    }

    public String geteName() {
        return eName;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public void setListStatus(byte listStatus) {
        this.listStatus = listStatus;
    }

    public void setMPM(String MPM) {
        this.MPM = MPM;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setSectorType(String sectorType) {
        this.sectorType = sectorType;
    }

    public void setTradeCurrency(String tradeCurrency) {
        this.tradeCurrency = tradeCurrency;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public void setWindCode(String windCode) {
        this.windCode = windCode;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public void seteName(String eName) {
        this.eName = eName;
    }

    @Override
    public String toString() {
        return "CategoryData{" +
                "windCode='" + windCode + '\'' +
                ", cName='" + cName + '\'' +
                ", sectorType='" + sectorType + '\'' +
                ", eName='" + eName + '\'' +
                ", listStatus=" + listStatus +
                ", tradeTime='" + tradeTime + '\'' +
                ", catalog='" + catalog + '\'' +
                ", tradeCurrency='" + tradeCurrency + '\'' +
                ", MPM='" + MPM + '\'' +
                '}';
    }

    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
