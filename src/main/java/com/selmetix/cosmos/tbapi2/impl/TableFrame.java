/*
 * Holds one query result: the properties, meta and result set attached through setters, plus
 * timing and row statistics copied from the JNA ext-info structure by setExtInfo. toString joins
 * these into a multi-line summary.
 */
package com.selmetix.cosmos.tbapi2.impl;

import com.selmetix.cosmos.tbapi2.ICosmosResultSet;
import com.selmetix.cosmos.tbapi2.ITableFrame;
import com.selmetix.cosmos.tbapi2.ITableMeta;
import com.selmetix.cosmos.tbapi2.ITableProperties;
import com.selmetix.cosmos.tbapi2.jna.JavaTableFrameExtInfo;

public class TableFrame implements ITableFrame {

	private String path_literal;
	private ITableProperties tableProperties;
	private ICosmosResultSet resultSet;
	private ITableMeta tableMeta;

	/**
	 * 查询使用的时间
	 */
	private short query_time;
	/**
	 * Coord查询使用的时间
	 */
	private short coord_query_time;
	/**
	 * 查询结果的总记录数
	 */
	private int total_records;
	/**
	 * 原始数据的大小（Row or ColumnFixed）
	 */
	private int row_fixed;

	/**
	 * 数据块的开始行。 Row模式下使用 在ColumnFixed模式下总是为0
	 */
	private int row_begin;

	/**
	 * 标记（见定义）
	 */
	private int flags;

	/**
	 * 数据块包含的内容。在后续操作中使用部分接口会有影响。用于解析TableFrame
	 */
	private byte content_type;

	private short totoal_cols; // 总共的列数
	private short style_cols; // 数据头的列数
	private short column_begin; // 从数据部分读取，解析的第一列
	private short column_end; // 从数据部分读取，解析的最后一列
	private byte accu_price64; // 定点8位小数

	/**
	 * Copies query and coordinator times, total records, begin row, flags, fixed size and content
	 * type. It assigns none of the column fields or accu_price64, so those stay at the values they
	 * hold.
	 */
	public void setExtInfo(JavaTableFrameExtInfo info) {
		query_time = info.query_time;
		coord_query_time = info.coord_query_time;
		total_records = info.total_records;
		row_begin = info.row_begin;
		flags = info.flags;
		row_fixed = info.row_fixed;
		content_type = info.content_type;
	}

	@Override
	public ITableProperties getTableProperties() {
		return tableProperties;
	}

	@Override
	public ICosmosResultSet getCosmosResultSet() {
		return resultSet;
	}

	@Override
	public int getRowBegin() {
		return row_begin;
	}

	@Override
	public int getTotalRecords() {
		return total_records;
	}

	@Override
	public short getQueryTime() {
		return query_time;
	}

	@Override
	public short getCoordQueryTime() {
		return coord_query_time;
	}

	@Override
	public void setTableProperties(ITableProperties prop) {
		this.tableProperties = prop;
	}

	@Override
	public void setCosmosResultSet(ICosmosResultSet cosmosResultSet) {
		this.resultSet = cosmosResultSet;
	}

	@Override
	public ITableMeta getTableMeta() {
		return tableMeta;
	}

	@Override
	public void setTableMeta(ITableMeta tableMeta) {
		this.tableMeta = tableMeta;
	}

	/**
	 * Lines end with CRLF; total records and query time are always printed, while meta, properties
	 * and result set appear only when non-null, and the coordinator time never appears.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder(512);
		sb.append("TotalRecord:");
		sb.append(getTotalRecords());
		sb.append("\r\n");
		sb.append("QueryTime:");
		sb.append(getQueryTime());
		sb.append("\r\n");
		if (tableMeta != null) {
			sb.append("Meta:");
			sb.append(tableMeta.toString());
			sb.append("\r\n");
		}
		if (tableProperties != null) {
			sb.append("Prop:");
			sb.append(tableProperties.toString());
			sb.append("\r\n");
		}

		if (resultSet != null) {
			sb.append("Result:");
			sb.append("\r\n");
			sb.append(resultSet.toString());
			sb.append("\r\n");
		}

		return sb.toString();
	}
}
