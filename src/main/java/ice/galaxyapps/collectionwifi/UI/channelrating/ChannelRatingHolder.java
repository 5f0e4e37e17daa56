/*
 * Keeps the three views of one channel-rating row for ChannelRatingAdapter.
 */
package ice.galaxyapps.collectionwifi.UI.channelrating;

import android.widget.RatingBar;
import android.widget.TextView;

public final class ChannelRatingHolder {
	public TextView apCount;
	public TextView channelNumber;
	public RatingBar rating;
}
