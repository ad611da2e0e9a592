/*
 * Downloads one file from a URL into a local directory on background threads and reports its
 * length, progress, completion, errors and pauses to a listener on the main thread. download()
 * starts lengthThread, which for most types probes the URL, creates the directory, a preallocated
 * target file and a ".info" offset file, and posts FILELENGTH. For fileType 3 it instead buffers
 * the whole body and saves it under FileUtil.LOCAL_TXT_PATH. On FILELENGTH the handler starts
 * DownloadThread workers, which resume from their stored offset with an HTTP Range request and
 * write bytes in place, or DES-decrypt them into a sibling file when the name ends in "en5". Every
 * background thread registers its Looper in looperArrayList so that pauseLoad and stopDownload can
 * quit them, and workers add to totalFinish while holding the DownLoad monitor.
 */
package com.dalsaza.project.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Description: 下载文件
 */
public class DownLoad implements Serializable {

    /**
     * Sets both the number of workers and the number of 8-byte offset slots in the info file; with
     * 1, one worker requests the whole file as a single range.
     */
    private static final int ThreadNum = 1; // 开启的下载线程的个数

    private URL url;// 下载文件的url地址
    private File file;// 下载文件保存到此文件
    private String savePath;// 下载文件在本地保存的路径

    private int fileType;
    private String fileName;// 下载文件的文件名

    /**
     * Ceiling of fileLength / ThreadNum, so the ranges cover every byte; with ThreadNum 1 this is
     * fileLength itself.
     */
    private int threadLength;// 每个线程所下载的文件大小

    private int fileLength;// 下载文件的大小
    /**
     * Bytes written so far across all workers, including bytes restored from the info file on
     * resume; compared with fileLength to choose DONE over PAUSE, and reset to 0 by download(),
     * stopDownload() and an interrupted length probe.
     */
    private int totalFinish; // 总共完成的长度
    private File infoFile;// 用来保存下载文件信息
    private OnDownloadFileListener listener;// 下载文件的监听
    /**
     * Percentage gap used with loadcount in the PROGRESS case to thin out listener callbacks.
     */
    private int step = 5; // 更新进度
    private int loadcount = 0;
    private DownloadHandler handler;
    private List<DownloadThread> threads = new ArrayList<DownloadThread>();
    /**
     * Holds the Looper of the length thread and of every worker; quitting them and clearing this
     * list, together with threads, is how pause and stop forget the running download.
     */
    private ArrayList<Looper> looperArrayList = new ArrayList<Looper>();// 存储各线程的looper
    /**
     * Runs the length probe or the whole-file fetch; pauseLoad interrupts it if it is still alive.
     */
    private Thread lengthThread;

    /**
     * 下载文件回调
     */
    public interface OnDownloadFileListener {

        /**
         * progress depends on loadState: the file length in bytes for FILELENGTH, a percentage for
         * PROGRESS, 100 for DONE, -1 for ERROR and the byte count totalFinish for PAUSE.
         */
        void onloadState(int loadState, int progress);

    }

    // 下载状态
    public static final int FILELENGTH = 0;
    public static final int PROGRESS = 1;
    public static final int DONE = 2;
    public static final int ERROR = 3;
    public static final int PAUSE = 4;

    /**
     * @param urlString              下载地址
     * @param fileDiectoryStringPath 文件路径
     */
    public DownLoad(String urlString, String fileDiectoryStringPath, OnDownloadFileListener listener) {
        // listener and handler are set before the early returns, so pause calls still work on an
        // instance whose url stayed null.
        this.listener = listener;
        handler = new DownloadHandler();
        if (urlString == null || "".equals(urlString.trim())) {
            return;
        }
        // 没有网络，则不下载
        if (NetworkUtil.getNetworkType() == -1) {
            // Returning here leaves url null, which makes download() do nothing.
            return;
        }
        if (!TextUtils.isEmpty(urlString)) {
            try {
                // On a malformed address url stays null, while fileName and savePath are still
                // assigned below.
                url = new URL(urlString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            fileName = urlString.substring(urlString.lastIndexOf("/") + 1);
            savePath = fileDiectoryStringPath;
        }
    }

    /**
     * Null until lengthThread has run; for fileType 3 it ends up pointing at the copy under
     * LOCAL_TXT_PATH.
     */
    public File getDownLoadFile() {
        return file;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void download() {

        // Starts the count from zero; workers add their stored offsets back when they start.
        totalFinish = 0;

        if (url == null) {// 没有地址(创建时无网络)则不下载
            return;
        }

        Runnable runFileLength;
        // 类型3的文件读取全部字节后原样保存，其他类型先获取文件长度再分线程下载
        if (fileType != 3) {
            runFileLength = new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        // Each background thread prepares its own Looper and registers it so pause
                        // and stop can quit it.
                        Looper.prepare();
                        synchronized (looperArrayList) {
                            looperArrayList.add(Looper.myLooper());
                        }
                        conn = (HttpURLConnection) url
                                .openConnection();

                        // Only the connect time is bounded; a timeout surfaces as an
                        // InterruptedIOException and is reported as PAUSE below.
                        conn.setConnectTimeout(5 * 1000);
                        if (200 == conn.getResponseCode()) {// 表示请求全部资源成功
                            // 文件夹不存在，则创建
                            File dir = new File(savePath);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            file = new File(savePath, fileName);// 根据文件保存的位置创建一个文件

                            infoFile = new File(savePath, file.getName()
                                    + ".info");
                            if (!infoFile.exists()) {
                                RandomAccessFile aqcessinfoFile = new RandomAccessFile(
                                        infoFile, "rwd");
                                for (int i = 0; i < ThreadNum; i++) {
                                    // 保存infoFile的每个线程已下载文件的大小的情况
                                    aqcessinfoFile.writeLong(0);
                                }
                                aqcessinfoFile.close();
                            }
                            // HttpURLConnection returns -1 when the length header is absent.
                            fileLength = conn.getContentLength();
                            threadLength = (fileLength + ThreadNum - 1)
                                    / ThreadNum;

                            // Checked before FILELENGTH is posted, so a download paused during the
                            // probe never starts workers; the InterruptedException catch below
                            // only logs, so the listener gets no call for it.
                            if (Thread.currentThread().isInterrupted()) {
                                totalFinish = 0;
                                throw new InterruptedException("lengthThread stopped");
                            }

                            Message msg = handler.obtainMessage();

                            msg.what = FILELENGTH;
                            msg.arg1 = fileLength;

                            // The handler runs on the main looper and starts the workers there, so
                            // the info file must exist before this message is sent.
                            handler.sendMessage(msg);

                            // Sizing the target to fileLength lets each worker seek to its own
                            // offset and write in place; "rwd" writes content synchronously.
                            RandomAccessFile randOut = new RandomAccessFile(file, "rwd");

                            randOut.setLength(fileLength);
                            randOut.close();
                        } else {
                            Log.e("test", "download file  http ResponseCode is "
                                    + conn.getResponseCode());
                            Message msg = handler.obtainMessage();
                            msg.what = ERROR;
                            handler.sendMessage(msg);
                        }
                        conn.disconnect();
                    }catch (InterruptedIOException e){
                        totalFinish = 0;
                        Message msg = handler.obtainMessage();
                        msg.what = PAUSE;
                        msg.arg1 = totalFinish;
                        handler.sendMessage(msg);
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = ERROR;
                        handler.sendMessage(msg);
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }

            };
        } else {
            // fileType 3 skips FILELENGTH, the info file and the workers: the whole body is read
            // into memory and written once, and DONE is posted directly.
            runFileLength = new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    synchronized (looperArrayList) {
                        looperArrayList.add(Looper.myLooper());
                    }
                    HttpURLConnection conn = null;
                    InputStream inputStream = null;
                    try {
                        conn = (HttpURLConnection) url
                                .openConnection();
                        if (200 == conn.getResponseCode()) {// 表示请求全部资源成功
                            // 文件夹不存在，则创建
                            File dir = new File(savePath);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            // This path only names the file until it is replaced with a path under
                            // LOCAL_TXT_PATH below; savePath serves just to create the directory.
                            file = new File(savePath, fileName);// 根据文件保存的位置创建一个文件
                            inputStream = conn.getInputStream();
                            ByteArrayOutputStream content = new ByteArrayOutputStream();
                            byte[] bytes = new byte[1024];
                            int length;
                            while ((length = inputStream.read(bytes)) != -1) {
                                content.write(bytes, 0, length);
                            }

                            // 根据路径获取文件名
                            String textName = StringUtil.extractFilename(url.toString());
                            String textPath = FileUtil.LOCAL_TXT_PATH + File.separator + textName;
                            file = new File(textPath);
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // The file is written only after the full response has been read, so
                            // an interrupted read leaves no partial content from this request.
                            FileUtil.bytesToFile(content.toByteArray(), textPath);
                            Message msg = handler.obtainMessage();
                            msg.what = DONE;
                            handler.sendMessage(msg);
                        } else {
                            Log.e("test", "download file  http ResponseCode is "
                                    + conn.getResponseCode());
                            Message msg = handler.obtainMessage();
                            msg.what = ERROR;
                            handler.sendMessage(msg);
                        }
                        conn.disconnect();

                    } catch (InterruptedIOException e){
                        totalFinish = 0;
                        Message msg = handler.obtainMessage();
                        msg.what = PAUSE;
                        msg.arg1 = totalFinish;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = ERROR;
                        handler.sendMessage(msg);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            };
        }

        lengthThread = new Thread(runFileLength);
        lengthThread.start();
    }

    /**
     * 开始下载
     */
    private void downloadStart() {
        // Runs on the main thread from the FILELENGTH case; index i picks each worker's info slot
        // and byte range.
        int i = 0;
        for (; i < ThreadNum; i++) {
            DownloadThread t = new DownloadThread(i);
            t.start();
            threads.add(t);
        }

    }

    /**
     * Quits the registered loopers and forgets the workers, but posts nothing and interrupts no
     * thread; the DONE case calls it.
     */
    public void stopDownload() {
        totalFinish = 0;
        synchronized (looperArrayList) {
            if (looperArrayList != null && looperArrayList.size() > 0) {
                for (Looper looper : looperArrayList) {
                    looper.quit();
                }
                looperArrayList.clear();
                threads.clear();
            }
        }
    }

    /**
     * 暂停下载
     */
    public void pauseLoad() {
        pauseLoad(true);
    }

    /**
     * With isNeedNotice false the caller stops the download without a PAUSE callback; when true,
     * PAUSE is posted first, so it carries totalFinish as it was at the time of the call.
     */
    public void pauseLoad(boolean isNeedNotice) {

        if (isNeedNotice) {
            Message msg = handler.obtainMessage();
            msg.what = PAUSE;
            msg.arg1 = totalFinish;
            handler.sendMessage(msg);
        }

        if (lengthThread != null && lengthThread.isAlive()){
            lengthThread.interrupt();
        }

        // DownloadThread overrides interrupt() to also set isInterrupt, which only the "en5" loop
        // reads.
        if (null != threads && threads.size() > 0) {
            for (Thread thread : threads) {
                if (thread.isAlive()){
                    thread.interrupt();
                }
            }
        }

        synchronized (looperArrayList) {
            if (looperArrayList != null && looperArrayList.size() > 0) {
                for (Looper looper : looperArrayList) {
                    looper.quit();
                }
                looperArrayList.clear();
                threads.clear();
            }
        }
    }

    /**
     * Posts PAUSE with the current byte count without stopping anything.
     */
    public void setPauseState(){
        Message msg = handler.obtainMessage();
        msg.what = PAUSE;
        msg.arg1 = totalFinish;
        handler.sendMessage(msg);
    }

    /**
     * True if any worker is alive; false while the list is empty, i.e. before FILELENGTH arrives
     * or after pause or stop cleared it, even while lengthThread is still running.
     */
    public boolean isAlive(){
        boolean alive = false;
        for (DownloadThread thread : threads){
            alive = thread.isAlive();
            if (alive){
                break;
            }
        }
        return alive;
    }

    // handler ,handle msg
    class DownloadHandler extends Handler implements Serializable {

        public DownloadHandler() {
            // Binding to the main looper makes every listener callback and downloadStart() run on
            // the UI thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PROGRESS:
                    if (listener != null) {
                        int length = msg.arg1;

                        // Truncated percentage: 2,500 of 10,000 bytes gives 25.
                        int highPrecent = (int) (length / (double)fileLength * 100);
                        // loadcount rises by step on each report, not to the reported value: the
                        // first message reports and sets it to 5, the next report needs at least
                        // 10%, then 15%. A jump from 1% to 40% reports once, and the following
                        // messages report again until loadcount catches up.
                        if ((loadcount == 0) || (highPrecent - step >= loadcount)) {
                            loadcount = loadcount + step;
                            listener.onloadState(PROGRESS, highPrecent);
                        }

                    }
                    break;
                case FILELENGTH:
                    // Re-stored on the main thread before the workers start and read it.
                    fileLength = msg.arg1;
                    downloadStart();
                    if (listener != null) {
                        listener.onloadState(FILELENGTH, fileLength);
                    }
                    break;
                case DONE:
                    if (listener != null) {
                        listener.onloadState(DONE, 100);
                    }
                    // Completion resets the count and quits the registered loopers.
                    totalFinish = 0;
                    stopDownload();
                    break;
                case ERROR:
                    if (listener != null) {
                        listener.onloadState(ERROR, -1);
                    }
                    break;
                case PAUSE:
                    // The worker's IOException branch posts PAUSE without arg1, which is then 0,
                    // so that path sets totalFinish back to 0.
                    totalFinish = msg.arg1;
                    if (null != listener) {
                        listener.onloadState(PAUSE, totalFinish);
                    }
                    break;
                default:
                    break;

            }

        }
    }

    private class DownloadThread extends Thread implements Serializable {
        /**
         * Worker index: its offset slot is at currentPosition * 8 in the info file and its range
         * starts at currentPosition * threadLength.
         */
        private int currentPosition;

        public DownloadThread(int position) {
            this.currentPosition = position;
        }
        /**
         * Set by interrupt(); the "en5" loop stops on it even if the blocking read does not react
         * to the interrupt.
         */
        boolean isInterrupt = false;
        public void interrupt(){
            Log.e("test","---------------action in 509");
            isInterrupt = true;
            super.interrupt();
        }
        @Override
        public void run() {
            Looper.prepare();
            synchronized (looperArrayList) {
                looperArrayList.add(Looper.myLooper());
            }
            InputStream input;
            RandomAccessFile accessFile = null;
            HttpURLConnection conn = null;
            FileOutputStream outputStream = null;
            RandomAccessFile accessinfoFile = null;
            try {
                // 对info文件的操作
                accessinfoFile = new RandomAccessFile(infoFile, "rwd");
                // Each slot holds one long, so index i reads bytes 8i to 8i+7; a short info file
                // makes readLong throw EOFException.
                accessinfoFile.seek(currentPosition * 8);
                long downloadfileLength = accessinfoFile.readLong();
                // Restored bytes count toward the total so that progress and the completion check
                // include them.
                synchronized (DownLoad.this) {
                    totalFinish += downloadfileLength;
                }

                int startPosition = currentPosition * threadLength; // 开始位置
                int endPosition = threadLength + startPosition - 1; // 结束位置
                // With fileLength 10,000, one worker and 4,000 stored bytes, start becomes 4,000
                // and end 9,999, so the request asks for "bytes=4000-9999".
                startPosition = (int) (startPosition + downloadfileLength);

                System.out.println("filelength=" + fileLength + "bytes="
                        + startPosition + "-" + endPosition);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.setRequestProperty("Range", "bytes=" + startPosition
                        + "-" + endPosition);
                input = conn.getInputStream();
                accessFile = new RandomAccessFile(file, "rwd");
                // The plain branch writes at the same offset in the preallocated file; the "en5"
                // branch opens and positions this file but writes its output to newFile instead.
                accessFile.seek(startPosition);

                if (file.getName().endsWith("en5")){

                    // 解密
                    byte[] bytes = new byte[1024];
                    String KEY = "CHANGEME";
                    // DESKeySpec uses the first 8 bytes of the array and throws if there are
                    // fewer.
                    DESKeySpec objDesKeySpec = new DESKeySpec(KEY.getBytes("UTF-8"));
                    SecretKeyFactory objKeyFactory = SecretKeyFactory
                            .getInstance("DES");
                    SecretKey key = objKeyFactory.generateSecret(objDesKeySpec);

                    // 初始化cipher 使用解密模式
                    Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, key);

                    // 解密后的内容写入去掉.en5后缀的文件
                    String newPath = file.getAbsolutePath().replace(".en5", "");
                    File newFile = new File(newPath);
                    if (!newFile.exists()){
                        newFile.createNewFile();
                    }
                    // 续传时接在已解密的内容之后
                    outputStream = new FileOutputStream(newFile, downloadfileLength > 0);
                    JSCipherOutputStream cipherOutputStream = new JSCipherOutputStream(outputStream, cipher);

                    int length;
                    while ((length = input.read(bytes)) != -1) {
                        // isInterrupt is checked after a chunk is read, so that chunk is dropped
                        // and not counted.
                        if (isInterrupt || length == -1){
                            break;
                        }
                        if (length >0 && !isInterrupt) {
                            cipherOutputStream.write(bytes, 0, length);

                            accessinfoFile.seek(currentPosition * 8);

                            downloadfileLength += length;

                            // 记录已解密写入的长度(cipher留着最后一块未解出)，续传从这里开始
                            accessinfoFile.writeLong(newFile.length());

                            synchronized (DownLoad.this) {
                                // Counts encrypted bytes received, not decrypted bytes written, so
                                // fileLength == totalFinish means the whole range was read.
                                totalFinish = totalFinish + length;
                                Message msg = handler.obtainMessage();
                                msg.what = PROGRESS;
                                msg.arg1 = totalFinish;
                                handler.sendMessage(msg);
                            }
                        }

                    }
                    // 暂停时不补最后一块，留给续传
                    if (fileLength == totalFinish) {
                        cipherOutputStream.close();
                    } else {
                        outputStream.close();
                    }
                }else {

                    byte[] buffer = new byte[1024];
                    int offset;

                    while ((offset = input.read(buffer)) != -1) {
                        accessFile.write(buffer, 0, offset);
                        // The offset is stored only after the chunk is written, so the resume
                        // point never passes the bytes already on disk.
                        accessinfoFile.seek(currentPosition * 8);

                        downloadfileLength += offset;

                        accessinfoFile.writeLong(downloadfileLength);

                        synchronized (DownLoad.this) {
                            totalFinish = totalFinish + offset;
                            Message msg = handler.obtainMessage();
                            msg.what = PROGRESS;
                            msg.arg1 = totalFinish;
                            handler.sendMessage(msg);
                        }
                    }
                }

                // Deleting the info file makes a later download() start again from zero offsets.
                if (fileLength == totalFinish) {
                    infoFile.delete();
                    // 通知主线程下载完成
                    Message msg = handler.obtainMessage();
                    msg.what = DONE;
                    msg.obj = file;

                    handler.sendMessage(msg);
                }
            } catch (InterruptedIOException e){
                e.printStackTrace();
                // 通知主线程下载暂停
                Message msg = handler.obtainMessage();
                msg.what = PAUSE;
                msg.arg1 = totalFinish;
                handler.sendMessage(msg);
            } catch (FileNotFoundException e) {
                if (fileLength <= totalFinish) {
                    infoFile.delete();
                    // 通知主线程下载完成
                    Message msg = handler.obtainMessage();
                    msg.what = DONE;
                    msg.obj = file;
                    // The handler never reads msg.obj, so the values set here do not reach the
                    // listener.
                    msg.obj = url.toString();

                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = ERROR;
                    msg.obj = url.toString();
                    handler.sendMessage(msg);
                }
            } catch (EOFException e) {
                // A missing or short offset slot deletes the info file so the next attempt
                // rebuilds it with zeros.
                infoFile.delete();
                interrupt();
                // 通知主线程下载出错
                Message msg = handler.obtainMessage();
                msg.what = ERROR;
                msg.obj = url.toString();
                handler.sendMessage(msg);
            } catch (IOException e) {
                // The info file is removed, so resuming after this pause starts again from offset
                // 0.
                infoFile.delete();
                // 通知主线程下载出错或暂停
                Message msg = handler.obtainMessage();
                if (fileLength == totalFinish) {
                    msg.what = ERROR;
                } else {
                    msg.what = PAUSE;
                }
                msg.obj = url.toString();

                handler.sendMessage(msg);
                Log.e("test", "IOException action in 636");
                Log.e("test", "fileLength is " + fileLength + "  totalFinish is " + totalFinish);
                e.printStackTrace();
            }catch(Exception e) {
                e.printStackTrace();
            }finally {
                // Each resource is closed in its own try so a failure closing one still lets the
                // others close and the connection disconnect.
                if (accessFile != null) {
                    try{
                        accessFile.close();
                    } catch(Exception e1){
                        e1.printStackTrace();
                    }
                }
                if (accessinfoFile != null){
                    try{
                        accessinfoFile.close();
                    } catch(Exception e2){
                        e2.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try{
                        outputStream.close();
                    } catch(Exception e3){
                        e3.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

}
