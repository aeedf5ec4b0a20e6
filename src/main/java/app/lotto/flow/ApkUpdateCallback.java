/*
 * Handles the server's update check: reads the response body on the callback thread, then on the
 * UI thread compares a built-in version number with the server's. A newer server version starts
 * the download through LoginActivity.downloadUpdate; otherwise any APK with the same file name is
 * deleted from the public Downloads folder.
 */
package app.lotto.flow;

import android.os.Environment;

import com.example.lotto.LoginActivity;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdateCallback implements Callback {
    public final LoginActivity activity;

    public ApkUpdateCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            String responseBody = response.body().string();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject apkData = new JSONObject(responseBody);
                        JSONObject entreprise = apkData.getJSONObject("Entreprise");
                        String apkUrl = entreprise.getString("apklink");
                        // Fixed local version: with apkverion 35 the download starts, with 34 or
                        // lower the old file is removed.
                        int localVersion = 34;
                        int onlineVersion = entreprise.getInt("apkverion");
                        // Text after the last slash, e.g. .../lotto.apk gives lotto.apk; with no
                        // slash the whole URL is used.
                        String apkFileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
                        if (localVersion < onlineVersion) {
                            LoginActivity.downloadUpdate(activity, apkUrl);
                        } else {
                            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + apkFileName);
                            file.delete();
                        }

                    }  catch (JSONException e) {
                        // Non-JSON text or a missing key ends here, so neither the download nor
                        // the delete happens.
                        e.printStackTrace();
                    }

                }
            });
        }
        // Closes the response for every status code; a successful body has already been read into
        // a string.
        response.close();
    }
}
