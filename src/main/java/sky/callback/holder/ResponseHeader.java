package sky.callback.holder;

/**
 * 云端报表应答头：版本、记录数、总数，名称表标志与各段长度
 */
public class ResponseHeader {
    public int version;

    public int recordCount;

    public int totalCount;

    public boolean hasNameTable;

    public int sizeA;

    public int sizeB;

    public int sizeC;

    public int sizeD;
}
