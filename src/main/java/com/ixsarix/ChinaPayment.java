/*
 * Shows a payment QR code and lets the user save it to the gallery and then open the matching
 * payment app. onCreate reads the "pay" intent extra into paymentType, and the save helper,
 * PaymentDialog and the launch methods all read that field to pick the file name, message and
 * target app. The chosen QR resource is scaled and centred on a fixed 700x1000 bitmap that is both
 * displayed and saved. The save button writes that bitmap and, only on success, shows
 * PaymentDialog, whose confirm launches the app. Storage permission is requested at the end of
 * onCreate with request code 200.
 */
package com.ixsarix;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.media.AppUtils;
import app.res.AnimIds;
import app.res.DrawableResourceIds;
import app.res.LayoutResourceIds;
import app.res.ViewResourceIds;

import dialog.DialogBase;

import java.io.File;
import java.io.FileOutputStream;

public class ChinaPayment extends CoinBaseActivity {

	/**
	 * Built once in onCreate; the save handler checks it for null before writing.
	 */
	Bitmap qrBitmap = null;
	/**
	 * 0 and 1 select the first two options and any other value falls to the third; onCreate sets
	 * it from the extra, defaulting to 1 when the extra is absent.
	 */
	int paymentType = 1;
	
	/**
	 * Requests both permissions only when neither read nor write is granted; if either one is
	 * already granted, nothing is requested. The answer arrives in onRequestPermissionsResult
	 * under code 200.
	 */
	private void requestStoragePermissions() {
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
	      && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
	    // Should we show an explanation?
			if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		      && (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
			}
	  }
	}
	
	/**
	 * Each payment type has one fixed file name, so saving again overwrites the previous file.
	 * Returns true only if the JPEG write and the media store insert both finish without throwing.
	 */
	private boolean saveBitmapToGallery(Bitmap bmp) {
		String picFileName = "";
		if (paymentType == 0) {
			picFileName = "alipay.jpg";
		} else if (paymentType == 1) {
			picFileName = "wechat.jpg";
		} else {
			picFileName = "payme.jpg";
		}
		try {
		    File file = null;
		    file = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/" + picFileName);
		    FileOutputStream fos = new FileOutputStream(file);
		    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		    fos.flush();
		    fos.close();
		    
		    // Copies the written file into the media store so it shows in the gallery, using the
		    // file name as both title and description.
		    MediaStore.Images.Media.insertImage(getContentResolver(), 
		    		file.getAbsolutePath(), file.getName(), file.getName());

		    return true;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reads the outer paymentType on every call, so the message and confirm action follow the type
	 * set in onCreate.
	 */
	class PaymentDialog extends DialogBase {

		public PaymentDialog(Context _ctx) {
			super(_ctx);
		}

		@Override
		public String getTitle() {
			return "";
		}

		// Opens the payment app that matches the selected payment type.
		@Override
		public void onConfirm() {
			if (paymentType == 0) {
				openAlipay(ChinaPayment.this);
			} else if (paymentType == 1) {
				openWeChat(ChinaPayment.this);
			} else {
				openPayme(ChinaPayment.this);
			}
		}

		@Override
		public String getMessage() {
			if (paymentType == 0) {
				return getString(LayoutResourceIds.alipay_dialog_message);
			} else if (paymentType == 1) {
				return getString(LayoutResourceIds.wechat_dialog_message);
			} else {
				return getString(LayoutResourceIds.payme_dialog_message);
			}
		}
		
	}
	
	public void openAlipay(Context context) {
		// Launched through a URI scheme instead of a package name; the two flags start the target
		// in a new task with any existing task cleared.
		final String SCHEME = "alipayqr://platformapi/startapp?saId=10000007";
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SCHEME));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
	}
	
	public void openPayme(Context context) {
		Intent intent = context.getPackageManager().
			      getLaunchIntentForPackage("com.hsbc.paymefromhsbc");
		context.startActivity(intent);
	}
	
	public void openWeChat(Context context) {
		Intent intent = context.getPackageManager().
			      getLaunchIntentForPackage("com.tencent.mm");
		intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
		context.startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Plays the back animation pair after finishing instead of the default transition.
		overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paymentType = getIntent().getIntExtra("pay", 1);

		setContentView(ViewResourceIds.china_payment);
		
		TextView txt = (TextView)findViewById(DrawableResourceIds.title_text);
		txt.setText(LayoutResourceIds.payment_title);
		
		setupClickListeners();
		String name = "";
		try {
			name = (String)getMember().get("name");
		} catch (Exception e){
			
		}
		
		// Only value 2 sets the third label; other values leave the label as laid out, while the
		// QR code choice below still uses the third image for them.
		if (paymentType == 0) {
			txt = (TextView)findViewById(DrawableResourceIds.payment_label);
			if (txt != null) txt.setText(LayoutResourceIds.alipay_label);
		} else if (paymentType == 1) {
			txt = (TextView)findViewById(DrawableResourceIds.payment_label);
			if (txt != null) txt.setText(LayoutResourceIds.wechat_label);
		} else if (paymentType == 2) {
			txt = (TextView)findViewById(DrawableResourceIds.payment_label);
			if (txt != null) txt.setText(LayoutResourceIds.payme_label);
		}
		
		qrBitmap = Bitmap.createBitmap(700, 1000, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(qrBitmap);
		Bitmap img;
		
		
		if (paymentType == 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			img = BitmapFactory.decodeResource(this.getResources(),
					AnimIds.alipay_qr, options);
		} else if (paymentType == 1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			img = BitmapFactory.decodeResource(this.getResources(),
					AnimIds.wechat_qr, options);	
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			img = BitmapFactory.decodeResource(this.getResources(),
					AnimIds.payme_qr, options);	
		}
		
		int sizeX = img.getWidth();
		int sizeY = img.getHeight();
		
		// Scales the QR image to 1000 pixels high and keeps its aspect ratio, multiplying before
		// dividing so integer division loses less. Example: an 500x800 source gives maxx =
		// 1000*500/800 = 625, so it becomes 625x1000.
		int max = 1000;
		int maxx = max * sizeX / sizeY;
		img = AppUtils.scaleBitmap(this, img, maxx, max);
    	
    	// Centres the image on the canvas: for 625x1000 the offset is x = (700-625)/2 = 37, y = 0.
    	// A source wider than 7:10 scales wider than 700, gets a negative x and has its edges
    	// clipped.
    	canvas.drawBitmap(img, (qrBitmap.getWidth()-img.getWidth())/2, (qrBitmap.getHeight()-img.getHeight())/2, null);
    	
    	ImageView imgView = (ImageView)findViewById(DrawableResourceIds.qr_image);
		imgView.setImageBitmap(qrBitmap);
		
		View v = findViewById(DrawableResourceIds.save_button);
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("payment_button 000");
				// The dialog is shown only after a successful save, so the user opens the app with
				// the code already in the gallery.
				if (qrBitmap != null) {
					System.out.println("payment_button 001");
					boolean ret = saveBitmapToGallery(qrBitmap);
					if (ret) {

						System.out.println("payment_button 002");
						(new PaymentDialog(ChinaPayment.this)).show();
					}
				}
			}
		});
        requestStoragePermissions();
	
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 200 is the storage request made in onCreate and is consumed here; any other code
		// goes to the superclass.
		switch (requestCode) {
			case 200: {
				// If request is cancelled, the result arrays are empty.
				if (permissions.length > 0) {
				} else {
				}
				return;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		}
	}
}
