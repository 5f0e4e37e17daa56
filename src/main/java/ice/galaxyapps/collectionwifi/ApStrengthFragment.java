/*
 * Shows one access point's name, BSSID and a chart of its signal level, with the points built up
 * by repeated calls to addSample. newInstance stores the name, BSSID and colour as arguments that
 * onCreateView reads back. addSample should therefore only be called after the view exists; a
 * sample arriving earlier is dropped by its inner catch. Chart updates run on the UI thread while
 * holding SyncLock.lock.
 */
package ice.galaxyapps.collectionwifi;

import android.app.Fragment;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ice.galaxyapps.collectionwifi.network.WifiScanHelper.ScanResultProvider;
import ice.galaxyapps.collectionwifi.settings.SyncLock;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public final class ApStrengthFragment extends Fragment {

	/**
	 * Packs the values under the keys "n", "m" and "c", which onCreateView must read back; keeping
	 * them in the arguments Bundle lets the platform re-create the fragment with them.
	 */
	public static ApStrengthFragment newInstance(String name, String bssid,
			int color) {
		ApStrengthFragment fragment = new ApStrengthFragment();
		Bundle args = new Bundle();
		args.putString("n", name);
		args.putString("m", bssid);
		args.putInt("c", color);
		fragment.setArguments(args);
		return fragment;
	}

	private TextView nameText;
	private TextView bssidText;
	private TextView dbmText;
	private LineChartView chartView;
	private LineChartData chartData;
	private Line lineData;
	private String apName;
	private String bssid;
	private int color;

	/**
	 * Looks up this BSSID in the shared scan list and plots its level at x = sampleIndex. An
	 * access point missing from the list is plotted at -100 dBm, the chart's floor. A sampleIndex
	 * of 0 clears earlier points, starting a new run. A null list, or a detached fragment whose
	 * getActivity() is null, throws into the outer catch and no point is added.
	 */
	public final void addSample(final int sampleIndex) {
		try {
			int level = -100;
			List<ScanResult> scanResults = ScanResultProvider.getScanResults();

			for (ScanResult result : scanResults) {
				if (result.BSSID.equals(bssid)) {
					level = result.level;
					break;
				}
			}
			final int fixedLevel = level;
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Holding the shared lock keeps this change to the point list from overlapping
					// other code that synchronises on the same object.
					synchronized (SyncLock.lock) {
						try {
							dbmText.setText("dBm: " + String.valueOf(fixedLevel));
							if (sampleIndex == 0)
								lineData.getValues().clear();
							PointValue val = new PointValue(sampleIndex, fixedLevel);
							lineData.getValues().add(val);
							chartView.invalidate();
						} catch (Exception ex) {
						}

					}
				}
			});
		} catch (Exception ex) {
		}

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.activity_apgraph_fragment_ap_strength, container,
				false);
		apName = this.getArguments().getString("n");
		bssid = this.getArguments().getString("m");
		color = this.getArguments().getInt("c");
		nameText = (TextView) rootView.findViewById(R.id.textViewName);
		nameText.setTextColor(color);
		nameText.setText(apName);
		bssidText = (TextView) rootView.findViewById(R.id.textViewBSSID);
		bssidText.setText("BSSID: " + bssid);
		dbmText = (TextView) rootView.findViewById(R.id.textViewDBM);
		chartView = (LineChartView) rootView.findViewById(R.id.APStrengthChart);
		chartData = new LineChartData();
		lineData = new Line();
		Axis axisX = new Axis();
		Axis axisY = new Axis().setHasLines(true);
		axisX.setName("sec");
		axisY.setName("dBm");
		chartData.setAxisXBottom(axisX);
		chartData.setAxisYLeft(axisY);
		chartData.setBaseValue(Float.NEGATIVE_INFINITY);
		// Fixed window of x 0 to 59 and y -100 to 0 dBm with viewport calculation off, so the axes
		// do not rescale as points are added.
		Viewport mCurrentViewport = new Viewport(
				chartView.getMaximumViewport());
		mCurrentViewport.bottom = -100;
		mCurrentViewport.top = 0;
		mCurrentViewport.left = 0;
		mCurrentViewport.right = 60 - 1;
		chartView.setMaximumViewport(mCurrentViewport);
		chartView.setCurrentViewport(mCurrentViewport);
		chartView.setViewportCalculationEnabled(false);
		lineData.setColor(this.color);
		lineData.setShape(ValueShape.CIRCLE);
		lineData.setCubic(true);
		lineData.setFilled(true);
		lineData.setHasLabels(false);
		lineData.setHasPoints(true);
		chartData.getLines().add(this.lineData);
		chartView.setLineChartData(chartData);
		return rootView;
	}
}
