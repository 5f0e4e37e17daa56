package ice.galaxyapps.collectionwifi.UI.NetworkScan;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a row's views, found once when the row is inflated and stored as its tag, so getView on a
 * recycled row reuses them instead of searching again.
 */
public final class NetworkScanViewHolder {
		public ImageView deviceImage;
		public TextView ipText;
		public TextView macText;
		public TextView nameText;
		public Button trustButton;	
		public Button editButton;
		public Button blockButton;
		public Button pingButton;		
		public Button portsButton;
		
		
}
