/*
 * Displays one route hop, with its TTL, round-trip time and host, from values that newInstance
 * stores as fragment arguments and onCreateView reads back.
 */
package ice.galaxyapps.collectionwifi;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TraceHopFragment extends Fragment {
    /**
     * Stores the hop under the keys "t", "p" and "h"; onCreateView must read the same keys.
     */
    public static TraceHopFragment newInstance(int ttl, double ping, String host)
    {
        TraceHopFragment fragment = new TraceHopFragment();
        Bundle args = new Bundle();
        args.putInt("t", ttl);
        args.putDouble("p", ping);
        args.putString("h", host);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_activity_trace_hop, container, false);
        int ttl = getArguments().getInt("t");
        double ping = getArguments().getDouble("p");
        String host = getArguments().getString("h");
        TextView ttlText = (TextView) rootView.findViewById(R.id.Fragment_Activity_Trace_Hop_TextViewTTL);
        ttlText.setText(String.valueOf(ttl));
        TextView pingText = (TextView) rootView.findViewById(R.id.Fragment_Activity_Trace_Hop_TextViewPing);
        // Two decimals in the default locale, e.g. 12.3456 becomes "12.35ms"; some locales print a
        // comma as the separator.
        pingText.setText(String.format("%.2f", ping) + "ms");
        TextView hostText = (TextView) rootView.findViewById(R.id.Fragment_Activity_Trace_Hop_TextViewHost);
        hostText.setText(host);
        return rootView;
    }
}
