/*
 * Fetches a single weibo entry as an asynchronous operation at USER priority. exec passes both the
 * URL and the id to SpeechNetServer and keeps the JSON reply in mJson. post reads that field
 * afterwards, so exec must run before post.
 */
package com.lansalix.async.operation.remote;

import com.lansalix.async.engine.IAsyncOperation;
import com.lansalix.async.engine.RequestParser;
import com.lansalix.async.engine.SpeechNetServer;
import com.lansalix.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class GetWeiboByIdAO extends AbstractAsyncOperation {

	private String mUrl;
	private OnGetWeiboByIdResult mListener;
	private SpeechNetServer mSpeechNetServer = new SpeechNetServer();
	private JSONObject mJson;
	private String id;
	
	public interface OnGetWeiboByIdResult{
		public void getWeiboByIdResult(int errorCode,JSONObject jsonObj);
	}
	
	public GetWeiboByIdAO(String Url, String id, OnGetWeiboByIdResult listener){
		this.mUrl = Url;
		this.mListener = listener;
		this.id=id;
	
	}
	
	@Override
	public IAsyncOperation.OperationPriority getPriority() {
		return IAsyncOperation.OperationPriority.USER;
	}
	
	@Override
	protected void exec() throws Exception {
		// The id travels as a separate argument instead of being built into mUrl.
		mJson = mSpeechNetServer.getweiboByIdNetServer(mUrl, this.id);
	}
	
	@Override
	protected void post() throws Exception {
		if (mListener != null){
			if(mJson != null){
				int errorCode = mJson.getInt(RequestParser.RESPONSE_CODE);
				mListener.getWeiboByIdResult(errorCode, mJson);
			}else{
				// No reply still reaches the listener, as code 0 with a null object.
				mListener.getWeiboByIdResult(0, null);
			}
			
		}
	}
}
