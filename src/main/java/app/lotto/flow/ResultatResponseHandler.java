/*
 * Parses the results response on the UI thread into ResultRow entries on ResultatActivity and
 * binds them to its list through a new ResultAdapter. The progress dialog closes whether the call
 * fails, returns an error status or succeeds. A JSONException stops parsing and is only printed.
 */
package app.lotto.flow;

import android.app.ProgressDialog;

import com.example.lotto.R;
import com.example.lotto.ResultatActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.ResultAdapter;
import model.ResultRow;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ResultatResponseHandler implements Callback {

    public final ResultatActivity resultatActivity;
    public final ProgressDialog progressDialog;

    public ResultatResponseHandler(ResultatActivity activity, ProgressDialog pd) {
        resultatActivity = activity;
        progressDialog = pd;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        progressDialog.dismiss();
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // Closed first so that error statuses also remove the dialog.
        progressDialog.dismiss();

        // Handle the response
        if (response.isSuccessful()) {

            // Get the response body as Strings
            final String body = response.body().string();

            // The body was read off the UI thread before this post, because the response is closed
            // at the end of this method.
            resultatActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        resultatActivity.resultObject = new JSONObject(body);
                        // A missing Resultats key throws before any row is added.
                        resultatActivity.resultArray = resultatActivity.resultObject.getJSONArray("Resultats");

                        for(int i = 0 ; i < resultatActivity.resultArray.length() ; i++){

                            JSONObject obj = resultatActivity.resultArray.getJSONObject(i);

                            String tirageDate = obj.getString("datetirage");
                            String tirageName = obj.getString("abreviation");
                            // The three lot fields are joined with single spaces, so 123, 45 and
                            // 67 give "123 45 67".
                            String winningNumbers = obj.getString("lotto3") + " " + obj.getString("lot2") + " " + obj.getString("lot3");

                            ResultRow resultRow = new ResultRow(tirageDate,tirageName,winningNumbers);
                            // Rows are appended to the existing results list, so repeated
                            // responses accumulate.
                            resultatActivity.results.add(resultRow);
                        }

                        // Get a reference to the ListView, and attach the adapter to the listView.
                        resultatActivity.resultList = resultatActivity.findViewById(R.id.tv_lisrezilta);

                        // The adapter is rebuilt over the whole results list each time.
                        resultatActivity.adapter = new ResultAdapter(resultatActivity, resultatActivity.results);
                        resultatActivity.resultList.setAdapter(resultatActivity.adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
        // Closed for every status; a successful body was already consumed above.
        response.close();
    }
}
