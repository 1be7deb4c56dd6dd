package app.checksum;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

    // A zipped file whose first entry is read whole (SkyFund's zipped answers).
    @Test
    public void readFirstZipEntryReadsALargeEntryWhole() throws IOException {
        byte[] body = new byte[200 * 1024];
        new Random(7).nextBytes(body);
        File zip = File.createTempFile("entry", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("data.bin"));
            out.write(body);
            out.closeEntry();
        }

        assertArrayEquals(body, ZipUtil.readFirstZipEntry(zip));
    }
}
