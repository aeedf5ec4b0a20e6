/*
 * Runs on the UI thread after a download: builds an install intent for the APK, stores it in the
 * activity's installIntent field, closes the progress dialog, and starts the intent.
 */
package app.lotto.flow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public final class InstallApkTask implements Runnable {
    public final ProgressDialog dialog;
    public final DownloadApkThread task;
    public final File apkFile;


    public InstallApkTask(DownloadApkThread task, File apkFile, ProgressDialog dialog) {
        this.task = task;
        this.apkFile = apkFile;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // From API 24, file URIs can't be passed to other apps, so a FileProvider content URI is
        // used and read access granted; the authority string must match a provider the app
        // declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(task.activity, "com.example.lotto", this.apkFile);
            task.activity.installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            task.activity.installIntent.setData(apkUri);
            task.activity.installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Older versions accept a plain file URI with the APK MIME type.
            Uri apkUri = Uri.fromFile(this.apkFile);
            task.activity.installIntent = new Intent(Intent.ACTION_VIEW);
            task.activity.installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            task.activity.installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        dialog.dismiss();
        task.activity.startActivity(task.activity.installIntent);
    }
}
