/*
 * Converts a table frame returned by a query into a QuoteSession. parserCosmosRsp first turns the
 * frame's table properties into lists of IndicatorValue keyed by upper-cased name. It then walks
 * the result set row by row, reads each column with the getter that matches its declared type,
 * normalises numbers into minValue, and passes each cell through setFormatValue to get a numeric
 * code, a derived maxValue and display text. Columns named TIME or LTC_MINUTE also add a
 * TRADINGDATE cell to their row, placed after the real columns. getPrecise derives each cell's
 * precision level from its flags.
 */
package com.selmetix.cosmos.parser;

import android.text.TextUtils;

import app.indicator.IndicatorMap;
import cosmos.model.IndicatorGroup;
import cosmos.model.IndicatorValue;
import cosmos.model.QuoteSession;
import com.selmetix.cosmos.tbapi2.DataType;
import com.selmetix.cosmos.tbapi2.FieldInfo;
import com.selmetix.cosmos.tbapi2.ICosmosResultSet;
import com.selmetix.cosmos.tbapi2.ITableFrame;
import com.selmetix.cosmos.tbapi2.ITableProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ParserUtil {

    /**
     * Turns one property attribute into an IndicatorValue. Strings go to value, the numeric and
     * time types are parsed as a double into both minValue and maxValue, and any other type
     * becomes an empty kUnknown entry. Parsing goes through toString, so numeric-typed text that
     * is not a number throws NumberFormatException.
     */
    private static IndicatorValue buildPropField(ITableProperties.BaseAttr field) {
        IndicatorValue cosmosValue = new IndicatorValue();
        switch (field.dataType) {
            case kString: {
                cosmosValue.value = field.getAttrValue().toString();
                cosmosValue.dataType = field.dataType;
                cosmosValue.rawFlagB = field.flag;
                int date = field.date;
                break;
            }
            case kInt:
            case kLong:
            case kDouble:
            case KPrice64:
            case kLTCTime: {
                double val = Double.parseDouble(field.getAttrValue().toString());
                cosmosValue.minValue = val;
                cosmosValue.maxValue = val;
                cosmosValue.dataType = field.dataType;
                cosmosValue.rawFlagB = field.flag;
                int date = field.date;
                break;
            }
            default:
                cosmosValue.value = "";
                cosmosValue.dataType = DataType.kUnknown;
                cosmosValue.rawFlagB = 0;
                break;
        }
        return cosmosValue;
    }


    /**
     * Reads column index of the current row with the getter that matches val.dataType. A type not
     * listed here, or a string read that throws IOException, yields the empty string.
     */
    private static Object getFieldValue(IndicatorValue val, ICosmosResultSet rs, int index) {
        Object out = "";
        switch (val.dataType) {
            case kString:
                try {
                    out = rs.getString(index);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case kInt:
                out = rs.getInt(index);
                break;
            case kLong:
                out = rs.getLong(index);
                break;
            case kDouble:
                out = rs.getDouble(index);
                break;
            case KPrice64:
                out = rs.getPrice64(index);
                break;
            case kLTCTime:
                // LTC times go through parserLtcTime, so the value here is already sign-decoded
                // milliseconds.
                out = parserLtcTime(rs, index);
                break;
            case kchar:
                out = rs.getByte(index);
                break;
            case kshort:
                out = rs.getShort(index);
                break;
            case kFloat:
                out = rs.getFloat(index);
                break;
            case kVString:
                try {
                    out = rs.getVString(index);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case kDict:
                out = rs.getDict(index);
                break;
        }
        return out;
    }

    /**
     * 解析 Cosmos 数据
     */
    public static QuoteSession parserCosmosRsp(ITableFrame frame) {
        // The column count bounds the column loop, and it is also the secondaryId given to the
        // extra TRADINGDATE cells.
        final int colHin = frame.getTableMeta().getFieldCount();

        QuoteSession quoteSession = new QuoteSession();
        final Map<String, List<IndicatorValue>> propsMap = new HashMap<String, List<IndicatorValue>>();
        if (frame.getTableProperties() != null) {
            // In multi-day mode each key maps to an array of attributes, so the key gets a list of
            // several values; otherwise each key gets a one-element list.
            if (frame.getTableProperties().getMultiDay()) {
                for (Map.Entry entry : frame.getTableProperties().getTreeMaps().entrySet()) {
                    ITableProperties.BaseAttr[] propsRaw = (ITableProperties.BaseAttr[]) entry.getValue();
                    List<IndicatorValue> props = new ArrayList<IndicatorValue>();
                    for (ITableProperties.BaseAttr p : propsRaw) {
                        IndicatorValue cosmosValue = buildPropField(p);
                        props.add(cosmosValue);
                    }
                    // Keys are upper-cased, the same as the column indicator codes below.
                    propsMap.put(((String) entry.getKey()).toUpperCase(), props);

                }
            } else {
                for (Map.Entry<String, ITableProperties.BaseAttr> entry : frame.getTableProperties().getTreeMap().entrySet()) {
                    IndicatorValue cosmosValue = buildPropField(entry.getValue());
                    List<IndicatorValue> props = new ArrayList<IndicatorValue>();
                    props.add(cosmosValue);
                    propsMap.put(entry.getKey().toUpperCase(), props);
                }
            }
            quoteSession.indicatorMap.putAllIndicators(propsMap);

        }
        // Column names in output order. Names are added only while the size is below colHin, so
        // the first rows fill the list and later rows add nothing; TRADINGDATE is appended at most
        // once after them.
        final List<String> keys = new ArrayList<String>();
        while (frame.getCosmosResultSet().next()) {

            // Each result row becomes one group, and its cells are also stored individually in
            // valueTable.
            IndicatorGroup tmpGroup = new IndicatorGroup();

            List<IndicatorValue> daysValues = new ArrayList<IndicatorValue>();
            for (int currentCol = 0; currentCol < colHin; currentCol++) {
                IndicatorValue cosmosValue = new IndicatorValue();
                cosmosValue.primaryId = frame.getCosmosResultSet().getCurRow() - 1; // cosmos 数据从1开始，业务需要从0开始
                cosmosValue.secondaryId = currentCol;
                // These per-cell flags feed both the no-value check below and getPrecise.
                cosmosValue.rawFlagA = frame.getCosmosResultSet().getFlag(currentCol);
                FieldInfo info = frame.getTableMeta().getFieldInfo(currentCol);

                // A column with no FieldInfo keeps a default IndicatorValue, but it is still put
                // into the table and the group below.
                if (info != null) {
                    cosmosValue.ready = info.getFieldHasCellFlag();
                    cosmosValue.rawFlagB = info.getFieldFlag();
                    cosmosValue.dataType = info.getFieldType();
                    cosmosValue.indicatorCode = info.getFieldName().toUpperCase();
                    cosmosValue.level = getPrecise(cosmosValue.ready, cosmosValue.rawFlagA, cosmosValue.rawFlagB);
                    Object fieldValue = getFieldValue(cosmosValue, frame.getCosmosResultSet(), currentCol);
                    // 标志低两位均置位时按无值处理
                    if ((cosmosValue.rawFlagA & 3) == 3) {
                        cosmosValue.minValue = 0;
                        cosmosValue.maxValue = 0;
                        // setFormatValue keeps this '-' because it only builds text when value is
                        // empty.
                        cosmosValue.value = "-";
                    } else {
                        switch (cosmosValue.dataType) {
                            case kchar:
                            case kshort:
                            case kInt:
                            case kLong:
                                cosmosValue.minValue = Double.parseDouble(String.valueOf(fieldValue));
                                break;
                            case kDouble:
                            case KPrice64:
                                double tmpValue = Double.parseDouble(String.valueOf(fieldValue));
                                double value = tmpValue;
                                cosmosValue.minValue = value;
                                break;
                            case kFloat:
                                cosmosValue.minValue = Double.parseDouble(String.valueOf(fieldValue));
                                break;
                            case kLTCTime:
                                // The millisecond time is broken down in GMT, so the clock fields
                                // carry no local offset. For example 09:30:15 gives 570 for
                                // LTC_MINUTE (9*60+30) and 93015 otherwise.
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                                long time = Long.parseLong(String.valueOf(fieldValue));
                                calendar.setTimeInMillis(time);
                                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                int minute = calendar.get(Calendar.MINUTE);
                                int second = calendar.get(Calendar.SECOND);
                                if ("LTC_MINUTE".equals(cosmosValue.indicatorCode))
                                    cosmosValue.minValue = (hour * 60 + minute);
                                else
                                    cosmosValue.minValue = (hour * 10000 + minute * 100 + second);
                                // The date is packed as year*10000+month*100+day; Calendar months
                                // are zero-based, hence the +1.
                                if ("TIME".equals(cosmosValue.indicatorCode) || "LTC_MINUTE".equals(cosmosValue.indicatorCode)) {

                                    int year = calendar.get(Calendar.YEAR);
                                    int month = calendar.get(Calendar.MONTH) + 1;
                                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                                    IndicatorValue v = new IndicatorValue();
                                    v.primaryId = frame.getCosmosResultSet().getCurRow() - 1;
                                    v.indicatorCode = "TRADINGDATE";
                                    // This cell gets numericCode 1 directly and never passes
                                    // through setFormatValue, so its text is the double form,
                                    // ending in '.0'.
                                    v.numericCode = 1;
                                    v.minValue = (year * 10000 + month * 100 + day);
                                    v.maxValue = (year * 10000 + month * 100 + day);
                                    v.value = String.valueOf((double) (year * 10000 + month * 100 + day));
                                    daysValues.add(v);
                                }
                                break;
                            default:
                                cosmosValue.value = fieldValue.toString();
                                break;
                        }

                    }

                    // This runs for no-value cells too, so their numeric code and maxValue are
                    // still assigned.
                    setFormatValue(cosmosValue);
                    if (keys.size() < colHin) {
                        keys.add(cosmosValue.indicatorCode);
                    }

                }
                // The group is named after the WINDCODE cell's text, which is '-' when that cell
                // has no value.
                if ("WINDCODE".equals(cosmosValue.indicatorCode)) {
                    tmpGroup.name = cosmosValue.value;
                }
                quoteSession.valueTable.put(cosmosValue);
                tmpGroup.addIndicator(cosmosValue);
            }

            // When date cells exist, the reported column count colA grows by one to cover the
            // TRADINGDATE column.
            int addDateDimen = 0;
            if (daysValues.size() > 0) {

                if (keys.size() < colHin + 1) {
                    keys.add("TRADINGDATE");
                }
                addDateDimen = 1;
            }
            // Every date cell takes secondaryId colHin, the index just past the real columns; a
            // row with both TIME and LTC_MINUTE gets two cells with the same ids.
            for (int index = 0; index < daysValues.size(); index++) {
                daysValues.get(index).secondaryId = colHin;
                quoteSession.valueTable.put(daysValues.get(index));
                tmpGroup.addIndicator(daysValues.get(index));
            }
            // These summary fields are rewritten on every row, so after the loop they reflect the
            // last row; colB is that row's 1-based number and colC shifts rowBegin to 0-based. If
            // there are no rows, none of them is set.
            quoteSession.valueTable.serverCostTime = frame.getQueryTime();
            quoteSession.valueTable.rowIndex = frame.getTotalRecords();
            quoteSession.valueTable.colC = frame.getRowBegin() - 1;
            quoteSession.valueTable.colA = colHin + addDateDimen;
            quoteSession.valueTable.colB = frame.getCosmosResultSet().getCurRow();
            quoteSession.valueTable.keyOrder = keys;
            quoteSession.groupMap.groupKeys = keys;
            quoteSession.groupMap.addGroup(tmpGroup);

        }
        return quoteSession;

    }


    /**
     * Decodes a sign-and-magnitude value: the mask keeps the low 47 bits as the magnitude, and bit
     * 47 marks it negative, while higher bits are dropped. For example raw 0x800000000005 gives
     * -5. A null result set gives 0.
     */
    public static long parserLtcTime(ICosmosResultSet rs, int index) {
        if (rs == null) {
            return 0;
        }
        long time = rs.getLTCTime(index);
        long t = time & 0x7FFFFFFFFFFFl;
        boolean fuShu = (time & 0x800000000000l) != 0;
        if (fuShu) {
            return -t;
        }
        return t;
    }

    /**
     * Maps indicatorCode to numericCode through IndicatorMap, then derives maxValue from minValue:
     * code 189 divides by 100, code 879 by 10000, code 79 with zero becomes a valid '-' cell, and
     * every other code copies it. For example, minValue 1234 with code 189 gives maxValue 12.34.
     */
    public static void setFormatValue(IndicatorValue value) {
        if (value == null) {
            return;
        }
        // The rename happens before the lookup, so AVGPRICE resolves under the AVERAGEPRICE id.
        if ("AVGPRICE".equals(value.indicatorCode)) {
            value.indicatorCode = "AVERAGEPRICE";
        }

        value.numericCode = IndicatorMap.getIdByName(value.indicatorCode);

        if (value.numericCode == 189) {
            value.maxValue = value.minValue / 100f;
        } else if (value.numericCode == 879) {
            value.maxValue = value.minValue / 10000d;
        } else if (value.numericCode == 79) {
            if (value.minValue == 0) {
                value.valid = true;
                value.minValue = 0;
                value.maxValue = 0;
                value.value = "-";
            } else {
                value.maxValue = value.minValue;
            }
        } else {
            value.maxValue = value.minValue;
        }

        // 数值类型且无文本时，用数值生成文本
        if (TextUtils.isEmpty(value.value)) {
            DataType type = value.dataType;
            if (type == DataType.kchar || type == DataType.kshort || type == DataType.kInt
                    || type == DataType.kLong || type == DataType.kDouble || type == DataType.KPrice64 || type == DataType.kFloat
                    || type == DataType.kLTCTime) {
                // The text comes from the scaled maxValue in double form, so 1234 under code 189
                // shows as "12.34" and 5 under other codes as "5.0".
                value.value = String.valueOf(value.maxValue);
            }
        }
    }

    /**
     * Returns -1 when there is no cell flag or when the low two bits of flaga are both set.
     * Otherwise the level is the high nibble of flaga's low byte minus one; if that nibble is
     * zero, the low nibble of flb minus one is used instead, and -1 when that is zero too. For
     * example, flaga 0x30 gives 2, and flaga 0 with flb 0x05 gives 4.
     */
    public static int getPrecise(boolean isExistCell, int flaga, int flb) {
        int level = -1;
        if (!isExistCell) { // no cell flag
            return -1;

        }
        if ((flaga & 3) == 3) {
            return -1;
        }
        int tmp = (flaga & 0xff) >> 4;
        if (tmp == 0) {
            tmp = (flb & 0x0F) - 1;
            if (tmp >= 0) {
                return tmp;
            }
        } else {
            return tmp - 1;
        }
        return level;
    }

    /**
     * True only for the eighteen listed ids; any other id, negatives included, gives false.
     */
    public static boolean isMoneyIndicator(int codeId) {
        return codeId == 463 ||
                codeId == 464 ||
                codeId == 465 ||
                codeId == 466 ||
                codeId == 467 ||
                codeId == 468 ||
                codeId == 469 ||
                codeId == 470 ||
                codeId == 379 ||
                codeId == 380 ||
                codeId == 381 ||
                codeId == 382 ||
                codeId == 390 ||
                codeId == 428 ||
                codeId == 392 ||
                codeId == 395 ||
                codeId == 398 ||
                codeId == 401;

    }

}
