/*
 * Checks that FileHelper reads a byte range of a local file and computes the file's MD5 and SHA-1
 * as lowercase hex strings.
 */
package com.huawei.osc.library.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsPartsAndDigests() throws Exception {
        File file = tmp.newFile("part.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abcdefghijkl".getBytes("UTF-8"));
        out.close();

        // Both bounds are inclusive, so 0 to 4 returns five bytes.
        assertEquals("abcde", new String(FileHelper.getLocalFileContent(file, 0, 4), "UTF-8"));
        // the last part of 5 bytes holds only what is left
        assertEquals("kl", new String(FileHelper.getLocalFileContent(file, 10, 14), "UTF-8"));
        // These are the digests of the twelve bytes written above.
        assertEquals("9fc9d606912030dca86582ed62595cf7", FileHelper.getMD5(file));
        assertEquals("eb4608cebfcfd4df81410cbd06507ea6af978d9c", FileHelper.getFileSha1(file.getPath()));
    }
}
