/*
 * Small file helpers: delete a path if it exists, write a byte array to a file, and read a whole
 * file or stream into memory. Reading a file goes through input2byte. Each stream the helpers open
 * themselves is closed in a finally block via Tools.closeStream.
 */
package miriren.groups.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    
    /**
     * 删除文件
     *
     * @param fPath
     */
    public void delFile(String fPath) {
        File f = new File(fPath);

        if (f.exists()) {
            // The boolean result of delete is ignored, so a failed delete goes unnoticed.
            f.delete();
        }
    }

    /**
     * 写文件
     *
     * @param content
     *            写入内容
     * @param filename
     *            文件路径
     * @throws Exception
     */
    public void writefile(byte[] content, File filename)
            throws Exception {
        FileOutputStream outStream = null;

        try {
            
            // Replaces any existing content, since the stream is not opened in append mode.
            outStream = new FileOutputStream(filename);
            outStream.write(content);
            
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.closeStream(outStream);
        }
    }

    /**
     * 读文件
     *
     * @param fPath
     *            路径
     *
     * @throws IOException
     */
    public byte[] readFile(String fPath) throws IOException {
        FileInputStream fileInput = null;
        byte[] buff = null;
        try {
            fileInput = new FileInputStream(new File(fPath));
            buff = input2byte(fileInput);
        } catch (IOException e) {
            throw e;
        } finally {
            Tools.closeStream(fileInput);
        }

        return buff;
    }

    public byte[] input2byte(final InputStream inStream) throws IOException {
        ByteArrayOutputStream swapStream = null;

        try {
            swapStream = new ByteArrayOutputStream();
            byte[] buff = new byte[100];
            int rc = 0;

            // Copies in 100-byte chunks until read returns -1 at end of stream. inStream itself is
            // left open for the caller to close.
            while ((rc = inStream.read(buff, 0, 100)) > 0) {
                swapStream.write(buff, 0, rc);
            }

        } catch (IOException e) {
            throw e;
        } finally {
            Tools.closeStream(swapStream);
        }

        // toByteArray still works after close, because closing a ByteArrayOutputStream has no
        // effect.
        return swapStream.toByteArray();
    }
}
