/*
 * Opens the network gateway's web admin page in a WebView with JavaScript enabled. HTTP
 * authentication challenges from that page are answered through a dialog whose user and password
 * fields go to the WebView's auth handler. A button opens the help activity on a page about
 * finding the router password. An exception during setup is swallowed, leaving the layout without
 * the page.
 */
package ice.galaxyapps.collectionwifi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import ice.galaxyapps.collectionwifi.network.NetworkUtils;

public class Activity_RouterLogin extends BaseActivity
{
	public Activity_RouterLogin() {
		super("Router Login");
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routerlogin);

		try
		{			
			setupAppBar("Router Login");

			WebView w = (WebView) findViewById(R.id.routerWebView);
			String host = NetworkUtils.getGatewayAddress(this);

			w.getSettings().setJavaScriptEnabled(true);
			w.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// Set before loadUrl so the first page's auth challenge reaches
			// onReceivedHttpAuthRequest.
			w.setWebViewClient(new AuthWebViewClient());
			w.loadUrl("http://" + host);
			
			final Button button = (Button) findViewById(R.id.getPassword);
			button.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	launchActivityWithExtras(Activity_Help.class, "http://www.routerguide.example/find-your-password.html", "Get Your Password");
			    }
			});
		} catch (Exception ex) { }
	}
	
	/**
	 * Keeps navigation inside this WebView and supplies credentials when the server asks for HTTP
	 * auth.
	 */
	private final class AuthWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// False lets the WebView load each URL itself instead of handing it to another app.
			return false;
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
		    try
			{
		    	final View dialogView = LayoutInflater.from(Activity_RouterLogin.this).inflate(R.layout.javascript_prompt_dialog, null);
		    	
			    // The dialog is titled with the challenging host; Cancel calls handler.cancel so
			    // the request does not stay pending.
			    new AlertDialog.Builder(Activity_RouterLogin.this)
		        .setTitle(host)
		        .setView(dialogView)
		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int whichButton) {
		            	  String user = ((EditText) dialogView.findViewById(R.id.prompt_user)).getText().toString();
		            	  String pass =  ((EditText) dialogView.findViewById(R.id.prompt_pass)).getText().toString();
		            	  // Empty fields are sent as empty strings, not skipped.
		            	  handler.proceed(user, pass);
		              }
		            })
		        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int whichButton) {
		                    handler.cancel();
		              }
		            })
		        .show();
			} catch (Exception ex){ }
		}
	}
}
