/*
 * Extension-info structure laid out for the native library and copied field by field from native
 * memory. JavaTableFrame hands it to TableFrame without change.
 */
package com.selmetix.cosmos.tbapi2.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * With default alignment, the fields before path_literal fill offsets 0 through 31 with no
 * padding: four ints from 4, four shorts from 20, two bytes at 28 and 29, and unused at 30.
 * path_literal therefore starts at 32.
 */
@Structure.FieldOrder({"query_time","coord_query_time", "total_records",  "row_begin", "flags", "row_fixed", "column_begin",
		 "column_end", "style_cols",  "totoal_cols", "content_type", "accu_price64", "unused", "path_literal" })
public class JavaTableFrameExtInfo extends Structure{
	/**
     * 查询时间，单位为毫秒。
     */
    public short query_time;
    
    /**
     * 登陆协调器耗时，单位为毫秒。
     */
    public short coord_query_time;
    
    /**
     * table中的总记录数。
     */
    public int total_records;
    
    /**
     * table结构中的数据分片需要转置时，指向数据记录存储起始行记录号。
     */
    public int row_begin;
    
    /**
     * 扩展信息标识字段。
     */
    public int flags;
    
    /**
     * 表示 CTableFrame 中，如果数据结构需要转置处理后，固定列位于数据域中转置段的划分点。
     */
    public int row_fixed;

    /**
     * table中的数据分片需要转置时，指向数据记录存储起始列。
     */
    public short column_begin;
    
    /**
     * table中的数据分片需要转置时，指向数据记录存储终止列。
     */
    public short column_end;
    
    /**
     * 需要转置的数据，存储的表头列数量。
     */
    public short style_cols;
    
    /**
     * table中最初位置的总列数，即转置处理前的总列数。
     */
    public short totoal_cols;
    
    /**
     * table中的数据类型，目前用于标识MVC模型中处理的对象类型。
     * 0-其他、1-Chain、2-Section、3-Field、4-Grid、5-绑定数据、6-指标数据。
     */
    public byte content_type;
    
    /**
     * 是否需要放大价格64倍展示。1：需要放大64倍展示，0：无需放大64倍展示。
     */
    public byte accu_price64;
    
    /**
     * 扩展字段。
     */
    public short unused;
    
    /**
     * 地址标识,在amc中,静态帧是64个字节数据(是一个8*8状态区域信息)
     */
    public Pointer path_literal;
	
}
