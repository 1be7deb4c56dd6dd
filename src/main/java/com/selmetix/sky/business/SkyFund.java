/*
 * Decodes server replies to report and data requests and passes the decoded rows to a listener.
 * sendLongReport builds a packet from a command, an attachment and a plain-text flag. It attaches
 * a new SkyFund as that packet's receiver and wraps the caller's listener in LoggingCallback. When
 * a reply arrives, onSkyMessageReceive picks one of the nested response classes by the commandId
 * the instance holds, unserializes the message with it and hands the listener a CallbackData
 * carrying the serial number and rows. The cloud table decoders share one layout: a command
 * header, then either a run of zip entries or a single table, each table being a versioned header,
 * column type codes and rows read cell by cell by type.
 */
package com.selmetix.sky.business;

import android.text.TextUtils;
import android.widget.Toast;

import app.base.common.util.AppInfo;
import app.init.InitManager;
import app.log.LogHelper;
import app.net.ServerNameHolder;
import sky.callback.holder.ResponseHeader;
import sky.callback.holder.ResponseFields;
import sky.codec.BufferReader;
import sky.codec.CallbackData;
import sky.codec.Packet;
import sky.codec.ParseState;
import sky.codec.ReadHelper;
import sky.codec.ZipLocalHeader;
import app.quote.util.FormatUtils;
import app.sky.listener.SkyDataListener;
import app.sky.listener.SkyErrorListener;
import app.sky.listener.SkyResultListener;
import sky.protocol.codec.PacketStream;
import app.util.DateFormats;
import app.util.TextUtil;
import app.util.ToastHelper;
import app.checksum.ZipUtil;

import com.selmetix.log.log1.Logger;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.data.PacketStreamException;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.utils.AdvanceReader;
import com.selmetix.util.WindFileUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance serves one sent packet. It keeps the listener and the command id chosen at send
 * time, and onSkyMessageReceive uses that id to decide how the reply bytes are decoded. The
 * non-static inner response classes also read customCharset from the enclosing instance.
 */
public class SkyFund implements SkyErrorListener {

    static {
        new Hashtable<>();
    }

    /**
     * Holds the black and white lists parsed from the JSON permission block of a
     * DebtCloudResponse. Each map goes from a JSON key to the string forms of the entries in that
     * key's array, in array order.
     */
    public static class BbqPermission {
        public Map<String, List<String>> blackLists;//黑名单
        public Map<String, List<String>> whiteLists;//白名单

        public void setBlackLists(Map<String, List<String>> blackLists) {
            this.blackLists = blackLists;
        }

        public void setWhiteLists(Map<String, List<String>> whiteLists) {
            this.whiteLists = whiteLists;
        }

        public void setSubscribeId(int subscribeId) {
        }

        public void setSubscribeCondition(String subscribeCondition) {
        }
    }

    /**
     * Wraps a result listener so that the request, each success and each failure are written to
     * the log with the caller name, the server description when one is given, and the serial
     * number. It then forwards each call unchanged to the delegate.
     */
    public static class LoggingCallback implements SkyResultListener {
        public SkyResultListener delegate;
        public ServerNameHolder skyLog;
        public String funcName;

        /**
         * The command is logged once at construction and is not kept; only the caller name and the
         * server description are stored for the later success and failure lines.
         */
        public LoggingCallback(SkyResultListener cb, ServerNameHolder skyLog, String command, String caller) {

            this.delegate = cb;
            this.skyLog = skyLog;
            this.funcName = caller;

            if (skyLog != null) {
                Logger.getInstance().logInfo("SkyFund", "func: " + funcName + " description: " + skyLog.name + " command: " + command);
            } else {
                Logger.getInstance().logInfo("SkyFund", "func: " + funcName + " command " + command);
            }
        }

        @Override
        public void onSkyData(CallbackData data) {
            if (skyLog != null)
                Logger.getInstance().logInfo("SkyFund", "func: " + funcName + " description: " + skyLog.name + " success" + " serialNum: " + data.serialNum);
            else
                Logger.getInstance().logInfo("SkyFund", "func: " + funcName + " success" + " serialNum: " + data.serialNum);

            // Forwarding comes after logging, so a delegate that throws still leaves its success
            // line in the log.
            delegate.onSkyData(data);
        }

        @Override
        public void onSkyResult(int code, int serialNum) {
            if (skyLog != null)
                Logger.getInstance().logInfo("SkyFund", "func: " + funcName + " description: " + skyLog.name + " failed" + ":" + " OnSkyError," + " code: " + code + "serialNum: " + serialNum);
            else
                Logger.getInstance().logInfo("SkyFund", "func: " + funcName + " failed" + ":" + " OnSkyError," + " code: " + code + "serialNum: " + serialNum);
            // Failures are forwarded with the same code and serial number that were logged.
            delegate.onSkyResult(code, serialNum);
        }
    }

    /**
     * Static map shared by every instance, keyed by serial number; Hashtable synchronizes its
     * methods, so threads delivering replies can remove entries concurrently. The 4367 branch of
     * onSkyMessageReceive removes the entry of the serial number it answers.
     */
    public static Map<Integer, String> pendingRequests = new Hashtable<Integer, String>();

    /**
     * Decodes a cloud table reply that may start with a JSON permission block. After the table
     * bytes are split off, it follows the same command header, zip entry and versioned table path
     * as CloudResponse, but its cell reader shows empty numeric markers as "--" and has no
     * handling for column types 12 to 14 or 20.
     */
    public static class DebtCloudResponse extends SkyMessage {
        public BbqPermission bbqPermission;
        private String customCharsetName;
        public ResponseHeader header = new ResponseHeader();
        public ParseState commandHeader = new ParseState();
        /**
         * Column type codes of the table being read, rebuilt by each version reader; the version 1
         * and 2 lists keep their closing code 15, which ReadValues uses to end a row.
         */
        public ArrayList typeList = new ArrayList();
        public ArrayList result = new ArrayList();
        /**
         * Maps column names from version 3 and 4 headers to their index. It is never cleared, so
         * with several zip entries the names of all entries collect here, and a repeated name
         * keeps the later index because put overwrites.
         */
        public HashMap<String, Integer> nameList = new HashMap();
        public int rowLength = 0;
        /**
         * Largest string length ReadString accepts, 2 × 1024 × 1024 = 2,097,152 bytes, the same as
         * the default maxPacketSize.
         */
        private int MAX_STR_ALLOWED = 2097152;

        /**
         * Turns every single quote into a double quote before parsing, so text such as
         * {'blackLists':{'a':[1,2]}} becomes valid JSON. Array entries are stored by concatenating
         * them with an empty string, so the number 1 becomes "1". Any exception is printed and
         * swallowed; bbqPermission then keeps whatever was set before the failure, or stays at its
         * earlier value when the JSON itself does not parse.
         */
        private void handleBBQPermission(String bbqData) {
            try {
                bbqData = bbqData.replace("'", "\"");
                JSONObject jsonObject = new JSONObject(bbqData);
                // A fresh BbqPermission replaces any earlier one before the lists are filled, and
                // is visible through getBbqPermission even while the lists are still unset.
                bbqPermission = new BbqPermission();

                bbqPermission.setSubscribeId(jsonObject.optInt("subscribeId"));
                bbqPermission.setSubscribeCondition(jsonObject.optString("subscribeCondition"));

                JSONObject blackObject = jsonObject.optJSONObject("blackLists");
                Map<String, List<String>> blackLists = new HashMap<>();
                String key;
                Iterator<String> keys = blackObject.keys();
                while (keys.hasNext()) {
                    key = keys.next();
                    JSONArray blists = blackObject.getJSONArray(key);
                    List<String> blackList = new ArrayList<>();
                    for (int i = 0; i < blists.length(); i++) {
                        blackList.add(blists.get(i) + "");
                    }
                    blackLists.put(key, blackList);
                }

                bbqPermission.setBlackLists(blackLists);

                JSONObject whiteObject = jsonObject.optJSONObject("whiteLists");
                Map<String, List<String>> whiteLists = new HashMap<>();
                Iterator<String> keys1 = whiteObject.keys();
                while (keys1.hasNext()) {
                    key = keys1.next();
                    JSONArray whiteArray = whiteObject.getJSONArray(key);
                    List<String> whiteList = new ArrayList<>();
                    for (int i = 0; i < whiteArray.length(); i++) {
                        whiteList.add(whiteArray.get(i) + "");
                    }
                    whiteLists.put(key, whiteList);
                }

                bbqPermission.setWhiteLists(whiteLists);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Null until a reply with the permission flag set has been parsed.
         */
        public BbqPermission getBbqPermission() {
            return bbqPermission;
        }

        /**
         * Reports the record count from the last table header read. With several zip entries that
         * is the last entry's count, not the number of rows gathered in result.
         */
        public int getRecCount() {
            return header.recordCount;
        }

        public ArrayList getResult() {
            return result;
        }

        /**
         * Only the version 2 reader sets totalCount; for the other versions it keeps its earlier
         * value.
         */
        public int getTotalCount() {
            return header.totalCount;
        }

        /**
         * Affects type 1 text cells only; it must be set before unSerializeBody runs, because
         * cells are decoded during that call.
         */
        public void setCustomCharsetName(String charsetName) {
            this.customCharsetName = charsetName;
        }

        /**
         * Replacing the list also changes what BuildFromStream returns for an empty table, which
         * the zip loop compares by identity.
         */
        public void setResult(ArrayList result) {
            this.result = result;
        }

        /**
         * Reads the table version and record count, then dispatches to the matching reader. A zero
         * record count, or a version other than 1 to 4, reads nothing more and returns the shared
         * result list itself. Callers compare the returned list with result by identity to tell
         * this case apart from freshly read rows.
         */
        private ArrayList BuildFromStream(AdvanceReader stream) throws Exception {
            header.version = stream.readCInt();
            header.recordCount = stream.readCInt();
            if (header.version == 1 && header.recordCount != 0)
                return BuildFromStreamV1(stream);
            if (header.version == 2 && header.recordCount != 0)
                return BuildFromStreamV2(stream);
            if (header.version == 3 && header.recordCount != 0)
                return BuildFromStreamV3(stream);
            if (header.version == 4 && header.recordCount != 0) {
                return BuildFromStreamV4(stream);
            }
            return result;
        }

        /**
         * Version 1 has no column names: the type codes follow directly, one byte each, ending at
         * code 15 or at the end of the stream. The terminator stays in typeList, and rowLength
         * counts the codes before it. For bytes 5, 9, 15 typeList becomes [5, 9, 15] and rowLength
         * is 2.
         */
        private ArrayList BuildFromStreamV1(AdvanceReader stream) throws Exception {
            typeList.clear();
            rowLength = 0;
            // An empty stream at this point gives back the shared result list, which callers read
            // as no new rows.
            if (stream.available() == 0)
                return result;

            byte b = stream.readByte();
            typeList.add((int) b);

            while (b != 15 && stream.available() > 0) {
                rowLength++;
                b = stream.readByte();
                typeList.add((int) b);
            }

            return ReadValues(stream);
        }

        /**
         * Version 2 adds the total count, a name-table flag and four size fields before the type
         * codes. When the flag is set, two length-prefixed blocks are skipped without being
         * decoded; a length of 0 or less skips nothing. The type codes are then read as in version
         * 1.
         */
        private ArrayList BuildFromStreamV2(AdvanceReader stream) throws Exception {
            header.totalCount = stream.readCInt();
            header.hasNameTable = stream.readBoolean();
            header.sizeA = stream.readCInt();
            header.sizeB = stream.readCInt();
            header.sizeC = stream.readCInt();
            header.sizeD = stream.readCInt();
            if (header.hasNameTable) {
                int len = stream.readCInt();
                if (len > 0)
                    stream.readBytes(len);
                int len2 = stream.readCInt();
                if (len2 > 0)
                    stream.readBytes(len2);
            }
            typeList.clear();
            rowLength = 0;
            byte b = stream.readByte();
            typeList.add((int) b);
            while (b != 15 && stream.available() > 0) {
                rowLength++;
                b = stream.readByte();
                typeList.add((int) b);
            }
            return ReadValues(stream);
        }

        /**
         * Version 3 lists each column as a name followed by a type byte, and nameList maps each
         * name to its column index. Columns "code" then "price" map to 0 and 1. One more byte is
         * consumed after the last column before the rows start. A column count of zero or less
         * returns the shared result list without reading rows.
         */
        private ArrayList BuildFromStreamV3(AdvanceReader stream) throws Exception {
            typeList.clear();
            rowLength = stream.readCInt();
            if (rowLength > 0) {
                for (int i = 0; i < rowLength; i++) {
                    String colName = ReadHelper.readString(stream, null);
                    nameList.put(colName, typeList.size());
                    byte colType = stream.readByte();
                    typeList.add((int) colType);
                }
                byte b = stream.readByte();
                return ReadValues(stream);
            } else {
                return result;
            }
        }

        /**
         * Version 4 joins the version 2 header fields, including the skipped name-table blocks, to
         * the version 3 named columns. Unlike version 2, this path does not fill
         * header.totalCount. A column count of zero or less returns the shared result list.
         */
        private ArrayList BuildFromStreamV4(AdvanceReader stream) throws Exception {
            typeList.clear();
            int rt = stream.readCInt();
            header.hasNameTable = stream.readBoolean();
            header.sizeA = stream.readCInt();
            header.sizeB = stream.readCInt();
            header.sizeC = stream.readCInt();
            header.sizeD = stream.readCInt();
            if (header.hasNameTable) {
                int len = stream.readCInt();
                if (len > 0)
                    stream.readBytes(len);
                int len2 = stream.readCInt();
                if (len2 > 0)
                    stream.readBytes(len2);
            }
            rowLength = stream.readCInt();
            if (rowLength > 0) {
                for (int i = 0; i < rowLength; i++) {
                    String colName = ReadHelper.readString(stream, null);
                    nameList.put(colName, typeList.size());
                    byte colType = stream.readByte();
                    typeList.add((int) colType);
                }
                byte b = stream.readByte();
                return ReadValues(stream);
            } else {
                return result;
            }
        }

        /**
         * Fills commandHeader in wire order: a short position value, a type byte, three boolean
         * flags, then an int that the compressed path uses as the byte length of the zip data. A
         * read failure is swallowed and leaves the later fields at their previous values, so the
         * caller's position check decides whether parsing goes on.
         */
        private void ReadHeader(AdvanceReader stream) {
            try {
                commandHeader.position = stream.readCShortInt();
                commandHeader.type = stream.readByte();
                commandHeader.compressed = stream.readBoolean();
                commandHeader.encrypted = stream.readBoolean();
                commandHeader.valid = stream.readBoolean();
                commandHeader.flags = stream.readCInt();
            } catch (Exception err) {
            }
        }

        /**
         * Reads an int length, then that many bytes decoded with the platform default charset. A
         * length of 0 gives an empty string; a negative length, one above MAX_STR_ALLOWED, or a
         * short read gives null.
         */
        private String ReadString(AdvanceReader stream) {
            try {
                int len = stream.readCInt();
                if (len < 0 || len > MAX_STR_ALLOWED)
                    throw new Exception("Invalid string format!");
                else if (len == 0)
                    return "";
                else {
                    byte[] bytes = stream.readBytes(len);
                    return new String(bytes);
                }

            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Builds one list per record, header.recordCount rows in all, with one cell per entry of
         * typeList read through readDataByType. Types 4 and 10 hold a raw integer that is passed
         * to DateFormats, with an unparsable cell taken as 0. Reaching type 15 ends the row
         * without adding a cell, so the version 1 list [5, 9, 15] yields rows of two cells. An
         * exception stops reading and returns the rows finished so far; the row in progress is
         * dropped.
         */
        private ArrayList ReadValues(AdvanceReader stream) throws Exception {
            ArrayList valuesObj = new ArrayList();
            try {
                for (int i = 0; i < header.recordCount; i++) {
                    ArrayList values = new ArrayList();
                    for (int j = 0; j < typeList.size(); j++) {
                        String value = readDataByType(stream, TextUtil.parseInt(typeList.get(j).toString()));
                        if (TextUtil.parseInt(typeList.get(j).toString()) == 4)
                            value = DateFormats.getInstance().format(TextUtil.parseIntOr(value, 0));
                        else if (TextUtil.parseInt(typeList.get(j).toString()) == 10)
                            value = DateFormats.getInstance().format(TextUtil.parseIntOr(value, 0));

                        if (TextUtil.parseInt(typeList.get(j).toString()) == 15)
                            break;

                        values.add(value);
                    }
                    valuesObj.add(values);
                }

            } catch (Exception error) {
                error.printStackTrace();
            }
            return valuesObj;
        }

        // Reads one cell of the given column type as text
        private String readDataByType(AdvanceReader stream, int type) {
            // Each case catches and prints its own read errors, so a failed read leaves the cell
            // as "" and the caller goes on with the next column. Codes that have no case, such as
            // 6 or 12, read no bytes and also give "".
            String data = "";
            switch (type) {
                case 0:
                    try {
                        // Type 0 is a boolean shown as "True" or "False".
                        data = ReadHelper.readBool(stream, true) ? "True" : "False";
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        // Type 1 text uses the charset set through setCustomCharsetName when
                        // isSupportedCharset accepts it, and the default ReadHelper.readString
                        // otherwise; type 11 always uses the default.
                        if (isSupportedCharset(customCharsetName)) {
                            data = ReadHelper.readStringWithCharset(stream, customCharsetName);
                        } else
                            data = ReadHelper.readString(stream, "");
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        int value = stream.readByte();
                        data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        int value = stream.readCShortInt();
                        data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        int value = ReadHelper.readUShort(stream, 0);
                        data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        int value = ReadHelper.readInt(stream, 0);
                        // Integer.MAX_VALUE marks an empty value and is shown as "--"; type 7 does
                        // the same with Long.MAX_VALUE.
                        if (Integer.MAX_VALUE == value)
                            data = "--";
                        else
                            data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 7:
                    try {
                        long value = stream.readCLong();
                        if (value == Long.MAX_VALUE)
                            data = "--";
                        else
                            data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 8:
                    try {
                        float value = ReadHelper.readFloat(stream, 0f);
                        if (Float.MAX_VALUE == value)
                            data = "--";
                        else {
                            // Values above 9,999,999 are printed with two decimals, which keeps
                            // them out of the exponent form that Float.toString uses from 10^7 up:
                            // 12345678.9f prints as "12345679.00" instead of "1.2345679E7", while
                            // 1234.5f stays "1234.5".
                            if (value > 9999999.0)
                                data = String.format("%.2f", value);
                            else
                                data = "" + value;
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 9:
                    try {
                        double value = ReadHelper.readDouble(stream, 0);
                        // Double.MAX_VALUE returns "--" at once; other doubles follow the same
                        // two-decimal threshold as type 8.
                        if (value == Double.MAX_VALUE) {
                            return "--";
                        }
                        if (value > 9999999.0)
                            data = String.format("%.2f", value);
                        else
                            data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 10:
                    try {
                        int value = ReadHelper.readUShort(stream, 0);
                        data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 11:
                    try {
                        data = ReadHelper.readString(stream, "");
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
            return data;
        }

        /**
         * Body layout: a little-endian total length, a permission flag byte, then, when the flag
         * is 1, an int length and that many bytes of GB2312 permission JSON, and finally the table
         * data. The table length is the total minus the flag byte and, with permissions, minus the
         * 4-byte length and the text: a total of 120 with a 30-byte permission text leaves 120 − 1
         * − 4 − 30 = 85 bytes.
         */
        @Override
        public boolean unSerializeBody(byte[] data, int offset, int length) {
            super.unSerializeBody(data, offset, length);
            PacketStream ps = new PacketStream(data, offset, length, false);
            DataInputStream inputStream = null;
            try {
                int totalBody = ps.readIntLittleEndian();
                byte hasBbqPermission = ps.readByte();
                int bodyLength = totalBody - 1;
                if (hasBbqPermission == 1) {
                    int permissionLen = ps.readInt();
                    handleBBQPermission(ps.readGb2312String(permissionLen));
                    bodyLength -= 4;
                    bodyLength -= permissionLen;
                }
                // A table part larger than maxPacketSize returns false before any buffer is
                // allocated.
                if (bodyLength > SkyFund.getMaxPacketSize()) {
                    return false;
                }

                // A negative table length throws at this allocation and ends in the catch below,
                // which returns false.
                byte[] total = new byte[bodyLength];
                ps.readFully(total);

                inputStream = new DataInputStream(new ByteArrayInputStream(total));

                AdvanceReader stream = new AdvanceReader(inputStream);
                // The copied table must hold at least ParseState.defaultLimit bytes before the
                // command header is read from it.
                if (stream.available() < ParseState.defaultLimit) {
                    throw new Exception("Stream length less than HeaderSize!");
                }
                ReadHeader(stream);
                // Header positions of 0 or above 2 are rejected, and the method returns false
                // through the catch.
                if (commandHeader.position > 2 || commandHeader.position == 0) {
                    throw new Exception("Invalid header version! ");
                }
                // Table data follows only when encrypted is set and valid is clear. Any other flag
                // combination means the stream holds a length-prefixed message instead; it is read
                // and discarded, and the method returns false.
                if (commandHeader.encrypted && !commandHeader.valid) {
                    if (commandHeader.compressed) {
                        // When compressed, the next flags bytes are a run of zip local entries.
                        // Each entry is unpacked and parsed as its own table, and rows that
                        // BuildFromStream returns as a new list are appended to result, so entries
                        // of 3 and 4 records give 7 rows. Each entry overwrites the header and
                        // typeList. A failure in one entry stops the loop, keeps the rows gathered
                        // before it, and still returns true.
                        byte[] bytes = stream.readBytes(commandHeader.flags);

                        AdvanceReader advanceStream = null;
                        try {
                            BufferReader buffer = new BufferReader(bytes);
                            while (buffer.hasSignature()) {
                                ZipLocalHeader zipHeader = buffer.readHeader();
                                ByteArrayInputStream tmpStream = new ByteArrayInputStream(zipHeader.readData());
                                advanceStream = new AdvanceReader(new DataInputStream(tmpStream));
                                ArrayList rows = BuildFromStream(advanceStream);
                                if (rows != result) {
                                    result.addAll(rows);
                                }
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        } finally {
                            if (advanceStream != null)
                                advanceStream.close();
                        }
                    } else {
                        // Uncompressed data is a single table read from the same stream; its list
                        // replaces result, and an empty table leaves result as it was.
                        result = BuildFromStream(stream);
                    }
                } else {
                    ReadString(stream);
                    return false;
                }
                return true;
            } catch (Exception ex) {
                // Any exception, including a short read of the body, is printed and the method
                // returns false. An EOFException is also thrown, caught and printed here, so the
                // log shows both traces; it does not leave this method.
                ex.printStackTrace();
                try {
                    throw new EOFException();
                } catch (EOFException eof) {
                    eof.printStackTrace();
                }
                return false;
            } finally {
                // The packet stream and the copy's input stream are closed on every exit,
                // including the early returns inside the try.
                ps.close();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Charset name given to each CloudResponse built in onSkyMessageReceive and used by B1Response
     * for text cells; a null, empty or unaccepted name falls back to the default readers.
     */
    public String customCharset;//自定义编码

    /**
     * One series from a 3803 reply: its code, name and description, plus pairs whose first value
     * is formatted through FormatUtils.formatDecimal with 0 and whose second value is the raw
     * double as text.
     */
    public static class EdbItem {
        public String code;
        public String name;
        public String description;
        public String[][] values;
    }

    /**
     * Decodes a 3813 reply. The first string is a status: "1" sets hasPermission false and "2"
     * sets hasOverLimit true, both returning with no rows. Any other value becomes the first
     * element of result, followed by one ResponseFields per symbol, holding that symbol's field
     * names and a table of cell strings.
     */
    public static class EdbResponse extends SkyMessage {
        private ArrayList result = new ArrayList();
        private ArrayList<Integer> dataType = new ArrayList();
        public boolean hasPermission = true;
        public boolean hasOverLimit = false;//是否超过请求次数限制

        public ArrayList getResult() {
            return result;
        }

        @Override
        public boolean unSerializeBody(byte[] data, int offset, int length) {
            super.unSerializeBody(data, offset, length);

            PacketStream ps = new PacketStream(data, offset, length, false);
            try {
                // The leading total length is consumed to move past it; the counts that follow
                // drive the parse.
                int totalBody = ps.readIntLittleEndian();

                // Strings in this reply are UTF-8 with a little-endian short byte count in front.
                String typeStr = ps.readUtf8String(ps.readShortLittleEndian());
                if ("1".equals(typeStr)) {
                    hasPermission = false;
                    return true;
                } else if ("2".equals(typeStr)) {
                    hasOverLimit = true;
                    return true;
                } else {

                    result.add(typeStr);//第一个是类型

                    int rowNum = ps.readIntLittleEndian();

                    for (int i = 0; i < rowNum; i++) {
                        // dataType is shared by all symbols, so it is cleared here and refilled
                        // with this symbol's field types, which the row loop then reads by column
                        // index.
                        dataType.clear();
                        ResponseFields tf = new ResponseFields();
                        String symbol = ps.readUtf8String(ps.readShortLittleEndian());

                        int fieldNum = ps.readIntLittleEndian();

                        // The field count goes to checkAvailable before the names array is sized
                        // from it; the rows check below passes the product, so 100 rows of 5
                        // fields pass 500.
                        ps.checkAvailable(fieldNum);


                        tf.names = new String[fieldNum];
                        for (int n = 0; n < fieldNum; n++) {
                            byte ftype = ps.readByte();//字段类型
                            dataType.add((int) ftype);
                            String fname = ps.readUtf8String(ps.readShortLittleEndian()); //字段名称
                            tf.names[n] = fname;
                        }
                        int rowNum2 = ps.readIntLittleEndian();

                        ps.checkAvailable(rowNum2 * fieldNum);

                        tf.nameTable = new String[rowNum2][fieldNum];

                        for (int r = 0; r < rowNum2; r++) {
                            for (int col = 0; col < fieldNum; col++) {
                                int type = dataType.get(col);
                                // These codes differ from the cloud table codes: 0 text, 1
                                // little-endian short, 2 little-endian int, 3 long and 4 double.
                                // Any other code reads nothing and leaves the cell null.
                                switch (type) {
                                    case 0://String
                                        String stringValue = ps.readUtf8String(ps.readShortLittleEndian());
                                        tf.nameTable[r][col] = stringValue;
                                        break;
                                    case 1:
                                        short nValue = ps.readShortLittleEndian();
                                        tf.nameTable[r][col] = "" + nValue;
                                        break;
                                    case 2:
                                        int nVlaue2 = ps.readIntLittleEndian();
                                        tf.nameTable[r][col] = "" + nVlaue2;
                                        break;
                                    case 3:
                                        long nlValue = ps.readLong();
                                        tf.nameTable[r][col] = "" + nlValue;
                                        break;
                                    case 4: //double
                                        double dvalue = ps.readDouble();

                                        // Doubles in the first column are cut to an int, so 1234.9
                                        // becomes "1234", while other columns keep
                                        // Double.toString, such as "3.5".
                                        if (col == 0) {
                                            tf.nameTable[r][col] = "" + (int) dvalue;
                                        } else {
                                            tf.nameTable[r][col] = "" + dvalue;
                                        }
                                        break;

                                }
                            }
                        }

                        result.add(tf);
                    }
                }
                return true;
            } catch (Exception ex) {
                // Any read error returns false; the status string and any symbols added before the
                // error stay in result.
                ex.printStackTrace();
                return false;
            } finally {
                ps.close();
            }
        }
    }

    /**
     * Decodes the common cloud table reply. unSerializeBody lets a subclass consume a prefix
     * through unSericalizePrefix, then reads a length-prefixed body, its command header, and
     * either zip entries or a single table. unSelfSerializeBody runs the same steps on bytes that
     * already begin with the command header. A null cell marks an empty numeric value.
     */
    public static class CloudResponse extends SkyMessage {
        public ResponseHeader header = new ResponseHeader();
        public ParseState commandHeader = new ParseState();
        public ArrayList typeList = new ArrayList();
        public ArrayList result = new ArrayList();
        public HashMap<String, Integer> nameList = new HashMap();
        public int rowLength = 0;
        private int MAX_STR_ALLOWED = 2097152;

        private String customCharsetName;//自定义编码
        /**
         * Set only when the reply carries message text instead of table data; otherwise it stays
         * 0, which handleCloudResponse treats as a normal reply.
         */
        private int errorCode;

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * Record count from the last table header read, which is the last zip entry's count when
         * several entries are present.
         */
        public int getRecCount() {
            return header.recordCount;
        }

        /**
         * Must be called before unSerializeBody or unSelfSerializeBody, since type 1 cells are
         * decoded during those calls.
         */
        public void setCustomCharsetName(String charsetName) {
            this.customCharsetName = charsetName;
        }

        public ArrayList getResult() {
            return result;
        }

        /**
         * Set only by version 2 tables; for the other versions it keeps its earlier value.
         */
        public int getTotalCount() {
            return header.totalCount;
        }

        /**
         * Same dispatch as in DebtCloudResponse: versions 1 to 4 with a nonzero record count read
         * rows, and anything else returns the shared result list, which callers detect by
         * identity.
         */
        private ArrayList BuildFromStream(AdvanceReader stream) throws Exception {
            header.version = stream.readCInt();
            header.recordCount = stream.readCInt();
            if (header.version == 1 && header.recordCount != 0)
                return BuildFromStreamV1(stream);
            if (header.version == 2 && header.recordCount != 0)
                return BuildFromStreamV2(stream);
            if (header.version == 3 && header.recordCount != 0)
                return BuildFromStreamV3(stream);
            if (header.version == 4 && header.recordCount != 0) {
                return BuildFromStreamV4(stream);
            }
            return result;
        }

        /**
         * Type codes follow directly and end at code 15 or the end of the stream; the terminator
         * stays in typeList so ReadValues can end each row there.
         */
        private ArrayList BuildFromStreamV1(AdvanceReader stream) throws Exception {
            typeList.clear();
            rowLength = 0;
            if (stream.available() == 0)
                return result;

            byte b = stream.readByte();
            typeList.add((int) b);

            while (b != 15 && stream.available() > 0) {
                rowLength++;
                b = stream.readByte();
                typeList.add((int) b);
            }

            return ReadValues(stream);
        }

        /**
         * The name-table blocks are skipped by their lengths before the version 1 style type codes
         * are read.
         */
        private ArrayList BuildFromStreamV2(AdvanceReader stream) throws Exception {
            header.totalCount = stream.readCInt();
            header.hasNameTable = stream.readBoolean();
            header.sizeA = stream.readCInt();
            header.sizeB = stream.readCInt();
            header.sizeC = stream.readCInt();
            header.sizeD = stream.readCInt();
            if (header.hasNameTable) {
                int len = stream.readCInt();
                if (len > 0)
                    stream.readBytes(len);
                int len2 = stream.readCInt();
                if (len2 > 0)
                    stream.readBytes(len2);
            }
            typeList.clear();
            rowLength = 0;
            byte b = stream.readByte();
            typeList.add((int) b);
            while (b != 15 && stream.available() > 0) {
                rowLength++;
                b = stream.readByte();
                typeList.add((int) b);
            }
            return ReadValues(stream);
        }

        /**
         * Each column is a name and a type byte, and nameList gets the column's index; one byte
         * after the columns is consumed before the rows.
         */
        private ArrayList BuildFromStreamV3(AdvanceReader stream) throws Exception {
            typeList.clear();
            rowLength = stream.readCInt();
            if (rowLength > 0) {
                for (int i = 0; i < rowLength; i++) {
                    String colName = ReadHelper.readString(stream, null);
                    nameList.put(colName, typeList.size());
                    byte colType = stream.readByte();
                    typeList.add((int) colType);
                }
                byte b = stream.readByte();
                return ReadValues(stream);
            } else {
                return result;
            }
        }

        /**
         * The first value after the record count is read and left unused, then the version 2
         * fields and the version 3 column list follow; header.totalCount is not set here.
         */
        private ArrayList BuildFromStreamV4(AdvanceReader stream) throws Exception {
            typeList.clear();

            int rt = stream.readCInt();

            header.hasNameTable = stream.readBoolean();
            header.sizeA = stream.readCInt();
            header.sizeB = stream.readCInt();
            header.sizeC = stream.readCInt();
            header.sizeD = stream.readCInt();
            if (header.hasNameTable) {
                int len = stream.readCInt();
                if (len > 0)
                    stream.readBytes(len);
                int len2 = stream.readCInt();
                if (len2 > 0)
                    stream.readBytes(len2);
            }

            rowLength = stream.readCInt();
            if (rowLength > 0) {
                for (int i = 0; i < rowLength; i++) {
                    String colName = ReadHelper.readString(stream, null);
                    nameList.put(colName, typeList.size());
                    byte colType = stream.readByte();
                    typeList.add((int) colType);
                }
                byte b = stream.readByte();
                return ReadValues(stream);
            } else {
                return result;
            }
        }

        /**
         * Same field order as the DebtCloudResponse header; a read failure is swallowed and leaves
         * the remaining fields unchanged.
         */
        private void ReadHeader(AdvanceReader stream) {
            try {
                commandHeader.position = stream.readCShortInt();
                commandHeader.type = stream.readByte();
                commandHeader.compressed = stream.readBoolean();
                commandHeader.encrypted = stream.readBoolean();
                commandHeader.valid = stream.readBoolean();
                commandHeader.flags = stream.readCInt();
            } catch (Exception err) {
            }
        }

        /**
         * Returns "" for length 0, null for a negative length, one above MAX_STR_ALLOWED or a
         * short read, and otherwise the bytes in the platform default charset.
         */
        private String ReadString(AdvanceReader stream) {
            try {
                int len = stream.readCInt();
                if (len < 0 || len > MAX_STR_ALLOWED)
                    throw new Exception("Invalid string format!");
                else if (len == 0)
                    return "";
                else {
                    byte[] bytes = stream.readBytes(len);
                    return new String(bytes);
                }

            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Works like the DebtCloudResponse reader except for type 20, which adds two cells per
         * column: a double read as type 9, then a byte read as type 2. Types [5, 20, 15] therefore
         * give rows of three cells. Null cells from readDataByType are added as they are.
         */
        private ArrayList ReadValues(AdvanceReader stream) throws Exception {
            ArrayList valuesObj = new ArrayList();
            try {
                for (int i = 0; i < header.recordCount; i++) {
                    ArrayList values = new ArrayList();
                    for (int j = 0; j < typeList.size(); j++) {
                        int type = TextUtil.parseInt(typeList.get(j).toString());
                        if (type == 20) {
                            // Type 20 is a double followed by a byte
                            values.add(readDataByType(stream, 9));
                            values.add(readDataByType(stream, 2));
                        } else {
                            String value = readDataByType(stream, type);
                            if (type == 4)
                                value = DateFormats.getInstance().format(TextUtil.parseIntOr(value, 0));
                            else if (type == 10)
                                value = DateFormats.getInstance().format(TextUtil.parseIntOr(value, 0));

                            if (type == 15)
                                break;

                            values.add(value);
                        }
                    }
                    valuesObj.add(values);
                }

            } catch (Exception error) {
                error.printStackTrace();
            }
            return valuesObj;
        }

        // Reads one cell of the given column type as text; empty numeric values give null
        private String readDataByType(AdvanceReader stream, int type) {
            // Unlike the DebtCloudResponse reader, empty numeric markers give null here instead of
            // "--", and codes 12 to 14 read text the same way as code 11. Codes without a case
            // read nothing and give "".
            String data = "";
            switch (type) {
                case 0:
                    try {
                        data = ReadHelper.readBool(stream, true) ? "True" : "False";
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        if (isSupportedCharset(customCharsetName))
                            data = ReadHelper.readStringWithCharset(stream, customCharsetName);
                        else
                            data = ReadHelper.readString(stream, "");
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        int value = stream.readByte();
                        data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        int value = stream.readCShortInt();
                        data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        int value = ReadHelper.readUShort(stream, 0);
                        data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        int value = ReadHelper.readInt(stream, 0);
                        if (Integer.MAX_VALUE == value)
                            return null;
                        data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 7:
                    try {
                        long value = stream.readCLong();
                        if (value == Long.MAX_VALUE)
                            return null;
                        data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 8:
                    try {
                        float value = ReadHelper.readFloat(stream, 0f);
                        if (Float.MAX_VALUE == value)
                            return null;
                        if (value > 9999999.0)
                            data = String.format("%.2f", value);
                        else
                            data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 9:
                    try {
                        double value = ReadHelper.readDouble(stream, 0);
                        if (value == Double.MAX_VALUE) {
                            return null;
                        }
                        if (value > 9999999.0)
                            data = String.format("%.2f", value);
                        else
                            data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 10:
                    try {
                        int value = ReadHelper.readUShort(stream, 0);
                        data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 11:
                    try {
                        data = ReadHelper.readString(stream, "");
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 12:
                    try {
                        data = ReadHelper.readString(stream, "");
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 13:
                    try {
                        data = ReadHelper.readString(stream, "");
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 14:
                    try {
                        // In debug builds type 14 throws before reading; the catch below swallows
                        // it, so the cell is "" and the stream is not advanced.
                        if (InitManager.isDebug())
                            throw new IllegalStateException("cloud解析异常，请根据具体类型解析");

                        data = ReadHelper.readString(stream, "");
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                default:

                    break;
            }
            return data;
        }

        /**
         * Parses bytes that already start at the command header, as BQResponse supplies for 31001,
         * so there is no length prefix and no maxPacketSize check. Null or empty input returns
         * false. The reader wraps the whole array from index 0, so callers pass offset 0 and the
         * full length, as onSkyMessageReceive does.
         */
        public boolean unSelfSerializeBody(byte[] data, int offset, int length) {
            if ((data == null) || (data.length < 1)) {
                return false;
            }

            PacketStream packetData = new PacketStream(data, offset, length, false);
            DataInputStream inputStream = null;
            AdvanceReader advanceStream = null;
            try {
                inputStream = new DataInputStream(new ByteArrayInputStream(data));

                AdvanceReader stream = new AdvanceReader(inputStream);
                // Inputs shorter than ParseState.defaultLimit are rejected before the header is
                // read.
                if (stream.available() < ParseState.defaultLimit) {
                    throw new Exception("Stream length less than HeaderSize!");
                } else {
                    ReadHeader(stream);
                    if (commandHeader.position > 2 || commandHeader.position == 0) {
                        throw new Exception("Invalid header version! ");
                    } else {
                        // Only encrypted-and-not-valid data holds tables; other flag combinations
                        // read and discard a message string and return false without setting
                        // errorCode.
                        if (commandHeader.encrypted && !commandHeader.valid) {
                            if (commandHeader.compressed) {
                                byte[] bytes = stream.readBytes(commandHeader.flags);

                                try {
                                    BufferReader buffer = new BufferReader(bytes);
                                    while (buffer.hasSignature()) {
                                        ZipLocalHeader header = buffer.readHeader();
                                        ByteArrayInputStream tmpStream = new ByteArrayInputStream(header.readData());
                                        // stream is pointed at each unpacked entry in turn, and
                                        // advanceStream tracks the latest one for the finally
                                        // block.
                                        stream = new AdvanceReader(new DataInputStream(tmpStream));
                                        advanceStream = stream;
                                        ArrayList rows = BuildFromStream(stream);
                                        if (rows != result) {
                                            result.addAll(rows);
                                        }
                                    }
                                } catch (Exception error) {
                                    error.printStackTrace();
                                } finally {
                                    if (advanceStream != null)
                                        advanceStream.close();
                                }
                            } else {
                                // A single uncompressed table replaces result; an empty one leaves
                                // it as it was.
                                result = BuildFromStream(stream);
                            }
                        } else {
                            ReadString(stream);
                            return false;
                        }
                    }
                }

                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    throw new EOFException();
                } catch (EOFException eof) {
                    eof.printStackTrace();
                }
                return false;
            } finally {
                packetData.close();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        @Override
        public boolean unSerializeBody(byte[] data, int offset, int length) {
            super.unSerializeBody(data, offset, length);
            PacketStream ps = new PacketStream(data, offset, length, false);
            DataInputStream inputStream = null;
            String jsonStr;
            try {
                // Does nothing in this class; PowerCloudResponse overrides it to read its guid and
                // times, which come before the length field, so this call must precede that read.
                unSericalizePrefix(ps);

                int totalBody = ps.readIntLittleEndian();
                // An oversized length returns false before allocating; a negative one fails at the
                // allocation and returns false through the catch.
                if (totalBody > SkyFund.getMaxPacketSize()) {
                    return false;
                }

                byte[] total = new byte[totalBody];
                ps.readFully(total);

                inputStream = new DataInputStream(new ByteArrayInputStream(total));

                AdvanceReader stream = new AdvanceReader(inputStream);
                if (stream.available() < ParseState.defaultLimit) {
                    throw new Exception("Stream length less than HeaderSize!");
                } else {
                    ReadHeader(stream);
                    if (commandHeader.position > 2 || commandHeader.position == 0) {
                        throw new Exception("Invalid header version! ");
                    } else {
                        // The encrypted-and-not-valid combination carries tables; any other
                        // combination carries error text that sets errorCode.
                        if (commandHeader.encrypted && !commandHeader.valid) {
                            if (commandHeader.compressed) {
                                byte[] bytes = stream.readBytes(commandHeader.flags);

                                AdvanceReader advanceStream = null;
                                try {
                                    BufferReader buffer = new BufferReader(bytes);
                                    while (buffer.hasSignature()) {
                                        ZipLocalHeader header = buffer.readHeader();
                                        ByteArrayInputStream tmpStream = new ByteArrayInputStream(header.readData());
                                        stream = new AdvanceReader(new DataInputStream(tmpStream));
                                        advanceStream = stream;
                                        ArrayList rows = BuildFromStream(stream);
                                        if (rows != result) {
                                            result.addAll(rows);
                                        }
                                    }
                                } catch (Exception error) {
                                    error.printStackTrace();
                                } finally {
                                    if (advanceStream != null)
                                        advanceStream.close();
                                }
                            } else {
                                result = BuildFromStream(stream);
                            }
                        } else {
                            // The error text starts with the error code
                            jsonStr = ReadString(stream);
                            String resultStr = jsonStr;

                            // Only text longer than 7 characters is examined. Its first 7
                            // characters are trimmed and stripped of dots before parsing, so
                            // "403100. no access" gives "403100" and errorCode 403100. Shorter or
                            // empty text leaves errorCode at 0.
                            if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 7) {
                                resultStr = resultStr.substring(0, 7).trim().replace(".", "");
                                errorCode = TextUtil.parseInt(resultStr);
                            }

                            String logStr = "报表请求出错=" + errorCode;
                            // handleCloudResponse does not use this return value; it reads
                            // errorCode instead.
                            return false;
                        }
                    }
                }

                String logStr = "报表正常响应=" + result.size();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    throw new EOFException();
                } catch (EOFException eof) {
                    eof.printStackTrace();
                }
                return false;
            } finally {
                ps.close();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        /**
         * Hook called before the body length is read; the base version consumes nothing.
         */
        public void unSericalizePrefix(PacketStream ps) {
        }
    }


    /**
     * Cloud table reply for 4367 requests whose body is preceded by a prefix. The prefix is a type
     * byte, a UTF-8 guid with a little-endian short length, a long that is read and left unused,
     * and firstRequestTime. A read error in the prefix is printed, and the body parse then
     * continues from wherever the stream stopped.
     */
    public static class PowerCloudResponse extends CloudResponse {
        public String guid;
        public long firstRequestTime;

        @Override
        public void unSericalizePrefix(PacketStream ps) {
            if (ps == null) {
                return;
            }
            try {
                int prlogType = ps.readByte();
                String str = "PR报表响应=" + prlogType;
                int pguidLen = ps.readShortLittleEndian();
                guid = ps.readUtf8String(pguidLen);

                long pquerySN = ps.readLong();

                firstRequestTime = ps.readLong();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Decodes a 3100 reply. The zipped body is written to a temporary file, and its first entry is
     * read back. A name table inside it is then read with a fixed count of column types into one
     * flat list of cell strings.
     */
    public class B1Response extends SkyMessage {
        public ArrayList typeList = new ArrayList();
        public ArrayList result = new ArrayList();
        /**
         * Number of column type bytes read from the name table, 2 unless changed from outside.
         * result holds rowlen cells per record in row order, so 10 records give 20 entries.
         */
        public int rowlen = 2;

        private B1Response() {
        }

        @Override
        public boolean unSerializeBody(byte[] data, int offset, int length) {
            super.unSerializeBody(data, offset, length);
            PacketStream ps = new PacketStream(data, offset, length, false);

            try {
                //解析zip压缩体
                int totalBody = ps.readIntLittleEndian();

                // Lengths below zero or above maxPacketSize are rejected before allocation; the
                // IOException is caught below and the method still returns true with an empty
                // result.
                if (totalBody < 0 || totalBody > SkyFund.getMaxPacketSize()) {
                    throw new IOException("Invalid body length: " + totalBody);
                }

                byte[] total = new byte[totalBody];
                ps.readFully(total);

                //将收包内容保存到本地
                String zipUrl = WindFileUtil.getBasePath() + "/tmp/";
                File f = new File(zipUrl);
                File file = new File(zipUrl + "/zip.tmp");
                if (!f.exists()) {
                    f.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(total);
                fos.close();

                byte[] body = ZipUtil.readFirstZipEntry(file);

                ps.close();

                PacketStream cloudPS = new PacketStream(body, 0, body.length, false);
                // The unpacked body starts with a flag byte; only when it is 1 does a byte, an
                // int, an int length and the name-table bytes follow, and those bytes are parsed
                // as a separate stream.
                int hasNameTable = cloudPS.readByte();
                if (hasNameTable == 1) {
                    cloudPS.readByte();
                    cloudPS.readInt();

                    int nameLen = cloudPS.readInt();
                    if (nameLen < 0 || nameLen > body.length) {
                        throw new IOException("Invalid name length: " + nameLen);
                    }
                    byte[] cloudName = new byte[nameLen];
                    cloudPS.readFully(cloudName);
                    cloudPS.close();

                    cloudPS = new PacketStream(cloudName, 0, nameLen, false);
                    // A short, four bytes and two ints are skipped, then the count read into
                    // column is used as the number of records.
                    cloudPS.readShort();
                    cloudPS.readByte();
                    cloudPS.readByte();
                    cloudPS.readByte();
                    cloudPS.readByte();
                    cloudPS.readInt();
                    cloudPS.readInt();
                    int column = cloudPS.readInt();
                    for (int i = 0; i < rowlen; i++) {
                        byte colType = cloudPS.readByte();
                        typeList.add(colType);
                    }
                    byte endFlag = cloudPS.readByte();
                    // Records are read only when the byte after the type codes is 15; otherwise
                    // result stays empty.
                    if (endFlag == 15) {
                        for (int i = 0; i < column; i++) {
                            for (int j = 0; j < typeList.size(); j++) {
                                String value = readDataByType(cloudPS, ((Byte) typeList.get(j)).byteValue());
                                result.add(value);
                            }
                        }
                    }
                    cloudPS.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (PacketStreamException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always returns true; decoding problems only leave result shorter or empty.
            return true;
        }

        /**
         * Cell codes here read from PacketStream with their own widths: 1 is text with an int
         * length in customCharset or GBK, 2 a byte, 3 a little-endian short, 4 a short in the
         * stream's default order, 5 an int, and 8 a double. Code 8 is a float in the cloud
         * readers. Other codes read nothing and give "".
         */
        private String readDataByType(PacketStream stream, int type) {
            String data = "";
            switch (type) {
                case 1:
                    try {
                        if (isSupportedCharset(customCharset))
                            data = stream.readString(stream.readInt(), customCharset);
                        else
                            data = stream.readGbkString(stream.readInt());
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        int value = stream.readByte();
                        data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        int value = stream.readShortLittleEndian();
                        data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        short value = stream.readShort();
                        data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        int value = stream.readInt();
                        data = "" + value;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;

                case 8:
                    try {
                        double value = stream.readDouble();
                        data = "" + value;

                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;

                default:

                    break;
            }
            return data;
        }

        public ArrayList getResult() {
            return result;
        }

    }

    /**
     * Decodes a 31001 reply. The zipped body is unpacked in memory and holds a flag byte; when it
     * is 1, a version byte, a record count and two single bytes follow, then a UTF-8 column
     * description and a content block. getContentStream hands that content to
     * CloudResponse.unSelfSerializeBody.
     */
    public class BQResponse extends SkyMessage{
        private byte[] cloudStream;
        private String colum;

        private BQResponse() {
        }

        public String getColum() {
            return colum;
        }

        public byte[] getContentStream() {
            return cloudStream;
        }

        @Override
        public boolean unSerializeBody(byte[] data, int offset, int length) {
            super.unSerializeBody(data, offset, length);
            PacketStream ps = new PacketStream(data, offset, length, false);

            try {
                //解析zip压缩体
                int totalBody = ps.readIntLittleEndian();

                if (totalBody < 0 || totalBody > SkyFund.getMaxPacketSize()) {
                    throw new IOException("Invalid body length: " + totalBody);
                }

                byte[] total = new byte[totalBody];
                ps.readFully(total);

                ps.close();

                byte[] body = ZipUtil.unzipEntries(total);

                PacketStream cloudPS = new PacketStream(body, 0, body.length, false);
                int hasNameTable = cloudPS.readByte();
                if (hasNameTable == 1) {
                    int version = cloudPS.readByte();
                    int recoders = cloudPS.readInt();

                    byte indicator = cloudPS.readByte();
                    byte queryMethod = cloudPS.readByte();

                    int nameLen = cloudPS.readInt();
                    // Both inner lengths are bounded by the unpacked body size before any
                    // allocation or read.
                    if (nameLen < 0 || nameLen > body.length) {
                        throw new IOException("Invalid name length: " + nameLen);
                    }
                    colum = cloudPS.readUtf8String(nameLen);
                    int cloudLen = cloudPS.readInt();
                    if (cloudLen < 0 || cloudLen > body.length) {
                        throw new IOException("Invalid content length: " + cloudLen);
                    }
                    cloudStream = new byte[cloudLen];
                    cloudPS.readFully(cloudStream);
                    cloudPS.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (PacketStreamException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always returns true, so callers test getContentStream for null to learn whether
            // content was found.
            return true;
        }

        public ArrayList getResult() {
            return null;
        }

    }

    /**
     * Decodes a 3504 reply whose body is a zip; the unpacked bytes are kept whole as the content
     * stream with no further parsing. On any failure the content stream stays null and true is
     * still returned.
     */
    public class HoldCompanyResponse extends SkyMessage{
        private byte[] cloudStream;
        private String colum;

        private HoldCompanyResponse() {
        }

        public String getColum() {
            return colum;
        }

        public byte[] getContentStream() {
            return cloudStream;
        }

        @Override
        public boolean unSerializeBody(byte[] data, int offset, int length) {
            super.unSerializeBody(data, offset, length);
            PacketStream ps = new PacketStream(data, offset, length, false);

            try {
                //解析zip压缩体
                int totalBody = ps.readIntLittleEndian();

                if (totalBody < 0 || totalBody > SkyFund.getMaxPacketSize()) {
                    throw new IOException("Invalid body length: " + totalBody);
                }

                byte[] total = new byte[totalBody];
                ps.readFully(total);

                ps.close();

                byte[] body = ZipUtil.unzipEntries(total);

                cloudStream = body;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (PacketStreamException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        public ArrayList getResult() {
            return null;
        }

    }

    /**
     * Decodes a 9230 reply made of one key and one value, both UTF-8 strings with a little-endian
     * short length. The value is added only when the key equals "GET_COMPANY_IDS", so the result
     * has at most one entry.
     */
    public class CompanyInfoResponse extends SkyMessage {

        private ArrayList<String> resultList = new ArrayList<>();

        private CompanyInfoResponse() {
        }

        public ArrayList<String> getResult() {
            return resultList;
        }

        @Override
        public boolean unSerializeBody(byte[] data, int offset, int length) {
            super.unSerializeBody(data, offset, length);

            PacketStream ps = new PacketStream(data, offset, length, false);

            try {
                String key = ps.readUtf8String(ps.readShortLittleEndian());
                String value = ps.readUtf8String(ps.readShortLittleEndian());

                if (key != null && key.equals("GET_COMPANY_IDS")) {
                    resultList.add(value);
                }

                ps.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

    }

    /**
     * Decodes a 3803 reply into one EdbItem. Strings are GB2312 with an int byte count in front.
     * The id, the sign and the int and single bytes between the strings are read only to advance
     * the stream.
     */
    public static class EdbResponseSmallEndian extends SkyMessage {
        private ArrayList result = new ArrayList();
        public EdbItem item;

        public ArrayList getResult() {
            return result;
        }

        @Override
        public boolean unSerializeBody(byte[] data, int offset, int length) {
            super.unSerializeBody(data, offset, length);

            PacketStream ps = new PacketStream(data, offset, length, false);
            try {
                item = new EdbItem();
                int id = ps.readInt();
                int sign = ps.readInt();
                String code = ps.readGb2312String(ps.readInt());
                item.code = code;

                int ignore = ps.readInt();
                ignore = ps.readByte();

                String name = ps.readGb2312String(ps.readInt());
                item.name = name;

                ignore = ps.readByte();

                String description = ps.readGb2312String(ps.readInt());
                item.description = description;

                int itemNum = ps.readInt();
                // Each point takes 16 bytes, two 8-byte doubles, so itemNum may not exceed the
                // message length divided by 16: a 1,600-byte message allows at most 100 points.
                if (itemNum < 0 || itemNum > length / 16) {
                    throw new IOException("Invalid item count: " + itemNum);
                }
                item.values = new String[itemNum][2];
                for (int i = 0; i < itemNum; i++) {
                    item.values[i][0] = FormatUtils.formatDecimal(ps.readDoubleLittleEndian(), 0);
                    item.values[i][1] = ps.readDoubleLittleEndian() + "";
                }

                result.add(item);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            } finally {
                ps.close();
            }

            return true;
        }
    }

    /**
     * Upper bound in bytes for bodies the response classes allocate, 2 × 1024 × 1024 = 2,097,152.
     * It is public and static, so a change affects every reply decoded afterwards.
     */
    public static int maxPacketSize = 2 * 1024 * 1024;// 2M buffer

    /**
     * Receives decoded data. Result codes reach it only when it also implements SkyResultListener;
     * the constructor takes that type, but the public field can be reassigned.
     */
    public SkyDataListener callback;

    /**
     * Chooses the decoder in onSkyMessageReceive. sendLongReport sets it to 3001 or 3005, neither
     * of which has its own branch, so those replies are read as plain cloud tables.
     */
    public int commandId = 1;

    public SkyFund(SkyResultListener callback, int commandId) {
        this.callback = callback;
        this.commandId = commandId;
    }

    /**
     * Appends a space, the sourceappname key with its fixed value, and version= followed by
     * AppInfo.getVersionName() to the command text before it is written into the packet.
     */
    public static String appendSourceInfo(String command) {
        String link = " sourceappname=[mobile,android]" + " version=" + AppInfo.getVersionName();
        return command + link;
    }

    public static int getMaxPacketSize() {
        return maxPacketSize;
    }

    /**
     * Delegates to isValidCharset; the B1Response and cloud table readers use it to decide between
     * a named charset and their default string readers.
     */
    public static boolean isSupportedCharset(String charsetName) {
        return isValidCharset(charsetName);
    }

    /**
     * Checks the name through TextUtil.containsWithCase against GBK, GB2312 and the UTF-8 and
     * UTF-16 spellings, with and without a dash. Null or empty names return false before any
     * check.
     */
    public static boolean isValidCharset(String charsetName) {
        if (TextUtils.isEmpty(charsetName))
            return false;

        if (TextUtil.containsWithCase(charsetName, "GBK", false))
            return true;
        if (TextUtil.containsWithCase(charsetName, "GB2312", false))
            return true;
        if (TextUtil.containsWithCase(charsetName, "utf-8", false))
            return true;
        if (TextUtil.containsWithCase(charsetName, "utf8", false))
            return true;
        if (TextUtil.containsWithCase(charsetName, "utf16", false))
            return true;
        if (TextUtil.containsWithCase(charsetName, "utf-16", false))
            return true;
        return false;
    }

    /**
     * Sends a command with attached content as appClass 1301 and returns the result of
     * SkyProcessor.send, or -1 when anything throws. The body is the command with appendSourceInfo
     * applied and the attachment, both written with writeShortPrefixedString, then one byte that
     * is 1 for plain text and 0 otherwise.
     */
    public static int sendLongReport(String command, String attatchContent, boolean isPlainText,
                                     ServerNameHolder skylog, SkyResultListener callback) {

        int sendResult;
        try {
            Packet packet = new Packet();

            packet.appClass = 1301;
            packet.skylog = skylog;

            PacketStream ps = new PacketStream();
            try {
                command = appendSourceInfo(command);
                ps.writeShortPrefixedString(command);
                ps.writeShortPrefixedString(attatchContent);
                if (isPlainText) {
                    ps.writeByte((byte) 1);
                } else {
                    ps.writeByte((byte) 0);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            byte[] data = ps.toByteArray();
            packet.body = data;
            packet.bodysize = packet.body.length;

            // Bodies that do not fit a short length use the long command
            if (packet.bodysize < 32767) {
                // 32767 is the largest short value: a 32,766-byte body goes as 3001 and a
                // 32,767-byte body as 3005.
                packet.commandId = 3001;
            } else {
                packet.commandId = 3005;
            }

            LoggingCallback loggingCallback = new LoggingCallback(callback, skylog, command, "sendLongReportCommand");

            // The reply is handled by a new SkyFund holding the logging wrapper and the chosen
            // command id, so success and failure are both logged before reaching the caller's
            // listener.
            packet.receive = new SkyFund(loggingCallback, packet.commandId);

            ps.close();
            LogHelper.debug("SkyFund", "command:" + command +" Appclass:"+packet.appClass+" skylog:" + (skylog == null ? "" : skylog.name));
            sendResult = SkyProcessor.getInstance().send(packet);
        } catch (Throwable ex) {
            ex.printStackTrace();
            sendResult = -1;
        }
        return sendResult;
    }

    /**
     * Unserializes the message into the given response and chooses the error or data path by its
     * errorCode. Codes 403100, 40220, 403200 and 403300 go to onSkyResult; 403100 is only logged,
     * and the other three also show a toast. Any other code, including the 0 left by a normal
     * table reply, sends the rows, total count and column name map to onSkyData.
     */
    public final void handleCloudResponse(CloudResponse response, SkyMessage message) {
        response.unSerialize(message.getSerializedData(), message.getLength());

        int errorCode = response.getErrorCode();
        Logger.getInstance().logInfo("SkyFund", "handleCloud "+"resultCode=" + errorCode + " Appclass:"+message.getAppClass() + " commandId:"+message.getCommand());

        if (errorCode == 403100 || errorCode == 40220|| errorCode == 403200 || errorCode == 403300) {
            if (errorCode == 403100) {
                Logger.getInstance().logInfo("fuse", "handleCloud:模块无权限"+ " Appclass:"+message.getAppClass() + " commandId:"+message.getCommand());
            } else {
                ToastHelper.show("模块请求次数超限，请联系客户经理", Toast.LENGTH_SHORT);
                Logger.getInstance().logInfo("fuse", "handleCloud:模块请求次数超限"+ " Appclass:"+message.getAppClass() + " commandId:"+message.getCommand());
            }

            // The code reaches the listener only when it is a SkyResultListener; exceptions the
            // listener throws are printed and not passed on.
            if (callback != null) {
                if (callback instanceof SkyResultListener) {
                    try {
                        ((SkyResultListener) callback).onSkyResult(errorCode, message.getSkyHeader().getSerialNum());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            CallbackData callbackData = new CallbackData();
            callbackData.serialNum = message.getSkyHeader().getSerialNum();
            callbackData.data = response.getResult();
            callbackData.totalCount = response.getTotalCount();
            callbackData.nameMap = response.nameList;

            // There is no null check here: a null callback throws, and the catch in
            // onSkyMessageReceive then calls onSkyError, which does nothing for a null callback.
            callback.onSkyData(callbackData);
        }
    }

    @Override
    public void onSkyError(int code, int serialNum) {
        // Transport errors are forwarded as onSkyResult only when the listener implements
        // SkyResultListener; a null or data-only listener receives nothing.
        if (callback != null) {
            if (callback instanceof SkyResultListener) {
                try {
                    ((SkyResultListener) callback).onSkyResult(code, serialNum);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSkyMessageReceive(SkyMessage message) {
        try {
            // A serial number of -1 first sends an empty CallbackData with serial -1. Decoding
            // below still runs, so the listener can get two calls for one message.
            if (message.getSkyHeader().getSerialNum() == -1) {
                CallbackData callbackData = new CallbackData();
                callbackData.serialNum = -1;
                callback.onSkyData(callbackData);
            }

            // The command id chosen at send time picks the decoder: 3803, 3813, 3100, 3504, 9230,
            // 4367 and 31001 have their own paths, and any other id is read as a plain cloud
            // table.
            if (commandId == 3803) {
                EdbResponseSmallEndian edbResponse = new EdbResponseSmallEndian();
                edbResponse.unSerialize(message.getSerializedData(), message.getLength());

                CallbackData callbackData = new CallbackData();
                callbackData.serialNum = message.getSkyHeader().getSerialNum();
                callbackData.data = edbResponse.getResult();

                callback.onSkyData(callbackData);
            } else if (commandId == 3813) {
                EdbResponse edbResponse = new EdbResponse();
                edbResponse.unSerialize(message.getSerializedData(), message.getLength());

                CallbackData callbackData = new CallbackData();
                callbackData.serialNum = message.getSkyHeader().getSerialNum();
                callbackData.data = edbResponse.getResult();

                callback.onSkyData(callbackData);
            }    else if (commandId == 3100) {
                B1Response b1Response = new B1Response();
                b1Response.unSerialize(message.getSerializedData(), message.getLength());
                CallbackData callbackData = new CallbackData();
                callbackData.serialNum = message.getSkyHeader().getSerialNum();
                callbackData.data = b1Response.getResult();

                callback.onSkyData(callbackData);
            }else if(commandId == 3504){
                HoldCompanyResponse response = new HoldCompanyResponse();
                response.unSerialize(message.getSerializedData(), message.getLength());

                CallbackData callbackData = new CallbackData();
                callbackData.serialNum = message.getSkyHeader().getSerialNum();
                // The content is appended to callbackData.data as one element, which is null when
                // unpacking failed.
                callbackData.data.add(response.getContentStream());

                callback.onSkyData(callbackData);
            } else if (commandId == 9230) {
                // 获取公司信息
                CompanyInfoResponse companyInfoResponse = new CompanyInfoResponse();
                companyInfoResponse.unSerialize(message.getSerializedData(), message.getLength());

                CallbackData callbackData = new CallbackData();
                callbackData.serialNum = message.getSkyHeader().getSerialNum();
                callbackData.data = companyInfoResponse.getResult();

                callback.onSkyData(callbackData);
            } else if (commandId == 4367) {
                String str = "##PR报表响应serialNum=" + message.getSkyHeader().getSerialNum();

                // PR报表查询
                CloudResponse cloudResponse = new PowerCloudResponse();
                cloudResponse.setCustomCharsetName(customCharset);
                // The PowerCloudResponse prefix is read inside handleCloudResponse, ahead of the
                // body length.
                handleCloudResponse(cloudResponse, message);

                // After the reply is handled, its serial number is removed from the shared
                // pendingRequests map; an exception in handling skips this removal.
                String rguid = pendingRequests.remove(message.getSkyHeader().getSerialNum());
            } else if (commandId == 31001) {

                // 31001 uses two decoders: BQResponse unzips and splits off the column text, then
                // CloudResponse parses the content block as a stream that starts with the command
                // header.
                BQResponse bqResponse = new BQResponse();
                bqResponse.unSerialize(message.getSerializedData(), message.getLength());

                // The unzipped content is a cloud table stream
                CloudResponse cloudResponse = new CloudResponse();
                cloudResponse.setCustomCharsetName(customCharset);
                if (bqResponse.getContentStream() != null) {
                    cloudResponse.unSelfSerializeBody(bqResponse.getContentStream(), 0, bqResponse.getContentStream().length);
                }

                CallbackData callbackData = new CallbackData();
                callbackData.serialNum = message.getSkyHeader().getSerialNum();
                // totalCount here carries the record count from the last table header parsed, not
                // a total sent by the server.
                callbackData.totalCount = cloudResponse.getRecCount();
                callbackData.data = cloudResponse.getResult();
                callbackData.columns = bqResponse.getColum();

                callback.onSkyData(callbackData);
            } else {
                String str = "普通报表响应serialNum=" + message.getSkyHeader().getSerialNum();

                CloudResponse cloudResponse = new CloudResponse();
                cloudResponse.setCustomCharsetName(customCharset);
                handleCloudResponse(cloudResponse, message);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            // Any Throwable in decoding or in the listener is reported through onSkyError with
            // code 1073741826 and this message's serial number.
            onSkyError(1073741826, message.getSkyHeader().getSerialNum());
        }
    }

}
