/*
 * Keeps the text and image views of one connection row, so ConnectionsAdapter can refill a
 * recycled row.
 */
package ice.galaxyapps.collectionwifi.UI.connections;

import android.widget.ImageView;
import android.widget.TextView;

public final class ConnectionViewHolder {
	public TextView proto;
	public TextView src;
	public TextView dest;
	public TextView state;
	public TextView blacklisted;
	public ImageView appIcon;
	public ImageView blacklistIcon;
}
