package app.checksum;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class ZipUtilTest {

    // A Sky packet body sent with a compress id in the header is a zlib stream (SkyDefaultResponse.unSerialize).
    @Test
    public void unzipInflatesZlibPacketBody() throws IOException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            text.append("600000.SH,").append(i).append(";");
        }
        byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zipped, new Deflater(9))) {
            out.write(body);
        }

        assertArrayEquals(body, ZipUtil.unzip(zipped.toByteArray()));
    }

    @Test(expected = IOException.class)
    public void unzipRejectsDataThatIsNoZlibStream() throws IOException {
        ZipUtil.unzip("not a zlib stream at all".getBytes(StandardCharsets.UTF_8));
    }
}
