package ice.galaxyapps.collectionwifi.UI.signal;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public final class SignalListener extends PhoneStateListener {

    private final int unknownLevel = 99;
    public int signalDbm = -140;

	// SignalStrength üzerindeki metodu yansıma ile çağırır; hata olursa 99 döner.
	private static int readSignalField(final SignalStrength signalStrength, final String s) {
		int int1 = 99;
		try {
			int1 = Integer.parseInt(String.valueOf(Class.forName(SignalStrength.class.getName()).getDeclaredMethod(s, (Class<?>[])new Class[0]).invoke(signalStrength, new Object[0])));
		}
		catch (final Exception ex) {}
		return int1;
	}

	@Override
	public final void onSignalStrengthsChanged(final SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		this.signalDbm = readSignalField(signalStrength, "");
	}
}
