/*
 * Exposes table-level named attributes. Each value carries a flag, a date and a DataType, and can
 * be read through a typed getter by name or through the raw TreeMaps keyed by attribute name,
 * which iterate in sorted name order. getDataType tells a caller which typed getter fits a name.
 */
package com.selmetix.cosmos.tbapi2;

import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

public interface ITableProperties {
    TreeMap<String, BaseAttr> getTreeMap();

    TreeMap<String, BaseAttr[]> getTreeMaps();

    List<String> getAttrNameList();

    boolean getMultiDay();

    IntAttr getIntAttr(String name);

    IntAttr[] getIntArrayAttr(String name);

    LongAttr getLongAttr(String name);

    LongAttr[] getLongArrayAttr(String name);

    DoubleAttr getDoubleAttr(String name);

    DoubleAttr[] getDoubleArrayAttr(String name);

    DoubleAttr getPrice64Attr(String name);

    DoubleAttr[] getPrice64ArrayAttr(String name);

    StringAttr getStringAttr(String name) throws IOException;

    StringAttr[] getStringArrayAttr(String name) throws IOException;

    DataType getDataType(String name);

    TimeScaleAttr getTimeScaleAttr(String name);
    TimeScaleAttr[] getTimeScaleArrayAttr(String name);

    /**
     * Common fields for every attribute. Each subclass constructor sets dataType to a fixed value,
     * so dataType shows which subclass an instance is.
     */
    abstract class BaseAttr {
        public int flag;
        public int date;
        public DataType dataType;

        public abstract Object getAttrValue();

    }

    class IntAttr extends BaseAttr {
        public int value;

        public IntAttr(int nValue, int nFlag, int nDate) {
            value = nValue;
            flag = nFlag;
            date = nDate;
            dataType = DataType.kInt;
        }

        @Override
        public Object getAttrValue() {
            // The int is autoboxed, so callers receive an Integer.
            return value;
        }
    }

    class LongAttr extends BaseAttr {
        public long value;

        public LongAttr(long nValue, int nFlag, int nDate) {
            value = nValue;
            flag = nFlag;
            date = nDate;
            dataType = DataType.kLong;
        }

        @Override
        public Object getAttrValue() {
            // The long is autoboxed, so callers receive a Long.
            return value;
        }
    }

    class TimeScaleAttr extends BaseAttr {
        public long[] value;

        public TimeScaleAttr(long[] nValue, int nFlag, int nDate) {
            value = nValue;
            flag = nFlag;
            date = nDate;
            dataType = DataType.kTimeScale;
        }

        @Override
        public String toString() {
            // Prints only the array length; for example, three elements give "[3]".
            return new StringBuilder(512).append("[").append(value.length).append("]").toString();
        }

        @Override
        public Object getAttrValue() {
            // Returns an empty string rather than the array, so the data can only be read through
            // the value field.
            return "";
        }
    }

    class DoubleAttr extends BaseAttr {
        public double value;

        public DoubleAttr(double nValue, int nFlag, int nDate) {
            value = nValue;
            flag = nFlag;
            date = nDate;
            // The constructor tags the value kDouble, and the Price64 getters also return this
            // class.
            dataType = DataType.kDouble;
        }

        @Override
        public Object getAttrValue() {
            return value;
        }
    }

    class StringAttr extends BaseAttr {
        public String value;

        public StringAttr(String nValue, int nFlag, int nDate) {
            value = nValue;
            flag = nFlag;
            date = nDate;
            dataType = DataType.kString;
        }

        @Override
        public Object getAttrValue() {
            // Returns the stored String as is, which may be null if null was passed to the
            // constructor.
            return value;
        }

    }
}
