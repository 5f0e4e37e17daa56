/*
 * Hosts six tool tabs (port scan, DNS lookup, who-is, blacklist, trace and ping) in a TabHost.
 * Each tab pairs a tag and a localized label with a content view already present in the layout.
 * The tab titles are coloured so that the selected title is white and the others use
 * Settings.defaultColor. That colouring runs once after all tabs are added and again from the
 * change listener on every switch.
 */
package ice.galaxyapps.collectionwifi;

import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import ice.galaxyapps.collectionwifi.settings.Settings;

public class Activity_IPTools extends BaseActivity {

    TabHost tabHost;

    public Activity_IPTools() {
        super("IP Tools");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iptools);
			try{
			// Keeps the soft keyboard hidden when the screen opens, even though the tabs hold text
			// inputs. Any exception from this call is ignored, so it never stops the rest of
			// onCreate.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);}catch(Exception e){
			
			}

        setupAppBar(getString(R.string.main_button_IP_Tools));

        tabHost = (TabHost)findViewById(R.id.Activity_IPTools_TabHost);

        // On each switch, every title is first reset to the default colour and then only the
        // current one is made white. This way the previously selected tab loses its highlight.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public final void onTabChanged(String s) {
                //Style the tab bar
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    TextView tv = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    tv.setTextColor(Settings.defaultColor);
                }
                TextView tv = (TextView)tabHost.getCurrentTabView().findViewById(android.R.id.title);
                tv.setTextColor(Color.WHITE);
            }
        });

        // A TabHost found through findViewById must have setup() called before addTab, or adding
        // tabs fails.
        tabHost.setup();

        // The tag string identifies the tab in onTabChanged, and setContent names the layout child
        // shown while this tab is selected.
        TabHost.TabSpec spec1 = tabHost.newTabSpec("PORT SCAN");
        spec1.setContent(R.id.Activity_IPToolsTab1);
        spec1.setIndicator(getString(R.string.IP_Tools_Tab_Port_Scanner));
        tabHost.addTab(spec1);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("DNS LOOKUP");
        spec2.setContent(R.id.Activity_IPToolsTab2);
        spec2.setIndicator(getString(R.string.IP_Tools_Tab_DNS_LookUp));
        tabHost.addTab(spec2);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("WHO IS");
        spec3.setContent(R.id.Activity_IPToolsTab3);
        spec3.setIndicator(getString(R.string.IP_Tools_Tab_Who_Is));
        tabHost.addTab(spec3);

        TabHost.TabSpec spec4 = tabHost.newTabSpec("BLACKLIST");
        spec4.setContent(R.id.Activity_IPToolsTab4);
        spec4.setIndicator(getString(R.string.IP_Tools_Tab_Blcklist));
        tabHost.addTab(spec4);

        TabHost.TabSpec spec5 = tabHost.newTabSpec("TRACE");
        spec5.setContent(R.id.Activity_IPToolsTab5);
        spec5.setIndicator(getString(R.string.IP_Tools_Tab_Trace));
        tabHost.addTab(spec5);

        TabHost.TabSpec spec6 = tabHost.newTabSpec("PING");
        spec6.setContent(R.id.Activity_IPToolsTab6);
        spec6.setIndicator(getString(R.string.IP_Tools_Tab_Ping));
        tabHost.addTab(spec6);

        //Style the tab bar
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Settings.defaultColor);
        }
        TextView tv = (TextView)tabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(Color.WHITE);
    }
}
