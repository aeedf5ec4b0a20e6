/*
 * Runs the login screen: onCreate sends an asynchronous GET for the "entreprise" resource to the
 * API server and hands the response to ApkUpdateCallback, then wires two listeners. A long press
 * on the version label shows a device identifier, and the login button checks both fields, builds
 * a JSON body with the credentials and a device id, and runs LoginResponseTask on its own thread
 * behind a progress dialog. downloadUpdate is a static helper that takes the activity explicitly;
 * it may open the unknown-sources settings page, then starts a DownloadApkThread that writes into
 * the public Downloads folder.
 */
package com.example.lotto;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import core.ApkInstaller;

import app.lotto.flow.ApkUpdateCallback;
import app.lotto.flow.DownloadApkThread;
import app.lotto.flow.LoginResponseTask;
import app.lotto.flow.PreferenceStore;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Filled from the text fields each time the login button is clicked.
     */
    public String username, password;
    public TextView emi, versionView;
    public EditText etUsername, etPassword;
    public Button btnLogin;
    public static final int zeroValue = 0;
    /**
     * Created in onCreate, so it is null before that runs.
     */
    public PreferenceStore tokenStore;
    public Intent installIntent = null;

    /**
     * Builds and shows a dialog, so it has to be called on the main thread; the single button only
     * dismisses it.
     */
    public final void showError(String err) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Erè")
                .setIcon(R.drawable.ic_warning)
                .setMessage(err)

                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    public static void downloadUpdate(LoginActivity activity, String downloadUrl) {

        File installFile;

        // canRequestPackageInstalls exists only from API 26, so older devices skip the permission
        // check entirely.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            if(!activity.getPackageManager().canRequestPackageInstalls()){
                // Opens the settings page but does not wait for the user's answer, so the download
                // below starts either way.
                activity.startActivity(new Intent().setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s",activity.getPackageName()))));
            }
        }

        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
        installFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+fileName);

        // The dialog is handed to the download thread together with the target file.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle("Update");
        dialog.setMessage("Tanpri Tann...");
        dialog.show();

        try{
            DownloadApkThread downloadApkThread = new DownloadApkThread(activity, downloadUrl, installFile, dialog);
            downloadApkThread.start();
        } catch (Exception e){
            // failures while starting the download are ignored
        }

        // This check runs right after the thread starts, without waiting for it, so it sees
        // whatever file is already at that path.
        if (installFile.exists()) {
            new ApkInstaller();
        }
    }

    @SuppressLint("SetTextI18n")
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        tokenStore = new PreferenceStore(this);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        emi = (TextView) findViewById(R.id.emi);
        versionView = (TextView) findViewById(R.id.tvzodeverion);
        versionView.setText("Zode Version 3.4.31");

        // The resource string is used as a plain prefix, so it must already end with any separator
        // the path needs.
        String fullUrl = getString(R.string.api_server) + "entreprise";

        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(fullUrl);
        Call call = okHttpClient.newCall(requestBuilder.build());
        // enqueue performs the request on OkHttp's background threads, so ApkUpdateCallback runs
        // off the main thread.
        call.enqueue(new ApkUpdateCallback(this));

        versionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // From Android 10 the ANDROID_ID setting is used; older versions try the telephony
                // device id first and fall back to ANDROID_ID when it is null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String android_id = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    StringBuilder idText = new StringBuilder("ID Materyel : ").append(android_id);
                    String info = idText.toString();
                    emi.setText(info);
                } else {
                    TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceID = "";
                    if (mTelephonyManager.getDeviceId() != null) {
                        deviceID = mTelephonyManager.getDeviceId();
                        StringBuilder idText = new StringBuilder("IMEI : ").append(deviceID);
                        String info = idText.toString();
                        emi.setText(info);
                    } else {
                        String android_id = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        StringBuilder idText = new StringBuilder("ID Materyel : ").append(android_id);
                        String info = idText.toString();
                        emi.setText(info);
                    }
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                username = etUsername.getText().toString();
                password = etPassword.getText().toString();

                // Only empty fields are rejected; whitespace-only input passes this check.
                if (!username.isEmpty() && !password.isEmpty()) {

                    Toast.makeText(LoginActivity.this, "Tanpri Tann...", Toast.LENGTH_SHORT).show();


                    JSONObject jsonObject = new JSONObject();
                    String deviceId;
                    ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
                    progressDialog.setTitle("Koneksyon");
                    progressDialog.setMessage("Tanpri Tann...");
                    // Same device-id choice as the long-press handler, so the id sent matches the
                    // one displayed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    } else {
                        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (mTelephonyManager.getDeviceId() != null) {
                            deviceId = mTelephonyManager.getDeviceId();
                        } else {
                            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        }
                    }
                    progressDialog.show();

                    // put only throws for invalid values; if it did, the trace is printed and the
                    // partially filled object is still sent.
                    try {
                        jsonObject.put("username", username);
                        jsonObject.put("password", password);
                        jsonObject.put("idm", deviceId);
                        jsonObject.put("apkversion", 34);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String json_data = jsonObject.toString();
                    String full_url = getString(R.string.api_server) + "auth/login";

                    // ------- new thread
                    LoginResponseTask loginResponseTask = new LoginResponseTask(LoginActivity.this, full_url, json_data, progressDialog);
                    // Android forbids network I/O on the main thread, so the login request runs on
                    // a separate thread with the activity and dialog passed in.
                    Thread loginResponseThread = new Thread(loginResponseTask);
                    loginResponseThread.start();

                } else {
                    showError("Tanpri rampli chan yo!");
                }

            }
        });
    }
}
