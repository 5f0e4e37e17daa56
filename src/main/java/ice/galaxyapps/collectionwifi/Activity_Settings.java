/*
 * Binds the settings screen to the static Settings store through checkboxes for sound, rotation
 * and internet-change alerts, and a spinner for the scan period. Each control is first set from
 * the stored value, then given a listener that writes changes straight back, so there is no
 * separate save step. The screen also shows whether the device is connected and opens the router
 * login page. After confirmation it clears trusted devices and preferred names in WifiDatabase.
 */
package ice.galaxyapps.collectionwifi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import ice.galaxyapps.collectionwifi.database.WifiDatabase;
import ice.galaxyapps.collectionwifi.network.NetworkUtils;
import ice.galaxyapps.collectionwifi.settings.Settings;

public class Activity_Settings extends BaseActivity
{
	private Spinner alarmSpinner;
	private Button blockedDevicesButton;
	private Button clearButton;
	private CheckBox rotationCheckBox;
	private CheckBox soundCheckBox;
	private CheckBox alertCheckBox;
	private TextView statusText;
	
	public Activity_Settings()
	{
		super("Settings");
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		setupAppBar("Settings");
		
		statusText = (TextView) findViewById(R.id.connected_wifi_status);
		// Connection status is read once at creation and not refreshed while the screen is open.
		if(NetworkUtils.isNetworkConnected(this))
			statusText.setText(R.string.yes);
		else
			statusText.setText(R.string.no);
		
		soundCheckBox = (CheckBox) findViewById(R.id.sound_checkbox);
		// The stored state is applied before the listener is attached, so restoring it does not
		// call the setter.
		soundCheckBox.setChecked(Settings.isSoundEnabled());
		soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.setSoundEnabled(isChecked);
			}
		});
		
		rotationCheckBox = (CheckBox) findViewById(R.id.rotation_checkbox);
		rotationCheckBox.setChecked(Settings.isRotationEnabled());
		rotationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.setRotationEnabled(isChecked);				
			}
		});
		
		alertCheckBox = (CheckBox) findViewById(R.id.checkbox_alert_for_internet_change);
		alertCheckBox.setChecked(Settings.isScanForInternet());
		alertCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.setScanForInternet(isChecked);				
			}
		});
		
		blockedDevicesButton = (Button) findViewById(R.id.blocked_devices);
		blockedDevicesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchActivity(Activity_RouterLogin.class);
			}
		});
		
		clearButton = (Button) findViewById(R.id.clear);
		clearButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				new AlertDialog.Builder(Activity_Settings.this)
				.setTitle("Clear Trusted Devices")
				.setMessage("Are you sure you want to clear your saved database?  This will reset icons and display names you've created")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	// Both collections are cleared on the shared WifiDatabase instance,
				    	// removing the user's icons and display names together.
				    	WifiDatabase.getInstance().trustedDevices.clear();
				    	WifiDatabase.getInstance().preferredNames.clear();
				    	// Redraws the main list so cleared names show at once; the try absorbs the
				    	// case where the main activity or its list is not available.
				    	try {Activity_Main.instance.listView.invalidateViews();} catch (Exception ignored) {}
				    	showToast("Database cleared!");
				    }})
				 .setNegativeButton(android.R.string.no, null).show();
			}
		});
		
		alarmSpinner = (Spinner) findViewById(R.id.alarm_spin);
		// The position comes from Settings.getScanPeriodIndex, so that index must follow the same
		// order as the switch below.
		alarmSpinner.setSelection(Settings.getScanPeriodIndex());
		alarmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions map to milliseconds: 0 → 0, 1 → 300000 (5 min), 2 → 900000 (15 min), 3
				// → 1800000 (30 min); any other position leaves the period unchanged.
				switch(position) {
					case 0: Settings.setScanPeriod(0L); break;
					case 1: Settings.setScanPeriod(300000L); break;
					case 2: Settings.setScanPeriod(900000L); break;
					case 3: Settings.setScanPeriod(1800000L); break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
	}
}
