/*
 * Loads a WHOIS lookup page for the "ip" intent extra into a WebView, ignoring any setup
 * exception.
 */
package ice.galaxyapps.collectionwifi;

import android.os.Bundle;
import android.webkit.WebView;

public class Activity_WhoIs extends BaseActivity
{
	public Activity_WhoIs () {
		super("Who Is");
	}
	
	public void onCreate(Bundle savedInstanceState) {
		
		try{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_whois);

		final String ip = getIntent().getStringExtra("ip");
		// A missing extra puts the text "null" into the URL.
		final String URL = "http://www.whatismyipaddress.com/ip/" + ip;
		((WebView) findViewById(R.id.Activity_WhoIs_WebView)).loadUrl(URL);
		}
		catch (Exception e)
		{
			String message = e.getMessage();
		}
	}
}
