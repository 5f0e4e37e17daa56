/*
 * Pings a typed host up to ten times, one packet per call, and shows the running average, minimum,
 * maximum, sent count and loss percentage. The button toggles a run: starting sets running and
 * launches a worker thread, stopping clears running and interrupts that worker. The worker calls
 * runPing, which executes the system ping binary, then parses the reply time and posts each update
 * to the UI thread. Both threads read and write running and worker, and the worker checks it is
 * still the current worker so a thread from an earlier run stops once a newer one has started.
 */
package ice.galaxyapps.collectionwifi;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ice.galaxyapps.collectionwifi.settings.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Activity_IPTools_Fragment_Ping extends Fragment {

    volatile boolean running = false;
    EditText hostInput;
    Button startButton;
    TextView averageView;
    TextView minimumView;
    TextView maximumView;
    TextView packetsSentView;
    TextView packetsLossView;
    volatile Thread worker;
    ProgressBar progressBar;
    Activity activity;

    /**
     * Hides the spinner; it touches a view, so each caller runs it on the UI thread.
     */
    public final void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v_fragment= inflater.inflate(R.layout.activity_iptools_fragment_ping, container, false);

        activity = getActivity();
        progressBar=(ProgressBar)v_fragment.findViewById(R.id.progressBarPing);
        // The MULTIPLY filter tints the indeterminate spinner with Settings.defaultColor.
        progressBar.getIndeterminateDrawable().setColorFilter(Settings.defaultColor, PorterDuff.Mode.MULTIPLY);
        ProgressDialog progressDialog=new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        startButton = (Button)v_fragment.findViewById(R.id.btn_start);
        hostInput = (EditText)v_fragment.findViewById(R.id.host);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button starts and stops: while no run is active a click starts one,
                // otherwise it stops the active run.
                if (running == false) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startButton.setText("STOP");
                            hostInput.setEnabled(false);
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setIndeterminate(true);
                        }
                    });
                    // The host is read on the UI thread before the worker starts, so later edits
                    // to the field do not affect this run.
                    final String host = hostInput.getText().toString();
                    worker = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Statistics are local to the worker, so each run starts from zero;
                            // minimum begins high so the first reply replaces it.
                            float average = 0;
                            float minimum = 9999999;
                            float maximum = 0;
                            int packetsSent = 0;
                            int packetsLost = 0;
                            float packetsLoss = 0;
                            float total = 0;
                            // The loop ends after 10 pings, as soon as running is cleared or once a
                            // newer run has started.
                            while (running && worker == Thread.currentThread() && packetsSent < 10) {
                                String output = runPing(host);
                                packetsSent++;
                                // 99999 marks no reply; it stays when the output has no time=
                                // token, e.g. an empty string from runPing.
                                float time = 99999;
                                if (output.contains("time=")) {
                                    // Splitting on spaces finds the token time=12.3 in a reply
                                    // line such as ... ttl=57 time=12.3 ms, giving 12.3.
                                    String[] tokens = output.split(" ");
                                    for (String s : tokens) {
                                        if (s.startsWith("time=")) {
                                            s = s.replace("time=", "");
                                            time = Float.parseFloat(s);
                                            break;
                                        }
                                    }
                                }
                                // runPing returns an ERROR: text when ping cannot be started,
                                // which ends the run; any other output counts as a reply or a
                                // loss.
                                if (!output.contains("ERROR:")) {
                                    if (time > 99998) {
                                        packetsLost++;
                                        // Integer division happens before the float assignment: 1
                                        // lost of 3 sent gives 100 / 3 = 33, shown as 33.00.
                                        packetsLoss = (packetsLost * 100) / packetsSent;
                                    } else {
                                        total = total + time;
                                        // The average divides only by replies: times 10 and 20
                                        // with one loss give sent 3, lost 1, average 30 / 2 = 15.
                                        average = total / (packetsSent - packetsLost);
                                        minimum = Math.min(minimum, time);
                                        maximum = Math.max(maximum, time);
                                    }
                                    // Copies into final locals because the anonymous Runnable can
                                    // only capture effectively final values, and the counters keep
                                    // changing.
                                    final float finalAverage = average;
                                    final float finalMinimum = minimum;
                                    final float finalMaximum = maximum;
                                    final int finalPacketsSent = packetsSent;
                                    final float finalPacketsLoss = packetsLoss;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            averageView.setText(String.format("%.2f", finalAverage));
                                            minimumView.setText(String.valueOf(finalMinimum));
                                            maximumView.setText(String.valueOf(finalMaximum));
                                            packetsSentView.setText(String.valueOf(finalPacketsSent));
                                            packetsLossView.setText(String.format("%.2f", finalPacketsLoss));
                                        }
                                    });
                                    try {
                                        // Short pause between pings; an interrupt from the stop
                                        // button is swallowed here and the loop condition then
                                        // sees running cleared.
                                        Thread.sleep(100);
                                    } catch (Exception ex) {
                                    }
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity.getApplicationContext(), output, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    // Ends the run from the worker side and restores the controls
                                    // the same way a stop click does, then leaves the loop.
                                    running = false;
                                    if (worker != null) {
                                        worker.interrupt();
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            startButton.setText("START");
                                            hostInput.setEnabled(true);
                                            hideProgress();
                                        }
                                    });
                                    break;
                                }
                            }
                            // Only the current worker clears running, so an older thread finishing
                            // late cannot end a run that a newer click has started.
                            if (worker == Thread.currentThread()) {
                                running = false;
                            }
                            // A full run of ten pings resets the controls here; runs ended by a
                            // stop click or an error have already reset them.
                            if (packetsSent >= 10) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startButton.setText("PING");
                                        hideProgress();
                                        hostInput.setEnabled(true);
                                    }
                                });
                            }
                        }
                    });
                    // worker is assigned and running set before start, so the new thread's first
                    // loop check passes both the flag and the identity test.
                    running = true;
                    worker.start();
                } else {
                    // Clearing running ends the worker's loop at its next check; the interrupt
                    // cuts short a pending sleep or process wait.
                    running = false;
                    if (worker != null) {
                        // interrupt the worker if one was started
                        worker.interrupt();
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startButton.setText("START");
                            hostInput.setEnabled(true);
                            hideProgress();
                        }
                    });
                }
            }
        });
        minimumView = (TextView)v_fragment.findViewById(R.id.Activity_Ping_TextViewMinimum);
        averageView = (TextView)v_fragment.findViewById(R.id.Activity_Ping_TextViewAverage);
        maximumView = (TextView)v_fragment.findViewById(R.id.Activity_Ping_TextViewMaximum);
        packetsSentView = (TextView)v_fragment.findViewById(R.id.Activity_Ping_TextViewPacketsSent);
        packetsLossView = (TextView)v_fragment.findViewById(R.id.Activity_Ping_TextViewPacketsLoss);
        return v_fragment;
    }

    /**
     * Runs ping for one packet with a one second reply wait and returns its whole output, each
     * line ending in a newline. The result is empty when ping exits with a code other than 0 or 1
     * or the wait is interrupted, and an ERROR: message when the process cannot be started.
     */
    static String runPing(String host) {
        String text = "";
        Process process = null;
        try {
            // host is passed as a single argument so it cannot add extra ping options
            process = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c1", "-W1", host.trim()});
            // The output is read only after ping has exited, so each call blocks until ping
            // finishes.
            process.waitFor();
            BufferedReader bufferedReader =
                    new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                text = text + line + '\n';
            }
            int exitValue = process.exitValue();
            process.destroy();
            // Exit codes 0 and 1 keep the text; any other code blanks it, which the caller counts
            // as a lost packet because it has neither time= nor ERROR:.
            if (exitValue != 0 && exitValue != 1) {
                text = "";
            }
        } catch (IOException e) {
            // The caller shows this text as a toast and ends the run.
            text = "ERROR: Invalid hostname!";
        } catch (InterruptedException e) {
            // Reached when the stop button interrupts the worker during waitFor; the ping process
            // is destroyed rather than left running.
            text = "";
            process.destroy();
        }
        return text;
    }
}
