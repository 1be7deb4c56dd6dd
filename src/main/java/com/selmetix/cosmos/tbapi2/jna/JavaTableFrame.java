/*
 * Turns a native table frame into a TableFrame. The extension info is passed on unchanged and the
 * meta is converted first. Then up to three serialized bodies (properties, dictionary, data) are
 * each copied from native memory and parsed with CMSMessageReader. A body is skipped when its
 * length is zero or its pointer is null. Lengths read from inside a body are checked against that
 * body's size before arrays are allocated, so a corrupt count raises IOException. The dictionary
 * is decoded before the data because the result set receives it at construction.
 */
package com.selmetix.cosmos.tbapi2.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.selmetix.cosmos.tbapi2.ITableFrame;
import com.selmetix.cosmos.tbapi2.ITableProperties;
import com.selmetix.cosmos.tbapi2.impl.CosmosResultSet;
import com.selmetix.cosmos.tbapi2.impl.TableDict;
import com.selmetix.cosmos.tbapi2.impl.TableFrame;
import com.selmetix.cosmos.tbapi2.impl.TableProperties;

import java.io.IOException;

@Structure.FieldOrder({"ExtInfo","Meta","data_body_len","prop_body_len","dict_body_len","data_body","prop_body","dict_body"})
public class JavaTableFrame extends Structure{
	
	public JavaTableFrameExtInfo ExtInfo;
	
	public JavaTableFrameMeta Meta;
	
	public int data_body_len;
	
	public int prop_body_len;
	
	public int dict_body_len;
	
	public Pointer data_body;
	
	public Pointer prop_body;
	
	public Pointer dict_body;
	
	public ITableFrame toTableFrame() throws IOException{
		TableFrame tf=new TableFrame();
		tf.setExtInfo(ExtInfo);
		//Meta
		tf.setTableMeta(Meta.toTableMeta());
		//Properties
		if(prop_body_len>0&&prop_body!=null){
			TableProperties tp=new TableProperties();
			byte[] propbuf=prop_body.getByteArray(0, prop_body_len);
			CMSMessageReader cr=new CMSMessageReader(propbuf);
			// Properties start with a signed attribute count and a one-byte multi-day flag.
			int attrCnt=cr.readInt();
			boolean mday=cr.readBoolean();
			if(mday){
				tp.setMultiDay();
				// Each multi-day record holds a name, a type and an entry count, then per entry a
				// day, a flag, a length and the value bytes.
				for(int i=0;i<attrCnt;i++){
					String name=cr.readStr();
					short type=cr.readShort();
					int ecnt=cr.readInt();
					// Each entry takes at least twelve bytes, so a valid entry count cannot exceed
					// the buffer length.
					checkLength(ecnt, propbuf.length);
					ITableProperties.BaseAttr[] eattr=tp.BuildAttrs(type, ecnt);
					for(int j=0;j<ecnt;j++){
						int day=cr.readInt();
						int flag=cr.readInt();
						int len=cr.readInt();
						checkLength(len, propbuf.length);
						byte[] vbuf=new byte[len];
						cr.readArray(vbuf, len);
						eattr[j]=tp.BuildAttr(type, flag, day, vbuf);
					}
					tp.setAttrs(name, eattr);
				}
			}else{
				// Each single-day record holds a name, a type, a flag, a length and the value
				// bytes, and its day is passed as 0.
				for(int i=0;i<attrCnt;i++){
					String name=cr.readStr();
					short type=cr.readShort();
					int flag=cr.readInt();
					int len=cr.readInt();
					checkLength(len, propbuf.length);
					byte[] vbuf=new byte[len];
					cr.readArray(vbuf, len);
					ITableProperties.BaseAttr a=tp.BuildAttr(type, flag, 0, vbuf);
					tp.setAttr(name, a);
				}
			}
			
			tf.setTableProperties(tp);
		}
		
		//Dict
		TableDict td=null;
		if(dict_body_len>0&&dict_body!=null){
			byte[] dictbuf=dict_body.getByteArray(0, dict_body_len);
			CMSMessageReader cr=new CMSMessageReader(dictbuf);
			td =new TableDict();
			// The dictionary is a count followed by records of an eight-byte key, a length and the
			// text bytes.
			int dcnt=cr.readInt();
			for(int i=0;i<dcnt;i++){
				long key=cr.readLong();
				int len=cr.readInt();
				checkLength(len, dictbuf.length);
				byte[] vbuf=new byte[len];
				cr.readArray(vbuf, len);
				// Trailing NUL bytes are trimmed. For example, 61 62 00 00 with len 4 ends at 2
				// and gives "ab", while an all-NUL value gives an empty string.
				int end=len;
				while(end>0 && vbuf[end-1]==0){
					end--;
				}
				td.setDict(key, new String(vbuf,0,end,"UTF8"));
			}
		}
		
		//data
		if(data_body_len>0&&data_body!=null){
			byte[] databuf=data_body.getByteArray(0, data_body_len);
			CMSMessageReader cr=new CMSMessageReader(databuf);
			// td is still null here when the frame carried no dictionary body.
			CosmosResultSet rs=new CosmosResultSet(tf.getTableMeta(),td);
			// The data header is the row count, line size and flag offset, followed by
			// lineSize+flagOffset bytes.
			int rowCnt=cr.readInt();
			int lineSize=cr.readInt();
			int flagOffset=cr.readInt();
			checkLength(lineSize, databuf.length);
			checkLength(flagOffset, databuf.length);
			// Summed as long because two values that each pass alone can overflow an int. With a
			// 100-byte buffer, lineSize 100 plus flagOffset 20 gives 120 and is rejected.
			checkLength((long)lineSize+flagOffset, databuf.length);
			byte[] tbuf=new byte[lineSize+flagOffset];
			cr.readArray(tbuf, lineSize+flagOffset);
			rs.setDataValue(tbuf);
			rs.setRecordCount(rowCnt);
			rs.setDataLen(lineSize, flagOffset);
			tf.setCosmosResultSet(rs);
		}
		
		return tf;
	}

	// Accepts 0 through limit inclusive and throws for negatives or anything larger.
	private static void checkLength(long len, int limit) throws IOException{
		if(len<0||len>limit){
			throw new IOException("invalid length in table frame: "+len);
		}
	}

}
