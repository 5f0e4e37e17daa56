/*
 * Lists per-channel ratings, where each row shows a ChannelRatingItem's rating as stars, its
 * channel number and its access-point count.
 */
package ice.galaxyapps.collectionwifi.UI.channelrating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import ice.galaxyapps.collectionwifi.R;

import java.util.ArrayList;

public final class ChannelRatingAdapter extends ArrayAdapter<ChannelRatingItem> {

    private LayoutInflater inflater;

    public ChannelRatingAdapter(final Context context, final ArrayList<ChannelRatingItem> list) {
        super(context, 0, list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public final View getView(final int position, View view, final ViewGroup group) {
		// A fresh row is inflated for every position, and its three views are found and kept in a
		// ChannelRatingHolder on the row's tag.
		final View inflate = inflater.inflate(R.layout.activity_apgraph_fragment_channel_rating_item, null);
		ChannelRatingHolder tag;
		if (inflate.getTag() == null) {
			tag = new ChannelRatingHolder();
			tag.rating = (RatingBar)inflate.findViewById(R.id.channelRating);
			tag.channelNumber = (TextView)inflate.findViewById(R.id.channelNumber);
			tag.apCount = (TextView)inflate.findViewById(R.id.accessPointCount);
			inflate.setTag(tag);
		} else tag = (ChannelRatingHolder)inflate.getTag();
		tag.rating.setRating(this.getItem(position).rating);
		// Numbers go through String.valueOf because setText with an int would be read as a string
		// resource id.
		tag.channelNumber.setText(String.valueOf(this.getItem(position).channel));
		tag.apCount.setText(String.valueOf(this.getItem(position).accessPointCount));
		return inflate;
	}
}
