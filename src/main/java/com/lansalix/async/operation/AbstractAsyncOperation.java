/*
 * Base for queued two-phase operations: run() executes exec() and operate() executes post(), each
 * recording its progress in a status string read through status(). Around exec() it stores the
 * subclass's handleNetworkFailure() answer in RequestParser's thread-local flag, which decides
 * whether network error codes raised during exec carry the RUNTIME_ prefix.
 */
package com.lansalix.async.operation;

import android.util.Log;

import com.lansalix.async.engine.IAsyncOperation;
import com.lansalix.async.engine.RequestParser;

public abstract class AbstractAsyncOperation implements IAsyncOperation {

	private static final String TAG = "LenovoData:AbstractAsyncOperation";

	public static final String INQUEUE = "INQUEUE"; // 创建后还未入队

	public static final String EXECUTING = "EXECUTING"; // 正在执行exec

	public static final String EXECUTED = "EXECUTED"; // exec执行完成

	public static final String OPERATING = "OPERATING"; // 正在执行post

	public static final String OPERATED = "OPERATED"; // post执行完成

	public static final String FINISHED = "FINISHED";

	public static final String EXEC_FAILED = "EXEC_FAILED";

	public static final String OPER_FAILED = "OPER_FAILED";

	public static final String BIZ_FAILED = "BUSINESS_FAILED";

	public static final String NETWORK_FAILED = "NETWORK_FAILED";

	/**
	 * Goes from INQUEUE to EXECUTING, then to EXECUTED or EXEC_FAILED in run. In operate it goes
	 * to OPERATING, then to OPERATED or OPER_FAILED. reset returns it to INQUEUE.
	 */
	public String mStatus = INQUEUE;
	/** execute exception cause */
	protected String mBizErrorCode;

	@Override
	public void run() {
		mStatus = EXECUTING;
		
		try {
			RequestParser.handleNetwkFailure.set(handleNetworkFailure());
			Log.d(this.getClass().getSimpleName(), "exec()");
			exec();
			mStatus = EXECUTED;
		} catch (RuntimeException e) {
			Log.e(TAG, "============RuntimeException: " + e.toString());
			e.printStackTrace();
			mStatus = EXEC_FAILED;
		} catch (Exception e) {
			Log.e(TAG, "============Exception: " + e.toString());
			e.printStackTrace();
			mStatus = EXEC_FAILED;
		} finally {
			// Resets to false rather than null, so later requests on the same thread get the
			// RUNTIME_ prefix unless the flag is set again.
			RequestParser.handleNetwkFailure.set(false);
		}
		
	}

	@Override
	public void operate() {
		mStatus = OPERATING;
		try {
			Log.d(this.getClass().getSimpleName(), "post()");
			post();
			mStatus = OPERATED;
		} catch (Exception e) {
			e.printStackTrace();
			mStatus = OPER_FAILED;
		}
	}

	@Override
	public String status() {
		return mStatus;
	}

	@Override
	public void reset() {
		mStatus = INQUEUE;
		mBizErrorCode = null;
	}

	@Override
	public int getProgress() {
		return -1;
	}

	@Override
	public String lastErr() {
		return mBizErrorCode;
	}

	protected abstract void post() throws Exception;

	protected abstract void exec() throws Exception;

	@Override
	public boolean needAccessNet() {
		return true;
	}

	/**
	 * With the default false, a timeout on the last attempt surfaces as RUNTIME_ERROR_1002;
	 * overriding this to return true gives plain ERROR_1002.
	 */
	public boolean handleNetworkFailure() {
		return false;
	}

	@Override
	public void OnErrHandling() {

	}

	@Override
	public int isSame(IAsyncOperation asyncOperation) {
		return -1;
	}
}
