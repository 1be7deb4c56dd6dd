/*
 * Plain holder for one indicator: its ids, code, string value and flags. primaryId and secondaryId
 * form the ValueTable key. indicatorCode is the key in IndicatorGroup and IndicatorListMap.
 */
package cosmos.model;

import com.selmetix.cosmos.tbapi2.DataType;

/**
 * 指标值数据结构。
 */
public class IndicatorValue {

    public int primaryId = -1;
    public int secondaryId = -1;
    public String indicatorCode = "";
    public int numericCode = -1;
    public double minValue = 0.0;
    public double maxValue = 0.0;
    public String value = "";
    public DataType dataType = DataType.kUnknown;
    public int rawFlagA = 0;
    public int rawFlagB = 0;
    public boolean ready = false;
    public boolean valid;
    public int level = 2;
    public int status = -1;
}
