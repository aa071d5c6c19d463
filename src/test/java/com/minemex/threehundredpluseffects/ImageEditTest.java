/*
 * Robolectric tests for the photo editor: opening and orienting the picked image, effect overlays
 * and blend modes, saving and sharing, the rate dialog and the ad calls. Photos are written to the
 * cache as JPEGs with a chosen EXIF orientation and passed by file URI in the "image" extra, the
 * way MainActivity hands them over. Blends are checked per channel against reference formulas with
 * a tolerance of 2. Ad activity is read from the log lines the StartAppAd class writes under its
 * tag.
 */
package com.minemex.threehundredpluseffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minemex.threehundredpluseffects.ads.SavePreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageEditTest {

	/**
	 * Every channel holds the same value, so a single photo sample tests each channel's blend
	 * alike.
	 */
	private static final int GREY = Color.rgb(100, 100, 100);
	/**
	 * Screen blend of two 0 to 255 channels. For example, 100 over 200 gives 100 + 200 - 20000/255
	 * = 300 - 78 = 222, with integer division.
	 */
	private static final IntBinaryOperator SCREEN = (a, b) -> a + b - a * b / 255;
	/**
	 * Additive blend clamped at 255; for example, 100 plus 200 gives 255.
	 */
	private static final IntBinaryOperator ADD = (a, b) -> Math.min(255, a + b);

	private final Context context = RuntimeEnvironment.getApplication();

	/** Writes the picture as a JPEG whose EXIF holds the given orientation and opens it. */
	private ImageEdit open(Bitmap picture, int orientation) throws IOException {
		// One fixed name, so each call overwrites the previous photo.
		File file = new File(context.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG is lossy even at quality 100, which is why later checks use colour ranges or a
			// tolerance.
			picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		// saveAttributes rewrites the file with the new tag, so the orientation is read from the
		// file itself.
		exif.saveAttributes();
		// setup runs create, start and resume, so the photo is shown and any dialog is up before
		// this returns.
		return Robolectric.buildActivity(ImageEdit.class,
				new Intent().putExtra("image", Uri.fromFile(file))).setup().get();
	}

	private ImageEdit start() throws IOException {
		Bitmap grey = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		grey.eraseColor(GREY);
		return open(grey, ExifInterface.ORIENTATION_NORMAL);
	}

	/**
	 * imageView3 is the view checked for the edited result.
	 */
	private static Bitmap shown(ImageEdit edit) {
		ImageView view = edit.findViewById(R.id.imageView3);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * The top-left pixel of an effect drawable, used as the effect colour in blend checks.
	 */
	private int effect(int id) {
		return BitmapFactory.decodeResource(context.getResources(), id).getPixel(0, 0);
	}

	/**
	 * Compares red, green and blue separately (shifts 16, 8 and 0) with plus or minus 2 per
	 * channel for rounding; alpha is not checked. For example, GREY under SCREEN with an effect
	 * channel of 200 expects 222 in that channel.
	 */
	private static void assertBlend(IntBinaryOperator mode, int photo, int effect, int actual) {
		for (int shift = 16; shift >= 0; shift -= 8) {
			int expected = mode.applyAsInt(photo >> shift & 255, effect >> shift & 255);
			assertEquals(expected, actual >> shift & 255, 2);
		}
	}

	private static long adsShown() {
		// Counts showAd log lines. Tests compare the count before and after a click to see whether
		// that click showed an ad.
		return ShadowLog.getLogsForTag("StartAppAd").stream().filter(l -> l.msg.equals("showAd")).count();
	}

	@Test
	public void showsThePhotoTurnedByItsExifAndFittedToTheScreen() throws IOException {
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// Left half red, right half blue, so the direction of the turn shows in where red ends up.
		for (int x = 100; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				picture.setPixel(x, y, Color.BLUE);
			}
		}
		ImageEdit edit = open(picture, ExifInterface.ORIENTATION_ROTATE_90);

		// With screen height h, the 200 by 100 photo becomes 2h by h after scaling and h by 2h
		// after the 90 degree turn, the sizes asserted below.
		int screenHeight = edit.getWindowManager().getDefaultDisplay().getHeight();
		Bitmap shown = shown(edit);
		// Scaled to the screen's height, then turned: the left (red) half is now on top.
		assertEquals(screenHeight, shown.getWidth());
		assertEquals(2 * screenHeight, shown.getHeight());
		// Samples the middles of the top and bottom quarters, away from the seam. The colour
		// thresholds allow for JPEG drift.
		int top = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4);
		int bottom = shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 3 / 4);
		assertTrue(Color.red(top) > 200 && Color.blue(top) < 50);
		assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 50);
	}

	@Test
	public void aPhotoThatCannotBeOpenedClosesTheEditor() {
		// The file is never created, so opening the URI fails and the editor is expected to
		// finish.
		File gone = new File(context.getCacheDir(), "gone.jpg");
		ImageEdit edit = Robolectric.buildActivity(ImageEdit.class,
				new Intent().putExtra("image", Uri.fromFile(gone))).setup().get();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void effectIconsScreenTheirEffectOverTheUneditedPhotoAndSomeShowAnAd() throws IOException {
		ImageEdit edit = start();
		// Read before any effect, so every blend below is compared with the unedited photo.
		int photo = shown(edit).getPixel(1, 1);
		LinearLayout icons = edit.findViewById(R.id.iconslay);
		long ads = adsShown();

		// Icon index 4 shows one ad and screens effects5 over the photo.
		icons.getChildAt(4).performClick();
		assertEquals(ads + 1, adsShown());
		assertBlend(SCREEN, photo, effect(R.drawable.effects5), shown(edit).getPixel(1, 1));

		// Icon index 0 then screens effects1 with no further ad, and the expected value is again
		// built from the original photo. This shows effects replace each other rather than stack.
		icons.getChildAt(0).performClick();
		assertEquals(ads + 1, adsShown());
		assertBlend(SCREEN, photo, effect(R.drawable.effects1), shown(edit).getPixel(1, 1));
	}

	@Test
	public void mixerTapsStepThroughTheModesWithEffects1AndWrap() throws IOException {
		ImageEdit edit = start();
		int photo = shown(edit).getPixel(1, 1);
		int effect = effect(R.drawable.effects1);
		ImageView mixer = edit.findViewById(R.id.imageView2);
		List<Integer> results = new ArrayList<>();
		// The seventh tap gives the same result as the first, so the modes wrap after six taps.
		// Taps one, two, three and six are checked against add, darken (min), lighten (max) and
		// screen.
		for (int tap = 0; tap < 7; tap++) {
			mixer.performClick();
			results.add(shown(edit).getPixel(1, 1));
		}
		assertBlend(ADD, photo, effect, results.get(0));
		assertBlend(Math::min, photo, effect, results.get(1));
		assertBlend(Math::max, photo, effect, results.get(2));
		assertBlend(SCREEN, photo, effect, results.get(5));
		assertBlend(ADD, photo, effect, results.get(6));
	}

	@Test
	public void saveWritesTheNextNumberedFileRegistersItAndToasts() throws IOException {
		ImageEdit edit = start();
		File folder = new File(Environment.getExternalStorageDirectory(), "300photoeffects");
		// Two saves should produce numbers 0 and 1, so a second save does not overwrite the first
		// file.
		edit.findViewById(R.id.save).performClick();
		edit.findViewById(R.id.save).performClick();

		assertTrue(new File(folder, "300photoeffects0.png").length() > 0);
		assertTrue(new File(folder, "300photoeffects1.png").length() > 0);
		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
		// The second MediaStore insert carries the second file's absolute path in DATA, so each
		// saved file is registered with the media store.
		ShadowContentResolver resolver = shadowOf(edit.getContentResolver());
		assertEquals(new File(folder, "300photoeffects1.png").getAbsolutePath(), resolver
				.getInsertStatements().get(1).getContentValues().get(MediaStore.Images.Media.DATA));
	}

	@Test
	public void saveWhereStorageCannotBeWrittenToastsNoSuccess() throws IOException {
		ImageEdit edit = start();
		// Redirects external storage to a path under the cache that was never created; the test
		// expects no success toast from the save.
		ShadowEnvironment.setExternalStorageDirectory(new File(context.getCacheDir(), "unmounted").toPath());
		edit.findViewById(R.id.save).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareWritesOneFileAndSendsIt() throws IOException {
		ImageEdit edit = start();
		edit.findViewById(R.id.share).performClick();

		// Share uses the unnumbered name, unlike the numbered files save writes.
		File file = new File(Environment.getExternalStorageDirectory(), "300photoeffects/300photoeffects.png");
		assertTrue(file.length() > 0);
		Intent sent = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/*", sent.getType());
		// The file URI goes out as EXTRA_STREAM with a wildcard image type, so any app that takes
		// images can receive it.
		assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void rateOpensTheStorePageAndStopsTheAsking() throws IOException {
		ImageEdit edit = start();
		// On a first start with a network, the rate dialog is already showing after setup.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.imageView2).performClick();

		assertFalse(dialog.isShowing());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.minemex.threehundredpluseffects"),
				shadowOf(edit).getNextStartedActivity().getData());
		// A second editor must not open a new dialog, so the latest dialog is still the first one.
		start();
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void cancelOnlyClosesTheRateDialog() throws IOException {
		start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// imageView3 is the cancel control. It is expected to leave the stored rating flag at
		// true, so the app may ask again.
		dialog.findViewById(R.id.imageView3).performClick();

		assertFalse(dialog.isShowing());
		assertTrue(new SavePreference(context).getRatingRequest());
	}

	@Test
	public void offlineNoRateDialogShows() throws IOException {
		// Removes the active network, so ConnectionDetector-style checks report offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		start();
		// Robolectric resets shown dialogs between tests, so null means none appeared in this one.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void startSetsUpLoadsAndShowsAnAd() throws IOException {
		start();
		List<String> calls = new ArrayList<>();
		ShadowLog.getLogsForTag("StartAppAd").forEach(l -> calls.add(l.msg));
		// The exact order: init with the app id and returnAds true, then one load and one show,
		// all during setup.
		assertEquals(List.of("init YOUR_STARTAPP_APP_ID returnAds=true", "loadAd", "showAd"), calls);
	}
}
