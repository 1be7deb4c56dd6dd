/*
 * Folds a byte range into a running checksum that is held as two 16-bit sums packed in a long,
 * with s1 in the low half and s2 in the high half.
 */
package app.checksum;

/**
 * Adler-32 checksum; update continues from the given checksum value.
 */
public final class RollingChecksum {

    public RollingChecksum() {
    }

    public long update(long checksum, byte[] buf, int off, int len) {

        // A null buffer yields 1, the starting value, whatever checksum was passed in.
        if (buf == null) return 1L;

        // Example from checksum 1 over the single byte 97: s1 becomes 1+97=98 and s2 becomes
        // 0+98=98, giving (98<<16)|98.
        long s1 = checksum & 0xffff;
        long s2 = (checksum >> 16) & 0xffff;

        while (len > 0) {

            // 5552 bytes per block keep the sums from overflowing before the modulo.
            int k = len < 5552 ? len : 5552;
            len -= k;

            // Handles sixteen bytes per pass, unrolled; the remainder under 16 goes through the
            // loop below.
            while (k >= 16) {

                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                s1 += buf[off++] & 0xFF;
                s2 += s1;
                k -= 16;
            }

            if (k != 0) {

                do {
                    s1 += buf[off++] & 0xFF;
                    s2 += s1;
                }
                while (--k != 0);
            }

            // 65521 is the largest prime below 65536, and reducing once per block keeps both sums
            // within 16 bits.
            s1 %= 65521;
            s2 %= 65521;
        }

        return (s2 << 16) | s1;
    }
}
