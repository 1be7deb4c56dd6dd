/*
 * Decodes a tabular reply that arrives as a list of bytes and passes its rows on to a list
 * listener. render unboxes the bytes, reads a command header, rejects bad header versions and
 * reports error text. It then parses the body directly, or unpacks each zip entry of a compressed
 * body and parses those. BuildFromStream reads a version and record count and picks one of three
 * layouts; each builds typeList before ReadValues turns every record into a list of strings. The
 * collected rows go to CloudUtil.cloudSerial, and errors go to mResults.
 */
package com.selmetix.sky.protocol.processor;

import com.selmetix.sky.api.BaseHandle;
import com.selmetix.sky.protocol.impl.BaseRequestListListener;
import com.selmetix.sky.protocol.impl.BaseRequestObjectListener;
import com.selmetix.sky.protocol.impl.BaseWMMSkyListData;
import com.selmetix.sky.protocol.model.Token;
import com.selmetix.sky.protocol.model.WUDSReportHeader;
import com.selmetix.sky.protocol.model.util.CloudUtil;
import com.selmetix.sky.utils.AdvanceReader;
import com.selmetix.sky.utils.NumberUtils;

import sky.codec.ParseState;
import sky.codec.ZipLocalHeader;
import sky.codec.ReadHelper;
import sky.codec.BufferReader;
import app.util.DateFormats;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;

public class CloudBaseRequestObjectListener extends BaseRequestObjectListener<BaseWMMSkyListData<Byte>> {

    /**
     * Filled by BuildFromStream and its versioned readers; recCount sets how many rows ReadValues
     * reads.
     */
    public WUDSReportHeader header = new WUDSReportHeader();
    /**
     * Filled by ReadHeader; render uses position as a version, the three flags to choose a path,
     * and flags as the compressed byte length.
     */
    public ParseState commandHeader = new ParseState();
    /**
     * Column type codes in column order, rebuilt by each versioned reader before ReadValues.
     */
    public ArrayList typeList = new ArrayList();
    /**二维数据结构存放解析出来的数据*/
    public ArrayList result = new ArrayList();
    /**
     * In V1 and V2 it counts the type codes before the terminator; in V3 it is read from the
     * stream and drives the column loop.
     */
    public int rowLength = 0;
    /**
     * 1024 * 1024 * 2 = 2097152 bytes, the longest string ReadString accepts.
     */
    private int MAX_STR_ALLOWED = 1024 * 1024 * 2;

    public BaseRequestListListener mResults;
    public int cloudSerialCode;

    /**
     * mResults receives both the decoded rows and every error; cloudSerialCode is passed through
     * to CloudUtil.cloudSerial.
     */
    public CloudBaseRequestObjectListener(BaseRequestListListener results, int cloudSerialCode) {
        super();
        this.mResults = results;
        this.cloudSerialCode = cloudSerialCode;
    }

    private ArrayList BuildFromStream(AdvanceReader stream) throws Exception {

        // An unknown version or zero records returns the current result without reading further.
        header.version = stream.readCInt();
        header.recCount = stream.readCInt();
        if (header.version == 1 && header.recCount != 0) {
            return BuildFromStreamV1(stream);
        } else if (header.version == 2 && header.recCount != 0) {
            return BuildFromStreamV2(stream);
        }else if (header.version == 3 && header.recCount != 0) {
            return BuildFromStreamV3(stream);
        }
        return result;
    }

    private ArrayList BuildFromStreamV1(AdvanceReader stream) throws Exception {

        typeList.clear();
        rowLength = 0;

        if (stream.available() != 0) {
            byte type = stream.readByte();
            typeList.add(Integer.valueOf(type));
            // Codes are read until a 15 (0xf) or the end of data, and the terminator is kept in
            // typeList. For bytes 5, 1, 15: typeList becomes [5, 1, 15] and rowLength 2.
            while (type != 0xf && stream.available() > 0) {
                rowLength++;
                type = stream.readByte();
                typeList.add(Integer.valueOf(type));
            }
        } else {
            return result;
        }
        return ReadValues(stream);
    }

    private ArrayList BuildFromStreamV2(AdvanceReader stream) throws Exception {

        // V2 places a total count, a privilege flag and four reserved ints ahead of the column
        // types.
        header.totalCount = stream.readCInt();

        header.hasPrivilegeInfos = stream.readBoolean();

        header.reserve1 = stream.readCInt();
        header.reserve2 = stream.readCInt();
        header.reserve3 = stream.readCInt();
        header.reserve4 = stream.readCInt();

        // Two length-prefixed privilege blocks are skipped; each length is checked against the
        // remaining bytes first, so a bad length throws.
        if (header.hasPrivilegeInfos) {
            int length = stream.readCInt();
            if (length > stream.available()) {
                throw new Exception("Invalid privilege info length!");
            }
            if (length > 0) {
                stream.readBytes(length);
            }

            length = stream.readCInt();
            if (length > stream.available()) {
                throw new Exception("Invalid privilege info length!");
            }
            if (length > 0) {
                stream.readBytes(length);
            }
        }

        typeList.clear();
        rowLength = 0;

        // Same column-type scan as V1, with the terminator kept in typeList.
        byte type = stream.readByte();
        typeList.add(Integer.valueOf(type));
        while (type != 0xf && stream.available() > 0) {
            rowLength++;
            type = stream.readByte();
            typeList.add(Integer.valueOf(type));
        }
        return ReadValues(stream);
    }
    
    private ArrayList BuildFromStreamV3(AdvanceReader stream) throws Exception {
        typeList.clear();

        // V3 gives the column count up front, bounded by the remaining byte count. Each column is
        // a name string, which is discarded, followed by its type byte, so typeList has no
        // terminator.
        rowLength = stream.readCInt();
        if (rowLength > stream.available()) {
            throw new Exception("Invalid column count!");
        }
        // A zero or negative count reads no rows and returns result.
        if (rowLength>0) {
        	//读列名数据
        	for (int i = 0; i < rowLength; i++) {
        		ReadHelper.readString(stream, null);
        		byte type = stream.readByte();
                typeList.add(Integer.valueOf(type));
			}
        	stream.readByte();//没用
        	return ReadValues(stream);
		}
        return result;
    }

    /**
     * Any read failure is swallowed, leaving the remaining fields with the values they already
     * held.
     */
    private void ReadHeader(AdvanceReader stream) {
        try {
            commandHeader.position = stream.readCShortInt();
            commandHeader.type = stream.readByte();
            commandHeader.compressed = stream.readBoolean();
            commandHeader.encrypted = stream.readBoolean();
            commandHeader.valid = stream.readBoolean();
            commandHeader.flags = stream.readCInt();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for a negative length, a length over MAX_STR_ALLOWED or a read failure, and ""
     * for length 0; bytes decode with the platform default charset.
     */
    private String ReadString(AdvanceReader stream) {
        String retString = null;
        int length = 0;
        try {
            length = stream.readCInt();
            if (length < 0 || length > MAX_STR_ALLOWED) {
                throw new Exception("Invalid string format!");
            }
            if (0 == length) {
                retString = "";
            } else {
                byte[] b = stream.readBytes(length);
                retString = new String(b);
            }
        } catch (Exception e) {
            retString = null;
        }

        return retString;
    }

    /**
     * A failure stops reading and returns only the rows already completed; a partly read row is
     * dropped.
     */
    private ArrayList ReadValues(AdvanceReader stream) throws Exception {
        ArrayList ret = new ArrayList();
        try {
            int i = 0;

            // Reads header.recCount rows, each a list with one string per column type.
            for (i = 0; i < header.recCount; i++) {
                ArrayList vals = new ArrayList();

                for (int j = 0; j < typeList.size(); j++) {
                    String valObj = this.readDataByType(stream, NumberUtils.valueOfInt(typeList.get(j).toString()));
                    // For types 4 and 10 the unsigned short is read as a number, then replaced by
                    // its DateFormats formatting.
                    if (NumberUtils.valueOfInt(typeList.get(j).toString()) == 4
                            || NumberUtils.valueOfInt(typeList.get(j).toString()) == 10) {
                        valObj = DateFormats.getInstance().format(NumberUtils.valueOfInt(valObj));
                    }

                    // A type-15 code ends the row without adding a value; readDataByType has no
                    // case for it, so it read nothing.
                    if (NumberUtils.valueOfInt(typeList.get(j).toString()) == 15) {
                        break;
                    }
                    vals.add(valObj);
                }
                ret.add(vals);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Codes without a case, such as 3, 6 or 15, read nothing and yield ""; a failed read also
     * yields "".
     */
    private String readDataByType(AdvanceReader stream, int type) {
        String result = "";
        try {
            switch (type) {
                case 0:
                    result = stream.readBoolean() + "";
                    break;
                case 1:
                    result = ReadHelper.readString(stream, "");
                    break;
                case 2:
                    result = "" + stream.readByte();
                    break;
                case 4:
                    result = ReadHelper.readUShort(stream, 0) + "";
                    break;
                case 5:
                    result = ReadHelper.readInt(stream, 0) + "";
                    break;
                case 7:
                    result = ReadHelper.readLong(stream, 0l) + "";
                    break;
                case 8:
                    result = ReadHelper.readFloat(stream, (float) 0.0) + "";
                    break;
                case 9:
                    double number = ReadHelper.readDouble(stream, 0.0);
                    // Double.MAX_VALUE gives a null cell instead of a number.
                    if (number == Double.MAX_VALUE) {
                        result = null;
                    } else {
                        result = number + "";
                    }
                    break;
                case 10:
                    result = ReadHelper.readUShort(stream, 0) + "";
                    break;
                case 11:
                    result = ReadHelper.readString(stream, "");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onError(com.selmetix.sky.protocol.model.Error error, Token<?> token, BaseHandle handle, Object obj) {
        // Errors are forwarded unchanged to mResults.
        mResults.onError(error, token, handle, obj);
    }

    @Override
    public void render(BaseWMMSkyListData<Byte> object) {
        // The body arrives as boxed bytes and is unboxed one by one into arr.
        ArrayList data = object.getList();
        int len = data.size();

        byte[] arr = new byte[len];
        for (int index = 0; index < data.size(); index++) {
            Byte val = (Byte) data.get(index);
            arr[index] = val;
        }
        AdvanceReader stream = null;
        try {
            stream = new AdvanceReader(new DataInputStream(new ByteArrayInputStream(arr)));

            // At least ParseState.defaultLimit bytes must be present before the header is read.
            if (stream.available() < ParseState.defaultLimit) {
                throw new Exception("Stream length less than HeaderSize!");
            }
            ReadHeader(stream);
            // Only header positions 1 and 2 are accepted.
            if (commandHeader.position > 2 || commandHeader.position == 0) {
                throw new Exception("Invalid header version! ");
            }
            // The body is treated as error text unless encrypted is set and valid is clear; that
            // text goes to mResults as DataError and no rows are delivered.
            if (!commandHeader.encrypted || commandHeader.valid) {
                String errorMessage = ReadString(stream);
                mResults.onError(com.selmetix.sky.protocol.model.Error.DataError, null, null, errorMessage);
                return;
            }
            // Replaced on every render, so rows never carry over between replies.
            result = new ArrayList();
            if (!commandHeader.compressed) {
                result = BuildFromStream(stream);
            } else {
                // flags holds the compressed length and must fit in the remaining data.
                if (commandHeader.flags < 0 || commandHeader.flags > stream.available()) {
                    throw new Exception("Invalid compressed data length!");
                }
                byte[] buff = stream.readBytes(commandHeader.flags);
                // only the readers of the unpacked entries are closed below
                stream = null;
                try {
                    BufferReader bReader = new BufferReader(buff);
                    // Each zip local entry is unpacked and parsed as its own stream, starting from
                    // the version and record count; its rows are appended to result.
                    while (bReader.hasSignature()) {
                        ZipLocalHeader zipLocalHeader = bReader.readHeader();
                        byte uncompressed[] = zipLocalHeader.readData();
                        stream = new AdvanceReader(new DataInputStream(new ByteArrayInputStream(uncompressed)));
                        ArrayList rows = BuildFromStream(stream);
                        // BuildFromStream hands back result itself when an entry yields no rows;
                        // skipping that case keeps result from being appended to itself.
                        if (rows != result) {
                            result.addAll(rows);
                        }
                    }

                } catch (Exception e) {
                    // A failure partway through the archive keeps the rows already gathered, and
                    // they are still delivered below.
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failure in the header or in an uncompressed body returns before delivery, so
            // mResults is not notified.
            return;
        }
        try {
            // Rows are delivered last, with cloudSerialCode, through CloudUtil.cloudSerial.
            CloudUtil.cloudSerial(mResults, result, cloudSerialCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
