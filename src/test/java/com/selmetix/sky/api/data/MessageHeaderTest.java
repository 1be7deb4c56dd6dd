package com.selmetix.sky.api.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageHeaderTest {

    @Test
    public void headerIsLittleEndianAndItsChecksumCatchesACorruptByte() {
        MessageHeader header = new MessageHeader();
        header.setStartTag(MessageHeader.PACKETHEART_START_TAG);
        header.setCommand(0x0A000004);
        header.setSerialNum(7);
        header.setExtHeaderTag(MessageHeader.EXT_HEADER_TAG);
        header.setMessageLen(60);
        byte[] bytes = new byte[MessageHeader.MESSAGE_HEADER_LEN];
        header.serialize(bytes);

        assertEquals(0x77, bytes[0]);
        // command at [3-6] and length at [22-25], low byte first (what SkyMsgDecoder's frame decoder reads)
        assertEquals(0x04, bytes[3]);
        assertEquals(0x0A, bytes[6]);
        assertEquals(60, bytes[22]);

        MessageHeader read = new MessageHeader();
        assertTrue(read.unSerialize(bytes, 0));
        assertTrue(read.checkRev());
        assertEquals(0x0A000004, read.getCommand());
        assertEquals(7, read.getSerialNum());
        assertEquals(60, read.getMessageLen());

        bytes[9]++;
        MessageHeader corrupt = new MessageHeader();
        corrupt.unSerialize(bytes, 0);
        assertFalse(corrupt.checkRev());
    }

    /** An IM request names its command as every other Sky request does: the app class and the command id together. */
    @Test
    public void imRequestCarriesItsCommandId() {
        ImSkyRequestMessage im = new ImSkyRequestMessage(1007, 1496, new byte[0], null);
        SkyRequestMessage plain = new SkyRequestMessage((1007 << 20) + 1496, 1496, new byte[0], null);
        im.doMakeRequest();
        plain.doMakeRequest();
        assertEquals(plain.getHeader().getCommand(), im.getHeader().getCommand());
    }
}
