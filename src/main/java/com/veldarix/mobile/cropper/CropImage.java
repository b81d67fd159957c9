/*
 * The builder puts the source Uri and the guideline name into the intent extras, CropImageActivity
 * reads them by the package-private keys below, and it sends back an ActivityResult, parceled
 * under CROP_IMAGE_EXTRA_RESULT, that getActivityResult unpacks. A Uri must be given to activity()
 * first, because the builder has no other way to set the source.
 */
package com.veldarix.mobile.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Starts the crop screen and reads its result. The screen is started for result with
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE; the result intent carries an ActivityResult whose getUri is
 * the cropped image.
 */
public final class CropImage
{
	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
	/**
	 * Result code the crop screen sets when it finishes with an error; a successful crop uses
	 * RESULT_OK instead.
	 */
	public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

	/**
	 * Package-private keys, shared only with CropImageActivity, which reads the source and
	 * guidelines and writes the result.
	 */
	static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
	static final String CROP_IMAGE_EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
	static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

	private CropImage() {
	}

	/** A builder for the crop screen of the given image. */
	public static ActivityBuilder activity(Uri uri) {
		return new ActivityBuilder(uri);
	}

	/** The result the crop screen returned, or null. */
	public static ActivityResult getActivityResult(Intent data) {
		// Returns null for a null intent or when the extra is absent, as when the crop screen is
		// left by its up button.
		return data != null ? (ActivityResult) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) : null;
	}

	public static final class ActivityBuilder {
		private final Uri source;
		/**
		 * ON_TOUCH is used when setGuidelines is never called.
		 */
		private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;

		private ActivityBuilder(Uri source) {
			this.source = source;
		}

		public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
			this.guidelines = guidelines;
			return this;
		}

		public Intent getIntent(Context context) {
			Intent intent = new Intent(context, CropImageActivity.class);
			intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
			// The enum is sent by name, and the crop screen turns it back with valueOf.
			intent.putExtra(CROP_IMAGE_EXTRA_GUIDELINES, guidelines.name());
			return intent;
		}

		public void start(Activity activity) {
			activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	/** The image that was cropped and the cropped image's Uri (null on error). */
	public static final class ActivityResult implements Parcelable {
		private final Uri originalUri;
		private final Uri uri;
		private final String error;

		ActivityResult(Uri originalUri, Uri uri, String error) {
			this.originalUri = originalUri;
			this.uri = uri;
			this.error = error;
		}

		/**
		 * Reads the fields in the same order writeToParcel writes them (originalUri, uri, error);
		 * changing one order without the other mixes them up.
		 */
		private ActivityResult(Parcel in) {
			originalUri = in.readParcelable(Uri.class.getClassLoader());
			uri = in.readParcelable(Uri.class.getClassLoader());
			error = in.readString();
		}

		public Uri getOriginalUri() {
			return originalUri;
		}

		public Uri getUri() {
			return uri;
		}

		public boolean isSuccessful() {
			// Success means no error string, not a non-null uri.
			return error == null;
		}

		public String getError() {
			return error;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(originalUri, flags);
			dest.writeParcelable(uri, flags);
			dest.writeString(error);
		}

		public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
			@Override
			public ActivityResult createFromParcel(Parcel in) {
				return new ActivityResult(in);
			}

			@Override
			public ActivityResult[] newArray(int size) {
				return new ActivityResult[size];
			}
		};
	}
}
