/*
 * Holds the views of one scan-result row, so they are looked up once and then read back through
 * the row's tag.
 */
package ice.galaxyapps.collectionwifi.UI.apscan;

import android.widget.TextView;

import com.synetro.progressviews.LineProgressBar;

// Used only by ApScanAdapter.
public final class ApViewHolder {
	public TextView name;
	public TextView mac;
	public TextView channel;
	public TextView frequency;
	public TextView security;
	public TextView levelValue;
	public LineProgressBar levelBar;
}
