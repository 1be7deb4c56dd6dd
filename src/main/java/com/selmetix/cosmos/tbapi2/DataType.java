package com.selmetix.cosmos.tbapi2;

// the stream has a specified flat type for every field
public enum DataType {
    /**
     * kUnknown is what ConvertToDataTeyp returns for any unlisted code.
     */
    kUnknown,
    kchar,
    kshort,
    kInt,
    kLong,
    kDouble,
    KPrice64,
    kFloat,
    kLTCTime,
    kString,
    kVString,
    kThumbNail,
    kDict,
    kTimeScale,
}
