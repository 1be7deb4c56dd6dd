/*
 * Turns raw little-endian field bytes into typed attribute objects and keeps them by name for one
 * table row, either one value per name in single-day mode or one array per name in multi-day mode.
 * BuildAttr decodes one value from a type code, BuildAttrs allocates the matching typed array, and
 * callers store results with setAttr or setAttrs. The is_multi_day flag decides which of the two
 * case-insensitive maps haveAttr, the typed getters and toString read, so it must be set with
 * setMultiDay before reading multi-day data.
 */
package com.selmetix.cosmos.tbapi2.impl;

import com.selmetix.cosmos.tbapi2.DataType;
import com.selmetix.cosmos.tbapi2.FieldInfo;
import com.selmetix.cosmos.tbapi2.ITableProperties;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class TableProperties implements ITableProperties {
    /**
     * Fixed-point scale for Price64 values: a stored long of 12345000000 becomes 12345000000 / 1e8
     * = 123.45.
     */
    private final double kPrice64Unit = 1.0E8;

    /**
     * Returns null for a type code with none of the handled types. Numeric types read from the
     * start of value in little-endian order, so value needs at least 4 bytes for kInt and 8 for
     * the long-based types, or ByteBuffer throws BufferUnderflowException.
     */
    public BaseAttr BuildAttr(short code, int days, int field_pos,
                              byte[] value) throws IOException {
        DataType t = FieldInfo.ConvertToDataTeyp(code);
        if (t == DataType.kInt) {
            return new IntAttr(
                    ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt(), days, field_pos);
        }
        if (t == DataType.kLong) {
            return new LongAttr(
                    ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getLong(), days, field_pos);
        }
        if (t == DataType.kDouble) {
            return new DoubleAttr(
                    ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getDouble(), days, field_pos);
        }
        // Price64 is stored as a scaled long but handed out as a DoubleAttr, which is why
        // getPrice64Attr can simply delegate to getDoubleAttr.
        if (t == DataType.KPrice64) {
            return new DoubleAttr(
                    ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getLong() / kPrice64Unit, days, field_pos);
        }
        // LTC time keeps the raw long with no scaling.
        if (t == DataType.kLTCTime) {
            return new LongAttr(
                    ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getLong(), days, field_pos);
        }
        if (t == DataType.kString) {
            // strip trailing NUL padding
            int index = value.length;
            // Walks back over zero bytes only at the end, so bytes "AB\0\0" give index 2 and
            // decode to "AB", while a zero byte in the middle is kept.
            while (index > 0 && value[index - 1] == 0)
                index--;
            String tmp = new String(value, 0, index, "UTF8");
            return new StringAttr(tmp, days, field_pos);
        } else if (t == DataType.kTimeScale) {
            // Integer division drops any partial tail: 24 bytes give three longs at offsets 0, 8
            // and 16, and 20 bytes give two, with the last 4 bytes ignored.
            int dim = value.length / 8;
            long[] v = new long[dim];
            for (int i = 0; i < dim; i++)
                v[i] = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getLong(8 * i);

            return new TimeScaleAttr(v, days, field_pos);

        } else
            return null;
    }

    /**
     * Allocates an array of days null slots whose runtime element type matches what BuildAttr
     * builds for the same code. The typed array getters cast BaseAttr[] down to, say,
     * DoubleAttr[], and that cast succeeds only when the array was created with that element type
     * here.
     */
    public BaseAttr[] BuildAttrs(short code, int days) throws IOException {
        DataType t = FieldInfo.ConvertToDataTeyp(code);
        if (t == DataType.kInt)
            return new IntAttr[days];
        if (t == DataType.kLong)
            return new LongAttr[days];
        if (t == DataType.kDouble)
            return new DoubleAttr[days];
        if (t == DataType.KPrice64)
            return new DoubleAttr[days];
        if (t == DataType.kLTCTime)
            return new LongAttr[days];
        if (t == DataType.kString)
            return new StringAttr[days];
        if (t == DataType.kTimeScale)
            return new TimeScaleAttr[days];
        return null;
    }

    @Override
    public List<String> getAttrNameList() {
        // Names come out in the TreeMap's case-insensitive sorted order, and an empty list is
        // returned when haveAttr is false.
        Vector<String> list = new Vector<String>();
        if (this.haveAttr()) {
            for (String name : AttrMap.keySet())
                list.add(name);
        }
        return list;
    }

    @Override
    public DataType getDataType(String name) {
        if (this.haveAttr()) {
            // An unknown name and an empty store both give kUnknown rather than null.
            BaseAttr attr= AttrMap.get(name);
            if (attr==null) return DataType.kUnknown;
            return attr.dataType;
        }
        return DataType.kUnknown;
    }

    @Override
    public DoubleAttr[] getDoubleArrayAttr(String name) {
        // Array getters answer only in multi-day mode and single-value getters only in single-day
        // mode, so asking the wrong shape returns null, not an error.
        if (this.haveAttr()&&is_multi_day) {
            BaseAttr[] attrs= AttrMaps.get(name);
            if(attrs==null)
                return null;
            // Throws ClassCastException if the array stored under this name was not created as
            // DoubleAttr[].
            return (DoubleAttr[]) attrs;

        }
        return null;
    }

    @Override
    public DoubleAttr getDoubleAttr(String name) {
        if (this.haveAttr()&&!is_multi_day) {
            BaseAttr  attr=AttrMap.get(name);
            if(attr==null)
                return null;
            // Throws ClassCastException if the stored value is not a DoubleAttr; a Price64 field
            // passes because BuildAttr stores it as one.
            return (DoubleAttr) attr;
        }
        return null;
    }

    @Override
    public IntAttr[] getIntArrayAttr(String name) {
        if (this.haveAttr()&&is_multi_day) {
            BaseAttr[] attrs= AttrMaps.get(name);
            if(attrs==null)
                return null;
            return (IntAttr[]) attrs;
        }
        return null;
    }

    @Override
    public IntAttr getIntAttr(String name) {
        if (this.haveAttr()&&!is_multi_day) {
            BaseAttr attr= AttrMap.get(name);
            if(attr==null)
                return null;
            return (IntAttr) attr;
        }
        return null;
    }

    @Override
    public LongAttr[] getLongArrayAttr(String name) {
        if (this.haveAttr()&&is_multi_day) {
            BaseAttr[] attrs= AttrMaps.get(name);
            if(attrs==null)
                return null;
            return (LongAttr[]) attrs;
        }
        return null;
    }

    @Override
    public LongAttr getLongAttr(String name) {

        if (this.haveAttr()&&!is_multi_day) {
            BaseAttr  attr=AttrMap.get(name);
            if(attr==null)
                return null;
            return (LongAttr) attr;
        }
        return null;
    }

    @Override
    public boolean getMultiDay() {
        return is_multi_day;
    }

    @Override
    public DoubleAttr[] getPrice64ArrayAttr(String name) {
        return getDoubleArrayAttr(name);
    }

    @Override
    public DoubleAttr getPrice64Attr(String name) {
        return getDoubleAttr(name);
    }

    @Override
    public StringAttr[] getStringArrayAttr(String name) throws IOException {
        if (this.haveAttr()&&is_multi_day) {
            BaseAttr[] attrs= AttrMaps.get(name);
            if(attrs==null)
                return null;
            return (StringAttr[]) attrs;
        }
        return null;
    }

    @Override
    public StringAttr getStringAttr(String name) throws IOException {
        if (this.haveAttr()&&!is_multi_day) {
            BaseAttr attr=AttrMap.get(name);
            if(attr==null)
                return null;
            return (StringAttr) attr;
        }
        return null;
    }

    @Override
    public TimeScaleAttr[] getTimeScaleArrayAttr(String name) {
        // Unlike the other array getters this one does not consult is_multi_day; it returns the
        // array only when its first element is a time scale, and an empty array is accepted since
        // there is no element to check.
        if (this.haveAttr()&&AttrMaps!=null) {
            BaseAttr[] attrs= AttrMaps.get(name);
            if(attrs!=null&&(attrs.length<=0||attrs[0].dataType==DataType.kTimeScale))
                return (TimeScaleAttr[]) attrs;
        }
        return null;
    }

    @Override
    public TimeScaleAttr getTimeScaleAttr(String name) {
        if (this.haveAttr()&&AttrMap!=null) {
            BaseAttr attr= AttrMap.get(name);

            // A value of another type gives null here instead of a ClassCastException.
            if(attr!=null&&attr.dataType==DataType.kTimeScale)
                return (TimeScaleAttr) attr;
        }
        return null;
    }
    @Override
    public TreeMap<String, BaseAttr> getTreeMap() {
        // Hands out the live map itself, so changes made through it by the caller show up in this
        // object.
        return AttrMap;
    }
    @Override
    public TreeMap<String, BaseAttr[]> getTreeMaps() {
        return AttrMaps;
    }

    /**
     * Only the map for the current mode is checked; a null or empty map counts as having no
     * attributes, which makes every getter return null.
     */
    public boolean haveAttr() {
        if(is_multi_day) {
            if (AttrMaps == null)
                return false;
            if (AttrMaps.isEmpty())
                return false;
        }else
        {
            if (AttrMap == null)
                return false;
            if (AttrMap.isEmpty())
                return false;
        }
        return true;
    }

    public void setAttr(String name, BaseAttr v) {
        // The map is created on first use with a case-insensitive comparator, so "Close" and
        // "CLOSE" share one entry and a later put replaces the earlier value.
        if(AttrMap==null){
            AttrMap=new TreeMap(String.CASE_INSENSITIVE_ORDER);
            AttrMap.put(name,v);
        }else
        {
            AttrMap.put(name,v);
        }
    }

    public void setAttrs(String name, BaseAttr[] v) {
        if(AttrMaps==null){
            AttrMaps=new TreeMap(String.CASE_INSENSITIVE_ORDER);
            AttrMaps.put(name,v);
        }else
        {
            AttrMaps.put(name,v);
        }

    }

    /**
     * One-way switch: it starts false and setMultiDay only sets it to true.
     */
    private boolean is_multi_day=false;
    private TreeMap<String, BaseAttr> AttrMap;

    private TreeMap<String, BaseAttr[]> AttrMaps;

    public void setMultiDay() {
        is_multi_day=true;
    }

    @Override
    public String toString(){
        if(this.haveAttr()) {
            // Multi-day output looks like "name:v1,v2,;  " per entry and single-day output like
            // "name:value;  ".
            StringBuilder sb = new StringBuilder(512);
            try {
                if (is_multi_day) {
                    for (Map.Entry<String, BaseAttr[]> entry : AttrMaps.entrySet()) {
                        sb.append(entry.getKey());
                        sb.append(":");


                        // An empty array leaves "name:" in the text but skips the values and the
                        // "; " separator.
                        if (entry.getValue().length==0)
                            continue;
                        // The first element's type decides how the whole array is printed, and the
                        // matching typed getter is used to read it back.
                        DataType dataType = entry.getValue()[0].dataType;
                        if (dataType == DataType.kString) {
                            StringAttr[] values = this.getStringArrayAttr(entry.getKey());
                            for (int i = 0; i < values.length; i++) {
                                sb.append(values[i].value);
                                sb.append(",");
                            }
                        } else if (dataType == DataType.kInt) {
                            IntAttr[] values = this.getIntArrayAttr(entry.getKey());
                            for (int i = 0; i < values.length; i++) {
                                sb.append(values[i].value);
                                sb.append(",");
                            }
                        } else if (dataType == DataType.kTimeScale) {
                            TimeScaleAttr[] values = this.getTimeScaleArrayAttr(entry.getKey());
                            for (int i = 0; i < values.length; i++) {
                                sb.append(values[i].toString());
                                sb.append(",");

                            }
                        } else if (dataType == DataType.kDouble) {
                            DoubleAttr[] values = this.getDoubleArrayAttr(entry.getKey());
                            for (int i = 0; i < values.length; i++) {
                                sb.append(values[i].value);
                                sb.append(",");
                            }

                        } else if ( dataType == DataType.kLong) {
                            LongAttr[] values = this.getLongArrayAttr(entry.getKey());
                            for (int i = 0; i < values.length; i++) {
                                sb.append(values[i].value);
                                sb.append(",");
                            }

                        } else {
                            // An unhandled type such as Price64 or LTC time is reported on
                            // standard output, and the entry still gets its separator with no
                            // values.
                            System.out.println("UNKnow type:" + dataType);
                        }
                        sb.append(";  ");

                    }
                } else {
                    for (Map.Entry<String, BaseAttr> entry : AttrMap.entrySet()) {
                        sb.append(entry.getKey());
                        sb.append(":");

                        DataType dataType = entry.getValue().dataType;
                        if (dataType == DataType.kString) {
                            sb.append(this.getStringAttr(entry.getKey()).value);
                        } else if (dataType == DataType.kInt) {
                            sb.append(this.getIntAttr(entry.getKey()).value);
                        } else if (dataType == DataType.kTimeScale) {
                            sb.append(this.getTimeScaleAttr(entry.getKey()).toString());

                        } else if (dataType == DataType.kLong) {
                            sb.append(this.getLongAttr(entry.getKey()).value);

                        } else if (dataType == DataType.kDouble) {
                            sb.append(this.getDoubleAttr(entry.getKey()).value);

                        } else {
                            System.out.println("UNKnow type:" + dataType);
                        }
                        sb.append(";  ");

                    }
                }
                return sb.toString();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";

    }


}
