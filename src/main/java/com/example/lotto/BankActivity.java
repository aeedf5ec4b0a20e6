/*
 * Shows the logged-in user's first and last name and the bank name, both read from JSON strings
 * kept in the "login" preferences file. Each stored string is an object whose real fields sit
 * under a "nameValuePairs" key, so the code unwraps that level first. Pressing back and choosing
 * any options item both lead to VenteActivity.
 */
package com.example.lotto;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BankActivity extends AppCompatActivity {
    public TextView firstNameView,lastNameView,bankNameView;
    public JSONObject userJson = null;
    public JSONObject bankJson=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);

        firstNameView = (TextView)findViewById(R.id.non);
        lastNameView = (TextView)findViewById(R.id.sinyati);
        bankNameView = (TextView)findViewById(R.id.nm_bank);

        // info sou itilizate kap konekte a
        try {
            // A missing "User" entry yields an empty string, which the JSONObject constructor
            // rejects; the catch then leaves all three views unset, because the bank entry is
            // never reached.
            SharedPreferences sharedPreferences = getSharedPreferences("login",MODE_PRIVATE);
            String userInfo = sharedPreferences.getString("User","");
            JSONObject storedUser = new JSONObject(userInfo);
            userJson = storedUser.getJSONObject("nameValuePairs");

            // The bank record comes from the same "login" file as the user, under the "Bank" key.
            SharedPreferences sharedPrefBank = getSharedPreferences("login",MODE_PRIVATE);
            String bankEntry = sharedPrefBank.getString("Bank","");
            JSONObject bankWrapper = new JSONObject(bankEntry);
            bankJson = bankWrapper.getJSONObject("nameValuePairs");

            //Info proefil sou itilizate a
            firstNameView.setText(userJson.getString("firstname"));
            lastNameView.setText(userJson.getString("lastname"));
            bankNameView.setText(bankJson.getString("name"));

        }catch (JSONException ex){
            ex.printStackTrace();
        }

    }
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(BankActivity.this, VenteActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so VenteActivity becomes the only
        // screen and back from there does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, whatever its id, opens VenteActivity and is reported as handled.
        Intent intent = new Intent(this.getApplicationContext(), VenteActivity.class);
        startActivityForResult(intent,0);

        return true;
    }

}
