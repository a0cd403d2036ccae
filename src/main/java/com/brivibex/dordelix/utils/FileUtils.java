/*
 * Copies, reads and zips files using 1 KB buffers. The File copy and zip report failure by
 * exception, readAllBytes by returning null, and the stream copy only by printing.
 */
package com.brivibex.dordelix.utils;

import com.brivibex.dordelix.request.RequestError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * Both streams close through try-with-resources, and an existing dest is overwritten.
     */
    public static void copy(File source, File dest) throws IOException {
        try (
                InputStream is = new FileInputStream(source);
                OutputStream os = new FileOutputStream(dest);
        ) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
    }

    /**
     * Any IOException, including a missing file, yields null. The input is closed in finally, and
     * errors from that close are ignored.
     */
    public static byte[] readAllBytes(File file) {
        ByteArrayOutputStream output;
        FileInputStream input = null;

        try {
            output = new ByteArrayOutputStream();
            input = new FileInputStream(file);
            byte[] data = new byte[1024];
            for (int count = input.read(data); count != -1; count = input.read(data)) {
                output.write(data, 0, count);
            }
            return output.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * A non-empty fileExtension names a subfolder of destFolder, created if needed, that holds the
     * archive. Each file becomes an entry named by its base name only, so two paths with the same
     * file name make putNextEntry throw. Any IOException, whether from a missing source or a
     * write, is reported as FILE_NOT_FOUND.
     */
    public static File zip(List<String> fileNames, String zipName, File destFolder, String fileExtension) throws RequestError {
        try {
            if (fileExtension != null && !fileExtension.isEmpty()) {
                destFolder = new File(destFolder, fileExtension);
                destFolder.mkdirs();
            }
            File dest = new File(destFolder, zipName);
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(dest))) {
            for (String filePath : fileNames) {
                File file = new File(filePath);
                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                ZipEntry zipEntry = new ZipEntry(file.getName());
                zipOutputStream.putNextEntry(zipEntry);

                int len;
                byte[] data = new byte[1024];
                // read returns -1 only at end of file, so a zero-byte read just writes nothing and
                // the loop continues.
                while ((len = fileInputStream.read(data)) >= 0) {
                    zipOutputStream.write(data, 0, len);
                }
                fileInputStream.close();
                }
            }
            zipOutputStream.closeEntry();
            zipOutputStream.close();
            }
            return dest;
        } catch (IOException exception) {
            throw new RequestError(RequestError.RequestErrorType.FILE_NOT_FOUND);
        }
    }

    /**
     * Closes input even on failure. Errors are printed, not thrown, so callers cannot detect
     * failure.
     */
    public static void copy(InputStream input, File dest) {
        // The Java 9 try form closes the caller's stream together with the new file stream.
        try (input; OutputStream output = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.close();
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
