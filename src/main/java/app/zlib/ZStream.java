package app.zlib;

public final class ZStream {
    public long totalIn;
    public byte[] nextIn;
    public int nextInIndex;
    public int availIn;
    public long totalOut;
    public byte[] nextOut;
    public int nextOutIndex;
    public int availOut;
    public String msg;
    public Checksum checksum = new Checksum();
    public AuxCodec auxCodec;
    public ZlibEngine engine;
    public long adler;

    public int runAux(int i) {
        if (auxCodec == null) {
            return -2;
        }
        return auxCodec.process(this, i);
    }

    public int runEngine(int i) {
        if (engine == null) {
            return -2;
        }
        return engine.process(this, i);
    }

    public int initEngine(int i, boolean z) {
        engine = new ZlibEngine();
        return engine.init(this, z ? -i : i);
    }

    public int initDefault(boolean z) {
        return initEngine(15, z);
    }
}
