package talvirel.shahdoost;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import talvirel.shahdoost.stubs.ServiceStandIn;

/** Test base: the app pointed at the stand-in web service, and helpers to wait and to stop exits. */
public abstract class StandInCase {
	protected ServiceStandIn standIn;
	protected Context context;
	protected ApplicationProvider appProvider;

	@Before
	public void pointAtStandIn() throws Exception {
		standIn = ServiceStandIn.start();
		ApplicationProvider.WCF_HOST = "127.0.0.1";
		context = RuntimeEnvironment.getApplication();
		appProvider = new ApplicationProvider(context);
	}

	/** A registered user as RegisterActivity leaves one, with the given days left on the service. */
	protected String registered(String phoneNumber, int days) {
		appProvider.setMobileNumber(phoneNumber);
		appProvider.setIsAcceptAgreement(true);
		appProvider.setDefaultSetting();
		appProvider.setHasInternet(true);
		new WebServices(context).setDeviceID(phoneNumber, appProvider.getDeviceID());
		standIn.giveDays(phoneNumber, days);
		appProvider.setRemainAccount(days);
		return phoneNumber;
	}

	/** Runs the main looper until the condition holds, for 30 s at most. */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("condition not met in 30 s");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** Runs the action, which must end the process, with System.exit refused. */
	protected static void expectExit(Runnable action) {
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			fail("the process did not exit");
		} catch (SecurityException exited) {
		} finally {
			System.setSecurityManager(previous);
		}
	}
}
