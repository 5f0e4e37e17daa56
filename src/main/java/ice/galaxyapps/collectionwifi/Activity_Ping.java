/*
 * Measures round-trip times to the host in the "ip" intent extra by running the system ping binary
 * up to ten times on a background thread. Each reply's "time=" value feeds a running average,
 * minimum, maximum, sent count and loss percent. These are pushed to five TextViews through
 * PingStatsUpdate on the UI thread. The volatile running flag is set just before the thread starts
 * and cleared by the back button or when the loop ends, so the loop stops after its current ping.
 * Output containing "ERROR:" shows a toast and ends the run.
 */
package ice.galaxyapps.collectionwifi;

import android.os.Bundle;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Activity_Ping extends BaseActivity {
    TextView averageText;
    TextView maximumText;
    TextView minimumText;
    TextView packetsLossText;
    TextView packetsSentText;
    private Thread pingThread;

    /**
     * Written on the UI thread and read by the ping thread on every loop pass; volatile so the
     * worker sees the change.
     */
    volatile boolean running = false;

    public Activity_Ping () {
        super("Ping");
    }

    /**
     * Sends one packet with a one-second wait. Returns the whole stdout, one line per output line,
     * when the exit code is 0 or 1. Returns an empty string for any other exit code or an
     * interrupt. Returns an "ERROR:" message for a leading dash or an IOException from exec, which
     * is how the caller tells a bad host from a lost packet.
     */
    static String runPing(String hostname) {
        String result = "";
        // A null hostname becomes the text "null" here instead of throwing.
        String target = String.valueOf(hostname);
        // A leading dash would let ping read the target as an option.
        if (target.startsWith("-")) {
            return "ERROR: Invalid hostname!";
        }
        // The argument array passes the hostname as a single argument with no shell splitting.
        String[] cmd = {"/system/bin/ping", "-c1", "-W1", target};
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(cmd);

            p.waitFor();

            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String output;
            while ((output = in.readLine()) != null) {
                result = result + output + "\n";
            }

            int exitValue = p.exitValue();
            p.destroy();

            // Exit 1 (no reply) still returns the output; the caller finds no "time=" in it and
            // counts a lost packet.
            if (exitValue == 0 || exitValue == 1) {
                return result;
            }
            else {
                return "";
            }
        }
        catch (IOException ex) {
            return "ERROR: Invalid hostname!";
        }
        catch (InterruptedException ie) {
            p.destroy();
            return "";
        }
    }

    /**
     * Interrupting a waitFor makes runPing return "", which the loop counts as one lost packet
     * before it sees running is false and exits; interrupting the sleep just ends it early.
     */
    public void onBackPressed() {
        super.onBackPressed();
        running = false;

        if (pingThread != null)
            pingThread.interrupt();

        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);
        final String ip = getIntent().getStringExtra("ip");

        setupAppBar("Ping " + ip);

        averageText = (TextView) findViewById(R.id.Activity_Ping_TextViewAverage);
        minimumText = (TextView) findViewById(R.id.Activity_Ping_TextViewMinimum);
        maximumText = (TextView) findViewById(R.id.Activity_Ping_TextViewMaximum);
        packetsSentText = (TextView) findViewById(R.id.Activity_Ping_TextViewPacketsSent);
        packetsLossText = (TextView) findViewById(R.id.Activity_Ping_TextViewPacketsLoss);
        runOnUiThread(new Runnable() {
            public final void run() {
            }
        });
        pingThread = new Thread(new Runnable() {
            public final void run() {
                int packets = 0;
                // Minimum starts huge so the first reply replaces it; until a reply arrives the
                // screen shows average 0.00 and this minimum.
                float minimum = 9999999.0f;
                float maximum = 0.0f;
                int lostPackets = 0;
                float lossPercent = 0.0f;
                float total = 0.0f;
                float average = 0.0f;
                while (running && packets < 10) {
                    final String ret = runPing(ip);
                    packets++;
                    // Takes the first space-separated token starting with "time=", so "time=12.3
                    // ms" gives 12.3.
                    String[] split = ret.split(" ");
                    int i = split.length;
                    int i2 = 0;
                    // 99999 marks a lost packet (no "time=" in the output)
                    float time = 99999.0f;
                    while (i2 < i) {
                        String s = split[i2];
                        if (s.startsWith("time=")) {
                            time = Float.parseFloat(s.replace("time=", ""));
                            break;
                        } else {
                            i2++;
                        }
                    }
                    // Output with "ERROR:" is not counted as lost; it is shown as a toast and the
                    // run stops.
                    if (!ret.contains("ERROR:")) {
                        if (time > 99998.0f) {
                            lostPackets++;
                            // Integer division truncates before the cast: 1 lost of 3 sent gives
                            // 100 / 3 = 33, shown as 33.00.
                            lossPercent = (float) ((lostPackets * 100) / packets);
                        } else {
                            total += time;
                            // Divides by the packets that got a reply: replies of 10 and 20 with
                            // one loss in 3 give 15.0.
                            average = total / ((float) (packets - lostPackets));
                            minimum = Math.min(minimum, time);
                            maximum = Math.max(maximum, time);
                        }
                        // The current numbers are copied into the update, so later changes on this
                        // thread don't alter a pending one.
                        runOnUiThread(new PingStatsUpdate(Activity_Ping.this, average, minimum, maximum, packets, lossPercent));
                        try {
                            Thread.sleep(100);
                        } catch (Exception ex) {
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            public final void run() {
                                showToast(ret);
                            }
                        });
                        break;
                    }
                }
                // Cleared however the loop ended: ten pings, an error or back press.
                running = false;
                if (packets >= 10) {
                    runOnUiThread(new Runnable() {
                        public final void run() {
                        }
                    });
                }
            }
        });
        // Must be set before start, or the loop's first check fails and no ping runs.
        running = true;
        pingThread.start();

    }
}
