/*
 * Sends the login request, then handles the reply on the UI thread. A 200 reply either stores the
 * token and account data and opens the role's home screen, or opens RefekodsekreActivity with the
 * user id when first_login and resetpassword are not 1 and 0. Replies 401 and 422 show the
 * server's msg; any other code shows a toast with the code. The progress dialog is dismissed first
 * in every case.
 */
package app.lotto.flow;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.example.lotto.KayResponActivity;
import com.example.lotto.LoginActivity;
import com.example.lotto.RefekodsekreActivity;
import com.example.lotto.VenteActivity;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseTask implements Runnable {
    public final LoginActivity activity;
    public final ProgressDialog dialog;
    public final String loginUrl , loginDataString;


    public LoginResponseTask(LoginActivity activity, String loginUrl, String loginDataString, ProgressDialog dialog) {
        this.activity = activity;
        this.loginUrl = loginUrl;
        this.loginDataString = loginDataString;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The runnable posted below reads responseCode and response, so send() must have filled
        // them by the time it returns.
        final HttpRequest request = new HttpRequest(activity, loginUrl);
        request.setMethod("post");
        request.body = loginDataString;
        request.send();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int responseCode = request.responseCode;
                dialog.dismiss();
                if (responseCode == 200){
                    try {
                        JSONObject response = new JSONObject(request.response);
                        String token = response.getString("token");
                        JSONObject User = response.getJSONObject("User");
                        // Only first_login 1 with resetpassword 0 reaches the role branches; e.g.
                        // first_login 0 opens RefekodsekreActivity without finishing this
                        // activity.
                        if (User.getInt("first_login") == 1 && User.getInt("resetpassword") == 0){
                            // Roles 3 and 5 are separate checks; any other roleId stores nothing
                            // and leaves the user on the login screen.
                            if (User.getInt("roleId") == 3){
                                // A missing Central or Bank throws JSONException before any
                                // preference is written, so nothing is saved and no screen opens.
                                JSONObject Central = response.getJSONObject("Central");
                                JSONObject Bank = response.getJSONObject("Bank");
                                SharedPreferences.Editor loginEditor = activity.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
                                // The token is kept three ways: in tokenStore.key, under TOKEN
                                // through tokenStore's editor (commit writes synchronously, apply
                                // again asynchronously), and under tok in the login preferences.
                                PreferenceStore tokenStore = activity.tokenStore;
                                tokenStore.key = token;
                                tokenStore.editor.putString("TOKEN", tokenStore.key);
                                tokenStore.editor.commit();
                                tokenStore.editor.apply();

                                // User, Bank and Central are stored in the login preferences as
                                // Gson JSON strings under their own names.
                                Gson gson = new Gson();
                                String userData = gson.toJson(User);
                                String bankData = gson.toJson(Bank);
                                String central = gson.toJson(Central);

                                loginEditor.putString("tok", token);
                                loginEditor.putString("User", userData);
                                loginEditor.putString("Bank", bankData);
                                loginEditor.putString("Central", central);
                                loginEditor.apply();

                                dialog.setCancelable(false);
                                Intent intent = new Intent(activity, VenteActivity.class);
                                activity.startActivity(intent);
                                // finish removes the login screen, so back does not return to it.
                                activity.finish();
                            }
                            if (User.getInt("roleId") == 5){
                                // Same steps as role 3 but without a Bank object, and
                                // KayResponActivity opens instead of VenteActivity.
                                JSONObject Central = response.getJSONObject("Central");
                                SharedPreferences.Editor loginEditor = activity.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
                                PreferenceStore tokenStore = activity.tokenStore;
                                tokenStore.key = token;
                                tokenStore.editor.putString("TOKEN", tokenStore.key);
                                tokenStore.editor.commit();
                                tokenStore.editor.apply();
                                Gson gson = new Gson();
                                String userData = gson.toJson(User);
                                String central = gson.toJson(Central);
                                loginEditor.putString("tok", token);
                                loginEditor.putString("User", userData);
                                loginEditor.putString("Central", central);
                                loginEditor.apply();

                                dialog.setCancelable(false);

                                Intent intent = new Intent(activity, KayResponActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }else{
                            // The user id goes to RefekodsekreActivity as the extra id; no token
                            // or account data is stored in this branch.
                            String agentId = User.getString("id");
                            Intent intent = new Intent(activity, RefekodsekreActivity.class);
                            intent.putExtra("id", agentId);
                            activity.startActivity(intent);

                        }


                    } catch (JSONException e) {
                        // A reply missing token, User or a needed field ends here with only a
                        // printed trace; the dialog is already closed.
                        e.printStackTrace();
                    }
                }else if(responseCode == 422){
                    try {
                        JSONObject response = new JSONObject(request.response);
                        String loginMessageAfter = response.getString("msg");
                        activity.showError(loginMessageAfter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(responseCode == 401){
                    try {
                        JSONObject response = new JSONObject(request.response);
                        String loginMessageAfter = response.getString("msg");
                        activity.showError(loginMessageAfter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // Any other code, e.g. 500, shows the fixed message ending in kòd:500.
                    Toast.makeText(activity, "Tanpri verifye koneksyon entènèt la epi eseye ankò! kòd:"+responseCode, Toast.LENGTH_SHORT).show();
                }
            }
        });


    }
}
