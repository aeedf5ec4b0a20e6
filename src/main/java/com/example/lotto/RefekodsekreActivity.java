/*
 * Sends the new password and the user id as JSON to the server's reset/password endpoint. The
 * request runs on a background thread through LoginRequestTask, which also gets the progress
 * dialog and this activity. An empty password is refused with an error dialog before anything is
 * sent.
 */
package com.example.lotto;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.lotto.flow.DismissClickListener;
import app.lotto.flow.LoginRequestTask;

/**
 * Screen where a user logging in for the first time, or whose password was reset, sets a new
 * password; the user's id comes in the "id" extra. On success the login screen opens again.
 */
public class RefekodsekreActivity extends AppCompatActivity {
    public EditText passwordInput;
    public Button saveButton;
    public String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refekodsekre);
        // If the "id" extra is missing, userId is null. JSONObject.put with a null value then
        // leaves "id" out of the body.
        userId = getIntent().getStringExtra("id");
        passwordInput = findViewById(R.id.et_nouvo_modpas);
        saveButton = findViewById(R.id.btn_anrejistre_modpas);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordInput.getText().toString();
                // Only emptiness is checked, so a password made only of spaces is sent.
                if (password.isEmpty()) {
                    showErrorDialog("Tanpri rampli chan yo!");
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", userId);
                    jsonObject.put("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike the report's loading dialog, this one is left cancelable.
                // LoginRequestTask receives it along with the request.
                ProgressDialog progressDialog = new ProgressDialog(RefekodsekreActivity.this);
                progressDialog.setTitle("Koneksyon");
                progressDialog.setMessage("Tanpri Tann...");
                progressDialog.show();
                String url = getString(R.string.api_server) + "reset/password";
                // The request runs on a new thread, because Android throws
                // NetworkOnMainThreadException for network calls on the main thread.
                new Thread(new LoginRequestTask(RefekodsekreActivity.this, url, jsonObject.toString(), progressDialog)).start();
            }
        });
    }

    /**
     * The error dialog's Ok listener is built with the App instance, not with this activity.
     */
    public void showErrorDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Erè")
                .setIcon(R.drawable.ic_warning)
                .setMessage(message)
                .setPositiveButton("Ok", new DismissClickListener(App.instance))
                .show();
    }
}
