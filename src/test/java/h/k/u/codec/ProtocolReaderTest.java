package h.k.u.codec;

import static org.junit.Assert.assertEquals;

import cosmos.model.QuoteSession;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

/** Speed reply frames, written with the client's own TlvEncoder, read back by ProtocolReader. */
public class ProtocolReaderTest {

    @Test
    public void readsAnErrorReply() throws Exception {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(TlvEncoder.encodeInt(61));
        s.write(TlvEncoder.encodeLong(-3));
        s.write(TlvEncoder.encodeInt(51));
        Object[] fields = ProtocolReader.readFields(s.toByteArray());
        assertEquals(61, fields[0]);
        assertEquals(-3, fields[1]);
        assertEquals(51, fields[2]);
    }

    @Test
    public void readsAQuoteIntoItsSession() throws Exception {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(TlvEncoder.encodeInt(24));
        s.write(TlvEncoder.encodeInt(7));
        s.write(TlvEncoder.encodeLong(20261211L));
        s.write(TlvEncoder.encodeInt(1));
        s.write(TlvEncoder.encodeOid("600000.SH"));
        s.write(TlvEncoder.encodeInt(2));
        s.write(TlvEncoder.encodeInt(3));
        s.write(TlvEncoder.encodeString("10.5"));
        s.write(TlvEncoder.encodeInt(81));
        s.write(TlvEncoder.encodeString("1200"));
        Object[] fields = ProtocolReader.readFields(s.toByteArray());
        assertEquals(24, fields[0]);
        QuoteSession session = (QuoteSession) fields[1];
        assertEquals(7, session.status);
        String code = session.groupMap.groupKeys.get(0);
        assertEquals(session.name, code);
        assertEquals("10.5", session.groupMap.groups.get(code).getIndicator("3").value);
        assertEquals("1200", session.groupMap.groups.get(code).getIndicator("81").value);
    }
}
