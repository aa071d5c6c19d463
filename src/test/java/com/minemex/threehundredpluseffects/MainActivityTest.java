/*
 * Checks both paths of MainActivity: the gallery pick feeding ImageEdit, and the back press
 * choosing between ExitAd and a plain exit depending on stored rows.
 */
package com.minemex.threehundredpluseffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void thePickedPhotoOpensImageEdit() {
		ShadowActivity launcher = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
		// The pick was already fired from onCreate during setup, so it is the first started
		// activity.
		Intent pick = launcher.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// A cancel with null data starts nothing, which shows the data is not read unless the pick
		// succeeded.
		launcher.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(launcher.getNextStartedActivity());

		Uri photo = Uri.parse("file:///photo.jpg");
		launcher.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent edit = launcher.getNextStartedActivity();
		assertEquals(ImageEdit.class.getName(), edit.getComponent().getClassName());
		// The URI comes back unchanged under "image".
		assertEquals(photo, edit.getParcelableExtra("image"));
	}

	@Test
	public void backShowsExitAdOnlyWhenAPromoRowIsStored() {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains the pick intent so the next read sees only what back starts.
		shadowOf(launcher).getNextStartedActivity();
		launcher.onBackPressed();
		// With an empty database, back finishes through the default handling and starts nothing.
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());

		// The row goes into the app's database, which a new launcher instance reads on back.
		ExitAdTest.store(launcher, ExitAdTest.row("Tap Tap", "3 MB"));
		launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(launcher).getNextStartedActivity();
		launcher.onBackPressed();
		assertTrue(launcher.isFinishing());
		assertEquals(ExitAd.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
