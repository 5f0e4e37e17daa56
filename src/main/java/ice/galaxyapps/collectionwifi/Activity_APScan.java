/*
 * Lists nearby access points from WifiScanHelper's latest results, filtered by band, and lets the
 * user join one by tapping it and entering a passphrase. onCreate wires the band radio group and
 * builds the list with its ApScanAdapter, then calls refreshResults once to fill it.
 * refreshResults swaps in the new scan, reconciles the shown rows by SSID and frequency, reapplies
 * the adapter's band filter and notifies the list. Tapping a row opens a dialog; its connect
 * button adds the network to WifiManager and switches to it.
 */
package ice.galaxyapps.collectionwifi;

import android.app.Dialog;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ice.galaxyapps.collectionwifi.UI.apscan.ApScanAdapter;
import ice.galaxyapps.collectionwifi.network.WifiScanHelper;

public class Activity_APScan extends BaseActivity {
    private ListView listView;
    List<ScanResult> scanResults; // results of the AP scanner
    ApScanAdapter adapter;
    WifiManager wifiManager;
    /**
     * Guards refreshResults so two merges cannot interleave; nothing else in this class takes it.
     */
    private final Object lock = new Object();

    public Activity_APScan() {
        super("AP Scan");
    }

    /**
     * Merges the latest scan into the adapter. allResults is replaced wholesale, while
     * originalResults keeps rows already shown, adds new ones and drops those absent from this
     * scan.
     */
    private void refreshResults() {
        synchronized (lock) {
            scanResults = WifiScanHelper.ScanResultProvider.getScanResults();
            List<ScanResult> results = scanResults;
            adapter.allResults.clear();
            adapter.allResults.addAll(results);

            // add access points that are not listed yet
            for (ScanResult result : results) {
                boolean listed = false;
                Iterator<ScanResult> iterator = adapter.originalResults.iterator();
                while (iterator.hasNext()) {
                    ScanResult shown = iterator.next();
                    // Two entries count as the same access point when both SSID and frequency
                    // match, so one SSID on two frequencies gives two rows. A repeated
                    // SSID/frequency pair within one scan is added only once, because the first
                    // copy is already in originalResults when the second is checked.
                    if (shown.SSID.equals(result.SSID) && shown.frequency == result.frequency) {
                        listed = true;
                        break;
                    }
                }
                if (!listed) {
                    adapter.originalResults.add(result);
                }
            }

            // drop listed access points that were not seen in this scan
            for (ScanResult shown : new ArrayList<>(adapter.originalResults)) {
                boolean seen = false;
                Iterator<ScanResult> iterator = results.iterator();
                while (iterator.hasNext()) {
                    ScanResult result = iterator.next();
                    if (shown.SSID.equals(result.SSID) && shown.frequency == result.frequency) {
                        seen = true;
                        break;
                    }
                }
                if (!seen) {
                    adapter.originalResults.remove(shown);
                }
            }

            // Reapplies whatever band the adapter holds in bandFilter, so rows just added respect
            // the selected option.
            adapter.filterByBand(adapter.bandFilter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apscan);
        setupAppBar(getString(R.string.main_button_AP_Scan));

        RadioGroup rGroup = (RadioGroup)findViewById(R.id.rGroup);
        final RadioButton band24Button = (RadioButton)findViewById(R.id.chan2);
        final RadioButton band5Button = (RadioButton)findViewById(R.id.chan5);
        final RadioButton allBandsButton = (RadioButton)findViewById(R.id.chanAll);

        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each option hands the adapter a band code: 2, 5, or 0 for the all-bands button.
                if(band24Button.isChecked()){
                    adapter.filterByBand(2);
                }
                else
                if (band5Button.isChecked()) {
                    adapter.filterByBand(5);
                } else
                if(allBandsButton.isChecked()){
                    adapter.filterByBand(0);
                }
            }
        });

        listView = (ListView) findViewById(R.id.listAP);
        // Taken from the application context, the WifiManager is not tied to this activity's
        // lifetime.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        scanResults = new ArrayList<ScanResult>();
        adapter = new ApScanAdapter(this, (ArrayList<ScanResult>) scanResults);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's SSID becomes both the dialog title and the network name used on
                // connect.
                final String ssid = adapter.getItem(position).SSID;
                try {
                    final Dialog dialog = new Dialog(Activity_APScan.this);
                    dialog.setContentView(R.layout.dialog_connect_to_wifi);
                    dialog.setTitle(ssid);

                    final Button connectButton = (Button) dialog.findViewById(R.id.button2);
                    Button cancelButton = (Button) dialog.findViewById(R.id.button3);
                    final EditText text = (EditText)dialog.findViewById(R.id.editText);

                    connectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String passphrase = text.getText().toString();
                                try {
                                    WifiConfiguration wifiConfiguration = new WifiConfiguration();
                                    // WifiConfiguration expects a plain-text SSID and passphrase
                                    // wrapped in double quotes, so a network named Home is stored
                                    // with the quotes included.
                                    wifiConfiguration.SSID = String.format("\"%s\"", ssid);
                                    wifiConfiguration.preSharedKey = String.format("\"%s\"", passphrase);
                                    int netId = wifiManager.addNetwork(wifiConfiguration);
                                    // Disconnecting first and passing true to enableNetwork
                                    // disables the other saved networks, so reconnect joins the
                                    // one just added.
                                    wifiManager.disconnect();
                                    wifiManager.enableNetwork(netId, true);
                                    wifiManager.reconnect();

                                    WifiConfiguration conf = new WifiConfiguration();
                                    conf.SSID = "\"" + ssid + "\"";
                                    conf.preSharedKey = "\"" + passphrase + "\"";
                                    wifiManager.addNetwork(conf);
                                } catch (Exception ex) {
                                }
                                // Reached even when adding or switching fails, because that
                                // exception is swallowed just above.
                                dialog.dismiss();
                            } catch (Exception ex) {
                            }
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                            }
                        }
                    });

                    dialog.show();
                }catch (Exception ex)
                {}
            }
        });
        // This is the class's only call to refreshResults, so the list shows the scan as it stood
        // when the screen opened.
        refreshResults();
    }
}
