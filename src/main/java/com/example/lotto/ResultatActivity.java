/*
 * Shows a non-cancelable progress dialog and asynchronously requests the results endpoint of the
 * configured API server. The activity and the dialog are passed to ResultatResponseHandler. The
 * request runs on OkHttp's background threads, so onCreate returns as soon as the call is queued.
 */
package com.example.lotto;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import adapter.ResultAdapter;

import model.ResultRow;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.lotto.flow.ResultatResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultatActivity extends AppCompatActivity {
    public JSONArray resultArray;
    public JSONObject resultObject;
    public ArrayList<ResultRow> results = new ArrayList<>();
    public ListView resultList;
    public ResultAdapter adapter;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_resultat);

        // Affichage du ProgreesDialog
        final ProgressDialog dialog = new ProgressDialog(ResultatActivity.this);
        dialog.setTitle("Chajman");
        dialog.setMessage("Tanpri Tann...");
        // Non-cancelable, so the dialog stays up until the handler dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        // The URL is built by plain concatenation, so the api_server string resource must end with
        // a slash for "resultat" to become its own path segment.
        String url = getString(R.string.api_server)+"resultat";

        Call call = new OkHttpClient().newCall(new Request.Builder().url(url).build());
        call.enqueue(new ResultatResponseHandler(ResultatActivity.this, dialog));
    }

}
