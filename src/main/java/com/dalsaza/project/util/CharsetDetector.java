/*
 * Feeds a file through juniversalchardet's UniversalDetector in 4 KB chunks and returns the
 * charset name it reports, or "GBK" when it reports none.
 */
package com.dalsaza.project.util;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 猜测文本文件编码(juniversalchardet)，猜不出时按GBK
 */
public class CharsetDetector {

    private static final String DEFAULT_CHARSET = "GBK";

    public String guessFileEncoding(File file) throws IOException {
        UniversalDetector detector = new UniversalDetector(null);
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[4096];
            int len;
            // Reading stops at end of file or once the detector is done, so a large file need not
            // be read to the end.
            while ((len = in.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, len);
            }
            // dataEnd lets the detector settle on a guess from what it has seen before
            // getDetectedCharset is called.
            detector.dataEnd();
        } finally {
            in.close();
        }
        String charset = detector.getDetectedCharset();
        return charset != null ? charset : DEFAULT_CHARSET;
    }
}
