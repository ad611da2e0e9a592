/*
 * Pairs a file to upload with its form field name and derives the part's Content-Type from the
 * file name.
 */
package com.dalsaza.project.util.net;

import java.io.File;
import java.net.URLConnection;

/**
 * 上传的文件：文件与表单字段名，Content-Type 按文件名判断
 */
public class FormFile {

    private File file;
    private String parameterName;

    public FormFile(File file, String parameterName) {
        this.file = file;
        this.parameterName = parameterName;
    }

    public File getFile() {
        return file;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getContentType() {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // A file name whose extension the platform does not recognise yields null, which falls
        // back to the generic binary type.
        return type != null ? type : "application/octet-stream";
    }
}
