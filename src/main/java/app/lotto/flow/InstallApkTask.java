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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(task.activity, "com.example.lotto", this.apkFile);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            task.activity.pendingIntent = intent;
            task.activity.pendingIntent.setData(apkUri);
            Intent intent2 = task.activity.pendingIntent;
            intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            File apkArchive = this.apkFile;
            Uri apkUri = Uri.fromFile(apkArchive);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            task.activity.pendingIntent = intent;
            task.activity.pendingIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            Intent intent2 = task.activity.pendingIntent;
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        dialog.dismiss();
        task.activity.startActivity(task.activity.pendingIntent);
    }
}
