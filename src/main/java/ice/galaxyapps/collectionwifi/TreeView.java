/*
 * Draws a map of scanned hosts around the gateway. A large router icon sits at the screen centre,
 * and each host gets an icon with its IP label, joined to the centre by a white line. onCreate
 * reads the host list from the "hosts" intent extra, converts the dp sizes to pixels and creates a
 * screen-sized bitmap that receives the lines and becomes the layout background. It then calls
 * layoutHosts, which places hosts into slots in a fixed order. Position counters and one-shot
 * flags carry the next free slot from one host to the next.
 */
package ice.galaxyapps.collectionwifi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ice.galaxyapps.collectionwifi.UI.NetworkScan.NetworkScanHost;
import ice.galaxyapps.collectionwifi.database.WifiDatabase;
import ice.galaxyapps.collectionwifi.network.NetworkUtils;
import ice.galaxyapps.collectionwifi.settings.Settings;

import java.util.ArrayList;

public class TreeView extends BaseActivity {
	public TreeView() {
		super("TreeView");
	}

	float density;
	Display display;
	int screenWidth;
	int screenHeight;
	int ringStep;
	int ringRadiusSmall;
	int ringRadiusLarge;
	int bottomOffset;
	int lineOffset;
	int labelOffsetPx;
	int gapPx;
	int hubOffset;
	int iconTopY;
	int labelBottomY;
	int rowOffsetPx;
	/**
	 * Sizes in dp; onCreate turns each into pixels in the fields above with dp * density + 0.5,
	 * rounding to the nearest pixel, e.g. 55 dp at density 2.0 gives 110 px.
	 */
	int smallDp = 25;
	int stepDp = 50;
	int ringDp = 75;
	int bottomDp = 100;
	int gapDp = 55;
	int hubDp = 40;
	int defaultWidth = 480;
	int defaultHeight = 800;
	int lineDp = 25;
	int labelDp = 13;
	int iconDp = 30;
	int labelBottomDp = 80;
	int rowDp = 70;
	Paint linePaint;
	Canvas canvas;
	/**
	 * Left and right edge of the next top-row slot; after each placement both move right by gapPx
	 * plus ringStep.
	 */
	int slotLeftX;
	int slotRightX;
	int prevLeftX;
	int prevRightX;
	/**
	 * The same pair for the bottom row, while prevLeftX and prevRightX keep the last bottom slot
	 * used.
	 */
	int bottomLeftX;
	int bottomRightX;
	/**
	 * topFree and leftFree each admit one host to the slot beside the centre and to the left-edge
	 * slot; once both are cleared, hosts go to bottom-row positions.
	 */
	boolean topFree = true;
	boolean leftFree = true;
	boolean rightFree = true;
	/**
	 * Stays true until the gateway label has been added, so that label is added at most once even
	 * if layoutHosts runs again.
	 */
	boolean apLabelPending = true;
	static int maxSlots = 23;
	/**
	 * Hosts received from the intent; loadHostIcon and layoutHosts index into this list.
	 */
	private ArrayList<NetworkScanHost> hosts = null;
	String apName;
	String apTag;
	RelativeLayout rootLayout;
	private WifiDatabase database;
	int index = 0;

	/**
	 * Chooses the host's picture. When Settings returns a non-empty string for the host's MAC,
	 * that string is decoded from Base64 into a bitmap. Otherwise a built-in icon is picked by
	 * comparing the host IP with this device's Wi-Fi address and with the gateway address. The
	 * view then gets fixed padding, fit-centre scaling and a shared background.
	 */
	private void loadHostIcon(int hostIndex, final ImageView target) {
		NetworkScanHost host = hosts.get(hostIndex);
		int fallbackIconRes;
		if (host.ip.equals(NetworkUtils.getWifiIpAddress(this))) {
			fallbackIconRes = R.drawable.ic_option_anroid_phone;
		} else if (host.ip.equals(NetworkUtils.getGatewayAddress(this))) {
			fallbackIconRes = R.drawable.ic_option_accesspoint;
		} else {
			fallbackIconRes = R.drawable.ic_devices_default;
		}
		String custom = Settings.getDeviceImage(host.mac);
		if (!custom.equals("")) {
			byte[] iconBytes = Base64.decode(custom.getBytes(), Base64.DEFAULT);
			Bitmap bmp = BitmapFactory.decodeByteArray(iconBytes, 0,
					iconBytes.length);
			target.setImageBitmap(bmp);
		} else {
			target.setImageResource(fallbackIconRes);
		}
		target.setPadding(50, 50, 50, 50);
		target.setScaleType(ImageView.ScaleType.FIT_CENTER);
		target.setBackgroundResource(R.drawable.iconmap);
	}

	/**
	 * Adds the gateway label once, then places each host except the gateway itself, which the
	 * centre icon already stands for. Hosts first fill the top row from left to right while the
	 * slot's right edge is inside the screen width, then the bottom row under the same test. After
	 * that one host goes beside the centre at prevLeftX, one at the left edge, and the rest at
	 * bottom-row positions. For width 1080 and density 2.0, top-row right edges are 150, 360, 570,
	 * 780 and 990; the next would be 1200, so the sixth non-gateway host goes to the bottom row.
	 */
	private void layoutHosts() {
		index = hosts.size();
		if (apLabelPending) {
			if (apName != null) {
				TextView label = new TextView(this);
				label.setText(apName);
				label.setTextColor(Color.WHITE);
				label.setX((display.getWidth() / 2) - hubOffset - labelOffsetPx
						+ 10);
				label.setY((display.getHeight() / 2) + hubOffset - labelOffsetPx
						+ 50);
				rootLayout.addView(label);
				apLabelPending = false;
			}
		}
		if (hosts == null || hosts.isEmpty()) {
			return;
		}
		for (index = 0; index < hosts.size(); index++) {
			NetworkScanHost host = hosts.get(index);
			if (host.ip.equals(apName))
				continue;
			if (slotRightX < display.getWidth()) {
				ImageView icon = new ImageView(this);
				loadHostIcon(index, icon);
				Log.d("aaa", (icon.getLayoutParams() == null) + "");
				icon.setLayoutParams(new RelativeLayout.LayoutParams(300, 300));
				Log.d("aaa", (icon.getLayoutParams() == null) + "");
				icon.setX(slotLeftX);
				icon.setY(iconTopY);
				rootLayout.addView(icon);
				// Lines are drawn into the background bitmap rather than added as views, so they
				// sit behind the icons; each runs from near the slot to the screen centre.
				canvas.drawLine(slotRightX - lineOffset, rowOffsetPx,
						display.getWidth() / 2, display.getHeight() / 2,
						linePaint);
				TextView label = new TextView(this);
				label.setText(host.ip);
				label.setTextColor(Color.WHITE);
				label.setX(slotLeftX - labelOffsetPx + 50);
				label.setY(labelBottomY + 50);
				rootLayout.addView(label);
				// Moves the top-row slot one step right: the new left is the old right + gapPx,
				// and the new right is the new left + ringStep.
				slotLeftX = slotRightX + gapPx;
				slotRightX = slotLeftX + ringStep;
				continue;
			} else if (bottomRightX < display.getWidth()) {
				ImageView icon = new ImageView(this);
				icon.setDrawingCacheEnabled(true);

				loadHostIcon(index, icon);
				icon.setLayoutParams(new RelativeLayout.LayoutParams(300, 300));

				icon.setX(bottomLeftX);
				icon.setY(display.getHeight() - bottomOffset - 50);
				rootLayout.addView(icon);

				canvas.drawLine(bottomRightX - lineOffset, display.getHeight()
						- labelBottomY, display.getWidth() / 2,
						display.getHeight() / 2, linePaint);

				TextView label = new TextView(this);
				label.setText(host.ip);
				label.setTextColor(Color.WHITE);
				label.setX(bottomLeftX - labelOffsetPx + 50);
				label.setY(display.getHeight() - ringStep - labelOffsetPx + 50);
				rootLayout.addView(label);
				// Records this bottom slot so the slot beside the centre can reuse its x.
				prevLeftX = bottomLeftX;
				prevRightX = bottomRightX;

				bottomLeftX = bottomRightX + gapPx;
				bottomRightX = bottomLeftX + ringStep;
				continue;
			} else if (topFree) {
				ImageView icon = new ImageView(this);
				loadHostIcon(index, icon);
				icon.setLayoutParams(new RelativeLayout.LayoutParams(300, 300));
				icon.setX(prevLeftX);
				icon.setY((display.getHeight() / 2 - ringRadiusSmall));
				rootLayout.addView(icon);
				canvas.drawLine(prevLeftX, display.getHeight() / 2,
						display.getWidth() / 2, display.getHeight() / 2,
						linePaint);
				TextView label = new TextView(this);
				label.setText(host.ip);
				label.setTextColor(Color.WHITE);
				label.setX((prevLeftX - labelOffsetPx + 50));
				label.setY((display.getHeight() / 2) + ringRadiusSmall
						- labelOffsetPx + 50);
				rootLayout.addView(label);
				topFree = false;
				continue;
			} else if (leftFree) {
				ImageView icon = new ImageView(this);
				loadHostIcon(index, icon);
				icon.setLayoutParams(new RelativeLayout.LayoutParams(300, 300));
				icon.setX(ringRadiusSmall);
				icon.setY(display.getHeight() / 2 - ringRadiusSmall);
				rootLayout.addView(icon);

				canvas.drawLine(rowOffsetPx, display.getHeight() / 2,
						display.getWidth() / 2, display.getHeight() / 2,
						linePaint);
				TextView label = new TextView(this);
				label.setText(host.ip);
				label.setTextColor(Color.WHITE);
				label.setX((ringRadiusSmall - labelOffsetPx + 50));
				label.setY((display.getHeight() / 2) + ringRadiusSmall
						- labelOffsetPx + 50);
				rootLayout.addView(label);
				leftFree = false;
				rightFree = false;
				continue;
			} else {
				ImageView icon = new ImageView(this);
				icon.setDrawingCacheEnabled(true);

				loadHostIcon(index, icon);
				icon.setLayoutParams(new RelativeLayout.LayoutParams(300, 300));
				icon.setX(bottomLeftX);
				icon.setY(display.getHeight() - bottomOffset);
				rootLayout.addView(icon);
				canvas.drawLine(bottomRightX - lineOffset, display.getHeight()
						- labelBottomY, display.getWidth() / 2,
						display.getHeight() / 2, linePaint);
				TextView label = new TextView(this);
				label.setText(host.ip);
				label.setTextColor(Color.WHITE);
				label.setX(bottomLeftX - labelOffsetPx + 50);
				label.setY(display.getHeight() - ringStep - labelOffsetPx + 50);
				rootLayout.addView(label);
				prevLeftX = bottomLeftX;
				prevRightX = bottomRightX;
				bottomLeftX = bottomRightX + gapPx;
				bottomRightX = bottomLeftX + ringStep;
				continue;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tree_view);
		Intent intent = getIntent();
		hosts = intent
				.getParcelableArrayListExtra("hosts");
		rootLayout = (RelativeLayout) findViewById(R.id.rect);
		database = new WifiDatabase(getApplicationContext());
		density = getResources().getDisplayMetrics().density;
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// The pixel sizes must be set before the slot counters below and before layoutHosts, which
		// reads them all.
		ringRadiusSmall = (int) (smallDp * density + 0.5f);
		ringStep = (int) (stepDp * density + 0.5f);
		ringRadiusLarge = (int) (ringDp * density + 0.5f);
		bottomOffset = (int) (bottomDp * density + 0.5f);
		lineOffset = (int) (lineDp * density + 0.5f);
		gapPx = (int) (gapDp * density + 0.5f);
		labelOffsetPx = (int) (labelDp * density + 0.5f);
		hubOffset = (int) (hubDp * density + 0.5f);
		iconTopY = (int) (iconDp * density + 0.5f);
		labelBottomY = (int) (labelBottomDp * density + 0.5f);
		rowOffsetPx = (int) (rowDp * density + 0.5f);
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
		// Screen-sized ARGB bitmap; its canvas is kept in a field so layoutHosts can draw the link
		// lines onto it after it has become the background.
		Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		bitmap.copy(Bitmap.Config.ARGB_8888, true);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.parseColor("#2250930b"));
		// Both rows start with the same x range, from ringRadiusSmall to ringRadiusLarge.
		slotLeftX = ringRadiusSmall;
		slotRightX = ringRadiusLarge;
		bottomLeftX = ringRadiusSmall;
		bottomRightX = ringRadiusLarge;
		ImageView centralIcon = new ImageView(this);
		centralIcon.setImageResource(R.drawable.r5);
		centralIcon.setPadding(30, 10, 30, 30);
		centralIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		centralIcon.setLayoutParams(new RelativeLayout.LayoutParams(400, 400));
		centralIcon.setBackgroundResource(R.drawable.routerb);
		// Centres the 400 px icon horizontally by subtracting half its width.
		centralIcon.setX(display.getWidth() / 2 - 200);
		centralIcon.setY(display.getHeight() / 2 - hubOffset * 2);
		rootLayout.addView(centralIcon);
		rootLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		// The gateway address is both the centre's label and the IP that layoutHosts skips, so it
		// must be set before layoutHosts runs.
		apName = NetworkUtils.getGatewayAddress(this);
		apTag = "AP";
		layoutHosts();
	}
}
