package app.checksum;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The inflate state of a {@link ZStream}: takes input from nextIn/availIn and writes to
 * nextOut/availOut, returning 0 (ok), 1 (stream end), -3 (data error) or -5 (no progress).
 * A negative window size selects a raw deflate stream without the zlib header.
 */
public final class CodeInflater {
    public Inflater inflater;

    public int init(ZStream z, int windowBits) {
        z.msg = null;
        z.totalIn = 0;
        z.totalOut = 0;
        this.inflater = new Inflater(windowBits < 0);
        return 0;
    }

    public int inflate(ZStream z, int flush) {
        if (this.inflater.finished()) {
            return 1;
        }
        int availIn = z.availIn;
        this.inflater.setInput(z.nextIn, z.nextInIndex, availIn);
        int produced;
        try {
            produced = this.inflater.inflate(z.nextOut, z.nextOutIndex, z.availOut);
        } catch (DataFormatException e) {
            z.msg = e.getMessage();
            return -3;
        }
        int consumed = availIn - this.inflater.getRemaining();
        z.nextInIndex += consumed;
        z.availIn -= consumed;
        z.totalIn += consumed;
        z.nextOutIndex += produced;
        z.availOut -= produced;
        z.totalOut += produced;
        if (this.inflater.finished()) {
            z.dataLength = this.inflater.getAdler();
            return 1;
        }
        if (this.inflater.needsDictionary()) {
            z.msg = "need dictionary";
            return -3;
        }
        if (produced == 0 && consumed == 0) {
            return -5;
        }
        return 0;
    }
}
