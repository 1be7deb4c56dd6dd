package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {
    public static void addToZip(File file, ZipOutputStream zipOutputStream, String parent) throws FileNotFoundException, IOException {
        String sepChar = (parent.trim().length() == 0) ? "" : File.separator;
        String path = parent + sepChar + file.getName();
        BufferedInputStream inputStream = null;
        try {
            if (!file.isDirectory()) {
                byte[] buffer = new byte[1024];
                inputStream = new BufferedInputStream(new FileInputStream(file), 1024);
                zipOutputStream.putNextEntry(new ZipEntry(path));
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    zipOutputStream.write(buffer, 0, read);
                }
                inputStream.close();
                zipOutputStream.flush();
                zipOutputStream.closeEntry();
                return;
            }
            File[] files = file.listFiles();
            for (File f : files) {
                addToZip(f, zipOutputStream, path);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public static void zipFiles(Collection<File> files, File archiveFile) throws IOException {
        ZipOutputStream zipOut = null;
        try {
            zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(archiveFile)));
            for (File f : files) {
                addToZip(f, zipOut, "");
            }
        } finally {
            if (zipOut != null) {
                zipOut.close();
            }
        }
    }
}
