/*
 * Decompresses bytes read from a wrapped stream by feeding them through a ZStream, refilling a
 * 512-byte input buffer whenever the decoder has used all of it. The bulk read points the
 * decoder's output at the caller's array, then loops: refill, decode with inflateCodes (or
 * inflateBlocks when compress is set), and stop as soon as any output appears or the input ends.
 * Decoder code -5 after the input is exhausted, or no output with code 1, ends the stream. Other
 * codes besides 0 and 1 raise ZStreamException. The single-byte read and skip are both built on
 * the bulk read.
 */
package app.checksum;

import com.selmetix.util.zlib.ZStreamException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InflateInputStream extends FilterInputStream {
    /**
     * Bytes requested from the wrapped stream per refill; it must not exceed the length of buffer,
     * which is also 512.
     */
    public int bufSize = 512;
    /**
     * Scratch array so read() can reuse the bulk read path.
     */
    public byte[] singleByte = new byte[1];
    public InputStream input = null;
    public ZStream zStream = new ZStream();
    public byte[] buffer = new byte[512];
    public boolean compress = false;
    /**
     * Set once the wrapped stream returns -1; after that no refill is attempted and decoder
     * results are judged as end of data.
     */
    public boolean noMoreInput = false;
    /**
     * Passed unchanged to every decoder call.
     */
    public int flush = 0;

    public InflateInputStream(InputStream in) {
        this(in, false);
    }

    /**
     * raw is handed to initZlib, which turns it into a header-less window setting; availIn starts
     * at 0 so the first read triggers a refill.
     */
    public InflateInputStream(InputStream in, boolean raw) {
        super(in);

        this.input = in;
        this.zStream.initZlib(raw);
        this.compress = false;

        this.zStream.nextIn = this.buffer;
        this.zStream.nextInIndex = 0;
        this.zStream.availIn = 0;
    }

    public int read() throws IOException {
        // Masking keeps a byte value of 0xFF as 255, so only a real end of stream returns -1.
        if (read(this.singleByte, 0, 1) == -1) return -1;
        return this.singleByte[0] & 0xFF;
    }

    public int read(byte[] buffer, int off, int len) throws IOException {
        // A zero-length request returns 0 without touching the decoder or the wrapped stream.
        if (len == 0) return 0;

        int err;
        this.zStream.nextOut = buffer;
        this.zStream.nextOutIndex = off;
        this.zStream.availOut = len;

        do {
            // Refill only when the decoder has drained the buffer, restarting at index 0 since the
            // old bytes are consumed.
            if ((this.zStream.availIn == 0) && (!this.noMoreInput)) {
                this.zStream.nextInIndex = 0;
                this.zStream.availIn = this.input.read(this.buffer, 0, this.bufSize);
                // The wrapped stream's -1 becomes an empty buffer plus the noMoreInput flag, so
                // the decoder never sees a negative count.
                if (this.zStream.availIn == -1) {
                    this.zStream.availIn = 0;
                    this.noMoreInput = true;
                }
            }
            if (this.compress)
                err = this.zStream.inflateBlocks(this.flush);
            else {
                err = this.zStream.inflateCodes(this.flush);
            }
            // Code -5 once input is exhausted is treated as end of stream rather than an error.
            if ((this.noMoreInput) && (err == -5)) return -1;
            if ((err != 0) && (err != 1)) {
                throw new ZStreamException((this.compress ? "de" : "in") + "flating: " + this.zStream.msg);
            }
            // Nothing was written this call and either no input remains or the decoder returned 1,
            // so report end of stream.
            if (((this.noMoreInput) || (err == 1)) && (this.zStream.availOut == len)) {
                return -1;
            }
            // Any output ends the call, even if less than len; with no output the loop retries
            // only while the code is 0.
            if (this.zStream.availOut != len) break;
        }
        while (err == 0);
        // Bytes written this call; for example len 1024 with availOut 24 left returns 1000.
        return len - this.zStream.availOut;
    }

    public void close() throws IOException {
        // Only the wrapped stream is closed; the decoder state is left as is.
        this.input.close();
    }

    /**
     * Reads at most 512 bytes once into a throwaway array and returns that read's count, so it may
     * skip fewer than n bytes, returns -1 at end, and n of 0 returns 0.
     */
    public long skip(long n) throws IOException {
        int len = 512;
        if (n < len) {
            len = (int) n;
        }
        byte[] tmp = new byte[len];
        return read(tmp);
    }
}
