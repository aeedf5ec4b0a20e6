package app.lotto.flow;

import android.os.Environment;

import com.example.lotto.LoginActivity;

import java.io.File;
import java.io.IOException;

import j3.a0_2;
import j3.d_2;
import j3.e_2;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdateCallback implements e_2 {
    public final LoginActivity activity;

    public ApkUpdateCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(d_2 call, IOException e) {

    }

    @Override
    public void a(d_2 call, a0_2 response) throws IOException {
        if (response.v()) {
            String responseBody = response.j.D();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject apkData = new JSONObject(responseBody);
                        JSONObject apkToDownlod = apkData.getJSONObject("Entreprise");
                        String apkUrl = apkToDownlod.getString("apklink");
                        int StringversionLocal = 34;
                        int intversioOnline = Integer.parseInt(String.valueOf(apkToDownlod.getInt("apkverion")));
                        String apkFileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
                        if (StringversionLocal < intversioOnline) {
                            LoginActivity.downloadUpdate(activity, apkUrl);
                        } else {
                            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + apkFileName);
                            file.delete();
                        }

                    }  catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
}
