/*
 * Fetches a weibo list for a given id at USER priority. exec stores the JSON reply from
 * SpeechNetServer.getWeiboList in mJson. post then reads that field and passes the response code
 * and the object to the listener, which is skipped when it is null.
 */
package com.lansalix.async.operation.remote;

import com.lansalix.async.engine.IAsyncOperation;
import com.lansalix.async.engine.RequestParser;
import com.lansalix.async.engine.SpeechNetServer;
import com.lansalix.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class GetWeiboList extends AbstractAsyncOperation {

	private String mUrl;
	private OnGetWeiboListResult mListener;
	private SpeechNetServer mSpeechNetServer = new SpeechNetServer();
	private JSONObject mJson;
	private String id;
	
	public interface OnGetWeiboListResult{
		public void getWeiboListResult(int errorCode,JSONObject jsonObj);
	}
	
	public GetWeiboList(String Url, String id, OnGetWeiboListResult listener){
		this.mUrl = Url;
		this.mListener = listener;
		this.id = id;
	}
	
	@Override
	public IAsyncOperation.OperationPriority getPriority() {
		return IAsyncOperation.OperationPriority.USER;
	}
	
	@Override
	protected void exec() throws Exception {
		mJson = mSpeechNetServer.getWeiboList(mUrl, this.id);
	}
	
	@Override
	protected void post() throws Exception {
		if (mListener != null){
			if(mJson != null){
				// A reply without the code field makes getInt throw, and the listener is not
				// called.
				int errorCode = mJson.getInt(RequestParser.RESPONSE_CODE);
				mListener.getWeiboListResult(errorCode, mJson);
			}else{
				// A missing reply is reported as code 0 and a null object.
				mListener.getWeiboListResult(0, null);
			}
			
		}
	}
}
