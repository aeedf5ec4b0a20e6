/*
 * Lets the user enter loto 5 bets in the same shared bet list used by the other game screens.
 * onCreate reads every stored bet from the "list" preferences as JSON, adds all amounts into total
 * and lists only the type 5 bets. A five-digit number, a tap on the amount field or the ok button
 * opens Loto5DialogFragment through showBouleDialog. Its submit callback turns each positive
 * amount into a type 5 bet and merges it through addTicket, which also saves the list. The
 * activity then restarts itself, so onCreate rebuilds the total and the list from the saved data.
 */
package com.example.lotto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import adapter.BetAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.lotto.flow.InputUtils;
import app.lotto.flow.Lotto5DismissListener;
import app.lotto.flow.Lotto5ListCallback;

import model.Bet;

public class Lotto5Activity extends AppCompatActivity implements Loto5DialogFragment.Loto5Listener, PopupMenu.OnMenuItemClickListener {
    public Button ticketButton;
    public EditText bouleInput,mizInput;
    public Button okButton;
    public TextView totalText;
    /**
     * Sum of the amounts of every stored bet, of all types, shown with the " HTG" suffix.
     */
    public int total = 0;
    /**
     * bouleNumber is read from the number field before the dialog opens, because submit uses it to
     * build the bets.
     */
    public int bouleNumber,mizNumber;
    public ListView ticketList;

    /**
     * Amounts for options 1, 2 and 3 from the dialog; 0 means that option is not bet.
     */
    public int firstAmount = 0,  secondAmount = 0,thirdAmount=0;
    /**
     * Holds the typed number once five digits are reached, so the dialog opens only once per
     * entry; it is emptied before every text change.
     */
    public StringBuilder result = new StringBuilder();
    public ArrayList<Bet> allTickets = new ArrayList<>();
    public ArrayList<Bet> displayedBets = new ArrayList<>();
    public RadioButton boletRadio,lotto3Radio,lotto4Radio,mariageRadio;

    @Override
    public void onBackPressed() {
        // NEW_TASK with CLEAR_TASK empties the back stack, so the sales screen becomes the only
        // screen left in the task.
        Intent intent = new Intent(this, VenteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lotto5);
        bouleInput = findViewById(R.id.inp_boul);
        mizInput=findViewById(R.id.inp_miz);
        okButton = findViewById(R.id.btnok);
        ticketButton = findViewById(R.id.btn_ticket);
        totalText=findViewById(R.id.miztotal);
        boletRadio = findViewById(R.id.btn_bolet);
        lotto3Radio = findViewById(R.id.btn_lotto3);
        lotto4Radio = findViewById(R.id.btn_lotto4);
        RadioButton lotto5Radio = findViewById(R.id.btn_lotto5);
        mariageRadio=findViewById(R.id.btn_mariyaj);
        Button moreBtn = findViewById(R.id.btn_more);

        SharedPreferences preferences=getSharedPreferences("list",Context.MODE_PRIVATE);
        // If nothing has been saved yet, Gson returns null for the empty default, and the list is
        // replaced by an empty one.
        String json=preferences.getString("List_key","");
        Gson converter=new Gson();
        // Gson needs the full generic list type to build Bet elements from the JSON array.
        Type listType=new Lotto5ListCallback(this).getType();
        allTickets= converter.fromJson(json,listType);
        if(allTickets==null){
            allTickets=new ArrayList<>();
        }
        // The total counts bets of every game, while only type 5 bets are listed here.
        for (Bet bet:allTickets) {
            total+=bet.amount;
            if(bet.type==5){
                displayedBets.add(bet);
            }
        }

        totalText.setText(total +" HTG");
        ticketList =findViewById(R.id.lisboulebolet);
        BetAdapter betAdapter = new BetAdapter(this, displayedBets);
        ticketList.setAdapter(betAdapter);

        /************* get the entered numbers and store in boul and miz objets*************************/
        bouleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if(result.length()>0){
                    result.setLength(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when the field holds exactly five digits and no number has been
                // captured yet for this entry. For example, typing "12345" opens the dialog once.
                if(result.length()==0 & bouleInput.length()==5){
                    result.append(s);
                    bouleInput.clearFocus();
                    mizInput.requestFocus();
                    mizInput.setCursorVisible(true);
                    bouleNumber= InputUtils.parseIntText(bouleInput);
                    showBouleDialog(Lotto5Activity.this,mizNumber);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(result.length()==0){
                    bouleInput.requestFocus();
                }
            }
        });
        mizInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bouleStr = String.valueOf(bouleInput.getText());
                String mizStr = String.valueOf(mizInput.getText());
                // Both fields must hold text; otherwise an error dialog asks the user to fill them
                // in.
                if (!bouleStr.isEmpty()&&!mizStr.isEmpty()){
                    bouleNumber= InputUtils.parseIntText(bouleInput);
                    mizNumber=InputUtils.parseIntText(mizInput);
                    showBouleDialog(Lotto5Activity.this,mizNumber);
                }else{
                    showError(Lotto5Activity.this, "Tanpri rampli chan yo!");
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bouleStr = String.valueOf(bouleInput.getText());
                String mizStr = String.valueOf(mizInput.getText());
                if (!bouleStr.isEmpty()&&!mizStr.isEmpty()){
                    // Integer.parseInt throws on text that is not a whole number, so the field is
                    // expected to hold digits only.
                    bouleNumber=Integer.parseInt(String.valueOf(bouleInput.getText()));
                    mizNumber=InputUtils.parseIntText(mizInput);
                    showBouleDialog(Lotto5Activity.this,mizNumber);
                }else{
                    showError(Lotto5Activity.this, "Tanpri rampli chan yo!");
                }
            }
        });
        ticketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Lotto5Activity.this, FicheActivity.class);
                Lotto5Activity.this.startActivity(intent);
            }
        });
        // Each game radio button opens that game's activity with no transition animation.
        boletRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Lotto5Activity.this, VenteActivity.class);
                Lotto5Activity.this.startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        lotto3Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Lotto5Activity.this, Lotto3Activity.class);
                Lotto5Activity.this.startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        lotto4Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Lotto5Activity.this, Lotto4Activity.class);
                Lotto5Activity.this.startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        mariageRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Lotto5Activity.this, MariageActivity.class);
                Lotto5Activity.this.startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Shows the option dialog on the given activity's fragment manager; bets are created only when
     * the dialog calls submit.
     */
    public static void showBouleDialog(Lotto5Activity activity, int miz) {
        Loto5DialogFragment dialog= new Loto5DialogFragment();
        dialog.show(activity.getSupportFragmentManager(),"Loto 5 Obsyon");
    }
    @Override
    public void submit(String opt1, String opt2, String opt3){
        firstAmount=Integer.parseInt(opt1);
        secondAmount=Integer.parseInt(opt2);
        thirdAmount=Integer.parseInt(opt3);

        if(firstAmount>0){
            Bet bt  =new Bet(5,bouleNumber,1,firstAmount,0);
            addTicket(bt);
        }
        if(secondAmount>0){
            Bet bt  =new Bet(5,bouleNumber,2,secondAmount,0);
            addTicket(bt);
        }
        if(thirdAmount>0){
            Bet bt  =new Bet(5,bouleNumber,3,thirdAmount,0);
            addTicket(bt);
        }
        BetAdapter adapter =new BetAdapter(this,displayedBets);
        ticketList.setAdapter(adapter);
        bouleInput.getText().clear();
        mizInput.getText().clear();
        bouleInput.requestFocus();
        // Recreating the activity from its own intent reloads the just-saved list, so total and
        // the displayed bets are rebuilt.
        finish();
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }
    /**
     * Merges the bet into every stored bet with the same number, type and option by summing their
     * amounts, and appends it if none matches. For example, a stored (5, 12345, option 2, 20) plus
     * a new one for 10 becomes 30. set() does not change the list size, so it is allowed inside
     * the for-each loop.
     */
    public final void addTicket(Bet ticket){

        if(allTickets.isEmpty()){
            allTickets.add(ticket);
        }else{
            Boolean found=false;
            int i=0;
            for (Bet element:allTickets) {
                i+=1;
                if(ticket.number==element.number&& ticket.type==element.type&& ticket.option==element.option){
                    int mergedAmount=element.amount+ticket.amount;
                    Bet bet  =new Bet(ticket.type,ticket.number,ticket.option,mergedAmount,0);
                    allTickets.set(i-1,bet);
                    found=true;
                }
            }
            if(!found) {
                allTickets.add(ticket);
            }
            for (Bet bet:allTickets) {
                total+=bet.amount;
                if(bet.type==1){
                    displayedBets.add(bet);
                }
            }
        }
        // The list is saved in both branches, writing the whole list under one key; apply()
        // updates the in-memory preferences at once, so the restarted activity reads the new data.
        SharedPreferences preferences =getSharedPreferences("list",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson converter=new Gson();
        String jsonbt=converter.toJson(allTickets);
        editor.putString("List_key",jsonbt);
        editor.apply();
    }
    public void showmenu(View view) {
        // Builds the popup from bottom_nav_menu and sends its clicks to onMenuItemClick.
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.bottom_nav_menu);
        popupMenu.show();
    }

    public void showoutils(View view) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent=null;
        int id=  item.getItemId() ;
        switch (id){
            // lastTicket acts in place and returns at once; the other known items choose an
            // activity that is started after the switch.
            case R.id.lastTicket:
                App.instance.restoreTickets();
                return true;
            case R.id.bank:
                intent=new Intent(this, BankActivity.class);
                break;
            case R.id.rapo:
                intent=new Intent(this, RapoActivity.class);
                break;

            case R.id.peyeTike:
                intent=new Intent(this, TicketActivity.class);
                break;
            case R.id.dekonekte:
                // Logging out clears every entry in the "login" preferences before the login
                // screen opens.
                SharedPreferences settings =getSharedPreferences("login",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.apply();
                intent=new Intent(this, LoginActivity.class);
                break;
            default:
                // An unknown item returns false, so startActivity is never called with a null
                // intent.
                return false;
        }
        startActivity(intent);
        return true;
    }

    /**
     * Shows an error dialog with an Ok button on the given activity.
     */
    public static void showError(Lotto5Activity activity, String error){
        // Lotto5DismissListener, built with the activity, handles the Ok button.
        new AlertDialog.Builder(activity)
                .setTitle("Erè")
                .setIcon(R.drawable.ic_warning)
                .setMessage(error)
                .setPositiveButton("Ok", new Lotto5DismissListener(activity)).show();
    }
}
