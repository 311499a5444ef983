/*
 * Builds an invitation card bitmap and offers to save or share it. The card is a background
 * resource scaled to the display, with a white rounded square near the lower right holding a QR
 * code. The QR code encodes a login URL whose parent parameter is the member's signed name.
 * onCreate composes the card into the bitmap field and shows it in an ImageView. The save and
 * share click handlers pass that same bitmap to saveImageToGallery, which opens ShareQrDialog on
 * success, or to shareBitmap, which writes a cache file and opens a share chooser. Storage
 * permissions are requested at the end of onCreate.
 */
package com.ixsarix;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import app.res.DrawableResourceIds;
import app.res.ViewResourceIds;
import app.res.LayoutResourceIds;
import app.res.AnimIds;
import app.res.RequestSigner;
import app.media.AppUtils;
import app.media.MediaHelper;
import dialog.DialogBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class QRCode extends CoinBaseActivity {

    /**
     * Null until onCreate composes the card. Both click handlers check it before use.
     */
    Bitmap bitmap = null;

    /**
     * Requests storage access only when write and read are both denied, so if either is granted no
     * request is made. Both branches send the same request with code 200.
     */
    private void requestStoragePermissions() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // 用户已经拒绝过一次
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            } else {
                // 用户首次请求权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with code 200 come from requestStoragePermissions and are kept from the
        // superclass. All other codes go to super.
        if (requestCode == 200) {
            if (permissions.length > 0) {
                int resultCount = grantResults.length;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Shown after a successful save. Its title comes from the string resource LayoutResourceIds.r,
     * its message is empty and confirming does nothing.
     */
    class ShareQrDialog extends DialogBase {
        public ShareQrDialog(Context context) {
            super(context);
        }

        @Override
        public String getTitle() {
            return QRCode.this.getString(LayoutResourceIds.r);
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
     * Writes the bitmap as a quality-100 JPEG, named by a timestamp, into the app's external DCIM
     * directory. insertImage then also adds it to MediaStore. Returns true only when every step
     * completes; any exception is printed and gives false.
     */
    private boolean saveImageToGallery(Bitmap bitmap) {
        try {

            // 生成唯一的时间戳文件名（用于防止覆盖现有文件）
            Date now = new Date();
            CharSequence stamp = DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);

            // 确定存储路径（DCIM目录）

            File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_DCIM);
            String imagePath = storageDir + "/" + stamp + ".jpg";
            File imageFile = new File(imagePath);

            // 将位图保存为文件
            OutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // 更新相册
            MediaStore.Images.Media.insertImage(getContentResolver(),imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the bitmap to cache/images/image<millis>.jpg, then rebuilds that same path to get a
     * content URI from FileProvider with authority "com.ixsarix". getUriForFile throws
     * IllegalArgumentException unless a FileProvider with that authority covers this directory.
     */
    public void shareBitmap(Bitmap bitmap)
    {
        File imagePath = null;
        // Computed once so that the written file and the shared URI use the same name.
        String name = String.valueOf(System.currentTimeMillis());
        try {
            imagePath = new File(this.getCacheDir(), "images");
            // Creates the images directory the first time. On later calls it already exists and
            // the result is ignored.
            imagePath.mkdirs();
            FileOutputStream outputStream = new FileOutputStream(imagePath + "/image" + name + ".jpg");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        File imageFile = new File(this.getCacheDir(), "images");
        File newFile = new File(imageFile, "image" + name + ".jpg");

        Uri contentUri = FileProvider.getUriForFile(this, "com.ixsarix", newFile);

        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The read grant lets the app chosen in the chooser open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 临时权限
            shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewResourceIds.k0);
        ((TextView)findViewById(DrawableResourceIds.K5)).setText(LayoutResourceIds.q2);

        setupClickListeners();

        View herderView = findViewById(DrawableResourceIds.b4);
        if (herderView != null) {
            herderView.setVisibility(View.GONE);
        }

        String name = null;
        int id = 0;

        // The member name is signed and placed in the URL without URL encoding. If any step
        // throws, name keeps whatever it last held, which is null if getMember or the "name"
        // lookup failed, and the URL then ends in "parent=null".
        try {
            HashMap user = getMember();
            name = (String) user.get("name");
            name = RequestSigner.sign(name);
            id = (Integer) user.get("id");
        } catch (Exception e) {
        }

        // Scale factor relative to a 1080-pixel-wide display: 1.0 at 1080 pixels, about 0.667 at
        // 720 pixels. Every card measurement below is multiplied by it.
        float rat = getWindowManager().getDefaultDisplay().getWidth() / 1080.0f;

        int width = (int)MediaHelper.dpToPx(1100 * 1.0f, this);
        int height = (int)MediaHelper.dpToPx(1440 * 1.0f, this);

        // The compound assignment truncates the float product back to int.
        width *= rat;
        height *= rat;

        // 计算白色区块的尺寸和位置
        int whiteSize = (int) (1200 * rat); // 白色区块尺寸

        // At rat 1.0 the white square is 1200 pixels wide, 40 pixels of padding leave a 1120-pixel
        // QR area, and the square sits 400 pixels from the right edge and 525 pixels from the
        // bottom edge.
        int right = (int) (400 * rat);     // 右边距
        int bottom = (int) (525 * rat);    // 底部边距
        int padding = (int) (40 * rat); // 白色区块内的边距

        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(this.bitmap);

        BitmapFactory.Options options = new BitmapFactory.Options();


        Bitmap bg = BitmapFactory.decodeResource(getResources(), AnimIds.m, options);

        // The centering offsets below are half the size difference, which is zero when the scaled
        // background matches the card exactly.
        bg = AppUtils.resizeBitmap(bg, width, height);

        // 绘制背景到位图中心
        canvas.drawBitmap(bg, (this.bitmap.getWidth() - bg.getWidth()) / 2, (this.bitmap.getHeight() - bg.getHeight()) / 2, null);


        com.google.zxing.qrcode.QRCodeWriter qrCodeWriter = new com.google.zxing.qrcode.QRCodeWriter();
        // A country_code of "86" selects the zh-CN login URL; any other value or a failed lookup
        // keeps the default URL.
        String countryCode = null;
        try {
            countryCode = (String)this.getMember().get("country_code");
        } catch (Exception e) {

        }
        try {
                String qrContent = "https://www.racing-stats.example/login.jsp?parent=" + name;

                if ("86".equals(countryCode)) {
                    qrContent = "https://www.racing-stats.example/login.jsp?lang=zh-CN&parent=" + name;
                }

                Map<com.google.zxing.EncodeHintType, Integer> hints = new HashMap<>(3);
                // A zero margin removes ZXing's quiet zone, so the white square's padding provides
                // the border around the code instead.
                hints.put(com.google.zxing.EncodeHintType.MARGIN, 0);  // 边距为0

                com.google.zxing.common.BitMatrix bitMatrix = qrCodeWriter.encode(qrContent, com.google.zxing.BarcodeFormat.QR_CODE, 512, 512, hints);

                // Dimensions are read back from the matrix rather than assumed to be the requested
                // 512.
                int qrWidth = bitMatrix.getWidth();
                int qrHeight = bitMatrix.getHeight();
                // RGB_565 is enough because only opaque black and white pixels are written.
                Bitmap qrBitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.RGB_565);

                for (int x = 0; x < qrWidth; x++) {
                    for (int y = 0; y < qrHeight; y++) {
                        qrBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                // Scaled to the inner area, whiteSize minus padding on both sides.
                qrBitmap = AppUtils.resizeBitmap(qrBitmap, whiteSize - padding * 2, whiteSize - padding * 2);

                Paint paint = new Paint();

                // 创建带有圆角的白色背景
                Bitmap roundedBitmap = Bitmap.createBitmap(whiteSize, whiteSize, Bitmap.Config.ARGB_8888);
                Canvas roundedCanvas = new Canvas(roundedBitmap);
                RectF rect = new RectF(0, 0, whiteSize, whiteSize);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                // The corner radius is twice the padding, so 80 pixels at rat 1.0.
                roundedCanvas.drawRoundRect(rect, padding * 2, padding * 2, paint);



                // Top-left corner of the white square. For example, with rat 1.0 and a
                // 2000-pixel-wide card, xx is 2000 - 1200 - 400 = 400.
                int xx = width - whiteSize - right;
                int yy = height - whiteSize - bottom;

                // 绘制带圆角的白色背景到目标 Bitmap 上
                canvas.drawBitmap(roundedBitmap, xx, yy, paint);

                // 绘制二维码到目标 Bitmap 上，考虑到一些边距
                canvas.drawBitmap(qrBitmap, xx + padding, yy + padding, null);

        } catch (com.google.zxing.WriterException e) {
            // When encoding fails, the card shows the background only.
            e.printStackTrace();
        }

        ((ImageView)findViewById(DrawableResourceIds.c4)).setImageBitmap(bitmap);

        View saveView = findViewById(DrawableResourceIds.z1);
        saveView.setClickable(true);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    boolean saved = saveImageToGallery(bitmap);

                    // The dialog opens only after a successful save; a failed save shows nothing.
                    if (saved) {
                        new ShareQrDialog(QRCode.this).show();
                    }
                }
            }
        });

        View shareView = findViewById(DrawableResourceIds.e5);
        shareView.setClickable(true);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    shareBitmap(bitmap);
                }
            }
        });

        // Runs after the card is built, and the save handler does not wait for the permission
        // result.
        requestStoragePermissions();
    }

}
