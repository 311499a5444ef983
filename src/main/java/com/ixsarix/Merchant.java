/*
 * Shows one merchant's record and handles image results for five photo slots. onCreate reads the
 * merchant id from the launching Intent and inflates the layout. It then wires the call and clear
 * buttons, queries the server, and fills the text views from the first returned record; it also
 * downloads two icon variants into the photo0 pair. onActivityResult turns each image result into
 * a rotated bitmap and a 512-sized copy for one slot: codes 0/1 fill photo0, 4/5 photo1, 6/7
 * photo2, 8/9 photo3 and 10/11 photo4. Even codes read imageUri and odd codes read the Uri carried
 * by the result Intent. The bitmap fields are shared by the network callbacks, the result handler
 * and onDestroy, which recycles the photo0 pair.
 */
package com.ixsarix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixsarix.R;

import app.media.ImageResponseHandler;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * setupClickListeners, called from onCreate, is not declared in this class, so it is inherited
 * through CoinBaseActivity.
 */
public class Merchant extends CoinBaseActivity {

    /**
     * Storage read and write permissions grouped as one array, the form
     * ActivityCompat.requestPermissions accepts.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Camera permission in the same single-array form.
     */
    private static String[] cameraPermissions = {Manifest.permission.CAMERA};

    /**
     * Image source read by results with the even request codes 0, 4, 6, 8 and 10; this class only
     * reads it and never assigns it.
     */
    private Uri imageUri = null;
    private Intent pendingIntent = null;

    /**
     * Filled by request codes 0 and 1 and by the icon download in onCreate; the rotated bitmap,
     * not the scaled one, is what the iv_photo0 preview is cut from.
     */
    Bitmap photo0_rotated = null; //商户头像图片:经过旋转的原图
    /**
     * Set by cropCenterTo512 for local results but by the server's 0.png icon variant after the
     * refresh; once non-null it makes the iv_photo0 preview block in onActivityResult run.
     */
    Bitmap photo0_scaled = null;//商户头像图片:压缩（并旋转）后的图片

    /**
     * Slot 1, filled by request code 4 from imageUri and code 5 from the result Intent, previewed
     * in iv_photo1.
     */
    Bitmap photo1_rotated = null;//经过旋转的原图
    Bitmap photo1_scaled = null;//压缩（并旋转）后的图片

    /**
     * Slot 2, request codes 6 and 7, previewed in iv_photo2.
     */
    Bitmap photo2_rotated = null;//经过旋转的原图
    Bitmap photo2_scaled = null;//压缩（并旋转）后的图片

    /**
     * Slot 3, request codes 8 and 9, previewed in iv_photo3.
     */
    Bitmap photo3_rotated = null;//经过旋转的原图
    Bitmap photo3_scaled = null;//压缩（并旋转）后的图片

    /**
     * Slot 4, request codes 10 and 11, previewed in iv_photo4.
     */
    Bitmap photo4_rotated = null;//经过旋转的原图
    Bitmap photo4_scaled = null;//压缩（并旋转）后的图片

    /**
     * Stays -1 when the launching Intent has no merchant_id extra; the refresh request then still
     * goes out with id=-1.
     */
    int merchantId = -1;

    /**
     * Slots are handled in the order 3, 4, 1, 2, 0, each as an if/else pair for its two codes
     * followed by a preview block. One try wraps everything, so an exception in any step skips
     * every later slot, including its preview refresh. Such exceptions include a null cursor, a
     * null result Intent on an odd code, or an unreadable file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult request = " + requestCode);
        try {
            // Code 8: slot 3 from imageUri. Every branch repeats the same steps: look up the file
            // path in the MediaStore DATA column, read its EXIF orientation, decode at a reduced
            // size, rotate, then crop to 512.
            if (requestCode == 8) {
                // A one-column projection, so the only column the cursor can return is the file
                // path.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // 获取图片的路径：
                Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                // Only the first row is used; with an empty result the getString below throws and
                // control jumps to the catch block.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);

                // Starts at 0, so any orientation other than the three plain rotations leaves the
                // image unrotated. That includes the mirrored values and a missing tag, which
                // reads as ORIENTATION_NORMAL.
                int degree = 0;

                // EXIF is read from the file path rather than the Uri, so this branch depends on
                // the DATA column yielding a readable path.
                ExifInterface exifInterface = new ExifInterface(picturePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION
                        , ExifInterface.ORIENTATION_NORMAL);
                // Maps EXIF values to clockwise degrees, e.g. ORIENTATION_ROTATE_90 gives 90,
                // which postRotate applies to turn the stored pixels upright.
                switch (orientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;

                }

                // The path string outlives the cursor, so closing it here does not affect the
                // decode below.
                cursor.close();

                // 560 by 716.8 is a 1:1.28 target; the int casts below truncate it to 560 by 716
                // before decodeSampledBitmap sees it.
                float sampleWidth = 560;
                float sampleHeight = 716.8f;
                // 按采样尺寸解码图片

                Bitmap bitmap = MediaHelper.decodeSampledBitmap(picturePath, (int)sampleWidth, (int)sampleHeight);

                // A 90 or 270 degree rotation swaps the dimensions, e.g. a 560 by 716 decode comes
                // out 716 by 560; 180 keeps them.
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);

                // filter=true smooths pixels while rotating; with degree 0 the matrix is the
                // identity and the copy keeps the decoded size.
                photo3_rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                // The 512 copy gates the preview below, while the preview itself is cut from
                // photo3_rotated.
                photo3_scaled = MediaHelper.cropCenterTo512(photo3_rotated);

            } else if (requestCode == 9) {
                // Code 9: slot 3 from the Uri in the result Intent; a null Intent throws here and
                // ends in the catch block.
                Uri selectedUri = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // 获取图片的路径：
                Cursor cursor = getContentResolver().query(selectedUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);

                int degree = 0;

                ExifInterface exifInterface = new ExifInterface(picturePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION
                        , ExifInterface.ORIENTATION_NORMAL);
                switch (orientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;

                }

                cursor.close();

                // Same 560 by 716 target as code 8, so both sources give slot 3 bitmaps of the
                // same scale.
                float sampleWidth = 560;
                float sampleHeight = 716.8f;

                // 按采样尺寸解码图片
                Bitmap bitmap = MediaHelper.decodeSampledBitmap(picturePath, (int)sampleWidth, (int)sampleHeight);

                // 根据 EXIF 方向旋转图像
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);

                photo3_rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                photo3_scaled = MediaHelper.cropCenterTo512(photo3_rotated);

            }

            // Runs for every request code, not only 8 and 9, so once slot 3 holds an image its
            // preview is rebuilt whenever any later result arrives.
            if (photo3_scaled != null) {
                ImageView imageView = (ImageView) findViewById(R.id.iv_photo3);
                // Built from photo3_rotated rather than photo3_scaled; cropCenterToScreen gets the
                // activity and 12, the same arguments used for every slot and for the downloaded
                // icon.
                Bitmap bitmap = MediaHelper.cropCenterToScreen(photo3_rotated, this, 12);
                imageView.setImageBitmap(bitmap);
                // The view is made visible only after a bitmap has been set on it.
                imageView.setVisibility(View.VISIBLE);
            }

            // Code 10: slot 4 from imageUri, the same pipeline as code 8 but writing the photo4
            // pair.
            if (requestCode == 10) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // 获取图片的路径：
                Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);

                int degree = 0;

                ExifInterface exifInterface = new ExifInterface(picturePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION
                        , ExifInterface.ORIENTATION_NORMAL);
                switch (orientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;

                }

                cursor.close();

                float sampleWidth = 560;
                float sampleHeight = 716.8f;
                // 按采样尺寸解码图片

                Bitmap bitmap = MediaHelper.decodeSampledBitmap(picturePath, (int)sampleWidth, (int)sampleHeight);

                Matrix matrix = new Matrix();
                matrix.postRotate(degree);

                photo4_rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                photo4_scaled = MediaHelper.cropCenterTo512(photo4_rotated);

            } else if (requestCode == 11) {
                // Code 11: slot 4 from the result Intent's Uri.
                Uri selectedUri = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // 获取图片的路径：
                Cursor cursor = getContentResolver().query(selectedUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);

                int degree = 0;

                ExifInterface exifInterface = new ExifInterface(picturePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION
                        , ExifInterface.ORIENTATION_NORMAL);
                switch (orientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;

                }

                cursor.close();

                float sampleWidth = 560;
                float sampleHeight = 716.8f;

                // 按采样尺寸解码图片
                Bitmap bitmap = MediaHelper.decodeSampledBitmap(picturePath, (int)sampleWidth, (int)sampleHeight);

                // 根据 EXIF 方向旋转图像
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);

                photo4_rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                photo4_scaled = MediaHelper.cropCenterTo512(photo4_rotated);

            }

            // Also evaluated on every result; if the slot 3 steps above threw, control never
            // reaches this block.
            if (photo4_scaled != null) {
                ImageView imageView = (ImageView) findViewById(R.id.iv_photo4);
                Bitmap bitmap = MediaHelper.cropCenterToScreen(photo4_rotated, this, 12);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }

            // Code 4: slot 1 from imageUri.
            if (requestCode == 4) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // 获取图片的路径：
                Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);

                int degree = 0;

                ExifInterface exifInterface = new ExifInterface(picturePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION
                        , ExifInterface.ORIENTATION_NORMAL);
                switch (orientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;

                }

                cursor.close();

                float sampleWidth = 560;
                float sampleHeight = 716.8f;
                // 按采样尺寸解码图片

                Bitmap bitmap = MediaHelper.decodeSampledBitmap(picturePath, (int)sampleWidth, (int)sampleHeight);

                Matrix matrix = new Matrix();
                matrix.postRotate(degree);

                photo1_rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                photo1_scaled = MediaHelper.cropCenterTo512(photo1_rotated);

            } else if (requestCode == 5) {
                // Code 5: slot 1 from the result Intent's Uri.
                Uri selectedUri = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // 获取图片的路径：
                Cursor cursor = getContentResolver().query(selectedUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);

                int degree = 0;

                ExifInterface exifInterface = new ExifInterface(picturePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION
                        , ExifInterface.ORIENTATION_NORMAL);
                switch (orientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;

                }

                cursor.close();

                float sampleWidth = 560;
                float sampleHeight = 716.8f;

                // 按采样尺寸解码图片
                Bitmap bitmap = MediaHelper.decodeSampledBitmap(picturePath, (int)sampleWidth, (int)sampleHeight);

                // 根据 EXIF 方向旋转图像
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);

                photo1_rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                photo1_scaled = MediaHelper.cropCenterTo512(photo1_rotated);

            }

            // Refreshes the iv_photo1 preview whenever photo1_scaled is set, whichever code
            // triggered this call.
            if (photo1_scaled != null) {
                ImageView imageView = (ImageView) findViewById(R.id.iv_photo1);
                Bitmap bitmap = MediaHelper.cropCenterToScreen(photo1_rotated, this, 12);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }

            // Code 6: slot 2 from imageUri.
            if (requestCode == 6) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // 获取图片的路径：
                Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);

                int degree = 0;

                ExifInterface exifInterface = new ExifInterface(picturePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION
                        , ExifInterface.ORIENTATION_NORMAL);
                switch (orientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;

                }

                cursor.close();

                float sampleWidth = 560;
                float sampleHeight = 716.8f;
                // 按采样尺寸解码图片

                Bitmap bitmap = MediaHelper.decodeSampledBitmap(picturePath, (int)sampleWidth, (int)sampleHeight);

                Matrix matrix = new Matrix();
                matrix.postRotate(degree);

                photo2_rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                photo2_scaled = MediaHelper.cropCenterTo512(photo2_rotated);

            } else if (requestCode == 7) {
                // Code 7: slot 2 from the result Intent's Uri.
                Uri selectedUri = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // 获取图片的路径：
                Cursor cursor = getContentResolver().query(selectedUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);

                int degree = 0;

                ExifInterface exifInterface = new ExifInterface(picturePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION
                        , ExifInterface.ORIENTATION_NORMAL);
                switch (orientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;

                }

                cursor.close();

                float sampleWidth = 560;
                float sampleHeight = 716.8f;

                // 按采样尺寸解码图片
                Bitmap bitmap = MediaHelper.decodeSampledBitmap(picturePath, (int)sampleWidth, (int)sampleHeight);

                // 根据 EXIF 方向旋转图像
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);

                photo2_rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                photo2_scaled = MediaHelper.cropCenterTo512(photo2_rotated);

            }

            // Slot 2 preview, again on every result once photo2_scaled is non-null.
            if (photo2_scaled != null) {
                ImageView imageView = (ImageView) findViewById(R.id.iv_photo2);
                Bitmap bitmap = MediaHelper.cropCenterToScreen(photo2_rotated, this, 12);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }

            // Code 0: slot 0 from imageUri; this overwrites any icon the server refresh already
            // placed in the photo0 pair.
            if (requestCode == 0) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // 获取图片的路径：
                Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);

                int degree = 0;

                ExifInterface exifInterface = new ExifInterface(picturePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION
                        , ExifInterface.ORIENTATION_NORMAL);
                switch (orientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;

                }

                cursor.close();

                float sampleWidth = 560;
                float sampleHeight = 716.8f;
                // 按采样尺寸解码图片

                Bitmap bitmap = MediaHelper.decodeSampledBitmap(picturePath, (int)sampleWidth, (int)sampleHeight);

                Matrix matrix = new Matrix();
                matrix.postRotate(degree);

                photo0_rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                photo0_scaled = MediaHelper.cropCenterTo512(photo0_rotated);

            } else if (requestCode == 1) {
                // Code 1: slot 0 from the result Intent's Uri; unlike the other branches it logs
                // each stage, including the raw orientation value.
                System.out.println("[MerchantAccountActivity3][onActivityResult] 000");
                Uri selectedUri = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // 获取图片的路径：
                Cursor cursor = getContentResolver().query(selectedUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);

                int degree = 0;

                ExifInterface exifInterface = new ExifInterface(picturePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION
                        , ExifInterface.ORIENTATION_NORMAL);
                System.out.println("[MerchantAccountActivity3][onActivityResult] 001 orientation = " + orientation);
                switch (orientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;

                }

                cursor.close();

                float sampleWidth = 560;
                float sampleHeight = 716.8f;
                // Prints 560 and 716, the truncated sizes actually handed to the decoder.
                System.out.println("[MerchantAccountActivity3][onActivityResult] 002 columnWidth = " + (int)sampleWidth
                        + ",columnHeight = " + (int)sampleHeight);
                // 按采样尺寸解码图片
                Bitmap bitmap = MediaHelper.decodeSampledBitmap(picturePath, (int)sampleWidth, (int)sampleHeight);

                // 根据 EXIF 方向旋转图像
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);

                photo0_rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                photo0_scaled = MediaHelper.cropCenterTo512(photo0_rotated);
                System.out.println("[MerchantAccountActivity3][onActivityResult] 003");
            }

            // Last preview block. Because the refresh in onCreate can set photo0_scaled, this can
            // redraw the server icon on any later result even if codes 0 and 1 never ran.
            if (photo0_scaled != null) {
                ImageView imageView = (ImageView) findViewById(R.id.iv_photo0);
                Bitmap bitmap = MediaHelper.cropCenterToScreen(photo0_rotated, this, 12);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Logs and swallows every failure, so the activity stays open with whatever slots
            // finished before the error.
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: the extra is read first because the refresh URL at the end embeds
     * merchantId, and setContentView must come before every findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            // getIntExtra returns the -1 default when the key is absent.
            merchantId = getIntent().getIntExtra("merchant_id", -1);
        }catch (Exception e){
            e.printStackTrace();
        }

        setContentView(R.layout.merchant);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.merchant);

        // Declared final so the anonymous listener reads the number text at click time, which is
        // after the refresh has filled it in.
        final TextView tv_tel_no = (TextView) findViewById(R.id.tv_tel_no);
        tv_tel_no.setTextColor(getResources().getColor(R.color.purple_500));

        tv_tel_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL places the call directly and needs CALL_PHONE, hence the permission
                // check before startActivity.
                Intent intent = new Intent(Intent.ACTION_CALL);
                // The text is trimmed and percent-encoded after the tel: scheme; e.g. a displayed
                // +15550100 becomes tel:%2B15550100, since Uri.encode escapes the plus sign.
                Uri data = Uri.parse("tel:" + Uri.encode(tv_tel_no.getText().toString().trim()));
                intent.setData(data);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //如果没有电话权限在这里进行申请
                if (ContextCompat.checkSelfPermission(Merchant.this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission no call is placed. onRequestPermissionsResult takes
                    // no action on code 1000, so the user must tap the number again after
                    // granting.
                    ActivityCompat.requestPermissions(Merchant.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            1000);
                }else{
                    startActivity(intent);
                }
            }
        });

        // Second number, same flow with request code 1001; when the server sent no tel_no2 the
        // text is empty and the Uri is just tel:.
        final TextView tv_tel_no2 = (TextView) findViewById(R.id.tv_tel_no2);
        tv_tel_no2.setTextColor(getResources().getColor(R.color.purple_500));

        tv_tel_no2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + Uri.encode(tv_tel_no2.getText().toString().trim()));
                intent.setData(data);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //如果没有电话权限在这里进行申请
                if (ContextCompat.checkSelfPermission(Merchant.this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Merchant.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            1001);
                }else{
                    startActivity(intent);
                }
            }
        });

        // Third number, same flow with request code 1002.
        final TextView tv_tel_no3 = (TextView) findViewById(R.id.tv_tel_no3);
        tv_tel_no3.setTextColor(getResources().getColor(R.color.purple_500));

        tv_tel_no3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + Uri.encode(tv_tel_no3.getText().toString().trim()));
                intent.setData(data);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //如果没有电话权限在这里进行申请
                if (ContextCompat.checkSelfPermission(Merchant.this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Merchant.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            1002);
                }else{
                    startActivity(intent);
                }
            }
        });

        // Called after setContentView, so any view lookups it makes see the inflated layout.
        setupClickListeners();

        // Each clear button is looked up and wired only if the layout contains it; a missing one
        // is skipped without error.
        final View clear_name = findViewById(R.id.iv_clear_name);
        if (clear_name != null) {
            clear_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) findViewById(R.id.et_name)).setText("");
                }
            });
        }

        // Clearing edits only the view; nothing in this class sends the emptied value anywhere.
        final View clear_email = findViewById(R.id.iv_clear_email);
        if (clear_email != null) {
            clear_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) findViewById(R.id.tv_email)).setText("");
                }
            });
        }

        final View clear_nickname = findViewById(R.id.iv_clear_nickname);
        if (clear_nickname != null) {
            clear_nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) findViewById(R.id.tv_nickname)).setText("");
                }
            });
        }

        // Clears the whole combined text, including a second license the refresh appended after a
        // comma.
        final View clear_license = findViewById(R.id.iv_clear_license);
        if (clear_license != null) {
            clear_license.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) findViewById(R.id.tv_license)).setText("");
                }
            });
        }

        final View clear_description = findViewById(R.id.iv_clear_description);
        if (clear_description != null) {
            clear_description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) findViewById(R.id.tv_description)).setText("");
                }
            });
        }

        final View clear_wechat = findViewById(R.id.iv_clear_wechat);
        if (clear_wechat != null) {
            clear_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) findViewById(R.id.tv_wechat)).setText("");
                }
            });
        }

        final View clear_bank_name = findViewById(R.id.iv_clear_bank_name);
        if (clear_bank_name != null) {
            clear_bank_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) findViewById(R.id.tv_bank_name)).setText("");
                }
            });
        }

        final View clear_bank_account = findViewById(R.id.iv_clear_bank_account);
        if (clear_bank_account != null) {
            clear_bank_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) findViewById(R.id.tv_bank_account)).setText("");
                }
            });
        }


        // Fixed member_type and device_type of 0 plus the merchant id, e.g. id=42 for a
        // merchant_id extra of 42.
        String url = "https://www.merchant-service.example/app/SelectMerchantServlet" + "?member_type=0&device_type=0&id=" + merchantId;

        System.out.println("refresh url = " + url);
        // The request runs asynchronously; the handler is built with the key data, the same key
        // later passed to parseJsonList.
        MediaHelper.sendRequest(url,  new JsonResponseHandler("data") {

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonData) {
                System.out.println("refresh success 000");

                // onSuccess is not assumed to run on the main thread, so every view update is
                // posted through runOnUiThread.
                runOnUiThread(new Runnable() {//在 UI 线程中更新视图
                    @Override
                    public void run() {
                        try{
                            // Only the first record is used; an empty list leaves every field as
                            // the layout inflated it.
                            List<HashMap<String, Object>> merchantList = MediaHelper.parseJsonList(jsonData,"data");

                            // 取第一条商户记录
                            if(!merchantList.isEmpty()){
                                HashMap<String, Object> merchantItem = merchantList.get(0);
                                // The casts expect Integer and String values. A value of another
                                // type throws ClassCastException, and the empty catch below
                                // swallows it, leaving every later field unset.
                                int id2 = (int)(merchantItem.get("id"));
                                String name2 = (String)(merchantItem.get("name"));
                                String email2 = (String)(merchantItem.get("email"));
                                String license2 = (String)(merchantItem.get("license"));
                                String license3 = (String)(merchantItem.get("license2"));
                                // Plain concatenation, so a missing country_code or tel_no shows
                                // up as the text null; e.g. country_code 1 and tel_no 5550100 give
                                // +15550100.
                                String tel_no2 = "+" + (String)(merchantItem.get("country_code")) + merchantItem.get("tel_no");
                                String tel_no_22 = (String)(merchantItem.get("tel_no2"));
                                // Secondary numbers get a plus sign only when present; null or
                                // empty becomes an empty string, so the view shows nothing.
                                if(tel_no_22 != null && !tel_no_22.isEmpty()){
                                    tel_no_22 = "+" + tel_no_22;
                                }else{
                                    tel_no_22 = "";
                                }
                                // Same rule for the third number, e.g. 15550101 becomes +15550101.
                                String tel_no_32 = (String)(merchantItem.get("tel_no3"));
                                if(tel_no_32 != null && !tel_no_32.isEmpty()){
                                    tel_no_32 = "+" + tel_no_32;
                                }else{
                                    tel_no_32 = "";
                                }
                                String wechat2 = (String)(merchantItem.get("wechat"));
                                String nickname2 = (String)(merchantItem.get("nickname"));

                                System.out.println("refresh success 001 name2 = " + name2);

                                String bank_name2 = (String)(merchantItem.get("bank_name"));
                                String bank_account2= (String)(merchantItem.get("bank_account"));

                                String description2= (String)(merchantItem.get("description"));


                                ((TextView) findViewById(R.id.tv_id)).setText(String.valueOf(id2));
                                ((TextView) findViewById(R.id.tv_name)).setText(name2);
                                ((TextView) findViewById(R.id.tv_email)).setText(email2);
                                ((TextView) findViewById(R.id.tv_license)).setText(license2);
                                // For example, license A1 and license2 B2 display as A1,B2; the
                                // text just set is read back to build the combined value.
                                if(license3 != null && !"".equals(license3)){// 有第二营业执照时追加显示
                                    TextView tv_license2 = (TextView) findViewById(R.id.tv_license);
                                    tv_license2.setText(tv_license2.getText().toString() + "," +license3);
                                }
                                ((TextView) findViewById(R.id.tv_tel_no)).setText(tel_no2);
                                ((TextView) findViewById(R.id.tv_tel_no2)).setText(tel_no_22);
                                ((TextView) findViewById(R.id.tv_tel_no3)).setText(tel_no_32);
                                ((TextView) findViewById(R.id.tv_wechat)).setText(wechat2);
                                ((TextView) findViewById(R.id.tv_nickname)).setText(nickname2);
                                ((TextView) findViewById(R.id.tv_bank_name)).setText(bank_name2);
                                ((TextView) findViewById(R.id.tv_bank_account)).setText(bank_account2);
                                ((TextView) findViewById(R.id.tv_description)).setText(description2);

                                // Each score is unboxed directly; a null score throws
                                // NullPointerException and stops the update at that field.
                                int score0 = (int)merchantItem.get("score0");

                                ((TextView) findViewById(R.id.score0)).setText(String.valueOf(score0));

                                int score1 = (int)merchantItem.get("score1");

                                ((TextView) findViewById(R.id.score1)).setText(String.valueOf(score1));

                                int score2 = (int)merchantItem.get("score2");

                                ((TextView) findViewById(R.id.score2)).setText(String.valueOf(score2));

                                int score3 = (int)merchantItem.get("score3");

                                ((TextView) findViewById(R.id.score3)).setText(String.valueOf(score3));

                                int score4 = (int)merchantItem.get("score4");

                                ((TextView) findViewById(R.id.score4)).setText(String.valueOf(score4));





                                // replaceAll takes a regex, so the dot matches any character and
                                // every 0.png match becomes 1.png. For /icons/7_0.png this
                                // requests /icons/7_1.png, and the second request below maps it
                                // back to /icons/7_0.png, so the stored path can end in either
                                // variant.
                                String iconFilePath0 = "https://www.merchant-service.example/app" + ((String)merchantItem.get("icon_path")).replaceAll("0.png","1.png");
                                // Neither download is awaited; each handler writes the photo0 pair
                                // whenever its image arrives.
                                MediaHelper.sendSharedRequest(iconFilePath0, new ImageResponseHandler(){
                                    @Override
                                    public void onImageDecoded(Bitmap bitmap){
                                        // Arrival order decides the slot: if this lands after a
                                        // local pick with code 0 or 1, the downloaded icon
                                        // replaces it.
                                        photo0_rotated = bitmap;
                                        System.out.println("setListItemView 002:" + bitmap);
                                        Merchant.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The view update is posted to the UI thread and
                                                // uses the captured bitmap parameter, not the field.
                                                findViewById(R.id.iv_photo0).setVisibility(View.VISIBLE);
                                                ((ImageView)findViewById(R.id.iv_photo0)).setImageBitmap(MediaHelper.cropCenterToScreen(bitmap, Merchant.this, 12));
                                            }
                                        });
                                    }
                                });

                                // The reverse mapping fetches the 0.png variant, which is stored
                                // but never shown here.
                                String scaledIconFilePath0 = "https://www.merchant-service.example/app" + ((String)merchantItem.get("icon_path")).replaceAll("1.png","0.png");
                                MediaHelper.sendSharedRequest(scaledIconFilePath0, new ImageResponseHandler(){
                                    @Override
                                    public void onImageDecoded(Bitmap bitmap){
                                        // Once set, it makes the photo0 preview block in
                                        // onActivityResult run on later results.
                                        photo0_scaled = bitmap;
                                    }
                                });

                            }
                        }catch (Exception e){
                        }
                    }
                });
            }
        });

    }

    /**
     * Recycles only the photo0 pair, the bitmaps the network callbacks share with this class, and
     * nulls the fields.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        System.out.println("onDestroy");

        // Recycle and then null: a recycled bitmap must not be drawn again, and the null marks the
        // slot as empty for any later check.
        if(photo0_rotated != null){
            photo0_rotated.recycle();
            photo0_rotated = null;
        }
        if(photo0_scaled != null){
            photo0_scaled.recycle();
            photo0_scaled = null;
        }
    }

    /**
     * Only delegates to the superclass; nothing is paused or released here.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Codes 0 and 1 read the first grant result into a local and go no further. Every other code,
     * including 1000 to 1002 from the call buttons, falls through with no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // The length check covers an empty result array, which Android delivers when the
                // permission request is interrupted.
                if (grantResults.length > 0) {
                    int permission0 = grantResults[0];
                }
                break;
            }
            case 1: {
                if (grantResults.length > 0) {
                    int permission1 = grantResults[0];
                }
                break;
            }
        }

    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves nothing of its own. On recreation merchantId is read from the Intent again, while
     * imageUri and the photo bitmaps start empty.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
