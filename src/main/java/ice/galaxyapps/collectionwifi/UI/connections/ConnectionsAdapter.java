/*
 * Shows open network connections as rows and filters them by state. The constructor's list is the
 * adapter's backing list (entries), and a snapshot of it (allEntries) is what filterByState
 * rebuilds from. Rows are recycled with a ConnectionViewHolder on the tag, and for established
 * connections a row shows the verdict that BlacklistCheckTask writes into each Connection.
 */
package ice.galaxyapps.collectionwifi.UI.connections;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ice.galaxyapps.collectionwifi.R;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionsAdapter extends ArrayAdapter<ConnectionList.Connection> {

	private Context context;
	private LayoutInflater inflater;
	private List<ConnectionList.Connection> entries;
	private ArrayList<ConnectionList.Connection> allEntries;

	public ConnectionsAdapter(final Context context, final List<ConnectionList.Connection> list) {
		super(context, 0, list);
		this.context = context;
		entries = list;
		allEntries = new ArrayList<ConnectionList.Connection>();
		allEntries.addAll(entries);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * "ALL" restores every snapshot entry; any other value keeps only exact state matches, such as
	 * "ESTBLSH".
	 */
	public final void filterByState(final String state) {
		entries.clear();
		if (state.equals("ALL")) {
			entries.addAll(allEntries);
		} else {
			for (final ConnectionList.Connection connection : allEntries) {
				if (connection.state.equals(state)) {
					entries.add(connection);
				}
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public final View getView(final int position, View inflate, final ViewGroup viewGroup) {
		ConnectionViewHolder holder;

		// Views are inflated and looked up only when no recycled row is passed in.
		if (inflate == null) {
			inflate = inflater.inflate(R.layout.list_connecions_item,null);
			holder = new ConnectionViewHolder();
			holder.proto = inflate.findViewById(R.id.proto);
			holder.src = inflate.findViewById(R.id.src);
			holder.dest = inflate.findViewById(R.id.dest);
			holder.state = inflate.findViewById(R.id.state);
			holder.appIcon = inflate.findViewById(R.id.app);
			holder.blacklisted = inflate.findViewById(R.id.blacklisted);
			holder.blacklistIcon = inflate.findViewById(R.id.imageViewBlacklistState);
			inflate.setTag(holder);
		}else holder = (ConnectionViewHolder) inflate.getTag();

		holder.proto.setText(entries.get(position).proto);
		holder.src.setText("Source " + entries.get(position).srcAddress + ":" + entries.get(position).srcPort);
		holder.dest.setText("Destination " + entries.get(position).destAddress + ":" + entries.get(position).destPort);
		// Every branch sets the state text, verdict text and verdict icon, so a recycled row never
		// keeps values from its previous connection. A null verdict means the check has not
		// finished, and the row shows an hourglass.
		if (entries.get(position).state.equals("ESTBLSH")){
			holder.state.setText("Established");
			if (this.getItem(position).blacklisted == null) {
				holder.state.setText("Checking for blacklist...");
				holder.blacklisted.setText("");
				holder.blacklistIcon.setImageResource(R.drawable.hourglass);
			} else if (this.getItem(position).blacklisted) {
				holder.blacklisted.setText("IP is black listed!");
				holder.blacklistIcon.setImageResource(R.drawable.notsafe);
			} else{
				holder.blacklisted.setText("IP is safe!");
				holder.blacklistIcon.setImageResource(R.drawable.safe);
			}
		}else{
			holder.state.setText(entries.get(position).state);
			holder.blacklisted.setText("");
			holder.blacklistIcon.setImageResource(R.drawable.transparent);
		}

		int uid = Integer.parseInt(entries.get(position).uid);
		// Cleared first so that a recycled row shows no old icon when the lookup below fails.
		holder.appIcon.setImageDrawable(null);
		try {
			// Uses the first package for the uid. getPackagesForUid returns null for an unknown
			// uid, which ends in the NullPointerException caught below.
			String packageName = context.getPackageManager().getPackagesForUid(uid)[0];
			Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
			holder.appIcon.setImageDrawable(icon);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException f){
			f.printStackTrace();
		}
		return inflate;
	}
}
