/*
 * List adapter for network scan results. Each row shows a host's IP, MAC and name or vendor, with
 * buttons to toggle trust, rename, copy the MAC and open the router login, ping, and port scan.
 * Adding and clearing share one lock, and adding drops hosts whose MAC is already listed. getView
 * binds a row in one of three ways: the phone's own address, the gateway, or any other host. It
 * reads names from the database's preferred names and custom icons from Settings. Click handlers
 * write to WifiDatabase and call notifyDataSetChanged so every row is bound again with the new
 * state. Screens are started through Activity_Main.instance, so that instance must be set before
 * any button is pressed.
 */
package ice.galaxyapps.collectionwifi.UI.NetworkScan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import ice.galaxyapps.collectionwifi.Activity_Main;
import ice.galaxyapps.collectionwifi.Activity_MainPortScanner;
import ice.galaxyapps.collectionwifi.Activity_Ping;
import ice.galaxyapps.collectionwifi.Activity_RouterLogin;
import ice.galaxyapps.collectionwifi.R;
import ice.galaxyapps.collectionwifi.database.WifiDatabase;
import ice.galaxyapps.collectionwifi.network.NetworkUtils;
import ice.galaxyapps.collectionwifi.settings.Settings;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public final class NetworkScanAdapter extends ArrayAdapter<NetworkScanHost> {
    /**
     * Guards addHost and clear, so the duplicate check and the add that follows it cannot
     * interleave with another add or a clear made through these methods.
     */
    public final Object lock = new Object();
    /**
     * The same list handed to the superclass, so getView reads by position the rows that add and
     * clear change.
     */
    public ArrayList<NetworkScanHost> hosts;
    private LayoutInflater inflater;

    public NetworkScanAdapter(Context context, ArrayList<NetworkScanHost> hostList) {
        // The resource id is 0 because getView inflates its own row layout and never uses the
        // default one.
        super(context, 0, hostList);
        hosts = hostList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	/**
	 * Linear scan by MAC. For example, with three rows, a host whose MAC equals the second row's
	 * returns without adding anything. Each stored host's mac must be non-null, or the equals call
	 * throws.
	 */
	public final void addHost(NetworkScanHost host) {
        synchronized (lock) {
            for (int i = 0; i < getCount(); i++) {
				if (getItem(i).mac.equals(host.mac)) {
                    return;
                }
            }
            // Calls super.add directly, because the overridden add below calls back into this
            // method and would recurse.
            super.add(host);
        }
    }

    /**
     * Routes every add through the duplicate check and the lock.
     */
    @Override
    public final void add(NetworkScanHost host)
    {
        addHost(host);
    }

    @Override
    public final void clear()
    {
        synchronized (lock)
        {
            super.clear();
            return;
        }
    }

	@Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final NetworkScanViewHolder holder;
        // A null convertView means no row can be recycled, so the layout is inflated and its views
        // are looked up once.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_networkscan_item_host, null);
            holder = new NetworkScanViewHolder();

            holder.deviceImage = convertView.findViewById(R.id.List_NetworkScan_Item_ImageViewDevice);
            holder.ipText = convertView.findViewById(R.id.List_NetworkScan_Item_TextViewIP);
            holder.macText = convertView.findViewById(R.id.List_NetworkScan_Item_TextViewMac);
            holder.nameText = convertView.findViewById(R.id.List_NetworkScan_Item_TextViewName);
            holder.trustButton = convertView.findViewById(R.id.List_NetworkScan_Item_ButtonTrustedDevice);
            holder.editButton = convertView.findViewById(R.id.List_NetworkScan_Item_ButtonEdit);
            holder.blockButton = convertView.findViewById(R.id.List_NetworkScan_Item_ButtonBlock);
            holder.pingButton = convertView.findViewById(R.id.List_NetworkScan_Item_ButtonPing);
            holder.portsButton = convertView.findViewById(R.id.List_NetworkScan_Item_ButtonPorts);

            // Storing the holder as the tag lets a recycled row skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (NetworkScanViewHolder)convertView.getTag();
        }

        String preferredName;
        String ipLine;
        String macLine;
        String infoLine;
        // True only for the gateway row; it fixes that row's icon and blocks changing it.
        final boolean isDefaultIcon;
        final boolean trusted;
        int defaultResId = R.drawable.ic_devices_default;
        // This phone, the access point, or any other host on the network
        if (hosts.get(position).ip.equals(NetworkUtils.getWifiIpAddress(convertView.getContext()))) {
            // The own row looks up its name by the phone's Wi-Fi MAC, not by the scanned host's
            // mac.
            String myMac = NetworkUtils.getWifiMacAddress(convertView.getContext());
            defaultResId = R.drawable.ic_option_anroid_phone;
            isDefaultIcon = false;
            preferredName = WifiDatabase.getInstance().preferredNames.getName(myMac);
            if (preferredName.equals("")) {
                ipLine = "My Phone (" + hosts.get(position).ip + ")";
            } else {
                ipLine = preferredName + " (" + hosts.get(position).ip + ")";
            }

            macLine = "MAC: " + myMac;
            infoLine = Activity_Main.instance.getString(R.string.Name) + ": " + NetworkUtils.getBluetoothName();
            // Rows are recycled, so a view last bound to another host may still carry a trust
            // listener and a red button. Clearing the listener and forcing the trusted look keeps
            // the own row inert; the block button is hidden as well.
            holder.trustButton.setOnClickListener(null);
            holder.trustButton.setText(R.string.trusted_device);
            holder.trustButton.setBackgroundResource(R.drawable.green_btn_default_holo_light);
            holder.blockButton.setVisibility(View.GONE);
        } else if (hosts.get(position).ip.equals(NetworkUtils.getGatewayAddress(convertView.getContext()))) {
            defaultResId = R.drawable.ic_option_accesspoint;
            isDefaultIcon = true;
            preferredName = WifiDatabase.getInstance().preferredNames.getName(hosts.get(position).mac);
            if (preferredName.equals("")) {
                ipLine = "Access Point (" + hosts.get(position).ip + ")";
            } else {
                ipLine = preferredName + " (" + hosts.get(position).ip + ")";
            }

            macLine = "MAC: " + hosts.get(position).mac;
            infoLine = Activity_Main.instance.getString(R.string.Vendor) + ":  " + WifiDatabase.getInstance().vendors.getVendor(hosts.get(position).mac);
            // Same reset as the own row, for the same recycling reason.
            holder.trustButton.setOnClickListener(null);
            holder.trustButton.setText(R.string.trusted_device);
            holder.trustButton.setBackgroundResource(R.drawable.green_btn_default_holo_light);
            holder.blockButton.setVisibility(View.GONE);
        } else {
            isDefaultIcon = false;
            // Captured as final so the click handler toggles from the state at bind time.
            // notifyDataSetChanged then binds the row again, and the button shows the new state.
            trusted = hosts.get(position).isTrusted();
            preferredName = WifiDatabase.getInstance().preferredNames.getName(hosts.get(position).mac);
            if (preferredName.equals("")) {
                ipLine = "IP: " + hosts.get(position).ip;
            } else {
                ipLine = preferredName + " (" + hosts.get(position).ip + ")";
            }

            // The double space does not matter to the rename handler. "MAC:  aa:bb" becomes "
            // aa:bb" after "MAC:" is removed, and trim leaves "aa:bb".
            macLine = "MAC:  " + hosts.get(position).mac;
            infoLine = Activity_Main.instance.getString(R.string.Vendor) + ":  " + hosts.get(position).vendor;
            holder.trustButton.setText(trusted ? R.string.trusted_device : R.string.untrusted_Device);
            holder.trustButton.setBackgroundResource(trusted ? R.drawable.green_btn_default_holo_light : R.drawable.red_btn_default_holo_light);
            holder.trustButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    if (trusted) {
                        WifiDatabase.getInstance().trustedDevices.remove(hosts.get(position).mac);
                        notifyDataSetChanged();
                    } else {
                        WifiDatabase.getInstance().trustedDevices.add(hosts.get(position).mac);
                        notifyDataSetChanged();
                    }
                }
            });
            // Made visible again because a recycled view may come from an own or gateway row where
            // the button was hidden.
            holder.blockButton.setVisibility(View.VISIBLE);
        }

        if (!isDefaultIcon) {
            // A custom icon is kept in Settings as a Base64 string. An empty string means none is
            // set, and the row falls back to defaultResId: the phone icon for the own row, the
            // generic device icon for others.
            String imageData = Settings.getDeviceImage(hosts.get(position).mac);
            if (!imageData.equals("")) {
                byte[] imageBytes = Base64.decode(imageData.getBytes(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                holder.deviceImage.setImageBitmap(bitmap);
            } else {
                holder.deviceImage.setImageResource(defaultResId);
            }
        } else {
            // The gateway row always shows the access point icon, whatever is stored for its MAC.
            holder.deviceImage.setImageResource(defaultResId);
        }

        // On the gateway row this only shows a toast. Otherwise it opens a picker dialog with
        // eighteen icon views, and all of them share one IconChoiceListener built with the
        // activity, the stream, the row's MAC and the dialog.
        holder.deviceImage.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (isDefaultIcon) {
                    Toast.makeText(Activity_Main.instance.getApplicationContext(), R.string.default_icons_cannot_be_changed, Toast.LENGTH_SHORT).show();
                    return;
                }
                Activity_Main activity = Activity_Main.instance;
				final String mac = hosts.get(position).mac;
				ByteArrayOutputStream output = new ByteArrayOutputStream();
                final Dialog pictureDialog = new Dialog(activity);
                pictureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pictureDialog.setContentView(R.layout.activity_select_image);

                ImageView defaultImageDevice = pictureDialog.findViewById(R.id.default_image_device);
                ImageView optionLaptop = pictureDialog.findViewById(R.id.option_laptop);
                ImageView optionDesktop = pictureDialog.findViewById(R.id.option_desktop);
                ImageView optionAndroidPhone = pictureDialog.findViewById(R.id.option_android_phone);
                ImageView optionIosPhone = pictureDialog.findViewById(R.id.option_ios_phone);
                ImageView optionWindowsPhone = pictureDialog.findViewById(R.id.option_windows_phone);
                ImageView optionRouter = pictureDialog.findViewById(R.id.option_router);
                ImageView optionPrinter = pictureDialog.findViewById(R.id.option_printer);
                ImageView optionSmartTv = pictureDialog.findViewById(R.id.option_smarttv);
                ImageView optionIpCamera = pictureDialog.findViewById(R.id.option_ipcamera);
                ImageView optionRoku = pictureDialog.findViewById(R.id.option_roku);
                ImageView optionChrome = pictureDialog.findViewById(R.id.option_chrome_stick);
                ImageView optionWii = pictureDialog.findViewById(R.id.option_wii);
                ImageView optionPlayStation = pictureDialog.findViewById(R.id.option_playstation);
                ImageView optionXbox = pictureDialog.findViewById(R.id.option_xbox);
                ImageView optionAppleTv = pictureDialog.findViewById(R.id.option_appletv);
                ImageView optionUsb = pictureDialog.findViewById(R.id.option_usb);
                ImageView optionServer = pictureDialog.findViewById(R.id.option_server);

                ImageView.OnClickListener listener = new Activity_Main.IconChoiceListener(activity, output, mac, pictureDialog);
                defaultImageDevice.setOnClickListener(listener);
                optionLaptop.setOnClickListener(listener);
                optionDesktop.setOnClickListener(listener);
                optionAndroidPhone.setOnClickListener(listener);
                optionIosPhone.setOnClickListener(listener);
                optionWindowsPhone.setOnClickListener(listener);
                optionRouter.setOnClickListener(listener);
                optionPrinter.setOnClickListener(listener);
                optionSmartTv.setOnClickListener(listener);
                optionIpCamera.setOnClickListener(listener);
                optionRoku.setOnClickListener(listener);
                optionChrome.setOnClickListener(listener);
                optionWii.setOnClickListener(listener);
                optionPlayStation.setOnClickListener(listener);
                optionXbox.setOnClickListener(listener);
                optionAppleTv.setOnClickListener(listener);
                optionUsb.setOnClickListener(listener);
                optionServer.setOnClickListener(listener);

				pictureDialog.show();
            }
        });
		// Captured for the rename dialog's prefill; it is empty when no name is stored.
		final String name = preferredName;
		holder.ipText.setText(ipLine);
		holder.macText.setText(macLine);
		holder.nameText.setText(infoLine);
        // The rename handler recovers the MAC from this display line. On the own row that is the
        // phone's Wi-Fi MAC, so a saved name lands under the same key that the lookup above reads.
        final String finalMacLine = macLine;
		holder.editButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                View view = inflater.inflate(R.layout.dialog_edittext, null);
                final EditText editText = view.findViewById(R.id.edittext);
                editText.setText(name);
                AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_Main.instance);
                dialog.setView(view);
                dialog.setTitle(R.string.change_name);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int id) {
                        String deviceMac = finalMacLine.replace("MAC:", "").trim();
                        String newName = editText.getText().toString();
                        // The name is saved under the bare MAC, and the data change binds every
                        // row again so the new name shows at once.
                        WifiDatabase.getInstance().preferredNames.setName(deviceMac, newName);
                        notifyDataSetChanged();
                    }
                });
                // Does nothing; the dialog closes on its own when a button is pressed.
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                    }
                });

                dialog.show();
            }
        });
		// Shown only on rows for other hosts. It puts the host's MAC on the clipboard and then
		// opens the router login screen, where the MAC can be pasted.
		holder.blockButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                String mac = hosts.get(position).mac;
				ClipboardManager clipboard = (ClipboardManager) Activity_Main.instance.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("DeviceMAC", hosts.get(position).mac);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(Activity_Main.instance, "MAC Address " + mac + " copied!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Activity_Main.instance, Activity_RouterLogin.class);
                Activity_Main.instance.startActivity(intent);
            }
        });
		// The host's IP goes to the ping screen under the "ip" key.
		holder.pingButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Intent intent = new Intent(Activity_Main.instance, Activity_Ping.class);
                intent.putExtra("ip", hosts.get(position).ip);
                Activity_Main.instance.startActivity(intent);
            }
        });
		// Passes the IP under the same "ip" key to the port scanner screen.
		holder.portsButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
				Intent intent = new Intent(Activity_Main.instance, Activity_MainPortScanner.class);
				intent.putExtra("ip", hosts.get(position).ip);
		
				Activity_Main.instance.startActivity(intent);
            }
        });
        return convertView;
    }
}
