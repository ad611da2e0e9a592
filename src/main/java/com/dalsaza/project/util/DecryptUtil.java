/*
 * DES helpers built on the same hardcoded key string with ECB and PKCS5 padding. decryptMp3File
 * decrypts an encrypted audio file into a sibling path, and encodeStr encrypts a string stamped
 * with the current Unix second and returns it as Base64.
 */
package com.dalsaza.project.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DecryptUtil {
    /**
     * Decrypts oldPath into the same path with its last extension cut, e.g. /x/song.mp3.dat
     * becomes /x/song.mp3, and returns that path. It returns "" on empty input, a missing source
     * file or any error.
     */
    public static String decryptMp3File(String oldPath) {
        // 1.1 获取原文件名，并创建新的文件名
        String newPath = "";
        String returnValue = "";
        String key = "YOUR_DES_KEY";
        // 1.2 创建输出流

        FileOutputStream fos = null;
        FileInputStream fis = null;
        File file=null;
        File outFile=null;
        try {
            if (!TextUtils.isEmpty(oldPath)) {
                // With no dot, lastIndexOf gives -1, substring throws, and the catch turns that
                // into "". The last dot may also sit in a directory name: /a.b/song gives /a.
                newPath = oldPath.substring(0, oldPath.lastIndexOf("."));
                file = new File(oldPath);
                if (file.exists()) {
                    outFile = new File(newPath);
                    boolean isOutFile=true;
                    // An existing output file is reused, and FileOutputStream truncates it, so old
                    // content does not survive.
                    if (!outFile.exists()) {
                        isOutFile = outFile.createNewFile();
                    }
                    if (isOutFile) {
                        fos = new FileOutputStream(outFile);

                        // 1.3 创建输入流
                        fis = new FileInputStream(file);
                        // 2. 解密
                        // 2.1 获取解密工具
                        DESKeySpec dks = null;
                        // The key bytes are taken as UTF-8, and DESKeySpec uses only the first 8
                        // of them.
                        dks = new DESKeySpec(key.getBytes("UTF-8"));
                        // 2.2 获取密匙
                        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                        SecretKey securekey = keyFactory.generateSecret(dks);
                        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                        // 2.3 初始化解密工具类
                        cipher.init(Cipher.DECRYPT_MODE, securekey);
                        // Closing the cipher stream writes the final block and strips the padding,
                        // so it must close before the path is returned.
                        CipherOutputStream cos = new CipherOutputStream(fos, cipher);

                        int c;
                        byte[] buf = new byte[1024 * 4];
                        while ((c = fis.read(buf)) != -1) {
                            cos.write(buf, 0, c);
                        }
                        cos.close();
                        fis.close();
                        fos.flush();
                        fos.close();
                        returnValue = newPath;
                    } else {
                        return "";
                    }
                }
            }

        } catch (Exception e) {
            // Any failure deletes the partly written output, so a half-decrypted file is not left
            // at newPath.
            e.printStackTrace();
            if (outFile!=null&&outFile.exists()){
                outFile.delete();
            }
            return "";
        } finally {
            // Runs on every exit, including the early return ""; the streams were already closed
            // on success, and closing them again does not throw.
            if (fis != null)
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (fos != null)
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    // A close failure here also discards the output and overrides the result with
                    // "".
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(newPath)){
                        if (outFile!=null&&outFile.exists()){
                            outFile.delete();
                        }

                    }
                    returnValue = "";
                }
        }
        return returnValue;
    }

    /**
     * Appends ':' and the current Unix second before encrypting, e.g. "u1" at second 1000 becomes
     * "u1:1000", so the same input gives different output each second. Returns null if encryption
     * fails.
     */
    public static String encodeStr(String str){
        byte[] buffer=null;
        String encodeStr=null;

        String timeStr = str+":"+System.currentTimeMillis()/1000;
        System.out.println("time=="+System.currentTimeMillis()/1000);

        String strDes=timeStr;
        String key = "YOUR_DES_KEY";         //密钥串
        try {
            // getBytes() here uses the platform default charset while decryptMp3File asks for
            // UTF-8; the two give the same key bytes whenever the key is ASCII.
            DESKeySpec desKS = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKS);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");//定义加密算法
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            buffer = cipher.doFinal(strDes.getBytes());            //加密后数据
            // Base64.DEFAULT wraps lines and ends with a newline, so the returned string contains
            // line breaks.
            encodeStr=getBASE64(buffer);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return  encodeStr;
    }
    private static String getBASE64(byte[] s) {
        // Null in gives null out, not an empty string.
        if (s == null) return null;
        return new String( Base64.encode(s, Base64.DEFAULT));
    }
}
