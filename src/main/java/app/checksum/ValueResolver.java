package app.checksum;

public final class ValueResolver {

    public int resolveValue(ZStream stream, int numberOfBytes) {
        throw null;
    }
}
