package com.dalsaza.project.util.net;

import com.dalsaza.project.util.net.parse.ParserFactory;

import java.util.Map;

/**
 * 请求参数
 *
 */
public class HttpParams {

    /**
     * 字段（非文件）参数
     */
    public Map<String, String> textParams;

    /**
     * 文件参数
     */
    public FormFile[] formFiles;

    /**
     * 解析对象
     */
    public Object obj;
    /**
     * 解析器
     */
    public ParserFactory parserFactory;

}
