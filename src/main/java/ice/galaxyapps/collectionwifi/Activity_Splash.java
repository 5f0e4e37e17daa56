/*
 * Startup screen that lets the user into the main activity only after permissions, a network
 * connection and loading of the WifiDatabase tables. On Android M and later it requests missing
 * permissions first and goes on once they are granted, either at once or from
 * onRequestPermissionsResult. startChecks marks the internet indicator, initialises the database
 * and loads each table in an AsyncTask. On success it shows the vendor count and opens
 * Activity_Main after one second. On failure it shows a not-safe icon and the retry button, which
 * reruns the same steps.
 */
package ice.galaxyapps.collectionwifi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import adalytical.api1.PermissionChecker;
import ice.galaxyapps.collectionwifi.database.DatabaseTable;
import ice.galaxyapps.collectionwifi.database.WifiDatabase;
import ice.galaxyapps.collectionwifi.network.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Activity_Splash extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

	private ImageView internetImage;
	/**
	 * Set in onCreate; the load callback uses it as the toast's context.
	 */
	public static Activity_Splash instance;
	ImageView vendorImage;
	Button retryButton;

	public Activity_Splash() {
		super("Splash");
	}

	/**
	 * Asks only when PermissionChecker reports something missing and phone state, fine location or
	 * accounts is not granted. It then requests PermissionChecker's full list under code 1, the
	 * code onRequestPermissionsResult handles.
	 */
	final void requestPermissions() {
		if (!PermissionChecker.hasAllPermissions(getApplicationContext())
				&& (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)) {
			ActivityCompat.requestPermissions(this, PermissionChecker.getRequiredPermissions(getApplicationContext()), 1);
		}
	}

	final void startChecks() {
		if (NetworkUtils.isNetworkConnected(this)) {
			internetImage.setImageResource(R.drawable.safe);
			// Must run before the task reads the tables through getInstance.
			WifiDatabase.init(this);

			try {
				AsyncTask async = new AsyncTask()
				{
					// Set on the background thread and read in onPostExecute on the UI thread
					// after the task has finished.
					boolean loadFailed = false;

					private Void loadVendors() {
						try {
							// The first table that throws ends the loop, leaving later tables
							// unloaded and marking the whole load failed.
							for(DatabaseTable table : WifiDatabase.getInstance().tables)
								table.load();
						} catch (Exception e) { loadFailed = true;  }
						return null;
					}

					protected Object doInBackground(Object[] params) {
						return loadVendors();
					}

					@SuppressWarnings("unchecked")
					protected void onPostExecute(Object result) {
						if(!loadFailed)
						{
							vendorImage.setImageResource(R.drawable.safe);

							String vendorMessage = String.valueOf(WifiDatabase.getInstance().vendors.count()) + " vendors loaded";
							Toast.makeText(Activity_Splash.instance, vendorMessage, Toast.LENGTH_SHORT).show();

							// Opens the main screen after 1000 ms; the timer is cancelled once the
							// task runs so its thread does not linger.
							final Timer timer = new Timer();
							timer.schedule(new TimerTask()
							{
								public void run()
								{
									Intent mainIntent = new Intent(getApplicationContext(), Activity_Main.class);
									startActivity(mainIntent);
									timer.cancel();
									finish();
								}
							}, 1000);
						} else {
							vendorImage.setImageResource(R.drawable.notsafe);
							retryButton.setVisibility(Button.VISIBLE);
						}

					}};

				async.execute(new Void[] {});
				// Waits up to two seconds for the task; a timeout or other exception from get is
				// caught below while the task keeps running.
				async.get(2, TimeUnit.SECONDS);
			}
			catch (Exception ignored) {}
		}
		else {
			internetImage.setImageResource(R.drawable.notsafe);
			retryButton.setVisibility(Button.VISIBLE);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		instance = this;

		internetImage = (ImageView) findViewById(R.id.Activity_Splash_ImageInternetConnection);
		vendorImage = (ImageView) findViewById(R.id.Activity_Splash_ImageVendorDatabase);

		retryButton = (Button) findViewById(R.id.ActivitySplash_Button_Retry);
		retryButton.setVisibility(Button.INVISIBLE);

		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermissions();
					// The request answers asynchronously, so this check usually still fails just
					// after asking; the flow then resumes in onRequestPermissionsResult.
					if (!PermissionChecker.hasAllPermissions(getApplicationContext()))
						return;
				}

				startChecks();
			}
		});

		// Below M, permissions are granted at install and the checks start at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions();
			if (!PermissionChecker.hasAllPermissions(getApplicationContext()))
				return;
		}

		startChecks();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				for(int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						retryButton.setVisibility(Button.VISIBLE);
						Toast.makeText(getApplicationContext(), "We need these permissions to provide a complete network analysis.  Please grant them and try again.", Toast.LENGTH_LONG).show();
						return;
					}
				}

				startChecks();
		}
	}
}
