/*
 * Keeps the latest signal value reported to this listener in signalDbm, which starts at -140
 * before any callback.
 */
package ice.galaxyapps.collectionwifi.UI.signal;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public final class SignalListener extends PhoneStateListener {

    private static final int unknownLevel = 99;
    public int signalDbm = -140;

	// Calls the named SignalStrength method by reflection; any failure gives unknownLevel.
	private static int readSignalField(final SignalStrength signalStrength, final String methodName) {
		int level = unknownLevel;
		try {
			// The method's result is printed with String.valueOf and then parsed, so any value
			// that does not print as an int also ends as unknownLevel.
			level = Integer.parseInt(String.valueOf(SignalStrength.class.getDeclaredMethod(methodName).invoke(signalStrength)));
		}
		catch (final Exception ex) {}
		return level;
	}

	@Override
	public final void onSignalStrengthsChanged(final SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		this.signalDbm = readSignalField(signalStrength, "");
	}
}
