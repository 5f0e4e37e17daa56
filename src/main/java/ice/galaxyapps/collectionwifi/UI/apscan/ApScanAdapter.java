/*
 * Shows Wi-Fi scan results as list rows, optionally narrowed to one band. The constructor's list
 * becomes the adapter's backing list (allResults), and a copy taken at that moment
 * (originalResults) is what filterByBand rebuilds from. getView reads each row's ScanResult from
 * allResults by position.
 */
package ice.galaxyapps.collectionwifi.UI.apscan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synetro.progressviews.LineProgressBar;

import ice.galaxyapps.collectionwifi.network.WifiScanHelper.ChannelConverter;
import ice.galaxyapps.collectionwifi.settings.Settings;

import java.util.ArrayList;
import java.util.List;

public final class ApScanAdapter extends ArrayAdapter<ScanResult> {

    /**
     * Same list object as the ArrayAdapter's backing list, so clearing or adding to it here
     * changes what getCount and getView see.
     */
    public List<ScanResult> allResults;
    /**
     * Band currently shown, where 0 means no filter; any other value is compared with
     * ChannelConverter.getBand of each result's frequency.
     */
    public int bandFilter = 0;

    public List<ScanResult> originalResults;
    private LayoutInflater inflater;

    public ApScanAdapter(final Context context, final ArrayList<ScanResult> list) {
        super(context, 0, list);
        allResults = list;
        originalResults = new ArrayList<ScanResult>();
        originalResults.addAll(allResults);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rebuilds allResults from originalResults: 0 keeps every result, otherwise only results whose
     * frequency maps to the given band are kept; notifyDataSetChanged then redraws the list.
     */
    public final void filterByBand(final int bandFilter) {
        allResults.clear();
        this.bandFilter = bandFilter;

        if (bandFilter == 0) {
            allResults.addAll(originalResults);
        } else {
            for (ScanResult result : originalResults) {
                if (ChannelConverter.getBand(result.frequency) == bandFilter) {
                    allResults.add(result);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public final View getView(final int i, final View view, final ViewGroup viewGroup) {
        ApViewHolder holder;

        View inflate = inflater.inflate(ice.galaxyapps.collectionwifi.R.layout.list_apscan_item, null);

        if (inflate.getTag() == null) {
            holder = new ApViewHolder();

            holder.name = (TextView) inflate.findViewById(ice.galaxyapps.collectionwifi.R.id.apName);
            holder.mac = (TextView) inflate.findViewById(ice.galaxyapps.collectionwifi.R.id.apMac);
            holder.channel = (TextView) inflate.findViewById(ice.galaxyapps.collectionwifi.R.id.apChan);
            holder.frequency = (TextView) inflate.findViewById(ice.galaxyapps.collectionwifi.R.id.apFreq);
            holder.security = (TextView) inflate.findViewById(ice.galaxyapps.collectionwifi.R.id.apSec);
            holder.levelValue = (TextView) inflate.findViewById(ice.galaxyapps.collectionwifi.R.id.apLevV);
            holder.levelBar = (LineProgressBar) inflate.findViewById(ice.galaxyapps.collectionwifi.R.id.apLev);

            inflate.setTag(holder);
        } else {
            holder = (ApViewHolder) inflate.getTag();
        }

        // Every field is set on each call; frequency is the ScanResult value in MHz, and the
        // channel number is converted from it by ChannelConverter.
        holder.name.setText(allResults.get(i).SSID);
        holder.mac.setText("MAC {" + allResults.get(i).BSSID + "}");
        holder.security.setText(allResults.get(i).capabilities);
        holder.frequency.setText("Frequency : " + allResults.get(i).frequency + "");
        holder.channel.setText("Channel : " + ChannelConverter.getChannel(allResults.get(i).frequency));

        holder.levelBar.setLineOrientation(com.synetro.progressviews.layout.Orientation.HORIZONTAL);
        holder.levelBar.setLinearGradientProgress(true);
        holder.levelBar.setRoundEdgeProgress(true);

        // Maps the RSSI in dBm to the bar by adding 120, so -70 dBm gives 50; levels at or below
        // Settings.defaultSignal show an empty bar.
        holder.levelBar.setProgress(allResults.get(i).level <= Settings.defaultSignal ? 0 : allResults.get(i).level + 120);
        holder.levelValue.setText(allResults.get(i).level + "");

        return inflate;
    }
}
