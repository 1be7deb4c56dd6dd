/*
 * Describes one column of a record: its name, a converted data type, and where its value and cell
 * flag sit in the record data, plus display width, flag and style index. A producer fills it
 * through the setters and readers use the getters. setFieldType takes the raw wire type code and
 * stores only the DataType that ConvertToDataTeyp derives from it.
 */
package com.selmetix.cosmos.tbapi2;

public class FieldInfo{
    private String FieldName;           //FieldName
    private DataType FieldType;         //field data type
    private short  FieldKind;           //field value kind
    private int FieldEx;                //field value ex data
    private int FieldWidth;             //field width in cell paint
    private int FieldFlag;              //field flag
    private int StyleIndex;             //field style index
    private boolean FieldHasCellFlag;   //the field has cell property flag
    private int DataOffset;             //field value's position in data
    private int CellFlagOffset;         //field value cell flag position in data
    private short Level;

    /**
     * Maps a raw short type code to DataType. Signed and unsigned pairs collapse to one type, so
     * 0x25 and 0x26 both give kInt, and 0x27 and 0x28 both give kLong.
     */
    public static  DataType ConvertToDataTeyp(short value)
    {
        DataType dataType = DataType.kUnknown;
        switch (value){
            case 0x21://kChar
            case 0x22://kUChar
                dataType=DataType.kchar;
                break;
            case 0x23://kShort
            case 0x24://kUShort
                dataType=DataType.kshort;
                break;
            case 0x25://kInt
            case 0x26://kUInt;
                dataType= DataType.kInt;
                break;
            case 0x27://kLong
            case 0x28://kULong;
                dataType=DataType.kLong;
                break;
            // 0x2a/0x2b share the kInt result of 0x25/0x26, and 0x2c/0x2d share the kLong result
            // of 0x27/0x28.
            case 0x2a:
            case 0x2b:
                dataType= DataType.kInt;
                break;
            case 0x2c:
            case 0x2d:
                dataType=DataType.kLong;
                break;
            case 0x41:// kFloat;
                dataType=DataType.kFloat;
                break;
            case 0x42:// kDouble;
                dataType=DataType.kDouble;
                break;
            case 0x12:// kPrice64;
                dataType=DataType.KPrice64;
                break;
            // 0x51 gives kchar, the same as 0x21.
            case 0x51:
                dataType=DataType.kchar;
                break;
            case 0x52:
                dataType=DataType.kString;
                break;

            // Five codes, including the unlabelled 0x02, all become kLTCTime, so once converted
            // they can no longer be told apart.
            case 0x03: //kDateTimeL
            case 0x07: //kDateTimeLW
            case 0x04: //kDateW
            case 0x06: //kTime
            case 0x02:
                dataType=DataType.kLTCTime;
                break;

            case 0x71:// kVString;
            case 0x73:// k1kVString;
                dataType=DataType.kVString;
                break;
            case 0x91:// kThumbnail;
                dataType=DataType.kThumbNail;
                break;
            case 0xA1:// kTScale;
                dataType=DataType.kTimeScale;
                break;
            case 0x93:// kDict
                dataType=DataType.kDict;
                break;
            // 0x01 and 0x11 are also read as kInt.
            case 0x01:
            case 0x11:
                dataType=DataType.kInt;
                break;
        }
        // There is no default branch, so any unlisted code keeps the initial kUnknown; for example
        // 0x50 returns kUnknown.
        return dataType;
    }

    public int getCellFlagOffset() {
        return CellFlagOffset;
    }

    public int getDataOffset() {
        return DataOffset;
    }

    public int getFieldEx() {
        return FieldEx;
    }

    public int getFieldFlag() {
        return FieldFlag;
    }

    public boolean getFieldHasCellFlag() {
        return FieldHasCellFlag;
    }

    public short getFieldKind() {
        return FieldKind;
    }

    public String getFieldName() {
        return FieldName;
    }

    public DataType getFieldType() {
        return FieldType;
    }

    public int getFieldWidth() {
        return FieldWidth;
    }

    public short getLevel() {
        return Level;
    }

    public int getStyleIndex() {
        return StyleIndex;
    }

    public void setCellFlagOffset(int cellFlagOffset) {
        CellFlagOffset = cellFlagOffset;
    }

    public void setDataOffset(int dataOffset) {
        DataOffset = dataOffset;
    }

    public void setFieldEx(int fieldEx) {
        FieldEx = fieldEx;
    }

    public void setFieldFlag(int fieldFlag) {
        FieldFlag = fieldFlag;
    }

    public void setFieldHasCellFlag(boolean fieldHasCellFlag) {
        FieldHasCellFlag = fieldHasCellFlag;
    }

    public void setFieldKind(short fieldKind) {
        FieldKind = fieldKind;
    }

    public void setFieldName(String fieldName) {
        FieldName = fieldName;
    }

    /**
     * Takes the raw short code, not a DataType. The code itself is discarded, and an unrecognised
     * code leaves getFieldType returning kUnknown.
     */
    public void setFieldType(short datatype) {
        FieldType = ConvertToDataTeyp(datatype);
    }

    public void setFieldWidth(int fieldWidth) {
        FieldWidth = fieldWidth;
    }

    public void setLevel(short level) {
        Level = level;
    }

    public void setStyleIndex(int styleIndex) {
        StyleIndex = styleIndex;
    }

    public static String ToLTCString(long value){

        return "..";
    }

    @Override
    public String toString(){

        // Builds comma-separated name:value pairs. Level is not included, so two fields that
        // differ only in Level print the same.
        return  "FieldName:" + FieldName +
                ",FieldType:" + FieldType +
                ",FieldKind:" + FieldKind +
                ",FieldEx:" + FieldEx +
                ",FieldWidth:" + FieldWidth +
                ",FieldFlag:" + FieldFlag +
                ",StyleIndex:" + StyleIndex +
                ",FieldHasCellFlag:" + FieldHasCellFlag +
                ",DataOffset:" + DataOffset +
                ",CellFlagOffset:" + CellFlagOffset;
    }

}
