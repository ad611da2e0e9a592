/*
 * Fetches one JSON response at USER priority through SpeechNetServer.getDiscovery, keeping it in
 * mJson for post. post then reports the code and the object to the listener, so it needs exec to
 * have run first.
 */
package com.lansalix.async.operation.remote;

import com.lansalix.async.engine.IAsyncOperation;
import com.lansalix.async.engine.RequestParser;
import com.lansalix.async.engine.SpeechNetServer;
import com.lansalix.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class GetDiscoverAO extends AbstractAsyncOperation {

	private String mUrl;
	private OnGetDiscoverResult mListener;
	private SpeechNetServer mSpeechNetServer = new SpeechNetServer();
	private JSONObject mJson;
	
	public interface OnGetDiscoverResult{
		public void getDiscoverResult(int errorCode,JSONObject jsonObj);
	}
	
	public GetDiscoverAO(String Url,OnGetDiscoverResult listener){
		this.mUrl = Url;
		this.mListener = listener;
	
	}
	
	@Override
	public IAsyncOperation.OperationPriority getPriority() {
		return IAsyncOperation.OperationPriority.USER;
	}
	
	@Override
	protected void exec() throws Exception {
		mJson = mSpeechNetServer.getDiscovery(mUrl);
	}
	
	@Override
	protected void post() throws Exception {
		if (mListener != null){
			if(mJson != null){
				// getInt throws if the response lacks the code field, so post fails without
				// calling the listener.
				int errorCode = mJson.getInt(RequestParser.RESPONSE_CODE);
				mListener.getDiscoverResult(errorCode, mJson);
			}else{
				// With no response the listener still gets a call, with code 0 and null.
				mListener.getDiscoverResult(0, null);
			}
			
		}
	}
}
