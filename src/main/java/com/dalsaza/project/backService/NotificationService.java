/*
 * Background service that, when created, builds one notification whose tap opens MainActivity and
 * hands it to a NotificationTask scheduled on a Timer. isNotNearExpiry reads the expiry text that
 * StartupTask keeps in a static field and reports whether more than ten days remain. Binding is
 * refused because onBind returns null.
 */
package com.dalsaza.project.backService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalsaza.project.R;
import com.dalsaza.project.StartupTask;
import com.dalsaza.project.ui.MainActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {

	private Context context;
	int counter = 100;
	NotificationManager notificationManager;
	long expireTime=0;
	Date now=null;
	DateFormat dateFormat=null;
	Date expireDate=null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		context = this.getApplicationContext();
		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		// define the intent to start when the notification is clicked
		Intent intent = new Intent(context, MainActivity.class);

		// create a notification with title, text and time
		Notification notification = new Notification(R.drawable.logo,
				"英语口语精华系统信息.", System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags = notification.FLAG_AUTO_CANCEL;
		// sound
		notification.defaults = Notification.DEFAULT_SOUND;
		// set the notification info
		notification.setLatestEventInfo(this, "系统提示", "你的vip会员马上要到期了，为了不影响你的正常使用，请尽快充值。.",
				PendingIntent.getActivity(context, 0, intent, 0));

		Timer timer = new Timer();
		// period is 12 hours, delay is 1 second
		TimerTask task = new NotificationTask(this, notification);
		// The task runs on the Timer's own background thread, not the main thread; 43200000 ms =
		// 12 × 60 × 60 × 1000.
		timer.schedule(task, 1000, 43200000L);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d("test", "destory");
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Empty expiry text counts as not near expiry; otherwise the text must match yyyy-MM-dd
	 * HH:mm:ss. The ten-day limit is 864,000,000 ms, which still fits in int arithmetic. Example:
	 * an expiry five days ahead gives a difference of 432,000,000, below the limit, so false is
	 * returned. If parsing fails, expireTime keeps its last value (0 at first), which gives a
	 * negative difference and false.
	 */
	public final boolean isNotNearExpiry() {
		if(StartupTask.expireDateText.equals("")){
			return true;
		}
		now = new Date();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			 expireDate = dateFormat.parse(StartupTask.expireDateText);
			 expireTime=expireDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.d("test",now.getTime()+"=="+expireTime);
	
		// less than ten days left
		if(expireTime-now.getTime()<60*60*24*1000*10){
			return false;
		}
		return true;
	}
}
