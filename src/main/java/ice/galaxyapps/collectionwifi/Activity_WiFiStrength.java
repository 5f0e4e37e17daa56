/*
 * Shows live details of the current Wi-Fi connection: a needle gauge and a scrolling line chart of
 * RSSI, plus SSID, addresses, link speed, frequency and security capabilities. onCreate fills the
 * views once, builds a chart with a fixed -100 to 0 dBm range, then starts a one-second Timer. The
 * timer's task hops to the UI thread, so plotSample, rotateNeedle, tick and every view are only
 * touched on that thread. Each run plots a new RSSI point and refreshes the text from WifiManager
 * and from the scan list of ScanResultProvider. The timer is cancelled on back press and in
 * onDestroy.
 */
package ice.galaxyapps.collectionwifi;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ice.galaxyapps.collectionwifi.UI.notify.ConnectionNotifier;
import ice.galaxyapps.collectionwifi.network.IpAddressFormat;
import ice.galaxyapps.collectionwifi.network.WifiScanHelper.ScanResultProvider;
import ice.galaxyapps.collectionwifi.settings.Settings;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

@SuppressWarnings("deprecation")
public class Activity_WiFiStrength extends BaseActivity {
    public Activity_WiFiStrength()
    {
        super("WiFi Strength");
    }
    private Button internetButton, myIpButton;
    private LineChartView chartView;
    private Line lineData;
    private LineChartData chartData;
    private Viewport viewport;
    private Timer timer;
    WifiManager wifiManager;
    TextView encryptText;
    TextView macText;
    TextView dhcpText;
    TextView netmaskText;
    TextView rssiText;
    TextView levelText;
    TextView speedText;
    TextView freqText;
    TextView ipText;
    private WifiInfo connectionInfo;
    /**
     * X coordinate of the next chart point, counted in timer periods since onCreate; it is only
     * read and written on the UI thread.
     */
    float tick = 0.0f;
    /**
     * Timer period in milliseconds; together with windowSize this gives a chart history of about
     * one minute.
     */
    private final int intervalMs = 1000;
    /**
     * Number of ticks the chart keeps in view; once tick passes it, each new point drops the
     * oldest one.
     */
    private final int windowSize = 60;
    private ImageView needleView;

    /**
     * Appends the current RSSI as a point at x = tick and, after the first windowSize ticks,
     * slides the window. At tick 61 the list holds ticks 0..60, so the point for tick 0 is
     * removed, 61 is added and the viewport becomes 1..61. Before that the viewport stays at 0..59
     * from onCreate. Both the maximum and current viewport are set because automatic viewport
     * calculation is off. Re-setting the chart data makes the view pick up the changed point list.
     */
    private void plotSample(float tick)
    {
        int signalStrength = wifiManager.getConnectionInfo().getRssi();
        if (tick > windowSize) {
            lineData.getValues().remove(0);
            viewport.left = tick - windowSize;
            viewport.right = tick;
            chartView.setMaximumViewport(viewport);
            chartView.setCurrentViewport(viewport);
        }
        PointValue val = new PointValue(tick, signalStrength);
        lineData.getValues().add(val);
        chartView.setLineChartData(chartData);
    }

    /**
     * Maps RSSI in dBm to a rotation in degrees, 16.2 degrees per 10 dBm with -70 dBm as zero. For
     * -50 dBm, based = 20 and 20 / 10 * 16.2 = 32.4 degrees. Weaker signals give negative angles,
     * e.g. -100 gives -48.6, and the result is not limited to any range.
     */
    private void rotateNeedle(int signal)
    {
        int based = signal + 70;
        double degreeSingleNum = 16.2;
        float delta = (float) (((float) based / 10.0f) * degreeSingleNum);
        needleView.setRotation(delta);
    }

    @Override
    public void onBackPressed() {
        // Cancels the timer before finishing so no further UI work is posted; the empty catch
        // covers a timer that was never created because onCreate stopped early.
        super.onBackPressed();
        try {
            timer.cancel();
        } catch (Exception e) {}
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen is left, the timer stops with it.
        try {
            timer.cancel();
        } catch (Exception e) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything after setContentView runs inside one try whose catch is empty, so a failure
        // part-way leaves the remaining views unset and no timer started.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifistrength);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            setupAppBar(getString(R.string.main_button_WIFI_Strength));

            //Text View
            rssiText = (TextView) findViewById(R.id.rssi);
            levelText = (TextView) findViewById(R.id.lev);
            speedText = (TextView) findViewById(R.id.wSpeed);
            ipText = (TextView) findViewById(R.id.ip);
            freqText = (TextView) findViewById(R.id.freq);
            dhcpText = (TextView) findViewById(R.id.dhcp);
            macText = (TextView) findViewById(R.id.mac);
            netmaskText = (TextView) findViewById(R.id.netmask);
            encryptText = (TextView) findViewById(R.id.encrypt);
            needleView = (ImageView) findViewById(R.id.needle);
            internetButton = (Button) findViewById(R.id.btn_internet);

            internetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the static flag kept by ConnectionNotifier rather than probing the
                    // network when tapped.
                    if (ConnectionNotifier.wasConnected) {
                        showToast("Internet working!");
                    } else {
                        showToast("Internet Unavailable!");
                    }
                }
            });

            myIpButton = (Button) findViewById(R.id.btn_myip);
            myIpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchActivityWithExtras(Activity_Help.class, "http://tools.tracemyip.org/ipbox/md=1&pID=YOUR_PID&uID=YOUR_UID&pgB=013201&ttC=FFFFFF&trT=205A05&erA=205C06&orA=47781F&nrC=FFFFFF&vrC=DDDDDD", "My IP");
                }
            });
            // Initial fill before the timer runs: SSID, level and needle angle from the current
            // connection.
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            connectionInfo = wifiManager.getConnectionInfo();
            rssiText.setText("SSID : " + connectionInfo.getSSID());
            int signal = connectionInfo.getRssi();
            rotateNeedle(signal);
            levelText.setText(signal + " dBm");
            chartView = (LineChartView) findViewById(R.id.chart);
            chartData = new LineChartData();
            Axis xAxis = new Axis();
            xAxis.setLineColor(Settings.defaultColor);
            xAxis.setTextColor(Settings.defaultColor);
            xAxis.setName("seconds");
            Axis yAxis = new Axis().setHasLines(true);
            yAxis.setLineColor(Settings.defaultColor);
            yAxis.setTextColor(Settings.defaultColor);
            yAxis.setName("dBm");
            chartData.setAxisXBottom(xAxis);
            chartData.setAxisYLeft(yAxis);
            // With a base value of negative infinity the fill under the line reaches the chart's
            // lower edge instead of stopping at zero, which matters because every dBm value is
            // negative.
            chartData.setBaseValue(Float.NEGATIVE_INFINITY);
            chartView.setLineChartData(chartData);
            // One cubic, filled line without labels or point markers, backed by a fresh list that
            // plotSample grows and trims.
            lineData = new Line(new ArrayList<PointValue>()).setColor(ChartUtils.COLORS[0]).setCubic(true).setFilled(true);
            lineData.setHasLabels(false);
            lineData.setHasPoints(false);
            List<Line> lines = new ArrayList<>();
            lines.add(lineData);
            chartData.setLines(lines);
            // Fixed viewport: y from -100 to 0 dBm and x from 0 to windowSize - 1. Disabling
            // viewport calculation stops the chart from refitting to the data, so only plotSample
            // moves the window.
            viewport = new Viewport(chartView.getCurrentViewport());
            viewport.bottom = -100;
            viewport.top = 0;
            viewport.left = 0;
            viewport.right = windowSize - 1;
            chartView.setMaximumViewport(viewport);
            chartView.setCurrentViewport(viewport);
            chartView.setViewportCalculationEnabled(false);
            // The point at x = 0 is plotted here, so the first timer run starts at tick 1.
            plotSample(0.0f);
            tick = 0.0f;
            timer = new Timer();
            // Runs immediately and then every intervalMs on the Timer's own thread; the work is
            // posted to the UI thread because views and the chart may only be changed there.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            tick += 1.0f;
                            plotSample(tick);
                            // Failures from the scan provider are swallowed and treated like an
                            // absent list.
                            List<ScanResult> scanResults = null;
                            try {
                                scanResults = ScanResultProvider.getScanResults();
                            } catch (Exception ex) {
                            }
                            String cap = null, freq = null;
                            // Finds the scan entry of the connected access point, matched by
                            // BSSID, to read its capability string and its frequency in MHz; both
                            // stay null when no entry matches.
                            if (scanResults != null) for (ScanResult result : scanResults) {
                                if (result.BSSID.equals(wifiManager.getConnectionInfo().getBSSID())) {
                                    cap = result.capabilities;
                                    freq = String.valueOf(result.frequency);
                                    break;
                                }
                            }
                            // Without scan data only SSID and level are refreshed; the needle and
                            // the address fields keep their last values.
                            if (scanResults == null || scanResults.isEmpty()) {
                                try {
                                    WifiInfo info = wifiManager.getConnectionInfo();
                                    rssiText.setText("SSID : " + info.getSSID());
                                    int signal = info.getRssi();
                                    levelText.setText(signal + " dBm");
                                } catch (Exception ex) {
                                }
                            } else {
                                WifiInfo info = wifiManager.getConnectionInfo();
                                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                                macText.setText(info.getMacAddress());
                                ipText.setText(IpAddressFormat.toDottedIp(info.getIpAddress()));
                                dhcpText.setText(IpAddressFormat.toDottedIp(dhcpInfo.serverAddress));
                                netmaskText.setText(IpAddressFormat.toDottedIp(dhcpInfo.netmask));
                                speedText.setText(info.getLinkSpeed() + " Mbps");
                                encryptText.setText(cap);
                                freqText.setText(freq);
                                int signal = info.getRssi();
                                rssiText.setText("SSID : " + info.getSSID());
                                rotateNeedle(signal);
                                levelText.setText(signal + " dBm");
                            }
                        }
                    });
                }
            }, 0, intervalMs);
        } catch (Exception ex) {
        }
    }
}
