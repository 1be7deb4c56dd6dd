/*
 * Compresses a stream's pending input with a lazily created Deflater, then advances the stream's
 * input and output positions and totals by the amounts used.
 */
package app.checksum;

import java.util.zip.Deflater;

public final class ValueResolver {
    public Deflater deflater;

    // The deflate side of the stream (ZStream.inflateBlocks, used when the input stream compresses):
    // takes nextIn/availIn, writes to nextOut/availOut; flush 4 finishes the stream.
    public int resolveValue(ZStream stream, int numberOfBytes) {
        if (this.deflater == null) {
            this.deflater = new Deflater();
        }
        if (this.deflater.finished()) {
            return 1;
        }
        int availIn = stream.availIn;
        long readBefore = this.deflater.getBytesRead();
        this.deflater.setInput(stream.nextIn, stream.nextInIndex, availIn);
        // Flush code 4 marks the input as final; 3 maps to FULL_FLUSH, 0 to NO_FLUSH, and any
        // other value to SYNC_FLUSH.
        if (numberOfBytes == 4) {
            this.deflater.finish();
        }
        int mode = numberOfBytes == 0 ? Deflater.NO_FLUSH : numberOfBytes == 3 ? Deflater.FULL_FLUSH : Deflater.SYNC_FLUSH;
        int produced = this.deflater.deflate(stream.nextOut, stream.nextOutIndex, stream.availOut, numberOfBytes == 4 ? Deflater.NO_FLUSH : mode);
        // Deflater does not move the caller's offsets, so the input consumed is measured from the
        // change in getBytesRead.
        int consumed = (int) (this.deflater.getBytesRead() - readBefore);
        stream.nextInIndex += consumed;
        stream.availIn -= consumed;
        stream.totalIn += consumed;
        stream.nextOutIndex += produced;
        stream.availOut -= produced;
        stream.totalOut += produced;
        stream.dataLength = this.deflater.getAdler();
        // Returns 1 once the stream is finished, -5 when the call neither read nor wrote anything,
        // and 0 otherwise.
        if (this.deflater.finished()) {
            return 1;
        }
        if (produced == 0 && consumed == 0) {
            return -5;
        }
        return 0;
    }
}
