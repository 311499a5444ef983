/*
 * Shows one member's profile, chosen by the member_id extra, and handles images chosen for it.
 * onCreate reads the id, wires a phone link that asks for CALL_PHONE first, and wires buttons that
 * clear single text fields. It then queries the server, and on success fills the text views on the
 * UI thread and starts two image downloads into the bitmap and thumbnail fields. onActivityResult
 * decodes a returned image, rotates it by its EXIF orientation, keeps it as bitmap and thumbnail,
 * and shows it. onDestroy recycles both bitmaps.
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
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.res.ColorRes;
import app.res.LayoutResourceIds;
import app.res.StringResourceIds;
import app.res.ViewResourceIds;

import app.media.ImageResponseHandler;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class Member extends CoinBaseActivity {

    /**
     * Codes passed to requestPermissions and matched in onRequestPermissionsResult.
     * REQUEST_PHONE_CALL goes with the CALL_PHONE request in the phone link.
     */
    private static final int REQUEST_EXTERNAL_STORAGE=1;
    private static final int REQUEST_CAMERA_PERMISSION=0;
    private static final int REQUEST_PHONE_CALL=1000;
    private static String[] storagePermissions={
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static String[] cameraPermissions={
            Manifest.permission.CAMERA
    };


    /**
     * Source image for request code 0 in onActivityResult. It must be set before that result
     * arrives, because the query uses it directly.
     */
    private Uri imageUri=null;
    private Intent pendingIntent=null;

    /**
     * Full-size image shown in jockeyImage. It is set by onActivityResult or by the profile image
     * download, and recycled in onDestroy.
     */
    Bitmap bitmap=null;
    /**
     * Centre-cropped copy from cropCenterTo512, or the 0.png image from the second download. Its
     * being non-null is what triggers the preview in onActivityResult.
     */
    Bitmap thumbnail=null;
    String photoPath=null;
    String cachePath=null;
    /**
     * Stays -1 if the intent has no member_id extra, and -1 is then sent as id in the profile
     * query.
     */
    int memberId=-1;


//override base handlers

    @Override
    protected void onActivityResult(int request, int result, Intent data){

        System.out.println("onActivityResult request = "+request);

        // Decode bounds in pixels. The int casts truncate, giving 560 wide by 716 high.
        final int targetWidth=(int)560.0;
        final int targetHeight=(int)716.8;


        try{

            // Request 0 reads the image from the stored imageUri, while request 1 reads the URI
            // returned in the result intent.
            if(request==0){

                int degrees=0;

                Bitmap originalBitmap;

                int orientation;
                Matrix matrix=null;
                String[] columns={MediaStore.Images.Media.DATA};

                // The MediaStore DATA column gives a file path, which both ExifInterface and the
                // sampled decoder need.
                Cursor cursor=getContentResolver().query(imageUri,columns,null,null,null);
                cursor.moveToFirst();
                String filePath=cursor.getString(cursor.getColumnIndex(columns[0]));
                ExifInterface exif=new ExifInterface(filePath);
                // Defaults to 1 (normal) when the tag is missing, which leaves degrees at 0.
                orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,1);
                // Standard EXIF orientation codes: 3 means turn 180°, 6 means 90° clockwise, 8
                // means 270°. Mirrored codes and anything else get no rotation.
                switch (orientation) {

                    case 3: degrees=180;break;
                    case 6: degrees=90;break;
                    case 8: degrees=270;break;
                }
                cursor.close();

                originalBitmap=MediaHelper.decodeSampledBitmap(filePath,
                        targetWidth,
                        targetHeight);
                matrix=new Matrix();
                matrix.postRotate(degrees);
                // Applies the rotation with filtering. For orientation 6, an image decoded as
                // 716×560 comes out 560×716.
                bitmap=Bitmap.createBitmap(originalBitmap,0,0,originalBitmap.getWidth(),originalBitmap.getHeight(),matrix,true);

                thumbnail=MediaHelper.cropCenterTo512(bitmap);
            }else if(request==1){

                int degrees=0;

                Bitmap originalBitmap;

                int orientation;
                ExifInterface exif;
                Matrix matrix=null;
                String filePath;

                String[] columns={MediaStore.Images.Media.DATA};

                System.out.println("000");

                // A result with no data throws here, and the catch at the end swallows it, leaving
                // the current image unchanged.
                Uri file=data.getData();

                Cursor cursor=getContentResolver().query(file,columns,null,null,null);
                cursor.moveToFirst();
                filePath=cursor.getString(cursor.getColumnIndex(columns[0]));
                exif=new ExifInterface(filePath);
                orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,1);
                switch (orientation) {

                    case 3: degrees=180;break;
                    case 6: degrees=90;break;
                    case 8: degrees=270;break;
                }

                System.out.println("001 orientation = "+orientation);
                cursor.close();
                // Same 560 by 716 bounds as targetWidth and targetHeight.
                int columnWidth=(int)(560.0);
                int columnHeight=(int)(716.8);
                System.out.println("002 columnWidth = "+columnWidth+",columnHeight = "+columnHeight);
                originalBitmap=MediaHelper.decodeSampledBitmap(filePath,
                        columnWidth,
                        columnHeight);
                matrix=new Matrix();
                matrix.postRotate(degrees);
                bitmap=Bitmap.createBitmap(originalBitmap,0,0,originalBitmap.getWidth(),originalBitmap.getHeight(),matrix,true);

                thumbnail=MediaHelper.cropCenterTo512(bitmap);

                System.out.println("003");
            }

            // The preview shows the rotated full bitmap through cropCenterToScreen, not the
            // thumbnail, even though the check is on thumbnail.
            if(thumbnail!=null){

                final ImageView imageView=(ImageView)findViewById(ViewResourceIds.jockeyImage);
                imageView.setImageBitmap(MediaHelper.cropCenterToScreen(bitmap,this,12));
                imageView.setVisibility(View.VISIBLE);
            }

        }catch(Exception e){

            // Any failure in either branch is only printed, and the image view is left as it was.
            e.printStackTrace();
        }
    }

// standard handlers

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

// Get Selected Member

        try{

            Intent intent=getIntent();
            // Missing extra yields -1. The try also keeps a failure in reading the intent from
            // stopping the screen setup.
            memberId=intent.getIntExtra("member_id",-1);
        }catch(Exception e){

            e.printStackTrace();
        }

// View & Color

        this.setContentView(LayoutResourceIds.activity_jockey);
        ((TextView)findViewById(ViewResourceIds.title)).setText(StringResourceIds.jockey_profile);
        TextView phoneTextView=(TextView)findViewById(ViewResourceIds.phoneText);
        phoneTextView.setTextColor(getResources().getColor(ColorRes.link));
        phoneTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){

                Intent callIntent=new Intent(Intent.ACTION_CALL);
                // Uri.encode escapes the leading plus, so the text "+4470001" becomes
                // tel:%2B4470001. Trimming drops surrounding spaces first.
                callIntent.setData(Uri.parse("tel:" + Uri.encode(phoneTextView.getText().toString().trim())));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if(ContextCompat.checkSelfPermission(Member.this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {    //未取得權限，向使用者要求允許權限
                    // No call is placed on this tap. onRequestPermissionsResult has no case for
                    // 1000, so after granting, the user must tap again.
                    ActivityCompat.requestPermissions(Member.this,new String[]{Manifest.permission.CALL_PHONE},REQUEST_PHONE_CALL);
                }else {
                    startActivity(callIntent);
                }
            }
        });

        this.setupClickListeners();

// Setup Input

        View cancelBtn=null;

        cancelBtn=findViewById(ViewResourceIds.cross1);
        // Each clear button is optional in the layout. Each one empties its own field: fees,
        // nickname, intro and wechat.
        if(cancelBtn!=null)cancelBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                TextView editText=(TextView)findViewById(ViewResourceIds.feesText);
                editText.setText("");
            }
        });

        cancelBtn=findViewById(ViewResourceIds.cross2);
        if(cancelBtn!=null)cancelBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                TextView nicknameText=(TextView)findViewById(ViewResourceIds.nicknameText);
                nicknameText.setText("");
            }
        });

        cancelBtn=findViewById(ViewResourceIds.cross3);
        if(cancelBtn!=null)cancelBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                TextView introText=(TextView)findViewById(ViewResourceIds.intro);
                introText.setText("");
            }
        });

        cancelBtn=findViewById(ViewResourceIds.cross5);
        if(cancelBtn!=null)cancelBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                TextView wechatText=(TextView)findViewById(ViewResourceIds.wechatText);
                wechatText.setText("");
            }
        });

// Send Request

        String urlText="https://www.racing-app.example/app/"+"SelectMemberServlet?member_type=1&device_type=0&id="+this.memberId;
        System.out.println("url = "+urlText);
        MediaHelper.sendRequest(urlText,(new JsonResponseHandler("data"){

            @Override
            public void onSuccess(int statusCode,Header[] headers,JSONObject data){

                System.out.println("refresh success 000");

                // All view updates are posted to the UI thread with runOnUiThread.
                Member.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        // The catch for this try is empty, so a failed cast or a missing key stops
                        // filling the remaining views without any log.
                        try{

                            // Only the first record is used. An empty list leaves every field as
                            // laid out.
                            List list=MediaHelper.parseJsonList(data,"data");
                            if(list.isEmpty()==false){

                                HashMap hm=(HashMap)list.get(0);
                                int id=(Integer)hm.get("id");
                                String name2=(String)hm.get("name");
                                String email2=(String)hm.get("email");
                                String wechat2=(String)hm.get("wechat");
                                String nickname2=(String)hm.get("nickname");
                                // Concatenated as text. country_code 44 and tel_no 70001 give
                                // "+4470001", and a missing key becomes "null" in the string.
                                String phone = "+"+hm.get("country_code")+hm.get("tel_no");
                                System.out.println("refresh success 001 name2 = "+name2);
                                String description=(String)hm.get("description");
                                ((TextView)findViewById(ViewResourceIds.member_id)).setText(String.valueOf(id));
                                ((TextView)findViewById(ViewResourceIds.product_name)).setText(name2);
                                ((TextView)findViewById(ViewResourceIds.emailText)).setText(email2);
                                ((TextView)findViewById(ViewResourceIds.wechatText)).setText(wechat2);
                                ((TextView)findViewById(ViewResourceIds.nicknameText)).setText(nickname2);

                                TextView phoneTextView = (TextView)findViewById(ViewResourceIds.phoneText);
                                phoneTextView.setText(phone);
                                // Underlines the whole phone number so it reads as a link for the
                                // call handler set up in onCreate.
                                SpannableString spanString = new SpannableString(phoneTextView.getText().toString());
                                spanString.setSpan(new UnderlineSpan(),0,phoneTextView.getText().toString().length(),0);
                                phoneTextView.setText(spanString);

                                ((TextView)findViewById(ViewResourceIds.intro)).setText(description);
                                // Each score must be an Integer in the map. A missing score throws
                                // on unboxing and ends the fill at that point.
                                int winner_score=(Integer)hm.get("score0");
                                ((TextView)findViewById(ViewResourceIds.winnerScore)).setText(String.valueOf(winner_score));
                                int first_score=(Integer)hm.get("score1");
                                ((TextView)findViewById(ViewResourceIds.firstScore)).setText(String.valueOf(first_score));
                                int second_score=(Integer)hm.get("score2");
                                ((TextView)findViewById(ViewResourceIds.secondScore)).setText(String.valueOf(second_score));
                                int third_score=(Integer)hm.get("score3");
                                ((TextView)findViewById(ViewResourceIds.thirdScore)).setText(String.valueOf(third_score));
                                int fourth_score=(Integer)hm.get("score4");
                                ((TextView)findViewById(ViewResourceIds.fourthScore)).setText(String.valueOf(fourth_score));

                                // Swaps each "0.png" match in icon_path for "1.png" (the dot in
                                // the pattern matches any character) to fetch the large image. The
                                // result replaces bitmap and is shown cropped in jockeyImage.
                                MediaHelper.sendSharedRequest("https://www.racing-app.example/app"+((String)hm.get("icon_path")).replaceAll("0.png","1.png"),(new ImageResponseHandler(){

                                    @Override
                                    public void onImageDecoded(Bitmap b){
                                        Member.this.bitmap=b;
                                        System.out.println("setListItemView 002:"+b);
                                        Member.this.runOnUiThread(new Runnable(){
                                            @Override
                                            public void run(){
                                                ((ImageView)findViewById(ViewResourceIds.jockeyImage)).setVisibility(View.VISIBLE);
                                                ((ImageView)findViewById(ViewResourceIds.jockeyImage)).setImageBitmap(MediaHelper.cropCenterToScreen(b,Member.this,12));
                                            }
                                        });
                                    }
                                }));

                                // Swaps the other way, "1.png" to "0.png", so a path such as
                                // /img/7_0.png is fetched unchanged. The result only replaces
                                // thumbnail and is not displayed.
                                MediaHelper.sendSharedRequest("https://www.racing-app.example/app"+((String)hm.get("icon_path")).replaceAll("1.png","0.png"),(new ImageResponseHandler(){

                                    @Override
                                    public void onImageDecoded(Bitmap b){
                                        Member.this.thumbnail=b;
                                        System.out.println("setListItemView 002:"+b);
                                    }
                                }));
                            }
                        }catch(Exception e){}
                    }
                });
            }
        }));
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        System.out.println("onDestroy");
        // Recycling frees pixel memory, and nulling prevents a second recycle or later use of the
        // freed bitmap.
        if(bitmap!=null){
            bitmap.recycle();
            bitmap=null;
        }
        if(thumbnail!=null){
            thumbnail.recycle();
            thumbnail=null;
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int request,String[] permissions,int[] grantResults){
        // Codes 0 and 1 only read the first grant result into a local variable. Any other code,
        // including the phone request, falls through the switch with no action.
        switch(request){

            case REQUEST_EXTERNAL_STORAGE:
                if(grantResults.length>0){
                    int cameraPermission=grantResults[0];
                }break;

            case REQUEST_CAMERA_PERMISSION:
                if(grantResults.length>0){
                    int cameraPermission=grantResults[0];
                }
                break;
        }
    }


    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }
}
