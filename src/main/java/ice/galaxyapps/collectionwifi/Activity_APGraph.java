/*
 * Shows live Wi-Fi access point data in three tabs: a line chart where each access point is drawn
 * as a peak over its channel, and a stack of per-access-point ApStrengthFragment views. onCreate
 * builds the tabs, chart axes and band radio groups, then starts a Timer that fires once a second
 * on its own thread. Each tick copies the provider's scan results and gives any new BSSID a color.
 * It then updates the chart lines while tab 1 is showing, and adds, samples and removes strength
 * fragments for the selected band. The maps, scanResults and chartData are touched under
 * SyncLock.lock, and chart and fragment changes are posted to the UI thread with runOnUiThread.
 */
package ice.galaxyapps.collectionwifi;

import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ice.galaxyapps.collectionwifi.network.WifiScanHelper.ChannelConverter;
import ice.galaxyapps.collectionwifi.network.WifiScanHelper.ScanResultProvider;
import ice.galaxyapps.collectionwifi.settings.Settings;
import ice.galaxyapps.collectionwifi.settings.SyncLock;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

public class Activity_APGraph extends BaseActivity {
    public Activity_APGraph() {
        super("AP Graph");
    }

    private TabHost tabHost;

    /**
     * Replaced by a fresh copy on every tick, so the loops within one tick never see the
     * provider's list change under them.
     */
    ArrayList<ScanResult> scanResults;

    /**
     * Keyed by BSSID and holding only lines for access points seen in channelBand; entries leave
     * the map on the UI thread once their access point goes stale.
     */
    HashMap<String, Line> apLines;
    /**
     * A color is chosen once per BSSID and no entry is ever removed, so an access point keeps its
     * color across band switches and after it disappears and returns.
     */
    HashMap<String, Integer> apColors;
    /**
     * Keyed by BSSID; holds the strength fragments for access points in strengthBand.
     */
    HashMap<String, ApStrengthFragment> apFragments;
    LineChartView chartView;
    Viewport viewport;
    LineChartData chartData;

    /**
     * Holds the parsed tag of the selected tab; the start value 1 matches the first tab added.
     * Being static, it is shared by every instance of the activity.
     */
    static public int currentTab = 1;

    /**
     * The tab tags "1", "2" and "3" must stay numeric, because onTabChanged parses them into
     * currentTab and the timer compares that value with 1.
     */
    private void setupTabs()
    {
        tabHost = findViewById(R.id.tabHost);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Integer.parseInt would throw NumberFormatException if a tab were given a
                // non-numeric tag.
                currentTab = Integer.parseInt(tabId);
                // Every title is reset to the default color first, so only the selected tab's
                // title ends up white.
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    tv.setTextColor(Settings.defaultColor);
                }
                TextView tv = tabHost.getCurrentTabView().findViewById(android.R.id.title);
                tv.setTextColor(Color.WHITE);
            }
        });

        // A TabHost obtained with findViewById must have setup() called before any addTab, or
        // adding tabs fails.
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("1");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator("CHANNEL");
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("2");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator("STRENGTH");
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("3");
        tabSpec.setContent(R.id.tab3);
        tabSpec.setIndicator("CHANNEL RATING");
        tabHost.addTab(tabSpec);

        // Applies the same title coloring as the listener to the tab that is current once all
        // three tabs exist.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Settings.defaultColor);
        }
        TextView tv = tabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(Color.WHITE);
    }

    /**
     * Counts timer ticks and is passed to addSample. At the start of each tick it wraps to 0 once
     * it exceeds 60, so the samples run 0 through 60. A change of strength band also resets it to
     * 0.
     */
    int tick = 0;

    /**
     * Band values are 2 or 5 and are compared with ChannelConverter.getBand(frequency); both start
     * at 2, so both tabs start on 2.4 GHz.
     */
    int channelBand = 2;
    int strengthBand = 2;

    RadioButton channel24Button;
    RadioButton channel5Button;
    private RadioGroup channelGroup;

    RadioButton strength24Button;
    RadioButton strength5Button;
    private RadioGroup strengthGroup;

    LinearLayout apStrengthLayout;

    private Timer refreshTimer;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try
        {
            // Stopping the timer here ends the once-a-second posts to the UI thread while the
            // activity is closing.
            refreshTimer.cancel();
        }
        catch (Exception e)
        {
        }

        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // However the screen is left, the refresh task stops with it.
        try
        {
            refreshTimer.cancel();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        // The layout must be set before any findViewById call below, including the ones in
        // setupTabs.
        setContentView(R.layout.activity_apgraph);

        // The collections are created before the timer is scheduled, because its first tick runs
        // at once and reads them.
        scanResults = new ArrayList<>();
        apLines = new HashMap<>();
        apColors = new HashMap<>();
        apFragments = new HashMap<>();

        setupAppBar(this.getString(R.string.main_button_AP_Graph));
        setupTabs();

        chartView = findViewById(R.id.Activity_ApGraph_ChartChannel);
        chartData = new LineChartData();

        //Create chart axis
        Axis channelAxis = new Axis();
        Axis strengthAxis = new Axis().setHasLines(true);
        channelAxis.setName("WiFi Channels");
        strengthAxis.setName("Signal Strength (dBm)");
        chartData.setAxisXBottom(channelAxis);
        chartData.setAxisYLeft(strengthAxis);
        // Filled lines are shaded from the line down to this base value, so negative infinity lets
        // the fill reach the bottom of whatever viewport is shown.
        chartData.setBaseValue(Float.NEGATIVE_INFINITY);

        // The y range covers -100 to 0 dBm. The x range -2 to 16 fits 2.4 GHz channels 1 to 14
        // with the two-channel feet of each peak: channel 1 spans -1 to 3 and channel 14 spans 12
        // to 16.
        viewport = new Viewport(chartView.getMaximumViewport());
        viewport.bottom = -100;
        viewport.top = 0;
        viewport.left = -2;
        viewport.right = 16;
        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);
        // With calculation off, the chart keeps this fixed window instead of rescaling to the data
        // each time the lines change.
        chartView.setViewportCalculationEnabled(false);
        // This one chartData object is kept and changed in place afterwards; lines are added to
        // and removed from its list.
        chartView.setLineChartData(chartData);

        apStrengthLayout = findViewById(R.id.LinearLayoutAPStrength);
        strengthGroup = findViewById(R.id.Activity_APGraph_Strength_RadioGroup);
        strength24Button = findViewById(R.id.Activity_APGraph_Strength_Option_24Ghz);
        strength5Button = findViewById(R.id.Activity_APGraph_Strength_Option_5Ghz);
        // A band change resets tick so samples restart from 0. Fragments for the old band are not
        // removed here; the next tick finds them stale and removes them.
        strengthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (strength24Button.isChecked())
                {
                    strengthBand = 2;
                    tick = 0;
                }
                else if (strength5Button.isChecked())
                {
                    strengthBand = 5;
                    tick = 0;
                }
            }
        });

        channelGroup = findViewById(R.id.Activity_APGraph_Channel_RadioGroup);
        channel24Button = findViewById(R.id.Activity_APGraph_Channel_Option_24Ghz);
        channel5Button = findViewById(R.id.Activity_APGraph_Channel_Option_5Ghz);
        channelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Only the band and viewport change here. Lines from the old band are dropped by
                // the next tick's stale check while tab 1 is shown.
                if (channel24Button.isChecked())
                {
                    channelBand = 2;

                    // The listener already runs on the UI thread, so runOnUiThread executes this
                    // at once rather than queueing it.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            synchronized (SyncLock.lock)
                            {
                                viewport = new Viewport(chartView.getMaximumViewport());
                                viewport.bottom = -100;
                                viewport.top = 0;
                                viewport.left = -2;
                                viewport.right = 16;
                                chartView.setMaximumViewport(viewport);
                                chartView.setCurrentViewport(viewport);
                                chartView.setViewportCalculationEnabled(false);
                            }
                        }
                    });
                }
                else if (channel5Button.isChecked())
                {
                    channelBand = 5;

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            synchronized (SyncLock.lock)
                            {
                                viewport = new Viewport(chartView.getMaximumViewport());
                                viewport.bottom = -100;
                                viewport.top = 0;
                                // The 5 GHz window 34 to 167 fits channels 36 to 165 with their
                                // feet: 36 - 2 = 34 and 165 + 2 = 167.
                                viewport.left = 34;
                                viewport.right = 167;
                                chartView.setMaximumViewport(viewport);
                                chartView.setCurrentViewport(viewport);
                                chartView.setViewportCalculationEnabled(false);
                            }
                        }
                    });
                }
            }
        });

        // The first run has no delay and later runs come every 1000 ms on the Timer's background
        // thread, which is why view and fragment changes below are posted to the UI thread.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                synchronized (SyncLock.lock) {
                    //Scan results
                    try
                    {
                        // If reading the results throws, the list is emptied. That tick then finds
                        // every line and fragment stale and removes them all.
                        scanResults = new ArrayList<>(ScanResultProvider.getScanResults());

                        for (ScanResult result : scanResults) {
                            // A color is picked only the first time a BSSID is seen, whatever its
                            // band.
                            if (!apColors.containsKey(result.BSSID)) {
                                apColors.put(result.BSSID, ChartUtils.pickColor());
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        scanResults = new ArrayList<>();
                    }
                }

                //Rendering process
                if (tick > 60)
                    tick = 0;

                synchronized (SyncLock.lock)
                {
                    try
                    {
                        //Channel chart
                        synchronized (SyncLock.lock)
                        {
                            // Lines are updated and pruned only while tab 1 is selected; on the
                            // other tabs the chart keeps its last values.
                            if (currentTab == 1)
                            {
                                for(ScanResult result : scanResults)
                                {
                                    // Results outside the selected channel band get no line this
                                    // tick, and the stale check below drops any line they already
                                    // had.
                                    if (ChannelConverter.getBand(result.frequency) == channelBand)
                                    {
                                        String bssid = result.BSSID;
                                        int channel = ChannelConverter.getChannel(result.frequency);
                                        int strength = result.level;

                                        Line line;
                                        if (apLines.containsKey(bssid))
                                        {
                                            line = apLines.get(bssid);
                                        } else {
                                            // A Line is created and attached to the chart data,
                                            // on the UI thread that draws it, only the first time
                                            // its BSSID appears. Later ticks replace just its
                                            // points.
                                            line = new Line();
                                            apLines.put(bssid, line);
                                            line.setColor(apColors.get(bssid));
                                            line.setShape(ValueShape.CIRCLE);
                                            line.setCubic(true);
                                            line.setFilled(true);
                                            line.setHasLabels(true);
                                            line.setHasPoints(true);
                                            final Line added = line;
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    synchronized (SyncLock.lock)
                                                    {
                                                        chartData.getLines().add(added);
                                                    }
                                                }
                                            });
                                        }

                                        // Each access point becomes a three-point peak. For
                                        // example, channel 6 at -55 dBm gives (4, -100), (6, -55)
                                        // and (8, -100), and only the top point carries the SSID
                                        // and channel label. The += in the third point changes
                                        // only the local copy, after the label has been built.
                                        String label = result.SSID + "(" + channel + ")";
                                        List<PointValue> values = new ArrayList<>();
                                        values.add(new PointValue(channel - 2, -100).setLabel(""));
                                        values.add(new PointValue(channel, strength).setLabel(label));
                                        values.add(new PointValue(channel += 2, -100).setLabel(""));
                                        line.setValues(values);
                                    }
                                }

                                // Collects lines whose BSSID has no result in the current channel
                                // band. The actual removal is posted to the UI thread so the map
                                // and the chart's line list change together there.
                                final ArrayList<String> staleLines = new ArrayList<>();
                                for (String apKey : apLines.keySet())
                                {
                                    boolean found = false;
                                    for(ScanResult result : scanResults)
                                    {
                                        if (result.BSSID.equals(apKey))
                                        {
                                            if (ChannelConverter.getBand(result.frequency) == channelBand)
                                            {
                                                found = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (!found)
                                        staleLines.add(apKey);
                                }

                                // This is posted after any add posted earlier in the same tick, so
                                // a line is always added to the chart before it can be removed.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        synchronized (SyncLock.lock)
                                        {
                                            try
                                            {
                                                for (String key : staleLines)
                                                {
                                                    try
                                                    {
                                                        Line line = apLines.get(key);
                                                        // The line is taken out of the chart's list before
                                                        // its map entry is dropped, so no line stays drawn
                                                        // without a map entry pointing to it.
                                                        chartData.getLines().remove(line);
                                                        apLines.remove(key);
                                                    }
                                                    catch (Exception eValue) {}
                                                }

                                                // Giving the view the same data object again makes
                                                // it pick up the lines changed this tick.
                                                chartView.setLineChartData(chartData);
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        //Strength chart
                        synchronized (SyncLock.lock)
                        {
                            // Every BSSID in scanResults received a color in the first block, or
                            // the list was emptied there, so the color lookup below finds a value.
                            for(ScanResult result : scanResults) {
                                String SSID = result.SSID;
                                String BSSID = result.BSSID;
                                int color = apColors.get(BSSID);
                                // The tag is "APStrength" followed by the BSSID with its colons
                                // removed and in lower case.
                                final String tag = "APStrength" + BSSID.replace(":", "").toLowerCase();

                                // A fragment is created only for a new BSSID whose result is in
                                // the selected strength band.
                                if (!apFragments.containsKey(BSSID)) {
                                    if (ChannelConverter.getBand(result.frequency) == strengthBand)
                                    {
                                        final ApStrengthFragment fragment = ApStrengthFragment.newInstance(SSID, BSSID, color);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getFragmentManager().beginTransaction().add(apStrengthLayout.getId(), fragment, tag).commitAllowingStateLoss();
                                            }
                                        });
                                        // The fragment is recorded in the map right away on the
                                        // timer thread, before the posted transaction runs, so the
                                        // next tick does not add a second one for the same BSSID.
                                        apFragments.put(BSSID, fragment);
                                    }
                                }
                            }

                            // Every tracked fragment gets the current tick, including fragments
                            // that are about to be found stale in this same tick.
                            for (String bssid : apFragments.keySet())
                            {
                                if (apFragments.containsKey(bssid))
                                    apFragments.get(bssid).addSample(tick);
                            }
                        }

                        // Unlike the chart, fragment pruning runs on every tab, so the strength
                        // list stays current even while it is hidden.
                        final ArrayList<String> staleFragments = new ArrayList<>();
                        for (String apKey : apFragments.keySet())
                        {
                            boolean found = false;
                            for(ScanResult result : scanResults)
                            {
                                if (result.BSSID.equals(apKey))
                                {
                                    if (ChannelConverter.getBand(result.frequency) == strengthBand)
                                    {
                                        found = true;
                                        break;
                                    }
                                }
                            }

                            if (!found)
                                staleFragments.add(apKey);
                        }

                        for (String bssid : staleFragments)
                        {
                            if (apFragments.containsKey(bssid))
                            {
                                final ApStrengthFragment fragment = apFragments.get(bssid);
                                // The remove transaction is posted to the UI thread. The map entry
                                // is dropped at once, so if the access point reappears it gets a
                                // new fragment.
                                runOnUiThread(new Runnable()
                                {
                                    @Override public void run()
                                    {
                                        try {
                                            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                                        }
                                        catch (Exception ex){}
                                    }
                                });

                                try{
                                    apFragments.remove(bssid);
                                }
                                catch (Exception e){}
                            }
                        }
                    }
                    catch(Exception e){
                    }
                }

                // Incremented after rendering, so the first sample of a cycle is 0.
                tick++;
            }
        }, 0, 1000);

        // Gives the tab host focus after the rest of the screen has been set up.
        tabHost.requestFocus();
    }
}
