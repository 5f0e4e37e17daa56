/*
 * Shows a per-channel rating list for the 2.4 GHz or 5 GHz band, refreshed by a Timer that
 * onCreateView starts and onDestroyView cancels. On each tick, the timer thread counts the latest
 * scan results on each channel of the selected band. It turns each channel's share of those access
 * points into a score out of 10, then posts one UI-thread runnable per channel that adds or edits
 * that channel's adapter row. The radio group sets selectedBand and clears the adapter, so the
 * next tick rebuilds the rows for the new band. Each clear, add and row edit here happens while
 * holding SyncLock.lock.
 */
package ice.galaxyapps.collectionwifi;

import android.app.Fragment;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ice.galaxyapps.collectionwifi.UI.channelrating.ChannelRatingAdapter;
import ice.galaxyapps.collectionwifi.UI.channelrating.ChannelRatingItem;
import ice.galaxyapps.collectionwifi.network.WifiScanHelper;
import ice.galaxyapps.collectionwifi.settings.SyncLock;

public class Activity_APGraph_Fragment_ChannelRating extends Fragment {
    /**
     * Period of the refresh timer; the first tick runs with no delay.
     */
    private final int refreshIntervalMs = 1000;
    private Timer timer;

    ListView ratingList;
    ChannelRatingAdapter adapter;
    private RadioGroup radioGroup;
    RadioButton option24Ghz;
    RadioButton option5Ghz;

    /**
     * Starts false, so the first tick always gets past the check below; every tick that gets past
     * the checks sets it to true.
     */
    boolean scanInProgress = false;
    /**
     * Band being rated, 2 or 5, compared with what getBand returns for each result; written by the
     * radio listener on the UI thread and read by the timer thread and the posted row updates.
     */
    int selectedBand = 2;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view that the ticks fill is gone; onCreateView starts a new timer for a new one.
        timer.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_apgraph_fragment_channel_rating, container, false);
        ratingList = (ListView) view.findViewById(R.id.channelRatingView);
        adapter = new ChannelRatingAdapter(view.getContext(), new ArrayList<>());
        ratingList.setAdapter(adapter);

        radioGroup = (RadioGroup) view.findViewById(R.id.Activity_APGraph_ChannelRating_RadioGroup);
        option24Ghz = (RadioButton) view.findViewById(R.id.Activity_APGraph_ChannelRating_Option_24Ghz);
        option5Ghz = (RadioButton) view.findViewById(R.id.Activity_APGraph_ChannelRating_Option_5Ghz);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing the rows keeps the old band's channels from lingering; the next tick,
                // at most refreshIntervalMs later, adds the rows for the newly selected band.
                if (option24Ghz.isChecked()) {
                    selectedBand = 2;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (SyncLock.lock) {
                                adapter.clear();
                            }
                        }
                    });

                } else if (option5Ghz.isChecked()) {
                    selectedBand = 5;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (SyncLock.lock) {
                                adapter.clear();
                            }
                        }
                    });
                }
            }
        });

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // A tick that fires while the fragment has no activity has nothing to post to,
                    // so it does nothing.
                    if (getActivity() == null) {
                        return;
                    }
                    // Once a tick has set scanInProgress, later ticks return early while
                    // Activity_APGraph.currentTab is not 3.
                    if (Activity_APGraph.currentTab != 3 && scanInProgress) {
                        return;
                    }

                    scanInProgress = true;

                    // The posted row updates take the same lock, so they wait until this whole
                    // scan has finished and released it.
                    synchronized (SyncLock.lock) {
                        try {
                            List<ScanResult> results = WifiScanHelper.ScanResultProvider.getScanResults();
                            // Insertion order keeps channels in the band's list order, and every
                            // channel starts at 0, so a channel with no access points still gets a
                            // row.
                            Map<Integer, Integer> channelAccessPoints = new LinkedHashMap<>(13);
                            int[] channels = new int[0];
                            // Rows of this band that land after a switch to the other are dropped.
                            final int tickBand = selectedBand;

                            // Any other selectedBand value leaves channels empty, so no rows are
                            // posted.
                            switch (selectedBand) {
                                case 2:
                                    channels = WifiScanHelper.ChannelConverter.channels24Ghz;
                                    break;
                                case 5:
                                    channels = WifiScanHelper.ChannelConverter.channels5Ghz;
                                    break;
                            }

                            for (int channel : channels) {
                                channelAccessPoints.put(channel, 0);
                            }

                            int totalApCount = 0;
                            for (ScanResult result : results) {
                                int band = WifiScanHelper.ChannelConverter.getBand(result.frequency);
                                // Results from the other band are skipped and do not count toward
                                // totalApCount.
                                if (band == selectedBand) {
                                    int channel = WifiScanHelper.ChannelConverter.getChannel(result.frequency);
                                    totalApCount++;
                                    int accessPoints = channelAccessPoints.get(channel) + 1;
                                    channelAccessPoints.put(channel, accessPoints);
                                }
                            }

                            for (int channel : channels) {
                                int accessPoints = channelAccessPoints.get(channel);
                                // share of the band's access points on this channel, in percent
                                float apSharePercent = 0.0f;
                                if (totalApCount != 0) {
                                    // Integer division truncates before the float add, so 1 of 3
                                    // access points gives 33, not 33.3.
                                    apSharePercent += accessPoints * 100 / totalApCount;
                                }
                                // Fewer access points means a higher score: 33 percent gives (100
                                // - 33) / 10 = 6.7 and an empty channel gives 10; with no access
                                // points in the band, every channel scores 10.
                                float ratingOf10 = (100.0f - apSharePercent) / 10.0f;
                                // One runnable per channel; each captures that channel's count and
                                // rating, so later ticks cannot change what it writes.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (SyncLock.lock) {
                                            if (tickBand != selectedBand) {
                                                return;
                                            }
                                            ChannelRatingItem item = new ChannelRatingItem(ratingOf10, channel, accessPoints);
                                            boolean changesFound = false;
                                            boolean itemFound = false;
                                            int count = adapter.getCount();
                                            // Rows are matched by channel number, and only the
                                            // first match is looked at.
                                            for (int i = 0; i < count; i++) {
                                                if (adapter.getItem(i).channel != item.channel) {
                                                    continue;
                                                }
                                                itemFound = true;
                                                // The row changes when its rating or its count does,
                                                // for example 1 of 2 becoming 2 of 4.
                                                if (adapter.getItem(i).rating != item.rating
                                                        || adapter.getItem(i).accessPointCount != item.accessPointCount) {
                                                    adapter.getItem(i).rating = item.rating;
                                                    adapter.getItem(i).accessPointCount = item.accessPointCount;
                                                    changesFound = true;
                                                }
                                                break;
                                            }

                                            // A channel with no row yet is appended, so rows
                                            // appear in the order their updates run after a clear.
                                            if (!itemFound) {
                                                adapter.add(item);
                                                changesFound = true;
                                            }

                                            // invalidateViews redraws the visible rows, and it
                                            // runs only when a row was added or changed.
                                            if (changesFound) {
                                                ratingList.invalidateViews();
                                            }
                                        }
                                    }
                                });
                            }

                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception ex) {
                    return;
                }
            }
        }, 0, refreshIntervalMs);
        return view;
    }
}
