/*
 * Callbacks an AsyncRequest makes at each stage; each gets the request so its task can be read.
 */
package com.lansalix.async.trans.internal;

public interface IResponseHandler {

	public void onWait(AsyncRequest request);

	public void onStart(AsyncRequest request);

	public void onFailure(AsyncRequest request);

	public void onProgress(AsyncRequest request);

	public void onPause(AsyncRequest request);

	public void onCancel(AsyncRequest request);

	public void onFinish(AsyncRequest request);

}
