/*
 * The photo travels as the picker's result URI and is passed unchanged under the "image" extra.
 * The request code ties that result to this one pick. On back, DBhelper is opened only for the
 * check and closed again before the activity decides how to leave.
 */
package com.minemex.threehundredpluseffects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The launcher: asks the gallery for a photo and opens it in ImageEdit. On back it shows ExitAd
 * when a promo row is stored.
 */
public class MainActivity extends Activity {

	private static final int PICK_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The picker is launched straight from onCreate, so the launcher shows no screen of its
		// own before the gallery.
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick (RESULT_CANCELED, often with null data) is ignored, so data is only
		// dereferenced after RESULT_OK.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
			startActivity(new Intent(this, ImageEdit.class).putExtra("image",
					data.getData()));
		}
	}

	@Override
	public void onBackPressed() {
		DBhelper dbHelper = new DBhelper(this).open();
		// Any stored row counts, whatever its contents.
		boolean hasPromo = !dbHelper.retriveEmpDetails().isEmpty();
		dbHelper.close();
		if (hasPromo) {
			startActivity(new Intent(this, ExitAd.class));
			// Finishing after starting ExitAd means the user does not come back to this launcher
			// from the ad.
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
