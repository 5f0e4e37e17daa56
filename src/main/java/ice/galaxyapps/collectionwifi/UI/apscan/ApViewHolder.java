package ice.galaxyapps.collectionwifi.UI.apscan;

import android.widget.TextView;

import com.synetro.progressviews.LineProgressBar;

// Sadece ApScanAdapter tarafından kullanılır.
public final class ApViewHolder {
	public TextView name;
	public TextView mac;
	public TextView channel;
	public TextView frequency;
	public TextView security;
	public TextView levelValue;
	public LineProgressBar levelBar;
}
