/*
 * Collects an email address and sends it as request type 2. A click on the send view stores the
 * typed text in email and starts request 2, and buildRequest turns that type into an EmailRequest
 * from the stored address. Replies arrive in onReceiveData, which logs errors for interface 2 and
 * then passes every object to processData.
 */
package com.dalsaza.project.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.json.request.EmailRequest;
import com.dalsaza.project.json.response.BaseResponse;
import com.dalsaza.project.util.Logger;

public class WeiboEmailFragment extends BaseFragment implements View.OnClickListener{
	
	TextView sendButton;
	TextView statusText;
	EditText emailInput;
	Logger log = Logger.getLogger("WeiboEmailFragment");
	String email;
	
	@Override
	public final void onBackPressed()
	{
		// Back press here only logs; it does no navigation.
		log.debug("----------------------------->0nBackPressed");

	}
	
	@Override
	protected final void onReceiveData(Object obj)
	{
		Log.e("", "onReceiveData");
		if(obj instanceof BaseResponse )
		{
			BaseResponse bs = (BaseResponse) obj;
			// Only interface 2 responses get their error code and message logged.
			if(bs.getInterfaceNo() == 2)
				Log.e("************", "**********" + bs.getErrCode() + bs.getErrMsg());
		}		
		processData(obj);
	}
	
	@Override
	protected final Object buildRequest(int type)
	{
		// Any type other than 2 yields null.
		Object obj = null;
		switch(type)
		{
			case 2:
				EmailRequest emailrequest = new EmailRequest(email);
				return requestBuilder.build("", emailrequest, 2);

		}
		return obj;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
        LayoutInflater.from(getActivity());
		log.debug("-------->df created");
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.emailsend:
			// Text without '@' makes the click do nothing, so no request starts.
			if(emailInput.getText().toString() != null && emailInput.getText().toString().contains("@")) {
				// email must be set before startRequest, because buildRequest reads this field.
				email = emailInput.getText().toString();
				startRequest(2);
			}
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View mRootView = layoutInflater.inflate(R.layout.weiboemailfragment, null);
		sendButton = (TextView) mRootView.findViewById(R.id.emailsend);
		sendButton.setOnClickListener(this);
		statusText = (TextView) mRootView.findViewById(R.id.title_middle);
        statusText.setText("");
        emailInput = (EditText) mRootView.findViewById(R.id.emailinput);   
		return mRootView;
	}
}
