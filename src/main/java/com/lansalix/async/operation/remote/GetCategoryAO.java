/*
 * Fetches one JSON response as an asynchronous operation at USER priority. exec asks
 * SpeechNetServer.getDiscovery for the given URL and stores the result in mJson. post then hands
 * that result to the listener, so post relies on exec having run first.
 */
package com.lansalix.async.operation.remote;

import com.lansalix.async.engine.IAsyncOperation;
import com.lansalix.async.engine.RequestParser;
import com.lansalix.async.engine.SpeechNetServer;
import com.lansalix.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class GetCategoryAO extends AbstractAsyncOperation {

	private String mUrl;
	private OnGetCategoryResult mListener;
	private SpeechNetServer mSpeechNetServer = new SpeechNetServer();
	private JSONObject mJson;
	
	public interface OnGetCategoryResult{
		public void getDiscoverResult(int errorCode,JSONObject jsonObj);
	}
	
	public GetCategoryAO(String Url,OnGetCategoryResult listener){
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
				int errorCode = mJson.getInt(RequestParser.RESPONSE_CODE);
				mListener.getDiscoverResult(errorCode, mJson);
			}else{
				// When exec produced no JSON, the listener is still called, with code 0 and a null
				// object.
				mListener.getDiscoverResult(0, null);
			}
			
		}
	}
}
