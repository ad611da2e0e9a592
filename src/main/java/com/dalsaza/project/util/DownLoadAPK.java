/*
 * Downloads a file from a URL into FileUtil.LOCAL_PATH and then opens the system package installer
 * on it. It can download in three ranged parts on parallel threads, or as one plain stream. The
 * constructor prepares the URL, the target file, a sibling ".info" file and a notification.
 * download() reads the length on a worker thread and posts FILELENGTH; the handler then starts the
 * part threads. The info file holds one long per part with the bytes that part has written, so a
 * later download() resumes each range where it stopped. Workers update totalFinish under the
 * instance lock and report through the handler, which alone updates the notification and starts
 * the install.
 */
package com.dalsaza.project.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalsaza.project.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载apk文件工具类
 *
 */
public class DownLoadAPK {

    private Context context;
    private URL url;
    //文件长度
    private int fileLength;
    //目标文件
    private File file;
    //缓存文件
    private File infoFile;
    //开启线程的数量
    private static final int ThreadNum = 3;
    /**
     * Bytes per part: the file length divided by ThreadNum, rounded up.
     */
    private int threadLength;
    /**
     * Bytes written so far across all parts, including counts restored from the info file. It is
     * guarded by the instance lock and sent as the PROGRESS arg1.
     */
    private int totalFinish;
    private static final int NOTIFICATION_ID = 1000;
    private Notification notification = null;
    private NotificationManager manager = null;
    /**
     * Notification refreshes are throttled to about every step percent; loadcount is the percent
     * threshold already reached.
     */
    private int step = 5;
    private int loadcount = 0;
    /**
     * Set under the instance lock by the first part thread that sees the total reach fileLength,
     * so only one DONE is posted.
     */
    private boolean doneSent = false;
    /**
     * 准确文件的长度
     */
    public static final int FILELENGTH = 0;
    /**
     * 下载百分比
     */
    public static final int PROGRESS = 1;
    /**
     * 下载完成
     */
    public static final int DONE = 2;
    /**
     * Built with the no-argument constructor, so it dispatches on the Looper of the thread that
     * creates this object, and that thread must have one. All notification updates and the install
     * run here, not on the worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FILELENGTH:
                    //记录文件总长度
                    fileLength = msg.arg1;
                    // Sets the bar maximum to the byte count, so later updates can pass raw byte
                    // totals.
                    notification.contentView.setProgressBar(R.id.pb_download, fileLength, 0, false);
                    manager.notify(NOTIFICATION_ID, notification);
                    //每次调用就下载任务开始
                    downloadStart();
                    break;
                case PROGRESS:

                    // Example: 512 of 2048 bytes gives 25.
                    int precent = (int) (msg.arg1 / (double) fileLength * 100);
                    // Skips the update unless it is the first one or the percent is at least step
                    // above loadcount. With loadcount 10, a percent of 14 is skipped and 15
                    // passes. Since loadcount grows by only step per update, a jump to 40 lets
                    // each following message through until loadcount catches up.
                    if (loadcount != 0 && precent - step < loadcount) {
                        break;
                    }
                    loadcount = loadcount + step;
                    Log.e("test", "precent is " + precent + "  msg.arg1 is " + msg.arg1 + "  fileLength is " + fileLength);
                    notification.contentView.setProgressBar(R.id.pb_download, fileLength, msg.arg1, false);
                    notification.contentView.setTextViewText(R.id.tv_progress, precent + " %");
                    manager.notify(NOTIFICATION_ID, notification);
                    break;
                case DONE:
                    // The file comes from msg.obj, set by whichever thread finished the download.
                    File file = (File) msg.obj;
                    installAPK(file);
                    manager.cancel(NOTIFICATION_ID);
                    break;

                default:
                    break;
            }
        }
    };

    public DownLoadAPK(Context context, String address, int iconId) {
        this.context = context;
        try {
            this.url = new URL(address);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        String fileName = address.substring(address.lastIndexOf("/") + 1);
        //默认以APK结尾命名的
        File fileDir = new File(FileUtil.LOCAL_PATH);
        // mkdir creates only the last directory level, so the parent of LOCAL_PATH must already
        // exist.
        if (!fileDir.exists()) { //不存在此目录
            fileDir.mkdir();//建立目录
        }

        this.file = new File(FileUtil.LOCAL_PATH, fileName);
        // Named after the target with ".info" appended, e.g. a.apk.info, so each download keeps
        // its own progress record.
        this.infoFile = new File(FileUtil.LOCAL_PATH, file.getName() + ".info");
        showCustomizeNotification(iconId, fileName);
    }

    /**
     * 安装apk文件的方法
     *
     * @param file
     */
    private void installAPK(File file) {

        Intent intent = new Intent();// 跳转到新的Activity
        // Needed because context may not be an Activity, and starting an activity from any other
        // kind of context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 设置新的任务
        intent.setAction(Intent.ACTION_VIEW);
        // The package-archive MIME type is what routes this view intent to the package installer.
        intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private void showCustomizeNotification(int iconId, String title) {
        long nowTime = System.currentTimeMillis();
        // 创建notification
        notification = new Notification();
        // icon
        notification.icon = iconId;

        notification.tickerText = title;
        notification.when = 1000 + nowTime;
        notification.flags = Notification.FLAG_INSISTENT;
        //通过RemoteViews，创建“Notification自定义视图”
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.downloadnotify);
        //将视图布局文件设置给notification
        notification.contentView = rv;


        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        //通过manager将notification对象发送出去
        manager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Runs on a new thread so the caller is not blocked by network I/O. A missing info file is
     * created as ThreadNum zero longs (24 bytes). An existing one is kept, which is what lets an
     * interrupted download resume. Any failure prints the error and cancels the notification
     * without posting FILELENGTH, so no part thread starts.
     */
    public void download() {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                try {
                    //本地的持久化文件是否存在
                    if (!infoFile.exists()) {
                        // 不存在创建cache文件
                        RandomAccessFile raf = new RandomAccessFile(infoFile, "rwd");
                        for (int i = 0; i < ThreadNum; ++i) {
                            //写成0
                            raf.writeLong(0);
                        }
                        raf.close();
                    }
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setConnectTimeout(5000);
                    // getContentLength returns -1 when the server sends no length. The split below
                    // rounds up: 1000 bytes gives parts of 334, so the three ranges cover the
                    // whole file.
                    fileLength = conn.getContentLength();
                    conn.disconnect();
                    //控制每次下载的文件大小
                    threadLength = (fileLength + ThreadNum - 1) / ThreadNum;
                    //通知文件总长度
                    Message msg = handler.obtainMessage();
                    msg.what = FILELENGTH;
                    msg.arg1 = fileLength;
                    handler.sendMessage(msg);
                    //将实际文件设置为对应大小
                    RandomAccessFile rafFile = new RandomAccessFile(file, "rwd");
                    // Pre-sizes the target so each part thread can seek to its own offset and
                    // write on its own.
                    rafFile.setLength(fileLength);
                    rafFile.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    manager.cancel(NOTIFICATION_ID);
                }

            }
        };
        new Thread(r).start();
    }

    /**
     * Each thread reads threadLength and the info file, so download() must have set them first,
     * normally by way of the FILELENGTH message.
     */
    public void downloadStart() {
        for (int i = 0; i < ThreadNum; i++) {
            new DownloadThread(i).start();
        }
    }

    /**
     * Path without ranges: one thread streams the whole body from the start, overwriting the
     * target. It neither reads nor updates the info file, only deletes it on completion. It sets
     * fileLength itself rather than through FILELENGTH.
     */
    public void downloadSingle() {
        new Thread() {
            @Override
            public void run() {
                InputStream in = null;
                FileOutputStream out = null;
                HttpURLConnection conn = null;

                try {
                    conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setConnectTimeout(5000);
                    fileLength = conn.getContentLength();

                    // With no known length, nothing is read.
                    if (fileLength > 0) {
                        in = conn.getInputStream();
                        out = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len;

                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            // Uses the same lock and totalFinish as the part threads. Sending
                            // inside the lock keeps the reported totals in increasing order.
                            synchronized (DownLoadAPK.this) {
                                totalFinish = totalFinish + len;
                                Message msg = handler.obtainMessage();
                                msg.what = PROGRESS;
                                msg.arg1 = totalFinish;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                    in.close();
                    out.close();
                    conn.disconnect();
                    //运行到这里不一定完成下载
                    if (fileLength == totalFinish) {
                        // Only a body whose byte count equals the reported length counts as
                        // finished.
                        infoFile.delete();
                        Message msg = handler.obtainMessage();
                        msg.what = DONE;
                        msg.obj = file;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    manager.cancel(NOTIFICATION_ID);
                } finally {
                    try {
                        if (in != null)
                            in.close();
                        if (out != null)
                            out.close();
                        if (conn != null)
                            conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Downloads one part, index 0 to ThreadNum-1, with an HTTP Range request.
     */
    private class DownloadThread extends Thread {
        private int currentPosition;

        public DownloadThread(int position) {
            this.currentPosition = position;
        }

        @Override
        public void run() {
            RandomAccessFile infoRaf = null;
            RandomAccessFile fileRaf = null;
            InputStream in = null;
            HttpURLConnection conn = null;
            try {

                infoRaf = new RandomAccessFile(infoFile, "rwd");
                // Each part owns 8 bytes of the info file at index * 8, holding the bytes it has
                // already written.
                infoRaf.seek(currentPosition * 8);
                long threadFinish = infoRaf.readLong();
                synchronized (DownLoadAPK.this) {
                    // Restored bytes count toward the shared total, so progress and the completion
                    // check include earlier runs.
                    totalFinish += threadFinish;

                }
                //当前线程下载的起始位置
                int startPosition = currentPosition * threadLength;
                //当前线程下载的结束位置
                int endPosition = startPosition + threadLength - 1;
                //当前线程实际起始位置,加上已下载的字节数
                startPosition += threadFinish;
                //开始下载
                conn = (HttpURLConnection) url
                        .openConnection();
                conn.setConnectTimeout(5000);
                // Example with threadLength 334: part 1 covers 334-667, and if 100 bytes were
                // already recorded it asks for 434-667. Part 2's end of 1001 lies past the last
                // byte, 999, of a 1000-byte file.
                conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
                in = conn.getInputStream();
                fileRaf = new RandomAccessFile(file, "rwd");
                // Writes land at the part's resume offset in the pre-sized file.
                fileRaf.seek(startPosition);
                byte[] buffer = new byte[1024];
                int len;

                while ((len = in.read(buffer)) != -1) {
                    fileRaf.write(buffer, 0, len);
                    infoRaf.seek(currentPosition * 8);
                    threadFinish += len;
                    // Stored after the data is written, and "rwd" mode pushes each write to
                    // storage, so the stored count does not run ahead of the data on disk.
                    infoRaf.writeLong(threadFinish);
                    synchronized (DownLoadAPK.this) {
                        totalFinish = totalFinish + len;
                        Message msg = handler.obtainMessage();
                        msg.what = PROGRESS;
                        msg.arg1 = totalFinish;
                        handler.sendMessage(msg);
                    }

                }
                fileRaf.close();
                infoRaf.close();
                //运行到这里不一定完成下载
                synchronized (DownLoadAPK.this) {
                    // Every part thread checks when its stream ends. Only the one that finds the
                    // total at fileLength while doneSent is still false posts DONE. It also
                    // removes the info file, since no resume is needed.
                    if (fileLength == totalFinish && !doneSent) {
                        doneSent = true;
                        infoFile.delete();
                        Message msg = handler.obtainMessage();
                        msg.what = DONE;
                        msg.obj = file;
                        handler.sendMessage(msg);

                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
                // On failure the info file keeps each part's count, so calling download() again
                // resumes.
                manager.cancel(NOTIFICATION_ID);
            } finally {
                try {
                    if (in != null)
                        in.close();
                    if (fileRaf != null)
                        fileRaf.close();
                    if (infoRaf != null)
                        infoRaf.close();
                    if (conn != null)
                        conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


}
