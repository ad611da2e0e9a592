package com.lansalix.async.trans.internal;

import com.lansalix.async.trans.TaskInfo;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import com.dalsaza.project.util.FileUtil;
import com.dalsaza.project.util.NetworkUtil;
import com.dalsaza.project.util.Storage;
import com.dalsaza.project.util.StringUtil;

/**
 * A downloading request.<br>
 * The wait notification is sent when the request is constructed.
 */
public class AsyncDownloadRequest extends AsyncRequest {

	/**
	 * Download work space. 
	 */
	private File parent;
	
	/**
	 * Constructs an instance of the {@link AsyncDownloadRequest}.
	 * @param service
	 * 		The manipulation entity.
	 * @param task
	 * 		The task object which the request for.
	 * @param handler
	 * 		The response of callback of the request.
	 */
	public AsyncDownloadRequest(TransmissionService service, TaskInfo task, IResponseHandler handler) {
		super(service, task, handler);
		initialize();
	}
	
	/**
	 * Initialize request status.
	 */
	void initialize() {
		// The root storage directory is set first because the download directory read next depends
		// on it.
		service.setRootStorageDirectory(FileUtil.LOCAL_SPEECH_PATH);
		parent = service.getDownloadDirectory();
		// The partial file is named by the SHA-256 hex of the remote path, so the same remote path
		// always maps to the same partial file across runs.
		task.local_path = new File(parent, DigestUtils.sha256Hex(task.remote_path)).getAbsolutePath();	
		// This is sent from the constructor, so every built request reports waiting before it is
		// executed.
		sendWaitNotification();
	}

	@Override
	protected boolean doExecute() {
		//Stop immediately if paused or cancelled.
		if(!isPausedOrCancelled()) {
			//Sends start notification when request begin.
			sendStartNotification();
			//Determine the remote resource length.
			try {
				// Every failure path records a message in task.error, sends one failure
				// notification and returns false, so no finish notification follows.
				requestLength();
			} catch (RequestException e) {
				task.error = e.getMessage();
				sendFailureNotification();
				return false;
			} catch (ClientProtocolException e) {
				task.error = "传输失败，地址非法";
				sendFailureNotification();
				return false;
			} catch (ConnectTimeoutException | SocketTimeoutException e) {
				task.error = "传输失败，连接超时";
				sendFailureNotification();
				return false;
			} catch (HttpHostConnectException e) {
				task.error = "传输失败，连接超时";
				sendFailureNotification();
				return false;
			} catch (UnknownHostException | SSLException e) {
				task.error = "传输失败，请检查网络连接";
				sendFailureNotification();
				return false;
			} catch (Exception e) {
				task.error = "传输失败，未知异常";
				sendFailureNotification();
				return false;
			}
			//Stop immediately if paused or cancelled.
			if(!isPausedOrCancelled()) {
				//Execute the request.
				try {
					// Pause or cancel is checked again because the length query can block for up
					// to the read timeout.
					return requestEntity();
				} catch (RequestException e) {
					task.error = e.getMessage();
					sendFailureNotification();
				} catch (IllegalStateException e) {
					task.error = "传输失败，文件读取异常";
					sendFailureNotification();
				} catch (ClientProtocolException e) {
					task.error = "传输失败，地址非法";
					sendFailureNotification();
				} catch (ConnectTimeoutException | SocketTimeoutException e) {
					task.error = "传输失败，连接超时";
					sendFailureNotification();
				} catch (HttpHostConnectException e) {
					task.error = "传输失败，连接超时";
					sendFailureNotification();
				} catch (UnknownHostException | SSLException e) {
					task.error = "传输失败，请检查网络连接";
					sendFailureNotification();
				} catch (Exception e) {
					task.error = "传输失败，未知异常";
					sendFailureNotification();
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Determine the resource length.
	 * @throws IOException
	 * 		Signals that an I/O exception has occurred.
	 * @throws RequestException
	 * 		If error happened, such as the session is expired,
	 * 		the length is abnormal or the space is not enough.
	 */
	void requestLength() throws IOException, RequestException {
		//Determine the file length, if the length is 0.
		if(task.length == 0) {
			// A length of 0 means not yet known; a nonzero length from an earlier run skips the
			// query and goes straight to the space check.
			HttpURLConnection conn = null;
			try {
				Proxy proxy = null;
				URL url = new URL(task.remote_path);
				//WAP needs proxy.
				if(NetworkUtil.getNetworkType() == 0)  {
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
					conn = (HttpURLConnection) url.openConnection(proxy);
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
				//Stop immediately if pause, cancel.
				if(!isPausedOrCancelled()) {
					conn.setReadTimeout(10 * 1000);
					int code = conn.getResponseCode();
					if(code == 200) {	//Status 200 OK.
						// getContentLength returns -1 when the server sends no length, and that
						// value is stored as it is.
						task.length = conn.getContentLength();
					} else if(code == 401) {
						throw new RequestException("传输失败，会话过期");
					} else {
						throw new RequestException("传输失败，文件长度异常");
					}
				} else {
					// A pause or cancel returns without the space check; doExecute sees the same
					// state next and stops.
					return;
				}
			} finally {
				if(conn != null) {
					conn.disconnect();
				}
			}
		}
		//Calculate the available storage space.
		if(task.length > Storage.getExternalStorageFreeBytes()) {
			throw new RequestException("传输失败，存储空间不足");
		}
	}
	
	/**
	 * Execute the request.
	 * @return
	 * 		True if execute the request successfully, otherwise false.
	 * @throws RequestException
	 * @throws IOException
	 */
	boolean requestEntity() throws IOException, RequestException {
		checkParentDirectory();
		// A task already completed returns true without a connection, so the finish notification
		// is still sent.
		if(task.isCompleted()) {// Completed directly.
			return true; 
		} else if(!isPausedOrCancelled()) {// Stop immediately if pause, cancel.
			return makeRequest();
		}
		return false;
	}
	
	/**
	 * Ensure that the specified directory must be exist.
	 * @throws RequestException
	 * 		Throws if the directory can not be achieved.
	 */
	void checkParentDirectory() throws RequestException {
		// mkdirs also creates missing ancestors; if that fails, the task ends with a not-writable
		// failure.
		if(!parent.exists() && !parent.mkdirs()) {
			throw new RequestException("传输失败，本地空间不可写");
		}
		// A plain file occupying the directory path is deleted and replaced by a directory.
		if(!parent.isDirectory() && (!parent.delete() || !parent.mkdirs())) {
			throw new RequestException("传输失败，本地空间不可写");
		}
	}
	
	/**
	 * Make the request method for request.
	 * @return
	 * 		True if the request executed successfully, otherwise false.
	 * @throws RequestException
	 * @throws IOException
	 */
	boolean makeRequest() throws IOException, RequestException {
		/*
		 * Compose temp and the dest file parh.
		 * Temp file for break transmission.
		 */
		String filename = StringUtil.extractFilename(task.remote_path);
		File tempfile = new File(task.local_path);
		// The final file is named after the remote file name, while the partial file keeps the
		// hashed name.
		File destfile = new File(parent, filename);
		if(tempfile.exists()) {
			// A partial file longer than the expected length is treated as damaged and deleted; with
			// no length from the server (-1) the partial file is kept.
			if(task.length >= 0 && tempfile.length() > task.length) {// Damaged.
				tempfile.delete();
				task.position = 0;
			} else {// Continue-transmission.
				// Writing resumes after the bytes already saved; for example, 3000 of 10000 bytes
				// on disk gives position 3000.
				task.position = tempfile.length();
			}
		} else {
			try {
				tempfile.createNewFile();
			} catch (IOException e) {
				// A creation failure is only logged, because opening the file in "rw" mode later
				// creates it anyway.
				e.printStackTrace();
			}// Create a new file.
			task.position = 0;
		}
		/*
		 * Open a http connection.
		 */
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			Proxy proxy = null;
			URL url = new URL(task.remote_path);
			//WAP needs proxy.
			if(NetworkUtil.getNetworkType() == 0)  {
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
				conn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			//Stop immediately if pause, cancel.
			if(!isPausedOrCancelled()) {
				conn.setReadTimeout(10 * 1000);
				conn.setRequestProperty("Range", "bytes=" + task.position + "-");
				// 206 is accepted alongside 200 as a partial-content reply.
				int code = conn.getResponseCode();
				if(code == 200 || code == 206) {
					if(code == 200) {
						// A full-body reply is written from the beginning of the file.
						task.position = 0;
					}
					//Write content.
					is = conn.getInputStream();
					if(!writeToFile(is, tempfile)) {
						return false;
					} else if(!moveFile(tempfile, destfile)) {
						return false;
					}
				} else {
					if(code == 404) {
						throw new RequestException("传输失败，该文件不存在");
					} else if(code == 401) {
						throw new RequestException("传输失败，会话过期");
					} else {
						throw new RequestException("传输失败，未知异常");
					}
				}
			} else {
				return false;
			}
		} catch(InterruptedIOException e) {
			// pause() cancels with interruption, so a blocked read can end here; false is returned
			// without a failure notification.
			return false;
		} finally {
			// The stream is closed before the connection is released.
			if(is != null) {
				is.close();
			}
			if(conn != null) {
				conn.disconnect();
			}
		}
		return true;
	}
	
	/**
	 * Write the downloaded content to the file, and notify the progress.
	 * @param entity
	 * 		The http entity for download.
	 * @param file
	 * 		The file to write, starting at the current task position.
	 * @return
	 * 		True if download successfully, otherwise false.
	 * @throws IllegalStateException
	 * @throws IOException
	 * 		If I/O happened, or the local file can't be written.
	 * @throws RequestException
	 * 		If the http entity is missing.
	 */
	boolean writeToFile(InputStream entity, File file) throws IllegalStateException, IOException, RequestException {
		if(entity == null) {
			throw new RequestException("传输失败，文件内容读取错误");
		}
		RandomAccessFile accessFile = null;
		try {
			accessFile = new RandomAccessFile(file, "rw");
			// Writing starts at task.position, so a resumed download continues after the bytes
			// already on disk.
			accessFile.seek(task.position);
			byte[] buffer = new byte[BUFFER_SIZE];
			long count = 0L;
			for(int length = 0; ((length = entity.read(buffer)) != -1); ) {
				accessFile.write(buffer, 0, length);
				// The position advances only after the bytes are written, so it never counts data
				// that is not on disk.
				task.position += length;
				//Updates every 32 loops.
				if((++count >= MINI_DOWNLOAD_PROGRESS_INTERVAL) || task.isCompleted()) {
					//Send notification at a lower frequency.
					sendProgressNotification();
					// The counter resets per notification, so progress goes out at most every 32
					// reads, that is about 256 KB (32 × 8192 bytes), plus once on completion.
					count = 0L;
				}
				//Break if pause, cancel.
				if(isPausedOrCancelled()) {
					// Returning here leaves the partial file in place for a later resume.
					return false;
				}
			}
		} finally {
			// Must close the open resource.
			if(accessFile != null) {
				try {
					accessFile.close();
				} catch (Exception e) {
					// A close failure is only logged, so a finished write still returns true.
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * Move the source file to destination file.
	 * @param src The source file for move.
	 * @param dest The destination for move.
	 * @return True if move the source file to destination file successfuly, otherwise false.
	 * @throws RequestException
	 * 		If the destination directory is uncreatable.
	 */
	boolean moveFile(File src, File dest) throws RequestException {
		boolean moved = false;
		// Every call that finds the request paused or cancelled also sends a pause or cancel
		// notification.
		if(!isPausedOrCancelled()) {
			if(dest.exists()) {
				if(isPausedOrCancelled()) {
					return moved;
				} else {
					if(!src.renameTo(new File(dest.getParentFile(), dest.getName()))) {
						throw new RequestException("传输失败，文件存储异常");
					}
				}
			} else {
				if(isPausedOrCancelled()) {
					return moved;
				} else {
					File parent = dest.getParentFile();
					// Missing parent directories are created before the rename; if that fails, a
					// storage failure is raised.
					if(parent.exists() || (!parent.exists() && parent.mkdirs())) {
						if(!src.renameTo(dest)) {
							throw new RequestException("传输失败，文件存储异常");
						}
					} else {
						throw new RequestException("传输失败，文件存储异常");
					}
				}
			}
			//Updates the local path.
			task.local_path = dest.getAbsolutePath();
			moved = true;
		}
		return moved;
	}
	
}
