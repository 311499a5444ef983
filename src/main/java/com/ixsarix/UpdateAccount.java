/*
 * Edits a merchant account: on start it fetches the member's current record and fills the form and
 * five image previews, and on submit it validates and sends the text fields, then uploads each
 * chosen image in turn. Images come from picker dialogs that start the camera or the gallery with
 * paired request codes (icon 0/1, hk licence 4/5, cn licence 6/7, id card 8/9, hrp 10/11, camera
 * first). onActivityResult turns each result into a full bitmap and a thumbnail held in fields,
 * and the upload thread later reads those fields. The camera target URI is kept in photoUri across
 * recreation. Progress spinners share one dialog field through ProgressTask.
 */
package com.ixsarix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.media.ImageResponseHandler;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;
import app.res.AnimIds;
import app.res.ArrayIds;
import app.res.DrawableResourceIds;
import app.res.LayoutResourceIds;
import app.res.ViewResourceIds;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import dialog.ActionSheetDialog;
import dialog.DialogBase;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Activity whose fields carry state between the picker dialogs, onActivityResult, the refresh
 * callbacks and the upload thread, so the same bitmap field may be written by a download and later
 * by a local pick.
 */
public class UpdateAccount extends CoinBaseActivity {

	/**
	 * Asked for together under permission request code 0 when write access is not yet granted.
	 */
	private static String[] storagePermissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Asked for under permission request code 1; these codes belong to onRequestPermissionsResult
	 * and do not clash with the activity request codes 0 to 11.
	 */
	private static String[] cameraPermission = {
			Manifest.permission.CAMERA
	};

	/**
	 * Target of the pending camera capture; every picker dialog writes it, so only one capture can
	 * be pending at a time and a second one replaces the first URI.
	 */
	private Uri photoUri = null;
	private Intent pickIntent = null;

	/**
	 * Each image slot holds a full bitmap for upload and a 512 thumbnail; onActivityResult shows a
	 * preview only when the thumbnail is non-null, and the upload thread sends a slot only when
	 * its full bitmap is non-null.
	 */
	Bitmap iconBitmap = null;
	Bitmap iconThumb = null;
	Bitmap carTypeBitmap = null;
	Bitmap carTypeThumb = null;
	Bitmap spareBitmap1 = null;
	Bitmap spareBitmap2 = null;
	Bitmap hkLicenseBitmap = null;
	Bitmap hkLicenseThumb = null;
	Bitmap cnLicenseBitmap = null;
	Bitmap cnLicenseThumb = null;
	Bitmap idcardBitmap = null;
	Bitmap idcardThumb = null;
	Bitmap hrpBitmap = null;
	Bitmap hrpThumb = null;

	/**
	 * The one spinner on screen; every ProgressTask opens and closes this same field, so
	 * dismissing through any task closes whichever dialog is current.
	 */
	ProgressDialog progressDialog;
	/**
	 * Latest task created; the upload thread reassigns it before each upload so its dismiss call
	 * reaches the dialog of that step.
	 */
	ProgressTask progressTask = null;

	/**
	 * Both URL branches in the submit handler test these values.
	 */
	String sessionKey = null;
	String sessionSecret = null;

	/**
	 * Stays -1 when reading the member id fails in onCreate, and that value is then sent in the
	 * refresh and update requests.
	 */
	int memberId = -1;

	/**
	 * Offers the ArrayIds.a string array in a list dialog and writes the tapped entry into the
	 * DrawableResourceIds.x text view; the same view opens this picker when tapped and is filled
	 * from bank_name on refresh.
	 */
	private void showItemPicker() {
		final String[] items = getResources().getStringArray(
				ArrayIds.a);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(LayoutResourceIds.d0));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				((TextView)findViewById(
                        DrawableResourceIds.x)).setText(items[arg1]);
			}

		});
		// The neutral button has an empty handler; AlertDialog closes itself on a button tap, so
		// it only dismisses the list.
		builder.setNeutralButton(getString(LayoutResourceIds.i0), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}

		});
		builder.show();
	}

	/**
	 * Every result code is handled the same way, including a cancelled capture. Each image slot
	 * has a camera branch that reads the path from photoUri and a gallery branch that reads it
	 * from the returned intent; both then rotate by the EXIF angle and store a full bitmap and a
	 * thumbnail.
	 */
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		System.out.println("onActivityResult request = " + request);
		super.onActivityResult(request, result, data);

		// Any exception while querying, reading EXIF or decoding is printed and ends the method,
		// so later slots are not refreshed and earlier fields keep their values.
		try {
			// Request 8 is the id card camera capture; the picture was written to photoUri, so the
			// intent data is not read here.
			if (request == 8) {
				// Media.DATA gives the file path on disk, which ExifInterface and the decoder both
				// need instead of a content URI.
				String[] columns = { Media.DATA };
				Cursor cursor = getContentResolver().query(photoUri, columns, null, null, null);
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndex(columns[0]));
				ExifInterface exif = new ExifInterface(path);
				// A missing orientation tag falls back to ORIENTATION_NORMAL, which the switch
				// maps to 0 degrees, as it does any other value such as a flip.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int angle = 0;
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						angle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						angle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						angle = 270;
						break;
					default:
						break;
				}
				cursor.close();
				// The target size is 350*1.6 by 448*1.6, truncated by the int casts to 560 by 716
				// (716.8 drops its fraction).
				Bitmap bitmap = MediaHelper.decodeSampledBitmap(
						path, (int)(350 * 1.6), (int)(448 * 1.6));
				Matrix mat = new Matrix();
				mat.postRotate(angle);
				// Rotating with the matrix swaps the sides for 90 and 270; for example a 560 by
				// 420 decode with angle 90 becomes 420 by 560, while 180 keeps the size. The true
				// flag turns on filtering during the transform.
				idcardBitmap = Bitmap.createBitmap(
						bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
				// The thumbnail is cut from the rotated bitmap, so it is upright too.
				idcardThumb = MediaHelper.cropCenterTo512(idcardBitmap);
			} else if (request == 9) {
				Uri selectedImage = data.getData();
				String[] columns = { Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, columns, null, null, null);
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndex(columns[0]));
				ExifInterface exif = new ExifInterface(path);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int angle = 0;
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						angle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						angle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						angle = 270;
						break;
					default:
						break;
				}
				cursor.close();

				Bitmap bitmap = MediaHelper.decodeSampledBitmap(path, (int)(350 * 1.6), (int)(448 * 1.6));

				Matrix mat = new Matrix();
				mat.postRotate(angle);
				idcardBitmap = Bitmap.createBitmap(
						bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
				idcardThumb = MediaHelper.cropCenterTo512(idcardBitmap);
			}
			// This check sits outside the request branches, so any result redraws the id card
			// preview whenever a thumbnail is already held, including one loaded by the refresh.
			if (idcardThumb != null) {
				ImageView iconView = (ImageView)findViewById(DrawableResourceIds.u2);

				// The preview is cut from the full bitmap, not the thumbnail; the thumbnail only
				// gates whether it is shown.
				Bitmap previewBitmap = MediaHelper.cropCenterToScreen(
						idcardBitmap, UpdateAccount.this, 12);
				iconView.setImageBitmap(previewBitmap);
				iconView.setVisibility(View.VISIBLE);
			}

			// Requests 10 and 11 fill the hrp slot with the same steps as the id card slot.
			if (request == 10) {
				String[] columns = { Media.DATA };
				Cursor cursor = getContentResolver().query(photoUri, columns, null, null, null);
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndex(columns[0]));
				ExifInterface exif = new ExifInterface(path);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int angle = 0;
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						angle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						angle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						angle = 270;
						break;
					default:
						break;
				}
				cursor.close();
				Bitmap bitmap = MediaHelper.decodeSampledBitmap(
						path, (int)(350 * 1.6), (int)(448 * 1.6));
				Matrix mat = new Matrix();
				mat.postRotate(angle);
				hrpBitmap = Bitmap.createBitmap(
						bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
				hrpThumb = MediaHelper.cropCenterTo512(hrpBitmap);
			} else if (request == 11) {
				Uri selectedImage = data.getData();
				String[] columns = { Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, columns, null, null, null);
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndex(columns[0]));
				ExifInterface exif = new ExifInterface(path);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int angle = 0;
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						angle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						angle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						angle = 270;
						break;
					default:
						break;
				}
				cursor.close();

				Bitmap bitmap = MediaHelper.decodeSampledBitmap(
						path, (int)(350 * 1.6), (int)(448 * 1.6));

				Matrix mat = new Matrix();
				mat.postRotate(angle);
				hrpBitmap = Bitmap.createBitmap(
						bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
				hrpThumb = MediaHelper.cropCenterTo512(hrpBitmap);
			}
			// Like the id card preview, this runs after every result once hrpThumb is set.
			if (hrpThumb != null) {
				ImageView iconView = (ImageView)findViewById(DrawableResourceIds.r2);

				Bitmap previewBitmap = MediaHelper.cropCenterToScreen(
						hrpBitmap, UpdateAccount.this, 12);
				iconView.setImageBitmap(previewBitmap);
				iconView.setVisibility(View.VISIBLE);
			}

			// Requests 4 and 5 are the hk licence camera and gallery results.
			if (request == 4) {
				String[] columns = { Media.DATA };
				Cursor cursor = getContentResolver().query(photoUri, columns, null, null, null);
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndex(columns[0]));
				ExifInterface exif = new ExifInterface(path);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int angle = 0;
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						angle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						angle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						angle = 270;
						break;
					default:
						break;
				}
				cursor.close();
				Bitmap bitmap = MediaHelper.decodeSampledBitmap(
						path, (int)(350 * 1.6), (int)(448 * 1.6));
				Matrix mat = new Matrix();
				mat.postRotate(angle);
				hkLicenseBitmap = Bitmap.createBitmap(
						bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
				hkLicenseThumb = MediaHelper.cropCenterTo512(hkLicenseBitmap);
			} else if (request == 5) {
				Uri selectedImage = data.getData();
				String[] columns = { Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, columns, null, null, null);
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndex(columns[0]));
				ExifInterface exif = new ExifInterface(path);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int angle = 0;
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						angle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						angle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						angle = 270;
						break;
					default:
						break;
				}
				cursor.close();

				Bitmap bitmap = MediaHelper.decodeSampledBitmap(
						path, (int)(350 * 1.6), (int)(448 * 1.6));
				Matrix mat = new Matrix();
				mat.postRotate(angle);
				hkLicenseBitmap = Bitmap.createBitmap(
						bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
				hkLicenseThumb = MediaHelper.cropCenterTo512(hkLicenseBitmap);
			}
			if (hkLicenseThumb != null) {
				ImageView iconView = (ImageView)findViewById(DrawableResourceIds.b2);

				Bitmap previewBitmap = MediaHelper.cropCenterToScreen(
						hkLicenseBitmap, UpdateAccount.this, 12);
				iconView.setImageBitmap(previewBitmap);
				iconView.setVisibility(View.VISIBLE);
			}

			// Requests 6 and 7 are the cn licence camera and gallery results.
			if (request == 6) {
				String[] columns = { Media.DATA };
				Cursor cursor = getContentResolver().query(photoUri, columns, null, null, null);
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndex(columns[0]));
				ExifInterface exif = new ExifInterface(path);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int angle = 0;
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						angle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						angle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						angle = 270;
						break;
					default:
						break;
				}
				cursor.close();
				Bitmap bitmap = MediaHelper.decodeSampledBitmap(
						path, (int)(350 * 1.6), (int)(448 * 1.6));
				Matrix mat = new Matrix();
				mat.postRotate(angle);
				cnLicenseBitmap = Bitmap.createBitmap(
						bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
				cnLicenseThumb = MediaHelper.cropCenterTo512(cnLicenseBitmap);
			} else if (request == 7) {
				Uri selectedImage = data.getData();
				String[] columns = { Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, columns, null, null, null);
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndex(columns[0]));
				ExifInterface exif = new ExifInterface(path);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int angle = 0;
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						angle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						angle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						angle = 270;
						break;
					default:
						break;
				}
				cursor.close();

				Bitmap bitmap = MediaHelper.decodeSampledBitmap(
						path, (int)(350 * 1.6), (int)(448 * 1.6));

				Matrix mat = new Matrix();
				mat.postRotate(angle);
				cnLicenseBitmap = Bitmap.createBitmap(
						bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
				cnLicenseThumb = MediaHelper.cropCenterTo512(cnLicenseBitmap);
			}
			if (cnLicenseThumb != null) {
				ImageView iconView = (ImageView)findViewById(DrawableResourceIds.m0);

				Bitmap previewBitmap = MediaHelper.cropCenterToScreen(
						cnLicenseBitmap, UpdateAccount.this, 12);
				iconView.setImageBitmap(previewBitmap);
				iconView.setVisibility(View.VISIBLE);
			}

			// Requests 0 and 1 fill the icon slot; the gallery branch below also logs the
			// orientation and target size at each step.
			if (request == 0) {
				String[] columns = { Media.DATA };
				Cursor cursor = getContentResolver().query(photoUri, columns, null, null, null);
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndex(columns[0]));
				ExifInterface exif = new ExifInterface(path);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int angle = 0;
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						angle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						angle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						angle = 270;
						break;
					default:
						break;
				}
				cursor.close();
				Bitmap bitmap = MediaHelper.decodeSampledBitmap(
						path, (int)(350 * 1.6), (int)(448 * 1.6));
				Matrix mat = new Matrix();
				mat.postRotate(angle);
				iconBitmap = Bitmap.createBitmap(
						bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
				iconThumb = MediaHelper.cropCenterTo512(iconBitmap);
			} else if (request == 1) {
				System.out.println("[UpdateAccountActivity3][onActivityResult] 000");

				Uri selectedImage = data.getData();
				String[] columns = { Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, columns, null, null, null);
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndex(columns[0]));
				ExifInterface exif = new ExifInterface(path);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				System.out.println("[UpdateAccountActivity3][onActivityResult] 001 orientation = "
						+ orientation);
				int angle = 0;
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						angle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						angle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						angle = 270;
						break;
					default:
						break;
				}
				cursor.close();

				// Same 560 by 716 target as the other branches, held in locals so they can be
				// logged.
				int columnWidth = (int)(350 * 1.6);
				int columnHeight = (int)(448 * 1.6);
				System.out.println("[UpdateAccountActivity3][onActivityResult] 002 columnWidth = "
						+ columnWidth + ",columnHeight = " + columnHeight);
				Bitmap bitmap = MediaHelper.decodeSampledBitmap(
						path, columnWidth, columnHeight);

				Matrix mat = new Matrix();
				mat.postRotate(angle);
				iconBitmap = Bitmap.createBitmap(
						bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
				iconThumb = MediaHelper.cropCenterTo512(iconBitmap);
				System.out.println("[UpdateAccountActivity3][onActivityResult] 003");
			}
			// The icon preview view is also the one the refresh fills from the downloaded icon.
			if (iconThumb != null) {
				ImageView iconView = (ImageView)findViewById(DrawableResourceIds.y2);

				Bitmap previewBitmap = MediaHelper.cropCenterToScreen(
						iconBitmap, UpdateAccount.this, 12);
				iconView.setImageBitmap(previewBitmap);
				iconView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the form: restores the pending camera URI, reads the member id, asks for
	 * permissions, wires picker, clear and submit buttons, then starts the refresh request that
	 * fills the form from the server.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may cause this activity to be recreated; without restoring photoUri, a
		// capture result would have no path to read.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		// If the member map is missing or its id is not an Integer, the cast or get throws; Login
		// is opened with request 9999, and setup still continues below with memberId at -1.
		try {
			memberId = (Integer) getMember().get("id");
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent(UpdateAccount.this, Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 9999);
		}

		// layout
		setContentView(ViewResourceIds.s0);

		// Only the write permission is tested, but both storage permissions are requested
		// together.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, storagePermissions, 0);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, cameraPermission, 1);
		}

		((TextView)findViewById(
                DrawableResourceIds.K5)).setText(LayoutResourceIds.Y1);
		// Runs after setContentView, so any views it looks up already exist.
		setupClickListeners();

		View buttonView = findViewById(
                DrawableResourceIds.w2);
		if (buttonView != null) {
			// Each picker dialog gets its gallery code first and its camera code second, matching
			// the constructor order; these pairs must match the branches in onActivityResult.
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new IconPickerDialog(UpdateAccount.this, 1, 0).show();
				}
			});
		}

		buttonView = findViewById(
                DrawableResourceIds.a2);
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new HkLicensePickerDialog(UpdateAccount.this, 5, 4).show();
				}
			});
		}

		buttonView = findViewById(
                DrawableResourceIds.l0);
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new CnLicensePickerDialog(UpdateAccount.this, 7, 6).show();
				}
			});
		}

		buttonView = findViewById(
                DrawableResourceIds.t2);
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new IdcardPickerDialog(UpdateAccount.this, 9, 8).show();
				}
			});
		}

		buttonView = findViewById(
                DrawableResourceIds.q2);
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new HrpPickerDialog(UpdateAccount.this, 11, 10).show();
				}
			});
		}

		// The submit handler validates, sends the text update, and on success uploads the images
		// on a worker thread before showing the result dialog.
		buttonView = findViewById(
                DrawableResourceIds.f6);
		if (buttonView != null) {
			// submit button
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("register button:onClick");

					// name
					String name = ((TextView)findViewById(
                            DrawableResourceIds.b3)).getText().toString();
					// Name must be 2 to 200 characters; each failure shows its own message and
					// stops before any request is made. Length is counted before encoding, so a
					// 2-character name may grow to many more encoded characters.
					if (name == null || "".equals(name)) {
						new MessageDialog(getString(LayoutResourceIds.z),
								UpdateAccount.this).show();
						return;
					} else if (name.length() < 2) {
						new MessageDialog(getString(LayoutResourceIds.B),
								UpdateAccount.this).show();
						return;
					} else if (name.length() > 200) {
						new MessageDialog(getString(LayoutResourceIds.A),
								UpdateAccount.this).show();
						return;
					}

                    try {
						// UTF-8 encoding lets the value sit in the query string; if it throws, the
						// raw text is used.
						name = URLEncoder.encode(name, "UTF-8");
                    } catch(Exception e) {
						e.printStackTrace();
                    }

					// email
					String email = ((TextView)findViewById(
                            DrawableResourceIds.D1)).getText().toString();
					// Email is optional, so an empty value is sent as an empty parameter instead
					// of being rejected.
					if (email == null || "".equals(email)) {
						email = "";
					}

                    try {
						email = URLEncoder.encode(email, "UTF-8");
                    } catch(Exception e) {
						e.printStackTrace();
                    }

					// nickname
					String nickname = ((TextView)findViewById(
							DrawableResourceIds.d3)).getText().toString();
					// Nickname follows the same 2 to 200 character rule as name.
					if (nickname == null || "".equals(nickname)) {
						new MessageDialog(getString(LayoutResourceIds.C),
								UpdateAccount.this).show();
						return;
					} else if (nickname.length() < 2) {
						new MessageDialog(getString(LayoutResourceIds.E),
								UpdateAccount.this).show();
						return;
					} else if (nickname.length() > 200) {
						new MessageDialog(getString(LayoutResourceIds.D),
								UpdateAccount.this).show();
						return;
					}

                    try {
						nickname = URLEncoder.encode(nickname, "UTF-8");
                    } catch(Exception e) {
						e.printStackTrace();
                    }

					// tel_no2
					String telNo2 = ((TextView)findViewById(
							DrawableResourceIds.z5)).getText().toString();
					// tel_no3
					String telNo3 = ((TextView)findViewById(
							DrawableResourceIds.A5)).getText().toString();

					// wechat
					String wechat = ((TextView)findViewById(
							DrawableResourceIds.n6)).getText().toString();

                    // Phone numbers and wechat are sent without validation; one exception here
                    // leaves the later fields in this group unencoded.
                    try {
						telNo2 = URLEncoder.encode(telNo2, "UTF-8");
						telNo3 = URLEncoder.encode(telNo3, "UTF-8");
						wechat = URLEncoder.encode(wechat, "UTF-8");
                    } catch(Exception e) {
						e.printStackTrace();
                    }

					// Description is optional and is sent encoded, even when empty.
					String description = ((TextView)findViewById(
							DrawableResourceIds.u1)).getText().toString();
                    try {
						description = description != null?URLEncoder.encode(description, "UTF-8") :description;
                    } catch(Exception e) {
						e.printStackTrace();
                    }

					// Shows the spinner before the request; the task closes it on its own after 8
					// seconds if no response arrives earlier.
					progressTask = new ProgressTask(getString(LayoutResourceIds.G2));
					progressTask.execute(new String[0]);

					// The member id from onCreate identifies the record; it is -1 when reading the
					// member failed.
					int id = memberId;
					String url = null;
					// Both branches build the same query: member_type=1, device_type=0, the id and
					// the encoded fields in this order.
					if (sessionKey == null || sessionSecret == null) {
						url = "https://api.service.example/app/UpdateMerchantServlet?"
								+ "member_type=1&device_type=0&id="
								+ id+ "&name="
								+ name + "&email="
								+ email + "&tel_no2="
								+ telNo2 + "&tel_no3="
								+ telNo3 + "&wechat="
								+ wechat + "&nickname="
								+ nickname + "&description="
								+ description;
					} else {
						url = "https://api.service.example/app/UpdateMerchantServlet?"
								+ "member_type=1&device_type=0&id="
								+ id+ "&name="
								+ name + "&email="
								+ email + "&tel_no2="
								+ telNo2 + "&tel_no3="
								+ telNo3 + "&wechat="
								+ wechat + "&nickname="
								+ nickname + "&description="
								+ description;
					}
					System.out.println("button:onClick url = " + url);

					// The handler is built with the "data" key; onItemParsed receives the parsed
					// response as a map.
					MediaHelper.sendRequest(url, new JsonResponseHandler("data") {

						@Override
						public void onItemParsed(final HashMap response) {
							// A missing or non-Integer success value throws here, before the
							// spinner is dismissed.
							int success = (Integer)response.get("success");
							System.out.println("register button:onClick success = "
									+ success);

							if (progressTask != null) {
								progressTask.dismissProgress();
							}
							// Any value other than 1 ends the flow with the prompt dialog, and no
							// images are uploaded.
							if (success != 1) {
								new VerificationPromptDialog(UpdateAccount.this).show();
								return;
							}

							// Uploads are keyed by the id in the response, not by memberId.
							final int id = (Integer)response.get("id");

							// upload each chosen image in turn
							new Thread(new Runnable() {

								// Collects failures across all uploads; it starts false and is
								// only ever set true, so one failed image makes the whole result
								// report failure.
								boolean failed = false;

								// Slots are sent one after another in a fixed order (icon, car
								// type, hk licence, cn licence, id card, hrp), each blocking on
								// its request, and slots with no bitmap are skipped.
								@Override
								public void run() {
									if (iconBitmap != null) {
										// AsyncTask.execute must be called on the main thread, so
										// the spinner is started through runOnUiThread while the
										// field is set here at once.
										final ProgressTask task = progressTask = new ProgressTask(getString(LayoutResourceIds.F2) + " 1...");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												task.execute(new String[0]);
											}
										});

										// Every upload sends row 0.
										int row = 0;
										String url = "https://api.service.example/app"
												+ "/InsertMerchantImageServlet?"
												+ "member_type=1&device_type=0"
												+ "&member_id=" + id 
												+ "&row=" + row;
										System.out.println("UpdateAccount:register image button:onClick url = "
												+ url);
										// The whole JPEG at quality 100 is held in memory and
										// posted as the raw body with an image content type; the
										// id and row ride in the query string.
										HttpClient httpClient = MediaHelper.createHttpClient();
										HttpPost httpPost = new HttpPost(url);
										httpPost.setHeader("Content-Type", "image/jpg;charset=utf-8");

										ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
										iconBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
										byte[] bytes = bos.toByteArray();
										ByteArrayEntity be = new ByteArrayEntity(bytes);
										httpPost.setEntity(be);

										System.out.println("UpdateAccount:register image button");
										try {
											HttpResponse response2 = httpClient.execute(httpPost);

											try {
												// A reply counts as success only when
												// data[0].success is 1; a parse error, a missing key
												// or an empty array counts as a failure.
												failed |= new JSONObject(MediaHelper.parseResponseList(response2)).getJSONArray("data").getJSONObject(0).getInt("success") != 1;
											} catch (Exception e) {
												e.printStackTrace();
												failed = true;
											}

										} catch (Exception e) {
											e.printStackTrace();
											failed = true;
										}
										// Closes the spinner for this slot; an exception while
										// closing is only printed.
										try {
											if (progressTask != null) {
												progressTask.dismissProgress();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									// The car type slot is never filled by a picker or the
									// refresh, so it is sent only if something else sets
									// carTypeBitmap.
									if (UpdateAccount.this.carTypeBitmap != null) {
										final ProgressTask task = progressTask = new ProgressTask(getString(LayoutResourceIds.A2) + " 1...");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												task.execute(new String[0]);
											}
										});

										int row = 0;
										String url = "https://api.service.example/app"
												+ "/InsertMerchantCarTypeImageServlet?"
												+ "member_type=1&device_type=0"
												+ "&member_id=" + id 
												+ "&row=" + row;
										System.out.println("UpdateAccount:register image button:onClick url = "
												+ url);
										HttpClient httpClient = MediaHelper.createHttpClient();
										HttpPost httpPost = new HttpPost(url);
										httpPost.setHeader("Content-Type", "image/jpg;charset=utf-8");

										ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
										carTypeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
										byte[] bytes = bos.toByteArray();
										ByteArrayEntity be = new ByteArrayEntity(bytes);
										httpPost.setEntity(be);

										System.out.println("UpdateAccount:register image button");
										try {
											HttpResponse response2 = httpClient.execute(httpPost);

											try {
												failed |= new JSONObject(MediaHelper.parseResponseList(response2)).getJSONArray("data").getJSONObject(0).getInt("success") != 1;
											} catch (Exception e) {
												e.printStackTrace();
												failed = true;
											}

										} catch (Exception e) {
											e.printStackTrace();
											failed = true;
										}
										try {
											if (progressTask != null) {
												progressTask.dismissProgress();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									// Hk licence upload, same request shape as the icon.
									if (UpdateAccount.this.hkLicenseBitmap != null) {
										final ProgressTask task = progressTask = new ProgressTask(getString(LayoutResourceIds.C2) + " 1...");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												task.execute(new String[0]);
											}
										});

										int row = 0;
										String url = "https://api.service.example/app"
												+ "/InsertMerchantHKLicenseImageServlet?"
												+ "member_type=1&device_type=0"
												+ "&member_id=" + id 
												+ "&row=" + row;
										System.out.println("UpdateAccount:register image button:onClick url = "
												+ url);
										HttpClient httpClient = MediaHelper.createHttpClient();
										HttpPost httpPost = new HttpPost(url);
										httpPost.setHeader("Content-Type", "image/jpg;charset=utf-8");

										ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
										hkLicenseBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
										byte[] bytes = bos.toByteArray();
										ByteArrayEntity be = new ByteArrayEntity(bytes);
										httpPost.setEntity(be);

										System.out.println("UpdateAccount:register image button");
										try {
											HttpResponse response2 = httpClient.execute(httpPost);

											try {
												failed |= new JSONObject(MediaHelper.parseResponseList(response2)).getJSONArray("data").getJSONObject(0).getInt("success") != 1;
											} catch (Exception e) {
												e.printStackTrace();
												failed = true;
											}

										} catch (Exception e) {
											e.printStackTrace();
											failed = true;
										}
										try {
											if (progressTask != null) {
												progressTask.dismissProgress();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									// Cn licence upload.
									if (UpdateAccount.this.cnLicenseBitmap != null) {
										final ProgressTask task = progressTask = new ProgressTask(getString(LayoutResourceIds.B2) + " 1...");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												task.execute(new String[0]);
											}
										});

										int row = 0;
										String url = "https://api.service.example/app"
												+ "/InsertMerchantCNLicenseImageServlet?"
												+ "member_type=1&device_type=0"
												+ "&member_id=" + id 
												+ "&row=" + row;
										System.out.println("UpdateAccount:register image button:onClick url = "
												+ url);
										HttpClient httpClient = MediaHelper.createHttpClient();
										HttpPost httpPost = new HttpPost(url);
										httpPost.setHeader("Content-Type", "image/jpg;charset=utf-8");

										ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
										cnLicenseBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
										byte[] bytes = bos.toByteArray();
										ByteArrayEntity be = new ByteArrayEntity(bytes);
										httpPost.setEntity(be);

										System.out.println("UpdateAccount:register image button");
										try {
											HttpResponse response2 = httpClient.execute(httpPost);

											try {
												failed |= new JSONObject(MediaHelper.parseResponseList(response2)).getJSONArray("data").getJSONObject(0).getInt("success") != 1;
											} catch (Exception e) {
												e.printStackTrace();
												failed = true;
											}

										} catch (Exception e) {
											e.printStackTrace();
											failed = true;
										}
										try {
											if (progressTask != null) {
												progressTask.dismissProgress();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									// Id card upload.
									if (UpdateAccount.this.idcardBitmap != null) {
										final ProgressTask task = progressTask = new ProgressTask(getString(LayoutResourceIds.E2) + " 1...");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												task.execute(new String[0]);
											}
										});

										int row = 0;
										String url = "https://api.service.example/app"
												+ "/InsertMerchantIdcardImageServlet?"
												+ "member_type=1&device_type=0"
												+ "&member_id=" + id 
												+ "&row=" + row;
										System.out.println("UpdateAccount:register image button:onClick url = "
												+ url);
										HttpClient httpClient = MediaHelper.createHttpClient();
										HttpPost httpPost = new HttpPost(url);
										httpPost.setHeader("Content-Type", "image/jpg;charset=utf-8");

										ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
										idcardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
										byte[] bytes = bos.toByteArray();
										ByteArrayEntity be = new ByteArrayEntity(bytes);
										httpPost.setEntity(be);

										System.out.println("UpdateAccount:register image button");
										try {
											HttpResponse response2 = httpClient.execute(httpPost);

											try {
												failed |= new JSONObject(MediaHelper.parseResponseList(response2)).getJSONArray("data").getJSONObject(0).getInt("success") != 1;
											} catch (Exception e) {
												e.printStackTrace();
												failed = true;
											}

										} catch (Exception e) {
											e.printStackTrace();
											failed = true;
										}
										try {
											if (progressTask != null) {
												progressTask.dismissProgress();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									// Hrp upload, the last slot.
									if (UpdateAccount.this.hrpBitmap != null) {
										final ProgressTask task = progressTask = new ProgressTask(getString(LayoutResourceIds.D2) + " 1...");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												task.execute(new String[0]);
											}
										});

										int row = 0;
										String url = "https://api.service.example/app"
												+ "/InsertMerchantHrpImageServlet?"
												+ "member_type=1&device_type=0"
												+ "&member_id=" + id 
												+ "&row=" + row;
										System.out.println("UpdateAccount:register image button:onClick url = "
												+ url);
										HttpClient httpClient = MediaHelper.createHttpClient();
										HttpPost httpPost = new HttpPost(url);
										httpPost.setHeader("Content-Type", "image/jpg;charset=utf-8");

										ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
										hrpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
										byte[] bytes = bos.toByteArray();
										ByteArrayEntity be = new ByteArrayEntity(bytes);
										httpPost.setEntity(be);

										System.out.println("UpdateAccount:register image button");
										try {
											HttpResponse response2 = httpClient.execute(httpPost);

											try {
												failed |= new JSONObject(MediaHelper.parseResponseList(response2)).getJSONArray("data").getJSONObject(0).getInt("success") != 1;
											} catch (Exception e) {
												e.printStackTrace();
												failed = true;
											}

										} catch (Exception e) {
											e.printStackTrace();
											failed = true;
										}
										try {
											if (progressTask != null) {
												progressTask.dismissProgress();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									// Dialogs must be shown on the main thread, so the final
									// outcome is posted there after every slot has been tried.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (failed) {
												// Same prompt as a failed text update, so the user
												// sees one message for either kind of failure.
												new VerificationPromptDialog(UpdateAccount.this).show();
											} else {
												new VerifiedCustomerDialog(UpdateAccount.this).show();
											}
										}

									});
								}

							}).start();
						}

					});
				}

			});
		}

		// Each of these buttons clears one text field; the pairs are D4 to r0, F4 to D1, K4 to d3,
		// J4 to I2, I4 to H2, E4 to u1, P4 to n6, B4 to x and A4 to w.
		buttonView = findViewById(DrawableResourceIds.D4);
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView)findViewById(
                            DrawableResourceIds.r0)).setText("");
				}
			});
		}
		buttonView = findViewById(DrawableResourceIds.F4);
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView)findViewById(
                            DrawableResourceIds.D1)).setText("");
				}
			});
		}
		buttonView = findViewById(DrawableResourceIds.K4);
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView)findViewById(
                            DrawableResourceIds.d3)).setText("");
				}
			});
		}
		buttonView = findViewById(DrawableResourceIds.J4);
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView)findViewById(
							DrawableResourceIds.I2)).setText("");
				}
			});
		}
		buttonView = findViewById(DrawableResourceIds.I4);
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView)findViewById(
							DrawableResourceIds.H2)).setText("");
				}
			});
		}
		buttonView = findViewById(DrawableResourceIds.E4);
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView)findViewById(
                            DrawableResourceIds.u1)).setText("");
				}
			});
		}
		buttonView = findViewById(DrawableResourceIds.P4);
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView)findViewById(
                            DrawableResourceIds.n6)).setText("");
				}
			});
		}
		buttonView = findViewById(DrawableResourceIds.B4);
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView)findViewById(
							DrawableResourceIds.x)).setText("");
				}
			});
		}
		buttonView = findViewById(DrawableResourceIds.A4);
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView)findViewById(
							DrawableResourceIds.w)).setText("");
				}
			});
		}

		// Tapping the x field opens the item list instead of editing it directly.
		buttonView = findViewById(DrawableResourceIds.x);
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showItemPicker();
				}
			});
		}

		// refresh
		String url = "https://api.service.example/app/SelectMerchantServlet?"
				+ "member_type=1&device_type=0&id=" + memberId;
		System.out.println("url = " + url);

		// Refresh: fetches the member's record and fills the form. The view updates run on the
		// main thread, and the image downloads it starts fill the bitmap fields and previews.
		MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final JSONObject jsonObject) {
				System.out.println("refresh success 000");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Any exception in this block, such as a cast on a missing key, is
						// swallowed, and every fill and download after it is skipped.
						try {
							List<HashMap> merchantList = MediaHelper.parseJsonList(
									jsonObject, "data");
							// Only the first record is used; an empty list leaves the form
							// unchanged.
							if (!merchantList.isEmpty()) {
								HashMap jsonResponse = merchantList.get(0);
								final int id = (Integer)jsonResponse.get("id");
								final String name2 =
										(String)jsonResponse.get("name");
								final String email =
										(String)jsonResponse.get("email");
								// department_type and id are cast to int, so a missing value
								// throws and ends the refresh.
								final int departmentType =
										(Integer)jsonResponse.get("department_type");

								final String license =
										(String)jsonResponse.get("license");
								final String license2 =
										(String)jsonResponse.get("license2");
								// The leading empty string forces string concatenation; for
								// example country_code 1 and tel_no 2345 give "12345", and a
								// missing part becomes "null".
								final String telNo = "" + jsonResponse.get("country_code")
										+ jsonResponse.get("tel_no");
								final String telNo2 =
										(String)jsonResponse.get("tel_no2");
								final String telNo3 =
										(String)jsonResponse.get("tel_no3");
								final String wechat =
										(String)jsonResponse.get("wechat");
								final String nickname =
										(String)jsonResponse.get("nickname");
								final String description =
										(String)jsonResponse.get("description");

								System.out.println("refresh success 001 name2 = " + name2);
								final String bankName =
										(String)jsonResponse.get("bank_name");
								final String bankAccount =
										(String)jsonResponse.get("bank_account0");
								// Stays -1 when verified is missing or not an Integer, which
								// selects the third label below.
								int verified = -1;
                                try {
									verified = (Integer)jsonResponse.get("verified");
                                } catch(Exception e) {

                                }

								((TextView)findViewById(
                                        DrawableResourceIds.s2)).setText(
										String.valueOf(id));
								// Department types other than 0 and 1 leave the t1 view unchanged.
								if (departmentType == 0) {
									((TextView)findViewById(
                                            DrawableResourceIds.t1)).setText(
											getString(LayoutResourceIds.q0));
								} else if (departmentType == 1) {
									((TextView)findViewById(
                                            DrawableResourceIds.t1)).setText(
											getString(LayoutResourceIds.r0));
								}
								((TextView)findViewById(
                                        DrawableResourceIds.b3)).setText(name2);
								((TextView)findViewById(
                                        DrawableResourceIds.D1)).setText(email);
								((TextView)findViewById(DrawableResourceIds.I2)).setText(license);

								// license2 is set only when present, so an earlier value stays;
								// license above is set even when null.
								if (license2 != null) {
									((TextView)findViewById(DrawableResourceIds.H2)).setText(license2);
								}
								((TextView)findViewById(
                                        DrawableResourceIds.y5)).setText(telNo);
								((TextView)findViewById(DrawableResourceIds.z5)).setText(telNo2);
								((TextView)findViewById(
										DrawableResourceIds.A5)).setText(telNo3);
								((TextView)findViewById(DrawableResourceIds.n6)).setText(wechat);
								((TextView)findViewById(DrawableResourceIds.d3)).setText(nickname);
								((TextView)findViewById(DrawableResourceIds.u1)).setText(description);

								((TextView)findViewById(DrawableResourceIds.x)).setText(bankName);
								((TextView)findViewById(DrawableResourceIds.w)).setText(bankAccount);

								TextView verifiedView = (TextView)
                                        findViewById(DrawableResourceIds.h6);
								if (verified == 0) {
									verifiedView.setText(LayoutResourceIds.J2);
								} else if (verified == 1) {
									verifiedView.setText(LayoutResourceIds.K2);
								} else {
									verifiedView.setText(LayoutResourceIds.I2);
								}
								// The icon path's "0.png" is swapped for "1.png", and that
								// download fills the full bitmap and preview; replaceAll treats
								// the dot as any character.
								MediaHelper.sendSharedRequest(
										"https://api.service.example/app"
												+ ((String)jsonResponse.get("icon_path")).replaceAll(
												"0.png", "1.png"),
										new ImageResponseHandler() {

									@Override
									public void onImageDecoded(final Bitmap bitmap) {
										// Written from the download callback; a later pick in
										// onActivityResult replaces it, and the submit uploads
										// whichever value is current.
										iconBitmap = bitmap;
										System.out.println("setListItemView 002:" + bitmap);
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												((ImageView)findViewById(
                                                        DrawableResourceIds.y2)).setVisibility(View.VISIBLE);
												((ImageView)findViewById(
                                                        DrawableResourceIds.y2)).setImageBitmap(
														MediaHelper.cropCenterToScreen(
																bitmap, UpdateAccount.this, 12));
											}
										});
									}
								});
								// The reverse swap gives the "0.png" form, which only fills the
								// thumbnail; that non-null thumbnail makes onActivityResult redraw
								// this preview on any later result.
								MediaHelper.sendSharedRequest("https://api.service.example/app"
										+ ((String)jsonResponse.get("icon_path")).replaceAll(
										"1.png", "0.png"),
										new ImageResponseHandler() {

									@Override
									public void onImageDecoded(final Bitmap bitmap) {
										iconThumb = bitmap;
									}
								});

								// The hk licence, cn licence, id card and hrp paths follow the
								// same pair of downloads as the icon.
								MediaHelper.sendSharedRequest(
										"https://api.service.example/app"
												+ ((String)jsonResponse.get(
                                                "hk_license_icon_path")).replaceAll(
												"0.png", "1.png"),
										new ImageResponseHandler() {

									@Override
									public void onImageDecoded(final Bitmap bitmap) {
										hkLicenseBitmap = bitmap;
										System.out.println("setListItemView 002:" + bitmap);
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												((ImageView)findViewById(
														DrawableResourceIds.b2)).setVisibility(View.VISIBLE);
												((ImageView)findViewById(DrawableResourceIds.b2)).setImageBitmap(
														MediaHelper.cropCenterToScreen(bitmap,
																UpdateAccount.this, 12));
											}
										});
									}
								});
								MediaHelper.sendSharedRequest("https://api.service.example/app"
										+ ((String)jsonResponse.get("hk_license_icon_path")).replaceAll(
                                        "1.png", "0.png"),
										new ImageResponseHandler() {

									@Override
									public void onImageDecoded(final Bitmap bitmap) {
										hkLicenseThumb = bitmap;
									}
								});

								MediaHelper.sendSharedRequest(
										"https://api.service.example/app"
												+ ((String)jsonResponse.get(
                                                "cn_license_icon_path")).replaceAll(
												"0.png", "1.png"),
										new ImageResponseHandler() {

									@Override
									public void onImageDecoded(final Bitmap bitmap) {
										cnLicenseBitmap = bitmap;
										System.out.println("setListItemView 002:" + bitmap);
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												((ImageView)findViewById(
														DrawableResourceIds.m0)).setVisibility(View.VISIBLE);
												((ImageView)findViewById(DrawableResourceIds.m0)).setImageBitmap(
														MediaHelper.cropCenterToScreen(bitmap,
																UpdateAccount.this, 12));
											}
										});
									}
								});
								MediaHelper.sendSharedRequest("https://api.service.example/app"
										+ ((String)jsonResponse.get(
                                        "cn_license_icon_path")).replaceAll(
										"1.png", "0.png"),
										new ImageResponseHandler() {

									@Override
									public void onImageDecoded(final Bitmap bitmap) {
										cnLicenseThumb = bitmap;
									}
								});

								MediaHelper.sendSharedRequest(
										"https://api.service.example/app"
												+ ((String)jsonResponse.get(
                                                "idcard_icon_path")).replaceAll(
												"0.png", "1.png"),
										new ImageResponseHandler() {

									@Override
									public void onImageDecoded(final Bitmap bitmap) {
										idcardBitmap = bitmap;
										System.out.println("setListItemView 002:" + bitmap);
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												((ImageView)findViewById(
														DrawableResourceIds.u2)).setVisibility(View.VISIBLE);
												((ImageView)findViewById(DrawableResourceIds.u2)).setImageBitmap(
														MediaHelper.cropCenterToScreen(bitmap,
																UpdateAccount.this, 12));
											}
										});
									}
								});
								MediaHelper.sendSharedRequest("https://api.service.example/app"
										+ ((String)jsonResponse.get(
                                        "idcard_icon_path")).replaceAll(
										"1.png", "0.png"),
										new ImageResponseHandler() {

									@Override
									public void onImageDecoded(final Bitmap bitmap) {
										idcardThumb = bitmap;
									}
								});

								MediaHelper.sendSharedRequest(
										"https://api.service.example/app"
												+ ((String)jsonResponse.get(
                                                "hrp_icon_path")).replaceAll(
												"0.png", "1.png"),
										new ImageResponseHandler() {

									@Override
									public void onImageDecoded(final Bitmap bitmap) {
										hrpBitmap = bitmap;
										System.out.println("setListItemView 002:" + bitmap);
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												((ImageView)findViewById(
														DrawableResourceIds.r2)).setVisibility(View.VISIBLE);
												((ImageView)findViewById(
                                                        DrawableResourceIds.r2)).setImageBitmap(
														MediaHelper.cropCenterToScreen(bitmap,
																UpdateAccount.this, 12));
											}
										});
									}
								});
								MediaHelper.sendSharedRequest("https://api.service.example/app"
										+ ((String)jsonResponse.get(
                                        "hrp_icon_path")).replaceAll(
										"1.png", "0.png"),
										new ImageResponseHandler() {

									@Override
									public void onImageDecoded(final Bitmap bitmap) {
										hrpThumb = bitmap;
									}
								});
							}
						} catch(Exception e) {
						}
					}
				});
			}
		});
	}

	/**
	 * Recycles the icon pair and nulls the fields after the base class has run.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		System.out.println("onDestroy");

		if (iconBitmap != null) {
			iconBitmap.recycle();
			iconBitmap = null;
		}
		if (iconThumb != null) {
			iconThumb.recycle();
			iconThumb = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Codes 0 and 1 match the storage and camera requests in onCreate; both branches only test the
	 * first grant and take no action.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 0:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// success!
				}
				break;
			case 1:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// success!
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Saves the pending camera URI so onCreate can restore it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	/**
	 * A raw AsyncTask used as a spinner: onPreExecute shows the dialog on the main thread, and
	 * doInBackground waits 8 seconds and then closes it unless something closed it first.
	 */
	public class ProgressTask extends AsyncTask {
		String message;

		public ProgressTask(String message) {
			this.message = message;
		}

		/**
		 * Works on the activity's shared dialog field, not on a dialog owned by this task, and
		 * does nothing once that field is null. It is called from background threads as well as
		 * the main thread.
		 */
		public void dismissProgress() {
			System.out.println("[log][ProgressDialogAsyncTask][doInBackground] 001");
			if (progressDialog != null) {
				System.out.println("[log][ProgressDialogAsyncTask][doInBackground] 002");
				progressDialog.dismiss();

				// cancel runs only if the dialog is still showing after dismiss.
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				progressDialog = null;
				System.out.println("[log][ProgressDialogAsyncTask][doInBackground] 003");
			}
		}

		protected Object waitAndDismiss(String... params) {
			System.out.println("[log:ProgressDialogAsyncTask:doInBackground] 000");

			try {
				// 8 * 1000 ms is 8 seconds; an interrupt ends the wait early and the dialog is
				// closed at once.
				Thread.sleep(8 * 1000);
			} catch (Exception e) {
			}

			dismissProgress();
			return null;
		}

		@Override
		protected Object doInBackground(Object[] param) {
			// execute(new String[0]) hands the String array itself over as the parameter array, so
			// this cast succeeds.
			return waitAndDismiss((String[])param);
		}

		@Override
		protected void onPostExecute(Object result) {
		}

		@Override
		protected void onPreExecute() {
			System.out.println("[log][ProgressDialogAsyncTask][onPreExecute] 000");
			// Cancels any dialog left by an earlier task so that only one spinner is shown.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				progressDialog = null;
			}

			// Indeterminate and not cancelable, so the back key cannot close it; only
			// dismissProgress can.
			progressDialog = ProgressDialog.show(UpdateAccount.this, "", message, true, false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			System.out.println("[log][ProgressDialogAsyncTask][onPreExecute] 001");
		}

	}

	/**
	 * Each of the five picker dialogs differs only in the request codes it is given; they must
	 * match the branches in onActivityResult for their slot.
	 */
	class HrpPickerDialog extends ActionSheetDialog {

		int cameraRequestCode;
		int galleryRequestCode;

		public HrpPickerDialog(Activity context, int galleryRequestCode, int cameraRequestCode) {
			super(context);

			this.galleryRequestCode = galleryRequestCode;
			this.cameraRequestCode = cameraRequestCode;
		}

		@Override
		public String getTitle() {
			return getString(LayoutResourceIds.l0);
		}

		@Override
		public String getMessage() {
			return "";
		}

		@Override
		public void launchCamera() {
			// Inserts an empty MediaStore image row and keeps its URI in photoUri; the camera
			// writes the picture there, and onActivityResult reads it back through Media.DATA.
			ContentValues values = new ContentValues();
			values.put(Media.TITLE, "New Picture");
			values.put(Media.DESCRIPTION, "From your Camera");
			photoUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// NO_HISTORY keeps the camera activity off the back stack once it returns.
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(i, cameraRequestCode);
		}

		@Override
		public void launchGallery() {
			// ACTION_PICK on the external images table returns the chosen image's content URI in
			// the result intent.
			pickIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, galleryRequestCode);
		}

	}

	class IdcardPickerDialog extends ActionSheetDialog {

		int cameraRequestCode;
		int galleryRequestCode;

		public IdcardPickerDialog(Activity context, int galleryRequestCode, int cameraRequestCode) {
			super(context);

			this.galleryRequestCode = galleryRequestCode;
			this.cameraRequestCode = cameraRequestCode;
		}

		@Override
		public String getTitle() {
			return getString(LayoutResourceIds.l0);
		}

		@Override
		public String getMessage() {
			return "";
		}

		@Override
		public void launchCamera() {
			ContentValues values = new ContentValues();
			values.put(Media.TITLE, "New Picture");
			values.put(Media.DESCRIPTION, "From your Camera");
			photoUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(i, cameraRequestCode);
		}

		@Override
		public void launchGallery() {
			pickIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, galleryRequestCode);
		}

	}

	class IconPickerDialog extends ActionSheetDialog {

		int cameraRequestCode;
		int galleryRequestCode;

		public IconPickerDialog(Activity context, int galleryRequestCode, int cameraRequestCode) {
			super(context);

			this.galleryRequestCode = galleryRequestCode;
			this.cameraRequestCode = cameraRequestCode;
		}

		@Override
		public String getTitle() {
			return getString(LayoutResourceIds.l0);
		}

		@Override
		public String getMessage() {
			return "";
		}

		@Override
		public void launchCamera() {
			ContentValues values = new ContentValues();
			values.put(Media.TITLE, "New Picture");
			values.put(Media.DESCRIPTION, "From your Camera");
			photoUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(i, cameraRequestCode);
		}

		@Override
		public void launchGallery() {
			pickIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, galleryRequestCode);
		}

	}

	class HkLicensePickerDialog extends ActionSheetDialog {

		int cameraRequestCode;
		int galleryRequestCode;

		public HkLicensePickerDialog(Activity context, int galleryRequestCode, int cameraRequestCode) {
			super(context);

			this.galleryRequestCode = galleryRequestCode;
			this.cameraRequestCode = cameraRequestCode;
		}

		@Override
		public String getTitle() {
			return getString(LayoutResourceIds.l0);
		}

		@Override
		public String getMessage() {
			return "";
		}

		@Override
		public void launchCamera() {
			ContentValues values = new ContentValues();
			values.put(Media.TITLE, "New Picture");
			values.put(Media.DESCRIPTION, "From your Camera");
			photoUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(i, cameraRequestCode);
		}

		@Override
		public void launchGallery() {
			pickIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, galleryRequestCode);
		}

	}

	class CnLicensePickerDialog extends ActionSheetDialog {

		int cameraRequestCode;
		int galleryRequestCode;

		public CnLicensePickerDialog(Activity context, int galleryRequestCode, int cameraRequestCode) {
			super(context);

			this.galleryRequestCode = galleryRequestCode;
			this.cameraRequestCode = cameraRequestCode;
		}

		@Override
		public String getTitle() {
			return getString(LayoutResourceIds.l0);
		}

		@Override
		public String getMessage() {
			return "";
		}

		@Override
		public void launchCamera() {
			ContentValues values = new ContentValues();
			values.put(Media.TITLE, "New Picture");
			values.put(Media.DESCRIPTION, "From your Camera");
			photoUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(i, cameraRequestCode);
		}

		@Override
		public void launchGallery() {
			pickIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, galleryRequestCode);
		}

	}

	/**
	 * Shows the validation message as the dialog title and closes on confirm.
	 */
	class MessageDialog extends DialogBase {

		String message;

		public MessageDialog(String message, Context context) {
			super(context);

			this.message = message;
		}

		@Override
		public String getTitle() {
			return message;
		}

		@Override
		public String getMessage() {
			return "";
		}

		@Override
		public void onConfirm() {
			dismiss();
		}

	}

	/**
	 * Shown when the update or any image upload fails; confirming runs an empty handler.
	 */
	class VerificationPromptDialog extends DialogBase {

		public VerificationPromptDialog(Context context) {
			super(context);
		}

		@Override
		public String getTitle() {
			return getString(LayoutResourceIds.f);
		}

		@Override
		public String getMessage() {
			return "";
		}

		@Override
		public void onConfirm() {

		}

	}

	/**
	 * Shown when every upload succeeded; confirming reloads the member and moves to the customer
	 * list.
	 */
	class VerifiedCustomerDialog extends DialogBase {

		public VerifiedCustomerDialog(Context context) {
			super(context);
		}

		@Override
		public String getTitle() {
			return getString(LayoutResourceIds.g);
		}

		@Override
		public String getMessage() {
			return "";
		}

		@Override
		public void onConfirm() {
			// With no stored member there is nothing to look up, so confirm does nothing.
			final HashMap member = getMember();
			if (member == null) {
				return;
			}
			// The lookup is by country code and phone number from the stored member, plus the
			// query from buildValidateQuery.
			String url = "https://api.service.example/app/SelectMerchantServlet?" + buildValidateQuery() + "&member_type=1&device_type=0&country_code=" + member.get("country_code") + "&tel_no=" + member.get("tel_no");
			System.out.println("VerificationCodeConfirmDialog2: url=" + url);

			MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
				@Override
				public void onItemParsed(HashMap response) {
					// The stored "me" entry is removed and then replaced with the fresh response,
					// so later getMember calls see the updated record.
					MediaHelper.removePreference(UpdateAccount.this, "me", "me");
					MediaHelper.saveObjectPreference(UpdateAccount.this, "me", "me", response);

					Intent intent = new Intent(UpdateAccount.this, CustomerList.class);
					// CLEAR_TOP brings an existing CustomerList to the front and finishes the
					// activities above it, this one included.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(AnimIds.k, AnimIds.j);
				}
			});

		}

	}
}
