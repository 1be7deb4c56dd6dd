package com.selmetix.cosmos.tbapi2.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selmetix.cosmos.tbapi2.FieldInfo;

import org.junit.Test;

public class CosmosResultSetTest {

    /** Rows are positioned from 0, as ICosmosResultSet documents: row 0 is the first record, the same one first() gives. */
    @Test
    public void absoluteRowsCountFromZero() {
        FieldInfo price = new FieldInfo();
        price.setDataOffset(0);
        TableMeta meta = new TableMeta();
        meta.setRecordSize(4);
        meta.setFieldInfo(new FieldInfo[]{price});
        CosmosResultSet rows = new CosmosResultSet(meta, null);
        rows.setDataValue(new byte[]{7, 0, 0, 0, 9, 0, 0, 0});
        rows.setRecordCount(2);

        assertTrue(rows.absolute(0));
        assertEquals(7, rows.getInt(0));
        assertEquals(1, rows.getCurRow());
        assertTrue(rows.absolute(1));
        assertEquals(9, rows.getInt(0));
        assertFalse(rows.absolute(2));
    }
}
