/*
 * Shows one randomly chosen stored promo entry on a full-screen layout. onCreate reads all entries
 * through DBhelper, opening and closing it in place, picks one index, fills the views, and makes
 * the background scroll without end by having a ValueAnimator rewrite the ImageView's matrix. The
 * install button sends a click count on a worker thread and opens the entry's link. The close
 * button finishes the screen and goes to the home screen, and onDestroy cancels the animator.
 */
package com.minemex.threehundredpluseffects;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;
import java.util.Vector;

public class ExitAd extends Activity {

	private ValueAnimator animator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_exitad);

		final ImageView bg = findViewById(R.id.imageView1);
		final ImageView bmp = findViewById(R.id.imageView2);
		TextView desc = findViewById(R.id.textView1);
		TextView name = findViewById(R.id.textView2);
		TextView size = findViewById(R.id.textView3);

		DBhelper DbHelper = new DBhelper(this);
		DbHelper.open();
		// The list is read once; the click listener later uses es and the index i to find the
		// link.
		final Vector<Employee> es = DbHelper.retriveEmpDetails();
		DbHelper.close();

		Random rand = new Random();

		// nextInt needs a positive bound, so the table must hold at least one entry; the single
		// index picked here drives every view and the link.
		final int i = rand.nextInt(es.size());
		bg.setImageBitmap(es.elementAt(i).getBg1());
		bmp.setImageBitmap(es.elementAt(i).getBitmap());

		desc.setText(es.elementAt(i).getDesc());
		name.setText(es.elementAt(i).getName());
		size.setText(es.elementAt(i).getSize());

		// Draws the bitmap twice side by side so the scrolling background wraps around
		BitmapDrawable background = new BitmapDrawable(getResources(), 
									es.elementAt(i).getBg1()){

			@Override
			public void draw(Canvas canvas) {

				super.draw(canvas);
				Bitmap bitmap = getBitmap();
				int bitmapWidth = getIntrinsicWidth();
				// The second copy sits exactly one bitmap width to the right. With a width of 500,
				// a shift of -250 shows pixels 250 to 500 of the first copy followed by 0 to 250
				// of the second, so no gap ever appears.
				canvas.drawBitmap(bitmap, bitmapWidth, 0, null);
				

			}
		};
		
		bg.setImageDrawable(background);
	      // MATRIX scale type makes the ImageView draw with the matrix set in the update listener
	      // below.
	      bg.setScaleType(ImageView.ScaleType.MATRIX);

	        // Only getAnimatedFraction is read, and it runs from 0 to 1 over each cycle, so the
	        // single value given here is never used.
	        animator = ValueAnimator.ofFloat(0);
	        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	            Matrix matrix = new Matrix();
	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) 
	            {
	                matrix.reset();
	                int bitmapWidth = bg.getDrawable().getIntrinsicWidth();
	                // The translation is added before the scale, so postScale also multiplies the
	                // shift. A bitmap 200 high in a view 800 high scales by 4, which makes the
	                // on-screen shift width times 4 times fraction.
	                final float translateX = -bitmapWidth * animation.getAnimatedFraction();
	                matrix.postTranslate(translateX, 0);
	          
	                float bitmapHeight = bg.getDrawable().getIntrinsicHeight();
					float scaleFactor = bg.getHeight() / bitmapHeight;

	                matrix.postScale(scaleFactor, scaleFactor);
	                bg.setImageMatrix(matrix);
	            }
	        });

	        animator.setInterpolator(new LinearInterpolator());
	        // Linear timing with RESTART moves at constant speed and jumps from a shift of one
	        // full width back to 0. The picture looks the same at both points because of the
	        // second copy, so the loop appears seamless.
	        animator.setRepeatCount(ValueAnimator.INFINITE);
	        animator.setRepeatMode(ValueAnimator.RESTART);
	        animator.setDuration(10000);

	        animator.start();
	        
		ImageButton install = findViewById(R.id.button1);
		install.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The count request runs off the main thread, where Android forbids network I/O,
				// and the link opens without waiting for it.
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						final String imei = tm.getDeviceId();
						String query = "http://stats.example/saveappcount.php?name="
								+ "funnyfacesupdatedadclicked"
								+ "&imei="
								+ imei;
						try {
							ConnectionUtil.getData(query);
						} catch (CustomException e) {
							e.printStackTrace();
						}
						
					}
				});
				
				t.start();
				String link = es.elementAt(i).getLINK();
				// This Intent named i hides the captured index i, which the line above reads
				// before the new name is declared.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(link));
				startActivity(i);
			}
		});

		final ImageView close = findViewById(R.id.imageView3);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExitAd.this.finish();
				// After finishing, the home-category intent takes the user to the launcher instead
				// of back to the previous screen.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ExitAd.this.startActivity(i);

			}
		});

	}

	@Override
	protected void onDestroy() {
		// The animator repeats forever, so it is stopped with the screen.
		animator.cancel();
		super.onDestroy();
	}
}
