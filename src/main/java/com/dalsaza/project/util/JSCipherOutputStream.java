/*
 * Adds nothing to CipherOutputStream: the constructor only hands the stream and cipher to it, so
 * all behaviour is the superclass's.
 */
package com.dalsaza.project.util;

import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * 下载时边读边解密写入文件：数据经 DownLoad 构造的 cipher 处理后写入输出流，
 * close() 时补上最后一块(doFinal)并关闭输出流。
 */
public class JSCipherOutputStream extends CipherOutputStream {

    public JSCipherOutputStream(OutputStream os, Cipher cipher) {
        super(os, cipher);
    }
}
