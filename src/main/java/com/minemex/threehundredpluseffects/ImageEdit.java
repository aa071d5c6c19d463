/*
 * Edits one photo by blending an effect image over it with Porter-Duff modes. onCreate turns the
 * Uri from the "image" extra into the bitmap main through convertBitmap, which finds the file
 * path, scales the photo to the screen and applies the EXIF rotation. Every blend starts again
 * from main, so effects replace each other rather than stack. An effect icon blends its image in
 * SCREEN mode, the mixer button reapplies the chosen effect while cycling through the modes, share
 * writes a PNG and sends it, and save writes a numbered file and registers it with MediaStore. Ads
 * show at start, on save and on four of the icons, and a rating dialog may appear when the device
 * is online.
 */
package com.minemex.threehundredpluseffects;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.minemex.threehundredpluseffects.ads.ConnectionDetector;
import com.minemex.threehundredpluseffects.ads.SavePreference;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class ImageEdit extends Activity {

	private Uri imageUri;
	private ImageView mainImageView;
	private Bitmap main;
	/**
	 * Index 5 is SCREEN, which the effect icons use; modeIndex steps through indexes 0 to 5.
	 */
	public Mode[] modes = { Mode.ADD, Mode.DARKEN, Mode.LIGHTEN,
			Mode.MULTIPLY, Mode.OVERLAY, Mode.SCREEN, };

	/**
	 * effects[j] belongs to the j-th child of the icons layout, so that layout must hold at most
	 * 18 children.
	 */
	public int[] effects = { R.drawable.effects1, R.drawable.effects2,
			R.drawable.effects3, R.drawable.effects4, R.drawable.effects5,
			R.drawable.effects6, R.drawable.effects7, R.drawable.effects8,
			R.drawable.effects9, R.drawable.effects10, R.drawable.effects11,
			R.drawable.effects12, R.drawable.effects13, R.drawable.effects14,
			R.drawable.effects15, R.drawable.effects16, R.drawable.effects17,
			R.drawable.effects18, };

	private boolean fromCamera;
	private boolean isOutSide;
	private File imageFile;
	int modeIndex = 0;
	/**
	 * 100 means no effect has been picked yet; the mixer button then falls back to effects1.
	 */
	int selectedEffect = 100;
	StartAppAd startAppAd;
	SavePreference mPreference;
	Dialog raterequest;
	ConnectionDetector detect_connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

		setContentView(R.layout.image_edit);
		startAppAd = new StartAppAd(this);
		 startAppAd.loadAd();
		startAppAd.showAd();


		imageUri = getIntent().getParcelableExtra("image");

		mainImageView = findViewById(R.id.imageView3);
		main = convertBitmap(imageUri);
		// A photo that cannot be opened or decoded leaves nothing to edit.
		if (main == null) {
			finish();
			return;
		}
		mainImageView.setImageBitmap(main);

		final LinearLayout iconsLayout = findViewById(R.id.iconslay);

		final Animation clickAnimation = AnimationUtils.loadAnimation(
				ImageEdit.this, R.anim.button_click);
		mPreference = new SavePreference(ImageEdit.this);
		detect_connection = new ConnectionDetector(ImageEdit.this);
		// The dialog appears only when the device is online and the saved flag allows it. Rate
		// clears the flag so the dialog is not shown again, while cancel only closes it, so it
		// returns on the next launch. With setCancelable(false), only these two buttons can close
		// it.
		if (detect_connection.isConnectingToInternet()) {
			if (mPreference.getRatingRequest()) {
				raterequest = new Dialog(ImageEdit.this);
				raterequest.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				raterequest.getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);
				raterequest.setContentView(R.layout.alert);
				ImageView rate = raterequest
						.findViewById(R.id.imageView2);
				ImageView cancel = raterequest
						.findViewById(R.id.imageView3);
				rate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=com.minemex.threehundredpluseffects"));
						startActivity(browserIntent);
						mPreference.SaveRatingRequest(false);
						raterequest.dismiss();

					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						raterequest.dismiss();
					}
				});
				raterequest.setCancelable(false);
				raterequest.show();
			}
		}

		for ( int j = 0; j < iconsLayout.getChildCount(); j++) {
			ImageView im = (ImageView) iconsLayout.getChildAt(j);

			// A final copy of j lets each listener keep its own icon index.
			final int m = j;

			im.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Icons at indexes 4, 9, 14 and 17, the 5th, 10th, 15th and 18th, also show an
					// ad.
					if (m == 4 || m == 9 || m == 14 || m == 17) {
						startAppAd.showAd();
					}
					v.startAnimation(clickAnimation);
					selectedEffect = effects[m];
					fittoFrame(effects[m], effects[m], modes[5]);

				}
			});
		}

		ImageView photoMixer = findViewById(R.id.imageView2);
		photoMixer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The mixer applies the current mode and then moves on. Starting from 0, taps run
				// ADD, DARKEN, LIGHTEN, MULTIPLY, OVERLAY, SCREEN, and after index 5 the index
				// wraps back to 0.
				if (selectedEffect == 100) {
					selectedEffect = R.drawable.effects1;
				}
				fittoFrame(selectedEffect, selectedEffect, modes[modeIndex]);
				if (modeIndex >= modes.length - 1) {
					modeIndex = 0;
				} else {
					modeIndex++;
				}
			}
		});

		ImageView share = findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {

			private File imageFile;

			@Override
			public void onClick(View v) {
				// The drawing cache captures the view as it is drawn on screen, so the written
				// image follows the view's size rather than main's pixels; the cache is turned off
				// again afterwards.
				mainImageView.setDrawingCacheEnabled(true);

				Bitmap save = mainImageView.getDrawingCache();
				File sdCardFile = Environment.getExternalStorageDirectory();
				if (sdCardFile.canWrite()) {
					File viewerFile = new File(sdCardFile, "300photoeffects");
					viewerFile.mkdirs();
					// Share always uses one fixed file name and deletes the earlier copy, so each
					// share overwrites the last. When storage is not writable, nothing is written
					// and nothing is sent.
					imageFile = new File(viewerFile, "300photoeffects.png");
					if (imageFile.exists()) {
						imageFile.delete();
					}

					try {
						imageFile.createNewFile();
						FileOutputStream fileStream = new FileOutputStream(
								imageFile);
						save.compress(Bitmap.CompressFormat.PNG, 100,
								fileStream);
						fileStream.close();
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("image/*");

						i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
						startActivity(i);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mainImageView.setDrawingCacheEnabled(false);
			}
		});
		ImageView save = findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAppAd.showAd();
				mainImageView.setDrawingCacheEnabled(true);

				Bitmap save = mainImageView.getDrawingCache();
				boolean done = saveImageToSDCard(save);
				if (done) {
					Toast.makeText(ImageEdit.this, "Saved successfully",
							Toast.LENGTH_SHORT).show();
				}
				mainImageView.setDrawingCacheEnabled(false);
			}
		});
	}

	/**
	 * Returns true only when b is non-null, the storage root is writable and the write finishes.
	 * On any exception it stores b through MediaStore.insertImage instead, yet still returns
	 * false, so the caller shows no toast.
	 */
	public boolean saveImageToSDCard(Bitmap b) {
		try {
			if (b != null) {
				File sdCardFile = Environment.getExternalStorageDirectory();
				if (sdCardFile.canWrite()) {
					File viewerFile = new File(sdCardFile, "300photoeffects");
					viewerFile.mkdirs();
					// Looks for the first unused number, trying 300photoeffects0.png, then 1, and
					// so on. The new file is registered with MediaStore before its bytes are
					// written below.
					for (int i = 0; i < Integer.MAX_VALUE; i++) {
						imageFile = new File(viewerFile, "300photoeffects" + i
								+ ".png");
						if (!imageFile.exists()) {
							imageFile.createNewFile();
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA,
									imageFile.getAbsolutePath());
							values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

							this.getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							break;
						}
					}
					// imageFile here is the field that the loop above last assigned.
					FileOutputStream fileStream = new FileOutputStream(
							imageFile);
					b.compress(Bitmap.CompressFormat.JPEG, 70, fileStream);
					fileStream.close();

				} else {
					Log.e("", "IOUtility - Cannot write to SD Card");
					return false;
				}

				return true;
			}
		} catch (Exception e) {
			Log.e("", "IOUtility - Error - " + e);
			e.printStackTrace();
			MediaStore.Images.Media.insertImage(this.getContentResolver(), b,
					"300photoeffects", "edited by 300photoeffects");
			return false;

		}

		// Reached only when b is null.
		return false;
	}

	/**
	 * Returns null when the file cannot be opened or decoded; otherwise it returns the photo
	 * scaled by getResizedBitmap and turned upright by the EXIF rotation.
	 */
	public Bitmap convertBitmap(Uri imguri) {

		Bitmap bitmap = null;

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inDither = false; // Disable Dithering mode
		bmOptions.inPurgeable = true; // Tell to gc that whether it needs free
										// memory, the Bitmap can be cleared
		bmOptions.inInputShareable = true; // Which kind of reference will be
											// used to recover the Bitmap data
											// after being clear, when it
											// will be used in the future

		File file = null;
		if (isOutSide) {
			try {
				file = new File(new URI(imguri.toString()));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			isOutSide = false;
			fromCamera = false;
		} else {
			// The normal path: the content resolver turns the Uri into a file path.
			file = new File(getRealPathFromURI(imguri));
		}

		FileInputStream fs = null;
		try {
			// A missing file leaves fs null, so bitmap stays null and the method returns null
			// below.
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			if (fs != null)
				bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(),
						null, bmOptions);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		ExifInterface exif = null;
		try {
			exif = new ExifInterface(file.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Unreadable EXIF data leaves the photo unturned.
		int orientation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(
				ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int rotate = 0;

		// Only the three plain rotation tags change the angle; any other orientation value leaves
		// rotate at 0.
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotate = 270;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotate = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotate = 90;
			break;
		}
		if (bitmap == null)
			return null;
		// The photo is scaled before it is rotated; note that screen height is passed as newHeight
		// and screen width as newWidth.
		bitmap = getResizedBitmap(bitmap, getWindowManager()
				.getDefaultDisplay().getHeight(), getWindowManager()
				.getDefaultDisplay().getWidth());
		
		if (rotate != 0) {

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			// Setting pre rotate
			Matrix mtx = new Matrix();
			mtx.preRotate(rotate);

			// Rotating Bitmap & convert to ARGB_8888
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
			// Copied to a mutable ARGB_8888 bitmap after the rotation.
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		}
		return bitmap;
	}

	private String getRealPathFromURI(Uri contentURI) {
		String result;
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		if (cursor == null) {
			// With no cursor, the Uri's own path is used, as for a file Uri.
			result = contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			result = cursor.getString(idx);
			cursor.close();
		}
		return result;
	}

	/**
	 * Scales proportionally, fixing whichever target side is larger. A 4000x3000 photo with a
	 * 1080-wide, 1920-high target takes the else branch: the height becomes 1920 and the width
	 * 4000*1920/3000 = 2560. Multiplying before dividing keeps the integer result exact.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		Bitmap resizedBitmap;
		if (newWidth > newHeight) {
			int scaleWidth = newWidth;
			int scaleHeight = height * scaleWidth / width;
			resizedBitmap = Bitmap.createScaledBitmap(bm, scaleWidth,
					scaleHeight, true);
		} else {
			int scaleHeight = newHeight;
			int scaleWidth = width * scaleHeight / height;
			resizedBitmap = Bitmap.createScaledBitmap(bm, scaleWidth,
					scaleHeight, true);
		}
		return resizedBitmap;
	}

	public void fittoFrame(int id, int id2, Mode mode) {

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inDither = false; // Disable Dithering mode
		bmOptions.inPurgeable = true; // Tell to gc that whether it needs free
										// memory, the Bitmap can be cleared
		bmOptions.inInputShareable = true; // Which kind of reference will be
											// used to recover the Bitmap data
											// after being clear, when it
											// will be used in the future

		Canvas c = new Canvas();
		Bitmap bg = BitmapFactory.decodeResource(getResources(), id, bmOptions);
		Bitmap mask = BitmapFactory.decodeResource(getResources(), id2,
				bmOptions);

		// If main is wider or taller than the mask, the mask is enlarged by the larger of the two
		// ratios so it covers main. Any mask area beyond main's bounds is clipped.
		if (main.getWidth() > mask.getWidth()
				|| main.getHeight() > mask.getHeight()) {
			float scale = Math.max((float) main.getWidth() / mask.getWidth(),
					(float) main.getHeight() / mask.getHeight());
			mask = Bitmap.createScaledBitmap(mask,
					Math.round(mask.getWidth() * scale),
					Math.round(mask.getHeight() * scale), true);
		}

		// The output is always main's size, and main itself is left unchanged for the next blend.
		Bitmap dest1 = Bitmap.createBitmap(main.getWidth(), main.getHeight(),
				Bitmap.Config.ARGB_8888);
		c.setBitmap(dest1);
		Paint pt = new Paint();
		pt.setFilterBitmap(false);

		c.drawBitmap(main, 0, 0, pt);
		// Only the mask is drawn with the blend mode; main was drawn first as the destination with
		// default settings.
		pt.setXfermode(new PorterDuffXfermode(mode));
		c.drawBitmap(mask, 0, 0, pt);

		pt.setXfermode(null);
		mainImageView.setImageBitmap(dest1);

	}
}
