/*
 * Robolectric tests that run the splash activity through its full setup and check both of its
 * outcomes. With the default network it shows a toast with the vendor count, marks the vendor
 * database image with the safe drawable and starts the main activity. With no active network, the
 * internet image shows the notsafe drawable and the retry button becomes visible. Each test starts
 * with the same three runtime permissions granted.
 */
package ice.galaxyapps.collectionwifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private Application app;

	/**
	 * Runs before each test, so every activity built here already holds the three runtime
	 * permissions.
	 */
	@Before
	public void grantPermissions() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS);
	}

	@Test
	public void loadsVendorsAndOpensMainScreen() throws Exception {
		Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
		Intent next = null;
		for (int waited = 0; next == null && waited < 50; waited++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
			Thread.sleep(100);
		}
		assertEquals("19 vendors loaded", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.safe, drawableOf(splash, R.id.Activity_Splash_ImageVendorDatabase));
		assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void offlineShowsNotSafeAndRetry() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is set before the activity is built, so the splash screen sees no
		// connection from its first check.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
		assertEquals(R.drawable.notsafe, drawableOf(splash, R.id.Activity_Splash_ImageInternetConnection));
		assertEquals(View.VISIBLE, splash.retryButton.getVisibility());
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, so tests can compare
	 * R.drawable ids rather than Drawable objects.
	 */
	static int drawableOf(android.app.Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
