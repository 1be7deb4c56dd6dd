package com.selmetix.sky.protocol.model.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selmetix.sky.api.data.PacketStreamException;
import com.selmetix.sky.loginhelper.data.AccountExistResponse;
import com.selmetix.sky.loginhelper.data.SendSMSMessage;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SkySerialList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import sky.protocol.codec.PacketStream;

public class SkySerialUtilTest {

    private static byte[] encode(Object... params) throws Exception {
        PacketStream out = new PacketStream();
        SkySerialUtil.writeStreamData(out, CommonUtil.add(params), 0);
        return out.toByteArray();
    }

    @Test
    public void requestFieldsGoOnTheWireInSerialUnitOrder() throws Exception {
        SendSMSMessage sms = new SendSMSMessage();
        sms.intAreaCode = "86";
        sms.sendTo = "1";
        sms.terminalType = "A";
        sms.verifyCodeLength = 6;
        sms.keys = new String[]{"k"};
        sms.values = new String[]{"v"};

        // SelfDefineStruct: no presence byte; strings u16 length + UTF-8; int 4 bytes little-endian; arrays u16 count
        assertArrayEquals(new byte[]{2, 0, '8', '6', 1, 0, '1', 1, 0, 'A', 6, 0, 0, 0, 1, 0, 1, 0, 'k', 1, 0, 1, 0, 'v'},
                encode(sms));
    }

    /** Number and number-array request parameters all go on the wire, so the parameter after them keeps its place. */
    @Test
    public void numberParametersAreWrittenInOrder() throws Exception {
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, (byte) 0xf8, 0x3f, 0, 0, 0, 0x3f, 1, 0, 7, 0, 1, 0, 9, 0, 0, 0, 0, 0, 0, 0,
                        1, 0, 0, 0, 0, 0, 0, 0, (byte) 0xf8, 0x3f, 1, 0, 't'},
                encode(1.5, 0.5f, new short[]{7}, new long[]{9}, new double[]{1.5}, "t"));
    }

    @Test
    public void responseIsReadBackFromTheBytesItWasWrittenTo() throws Exception {
        AccountExistResponse sent = new AccountExistResponse();
        sent.accountId = 258;
        sent.mobile = "m";
        sent.email = "";
        sent.tickets = new ArrayList<>(Arrays.asList("t1"));
        sent.code = -1;
        sent.message = "ok";

        byte[] body = encode(sent);
        // presence byte, long, string, empty string, list of one string, int, string
        assertArrayEquals(new byte[]{(byte) 0xff, 2, 1, 0, 0, 0, 0, 0, 0, 1, 0, 'm', 0, 0, 1, 0, 2, 0, 't', '1',
                (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 2, 0, 'o', 'k'}, body);

        AccountExistResponse got = (AccountExistResponse) SkySerialUtil.serialClass(
                new AccountExistResponse(), new PacketStream(body, 0, body.length, false), null, 0);
        assertEquals(258, got.accountId);
        assertEquals("m", got.mobile);
        assertEquals("", got.email);
        assertEquals(Arrays.asList("t1"), got.tickets);
        assertEquals(-1, got.code);
        assertEquals("ok", got.message);
    }

    /** A double array field goes on the wire as its count and items, so the field after it reads back in place. */
    @Test
    public void doubleArrayFieldIsWrittenSoTheNextFieldReadsBack() throws Exception {
        Quote sent = new Quote();
        sent.prices = new double[]{1.5, 2.25};
        sent.volume = 300;

        byte[] body = encode(sent);
        Quote got = (Quote) SkySerialUtil.serialClass(new Quote(), new PacketStream(body, 0, body.length, false), null, 0);
        assertArrayEquals(new double[]{1.5, 2.25}, got.prices, 0);
        assertEquals(300, got.volume);
    }

    public static class Quote implements SkySerialList {
        @SerialUnits(@SerialUnit(0))
        public double[] prices;
        @SerialUnits(@SerialUnit(1))
        public int volume;
    }

    @Test
    public void truncatedBodyFailsInsteadOfReadingPastTheEnd() throws Exception {
        // presence byte, then a long cut short
        byte[] body = {1, 0, 0, 0};
        try {
            SkySerialUtil.serialClass(new AccountExistResponse(), new PacketStream(body, 0, body.length, false), null, 0);
            fail();
        } catch (PacketStreamException expected) {
        }
    }
}
