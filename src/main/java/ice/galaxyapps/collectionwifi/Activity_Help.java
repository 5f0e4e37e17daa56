/*
 * Shows a web page in a WebView chosen by two intent extras. "title" sets the app bar text, and a
 * missing or empty value falls back to the help string. "url" picks the page: missing or empty
 * loads the instructions page, and any other value except "speed" is loaded as given. "speed"
 * sends a Volley GET to a locator service, loads the "url" field of its JSON reply, and loads a
 * fixed speed test page if parsing or the request fails.
 */
package ice.galaxyapps.collectionwifi;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Help extends BaseActivity {

    public Activity_Help() {
        super("Help");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        final String title = getIntent().getStringExtra("title");
        // A title extra that is null or "" counts as absent.
        if (title == null || title.equals("")) {
            this.setupAppBar(getString(R.string.main_button_help));
        } else {
            this.setupAppBar(title);
        }

			try{
        final WebView view = (WebView) findViewById(R.id.Activity_Help_WebView);
        // The loaded pages may need JavaScript and the ability to open windows, and wide viewport
        // plus zoom controls let full-size pages be scaled to fit.
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().supportZoom();
        view.getSettings().setBuiltInZoomControls(true);

        final String url = getIntent().getStringExtra("url");
        if (url == null || url.equals("")) {
            view.loadUrl("http://www.wifi-app.example/instructions.html");
        }
        else if (url.equals("speed")) {
            // Ask the locator service for a speed test server, fall back to the local test page
            Request<JSONObject> request = new JsonObjectRequest(
                Request.Method.GET,
                "https://mlab-ns.appspot.com/ndt",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws JSONException when the reply has no "url" key,
                            // which sends control to the fallback page below.
                            String speedurl = response.getString("url");
                            Toast.makeText(Activity_Help.this, speedurl, Toast.LENGTH_SHORT).show();
                            // Volley delivers listener callbacks on the main thread, so the
                            // WebView can be loaded here directly.
                            view.loadUrl(speedurl);
                        }
                        catch (JSONException ex) {
                            ex.printStackTrace();
                            view.loadUrl("http://www.wifi-app.example/internet-speed-test.html");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        Log.d("xxxx", "bbbbbbb");
                        // A network or HTTP failure ends on the same fallback page as a malformed
                        // reply.
                        view.loadUrl("http://www.wifi-app.example/internet-speed-test.html");
                    }
                }
            );
            request.setShouldCache(true);
            // A new request queue is created on each speed lookup and handed this single request.
            Volley.newRequestQueue(this).add(request);
        }
        else {
            view.loadUrl(url);
        }
			}catch(Exception e){}
    }
}
