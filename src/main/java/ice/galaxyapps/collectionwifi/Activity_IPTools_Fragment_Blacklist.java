/*
 * A fragment that checks whether a host entered by the user is blacklisted. A click first shows a
 * pending status. It then runs one TaskPool task that fetches the host's report page from a scan
 * service with Jsoup and derives a verdict from the page title and first label. The verdict is
 * stored in the shared blacklisted field and then turned into status text and an image on the UI
 * thread.
 */
package ice.galaxyapps.collectionwifi;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.worker.Task;
import app.worker.TaskPool;
import org.jsoup.Jsoup;

import org.jsoup.nodes.Document;

public class Activity_IPTools_Fragment_Blacklist extends Fragment {

    private Context activity;

  

    private Button lookupButton;
    EditText hostInput;
    TextView statusText;
    ImageView statusImage;
	/** null while a lookup has no verdict, as when the service can't be reached. */
	Boolean blacklisted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.activity_iptools_fragment_blacklist,
            container, false);

        this.activity = getActivity();

        hostInput = (EditText)rootView.findViewById(R.id.Activity_Blacklist_TextBoxHost);

        lookupButton = (Button)rootView.findViewById(R.id.Activity_Blacklist_ButtonLookup);

			statusText = (TextView)rootView.findViewById(R.id.blacklisted);

        statusImage = (ImageView)rootView.findViewById(R.id.imageViewBlacklistState); 

        lookupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
							// The click arrives on the UI thread, so runOnUiThread runs this at
							// once and the hourglass shows before the lookup starts.
							getActivity().runOnUiThread(new Runnable() {
				  @Override
				  public final void run() {
				  statusText.setText("Checking for blacklist...");
				  statusImage.setImageResource(R.drawable.hourglass);
				  }
				  });
                final String host = hostInput.getText().toString();
                // Resetting to null means any path that sets no verdict, such as a label
                // mentioning neither phrase, ends as "check failed".
                blacklisted = null;

                TaskPool pool = new TaskPool();
                pool.submit(new Task() {
                    @Override
                    public final void execute() {
                        // An empty host skips the request and yields false, so the safe message is
                        // shown.
                        if (host.equals("")) {
									blacklisted = false;
									return;
								}
                        try {
                            Document doc = Jsoup
                                .connect("http://www.ipvoid.com/scan/" + host).userAgent("Mozilla").execute().parse();
                            String title = doc.title();
                            // For example, a title containing "Report not found" gives false, and
                            // the safe text and image are shown.
                            if (title.contains("Report not found")) {
												
                                blacklisted = false;
                            }
                            else {
                                // Only the first label is read, matched case-insensitively:
                                // "Possibly Safe" gives false and "BLACKLISTED" gives true. A page
                                // with no label makes get(0) throw, which the catch below turns
                                // into null.
                                String status = doc.select("label").get(0).text();
                                if (status.toLowerCase().contains("possibly safe")) {
												blacklisted = false;
											}
                                else if (status.toLowerCase().contains("blacklisted")) {
												
                                blacklisted = true;
											}
                                }
                           
                        }
                        catch (Exception ex) {
									blacklisted = null;
                         
                        }
                    }
                });
                pool.runAll();
                
                // The result is posted after runAll returns and maps null to failure, true to not
                // safe, and false to safe.
                getActivity().runOnUiThread(new Runnable() {
					  @Override
					  public final void run() {
						  if (blacklisted == null) {
							  statusText.setText("Blacklist check failed!");
							  statusImage.setImageResource(R.drawable.transparent);}
						  else if(blacklisted){
							  	statusText.setText(getString(R.string.connections_no_safe));
								statusImage.setImageResource(R.drawable.notsafe);}
							else {
							statusText.setText(getString(R.string.connections_safe));
							statusImage.setImageResource(R.drawable.safe);}
					  }
				  });
				  
           }
       });

       
        return rootView;
    }    
}
