/*
 * Guesses the text encoding of a stream or file and returns a charset name. detectCharset reads
 * three header bytes and matches them against fixed signatures. If none match, isUtf8 rewinds to
 * the mark and walks every byte: each byte with its top bit set must be followed by the
 * continuation bytes its leading ones call for, or the result falls back to GBK. All bit tests go
 * through toBitSet, whose index 0 is the most significant of the low eight bits.
 */
package app.pinyin;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.BitSet;

public class CharsetDetector {
    /**
     * Width of every bit pattern built here; toBitSet and countLeadingOnes only look at indexes
     * below it.
     */
    public static int maxBits = 8;

    public static String charsetGbk = "GBK";
    public static String charsetUtf8Bom = "UTF-8_BOM";
    public static String charsetUtf8 = "UTF-8";

    public static boolean checkContinuationBytes(BufferedInputStream bis, BitSet bitSet) throws Exception {
        // The leading ones count the whole sequence, so one is dropped for the byte already read.
        // A lead byte of 0xE4 (bits 11100100) gives three ones and two bytes to read. A byte with
        // a single leading one gives zero and fails.
        int count = countLeadingOnes(bitSet) - 1;
        if (count < 1) {
            return false;
        }
        byte[] bytes = new byte[count]; // to be read in, minus the one
        bis.read(bytes);

        for (int i = 0; i < count; i++) {
            // Each following byte must match the pattern 10xxxxxx tested by isUtf8LeadByte.
            if (!isUtf8LeadByte(bytes[i])) {
                return false;
            }
        }

        return true;
    }

    public static boolean isUtf8LeadByte(byte b) throws Exception {
        BitSet bs = toBitSet((int) b);
        // True only for bit patterns starting with 1 then 0, index 0 being the top bit.
        return bs.get(0) && !bs.get(1);
    }

    public static BitSet toBitSet(int value) {
        BitSet bits = new BitSet(maxBits);
        for (int index = 0; index < maxBits; index++) {
            // Walks from the top bit down, so index 0 holds bit 7 of value; for a sign-extended
            // negative byte only the low eight bits are looked at.
            int mask = 1 << maxBits - index - 1;
            if ((value & mask) == mask) {
                bits.set(index);
            }
        }
        return bits;
    }

    public static int countLeadingOnes(BitSet bits) {
        int count = 0;
        for (int index = 0; index < maxBits; index++) {
            if (bits.get(index)) {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    public static String detectCharset(BufferedInputStream bis, boolean fileNameContainedHanzi) throws Exception {
        //mark header (or mark all for later reset)
        bis.mark(0);
        byte[] headerBytes = new byte[3];
        bis.read(headerBytes);
        // Java bytes are signed, so the fixed header signatures are written as negative values.
        if (headerBytes[0] == -1 && headerBytes[1] == -2) {
            return "UTF-16";
        } else if (headerBytes[0] == -2 && headerBytes[1] == -1) {
            return "Unicode";
        } else if (headerBytes[0] == -17 && headerBytes[1] == -69 && headerBytes[2] == -65) {
            // With this header, the caller's flag picks between the plain UTF-8 name and the
            // UTF-8_BOM name.
            return fileNameContainedHanzi ? charsetUtf8 : charsetUtf8Bom;
        } else {
            if (isUtf8(bis)) {
                return charsetUtf8;
            } else {
                return charsetGbk;
            }
        }
    }

    public static String detectFileCharset(String fileName, boolean fileNameContainedHanzi) throws Exception {
        BufferedInputStream bis = new BufferedInputStream(
                new FileInputStream(fileName));
        String charset;
        try {
            charset = detectCharset(bis, fileNameContainedHanzi);
        } catch (Exception ex) {
            // Any failure while reading is printed and reported as UTF-8; the finally block closes
            // the stream in every case.
            charset = charsetUtf8;
            ex.printStackTrace();
        } finally {
            bis.close();
        }
        return charset;
    }

    public static boolean isUtf8(BufferedInputStream bis) throws Exception {
        // Rewinds to the mark set in detectCharset so the scan starts again at the first byte,
        // header included.
        bis.reset();
        int data = bis.read();
        int eof = -1;
        do {
            BitSet bs = toBitSet(data);
            // Bytes with a clear top bit pass alone; a set top bit starts a multi-byte check,
            // which also consumes the bytes it checks.
            if (bs.get(0)) {
                if (!checkContinuationBytes(bis, bs)) {
                    return false;
                }
            }
            data = bis.read();
        } while (data != eof);
        return true;
    }
}
