/*
 * Downloads the APK from url into file on its own thread, then posts the next step to the UI
 * thread: InstallApkTask on success, or closing the dialog and showing an error on failure. The
 * dialog passed in stays open during the download and is dismissed by whichever runnable runs.
 */
package app.lotto.flow;

import android.app.ProgressDialog;

import com.example.lotto.LoginActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadApkThread extends Thread {
    public final LoginActivity activity;
    public final ProgressDialog dialog;
    public final String url;
    public final File file;

    public DownloadApkThread(LoginActivity activity, String url, File file, ProgressDialog dialog) {
        this.activity = activity;
        this.url = url;
        this.file = file;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        String apkUrl = this.url;
        File dest = this.file;
        int mode = model.AppConfig.mode;
        boolean downloaded = false;

        try {
            URL url = new URL(apkUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            InputStream is = connection.getInputStream();
            FileOutputStream fos = new FileOutputStream(dest);

            long total = connection.getContentLength();

            // 1 << 20 is 1,048,576 bytes, so each read takes at most 1 MiB.
            int bufferSize = 1 << 20;
            byte[] buffer = new byte[bufferSize];
            int read = 0;
            // read returns -1 at end of stream; the > 0 test ends the loop there.
            while ((read = is.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
            fos.close();
            // Set only after every byte is written and the file is closed, so any exception above
            // leaves it false and takes the error branch.
            downloaded = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (downloaded) {
            activity.runOnUiThread(new InstallApkTask(this, file, dialog));
        } else {
            // A failed download closes the wait dialog and says so.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    activity.showError("Tanpri verifye koneksyon entènèt la epi eseye ankò!");
                }
            });
        }
    }
}
