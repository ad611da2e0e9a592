/*
 * Application subclass run once per process: onCreate stores the instance in a static field, then
 * initServices creates and starts one AppContainer, copies the entries of the "hmm" asset folder
 * through AssetCopier, runs StartupTask on the calling thread, initializes CrashReporter and
 * starts ServiceLauncher. Other classes reach shared objects through the static instance and
 * getContainer().
 */
package com.dalsaza.project;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import com.dalsaza.project.util.AssetCopier;
import com.dalsaza.project.util.CrashReporter;
import com.dalsaza.project.util.Logger;
import com.dalsaza.project.util.ServiceLauncher;

import java.io.IOException;

public class MyApplication extends Application {

	private AppContainer container;
	public static MyApplication instance = null;
	public static Activity currentActivity = null;
	private final Logger logger = Logger.getLogger("MyApplication");
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before initServices so the code it runs, and any fragment that reads
		// MyApplication.instance, sees a non-null reference.
		instance = this;
		initServices();
	}

	/**
	 * initialize required services and data
	 */
	private synchronized void initServices() {
		// setup container
		if (container == null) {
			container = new AppContainer(this);
			container.start();
		}
		// 复制语音文件
		AssetCopier.init();
		try {
			AssetCopier.copy(getResources().getAssets().list("hmm"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// startup tasks
		new StartupTask(instance).run();
		// initialize crash reporting.
		CrashReporter.init(instance);

		// start the service launcher.
		ServiceLauncher.getInstance().start(this.getApplicationContext());
	}

	public final AppContainer getContainer() {
		return container;
	}
}
