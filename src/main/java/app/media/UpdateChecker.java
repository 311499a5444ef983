/*
 * Checks for a newer build of the app. startUpdateCheck runs isUpdateAvailable on an AsyncTask,
 * which downloads a version XML, parses it with XmlVersionParser and compares its version with the
 * installed versionCode. On the main thread, a true result shows a dialog whose buttons open the
 * download page or cancel and report the choice to the UpdateListener. A false result reports
 * onUpdateSkipped instead.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dialog.ActionDialog;
import app.res.StringIds;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class UpdateChecker {
    private Context context;
    /**
     * Filled by isUpdateAvailable and read by openUpdateFile for the file name; a failed download
     * keeps the map from an earlier call, or null.
     */
    HashMap versionInfo;

    private boolean updating = false;
    /**
     * A Handler built without a Looper binds to the thread that creates this checker; only message
     * code 2 is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // 安装apk
                    openUpdateFile();
                    break;
            }

        }
    };

    UpdateListener listener;

    public UpdateChecker(Context context, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns 0 when the package cannot be found, so any server version above 0 then counts as
     * newer.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 安装apk文件
     */
    private void openUpdateFile() {

        // The file is looked up by the name key from the last parsed XML; if it does not exist,
        // nothing is installed.
        File file = new File(fileName, (String) versionInfo.get("name"));
        if (!file.exists()) {
            return;
        }
        // 跳转到文件安装
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.e("autoUpdate", "file://" + file.toString());
        intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        context.startActivity(intent);
        // Ends the whole process right after the installer activity is started.
        System.exit(0);
    }

    public void startUpdateCheck() {
        new UpdateCheckTask().execute();
    }

    /**
     * Does network I/O on the calling thread, so it must run off the main thread, as
     * UpdateCheckTask does.
     */
    public boolean isUpdateAvailable() {

        int versionCode = getVersionCode(context);
        XmlVersionParser parser = new XmlVersionParser();

        try {
            String url = "https://www.app-vendor.example/app/apk/app.xml";
            URL updateSource = new URL(url);
            InputStream stream = updateSource.openStream();
            try {
                versionInfo = parser.parseVersionInfo(stream);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (versionInfo != null) {
            String version = (String) versionInfo.get("version");
            // Newer only when strictly greater: server "42" against installed 41 gives true, and
            // 41 gives false. A missing or non-numeric version throws NumberFormatException, which
            // is not caught here.
            return Integer.valueOf(version) > versionCode;
        }

        return false;
    }

    public void showUpdateDialog() {
        UpdateDialog dialog = new UpdateDialog(context);
        dialog.show();
    }

    class UpdateCheckTask extends AsyncTask {

        public UpdateCheckTask() {
            super();
        }

        public void onPreExecute() {
            super.onPreExecute();

        }

        protected Boolean doInBackground(Object... arg0) {
            return isUpdateAvailable();
        }

        /**
         * With a null listener, an up-to-date result produces no callback at all.
         */
        protected void handleResult(Boolean result) {
            if (result.booleanValue()) {
                showUpdateDialog();
            } else if (listener != null) {
                listener.onUpdateSkipped();
            }
        }

        /**
         * Runs on the main thread, so showing the dialog here is allowed.
         */
        protected void onPostExecute(Object result) {
            handleResult((Boolean) result);
        }
    }

    class UpdateDialog extends ActionDialog {

        String message;

        public UpdateDialog(Context context) {
            super(context);
            message = context.getString(StringIds.CTRL_ID_186);
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public void onCancel() {
            if (UpdateChecker.this.listener != null) {
                UpdateChecker.this.listener.onUpdateChoice(false);
            }
            dismiss();
        }

        @Override
        public void onConfirm() {
            // Confirm opens the download web page, not the installer path, and then reports true.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.app-vendor.example/app_download.html"));
            UpdateChecker.this.context.startActivity(intent);

            if (UpdateChecker.this.listener != null) {
                UpdateChecker.this.listener.onUpdateChoice(true);
            }
            dismiss();
        }

        @Override
        public String getTitle() {
            return "";
        }

    }

	private String fileName;
	

}
