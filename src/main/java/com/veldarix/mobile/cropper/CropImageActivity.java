/*
 * onCreate reads the source Uri and guidelines from the intent, decodes the image through
 * decodeSource and shows it; the crop button saves the cropped bitmap as a JPEG and hands its Uri
 * to setResultAndFinish. Errors also go through setResultAndFinish, while the up button cancels
 * with no result data.
 */
package com.veldarix.mobile.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The crop screen started by CropImage.activity(uri).start(activity): shows the image in a
 * CropImageView and, on the crop button, writes the part inside the crop window to a file in
 * the cache folder and returns its Uri.
 */
public class CropImageActivity extends AppCompatActivity
{
	private static final String TAG = CropImageActivity.class.getCanonicalName();

	/** Longest side the source image is decoded at. */
	private static final int MAX_DECODE_SIZE = 2048;

	private CropImageView cropImageView;
	private Uri sourceUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_activity);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		cropImageView = findViewById(R.id.cropImageView);
		findViewById(R.id.btn_crop).setOnClickListener(this::onClickCrop);

		// Kept in a field so setResultAndFinish can return it as originalUri, even on failure.
		sourceUri = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
		String strGuidelines = getIntent().getStringExtra(CropImage.CROP_IMAGE_EXTRA_GUIDELINES);
		if (strGuidelines != null) {
			// valueOf throws IllegalArgumentException for a name that is not a Guidelines
			// constant.
			cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(strGuidelines));
		}
		Bitmap bitmap = decodeSource(sourceUri);
		// A failed decode finishes at once with code 204; the return keeps a null bitmap out of
		// the view.
		if (bitmap == null) {
			setResultAndFinish(null, "Could not load the image");
			return;
		}
		cropImageView.setImageBitmap(bitmap);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Cancelling sends no intent, so CropImage.getActivityResult yields null for this
			// case.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void onClickCrop(View view) {
		try {
			Bitmap cropped = cropImageView.getCroppedImage();
			if (cropped == null) {
				setResultAndFinish(null, "Nothing to crop");
				return;
			}
			// createTempFile gives each crop a unique name in the cache folder, so earlier results
			// are not overwritten.
			File file = File.createTempFile("cropped", ".jpg", getCacheDir());
			// try-with-resources closes the stream before the Uri is returned, so the caller reads
			// a complete file.
			try (FileOutputStream out = new FileOutputStream(file)) {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			setResultAndFinish(Uri.fromFile(file), null);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onClickCrop] Exception : " + e);
			setResultAndFinish(null, e.toString());
		}
	}

	private void setResultAndFinish(Uri resultUri, String strError) {
		Intent data = new Intent();
		data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(sourceUri, resultUri, strError));
		// A null error picks RESULT_OK; any error string picks 204.
		setResult(strError == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
		finish();
	}

	/** Decodes the image, scaled down by a power of two so its longest side fits. */
	private Bitmap decodeSource(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// The first pass reads only the dimensions without allocating pixels; it uses up the
			// stream, so the second pass opens a new one.
			bounds.inJustDecodeBounds = true;
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, bounds);
			}
			int iSample = 1;
			// Doubles the sample until the longest side, divided by it, is at most 2048; for
			// 5000x3000: 5000, then 2500, then 1250, giving 4.
			while (Math.max(bounds.outWidth, bounds.outHeight) / iSample > MAX_DECODE_SIZE) {
				iSample *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = iSample;
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				// decodeStream returns null for data it cannot decode, which onCreate treats as a
				// load failure.
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[decodeSource] Exception : " + e);
		}
		return null;
	}
}
