package com.teltario.atc.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the host's part under Robolectric: creates a stand-in service and lets a
 * connector's bindService reach it, as Android would for the service's package and class.
 */
public class ServiceHost {

	public static <T extends Service> T serve(Class<T> serviceClass, String packageName) {
		T service = Robolectric.setupService(serviceClass);
		Intent intent = new Intent().setClassName(packageName, serviceClass.getName());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				intent, new ComponentName(packageName, serviceClass.getName()), service.onBind(intent));
		return service;
	}

	/**
	 * Delivers every message and callback waiting on the main thread.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
