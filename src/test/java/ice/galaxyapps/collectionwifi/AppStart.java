package ice.galaxyapps.collectionwifi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: the README's start command. It starts the launcher activity named in the manifest
 * on a phone whose user granted the permissions, follows each screen that it opens, and prints
 * every screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		CharSequence toast = null;
		// Follows at most five screens, and stops early once a screen starts no further activity.
		for (int screen = 0; intent != null && screen < 5; screen++) {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			intent = null;
			// Waits up to 30 rounds of 100 ms, about three seconds, for this screen to start the
			// next activity.
			for (int waited = 0; intent == null && waited < 30; waited++) {
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(app).getNextStartedActivity();
				if (intent == null)
					Thread.sleep(100);
			}
			System.out.println("== " + type.getSimpleName());
			TextView title = activity.findViewById(R.id.App_Bar_TextViewTitle);
			if (title != null)
				System.out.println("app bar: " + title.getText());
			print(activity.getWindow().getDecorView());
			// This compares references, so a toast already printed for an earlier screen is not
			// printed again.
			if (ShadowToast.getTextOfLatestToast() != toast)
				System.out.println("toast: " + (toast = ShadowToast.getTextOfLatestToast()));
		}
	}

	private static void print(View view) {
		// A hidden view is left out together with all of its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// The app bar title is printed separately above, so it is skipped here, as are empty
		// texts.
		if (view instanceof TextView && view.getId() != R.id.App_Bar_TextViewTitle && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
