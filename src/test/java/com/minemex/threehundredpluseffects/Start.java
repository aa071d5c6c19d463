/*
 * Drives the real launch path instead of building ImageEdit directly. The launcher's pick request
 * is answered with the photo's absolute file URI, and the intent the launcher then starts is
 * handed to ImageEdit, so the extra arrives exactly as in the app. The window's decor view is then
 * drawn into an offscreen bitmap of its own size and saved as a PNG.
 */
package com.minemex.threehundredpluseffects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app on the photo named by -Dphoto, the way Android would, and writes what ImageEdit
 * shows to target/screen.png. Run it with: mvn -B test -Dtest=Start -Dphoto=photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ShadowActivity launcher = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
		// receiveResult finds the request code from this intent, so the result reaches
		// onActivityResult as the pick.
		Intent pick = launcher.getNextStartedActivityForResult().intent;
		// The path is made absolute so the URI does not depend on the working directory. Without
		// -Dphoto, getProperty gives null and the File constructor throws.
		Uri photo = Uri.fromFile(new File(System.getProperty("photo")).getAbsoluteFile());
		launcher.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Activity screen = Robolectric.buildActivity(ImageEdit.class,
				launcher.getNextStartedActivity()).setup().get();

		View root = screen.getWindow().getDecorView();
		// Sized after setup's layout pass. A zero width or height would make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// A relative path under the working directory; the target folder must already exist or
		// FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
