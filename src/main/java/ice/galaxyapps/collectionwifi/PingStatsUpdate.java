/*
 * Runnable posted to the UI thread that writes one snapshot of ping statistics into
 * Activity_Ping's five TextViews. The values are fixed at construction, so later changes on the
 * ping thread don't alter an update still waiting to run.
 */
package ice.galaxyapps.collectionwifi;

final class PingStatsUpdate implements Runnable {
    final Activity_Ping ping;
    final float average;
    final float minimum;
    final float maximum;
    final int pingCount;
    final float lossPercent;

    PingStatsUpdate(Activity_Ping ping, float average, float minimum, float maximum, int pingCount, float lossPercent) {
        this.ping   = ping;
        this.average     = average;
        this.minimum     = minimum;
        this.maximum     = maximum;
        this.pingCount   = pingCount;
        this.lossPercent = lossPercent;
    }

    public final void run() {
        // Average and loss get two decimals, so 33.0 shows as "33.00"; minimum and maximum use
        // Float's default text such as "12.3".
        ping.averageText.setText(String.format("%.2f", average));
        ping.minimumText.setText(String.valueOf(minimum));
        ping.maximumText.setText(String.valueOf(maximum));
        ping.packetsSentText.setText(String.valueOf(pingCount));
        ping.packetsLossText.setText(String.format("%.2f", lossPercent));
    }
}
