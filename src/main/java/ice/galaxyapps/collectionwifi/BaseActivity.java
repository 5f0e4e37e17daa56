/*
 * Base activity that initialises settings, hides the title bar and locks the screen to portrait
 * unless rotation is enabled in settings. It also gives subclasses helpers to start another
 * activity, optionally with "url" and "title" extras, to show a short toast, and to fill a shared
 * app bar's title and back button. Its static fields are shared by every subclass instance in the
 * process.
 */
package ice.galaxyapps.collectionwifi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ice.galaxyapps.collectionwifi.ads.AdManager;
import ice.galaxyapps.collectionwifi.settings.Settings;

public class BaseActivity extends Activity
{
	static AdManager adBase;
	/**
	 * Static, so it counts onCreate calls across all subclass instances, not per screen.
	 */
	private static int createCount = 0;
	private static boolean adShown = false;
	static boolean premium = false;
	static boolean loaded = false;

	public BaseActivity(String title)
	{
	}

	public final void launchActivity(Class activityClass)
	{
		Intent intent = new Intent(this, activityClass);
		startActivity(intent);
	}

	public final void launchActivityWithExtras(Class activityClass, String url, String title)
	{
		Intent intent = new Intent(this, activityClass);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	protected final void setupAppBar(String title)
	{
		TextView textviewTitle = findViewById(R.id.App_Bar_TextViewTitle);
		textviewTitle.setText(title);

		ImageView imageviewBack = findViewById(R.id.App_Bar_ImageViewBack);
		imageviewBack.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view)
			{
				onBackPressed();
			}
		});

		findViewById(R.id.app_bar_adbanner);
	}

	public final void showToast(String message)
	{
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		// Settings are initialised first so the rotation check below can read them.
		Settings.init(this);

		// Window features must be requested before any content is set, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);

		if (Settings.isRotationEnabled())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Because of the pre-increment, the first five creations leave the flag false, the sixth
		// (createCount 6) sets it, and later calls skip because adShown is already true.
		if ((++createCount > 5) && (!adShown)) {
			adShown = true;
		}
	}
}
