/*
 * Lets the user edit an existing forum post's text and replace its picture. onCreate takes the
 * post map from the launching intent and loads the post's text and first picture from the server.
 * It also wires a tap on the picture to ImagePickerDialog and the update button to validation and
 * an update request. onActivityResult decodes the chosen camera (90) or gallery (91) image and
 * turns it upright using its EXIF orientation. Once the server confirms the text update, any new
 * picture is uploaded as JPEG on a background thread before the screen finishes with RESULT_OK.
 */
package com.ixsarix;

import android.annotation.SuppressLint;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ViewResourceIds;
import app.res.LayoutResourceIds;
import app.res.StringResourceIds;
import app.res.ResourceHolder;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import app.media.JsonResponseHandler;
import app.media.ImageResponseHandler;
import app.media.MediaHelper;

import dialog.ActionSheetDialog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class UpdatePost extends CoinBaseActivity{
	/**
	 * Full, uncropped upright image from the last picker result; it is the one uploaded, and null
	 * means no new picture was chosen, so the update skips the upload.
	 */
	Bitmap rotatedBitmap = null;
	/**
	 * Cropped copy of rotatedBitmap that is only used for display in picture_image.
	 */
	Bitmap pictureBitmap =null;
	/**
	 * Set by launchCamera before the camera starts, so the code 90 branch can find the photo the
	 * camera wrote there.
	 */
	private Uri imageUri = null;
	private Intent pickIntent = null;
	/**
	 * Map of the post being edited; its "id" entry is put into every server URL on this screen.
	 */
	HashMap postData = null;

    ProgressDialog progressDialog = null;

	/**
	 * Both branches get a file path from the MediaStore DATA column, read the EXIF orientation,
	 * decode a reduced bitmap and rotate it. Any exception, such as a null cursor or a missing
	 * path, is only printed, and the bitmaps keep their earlier values.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
		    System.out.println("onActivityResult request = "+requestCode);
		    // Code 90 is the camera capture, as passed to ImagePickerDialog below. The photo was
		    // written to imageUri, which launchCamera set, so the result intent is not read here.
		    if (requestCode == 90) {
		        String[] projection = {MediaStore.Images.Media.DATA};
		        Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null);
		        cursor.moveToFirst();

		        int column_index = cursor.getColumnIndex(projection[0]);
		        String filePath = cursor.getString(column_index);
		        cursor.close();

		        // Only the three rotate tags change the angle; normal, flipped or missing
		        // orientation leaves rotate at 0.
		        ExifInterface exif = new ExifInterface(filePath);
		        int orientation = exif.getAttributeInt(
		                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		        int rotate = 0;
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

		        // Decode bounds are 560 by 716, since 896 * 0.8 = 716.8 is cut to 716 by the int
		        // cast.
		        Bitmap mBitmap = MediaHelper.decodeSampledBitmap(filePath, 560, (int) (896*0.8f));
		        Matrix matrix = new Matrix();
		        matrix.postRotate(rotate);
		        // Rotating by 90 or 270 swaps the sides, so for example a 560x420 decode becomes
		        // 420x560; the true flag filters the result.
		        rotatedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),    
		                matrix, true);
		        // The cropped copy is shown, while rotatedBitmap stays uncropped for the upload.
		        pictureBitmap = MediaHelper.cropCenterTo512(rotatedBitmap);

		    }else if (requestCode == 91) {
		    	System.out.println("onActivityResult 001");
		        // Gallery results carry the picked image's content uri in the intent, unlike the
		        // camera branch.
		        Uri uri = data.getData();
		        String[] projection = { MediaStore.Images.Media.DATA };

		        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		        cursor.moveToFirst();
		    	System.out.println("onActivityResult 002");

		        int column_index = cursor.getColumnIndex(projection[0]);
		        String filePath = cursor.getString(column_index);
		    	System.out.println("onActivityResult 003");

		        ExifInterface exif;
				exif = new ExifInterface(filePath);
		    	System.out.println("onActivityResult 0030");
		        int orientation = exif.getAttributeInt(
		                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		    	System.out.println("onActivityResult 0031");
		        int rotate = 0;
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

		        System.out.println("onActivityResult 0032");

		        // Here the cursor is closed only after the EXIF read, but its path string is
		        // already copied, so the order does not matter.
		        cursor.close();
		    	System.out.println("onActivityResult 004");
		        Bitmap mBitmap = MediaHelper.decodeSampledBitmap(filePath, 560, (int) (896*0.8f));
		        Matrix matrix = new Matrix();
		        matrix.postRotate(rotate);
		    	System.out.println("onActivityResult 005");
		        rotatedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),    
		        matrix, true);
		        pictureBitmap = MediaHelper.cropCenterTo512(rotatedBitmap);
		    	System.out.println("onActivityResult 006");

		    }
		    // This runs for any request code, so an unrelated result just shows the previously
		    // chosen picture again.
		    if (pictureBitmap != null) {
		    	System.out.println("onActivityResult 007 picture_bitmap00 = "+pictureBitmap);
		        ImageView picture_image_view = (ImageView)findViewById(ViewResourceIds.picture_image);
		        picture_image_view.setImageBitmap(pictureBitmap);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResourceIds.update_post);

        TextView header_title_text_view = (TextView)findViewById(ViewResourceIds.header_title);
        header_title_text_view.setText(StringResourceIds.update_post_title);

        setupClickListeners();

        Intent intent = getIntent();
        // The extra must be a ResourceHolder whose value is a list with the post map first; a
        // missing extra or an empty list throws here and stops onCreate.
        ResourceHolder holder = (ResourceHolder)intent.getSerializableExtra("data");
        postData = (HashMap)((List)holder.value).get(0);

        String url = "https://www.app-forum.example/app_forum/SelectPostServlet?id="+postData.get("id");
        System.out.println("url = "+url);

        // Load the post's text, then its first picture
        MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
            public void onItemParsed(final HashMap result) {
                System.out.println("BaseWheelViewActivity:refresh success 000");

            	// The text view is filled from the "content" entry of the parsed item.
            	String content_str = (String)result.get("content");
                TextView content_text_view = (TextView)findViewById(ViewResourceIds.content_text);
                content_text_view.setText(content_str);

				// Row 0, image 0 is the same slot that the upload below writes with row=0, so a
				// replaced picture takes its place.
				String url = "https://www.app-forum.example/app_forum/image/forum/"+postData.get("id")+"/0/0.jpg";
		        System.out.println("url = "+url);
		        MediaHelper.sendSharedRequest(url, new ImageResponseHandler() {
					public void onImageDecoded(final Bitmap bitmap) {
						// The decoded image is set on the UI thread, and the view is made visible
						// first.
						runOnUiThread(new Runnable() {
							public void run() {
				                ((ImageView)findViewById(ViewResourceIds.picture_image)).setVisibility(View.VISIBLE);
				                ((ImageView)findViewById(ViewResourceIds.picture_image)).setImageBitmap(MediaHelper.cropCenterToScreen(bitmap, UpdatePost.this, 12));
							}
						});
					}
				});
            }
        });

		View picture_image_view = findViewById(ViewResourceIds.picture_image);
		if (picture_image_view != null) {
			picture_image_view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// The constructor takes the pick code before the capture code, so gallery is
					// 91 and camera is 90, matching the branches in onActivityResult.
					new ImagePickerDialog(UpdatePost.this, 91, 90).show();
				}
			});
		}

        View update_button = findViewById(ViewResourceIds.update_button);
        update_button.setClickable(true);
        // Only ACTION_DOWN starts an update, so it fires on press; returning true for every event
        // consumes the whole gesture.
        update_button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    System.out.println("update_button");
                    EditText content_text_view = (EditText)findViewById(ViewResourceIds.content_text);
                    String content_str = content_text_view.getText().toString();
                    // toString never returns null here, so in practice only an empty field reaches
                    // the content_empty alert in the else branch.
                    if (content_str != null && !"".equals(content_str)) {
                        // Length is counted in chars: 1 to 3 is too short, 2001 or more is too
                        // long, and 4 to 2000 is sent.
                        if (content_str.length() < 4) {
                        	new AlertDialog.Builder(UpdatePost.this)
                                    .setTitle(getString(StringResourceIds.alert_title))
                                    .setMessage(getString(StringResourceIds.content_too_short))
                                    .setNegativeButton(StringResourceIds.ok_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    })
                                    .show();
                        	return true;
                        }
                        
                        if (content_str.length() > 2000) {
                        	new AlertDialog.Builder(UpdatePost.this)
                                    .setTitle(getString(StringResourceIds.alert_title))
                                    .setMessage(getString(StringResourceIds.content_too_long))
                                    .setNegativeButton(StringResourceIds.ok_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    })
                                    .show();
                        	return true;
                        }
                        try {
							// Form encoding turns spaces into '+' and escapes the rest as UTF-8
							// bytes; if encoding fails, the raw text is sent.
							content_str = java.net.URLEncoder.encode(content_str, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
		                // The content travels in the query string of the request.
		                String url = "https://www.app-forum.example/app_forum/UpdatePostServlet?id="+postData.get("id")+"&content="+content_str;
				        System.out.println("url = "+url);

		                MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
		                    public void onItemParsed(HashMap result) {
		        				// The "success" entry must be an Integer; only 1 counts as saved,
		        				// and any other value shows the failure alert.
		        				int success = (Integer)result.get("success");
		        				System.out.println("success = "+success);
		        				if (success == 1) {
		        					// The id is copied into a final local so the upload thread can
		        					// use it.
		        					final int postId = (Integer)postData.get("id");
		        					if (rotatedBitmap != null) {
		        						// Upload the new picture as JPEG, then close the screen
		    					    	new Thread(new Runnable() {
		    								public void run() {
		    									String url = "https://www.app-forum.example/app_forum/CreatePostImageServlet?post_id="+postId+"&row=0&type=1";
		    									System.out.println("PostActivity:register image button:onClick url = "+url);
		    									HttpClient httpClient = MediaHelper.createHttpClient();
		    									HttpPost request = new HttpPost(url);
		    									request.setHeader("Content-Type", "image/jpg;charset=utf-8");
		    									ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
		    									// The uncropped upright image is compressed at full
		    									// JPEG quality into memory and sent as the request
		    									// body.
		    									rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		    									byte [] byte_array = stream.toByteArray();
		    									ByteArrayEntity entity = new ByteArrayEntity(byte_array);
		    							        request.setEntity(entity);
		    									System.out.println("PostActivity:register image button");
		    							        HttpResponse response;
		    							        try {
		    										response = httpClient.execute(request);
		    										// The parsed reply is not inspected; only an
		    										// exception from the request or the parse counts as
		    										// a failed upload.
		    										MediaHelper.parseResponseList(response);
		    									} catch (Exception e1) {
		    										e1.printStackTrace();
		    										// A failed upload keeps the screen open and says so.
		    										runOnUiThread(new Runnable() {
		    											public void run() {
		    												new AlertDialog.Builder(UpdatePost.this)
		    														.setTitle(getString(StringResourceIds.alert_title))
		    														.setMessage(getString(LayoutResourceIds.network_unavailable))
		    														.setNegativeButton(StringResourceIds.ok_button, null)
		    														.show();
		    											}
		    										});
		    										// Returning here skips setResult and finish, so the
		    										// screen stays open after a failed upload.
		    										return;
		    									}
		    							        
		    							        try {
		    										Intent intent = new Intent();
		    								        // The result and finish are set from the upload
		    								        // thread once the server has answered.
		    								        setResult(RESULT_OK,intent);
		    										finish();
		    									} catch (Exception e) {
		    										e.printStackTrace();
		    									}
		    								}
		    					    	}).start();
		        					} else {
		    							// With no new picture, the text update alone completes the
		    							// edit, so the screen closes at once.
		    							Intent intent = new Intent();
		    						    setResult(RESULT_OK,intent);
		    							finish();
		        					}
		        				}else {
		    						// The server did not save the text, so the screen stays open
		    						// with the edited text and says so.
		    						new AlertDialog.Builder(UpdatePost.this)
		    								.setTitle(getString(StringResourceIds.alert_title))
		    								.setMessage(getString(LayoutResourceIds.f))
		    								.setNegativeButton(StringResourceIds.ok_button, null)
		    								.show();
		        				}
		                    }
		                });

                    } else {
                    	new AlertDialog.Builder(UpdatePost.this)
                                .setTitle(getString(StringResourceIds.alert_title))
                                .setMessage(getString(StringResourceIds.content_empty))
                                .setNegativeButton(StringResourceIds.ok_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .show();
                        return true;
                    }
                }
                return true;
            }
        });
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a collection as the screen, with its bitmaps, goes away.
        System.gc();
    }
	
	/**
	 * Picture-source sheet that supplies a title, an empty message and two launchers, which start
	 * the camera or the gallery for a result under the request codes it was given.
	 */
	class ImagePickerDialog extends ActionSheetDialog{
		int pick_request_code;
		int capture_request_code;

		public ImagePickerDialog(Activity context, int pick_request_code, int capture_request_code) {
			super(context);
			this.pick_request_code = pick_request_code;
			this.capture_request_code = capture_request_code;
		}

		@Override
		public String getTitle() {
			return UpdatePost.this.getString(StringResourceIds.pick_picture_title);
		}

		@Override
		public String getMessage() {
			return "";
		}

		@Override
		public void launchCamera() {
			// An empty MediaStore entry is inserted first so the camera has a uri to write into;
			// onActivityResult later queries that same imageUri for its file path.
			ContentValues values = new ContentValues();
	        values.put(MediaStore.Images.Media.TITLE, "New Picture");
	         values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");     
	         imageUri = UpdatePost.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
	         Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	         intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	         intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
	         intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	         UpdatePost.this.startActivityForResult(intent, capture_request_code);
		}

		@SuppressLint("InlinedApi")
		@Override
		public void launchGallery() {
			// The pick intent targets external image storage, and its result uri comes back
			// through the intent that the code 91 branch reads.
			pickIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            UpdatePost.this.startActivityForResult(pickIntent, pick_request_code);
		}

	}

}
