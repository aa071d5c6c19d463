/*
 * Robolectric tests for the exit promotion screen and the parts it relies on: DBhelper storage,
 * the click ping and ConnectionUtil. Most tests seed the database with a row built from two solid
 * bitmaps, launch ExitAd, and check its views, the intents it starts or the requests a local
 * StatsServer records. Network calls reach that server through the JVM HTTP proxy properties. The
 * @After method clears them so later tests use no proxy.
 */
package com.minemex.threehundredpluseffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class ExitAdTest {

	/**
	 * The host is never resolved: with the proxy set, HttpURLConnection sends the full URL to the
	 * local server, whose context matches the path.
	 */
	private static final String STATS_URL = "http://stats.example/saveappcount.php?name=x&imei=1";

	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * 30 by 20, so the corner pixel (29, 19) used in the DB test exists. A single colour lets any
	 * pixel identify the bitmap after a round trip.
	 */
	static Bitmap solid(int colour) {
		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return bitmap;
	}

	/**
	 * Rows go in argument order. The helper is returned still open so the caller can query or
	 * reset the same database; MainActivityTest uses this too.
	 */
	static DBhelper store(Context context, Employee... rows) {
		DBhelper db = new DBhelper(context).open();
		for (Employee row : rows) {
			db.insertEmpDetails(row);
		}
		return db;
	}

	static Employee row(String name, String size) {
		return new Employee(solid(Color.GREEN), solid(Color.BLUE), name, "A game",
				"market://details?id=" + name, "Install", size);
	}

	/**
	 * The row is stored before the activity is built, because the views are checked straight after
	 * setup.
	 */
	private ExitAd start() {
		store(context, row("Tap Tap", "3 MB"));
		return Robolectric.buildActivity(ExitAd.class).setup().get();
	}

	/**
	 * HttpURLConnection's default proxy selection reads these properties, so the following
	 * requests go to the given local port.
	 */
	private static void useProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void showsTheStoredRowOverItsBackgroundMovingSideways() {
		// Otherwise Robolectric runs every frame at once and the animation has ended by the first look.
		ShadowChoreographer.setPaused(true);
		ExitAd ad = start();
		assertEquals("A game", ((TextView) ad.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Tap Tap", ((TextView) ad.findViewById(R.id.textView2)).getText().toString());
		assertEquals("3 MB", ((TextView) ad.findViewById(R.id.textView3)).getText().toString());
		ImageView icon = ad.findViewById(R.id.imageView2);
		assertEquals(Color.GREEN, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));

		ImageView bg = ad.findViewById(R.id.imageView1);
		assertEquals(Color.BLUE, ((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(0, 0));
		float[] before = new float[9];
		float[] after = new float[9];
		// With frames paused, each idleFor moves the main looper clock on by one second. The two
		// matrix readings therefore show the animation's progress, and a smaller MTRANS_X the
		// second time means the background moves left.
		shadowOf(ad.getMainLooper()).idleFor(Duration.ofSeconds(1));
		bg.getImageMatrix().getValues(before);
		shadowOf(ad.getMainLooper()).idleFor(Duration.ofSeconds(1));
		bg.getImageMatrix().getValues(after);
		assertTrue(after[Matrix.MTRANS_X] < before[Matrix.MTRANS_X]);
	}

	@Test
	public void installCountsTheClickWithTheImeiAndOpensTheLink() throws Exception {
		// READ_PHONE_STATE is granted so the device id can be read. The shadow TelephonyManager
		// then returns this set value.
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("356938035643809");
		// Port 0 lets the system pick a free port, which is read back from the server's address.
		StatsServer stats = new StatsServer(0);
		useProxy(stats.server.getAddress().getPort());
		try {
			ExitAd ad = start();
			ad.findViewById(R.id.button1).performClick();

			Intent view = shadowOf(ad).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse("market://details?id=Tap Tap"), view.getData());
			// The ping arrives in the background, so this polls up to 100 times 50 ms, about five
			// seconds. If no request lands, the map stays empty and the assertion below fails.
			for (int wait = 0; wait < 100 && stats.clicks.isEmpty(); wait++) {
				Thread.sleep(50);
			}
			// Locks the same map the server's handler thread changes.
			synchronized (stats.clicks) {
				assertEquals(List.of("356938035643809"), stats.clicks.get("funnyfacesupdatedadclicked"));
			}
		} finally {
			// Stopping with delay 0 frees the port at once, even when an assertion failed.
			stats.server.stop(0);
		}
	}

	@Test
	public void getDataThrowsCustomExceptionWhenTheServerIsDown() throws Exception {
		StatsServer stats = new StatsServer(0);
		useProxy(stats.server.getAddress().getPort());
		// The server answers with its running count, so the first request on a fresh server
		// returns "1".
		assertEquals("1", ConnectionUtil.getData(STATS_URL));
		stats.server.stop(0);
		// Once the server is stopped, the connection to the proxy port is refused, and getData
		// turns that IOException into CustomException.
		assertThrows(CustomException.class, () -> ConnectionUtil.getData(STATS_URL));
	}

	@Test
	public void closeFinishesAndOpensTheHomeScreen() {
		ExitAd ad = start();
		ad.findViewById(R.id.imageView3).performClick();

		// Closing finishes ExitAd and sends the user to the home screen rather than back into the
		// app.
		assertTrue(ad.isFinishing());
		Intent home = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void dbKeepsRowsWithUniqueNamesAndNoNullFieldsUntilReset() {
		// Five inserts. A second "One", a null size and a null icon are expected to be rejected,
		// leaving the first One (1 MB) and Four, in insertion order.
		DBhelper db = store(context, row("One", "1 MB"), row("One", "2 MB"), row("Two", null),
				new Employee(null, solid(Color.BLUE), "Three", "d", "l", "i", "s"), row("Four", "4 MB"));

		Vector<Employee> rows = db.retriveEmpDetails();
		assertEquals(2, rows.size());
		Employee one = rows.get(0);
		assertEquals(List.of("One", "A game", "market://details?id=One", "Install", "1 MB"),
				List.of(one.getName(), one.getDesc(), one.getLINK(), one.getInstall(), one.getSize()));
		// The opposite corner pixel shows the whole 30 by 20 bitmap survived the blob round trip.
		assertEquals(Color.GREEN, one.getBitmap().getPixel(29, 19));
		assertEquals(Color.BLUE, one.getBg1().getPixel(29, 19));
		assertEquals("Four", rows.get(1).getName());

		db.Reset();
		assertTrue(db.retriveEmpDetails().isEmpty());
	}
}
