package ice.galaxyapps.collectionwifi;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import ice.galaxyapps.collectionwifi.settings.Settings;

import java.io.ByteArrayOutputStream;

/**
 * The icon chooser's listener: stores the chosen picture for the MAC as a Base64 PNG (the default
 * choice stores "", which shows the default icon), closes the dialog and redraws the list.
 */
public final class Activity_Main$9 implements View.OnClickListener {
	private final Activity_Main activity;
	private final ByteArrayOutputStream output;
	private final String mac;
	private final Dialog dialog;

	public Activity_Main$9(Activity_Main activity, ByteArrayOutputStream output, String mac, Dialog dialog) {
		this.activity = activity;
		this.output = output;
		this.mac = mac;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.default_image_device) {
			Settings.setDeviceImage(mac, "");
		} else {
			Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			output.reset();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			Settings.setDeviceImage(mac, Base64.encodeToString(output.toByteArray(), Base64.DEFAULT));
		}
		dialog.dismiss();
		activity.adapter.notifyDataSetChanged();
	}
}
