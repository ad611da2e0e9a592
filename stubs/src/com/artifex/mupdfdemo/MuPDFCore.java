// Stand-in for the MuPDF document core (com.artifex.mupdfdemo.MuPDFCore), which no registry
// serves. The renderer is not rebuilt: it opens the file, checks that it is a PDF and counts its
// page objects ("/Type /Page"), looking inside compressed object streams when none are in plain
// sight.
package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern STREAM = Pattern.compile("stream\\r?\\n");

    private final String path;
    private int pages;

    public MuPDFCore(Context context, String path) throws Exception {
        this.path = path;
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new Exception("not a PDF: " + path);
        }
        pages = count(text);
        if (pages == 0) {
            Matcher m = STREAM.matcher(text);
            while (m.find()) {
                int end = text.indexOf("endstream", m.end());
                if (end < 0) break;
                pages += count(inflate(text.substring(m.end(), end).getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
    }

    private static int count(String text) {
        int n = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) n++;
        return n;
    }

    private static String inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            // not a Flate stream: nothing to look at
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    public String getPath() {
        return path;
    }

    public int countPages() {
        return pages;
    }

    public void onDestroy() {
        pages = 0;
    }
}
