/*
 * Carries the input and output cursors for one decoding session and hands each decode call to
 * either a block or a code decoder. initZlib must run before inflateCodes, since it creates the
 * code decoder that the cursors are later fed to.
 */
package app.checksum;

public final class ZStream {
    /**
     * Unread input is nextIn from nextInIndex for availIn bytes; callers move these between decode
     * calls.
     */
    public byte[] nextIn;
    public int nextInIndex;
    public int availIn;
    public long totalIn;
    public byte[] nextOut;
    public int nextOutIndex;
    public int availOut;
    public long totalOut;
    public String msg;
    public RollingChecksum lookup = new RollingChecksum();
    public ValueResolver blockInflater;
    public CodeInflater codeInflater;
    public long dataLength;

    /**
     * Returns -2 while blockInflater has not been assigned; nothing in this class assigns it.
     */
    public int inflateBlocks(int flush)
    {
        if (this.blockInflater == null) {
            return -2;
        }
        return this.blockInflater.resolveValue(this, flush);
    }

    /**
     * Returns -2 until initWithWindowBits has created the code decoder.
     */
    public int inflateCodes(int flush)
    {
        if (this.codeInflater == null) {
            return -2;
        }
        return this.codeInflater.inflate(this, flush);
    }

    // A negative window size selects a raw stream without header
    public int initWithWindowBits(int windowBits, boolean nowrap)
    {
        // Each call replaces any earlier decoder, discarding its state.
        this.codeInflater = new CodeInflater();
        return this.codeInflater.init(this, nowrap ? -windowBits : windowBits);
    }

    public int initZlib(boolean nowrap)
    {
        // Uses 15 window bits, so nowrap true passes -15.
        return initWithWindowBits(15, nowrap);
    }

}
