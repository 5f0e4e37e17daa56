package ice.galaxyapps.collectionwifi;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list of its own and never adds their indicators
 * to the TabWidget, so the screens' tab styling finds no current tab view. These empty shadows,
 * named in robolectric.properties, let the platform's TabHost run as it does on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/**
	 * TabSpec gets an empty shadow as well, so tabs are built by the platform classes the TabHost
	 * expects.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
