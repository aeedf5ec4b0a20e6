/*
 * Shows per-bank sales figures and totals over a date range for the logged-in responsible user.
 * onCreate builds a start and an end date picker, sets both date buttons to today, binds an empty
 * list and calls loadBanks. loadBanks sends the user id and both button texts to the server's
 * "banques/respon" endpoint. It parses the "Banque" array into Bank rows, adds up sales, payouts
 * and commission, and rebinds the list on the UI thread. The check button repeats the load.
 * Tapping a bank records its id and opens a per-bank popup handled by MenuActionListener. The
 * header popup opens results or logs out.
 */
package com.example.lotto;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import adapter.BankAdapter;

import app.lotto.flow.KayResponDateOneListener;
import app.lotto.flow.KayResponDateTwoListener;
import app.lotto.flow.MenuActionListener;

import model.Bank;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the header popup menu; the per-bank popup uses a separate listener.
 */
public class KayResponActivity extends AppCompatActivity implements android.widget.PopupMenu.OnMenuItemClickListener{
    public JSONObject userJson = null;
    public JSONObject responseJson=null;
    public JSONArray banks=null;
    public Button startDateButton,endDateButton,checkButton;
    public TextView totalSalesView,totalPayoutView,totalBalanceView,totalCommissionView;
    public ListView bankList;
    public BankAdapter bankAdapter;
    public Bank currentBank;
    public ArrayList<Bank> bankItems = new ArrayList<Bank>();
    /**
     * Set just before the per-bank popup opens; MenuActionListener receives this activity, so it
     * can reach the id.
     */
    public String selectedBankId;
    /**
     * Running totals in htg. loadBanks resets them to zero and then adds to them once per bank in
     * the response.
     */
    public  int totalSales = 0,totalPayout = 0,totalBalance = 0,totalCommission = 0;
    public DatePickerDialog startDatePicker,endDatePicker;
    public static final int defaultValue = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kay_respon);
        // Both date listeners receive this activity. Each picker opens on today's date, with
        // Calendar's zero-based month passed straight through as DatePickerDialog expects.
        KayResponDateOneListener startDateListener = new KayResponDateOneListener(this);
        final Calendar c = Calendar.getInstance();
        int an = c.get(Calendar.YEAR);
        int mwa = c.get(Calendar.MONTH);
        int jou = c.get(Calendar.DAY_OF_MONTH);
        startDatePicker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, startDateListener, an, mwa,jou);
        //DOUXIEM DAT
        KayResponDateTwoListener endDateListener = new KayResponDateTwoListener(this);
        final Calendar c1 = Calendar.getInstance();
        int an1 = c1.get(Calendar.YEAR);
        int mwa1 = c1.get(Calendar.MONTH);
        int jou2 = c1.get(Calendar.DAY_OF_MONTH);
        endDatePicker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, endDateListener, an1, mwa1,jou2);
        //show dat yo w nan app la
        startDateButton = (Button)findViewById(R.id.et_datedebut);
        endDateButton = (Button)findViewById(R.id.et_datefin);
        checkButton = (Button)findViewById(R.id.btn_check);


        // default value
        startDateButton.setText(getTodayDate());
        endDateButton.setText(getTodayDate());
        // afiche pou montan total yo sou app la
        totalSalesView = (TextView)findViewById(R.id.tv_totalvant);
        totalPayoutView  = (TextView)findViewById(R.id.tv_totalpet);
        totalBalanceView  = (TextView)findViewById(R.id.tv_totalbalans);
        totalCommissionView  = (TextView)findViewById(R.id.tv_totalkomisyon);
        bankList = (ListView)findViewById(R.id.lisbank);
        // Bound to an empty list until the first response arrives; loadBanks later replaces both
        // the list and the adapter.
        bankAdapter = new BankAdapter(this, bankItems);
        bankList.setAdapter(bankAdapter);

        // A failure here is only logged; loadBanks rereads the user and handles the error itself.
        try {
            loadUser();

        }catch (JSONException ex){
            ex.printStackTrace();
        }

        loadBanks();
        //tkonsa moun klike we moun nan chanje yon we dat manyelman
        checkButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Reloads using whatever text the two date buttons show at that moment.
                loadBanks();
            }
        });
        // rekipere valu kliker moun nan gaye

        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // bankItems is the same list the current adapter was built on, so the tapped
                // position matches the row shown.
                selectedBankId = String.valueOf(bankItems.get(position).getId());
                optionbnk(view);
            }
        });

    }

    // Formats a date as "day Mon year" with Creole month abbreviations
    public final String formatDate(int day,int month,int year){
        // Expects a 1-based month; any value outside 1 to 12 falls back to "Jan". For example,
        // formatDate(5, 3, y) gives "5 Mas " followed by y.
        return  day+" "+ (month == 1 ? "Jan"
                : (month == 2 ? "Fev"
                : (month == 3 ? "Mas"
                : (month == 4 ? "Avr"
                : (month == 5 ? "Me"
                : (month == 6 ? "Jen"
                : (month == 7 ? "Jwi"
                : (month == 8 ? "Daw"
                : (month == 9 ? "Sept"
                : (month == 10 ? "Okt"
                : (month == 11 ? "Nov"
                : (month == 12 ? "Des"
                : "Jan"))))))))))))+" "+year;
    }

    /**
     * Shows the start-date picker built in onCreate.
     */
    public void showdatedebu(View view) {

        startDatePicker.show();
    }

    /**
     * Shows the end-date picker built in onCreate.
     */
    public void showdatefin(View view) {

        endDatePicker.show();
    }


    @Override
    public void onPointerCaptureChanged(boolean b) {
    }

    /**
     * Opens the header menu; its clicks come back to onMenuItemClick below.
     */
    public void showmenu(View v) {
        PopupMenu popup = new PopupMenu(KayResponActivity.this, v);
        popup.setOnMenuItemClickListener(KayResponActivity.this);
        popup.inflate(R.menu.menu_responsable);
        popup.show();
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.resultat:
                Intent intents = new Intent(KayResponActivity.this, ResultatActivity.class);
                startActivity(intents);
                return true;

            // Logging out clears every key in the "login" file, including both the user and bank
            // records.
            case R.id.dekonekte:

                SharedPreferences shrUser = getSharedPreferences("login",MODE_PRIVATE);

                SharedPreferences.Editor editor = shrUser.edit();

                editor.clear();

                editor.apply();
                Intent intent = new Intent(KayResponActivity.this, LoginActivity.class);
                startActivity(intent);

                // Finishing removes this screen, so back from the login screen does not return to
                // it.
                finish();
                return true;
            default:
                // Returning false leaves any other item unhandled.
                return false;
        }
    }


    /**
     * Each tap creates a new listener bound to this activity; the selected bank is passed only
     * through selectedBankId.
     */
    public void optionbnk(View v) {
        PopupMenu popup = new PopupMenu(this, v);

        popup.setOnMenuItemClickListener(new MenuActionListener(this));
        popup.inflate(R.menu.optbnk);
        popup.show();
    }


    public final String getTodayDate()
    {
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 matches the 1 to 12 range formatDate expects.
        int currentMonth = c.get(Calendar.MONTH) + 1;
        int currentDay = c.get(Calendar.DAY_OF_MONTH);

        return formatDate(currentDay,currentMonth,currentYear);
    }
    // Loads the banks for the selected dates and sums their totals
    public void loadBanks(){
        // Clearing the state first means a failed or unsuccessful request leaves the fields at
        // zero, while the labels keep showing the previous figures.
        responseJson=null;
        banks=null;
        // A new list is created rather than the old one being cleared; the old adapter keeps its
        // own list until the rebind below.
        bankItems = new ArrayList<Bank>();
        totalSales = 0;
        totalPayout = 0;
        totalBalance = 0;
        totalCommission = 0;

        // creating progress dialog
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Chajman");
        progressDialog.setMessage("Tanpri Tann...");
        // The dialog cannot be dismissed by the user; the code closes it on network failure, on
        // any response, or when the user record fails to parse.
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {

            // The user is reread from preferences on every load. If the "User" entry is missing or
            // malformed, it throws and the catch below closes the progress dialog.
            loadUser();

            String datedebut = startDateButton.getText().toString();
            String datefn = endDateButton.getText().toString();
            // Throws if the stored user has no "id", which goes to the outer catch.
            int user_id = userJson.getInt("id");
            // The query carries the user id and the two displayed date texts exactly as formatDate
            // produced them.
            String url = getString(R.string.api_server) + "banques/respon?user_id=" + user_id + "&datdebut=" + datedebut + "&datfin=" + datefn;

            OkHttpClient client = new OkHttpClient();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Request request  = requestBuilder.build();

            Call call = client.newCall(request);
            // enqueue returns at once and runs the callbacks on an OkHttp background thread, so
            // view updates go through runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    progressDialog.dismiss();
                    if(response.isSuccessful()){
                        // The body is read into a string on the background thread, because the
                        // response is closed below before the UI runnable runs.
                        final String body = response.body().string();
                        KayResponActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    responseJson = new JSONObject(body);

                                    // Every field of every entry is required; a missing key
                                    // throws, the loop stops, and the labels and list are not
                                    // updated for that load.
                                    banks = responseJson.getJSONArray("Banque");

                                    for(int i = 0;i<banks.length();i++)
                                    {
                                        JSONObject bnk = banks.getJSONObject(i);

                                        currentBank = new Bank(
                                                bnk.getInt("id"),
                                                bnk.getString("name"),
                                                bnk.getString("device_key"),
                                                bnk.getInt("seller_id"),
                                                bnk.getInt("responsable_id"),
                                                bnk.getString("limite"),
                                                bnk.getString("regle_id"),
                                                bnk.getString("bankstatus"),
                                                bnk.getInt("commussion"),
                                                bnk.getInt("vente"),
                                                bnk.getInt("perte"),
                                                bnk.getInt("nbrticket"),
                                                bnk.getInt("totalticketwin")
                                        );
                                        bankItems.add(currentBank);

                                        totalSales += currentBank.getSales();totalPayout += currentBank.getLoss();
                                        // The commission is an integer percentage of each bank's
                                        // sales, truncated per bank. For example, sales 999 at 15
                                        // gives 14985 / 100 = 149, and sales 1250 at 10 gives 125.
                                        totalCommission += (currentBank.getSales() * currentBank.getCommission()) / 100;


                                    }
                                    // The balance is computed once after the loop; for example,
                                    // sales 5000 and payouts 1200 give 3800.
                                    totalBalance = totalSales - totalPayout;
                                    totalSalesView.setText(totalSales +" htg");
                                    totalPayoutView.setText(totalPayout +" htg");
                                    totalBalanceView.setText(totalBalance +" htg");
                                    totalCommissionView.setText(totalCommission +" htg");
                                    // chaje chanjman yo
                                    bankList = (ListView)findViewById(R.id.lisbank);
                                    // A new adapter is built on the freshly filled list, so list
                                    // positions line up with bankItems for the click handler.
                                    bankAdapter = new BankAdapter(KayResponActivity.this, bankItems);
                                    bankList.setAdapter(bankAdapter);

                                } catch (JSONException ex){
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    // The response is closed in both the successful and unsuccessful cases; the UI
                    // runnable only uses the string already copied out.
                    response.close();
                }
            });
        } catch (JSONException ex){
            progressDialog.dismiss();
            ex.printStackTrace();
        }
    }


    /**
     * Reads the "User" JSON from the "login" preferences and keeps its "nameValuePairs" object. It
     * throws JSONException when the entry is missing, which gives an empty string, or when it is
     * malformed or lacks that key.
     */
    public final void loadUser() throws JSONException{
            SharedPreferences sharedPref = getSharedPreferences("login",MODE_PRIVATE);
            String userInfo = sharedPref.getString("User","");
            JSONObject storedUser = new JSONObject(userInfo);
            userJson = storedUser.getJSONObject("nameValuePairs");
    }



}
