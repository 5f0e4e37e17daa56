/*
 * Lists network connections in a ListView and lets a radio group narrow the rows by connection
 * state, starting with the established filter. The connection list is loaded once in onCreate and
 * shared by the adapter and a one-shot timer task. Half a second after creation, that task submits
 * a blacklist check for each connection to a worker pool, runs them, and then posts a view refresh
 * to the UI thread so rows redraw with the results.
 */
package ice.galaxyapps.collectionwifi;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.worker.TaskPool;
import ice.galaxyapps.collectionwifi.UI.connections.BlacklistCheckTask;
import ice.galaxyapps.collectionwifi.UI.connections.ConnectionList;
import ice.galaxyapps.collectionwifi.UI.connections.ConnectionsAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_Connections extends BaseActivity {

    ArrayList<ConnectionList.Connection> connections;

    ListView connectionList;
  ConnectionsAdapter adapter;


    public Activity_Connections() {
        super("Connections");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connections);

        setupAppBar(getString(R.string.main_button_Connections));

        connectionList = (ListView)findViewById(R.id.listConnect);

			connections = new ConnectionList().getConnections();
        adapter = new ConnectionsAdapter(this, connections);
			connectionList.setAdapter(adapter);

        connectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			
            }
        });
		
		
	final RadioGroup group = (RadioGroup) findViewById(R.id.rGroup);
	final RadioButton listen = (RadioButton) findViewById(R.id.listen);
	final RadioButton established = (RadioButton) findViewById(R.id.estab);
        
			
    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
     public void onCheckedChanged(RadioGroup group, int checkedId){
			// The branch reads the buttons' checked state rather than checkedId. Any other checked
			// button, or none, falls through to "ALL".
			if(established.isChecked()){
				adapter.filterByState("ESTBLSH");
			}
			else if(listen.isChecked()){
										
				adapter.filterByState("LISTEN");
			}
			
			else{
				adapter.filterByState("ALL");
				
			}
     }   
    });

        // Timer.schedule with only a delay runs the task once, 500 ms later, on the timer's own
        // background thread.
        final Timer refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public final void run() {
                TaskPool pool = new TaskPool();
                // This walks the full list loaded above, not the filtered view, so every
                // connection gets one check task.
                for (final ConnectionList.Connection conn : connections) {
                    pool.submit(new BlacklistCheckTask(adapter, conn));
                }
                pool.runAll();

                // The timer thread may not touch views, so the redraw is posted to the UI thread
                // once runAll returns.
                Activity_Connections.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        connectionList.invalidateViews();
                    }
                });
            }
        }, 500);
		
		
		
// The filter is set on the adapter directly, so the radio group's checked button is not changed by
// this call.
adapter.filterByState("ESTBLSH");
		
		}

  
		

	}
