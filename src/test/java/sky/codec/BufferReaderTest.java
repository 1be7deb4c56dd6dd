package sky.codec;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class BufferReaderTest {

    // A compressed Sky answer (CloudBaseRequestObjectListener, SkyFund) is a zip whose entries are read in turn.
    @Test
    public void readsEachEntryOfACompressedBodyInTurn() throws Exception {
        BufferReader reader = new BufferReader(zip("first part", "second part"));
        List<String> parts = new ArrayList<>();
        while (reader.hasSignature()) {
            parts.add(new String(reader.readHeader().readData(), StandardCharsets.UTF_8));
        }
        assertEquals(Arrays.asList("first part", "second part"), parts);
    }

    private static byte[] zip(String... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < parts.length; i++) {
                byte[] data = parts[i].getBytes(StandardCharsets.UTF_8);
                // sizes in the local header, as the reader takes them from there
                Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
                deflater.setInput(data);
                deflater.finish();
                byte[] packed = new byte[data.length + 64];
                int packedSize = deflater.deflate(packed);
                deflater.end();
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry entry = new ZipEntry("part" + i);
                entry.setSize(data.length);
                entry.setCompressedSize(packedSize);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
