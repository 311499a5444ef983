/*
 * Lets a signed-in member upload one file of a fixed kind as a numbered page for a customer, and
 * shows the stored page in a WebView. onCreate reads the customer map and the "type" extra,
 * derives the extension, wires the upload and page buttons, and loads page 0. The upload button
 * opens a system picker, and its result comes back through onActivityResult. That method reads the
 * picked file and POSTs its bytes on a worker thread, tagged with customer id, extension and
 * current page index, then returns to the UI thread to reload the viewer. customerData, fileType,
 * fileExtension and pageIndex are shared by every path, so onCreate must set them before any
 * handler runs.
 */
package com.ixsarix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.res.AnimIds;
import app.res.DrawableResourceIds;
import app.res.LayoutResourceIds;
import app.res.ResourceHolder;
import app.res.ViewResourceIds;

import util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import app.media.MediaHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class CustomerFile extends CoinBaseActivity {
	/**
	 * Set only by the request-code-123 branch, from MediaHelper.getPath; it stays null if that
	 * call throws or returns null.
	 */
	String filePath;
	/**
	 * Text after the last dot of filePath; with no dot, lastIndexOf gives -1, so it holds the
	 * whole path.
	 */
	String fileSuffix;
	Bitmap bitmap = null;
    /**
     * First map in the list carried by the "another" extra; its "id" entry keys every upload and
     * view URL, so it must be non-null before onCreate builds the first page URL.
     */
    HashMap customerData = null;
    /**
     * -1 until onCreate reads the "type" extra; 0, 1, 2 and 3 select pdf, xls, doc and jpg
     * handling.
     */
    int fileType = -1;
    /**
     * Stays empty when fileType is outside 0..3, which leaves URLs ending in "0." with no
     * extension.
     */
    String fileExtension = "";
    /**
     * Zero-based page shown and uploaded to; the page buttons keep it within 0..5.
     */
    int pageIndex = 0;

	/**
	 * Holds the same three permissions that requestStoragePermissions asks for.
	 */
	private static String[] permissions = new String[] {
	Manifest.permission.READ_EXTERNAL_STORAGE,
	Manifest.permission.WRITE_EXTERNAL_STORAGE,
	Manifest.permission.WRITE_SETTINGS,
	};
	
	/**
	 * A request goes out only when all three checks report not granted, because the conditions are
	 * joined with &&; if any one is already granted, nothing is asked. Both branches send the same
	 * set under code 200, which onRequestPermissionsResult receives.
	 */
	private void requestStoragePermissions() {
		    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this,
		            Manifest.permission.WRITE_EXTERNAL_STORAGE) && PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) && PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_SETTINGS)) {

		        // The permissions are requested whether or not a rationale should be shown
		        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
		                Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_SETTINGS)) {
		            ActivityCompat.requestPermissions(this,
		                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_SETTINGS},
		                200);
		        } else {
		            ActivityCompat.requestPermissions(this,
		                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_SETTINGS},
		                200);
		        }
		    }
	}

    /**
     * Dispatches on the request code. 123 is the code the upload button's chooser uses, and that
     * branch uploads from a resolved file path. 124 instead copies the picked content through a
     * cache file. Both build the same POST and, once the server has answered, reload the viewer at
     * the current page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 124) {
            if (resultCode == RESULT_OK) {
                InputStream in = null;
                try {
                    // Get the URI of the selected file
                    final Uri uri = data.getData();
                    System.out.println("onActivityResult0 = "+uri.toString());
                    in = getContentResolver().openInputStream(uri);
                    // Each pick overwrites the same cache file, for example "picked.pdf" when
                    // fileType is 0.
                    File file = new File(getCacheDir(), "picked." + fileExtension);
                    try (OutputStream output = new FileOutputStream(file)) {
                        // Copies in 4 KB chunks until read returns -1 at end of stream, writing
                        // only the bytes actually read.
                        byte[] buffer = new byte[4 * 1024];
                        int read;

                        while ((read = in.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }
                        output.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally {
                        // Closes the input stream whether or not the copy succeeded.
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Uses pageIndex as it is when the result arrives; for customer id 17, type 0
                    // and page 2 the query ends "member_id=17&type=pdf&row=2".
                    String url_path = "https://www.files-portal.example/portal/InsertCustomerFileServlet?member_type=1&device_type=0&member_id="
                            +customerData.get("id") + "&type=" + fileExtension + "&row=" + pageIndex;

                    System.out.println("url = " + url_path);

                    // The whole file is read into memory because ByteArrayEntity takes a byte
                    // array.
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    System.out.println("CustomerFile 002 byte = " + bytes.length);
                    ByteArrayEntity byteArrayEntity = new ByteArrayEntity(bytes);

                    System.out.println("CustomerFile 003 url_path = " + url_path);
                    HttpPost post = new HttpPost(url_path);
                    // Any fileType other than 0, 1 or 2, including the default -1, is sent as
                    // image/jpg.
                    if(fileType == 0)
                        post.setHeader("Content-Type", "application/pdf");
                    else
                    {
                        if(fileType == 1)
                            post.setHeader("Content-Type", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                        else if(fileType == 2)
                            post.setHeader("Content-Type", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                        else
                            post.setHeader("Content-Type", "image/jpg");
                    }
                    post.setEntity(byteArrayEntity);
                    // The network call has to stay off the UI thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                HttpResponse response = null;
                                HttpClient httpclient = MediaHelper.getHttpClient();

                                // Blocks on this worker thread until the server responds or the
                                // client throws.
                                response = httpclient.execute(post);

                                try {
                                    // If reading the response throws, the viewer is not reloaded
                                    // and the error is only printed.
                                    MediaHelper.readResponse(response);

                                    // Builds the stored page's address from customer id, page and
                                    // extension, such as ".../customer/17/2/0.pdf"; images load
                                    // directly, while other types are wrapped in the embedded
                                    // document-viewer URL.
                                    String url2 = "https://www.files-portal.example/portal/file/customer/" + customerData.get("id") + "/" + pageIndex + "/0." + fileExtension;
                                    if(fileType != 3)
                                        url2 = "https://docs.google.com/gview?embedded=true&url=" + url2;

                                    System.out.println("CustomerFile 004 url2 = " + url2);
                                    // url2 is reassigned above, so a separate unchanging copy is
                                    // needed for the anonymous Runnable to capture it.
                                    String pageUrl = url2;

                                    // The WebView may only be touched on the UI thread, so the
                                    // reload is posted there.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            WebView webView = (WebView) findViewById(DrawableResourceIds.webView);
                                            WebSettings settings = webView.getSettings();
                                            settings.setJavaScriptEnabled(true);
                                            settings.setAllowFileAccess(true);
                                            webView.loadUrl(pageUrl);
                                            // The URL is the same for every upload to this page,
                                            // so reload asks the view to fetch it again after the
                                            // new upload.
                                            webView.reload();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    in.close();
                } catch (Exception e) {
                }
            }
        }
        else if (requestCode == 123) {
            // Reached when the upload button's chooser returns; a cancelled pick skips everything.
            if (resultCode == RESULT_OK) {
                // Get the URI of the selected file
                final Uri uri = data.getData();
                System.out.println("CustomerFile 00 = "+uri.toString());
                try{
                    // If getPath throws, filePath keeps its previous value, which is null before
                    // the first successful pick.
                    filePath = MediaHelper.getPath(this, uri);
                }catch(Exception e){
                    e.printStackTrace();
                }
                System.out.println("CustomerFile 00 = "+filePath);
                // For "docs/report.v2.pdf" this yields "pdf"; a null path yields a null suffix
                // instead of throwing.
                fileSuffix = filePath == null ? null : filePath.substring(filePath.lastIndexOf('.') + 1);
                System.out.println("CustomerFile 00 = "+fileSuffix);

                // File reading and the network call both run on this thread, leaving the UI thread
                // free.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            String url_path = "https://www.files-portal.example/portal/InsertCustomerFileServlet?member_type=1&device_type=0&member_id="
                                    +customerData.get("id") + "&type=" + fileExtension + "&row=" + pageIndex;

                            System.out.println("url = " + url_path);

                            System.out.println("CustomerFile 000");
                            System.out.println("CustomerFile 001 " + filePath);
                            // With a null filePath, new File throws NullPointerException, which
                            // the catch below prints, ending the upload.
                            File file = new File(filePath);
                            System.out.println("CustomerFile 002 file.toPath() = " + file.toPath());
                            // The pre-sized array is replaced by whatever StreamUtils returns; a
                            // read failure returns early, so nothing is posted.
                            byte[] bytes = new byte[(int) file.length()];
                            try {
                                bytes = StreamUtils.toByteArray(new FileInputStream(file));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }

                            System.out.println("CustomerFile 003 byte = " + bytes.length);
                            // Logs the size in KiB, so 2048 bytes prints 2.0.
                            System.out.println("CustomerFile 003 byte = " + bytes.length/1024.0);
                            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(bytes);

                            System.out.println("CustomerFile 003 url_path = " + url_path);
                            HttpPost post = new HttpPost(url_path);
                            // Same Content-Type choice as the other branch, with image/jpg as the
                            // fallback.
                            if(fileType == 0)
                                post.setHeader("Content-Type", "application/pdf");
                            else
                            {
                                if(fileType == 1)
                                    post.setHeader("Content-Type", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                                else if(fileType == 2)
                                    post.setHeader("Content-Type", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                                else
                                    post.setHeader("Content-Type", "image/jpg");
                            }
                            post.setEntity(byteArrayEntity);
                            HttpResponse response = null;
                            HttpClient httpclient = MediaHelper.getHttpClient();

                            response = httpclient.execute(post);

                            try {
                                // Any failure here skips the viewer reload but still falls through
                                // to the Downloads copy below.
                                MediaHelper.readResponse(response);

                                String url2 = "https://www.files-portal.example/portal/file/customer/" + customerData.get("id") + "/" + pageIndex + "/0." + fileExtension;
                                if(fileType != 3)
                                    url2 = "https://docs.google.com/gview?embedded=true&url=" + url2;

                                System.out.println("CustomerFile 004 url2 = " + url2);
                                String pageUrl = url2;

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        WebView webView = (WebView) findViewById(DrawableResourceIds.webView);
                                        WebSettings settings = webView.getSettings();
                                        settings.setJavaScriptEnabled(true);
                                        settings.setAllowFileAccess(true);
                                        webView.loadUrl(pageUrl);
                                        webView.reload();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // After the upload attempt, the same bytes are written to "000.pdf" in
                            // the public Downloads folder whatever the file type, overwriting any
                            // earlier copy.
                            String downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                            File downloadCopy = new File(downloadsPath + "/000.pdf");
                            try {
                                FileOutputStream stream = new FileOutputStream(downloadCopy);
                                stream.write(bytes);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        catch(NullPointerException e) {
                            e.printStackTrace();
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

	/**
	 * Order matters here: the layout is set before any findViewById, and customerData and
	 * fileExtension are filled before the buttons and the first page URL use them. If the
	 * "another" extra is missing, customerData stays null and building the first URL throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(ViewResourceIds.activityCustomerFile);

		requestStoragePermissions();
        String memberName = "";

        // The extra is expected to hold a ResourceHolder whose value is a List of maps.
        ResourceHolder anotherHolder = (ResourceHolder)this.getIntent().getSerializableExtra("another");
        if(anotherHolder!=null) {
            customerData = (HashMap)(((List)anotherHolder.value).get(0));
        }
        // Defaults to -1 when the launching intent carries no "type".
        fileType = this.getIntent().getIntExtra("type",-1);

        // The extension is used both in the upload query and in the stored file name.
        if(fileType == 0)
            fileExtension = "pdf";
        else if(fileType == 1)
            fileExtension = "xls";
        else if(fileType == 2)
            fileExtension = "doc";
        else if(fileType == 3)
            fileExtension = "jpg";

		((TextView)this.findViewById(DrawableResourceIds.titleText)).setText(LayoutResourceIds.customerFileTitle);

		setupClickListeners();
		// A failure reading the member's name is swallowed, leaving memberName empty.
		try {
			memberName = (String) getMember().get("name");
		} catch (Exception e) {
		}
		// With no member, Login is started for result 9999, but the rest of onCreate still runs.
		if (getMember() == null) {
			Intent intent = new Intent(this, Login.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 9999);
			overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
		}

        View uploadButton = findViewById(DrawableResourceIds.uploadButton);
        uploadButton.setClickable(true);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each type gets a picker filtered to its MIME type, and all of them return under
                // code 123; for any other fileType the click does nothing.
                if(fileType == 0) {
                    Intent intent = new Intent().setType("application/pdf").setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
                }
                else if(fileType == 1) {
                    Intent intent = new Intent().setType("application/vnd.ms-excel").setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
                }
                else if(fileType == 2) {
                    Intent intent = new Intent().setType("application/msword").setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
                }
                else if(fileType == 3) {
                    Intent photoPickerIntent = new Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(photoPickerIntent, "Select a file"), 123);
                }
            }
        });

        View nextPageButton = findViewById(DrawableResourceIds.nextPageButton);
        nextPageButton.setClickable(true);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click already runs on the UI thread, so the Runnable runs straight away.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The cap allows pages 0 through 5; from pageIndex 4 a click moves to 5
                        // and the label shows 6, since it counts from one.
                        if(pageIndex < 5)
                        {
                            pageIndex = pageIndex + 1;
                            ((TextView)findViewById(DrawableResourceIds.pageText)).setText("第"+(pageIndex+1)+"頁");
                            // Same address scheme as after an upload, but with no reload call,
                            // because the URL changes with the page.
                            String url2 = "https://www.files-portal.example/portal/file/customer/" + customerData.get("id") + "/" + pageIndex + "/0." + fileExtension;
                            if(fileType != 3)
                                url2 = "https://docs.google.com/gview?embedded=true&url=" + url2;
                            System.out.println("url2 = " + url2);
                            WebView webView = (WebView)findViewById(DrawableResourceIds.webView);
                            WebSettings settings = webView.getSettings();
                            settings.setJavaScriptEnabled(true);
                            settings.setAllowFileAccess(true);
                            webView.loadUrl(url2);
                        }
                    }
                });
            }
        });

        View prevPageButton = findViewById(DrawableResourceIds.prevPageButton);
        prevPageButton.setClickable(true);
        prevPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Stops at page 0; from pageIndex 1 a click moves to 0 and the label shows
                        // 1.
                        if(pageIndex > 0)
                        {
                            pageIndex = pageIndex - 1;
                            ((TextView)findViewById(DrawableResourceIds.pageText)).setText("第"+(pageIndex+1)+"頁");
                            String url2 = "https://www.files-portal.example/portal/file/customer/" + customerData.get("id") + "/" + pageIndex + "/0." + fileExtension;
                            if(fileType != 3)
                                url2 = "https://docs.google.com/gview?embedded=true&url=" + url2;
                            System.out.println("url2 = " + url2);
                            WebView webView = (WebView)findViewById(DrawableResourceIds.webView);
                            WebSettings settings = webView.getSettings();
                            settings.setJavaScriptEnabled(true);
                            settings.setAllowFileAccess(true);
                            webView.loadUrl(url2);
                        }
                    }
                });
            }
        });

        // Initial view of page 0, built the same way as in the button handlers.
        String url2 = "https://www.files-portal.example/portal/file/customer/" + customerData.get("id") + "/" + pageIndex + "/0." + fileExtension;
        if(fileType != 3)
            url2 = "https://docs.google.com/gview?embedded=true&url=" + url2;
        System.out.println("url2 = " + url2);
        String pageUrl = url2;

        // onCreate already runs on the UI thread, so the Runnable runs immediately.
        runOnUiThread(new Runnable() {
            public void run() {
                WebView webView = (WebView)findViewById(DrawableResourceIds.webView);
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setAllowFileAccess(true);
                webView.loadUrl(pageUrl);
                webView.reload();
            }
        });
	}

	@Override
	protected void onStart() {
		super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
    	// Code 200 comes from requestStoragePermissions and is handled here without reaching
    	// super. The loop over the results has an empty body, so the activity goes on the same way
    	// whatever was granted. Other codes are passed to super.
    	switch (requestCode) {
    		case 200:
		    if (permissions.length > 0) {
		        for (int grantResult : grantResults) {
		        }
		    }
		    break;
    		default:
    			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	}
    }
}
