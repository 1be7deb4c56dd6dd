/*
 * Table metadata structure laid out for the native library. toTableMeta copies its scalar layout
 * values into a TableMeta. When a field-list body exists, it also copies that body from native
 * memory and decodes one FieldInfo record per field from it.
 */
package com.selmetix.cosmos.tbapi2.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.selmetix.cosmos.tbapi2.FieldInfo;
import com.selmetix.cosmos.tbapi2.impl.TableMeta;

import java.io.IOException;

@Structure.FieldOrder({"field_count","field_body_len","record_size", "flag_start_offset", "total_flag_size", "process_mode", "has_vfield", "unused", "field_list_buf" })
public class JavaTableFrameMeta extends Structure{

	public int field_count;
	
	public int field_body_len;
	
	public int record_size;
	
	public int flag_start_offset;
	
	public int total_flag_size;
	
	public short process_mode;
	
	public byte has_vfield;
	
	public byte unused;
	
	public Pointer field_list_buf;
	
	public TableMeta toTableMeta() throws IOException{
		TableMeta tm=new TableMeta();
		tm.setFieldCount(field_count);
		tm.setRecordSize(record_size);
		tm.setFlagStartOffset(flag_start_offset);
		tm.setTotalFlagSize(total_flag_size);
		tm.setProcessMode(process_mode);
		// Any nonzero byte counts as true.
		tm.setHasVfield(has_vfield!=0);
		
		// With no body, the field info of the TableMeta is never set.
		if(field_body_len>0&&field_list_buf!=null){
			
			byte[] body=field_list_buf.getByteArray(0, field_body_len);
			CMSMessageReader cr=new CMSMessageReader(body);
			
			// The record count is read as an unsigned short from the body itself, independently of
			// field_count.
			int fcnt=cr.readUShort();
			FieldInfo[] fiNodes=new FieldInfo[fcnt];
			for(int i=0;i<fcnt;i++){
				FieldInfo fi=new FieldInfo();
				// Each record holds a name, type, kind, four ints, a cell-flag boolean, a level
				// byte and two offset ints. That is at least 32 bytes when the name is empty.
				fi.setFieldName(cr.readStr());
				fi.setFieldType(cr.readShort());
				fi.setFieldKind(cr.readShort());
				fi.setFieldEx(cr.readInt());
				fi.setFieldWidth(cr.readInt());
				fi.setFieldFlag(cr.readInt());
				fi.setStyleIndex(cr.readInt());
				fi.setFieldHasCellFlag(cr.readBoolean());
				// readByte is signed, so a stored 0xFF becomes level -1.
				fi.setLevel((short) cr.readByte());
				fi.setDataOffset(cr.readInt());
				fi.setCellFlagOffset(cr.readInt());
				fiNodes[i]=fi;
			}
			tm.setFieldInfo(fiNodes);
		}
		
		return tm;
	}

}
