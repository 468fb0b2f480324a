package com.weldelix.legalassistant;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.lantenia.libs.util.Util_Base_Configuration;
import com.lantenia.libs.util.Util_DeviceToken;
import com.weldelix.legalassistant.util.Util_Configuration;

import android.widget.TabHost;

import com.lantenia.libs.util.Util_G;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.Data;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts on a fresh device: the stand-in server up with its seed data, no one logged in,
 * and the install-time permissions granted as the manifest asks. The tab hosts are Android's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTest.RealTabHost.class, AppTest.RealTabSpec.class })
public abstract class AppTest {

	/** Robolectric's own TabHost shadow keeps the tabs out of the TabWidget: these let the real one run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	protected Application app;

	@Before
	public void freshDevice() throws Exception {
		StubServer.start();
		Data.reset();
		clear(Util_Base_Configuration.class, "instance");
		clear(Util_Configuration.class, "instance");
		clear(Util_DeviceToken.class, "util_DeviceToken");
		// the double-tap guard's clock restarts with each test
		Field lastClick = Util_G.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
	}

	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main thread until done holds, as the app would while a request is out. */
	public static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}
}
