/*
 * Lets a member write a forum post about a record passed in as the "another" extra, either as text
 * or as one photo. onCreate reads the member map and the "another" and "customer" extras and wires
 * the picture view to PhotoSourceDialog. That dialog starts the camera (request 90) or the gallery
 * (request 91), and onActivityResult turns the result into rotatedBitmap, the image that is sent,
 * and pictureBitmap, the preview. Touching the button checks the input and sends the create-post
 * request. When the server returns success 1, the image (if any) is uploaded on a worker thread
 * using the returned post id, then AskPostList is opened with both maps.
 */
package com.ixsarix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.res.AnimIds;
import app.res.LayoutResourceIds;
import app.res.ResourceHolder;
import app.res.StringResourceIds;
import app.res.ViewResourceIds;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.media.AppUtils;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;

import dialog.ActionSheetDialog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class InsertPost extends CoinBaseActivity {
	/** Called when the activity is first created. */
	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("onCreate 000");
		super.onCreate(savedInstanceState);
		// Request code 0 routes the answer to case 0 of onRequestPermissionsResult. The call does
		// not block, so the layout loads before the user answers.
		ActivityCompat.requestPermissions(InsertPost.this,
				new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA,
						Manifest.permission.WRITE_CONTACTS }, 0);
		setContentView(LayoutResourceIds.insert_post);
		final TextView nameTextView = (TextView) findViewById(ViewResourceIds.username);
		// The member map must hold a String "name" and an Integer "id"; a missing id makes the
		// unboxing throw NullPointerException.
		String userName = (String) getMember().get("name");
		int userId = (Integer) getMember().get("id");

		if (userName != null) {
			try {
				userName = userName.split("@")[0];
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			SpannableString content = new SpannableString(userName);
			content.setSpan(new UnderlineSpan(), 0, userName.length(), 0);
			nameTextView.setText(content);
		}
		setupClickListeners();
		// Each extra is a ResourceHolder wrapping a list, and only its first map is used; an empty
		// list would throw IndexOutOfBoundsException here.
		ResourceHolder holder = (ResourceHolder) getIntent()
				.getSerializableExtra("another");
		if (holder != null) {
			List<HashMap<String, Object>> anotherMerchantList = (List<HashMap<String, Object>>) holder.value;
			this.anotherInfo = anotherMerchantList.get(0);
		}
		ResourceHolder holder2 = (ResourceHolder) getIntent()
				.getSerializableExtra("customer");
		if (holder2 != null) {
			List<HashMap<String, Object>> anotherMerchantList = (List<HashMap<String, Object>>) holder2.value;
			this.customerInfo = anotherMerchantList.get(0);
		}

		View picView = findViewById(ViewResourceIds.picture);
		if (picView != null) {
			picView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 91 is the gallery code and 90 the camera code, matching the two branches of
					// onActivityResult.
					new PhotoSourceDialog(InsertPost.this, 91, 90).show();
				}
			});
		}

		final View forumView = findViewById(ViewResourceIds.button);
		forumView.setClickable(true);
		// Only ACTION_DOWN sends a post. Returning true for every event consumes the gesture, so
		// the view's ordinary click handling never runs.
		forumView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					System.out.println("button:onClick");
					// With no "another" record there is no customer_id to post under, so the press
					// is consumed and nothing happens.
					if (InsertPost.this.anotherInfo == null) {
						return true;
					}
					String text = "";
					// Once a picture is chosen, the content parameter is the literal "image" and
					// the typed text is never read.
					if (InsertPost.this.rotatedBitmap != null) {
						text = "image";
					} else {
						EditText contentTextView = (EditText) findViewById(ViewResourceIds.content);
						text = contentTextView.getText().toString();

						if (text == null || "".equals(text)) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									InsertPost.this)
									.setTitle(
											InsertPost.this
													.getString(StringResourceIds.title_info))
									.setMessage(
											InsertPost.this
													.getString(StringResourceIds.contentEmpty))
									.setNegativeButton(
											StringResourceIds.confirmButton,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
							return true;
						}
						// Length is counted on the raw text before encoding: "abc" is rejected,
						// while "abcd" passes.
						if (text.length() < 4) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									InsertPost.this)
									.setTitle(
											InsertPost.this
													.getString(StringResourceIds.title_info))
									.setMessage(
											InsertPost.this
													.getString(StringResourceIds.checkContentLength))
									.setNegativeButton(
											StringResourceIds.confirmButton,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
							return true;
						}
						// The 2000 limit also applies before encoding, so the encoded query value
						// can be longer than 2000 characters.
						if (text.length() > 2000) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									InsertPost.this)
									.setTitle(
											InsertPost.this
													.getString(StringResourceIds.title_info))
									.setMessage(
											InsertPost.this
													.getString(StringResourceIds.textareaError3))
									.setNegativeButton(
											StringResourceIds.confirmButton,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
							return true;
						}
						try {
							// Encoding keeps spaces and "&" from breaking the query string; for
							// example, "a b&c" becomes "a+b%26c". If encoding fails, the raw text
							// is sent.
							text = URLEncoder.encode(text, "UTF-8");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					String url = "";
					// Member type 0 posts as a user (user_id, user_name); any other type posts as
					// a merchant. Both branches take the id and name from the same member map.
					if (AppUtils.getMemberTypeCode(InsertPost.this) == 0) {
						final int postUserId = (Integer) getMember().get("id");
						final String postUserName = (String) getMember().get(
								"name");
						url = "https://www.forum-site.example/forum/CreatePostServlet?type_id=0&customer_id="
								+ InsertPost.this.anotherInfo.get("id")
								+ "&user_id="
								+ postUserId
								+ "&user_name="
								+ postUserName + "&title=&content=" + text;
					} else {
						final int postUserId = (Integer) getMember().get("id");
						final String postUserName = (String) getMember().get(
								"name");
						url = "https://www.forum-site.example/forum/CreatePostServlet?type_id=0&customer_id="
								+ InsertPost.this.anotherInfo.get("id")
								+ "&merchant_id="
								+ postUserId
								+ "&merchant_name="
								+ postUserName
								+ "&title=&content=" + text;
					}
					System.out.println("url = " + url);
					MediaHelper.sendRequest(url, new JsonResponseHandler(
							"data") {
						@Override
						public void onItemParsed(HashMap map) {
							// Each parsed map must carry an Integer "success" and, when it is 1,
							// an Integer "id". Any other code leaves the editor open without
							// feedback.
							int returnCode = (Integer) map.get("success");
							if (returnCode == 1) {
								final int postId = (Integer) map.get("id");
								if (InsertPost.this.rotatedBitmap != null) {
									// HttpClient.execute blocks, so the image upload runs on its
									// own thread. The post id returned by the first request links
									// the image to the new post.
									new Thread(new Runnable() {
										@Override
										public void run() {
											String url = "https://www.forum-site.example/forum/CreatePostImageServlet?post_id="
													+ postId + "&row=0&type=1";
											System.out
													.println("PostActivity:register image button:onClick url = "
															+ url);
											HttpClient hc = MediaHelper
													.createHttpClient();
											// 建立HttpPost對象
											HttpPost httpPost = new HttpPost(url);
											httpPost.setHeader("Content-Type",
													"image/jpg;charset=utf-8");

											ByteArrayOutputStream baos = new ByteArrayOutputStream();
											// The full rotated bitmap is uploaded at JPEG quality
											// 100, not the 512 preview crop.
											InsertPost.this.rotatedBitmap
													.compress(
															Bitmap.CompressFormat.JPEG,
															100, baos);
											byte[] imgbyte = baos.toByteArray();
											ByteArrayEntity entity = new ByteArrayEntity(
													imgbyte);
											httpPost.setEntity(entity);
											System.out
													.println("PostActivity:register image button");
											try {
												HttpResponse response = hc
														.execute(httpPost);
												String postImageResult = MediaHelper
														.parseResponseList(response);
											} catch (Exception ex) {
												ex.printStackTrace();
												// a failed upload keeps the editor open and says so
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														new AlertDialog.Builder(InsertPost.this)
																.setTitle(getString(StringResourceIds.title_info))
																.setMessage(getString(LayoutResourceIds.network_unavailable))
																.setNegativeButton(StringResourceIds.confirmButton, null)
																.show();
													}
												});
												// Returning here skips the navigation below.
												return;
											}

											try {
												// The maps are wrapped again as one-item lists in
												// ResourceHolders, the same shape onCreate reads
												// back from "another" and "customer". A null
												// customerInfo is passed on as a null list entry.
												Intent i = new Intent(
														InsertPost.this,
														AskPostList.class);
												ResourceHolder holder = new ResourceHolder();
												List<HashMap<String, Object>> tmpMerchantList = new ArrayList<HashMap<String, Object>>();
												tmpMerchantList
														.add(InsertPost.this.anotherInfo);
												holder.value = tmpMerchantList;
												i.putExtra("another", holder);

												ResourceHolder holder2 = new ResourceHolder();
												List<HashMap<String, Object>> tmpMerchantList2 = new ArrayList<HashMap<String, Object>>();
												tmpMerchantList2
														.add(InsertPost.this.customerInfo);
												holder2.value = tmpMerchantList2;
												i.putExtra("customer", holder2);

												// If AskPostList is already in the task, CLEAR_TOP
												// brings it forward and finishes the activities
												// above it, this editor included.
												i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(i);
												overridePendingTransition(
														AnimIds.animation_left_leave,
														AnimIds.animation_right_enter);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}).start();
								} else {
									// A text-only post needs no second request, so navigation
									// happens at once, in the same way as after a successful
									// upload.
									Intent i = new Intent(
											InsertPost.this, AskPostList.class);
									ResourceHolder holder = new ResourceHolder();
									List<HashMap<String, Object>> tmpMerchantList = new ArrayList<HashMap<String, Object>>();
									tmpMerchantList
											.add(InsertPost.this.anotherInfo);
									holder.value = tmpMerchantList;
									i.putExtra("another", holder);

									ResourceHolder holder2 = new ResourceHolder();
									List<HashMap<String, Object>> tmpMerchantList2 = new ArrayList<HashMap<String, Object>>();
									tmpMerchantList2
											.add(InsertPost.this.customerInfo);
									holder2.value = tmpMerchantList2;
									i.putExtra("customer", holder2);

									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									overridePendingTransition(
											AnimIds.animation_left_leave,
											AnimIds.animation_right_enter);
								}
							}
						}
					});
					return true;
				}
				return true;
			}
		});
		// Without an "another" record the content field cannot take focus, so no text can be
		// entered. The empty listener takes taps without doing anything.
		if (this.anotherInfo == null) {
			View contentView = findViewById(ViewResourceIds.content);
			contentView.setFocusable(false);
			contentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// Code 0 is the request sent from onCreate; only the first grant result is read.
		case 0:
			if (grantResults.length > 0) {
				int result = grantResults[0];
			}
			break;
		case 1:
			if (grantResults.length > 0) {
				int result = grantResults[0];
			}
			break;
		}
	}

	/**
	 * The decoded picture after EXIF rotation. It is both the upload payload and the switch that
	 * turns the post into an image post.
	 */
	Bitmap rotatedBitmap = null;
	/**
	 * Center crop of rotatedBitmap, shown in the picture view as a preview.
	 */
	Bitmap pictureBitmap = null;
	/**
	 * Set by launchCamera before the camera starts and read back in the request 90 branch. It
	 * stays null if the camera was never launched.
	 */
	private Uri cameraImageUri = null;
	private Intent pickIntent = null;
	/**
	 * First map of the "another" extra; its "id" becomes customer_id. A null value disables both
	 * posting and typing.
	 */
	HashMap anotherInfo = null;
	/**
	 * First map of the "customer" extra. It is only passed on to AskPostList.
	 */
	HashMap customerInfo = null;
	ProgressDialog progressDialog = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			System.out.println("onActivityResult 000 request = " + requestCode);
			// 90: the camera wrote the picture to cameraImageUri
			if (requestCode == 90) {
				String columnData = MediaStore.Images.Media.DATA;
				String selection = null;
				String[] selectionArgs = null;
				String orderBy = null;
				String[] projection = { columnData };
				// The image is looked up through the MediaStore DATA column, because ExifInterface
				// and the decoder both need a file path.
				Cursor cursor = getContentResolver().query(cameraImageUri,
						projection, selection, selectionArgs, orderBy);
				// Only the first row is used; the URI is expected to name one image.
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(projection[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();
				ExifInterface exifInterface = new ExifInterface(filePath);
				// A missing tag defaults to 1, meaning no rotation. Flipped and other orientations
				// also leave the angle at 0.
				int orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, 1);
				int angle = 0;
				Matrix matrix = null;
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
				}
				// The requested size works out to (int)(640.0*0.875)=560 by
				// (int)(819.2*0.875)=(int)716.8=716.
				Bitmap bitmap = MediaHelper.decodeSampledBitmap(filePath,
						(int) (640.0 * 0.875), (int) (819.2 * 0.875));
				matrix = new Matrix();
				matrix.postRotate(angle);
				// Rotating through the matrix swaps the sides for 90 and 270 degrees; for example,
				// a 560x716 bitmap becomes 716x560. The true flag filters the resampled pixels.
				rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// The preview is derived from the rotated bitmap, so it shows the same orientation
				// as the upload.
				pictureBitmap = MediaHelper.cropCenterTo512(rotatedBitmap);
			} else if (requestCode == 91) {
				System.out.println("onActivityResult 001");
				// The gallery returns the chosen image's URI in the result Intent. A cancelled
				// pick has no data, and the catch below swallows the resulting exception.
				Uri originalUri = data.getData(); // 獲得圖片的uri
				String columnData = MediaStore.Images.Media.DATA;
				String selection = null;
				String[] selectionArgs = null;
				String orderBy = null;
				String[] projection = { columnData };
				Cursor cursor = getContentResolver().query(originalUri,
						projection, selection, selectionArgs, orderBy);
				cursor.moveToFirst();
				System.out.println("onActivityResult 002");
				int columnIndex = cursor.getColumnIndex(projection[0]);
				String filePath = cursor.getString(columnIndex);
				System.out.println("onActivityResult 003");
				ExifInterface exifInterface = new ExifInterface(filePath);
				System.out.println("onActivityResult 0030");
				int orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, 1);
				System.out.println("onActivityResult 0031");
				int angle = 0;
				Matrix matrix = null;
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
				}
				System.out.println("onActivityResult 0032");
				cursor.close();
				System.out.println("onActivityResult 004");
				Bitmap bitmap = MediaHelper.decodeSampledBitmap(filePath,
						(int) (640.0 * 0.875), (int) (819.2 * 0.875));
				matrix = new Matrix();
				matrix.postRotate(angle);
				System.out.println("onActivityResult 005");
				rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				pictureBitmap = MediaHelper.cropCenterTo512(rotatedBitmap);
				System.out.println("onActivityResult 006");
			}
			// The preview only changes when a branch set pictureBitmap. After any exception in
			// either branch, the previous picture and bitmaps stay as they were.
			if (this.pictureBitmap != null) {
				System.out
						.println("onActivityResult 007 picture_bitmap00 = "
								+ this.pictureBitmap);
				ImageView localImageView = (ImageView) findViewById(ViewResourceIds.picture);
				localImageView.setImageBitmap(this.pictureBitmap);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Action sheet that holds the two request codes, so whichever source the user picks reports
	 * back to onActivityResult with the matching code.
	 */
	class PhotoSourceDialog extends ActionSheetDialog {
		int pickRequestCode;
		int cameraRequestCode;

		public PhotoSourceDialog(Activity context, int pickRequestCode,
				int cameraRequestCode) {
			super(context);
			this.pickRequestCode = pickRequestCode;
			this.cameraRequestCode = cameraRequestCode;
		}

		@Override
		public String getTitle() {
			return InsertPost.this.getString(StringResourceIds.select_photo_source);
		}

		@Override
		public String getMessage() {
			// The sheet shows a title only.
			return "";
		}

		@Override
		public void launchCamera() {
			// Inserting the metadata creates a MediaStore entry whose URI becomes the camera's
			// output target. It is kept in cameraImageUri so the request 90 branch can find the
			// file.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "New Picture");
			values.put(MediaStore.Images.Media.DESCRIPTION,
					"From your Camera");
			cameraImageUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// NO_HISTORY keeps the camera activity out of the back stack once it returns.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
			startActivityForResult(intent, this.cameraRequestCode);
		}

		@Override
		public void launchGallery() {
			// ACTION_PICK on external images returns the chosen URI through data.getData(), which
			// the request 91 branch reads.
			pickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, this.pickRequestCode);
		}
	}
}
