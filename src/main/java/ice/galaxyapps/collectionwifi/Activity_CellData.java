/*
 * Shows carrier details and a live chart of the cell signal level, labelled RSRP. onCreate reads
 * the operator name, MCC/MNC and network type from TelephonyManager once, and registers a
 * SignalListener for signal-strength callbacks. It also sets up a single-line chart with a fixed
 * 60-second window from -140 to 0 dBm. A Timer then posts a UI-thread task each second that reads
 * the listener's signalDbm, shows it in the gauge and appends it as a chart point, sliding the
 * window after 60 ticks. onDestroy stops both the timer and the listener.
 */
package ice.galaxyapps.collectionwifi;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ice.galaxyapps.collectionwifi.UI.signal.SignalListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

public class Activity_CellData extends BaseActivity{
    TextView gaugeView;
    TextView rsrpView;

    LineChartView chartView;
    Line lineSeries;
    LineChartData chartData;
    Viewport viewport;
    SignalListener signalListener;
    private TelephonyManager telephonyManager;
    private TextView carrierNameView;
    private TextView mccMncView;
    private TextView networkTypeView;
    private TextView networkSpeedView;
    /**
     * Points at the most recently created instance; set in onCreate and cleared in onDestroy.
     */
    public static Activity_CellData instance;

    public Activity_CellData() {
        super("Cell Data");
    }

    /**
     * Timer period; each tick adds exactly one second to elapsedSeconds, so the x axis counts
     * ticks rather than measured time.
     */
    private final int updateIntervalMs = 1000;
    /**
     * Window size in points; the initial viewport right edge of 60 - 1 matches it.
     */
    private final int maxPoints = 60;
    private Timer timer;
    /**
     * Tick counter; it is only changed inside the runnable posted to the UI thread.
     */
    float elapsedSeconds = 0f;

    /**
     * Treats the first three characters of the operator code as MCC and the rest as MNC. For
     * example, "26201" gives "262/1", since parsing drops the leading zero. A null, short or
     * non-numeric code leaves the unparsed parts at 0, down to "0/0".
     */
    private String formatMccMnc() {
        String operator = telephonyManager.getNetworkOperator();
        int mcc = 0, mnc = 0;
        if (operator != null)
            try {
                mcc = Integer.parseInt(operator.substring(0, 3));
                mnc = Integer.parseInt(operator.substring(3));
            } catch (Exception ex) {

            }
        return String.valueOf(mcc) + "/" + String.valueOf(mnc);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen is left, its timer, signal listener and static reference go with it.
        timer.cancel();
        telephonyManager.listen(signalListener, SignalListener.LISTEN_NONE);
        instance = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celldata);
        instance = this;

        setupAppBar(getString(R.string.main_button_Cell_Data));
        gaugeView = (TextView)findViewById(R.id.gauge_view);
        carrierNameView = (TextView)findViewById(R.id.textView_CarrierName);
        rsrpView = (TextView)findViewById(R.id.textView_RSRP);
        mccMncView = (TextView) findViewById(R.id.textViewMCCMNC);
        networkTypeView = (TextView) findViewById(R.id.textViewNetworkType);
        networkSpeedView = (TextView) findViewById(R.id.textViewNetworkSpeed);


        signalListener = new SignalListener();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Registers for signal-strength callbacks; onDestroy passes LISTEN_NONE for the same
        // listener to stop them.
        telephonyManager.listen(signalListener, SignalListener.LISTEN_SIGNAL_STRENGTHS);

        carrierNameView.setText(telephonyManager.getNetworkOperatorName());
        rsrpView.setText("RSRP dBm: 0");
        mccMncView.setText("MCC/MCN: " + formatMccMnc());

        String networkType = "";
        // Codes not named below leave an empty type after the label.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT: {
                networkType = "1xRTT";
                break;
            }
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkType = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkType = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkType = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkType = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkType = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkType = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkType = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkType = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                networkType = "Unknown";
                break;

            default:
                networkType = "";
                break;
        }
        networkTypeView.setText("Network Type: " + networkType);

        String networkSpeed = "Unknown";
        // Groups the same codes into generations; any code not listed keeps the initial "Unknown".
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkSpeed = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkSpeed = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkSpeed = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                networkSpeed = "Unknown";
                break;

        }
        networkSpeedView.setText("Network Speed: " + networkSpeed);


        chartView = (LineChartView)findViewById(R.id.chart);

        chartData = new LineChartData();


        Axis xAxis = new Axis();
        Axis yAxis = new Axis().setHasLines(true);
        xAxis.setName("Time (seconds)");
        yAxis.setName("RSRP dBm");
        chartData.setAxisXBottom(xAxis); // Add to data
        chartData.setAxisYLeft(yAxis);
        chartData.setBaseValue(Float.NEGATIVE_INFINITY);
        chartView.setLineChartData(chartData);


        List<PointValue> pointValues = new ArrayList<PointValue>();
        int nextColor = ChartUtils.COLORS[0];
        // Cubic, filled line without point markers or labels; the timer edits its values list
        // directly.
        lineSeries = new Line(pointValues).setColor(nextColor).setCubic(true)
                .setFilled(true);
        lineSeries.setHasLabels(false);
        lineSeries.setHasPoints(false);
        List<Line> lines = new ArrayList<Line>();
        lines.add(lineSeries);
        chartData.setLines(lines);


        // Show the last 60 seconds, RSRP from -140 to 0 dBm
        viewport = new Viewport(chartView.getCurrentViewport());
        viewport.bottom = -140;
        viewport.top = 0;
        viewport.left = 0;
        viewport.right = 60 - 1;


        // Force viewport.
        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);
        // With automatic viewport calculation off, the chart keeps these bounds instead of fitting
        // them to the data.
        chartView.setViewportCalculationEnabled(false);


        // Reset before the timer starts, so the first point lands at x = 1.
        elapsedSeconds = 0;

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // All counter, chart and view work happens on the UI thread; the timer thread only
                // posts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        elapsedSeconds += 1.0f;
                        float elapsed = elapsedSeconds;
                        try {
                            // Reads whatever value the listener last stored in signalDbm.
                            float rsrp = signalListener.signalDbm;
                            gaugeView.setText(String.valueOf(rsrp));
                            // Replaces the "RSRP dBm: 0" text set in onCreate with a fixed label;
                            // the number itself goes to the gauge.
                            rsrpView.setText("RSRP dbm");


                            // Once more than maxPoints (60) ticks have passed, the oldest point is
                            // dropped and the window slides. At tick 61, viewport.left becomes 1 and
                            // viewport.right becomes 61.
                            if (elapsedSeconds > maxPoints) {
                                lineSeries.getValues().remove(0);
                                // Shift viewport along the time axis.
                                viewport.left = elapsedSeconds - maxPoints;
                                viewport.right = elapsedSeconds;
                                chartView.setMaximumViewport(viewport);
                                chartView.setCurrentViewport(viewport);
                            }


                            // Add new point.
                            lineSeries.getValues().add(new PointValue(elapsed, rsrp));

                            // Setting the data again makes the chart redraw with the changed
                            // values.
                            chartView.setLineChartData(chartData);

                        }
                        catch (Exception ex)
                        {
                        }

                    }

                });


            }
        }, 0, updateIntervalMs);


    }

}
