/*
 * Turns compressed byte arrays into decompressed byte arrays in memory. unzip and unzipAfterSkip
 * decode a single stream through InflateInputStream, the first with a header and the second raw
 * after skipping leading bytes. unzipEntries and readFirstZipEntry read ZIP archives through
 * java.util.zip. The first two print and rethrow IOException; the last two print the error and
 * return whatever they hold.
 */
package app.checksum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import app.log.LogHelper;

public class ZipUtil {
    public static byte[] unzip(byte[] zipData) throws IOException {
        byte[] buf = new byte[1024];
        ByteArrayInputStream input;
        ByteArrayOutputStream zipUtil;
        InflateInputStream inputStream;
        try {
            input = new ByteArrayInputStream(zipData);
            zipUtil = new ByteArrayOutputStream();
            inputStream = new InflateInputStream(input);

            int size = 0;
            // Reads 1024-byte chunks until InflateInputStream reports end of stream.
            while ((size = inputStream.read(buf, 0, buf.length)) != -1) {
                zipUtil.write(buf, 0, size);
            }
            // Logs the size when output passes 0x100000 bytes (1 MiB); the data is still returned.
            if(zipUtil.size() > 0x100000){
                LogHelper.logPair("unzip", "zipUtil.size()=" + zipUtil.size());
            }

            // Streams are closed only on this success path.
            byte[] unzipData = zipUtil.toByteArray();
            zipUtil.close();
            inputStream.close();
            input.close();
            return unzipData;
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Decodes a raw, header-less stream starting vaildSkip bytes into zipData.
     */
    public static byte[] unzipAfterSkip(byte[] zipData, long vaildSkip) throws IOException {
        byte[] buf = new byte[1024*1024];
        ByteArrayInputStream input;
        int offset;
        int size;
        InflateInputStream inputStream;
        try {
            input = new ByteArrayInputStream(zipData);
            inputStream = new InflateInputStream(input, true);
            // Skipping after construction still works because the InflateInputStream constructor
            // reads nothing from input.
            input.skip(vaildSkip);
            offset = 0;


            while (true) {
                // The buffer starts at 1 MiB and doubles when full; for example, after 1048576
                // bytes offset equals the length and the buffer grows to 2097152.
                if (offset >= buf.length) {
                    buf = Arrays.copyOf(buf, buf.length * 2);
                }
                // Each read is capped at 1024 bytes and at the room left in buf.
                size = inputStream.read(buf, offset, Math.min(1024, buf.length - offset));
                if (size == -1) {
                    break;
                }
                offset += size;
            }

            // Trims the result to exactly the decoded length.
            byte[] unzipedData = new byte[offset];
            System.arraycopy(buf,0,unzipedData,0, offset);

            inputStream.close();
            input.close();
            return unzipedData;
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Reads every entry of a ZIP archive but keeps only the bytes of the last one read, since
     * entryData is overwritten per entry.
     */
    public static byte[] unzipEntries(byte[] zipData)
    {
        byte[] entryData = null;

        try {
            byte[] input = zipData;
            ByteArrayInputStream zUtil = new ByteArrayInputStream(input);
            ZipInputStream zipUtil = new ZipInputStream(zUtil);

            for (ZipEntry entry = zipUtil.getNextEntry(); entry != null; entry = zipUtil.getNextEntry())
            {
                byte[] readBuffer = new byte[1024];
                ByteArrayOutputStream entryOutput = new ByteArrayOutputStream();
                while (true) {
                    int i = zipUtil.read(readBuffer, 0, 1024);
                    // getNextEntry ends the previous entry, so each inner loop reads just one
                    // entry's data.
                    if (i == -1)
                        break;
                    entryOutput.write(readBuffer, 0, i);
                }
                entryData = entryOutput.toByteArray();
                entryOutput.flush();
                entryOutput.close();
            }
            zipUtil.close();
            zUtil.close();
            return entryData;

        }
        catch (Exception e) {
            // On any failure the data of the last fully read entry is returned, or null if none
            // finished; an archive with no entries also gives null.
            e.printStackTrace();
        }
        return entryData;


    }

    /**
     * Returns the contents of the archive's first listed entry, or an empty array on a
     * ZipException or IOException.
     */
    public static byte[] readFirstZipEntry(File zipFile) {
        ZipEntry entry;
        byte[] data = new byte[0];
        try {
            ZipFile file = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = file.entries();
            entry = (ZipEntry)entries.nextElement();
            if (entry != null){
                InputStream zipInput = file.getInputStream(entry);
                ByteArrayOutputStream entryOutput = new ByteArrayOutputStream();
                byte[] readBuffer = new byte[1024];
                int n;
                while ((n = zipInput.read(readBuffer)) != -1) {
                    entryOutput.write(readBuffer, 0, n);
                }
                byte[] entryData = entryOutput.toByteArray();
                zipInput.close();
                file.close();
                return  entryData;
            }

        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return data;
    }




}
