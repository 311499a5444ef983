/*
 * Lets the signed-in member fill in and submit a record for a customer: a name, a description, a
 * picture shown on screen, and two optional groups of three fields each. onCreate reads the
 * customer, an optional existing record and a type from the launching intent, then wires the
 * picture tap and the submit button; when a record was passed it calls loadCustomer to prefill the
 * form from the server. The picture tap opens ImageSourceDialog, and the camera or gallery result
 * comes back through onActivityResult under codes 90 or 91, where the image is rotated by its EXIF
 * orientation, cropped and shown. The submit handler validates the fields, URL-encodes them into
 * one request and calls onBackPressed when the reply reports success. The fields customer, item,
 * type and imageUri carry state between these callbacks.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableResourceIds;
import app.res.ViewResourceIds;
import app.res.LayoutResourceIds;
import app.res.ResourceHolder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import app.media.JsonResponseHandler;
import app.media.MediaHelper;

import dialog.ActionSheetDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class InsertArticle extends CoinBaseActivity
{
	/**
	 * Decoded image after EXIF rotation, before cropping; replaced on every camera or gallery
	 * result that gets that far.
	 */
	Bitmap rotated_bitmap=null;
	/**
	 * Cropped image shown in the picture view; null until a result succeeds, and a result that
	 * throws leaves the previous picture in place.
	 */
	Bitmap picture_bitmap=null;
	/**
	 * Media store row created by launchCamera; the code 90 branch of onActivityResult reads the
	 * captured file's path from it, so launchCamera must have run before that result arrives.
	 */
	private Uri imageUri=null;
	private Intent pickIntent=null;
	/**
	 * First element of the "another" extra; submit does nothing while this is null, and type
	 * decides whether its "id" or "share_id" is sent.
	 */
	HashMap customer=null;
	/**
	 * First element of the "data" extra; when set, its "id" is added to the submit request, and
	 * loadCustomer replaces it with the server's copy.
	 */
	HashMap item=null;
	/**
	 * From the "type" extra, default 0; 0 sends customer "id" as customer_id, any other value
	 * sends customer "share_id".
	 */
	int type=0;
	ProgressDialog progressDialog=null;
	
	/**
	 * Fetches the record with item's id and paid=1, and on a non-empty "data" list replaces item
	 * with the first entry and fills the form from it. Callers must ensure item is non-null;
	 * onCreate only calls this when it is. Any exception in parsing or filling is swallowed,
	 * leaving the form as it was.
	 */
	public void loadCustomer()
	{
		String url="https://www.shop.example/service/SelectCustomerServlet2?id="+item.get("id")+"&paid=1";
		System.out.println("url = "+url);
		MediaHelper.sendRequest
		(
			url, new JsonResponseHandler("data"){
				public void onFailure
				(
					int statusCode,
					Header[] headers,
					Throwable throwable,
					JSONArray errorResponse
				)
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			
				public void onSuccess
				(
					int statusCode,
					Header[] headers,
					JSONObject the_json
				)
				{
					try
					{
						List list=MediaHelper.parseJsonList(the_json, "data");
						if(!list.isEmpty())
						{
							// Later submits use this server copy, so its "id" is what goes into
							// the request.
							item=(HashMap)list.get(0);
							
							// The views are changed through runOnUiThread so they are touched on
							// the main thread whatever thread the response arrives on.
							runOnUiThread(
								new Runnable(){
									public void run()
									{
										((TextView)findViewById(DrawableResourceIds.L5)).setText((String)item.get("name"));
										((TextView)findViewById(DrawableResourceIds.w0)).setText((String)item.get("description"));
										try
										{
											String remark=(String)item.get("remark");
											if(remark != null)
											{
												// The remark holds the two groups joined by "&",
												// each as three space-separated parts, the same
												// shape the submit handler builds for goods; "A B
												// C&D E F" splits into "A B C" and "D E F".
												String[] remark_array=remark.split("&");
												try
												{
													if(remark_array.length > 0)
													{
														// An empty middle part leaves a double space, so "A
														// C" splits into "A", "" and "C"; an empty tail is
														// dropped by split, so "A B " gives two parts, index
														// 2 throws, and the catch keeps the first two views
														// filled while the second group is still tried.
														String[] remark_array2=remark_array[0].split(" ");
														((TextView)findViewById(DrawableResourceIds.M2)).setText(remark_array2[0]);
														((TextView)findViewById(DrawableResourceIds.O2)).setText(remark_array2[1].replaceAll(getString(LayoutResourceIds.J0), "").replaceAll(getString(LayoutResourceIds.K0), ""));
														((TextView)findViewById(DrawableResourceIds.c2)).setText(remark_array2[2]);
													}
												}
												catch(Exception e)
												{}
												
												// This group has no catch of its own: a short group
												// throws into the outer catch, and views already set
												// keep their values.
												if(remark_array.length > 1)
												{
													String[] remark_array3=remark_array[1].split(" ");
													((TextView)findViewById(DrawableResourceIds.N2)).setText(remark_array3[0]);
													((TextView)findViewById(DrawableResourceIds.P2)).setText(remark_array3[1].replaceAll(getString(LayoutResourceIds.J0), "").replaceAll(getString(LayoutResourceIds.K0), ""));
													((TextView)findViewById(DrawableResourceIds.d2)).setText(remark_array3[2]);
												}
											}
										}
										catch(Exception e)
										{}
									}
								}
							);
						}
					}
					catch(Exception e)
					{}
				}
			}
		);
	}

	/**
	 * Both handled codes find the image's file path through the media store DATA column, read its
	 * EXIF orientation, decode it sampled against 560 by 716, rotate it and crop it with
	 * MediaHelper.cropCenterTo512. Every exception is swallowed, so a failed query or decode
	 * leaves picture_bitmap unchanged.
	 */
	protected void onActivityResult(int request, int result, Intent data)
	{
		super.onActivityResult(request, result, data);
		try
		{
			System.out.println("onActivityResult 000 request = "+request);
			// Stays 0 for normal orientation and for any value not matched below, mirrored ones
			// included.
			int rotation_angle=0;
			
			// Code 90 is the camera result, matching the capture code given to ImageSourceDialog.
			// The image path comes from imageUri, the row inserted by launchCamera, not from the
			// result intent.
			if(request == 90)
			{
				String[] filePathColumn={MediaStore.Images.Media.DATA};
				// The path comes from imageUri, not from the result intent.
				Cursor cursor=getContentResolver().query(imageUri, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex=cursor.getColumnIndex(filePathColumn[0]);
				String picturePath=cursor.getString(columnIndex);
				cursor.close();
				
				ExifInterface exif=new ExifInterface(picturePath);
				int orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		
				// Only the three pure rotations map to an angle; for example
				// ORIENTATION_ROTATE_270 gives 270 degrees.
				switch(orientation)
				{
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotation_angle=90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotation_angle=180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotation_angle=270;
						break;
				}
				
				Bitmap bitmap=MediaHelper.decodeSampledBitmap(picturePath, 560, 716);
				Matrix matrix=new Matrix();
				// A 90 or 270 degree rotation swaps the sides, so a W by H decode comes out H by
				// W.
				matrix.postRotate(rotation_angle);
				// The last argument asks for filtering while rotating, which smooths the resampled
				// pixels.
				rotated_bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				
				picture_bitmap=MediaHelper.cropCenterTo512(rotated_bitmap);
			}
			else if(request == 91)
			{
				System.out.println("onActivityResult 001");
				// Gallery result: unlike the camera branch, the picked row's Uri arrives in the
				// result intent.
				Uri selectedImage=data.getData();
				String[] filePathColumn={MediaStore.Images.Media.DATA};
				
				Cursor cursor=getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				
				System.out.println("onActivityResult 002");
				int columnIndex=cursor.getColumnIndex(filePathColumn[0]);
				String picturePath=cursor.getString(columnIndex);
				System.out.println("onActivityResult 003");
				
				ExifInterface exif=new ExifInterface(picturePath);
				System.out.println("onActivityResult 0030");
				int orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		
				System.out.println("onActivityResult 0031");
				switch(orientation)
				{
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotation_angle=90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotation_angle=180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotation_angle=270;
						break;
				}
				
				System.out.println("onActivityResult 0032");
				// Closing the cursor here is fine because the path was already copied out of it.
				cursor.close();
				System.out.println("onActivityResult 004");
				
				Bitmap bitmap=MediaHelper.decodeSampledBitmap(picturePath, 560, 716);
				Matrix matrix=new Matrix();
				matrix.postRotate(rotation_angle);
				System.out.println("onActivityResult 005");
				rotated_bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				
				picture_bitmap=MediaHelper.cropCenterTo512(rotated_bitmap);
				System.out.println("onActivityResult 006");
			}

			// Also reached for any other request code, which simply shows the last picture again
			// if there is one.
			if(picture_bitmap != null)
			{
				System.out.println("onActivityResult 007 picture_bitmap00 = "+picture_bitmap);
				ImageView v=(ImageView)findViewById(DrawableResourceIds.G3);
				v.setImageBitmap(picture_bitmap);
			}
		}
		catch(Exception e)
		{}
	}

	/**
	 * setContentView must come before every findViewById below, and loadCustomer comes last so
	 * item from the intent is already set and the form views exist.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		System.out.println("onCreate 000");
		super.onCreate(savedInstanceState);
		
		// Asked under request code 0 without waiting; setup continues whether or not the user
		// grants them.
		androidx.core.app.ActivityCompat.requestPermissions
		(
			this,
			new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_CONTACTS},
			0
		);

		setContentView(ViewResourceIds.L);

		((TextView)findViewById(DrawableResourceIds.K5)).setText(LayoutResourceIds.p2);
		
		// setHeader
		final TextView username=(TextView)findViewById(DrawableResourceIds.y);
		String temp_username=(String)getMember().get("name");
		int temp_id=(Integer)getMember().get("id");
		if(temp_username != null)
		{
			try
			{
				// Keeps the text before the first "@", or the whole name if it has none. A name of
				// only "@" splits into an empty array, so index 0 throws, the trace is printed and
				// the full name is shown.
				temp_username=temp_username.split("@")[0];
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			SpannableString str=new SpannableString(temp_username);
			// Underlines the whole displayed name.
			str.setSpan(new UnderlineSpan(), 0, temp_username.length(), 0);
			username.setText(str);
		}
		
		setupClickListeners();
		
		// Each ResourceHolder extra wraps a List, and only its element 0 is used.
		ResourceHolder res=(ResourceHolder)getIntent().getSerializableExtra("another");
		if(res != null)
		{
			customer=(HashMap)((List)res.value).get(0);
		}
		
		ResourceHolder data=(ResourceHolder)getIntent().getSerializableExtra("data");
		if(data != null)
		{
			item=(HashMap)((List)data.value).get(0);
		}
		
		type=getIntent().getIntExtra("type", 0);

		View insert_picture=findViewById(DrawableResourceIds.G3);
		if(insert_picture != null)
		{
			insert_picture.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) 
					{
						// Pick code 91 and capture code 90 must match the branches in
						// onActivityResult.
						ImageSourceDialog dialog=new ImageSourceDialog(InsertArticle.this, 91, 90);
						dialog.show();
					}
				}
			);
		}

		// button
		View button=findViewById(DrawableResourceIds.L3);
		button.setClickable(true);
		// Submitting runs on ACTION_DOWN, so it starts when the finger touches, and every event
		// returns true, so the button consumes all touches.
		button.setOnTouchListener(
			new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) 
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN) 
					{
						System.out.println("button:onClick");
						
						// name, goods
						if(customer == null) return true;
						
						// The name must be non-empty and 6 to 30 characters inclusive; 5 is
						// rejected and 30 accepted. Each failed rule shows a dialog and stops the
						// submit.
						String name=((TextView)findViewById(DrawableResourceIds.L5)).getText().toString();
						if
						(
							name == null || "".equals(name)
						)
						{
							new AlertDialog.Builder(InsertArticle.this)
								.setTitle(getString(LayoutResourceIds.B0))
								.setMessage(getString(LayoutResourceIds.O))
								.setNegativeButton(LayoutResourceIds.R0,new DialogInterface.OnClickListener(){  
									public void onClick(DialogInterface dialog, int which){
									}
								})
								.show();
							
							return true;
						}
						if(name.length() < 6)
						{
							new AlertDialog.Builder(InsertArticle.this)
								.setTitle(getString(LayoutResourceIds.B0))
								.setMessage(getString(LayoutResourceIds.Q))
								.setNegativeButton(LayoutResourceIds.R0,new DialogInterface.OnClickListener(){  
									public void onClick(DialogInterface dialog, int which){
									}
								})
								.show();
							
							return true;
						}
						if(name.length() > 30)
						{
							new AlertDialog.Builder(InsertArticle.this)
								.setTitle(getString(LayoutResourceIds.B0))
								.setMessage(getString(LayoutResourceIds.P))
								.setNegativeButton(LayoutResourceIds.R0,new DialogInterface.OnClickListener(){  
									public void onClick(DialogInterface dialog, int which){
									}
								})
								.show();
							
							return true;
						}
						
						try
						{
							// Encoding happens after the length checks, so limits count typed
							// characters, not encoded bytes.
							name=URLEncoder.encode(name, "UTF-8");
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						// The description must be non-empty and 30 to 2000 characters inclusive.
						String description=((EditText)findViewById(DrawableResourceIds.w0)).getText().toString();
						if
						(
							description == null || "".equals(description)
						)
						{
							new AlertDialog.Builder(InsertArticle.this)
								.setTitle(getString(LayoutResourceIds.B0))
								.setMessage(getString(LayoutResourceIds.m))
								.setNegativeButton(LayoutResourceIds.R0,new DialogInterface.OnClickListener(){  
									public void onClick(DialogInterface dialog, int which){
									}
								})
								.show();
							
							return true;
						}
						if(description.length() < 30)
						{
							new AlertDialog.Builder(InsertArticle.this)
								.setTitle(getString(LayoutResourceIds.B0))
								.setMessage(getString(LayoutResourceIds.o))
								.setNegativeButton(LayoutResourceIds.R0,new DialogInterface.OnClickListener(){  
									public void onClick(DialogInterface dialog, int which){
									}
								})
								.show();
							
							return true;
						}
						if(description.length() > 2000)
						{
							new AlertDialog.Builder(InsertArticle.this)
								.setTitle(getString(LayoutResourceIds.B0))
								.setMessage(getString(LayoutResourceIds.n))
								.setNegativeButton(LayoutResourceIds.R0,new DialogInterface.OnClickListener(){  
									public void onClick(DialogInterface dialog, int which){
									}
								})
								.show();
							
							return true;
						}
						
						try
						{
							description=URLEncoder.encode(description, "UTF-8");
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						int merchant_id=(Integer)getMember().get("id");
						// Falls back to the member's "name" when "nickname" is missing.
						String merchant_name=(String)getMember().get("nickname");
						if(merchant_name == null)
						{
							merchant_name=(String)getMember().get("name");
						}
						try
						{
							merchant_name=URLEncoder.encode(merchant_name, "UTF-8");
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						String merchant_tel_no=(String)getMember().get("name");
						try
						{
							merchant_tel_no=URLEncoder.encode(merchant_tel_no, "UTF-8");
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						// Optional; when given it must be three "/"-separated integers. The parsed
						// numbers are discarded and their ranges are not checked, so "1/2/3" and
						// "0/99/-5" pass while "1/2", "1/2/" and "1/x/3" show the same dialog.
						String p12=((EditText)findViewById(DrawableResourceIds.M2)).getText().toString();
						if
						(
							p12 == null || "".equals(p12)
						)
						{
							p12="";
						}
						else
						{
							String[] p1_array=p12.split("/");
							if(p1_array.length != 3)
							{
								new AlertDialog.Builder(InsertArticle.this)
									.setTitle(getString(LayoutResourceIds.B0))
									.setMessage(getString(LayoutResourceIds.y))
									.setNegativeButton(LayoutResourceIds.R0,new DialogInterface.OnClickListener(){  
										public void onClick(DialogInterface dialog, int which){
										}
									})
									.show();
								
								return true;
							}
							
							try
							{
								int temp_year=Integer.parseInt(p1_array[0]);
								int temp_month=Integer.parseInt(p1_array[1]);
								int temp_day=Integer.parseInt(p1_array[2]);	
							}
							catch(Exception e)
							{
								new AlertDialog.Builder(InsertArticle.this)
									.setTitle(getString(LayoutResourceIds.B0))
									.setMessage(getString(LayoutResourceIds.y))
									.setNegativeButton(LayoutResourceIds.R0,new DialogInterface.OnClickListener(){  
										public void onClick(DialogInterface dialog, int which){
										}
									})
									.show();
								
								return true;
							}
						}
						
						String p13=((EditText)findViewById(DrawableResourceIds.O2)).getText().toString();
						if
						(
							p13 == null || "".equals(p13)
						)
						{
							p13="";
						}
						else
						{
							// Wrapped between the two resource strings that loadCustomer strips
							// off again.
							p13=getString(LayoutResourceIds.J0)+p13+getString(LayoutResourceIds.K0);
						}
						
						String p14=((EditText)findViewById(DrawableResourceIds.c2)).getText().toString();
						if
						(
							p14 == null || "".equals(p14)
						)
						{
							p14="";
						}
						else
						{
							// Spaces and "&" separate parts and groups in goods, so removing them
							// keeps the tail as one part when the remark is split on reload.
							p14=p14.replaceAll(" ", "");
							p14=p14.replaceAll("&", "");
						}
						
						// The spaces are kept even for empty parts, so three empty parts give two
						// spaces.
						String p1=p12+" "+p13+" "+p14;

						String p22=((EditText)findViewById(DrawableResourceIds.N2)).getText().toString();
						if
						(
							p22 == null || "".equals(p22)
						)
						{
							p22="";
						}
						else
						{
							String[] p2_array=p22.split("/");
							if(p2_array.length != 3)
							{
								new AlertDialog.Builder(InsertArticle.this)
									.setTitle(getString(LayoutResourceIds.B0))
									.setMessage(getString(LayoutResourceIds.y))
									.setNegativeButton(LayoutResourceIds.R0,new DialogInterface.OnClickListener(){  
										public void onClick(DialogInterface dialog, int which){
										}
									})
									.show();
								
								return true;
							}
							
							try
							{
								int temp_year=Integer.parseInt(p2_array[0]);
								int temp_month=Integer.parseInt(p2_array[1]);
								int temp_day=Integer.parseInt(p2_array[2]);	
							}
							catch(Exception e)
							{
								new AlertDialog.Builder(InsertArticle.this)
									.setTitle(getString(LayoutResourceIds.B0))
									.setMessage(getString(LayoutResourceIds.y))
									.setNegativeButton(LayoutResourceIds.R0,new DialogInterface.OnClickListener(){  
										public void onClick(DialogInterface dialog, int which){
										}
									})
									.show();
								
								return true;
							}
						}
						
						String p23=((EditText)findViewById(DrawableResourceIds.P2)).getText().toString();
						if
						(
							p23 == null || "".equals(p23)
						)
						{
							p23="";
						}
						else
						{
							p23=getString(LayoutResourceIds.J0)+p23+getString(LayoutResourceIds.K0);
						}
						
						String p24=((EditText)findViewById(DrawableResourceIds.d2)).getText().toString();
						if
						(
							p24 == null || "".equals(p24)
						)
						{
							p24="";
						}
						else
						{
							p24=p24.replaceAll(" ", "");
							p24=p24.replaceAll("&", "");
						}
						
						// Same checks and shape as the first group.
						String p2=p22+" "+p23+" "+p24;
						
						// The whole goods string is encoded once, so its spaces and "&" stay
						// inside the remark parameter instead of splitting the query; for example
						// "A B C&D E F" becomes a single value.
						String goods=p1+"&"+p2;
						try
						{
							goods=URLEncoder.encode(goods, "UTF-8");
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}

						// Four variants: item's "id" is added only when a record was passed, and
						// type picks customer "id" or "share_id".
						String url=null;
						if(type == 0)
						{
							if(item != null)
							{
								url="https://www.shop.example/service/InsertCustomerServlet2?id="+item.get("id")+"&department_type=2&customer_id="+customer.get("id")+"&merchant_id="+merchant_id+"&merchant_name="+merchant_name+"&merchant_tel_no="+merchant_tel_no+"&name="+name+"&description="+description+"&remark="+goods;
							}
							else
							{
								url="https://www.shop.example/service/InsertCustomerServlet2?department_type=2&customer_id="+customer.get("id")+"&merchant_id="+merchant_id+"&merchant_name="+merchant_name+"&merchant_tel_no="+merchant_tel_no+"&name="+name+"&description="+description+"&remark="+goods;
							}
						}
						else
						{
							if(item != null)
							{
								url="https://www.shop.example/service/InsertCustomerServlet2?id="+item.get("id")+"&department_type=2&customer_id="+customer.get("share_id")+"&merchant_id="+merchant_id+"&merchant_name="+merchant_name+"&merchant_tel_no="+merchant_tel_no+"&name="+name+"&description="+description+"&remark="+goods;
							}
							else
							{
								url="https://www.shop.example/service/InsertCustomerServlet2?department_type=2&customer_id="+customer.get("share_id")+"&merchant_id="+merchant_id+"&merchant_name="+merchant_name+"&merchant_tel_no="+merchant_tel_no+"&name="+name+"&description="+description+"&remark="+goods;
							}
						}
						
						System.out.println("url = "+url);

						MediaHelper.sendRequest
						(
							url, new JsonResponseHandler("data"){
								// Calls onBackPressed only when "success" is 1; any other value
								// keeps the form open with no message.
								public void onItemParsed(HashMap item)
								{
									if((Integer)item.get("success") == 1)
									{
										int article_id=(Integer)item.get("id");
										
										onBackPressed();
									}
								}
							}
						);

						return true;
					}
					return true;
				}
			}
		);
		
		// Only a record passed in the intent is prefilled from the server.
		if(item != null)
		{
			loadCustomer();
		}
	}

	protected void onDestroy() 
	{
        super.onDestroy();
    }
	
	/**
	 * Case 0 matches the request made in onCreate, where grantResults[0] belongs to
	 * READ_EXTERNAL_STORAGE, the first permission asked for.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	
		switch(requestCode)
		{
			case 0:
				{
					if(grantResults.length > 0)
					{
						int read_external_storage_permission=grantResults[0];
					}
				}
				break;
			case 1:
				if(grantResults.length > 0)
				{
					int write_external_storage_permission=grantResults[0];
				}
				break;
		}
	}

	/**
	 * Action sheet for choosing the picture source; it keeps the two request codes given by its
	 * caller so results route to the right branch of onActivityResult.
	 */
	class ImageSourceDialog extends ActionSheetDialog
	{
		int pickRequestCode=0;
		int captureRequestCode=0;
		
		public ImageSourceDialog(Activity activity, int pickRequestCode, int captureRequestCode)
		{
			super(activity);
			this.pickRequestCode=pickRequestCode;
			this.captureRequestCode=captureRequestCode;
		}
		
		public String getTitle()
		{
			return getString(LayoutResourceIds.l0);
		}
		
		public String getMessage()
		{
			return "";
		}
		
		/**
		 * Inserts an empty row into the external image store, keeps its Uri in the activity's
		 * imageUri, and passes it as EXTRA_OUTPUT so the camera writes the photo there; the result
		 * returns under captureRequestCode.
		 */
		public void launchCamera()
		{
			ContentValues values=new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "New Picture");
			values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
			imageUri=getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			
			Intent intent=new Intent("android.media.action.IMAGE_CAPTURE");
			// FLAG_ACTIVITY_NO_HISTORY keeps the camera activity off the back stack once the user
			// leaves it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, captureRequestCode);
		}
		
		public void launchGallery()
		{
			// Picks come from the external image store, where the user's photos are, and the chosen
			// row's data path is read in onActivityResult.
			pickIntent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The result returns under pickRequestCode with the chosen row in its data.
			startActivityForResult(pickIntent, pickRequestCode);
		}
	}
}
