/*
 * Lets a user attach a PDF, spreadsheet, Word document or image to a customer in one of six page
 * slots, upload it to a server and view the stored copy in a WebView. onCreate reads the customer
 * map and the kind code, picks the extension and wires the pick, next and previous buttons. A
 * picked file comes back through onActivityResult, whose background thread reads the bytes, posts
 * them and then loads the stored page on the UI thread. The customer map, fileKind, fileExtension
 * and pageIndex are shared by the upload, the paging buttons and onStart, so all of them build the
 * same URL for the same slot.
 */
package com.ixsarix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.res.ResourceHolder;

import app.media.MediaHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class CustomerFile2 extends CoinBaseActivity {



    Bitmap previewBitmap = null;
    /**
     * Holds the first element of the list in the "another" extra; its "id" entry becomes the
     * member id in the upload URL and the path segment in every view URL. It stays null when that
     * extra is absent.
     */
    HashMap customerInfo = null;

    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Requests both storage permissions under request code 200, but only when neither is granted;
     * if either one is already granted, nothing is requested. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermissions(){
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if ((permission != PackageManager.PERMISSION_GRANTED) && (permission2 != PackageManager.PERMISSION_GRANTED)) {
            // We don't have permission so prompt the user
            if ((ActivityCompat.shouldShowRequestPermissionRationale(CustomerFile2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))&&(ActivityCompat.shouldShowRequestPermissionRationale(CustomerFile2.this, Manifest.permission.READ_EXTERNAL_STORAGE)))
            {
                ActivityCompat.requestPermissions(CustomerFile2.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            }
            else
            {
                ActivityCompat.requestPermissions(CustomerFile2.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            }
         }
    }

    /**
     * Local filesystem path resolved from the picked content URI; the upload thread reads the file
     * from here.
     */
    String filePath;
    /**
     * Set from the picked path and only logged; the upload's type parameter and Content-Type come
     * from fileKind.
     */
    String pickedFileExtension;

    /**
     * Acts only on request 123 with RESULT_OK, which is the file chooser started by the pick
     * button. Any other code, including the Login request 9999, and any cancelled pick, fall
     * through with no effect.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {

                Uri uri = data.getData();
                System.out.println("onActivityResult0 = " + uri.toString());
                // Files.readAllBytes in the upload thread needs a real path, so the content URI
                // from the chooser is turned into one through MediaHelper.
                filePath = MediaHelper.getFilePath(this, uri);
                System.out.println("onActivityResult2 = " + filePath);
                // Takes the text after the last dot of the path, or the whole path when it has no
                // dot.
                pickedFileExtension = filePath.substring(filePath.lastIndexOf('.') + 1);
                System.out.println("onActivityResult3 = " + pickedFileExtension);

                // Upload the picked file, then show the stored copy
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        HttpClient client;
                        HttpPost post;
                        try {

                            // The file goes into the slot of the page now shown. Example: customer
                            // id 42, fileKind 0 and pageIndex 2 give member_id=42, type=pdf and
                            // row=2.
                            String uploadUrl = "https://www.service.example/app/InsertCustomerFileServlet2?member_type=1&device_type=0&member_id=" + customerInfo.get("id") + "&type=" + fileExtension + "&row="+pageIndex;


                            System.out.println("url = " + uploadUrl);
                            client = MediaHelper.createHttpClient();
                            System.out.println("CustomerFile 000");
                            post = new HttpPost(uploadUrl);

                            // Kinds 0, 1 and 2 get the PDF, xlsx and docx types; every other
                            // value, including 3 and the -1 default, is sent as image/jpg.
                            if (fileKind == 0)
                                post.setHeader("Content-Type", "application/pdf");
                            else  if (fileKind == 1)
                                post.setHeader("Content-Type", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                            else  if (fileKind == 2)
                                post.setHeader("Content-Type", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                            else
                                post.setHeader("Content-Type", "image/jpg");

                            System.out.println("CustomerFile 001 " + filePath);

                            Path path = Paths.get(filePath);
                            System.out.println("CustomerFile 001 0");
                            // The whole file is held in memory as one byte array and sent as the
                            // request body.
                            byte[] data = Files.readAllBytes(path);

                            System.out.println("CustomerFile 002");
                            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(data);
                            post.setEntity(byteArrayEntity);
                            System.out.println("CustomerFile 003");

                            System.out.println("UpdateAccount:register image button");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // A separate try block: by this point client and post are assigned, and a
                        // failure here only skips showing the stored copy.
                        try {

                            System.out.println("CustomerFile 004");
                            HttpResponse response = client.execute(post);
                            System.out.println("CustomerFile 005");
                            MediaHelper.parseResponseList(response);

                            // Same path form as the paging buttons and onStart, so the view shows
                            // the slot just written. Example: id 42, page 2, fileKind 1 gives
                            // customer2/42/2/0.xlsx.
                            String url2 = "https://www.service.example/app/file/customer2/"+customerInfo.get("id")+"/"+pageIndex+"/0."+fileExtension;

                            // Non-image files are shown through the Google Docs viewer
                            if (fileKind != 3)
                               url2 = "https://docs.google.com/gview?embedded=true&url="+url2;

                            System.out.println("url2 = " + url2);

                            // The anonymous Runnable can only capture effectively final locals,
                            // and url2 may be reassigned above.
                            final String finalUrl2 = url2;

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    WebView  web = findViewById(R.id.mywebview);
                                    web.getSettings().setJavaScriptEnabled(true); // enable javascript
                                    web.getSettings().setAllowFileAccess(true);
                                    web.loadUrl(finalUrl2);
                                    web.reload();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });

                thread.start();

            }
        }
    }

    /**
     * Kind code from the "type" extra: 0 pdf, 1 xlsx, 2 docx, 3 jpg; -1 when the extra is missing.
     */
    int fileKind = -1;
    /**
     * Stays empty for any code outside 0 to 3, which leaves the view URLs ending in "0.".
     */
    String fileExtension = "";
    /**
     * Zero-based page slot, kept between 0 and 5 by the next and previous buttons.
     */
    int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_file2);

        Intent intent = getIntent();

        final ResourceHolder resourceHolder = (ResourceHolder) intent.getSerializableExtra("another");

        if (resourceHolder != null) {
            // Assumes value is a non-empty List whose first element is a map; otherwise the cast
            // or get(0) throws here.
            customerInfo = (HashMap) ((List) resourceHolder.value).get(0);


        }

        fileKind = intent.getIntExtra("type",-1);

        if (fileKind == 0)
            fileExtension = "pdf";
        else if (fileKind == 1)
            fileExtension = "xlsx";
        else if (fileKind == 2)
            fileExtension = "docx";
        else if (fileKind == 3)
            fileExtension = "jpg";

        requestStoragePermissions();

        TextView subtitle = (TextView) findViewById(R.id.tv_subtitle);

        subtitle.setText(R.string.board_add);


        setupClickListeners();

        try {
            String name = (String) getMember().get("name");
        } catch (Exception e2) {

        }

        // With no member, Login is opened over this screen; setup below still runs, and its result
        // is not handled here.
        if (getMember() == null) {

            Intent intent2 = new Intent(this, Login.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent2, 9999);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        View take_photo = findViewById(R.id.take_photo);
        take_photo.setClickable(true);
        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
            }
        });


        // Same view id as above, and setOnClickListener keeps only the latest listener, so a tap
        // opens this kind-filtered chooser.
        View take_photo2 = findViewById(R.id.take_photo);
        take_photo2.setClickable(true);
        take_photo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each kind sets the MIME filter for the chooser; for -1 or any other code, no
                // chooser is started.
                if (fileKind == 0)  {
                    Intent intent = new Intent();
                    intent.setType("application/pdf");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
                }
                else if (fileKind == 1)  {
                    Intent intent = new Intent();
                    intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
                }
               else if (fileKind == 2)  {
                Intent intent = new Intent();
                intent.setType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
           }
           else if (fileKind == 3)  {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
            }

            }
        });


        // Stops at pageIndex 5, giving six slots. Example: from page 4, a tap sets 5 and the label
        // shows 6; further taps do nothing.
        View next = findViewById(R.id.next);
        next.setClickable(true);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click already runs on the UI thread, so runOnUiThread runs this Runnable at
                // once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (pageIndex < 5) {
                            pageIndex++;
                            TextView textView = (TextView)  findViewById(R.id.tv_page);
                            // The label is one-based while the URL uses the zero-based pageIndex.
                            textView.setText("第"+(pageIndex+1) + "頁");
                            String url2 = "https://www.service.example/app/file/customer2/"+customerInfo.get("id")+"/"+pageIndex+"/0."+fileExtension;

                            if (fileKind != 3)
                                url2 = "https://docs.google.com/gview?embedded=true&url="+url2;

                            System.out.println("url2 = " + url2);

                            WebView  web = findViewById(R.id.mywebview);
                            web.getSettings().setJavaScriptEnabled(true); // enable javascript
                            web.getSettings().setAllowFileAccess(true);
                            web.loadUrl(url2);
                        }
                    }
                });

            }
        });

        // Mirror of next; it stops at pageIndex 0, so the label never goes below 1.
        View prev = findViewById(R.id.prev);
        prev.setClickable(true);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (pageIndex > 0) {
                            pageIndex--;

                            TextView textView = (TextView)  findViewById(R.id.tv_page);
                            textView.setText("第"+(pageIndex + 1) + "頁");

                            String url2 = "https://www.service.example/app/file/customer2/"+customerInfo.get("id")+"/"+pageIndex+"/0."+fileExtension;

                            if (fileKind != 3)
                                url2 = "https://docs.google.com/gview?embedded=true&url="+url2;

                            System.out.println("url2 = " + url2);


                            WebView  web = findViewById(R.id.mywebview);
                            web.getSettings().setJavaScriptEnabled(true); // enable javascript
                            web.getSettings().setAllowFileAccess(true);
                            web.loadUrl(url2);
                            web.reload();
                        }
                    }
                });
            }
        });
    }



    /**
     * For code 200 the grant results are not used; other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Request code 200 is the storage permission request
        switch (requestCode) {
            case 200:
                if (permissions.length > 0) {

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reloads the current slot each time the screen becomes visible, including when it returns
     * from the chooser or Login; onActivityResult runs after onStart, so an upload then loads the
     * same URL again once it finishes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        runOnUiThread(new Runnable() {
            public void run() {
                String url2 = "https://www.service.example/app/file/customer2/"+customerInfo.get("id")+"/"+pageIndex+"/0."+fileExtension;

                if (fileKind != 3)
                    url2 = "https://docs.google.com/gview?embedded=true&url="+url2;

                System.out.println("url2 = " + url2);


                WebView  web = findViewById(R.id.mywebview);
                web.getSettings().setJavaScriptEnabled(true); // enable javascript
                web.getSettings().setAllowFileAccess(true);
                web.loadUrl(url2);
            }
        });
    }

    }
