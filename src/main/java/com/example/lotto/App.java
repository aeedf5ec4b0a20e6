/*
 * Holds the app-wide state of a lottery sales terminal and turns tickets and sales reports into
 * printed output on whichever printer the device offers. onCreate publishes the single instance,
 * binds printer services chosen by Build.MANUFACTURER, starts an asynchronous fetch of pending
 * draws and loads login data from SharedPreferences. Each print method decodes the logo and
 * reloads login data first. It then drives an AIDL service (iposService, woyouService, GoCs), the
 * PrinterService object, or writes raw ESC/POS bytes to a Bluetooth stream. The Bluetooth path
 * needs loadBluetoothPrinterName, findBluetoothPrinter and connectBluetooth, in that order, before
 * anything is written to outputStream.
 */
package com.example.lotto;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import model.Bet;
import model.Draw;
import model.ReportRow;
import model.ShopInfo;
import model.Ticket;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import command.PrinterCommands;

import printer.ImageParser;
import printer.PrinterApi;

import thermal.PrinterService;

import exceptions.PrinterException;

import posprinter.PosPrinter;

import woyou.WoyouCallback;
import woyou.WoyouPrinter;

import ipos.IposCallback;
import ipos.IposPrinter;

import gocs.GoCsApi;
import gocsaidl.GoCsPrinterService;

import app.lotto.flow.FileUtils;
import app.lotto.flow.PrinterServiceConnection;
import app.lotto.flow.SerialLineReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {
    /**
     * Printer address read from the "blthPrinter" preferences by loadBluetoothPrinterName.
     * findBluetoothPrinter compares it to each paired device's address, ignoring case, so an
     * upper-case and a lower-case form of the same address both match.
     */
    public String bluetoothAddress ="";
    /**
     * Set only when a paired device matches bluetoothAddress. Otherwise it keeps the last match,
     * or null, and connectBluetooth opens its socket to whatever device is stored here.
     */
    public BluetoothDevice printerDevice;
    /**
     * Closed and replaced on every connectBluetooth, so at most one socket from this class is open
     * at a time.
     */
    public BluetoothSocket bluetoothSocket;
    /**
     * Thread running a SerialLineReader over the socket's input. connectBluetooth interrupts it
     * and waits for it to end before it closes the old socket and opens a new one.
     */
    public Thread serialReader;
    /**
     * Assigned in onCreate. Until then getInstance returns null, so static callers must not run
     * before the Application has been created.
     */
    public static App instance;
    /**
     * Every serial print method writes its ESC/POS bytes here. It keeps the stream of the last
     * successful connect, and a failed reconnect leaves that older stream in place.
     */
    public OutputStream outputStream;
    /**
     * Created once in onCreate. printTicketAsync starts it on a worker thread with start(0) and
     * composes the ticket only after that start call has returned.
     */
    public PrinterService printer;
    /**
     * Filled by woyouConnection once the bind completes. It stays null on devices where no bind is
     * attempted and becomes null again on disconnect, so the woyou print methods need a bound
     * service.
     */
    public WoyouPrinter woyouService;
    /**
     * Filled by iposConnection after the bind. Like woyouService it is null until then, and the
     * ipos print methods call it without a null check.
     */
    public IposPrinter iposService;
    /**
     * Cleared by connectBluetooth before the reader thread starts. Being volatile, a write from
     * one thread is seen by the reader thread on its next read of the flag.
     */
    public volatile boolean stopped;
    /**
     * A fresh 1024-byte buffer is assigned and bufferPos is reset to zero for every new
     * connection, so the reader never starts with data from an earlier socket.
     */
    public byte[] readBuffer;
    public int bufferPos;
    /**
     * Replaced on every print call by decoding the raw logo resource. scaleBitmap recycles it in
     * printTicketAsync and printTicketAlps, but because every method decodes it again before use,
     * a recycled bitmap is never drawn a second time.
     */
    public Bitmap logo;
    /**
     * Built by loadLoginInfo from the Central preferences entry. Ticket and report headers and
     * footers take name, address, telephone, message and slogan from it.
     */
    public ShopInfo shopInfo;
    /**
     * The raw "Tirages" array of the last successful fetchTirages response, kept alongside the
     * parsed lists below.
     */
    public JSONArray tirageJson;
    public PosPrinter posPrinter;
    /**
     * Both objects are set by loadLoginInfo. The "name" of bankInfo appears in every header, and
     * the serial methods read centralInfo keys directly instead of going through shopInfo.
     */
    public JSONObject bankInfo = null;
    public JSONObject centralInfo = null;
    /**
     * fetchTirages replaces both lists with new ones on the OkHttp callback thread and fills them
     * in step. Index i of tirageAbbreviations is therefore the abbreviation of tirages.get(i).
     */
    public ArrayList<String> tirageAbbreviations = new ArrayList<>();
    public ArrayList<Draw> tirages = new ArrayList<>();
    public InputStream inputStream;
    /**
     * Stream of the most recently opened logo resource. It is reassigned on each print call and
     * then handed to BitmapFactory.
     */
    public InputStream logoStream;
    /**
     * Running sum of stakes. Every ticket print method adds each bet's stake and nothing in this
     * class resets it. For example, printing a ticket of 50 and then one of 25 leaves it at 75.
     */
    public int totalBet =0;
    /**
     * restoreTickets refills tickets from saved JSON and copies the same Bet objects, in the same
     * order, into lastTickets.
     */
    public ArrayList<Bet> tickets = new ArrayList<>();
    public ArrayList<Bet> lastTickets = new ArrayList<>();
    /**
     * These are ESC/POS "ESC a n" commands (27 is ESC, 97 is 'a'). A printer applies the alignment
     * to every following line until another such command arrives.
     */
    public static final byte[] alignLeftCmd = {27,97,0};//Align left
    public static final byte[] alignCenterCmd = {27,97,1};//Center alignment
    /**
     * Callback stub with an empty body, passed to every woyou call. The results of individual
     * woyou calls are therefore not observed here.
     */
    public WoyouCallback posHelper = new WoyouCallback.Stub() {};

    /**
     * Static accessor that reads the printer field of the given App. printTicketAsync calls it for
     * every command, so each call sees whatever object the field holds at that moment.
     */
    public static PrinterService getPrinter(App instance){
        return instance.printer;
    }

    /**
     * Static wrapper that lets the Runnable in printTicketAsync reload login data. It propagates
     * loadLoginInfo's JSONException to the caller.
     */
    public static void refreshLogin(App instance) throws JSONException {
        instance.loadLoginInfo();
    }

    /**
     * Empty callback stub passed to every ipos call. As with posHelper, completion and error
     * results are not acted on.
     */
    public IposCallback printCallback = new IposCallback.Stub() {};

    /**
     * Returns the instance published in onCreate. It returns null if called before onCreate has
     * run.
     */
    public static App getInstance() {
        return instance;
    }

    /**
     * Composes a ticket on the ipos service. It groups bets by game id and prints a header, then
     * one block per non-empty group in the order Bolèt, Mariyaj, Loto 3, Loto 4, Loto 5. Next come
     * the promotion blocks, then total and footer, and performPrint ends the job. Every exception
     * is caught and logged, including a missing JSON key or a NullPointerException when
     * iposService is not bound, so the caller is never told the print failed.
     */
    public void printTicketIpos(ArrayList<Bet> bets, String selectedTirage, JSONObject ticket, ArrayList<Bet> promotions) {

        try {
            int promoId;
            String promo;
            int number;
            int betAmount;
            // Each call opens and decodes the logo resource again, because printTicketAsync and
            // printTicketAlps may have recycled an earlier bitmap.
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logo =  BitmapFactory.decodeStream(logoStream);
            ArrayList<Bet> allBets = new ArrayList<>();
            ArrayList<Bet> boulesBet = new ArrayList<>();
            ArrayList<Bet> mariyajBet = new ArrayList<>();
            ArrayList<Bet> ops3Bet = new ArrayList<>();
            ArrayList<Bet> ops4Bet = new ArrayList<>();
            ArrayList<Bet> ops5Bet = new ArrayList<>();


            // Each bet lands in at most one group, chosen by its game id. A bet whose id is
            // outside 1 to 5 still adds its stake to totalBet but appears in no block.
            for (Bet b:bets) {
                int gameId = b.getGameId();
                totalBet+=b.getBet();

                // Creating separate arrays for each type of game for a better rendering

                if(gameId ==1 ) {
                    allBets.add(b);
                    boulesBet.add(b);
                }

                if(gameId == 2){
                    mariyajBet.add(b);
                }
                if(gameId==3){
                    ops3Bet.add(b);
                }
                if (gameId == 4){
                    ops4Bet.add(b);
                }
                if(gameId==5){
                    ops5Bet.add(b);
                }
            }

            for(Bet b:ops3Bet){
                allBets.add(b);
            }

            for(Bet b:mariyajBet){
                allBets.add(b);
            }

            for(Bet b:ops4Bet){
                allBets.add(b);
            }
            for (Bet b:ops5Bet){
                allBets.add(b);
            }


            // ======== loading the personal informations ====== //
            loadLoginInfo();


            // ======== compose ticket before calling to the printing service

            iposService.setAlignment(1, printCallback);
            // The header lines share the alignment set just before the logo. The game blocks below
            // change alignment for every line, which is why it is set again before the closing
            // rule.
            iposService.printBitmap(1,80,logo,printCallback);
            iposService.feedLines(1,printCallback);
            iposService.setFontSize(25,printCallback);
            iposService.printText(shopInfo.getName(), printCallback);
            iposService.feedLines(1,printCallback);
            iposService.printText(shopInfo.getAddress(), printCallback);
            iposService.feedLines(1,printCallback);
            iposService.printText(shopInfo.getTelephone(), printCallback);
            iposService.feedLines(1,printCallback);
            // getString throws JSONException when the bank entry lacks "name". That ends the
            // method before performPrint is reached.
            iposService.printText(bankInfo.getString("name"), printCallback);
            iposService.feedLines(1,printCallback);
            iposService.printText(selectedTirage, printCallback);
            iposService.feedLines(1,printCallback);
            iposService.printText("TNo: "+ ticket.getString("ticket_number"), printCallback);
            iposService.feedLines(1,printCallback);
            // %03d sets a minimum width of three. Sequence 7 prints as "SEQ: 007", while 1234
            // keeps all four digits.
            iposService.printText("SEQ: "+ String.format("%03d",ticket.getInt("sequence")), printCallback);
            iposService.feedLines(1,printCallback);
            iposService.printText(ticket.getString("date"), printCallback);
            iposService.feedLines(1,printCallback);
            iposService.printText("====================", printCallback);
            iposService.feedLines(1,printCallback);
            iposService.printText("Jwet    Boul    Ops    Miz", printCallback);
            iposService.feedLines(1,printCallback);
            // Each game block prints its title only when the group has bets, so a ticket with no
            // Mariyaj bets shows no Mariyaj heading. Game-1 numbers are padded to two digits, so 5
            // prints as "05".
            if(!boulesBet.isEmpty()){
                promo = "Bolèt";
                iposService.setAlignment(0, printCallback);
                iposService.printText(promo, printCallback);
                iposService.feedLines(1,printCallback);
                for (Bet b:boulesBet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    iposService.setAlignment(2, printCallback);
                    iposService.setFontSize(25,printCallback);
                    iposService.printText("        "+ String.format("%02d",number)+ "                "+betAmount+ " ", printCallback);
                    iposService.feedLines(1,printCallback);

                }
            }


            if(!mariyajBet.isEmpty()){
                promo = "Mariyaj";
                iposService.setAlignment(0, printCallback);
                iposService.printText(promo, printCallback);
                iposService.feedLines(1,printCallback);
                for (Bet b:mariyajBet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    // Mariyaj numbers are padded to four digits and split after the first two. For
                    // example, 512 becomes "0512", which prints as "05x12". A five-digit 12345
                    // would print as "12x345".
                    String mariyaj = String.format("%04d",number);
                    String firstBoule = mariyaj.substring(0,2);
                    String secondBoule = mariyaj.substring(2);
                    mariyaj = firstBoule +"x"+ secondBoule;
                    iposService.setAlignment(2, printCallback);
                    iposService.setFontSize(25,printCallback);
                    iposService.printText("        "+ mariyaj + "             "+betAmount+ " ", printCallback);
                    iposService.feedLines(1,printCallback);

                }
            }

            // Loto 3 numbers are padded to three digits, so 7 prints as "007". Each line is
            // followed by a single line feed.
            if(!ops3Bet.isEmpty()){
                promo = "Loto 3";
                iposService.setAlignment(0, printCallback);
                iposService.printText(promo, printCallback);
                iposService.feedLines(1,printCallback);
                for (Bet b:ops3Bet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    iposService.setAlignment(2, printCallback);
                    iposService.setFontSize(25,printCallback);
                    iposService.printText("        "+ String.format("%03d",number) + "               "+betAmount + "  ", printCallback);
                    iposService.feedLines(1,printCallback);

                }
            }

            // Loto 4 lines carry the game option between number and stake. Number 42 with option 1
            // and stake 10 gives "0042      1      10".
            if(!ops4Bet.isEmpty()){
                promo = "Loto 4";
                iposService.setAlignment(0, printCallback);
                iposService.printText(promo, printCallback);
                iposService.feedLines(1,printCallback);
                for (Bet b:ops4Bet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    iposService.setAlignment(2, printCallback);
                    iposService.setFontSize(25,printCallback);
                    iposService.printText("        "+ String.format("%04d",number)+ "      " + b.getGameOption() +"      "+ betAmount + "  ", printCallback);
                    iposService.feedLines(1,printCallback);


                }
            }

            // Loto 5 pads to five digits, so 42 prints as "00042", followed by the option and
            // stake columns as in Loto 4.
            if(!ops5Bet.isEmpty()){
                promo = "Loto 5";
                iposService.setAlignment(0, printCallback);
                iposService.printText(promo, printCallback);
                iposService.feedLines(1,printCallback);
                for (Bet b:ops5Bet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    iposService.setAlignment(2, printCallback);
                    iposService.setFontSize(25,printCallback);
                    iposService.printText("        "+ String.format("%05d",number)+ "      " + b.getGameOption() +"      "+ betAmount + "  ", printCallback);
                    iposService.feedLines(1,printCallback);

                }

            }

//            -------------  Addition Of Promo

            JSONArray promos = ticket.getJSONArray("Promotion");
            // For each entry of the ticket's "Promotion" array, the promotion name is printed,
            // then every bet in promotions whose promotion id equals that entry's promoId.
            // Matching bets are formatted like the regular blocks. A bet that matches no entry is
            // not printed, and an entry with no matching bets prints only its name.
            if(promos.length()>0) {
                for (int i = 0; i < promos.length(); i++) {
                    JSONObject data = promos.getJSONObject(i);
                    promo = data.getString("promotion");
                    iposService.setAlignment(0, printCallback);
                    iposService.printText(promo, printCallback);
                    iposService.feedLines(1,printCallback);
                    promoId = data.getInt("promoId");

                    // The promotions list is scanned in full for every entry, so the work is
                    // entries times bets. A bet can appear only under the entry whose id it
                    // carries.
                    for (Bet b: promotions   ) {
                        if (b.getPromotionId() == promoId) {
                           if(b.getGameId()==1){
                               number = b.getNumber();
                               betAmount = b.getBet();
                               iposService.setAlignment(2, printCallback);
                               iposService.setFontSize(25,printCallback);
                               iposService.printText("        "+ String.format("%02d",number)+ "                "+betAmount+ " ", printCallback);
                               iposService.feedLines(1,printCallback);
                           }

                           if(b.getGameId()==2){
                               number = b.getNumber();
                               betAmount = b.getBet();
                               String mariyaj = String.format("%04d",number);
                               String firstBoule = mariyaj.substring(0,2);
                               String secondBoule = mariyaj.substring(2);
                               mariyaj = firstBoule +"x"+ secondBoule;
                               iposService.setAlignment(2, printCallback);
                               iposService.setFontSize(25,printCallback);
                               iposService.printText("        "+ mariyaj + "             "+betAmount+ " ", printCallback);
                               iposService.feedLines(1,printCallback);

                           }

                           if(b.getGameId()==3){
                               number = b.getNumber();
                               betAmount = b.getBet();
                               iposService.setAlignment(2, printCallback);
                               iposService.setFontSize(25,printCallback);
                               iposService.printText("        "+ String.format("%03d",number) + "               "+betAmount + "  ", printCallback);
                               iposService.feedLines(1,printCallback);
                           }
                           if(b.getGameId()==4){
                               number = b.getNumber();
                               betAmount = b.getBet();
                               iposService.setAlignment(2, printCallback);
                               iposService.setFontSize(25,printCallback);
                               iposService.printText("        "+ String.format("%04d",number)+ "      " + b.getGameOption() +"      "+ betAmount + "  ", printCallback);
                               iposService.feedLines(1,printCallback);
                           }
                           if (b.getGameId()==5){
                               number = b.getNumber();
                               betAmount = b.getBet();
                               iposService.setAlignment(2, printCallback);
                               iposService.setFontSize(25,printCallback);
                               iposService.printText("        "+ String.format("%05d",number)+ "      " + b.getGameOption() +"      "+ betAmount + "  ", printCallback);
                               iposService.feedLines(1,printCallback);
                           }
                        }
                    }



                }
            }


            // The closing section prints the ticket's "miz" string exactly as the server sent it.
            // It is not recomputed from totalBet or from the bets.
            iposService.setAlignment(1, printCallback);
            iposService.setFontSize(30,printCallback);
            iposService.printText("=======================", printCallback);
            iposService.feedLines(1,printCallback);
            iposService.setAlignment(2, printCallback);
            iposService.setFontSize(30,printCallback);
            iposService.printText("Total:        "+ticket.getString("miz")+ " HTG", printCallback);
            iposService.feedLines(1,printCallback);
            iposService.setAlignment(1, printCallback);
            iposService.setFontSize(20,printCallback);
            iposService.printText("----- "+ticket.getString("ticket_number")+" -----", printCallback);
            iposService.feedLines(1,printCallback);
            iposService.printText(shopInfo.getMessage(), printCallback);
            iposService.feedLines(1,printCallback);
            iposService.setFontSize(18,printCallback);
            iposService.printText("''"+shopInfo.getSlogan()+"''", printCallback);
            iposService.feedLines(1,printCallback);
            iposService.printText("Tel : "+shopInfo.getTelephone(), printCallback);
            iposService.feedLines(3,printCallback);
            iposService.performPrint(160,printCallback);

        }catch(Exception e2){
            // The error is only logged, so a half-composed ticket may have been queued on the
            // service without performPrint.
            e2.printStackTrace();
        }

    }


    /**
     * Prints a sales report on the ipos service: header, date range, one block per draw from
     * "Rapports", then grand totals. All top-level keys are read before the first print call, so a
     * missing key prints nothing. Only JSONException and RemoteException are caught, so a
     * NullPointerException from an unbound iposService reaches the caller.
     */
    public void printReportIposSimple(JSONObject data) {

        try {

            // ==== Loading logo header bitmap
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logo =  BitmapFactory.decodeStream(logoStream);



            // The five grand totals must be integers in the JSON, because getInt throws on
            // non-numeric text.
            org.json.JSONArray rapports = data.getJSONArray("Rapports");
            int totalTickets = data.getInt("Grandtotal");
            int totalGenyen = data.getInt("GTotalTicketG");
            int totalAnile = data.getInt("GTotalTicketCanceled");
            int grandV = data.getInt("GrandTotalV");
            int grandP = data.getInt("GrandTotalP");
            String soti = data.getString("DateDebut");
            String pou = data.getString("DateFin");
            String dateRap = data.getString("DateRapport");


            ArrayList<ReportRow> rows = new ArrayList<ReportRow>();

            // Row fields are read with getString, which also accepts numbers and prints them in
            // their string form. A row that lacks any of the six keys aborts the whole report.
            for (int i = 0; i < rapports.length(); i++) {
                JSONObject r = rapports.getJSONObject(i);
                ReportRow row = new ReportRow(
                        r.getString("tirage"),
                        r.getString("nbr_ticket"),
                        r.getString("nbr_tck_gagnant"),
                        r.getString("total_v"),
                        r.getString("total_p"),
                        r.getString("balans")

                );

                rows.add(row);
            }

            // ======== loading the personal informations ====== //
            loadLoginInfo();

            // ================PRINTING==========

                iposService.setAlignment(1, printCallback);
                iposService.printBitmap(1,80,logo,printCallback);
                iposService.feedLines(1,printCallback);
                iposService.setFontSize(25,printCallback);
                iposService.printText(shopInfo.getName(), printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText(shopInfo.getAddress(), printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText(shopInfo.getTelephone(), printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText(bankInfo.getString("name"), printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("------ Rapò ------", printCallback);
                iposService.feedLines(2,printCallback);
                iposService.setAlignment(0, printCallback);
                iposService.printText("Soti : "+soti, printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("Pou : "+pou, printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("Dat Rapò : "+dateRap, printCallback);
                iposService.feedLines(2,printCallback);


                iposService.setAlignment(0, printCallback);

                // With an empty Rapports array only the header and grand totals are printed.
                if(!rows.isEmpty()){

                    for (ReportRow r: rows){
                        iposService.printText("Tiraj : "+r.getTirage(), printCallback);
                        iposService.feedLines(1,printCallback);
                        iposService.printText("Tikè : "+r.getTicketCount(), printCallback);
                        iposService.feedLines(1,printCallback);
                        iposService.printText("Tikè Genyen : "+r.getWinningTicketCount(), printCallback);
                        iposService.feedLines(1,printCallback);
                        iposService.printText("Total Vant : "+r.getTotalSales()+"HTG", printCallback);
                        iposService.feedLines(1,printCallback);
                        iposService.printText("Total Pèt : "+r.getTotalLoss()+"HTG", printCallback);
                        iposService.feedLines(1,printCallback);
                        iposService.printText("Balans : "+r.getBalance()+"HTG", printCallback);
                        iposService.feedLines(2,printCallback);
                    }

                }
                iposService.setAlignment(1, printCallback);
                iposService.printText("------ Gran Total ------", printCallback);
                iposService.feedLines(1,printCallback);
                iposService.setAlignment(0, printCallback);
                iposService.printText("Total Tikè : "+totalTickets, printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("Total Tikè Genyen : "+totalGenyen, printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("Total Tikè Anile : "+totalAnile, printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("Total Vant : "+grandV+" HTG", printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("Total Pèt : "+grandP+" HTG", printCallback);
                iposService.feedLines(1,printCallback);
                // Balans is computed here, not read from the server. GrandTotalV 5000 and
                // GrandTotalP 1200 give 3800. The per-draw balans above, by contrast, is the
                // server's string.
                iposService.printText("Balans : "+(grandV - grandP)+" HTG", printCallback);
                iposService.feedLines(5,printCallback);
                iposService.performPrint(160,printCallback);





        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }

    /**
     * Prints the same header, date range and grand totals as printReportIposSimple, without
     * per-draw blocks. "Rapports" must still be a valid array of complete rows, because it is
     * parsed before printing starts.
     */
    public void printReportIpos(JSONObject data) {

        try {

            // ==== Loading logo header bitmap
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logo =  BitmapFactory.decodeStream(logoStream);


            org.json.JSONArray rapports = data.getJSONArray("Rapports");
           int totalTickets = data.getInt("Grandtotal");
           int totalGenyen = data.getInt("GTotalTicketG");
           int totalAnile = data.getInt("GTotalTicketCanceled");
           int grandV = data.getInt("GrandTotalV");
           int grandP = data.getInt("GrandTotalP");
           String soti = data.getString("DateDebut");
           String pou = data.getString("DateFin");
           String dateRap = data.getString("DateRapport");


            ArrayList<ReportRow> rows = new ArrayList<ReportRow>();

            for (int i = 0; i < rapports.length(); i++) {
                JSONObject r = rapports.getJSONObject(i);
                ReportRow row = new ReportRow(
                        r.getString("tirage"),
                        r.getString("nbr_ticket"),
                        r.getString("nbr_tck_gagnant"),
                        r.getString("total_v"),
                        r.getString("total_p"),
                        r.getString("balans")

                );

                rows.add(row);
            }

            // ======== loading the personal informations ====== //
            loadLoginInfo();

                iposService.setAlignment(1, printCallback);
                iposService.printBitmap(1,80,logo,printCallback);
                iposService.feedLines(1,printCallback);
                iposService.setFontSize(25,printCallback);
                // Reads the ShopInfo fields directly rather than through getters, as
                // printReportPos does. The values come from the same loadLoginInfo call.
                iposService.printText(shopInfo.name, printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText(shopInfo.address, printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText(shopInfo.telephone, printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText(bankInfo.getString("name"), printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("------ Rapò ------", printCallback);
                iposService.feedLines(2,printCallback);
                iposService.setAlignment(0, printCallback);
                iposService.printText("Soti : "+soti, printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("Pou : "+pou, printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("Dat Rapò : "+dateRap, printCallback);
                iposService.feedLines(2,printCallback);


                iposService.setAlignment(1, printCallback);
                iposService.printText("------ Gran Total ------", printCallback);
                iposService.feedLines(2,printCallback);
                iposService.setAlignment(0, printCallback);
                iposService.printText("Total Tikè : "+totalTickets, printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("Total Tikè Genyen : "+totalGenyen, printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("Total Tikè Anile : "+totalAnile, printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("Total Vant : "+grandV+" HTG", printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("Total Pèt : "+grandP+" HTG", printCallback);
                iposService.feedLines(1,printCallback);
                iposService.printText("Balans : "+(grandV - grandP)+" HTG", printCallback);
                iposService.feedLines(3,printCallback);
                iposService.performPrint(160,printCallback);





        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a ticket on the Bluetooth printer as raw bytes. It reconnects, sends the logo as a
     * raster image, then builds the ticket text in one string with the same game and promotion
     * blocks as the ipos version. Any exception, including a failed write, is caught and logged,
     * and the method returns normally.
     */
    public void printTicketSerial(ArrayList<Bet> bets, String selectedTirage, JSONObject ticket, ArrayList<Bet> promotions) {


        try {
            int promoId;
            String promo;
            int number;
            int betAmount;
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logo =  BitmapFactory.decodeStream(logoStream);
            ArrayList<Bet> allBets = new ArrayList<>();
            ArrayList<Bet> boulesBet = new ArrayList<>();
            ArrayList<Bet> mariyajBet = new ArrayList<>();
            ArrayList<Bet> ops3Bet = new ArrayList<>();
            ArrayList<Bet> ops4Bet = new ArrayList<>();
            ArrayList<Bet> ops5Bet = new ArrayList<>();


            for (Bet b:bets) {
                int gameId = b.getGameId();
                totalBet+=b.getBet();

                // Creating separate arrays for each type of game for a better rendering

                if(gameId ==1 ) {
                    allBets.add(b);
                    boulesBet.add(b);
                }

                if(gameId == 2){
                    mariyajBet.add(b);
                }
                if(gameId==3){
                    ops3Bet.add(b);
                }
                if (gameId == 4){
                    ops4Bet.add(b);
                }
                if(gameId==5){
                    ops5Bet.add(b);
                }
            }

            for(Bet b:ops3Bet){
                allBets.add(b);
            }

            for(Bet b:mariyajBet){
                allBets.add(b);
            }

            for(Bet b:ops4Bet){
                allBets.add(b);
            }
            for (Bet b:ops5Bet){
                allBets.add(b);
            }


            // ======== loading the personal informations ====== //
            loadLoginInfo();

            // ================PRINTING==========


            try {
                // The three steps run in order because findBluetoothPrinter needs the address and
                // connectBluetooth needs printerDevice. A failure is only logged, and the writes
                // below go to whatever outputStream holds from an earlier connection.
                loadBluetoothPrinterName();
                findBluetoothPrinter();
                connectBluetooth();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // A space and a newline are sent before any command, so the alignment command and the
            // logo start on a fresh line.
            outputStream.write(" ".getBytes());

            outputStream.write("\n".getBytes());

            // Center alignment stays in force for the whole ticket, because this method sends no
            // left-align command afterwards.
            outputStream.write(alignCenterCmd);
            outputStream.write("\n".getBytes());

            // bitmapToPrinterBytes returns its own GS v 0 header followed by the rows. It returns
            // null for a logo wider than 2040 pixels or taller than 255 pixels.
            byte[] convertedByte = bitmapToPrinterBytes(logo); // raster image command for the logo
            outputStream.write(PrinterCommands.imagePrefix);
            outputStream.write(convertedByte);



            // The header comes from centralInfo, the same entry loadLoginInfo uses to build
            // shopInfo, so it matches the ipos and woyou headers.
            String ticketData ="";
            ticketData+=centralInfo.getString("nom")+"\n";
            ticketData+=centralInfo.getString("adresse")+"\n";
            ticketData+=centralInfo.getString("telephone")+"\n";
            ticketData+=bankInfo.getString("name")+"\n";
            ticketData+= selectedTirage + "\n";
            // Ticket number and sequence share one line here, with three spaces between them, and
            // the sequence is padded to three digits.
            ticketData+="TNo: "+ ticket.getString("ticket_number")+"   ";
            ticketData+="SEQ: "+ String.format("%03d",ticket.getInt("sequence"))+"\n";
            ticketData+=ticket.getString("date")+"\n";
            ticketData+="================================"+"\n";

            ticketData+="Jwet     Boul     Ops     Miz"+"\n";


            if(!boulesBet.isEmpty()){
                // Headings are padded with trailing spaces. The stake columns have fixed spacing,
                // so a longer number or stake pushes the rest of its line to the right.
                promo = "Bol\u00e8t                           ";
                ticketData+=promo+"\n";
                for (Bet b:boulesBet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    ticketData+="        "+ String.format("%02d",number)+ "                "+betAmount+ " "+"\n";

                }
            }


            if(!mariyajBet.isEmpty()){
                promo = "Mariyaj                         ";
                ticketData+=promo+"\n";
                for (Bet b:mariyajBet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    String mariyaj = String.format("%04d",number);
                    String firstBoule = mariyaj.substring(0,2);
                    String secondBoule = mariyaj.substring(2);
                    mariyaj = firstBoule +"x"+ secondBoule;
                    ticketData+="        "+ mariyaj + "             "+betAmount+ " "+"\n";

                }
            }

            if(!ops3Bet.isEmpty()){
                promo = "Loto 3                          ";
                ticketData+=promo+"\n";
                for (Bet b:ops3Bet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    ticketData+="        "+ String.format("%03d",number) + "               "+betAmount + "  "+"\n";

                }
            }

            if(!ops4Bet.isEmpty()){
                promo = "Loto 4                          ";
                ticketData+=promo+"\n";
                for (Bet b:ops4Bet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    ticketData+="        "+ String.format("%04d",number)+ "      " + b.getGameOption() +"      "+ betAmount + "  "+"\n";

                }
            }

            if(!ops5Bet.isEmpty()){
                promo = "Loto 5                          ";
                ticketData+=promo+"\n";
                for (Bet b:ops5Bet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    ticketData+="        "+ String.format("%05d",number)+ "      " + b.getGameOption() +"      "+ betAmount + "  "+"\n";

                }
            }

            //            -------------  Addition Of Promo

            JSONArray promos = ticket.getJSONArray("Promotion");
            // Each promotion starts after a blank line. Its bets are matched by promoId just as in
            // printTicketIpos.
            if(promos.length()>0) {
                for (int i = 0; i < promos.length(); i++) {
                    JSONObject data = promos.getJSONObject(i);
                    promo = data.getString("promotion");
                    ticketData+="\n";
                    ticketData+=promo+"                          "+"\n";
                    promoId = data.getInt("promoId");

                    for (Bet b: promotions   ) {
                        if (b.getPromotionId() == promoId) {
                            if(b.getGameId()==1){
                                number = b.getNumber();
                                betAmount = b.getBet();
                                ticketData+="        "+ String.format("%02d",number)+ "                "+betAmount+ " "+"\n";
                            }

                            if(b.getGameId()==2){
                                number = b.getNumber();
                                betAmount = b.getBet();
                                String mariyaj = String.format("%04d",number);
                                String firstBoule = mariyaj.substring(0,2);
                                String secondBoule = mariyaj.substring(2);
                                mariyaj = firstBoule +"x"+ secondBoule;
                                ticketData+="      "+ mariyaj + "             "+betAmount+ " "+"\n";
                            }

                            if(b.getGameId()==3){
                                number = b.getNumber();
                                betAmount = b.getBet();
                                ticketData+="      "+ String.format("%03d",number) + "               "+betAmount + "  "+"\n";
                            }
                            if(b.getGameId()==4){
                                number = b.getNumber();
                                betAmount = b.getBet();
                                ticketData+="      "+ String.format("%04d",number)+ "      " + b.getGameOption() +"      "+ betAmount + "  "+"\n";
                            }
                            if (b.getGameId()==5){
                                number = b.getNumber();
                                betAmount = b.getBet();
                                ticketData+="      "+ String.format("%05d",number)+ "      " + b.getGameOption() +"      "+ betAmount + "  "+"\n";
                            }
                        }
                    }



                }
            }


            ticketData+="================================";
            ticketData+="\n";
            // The total shows the ticket's "miz" string followed by HTG, then a blank line and the
            // ticket number framed by dashes.
            ticketData+="       Total:        "+ticket.getString("miz")+ " HTG";
            ticketData+="\n\n";
            ticketData+="----- "+ticket.getString("ticket_number")+" -----";
            ticketData+="\n";
            // getBytes uses the platform default charset, UTF-8 on Android, so "è" is sent as two
            // bytes. The printer must interpret UTF-8 for it to appear correctly.
            outputStream.write(ticketData.getBytes());


            // The footer is sent as a second write, and the four newlines at its end advance the
            // paper past the last text line.
            ticketData = centralInfo.getString("message")+"\n";
            ticketData += "''"+centralInfo.getString("slogan")+"''";
            ticketData += "\n";
            ticketData += "Tel : "+centralInfo.getString("telephone");
            ticketData += "\n\n";
            ticketData += "\n\n";
            outputStream.write(ticketData.getBytes());




        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prints a summary report over Bluetooth: a centered header and date range, then left-aligned
     * grand totals, without per-draw rows. The Rapports rows are parsed first, so a malformed row
     * stops the report before anything is sent.
     */
    public void printSummarySerial(JSONObject data){

        try {

            // ==== Loading logo header bitmap
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logo =  BitmapFactory.decodeStream(logoStream);

            org.json.JSONArray rapports = data.getJSONArray("Rapports");
            int totalTickets = data.getInt("Grandtotal");
            int totalGenyen = data.getInt("GTotalTicketG");
            int totalAnile = data.getInt("GTotalTicketCanceled");
            int grandV = data.getInt("GrandTotalV");
            int grandP = data.getInt("GrandTotalP");
            String soti = data.getString("DateDebut");
            String pou = data.getString("DateFin");
            String dateRap = data.getString("DateRapport");


            ArrayList<ReportRow> rows = new ArrayList<ReportRow>();

            for (int i = 0; i < rapports.length(); i++) {
                JSONObject r = rapports.getJSONObject(i);
                ReportRow row = new ReportRow(
                        r.getString("tirage"),
                        r.getString("nbr_ticket"),
                        r.getString("nbr_tck_gagnant"),
                        r.getString("total_v"),
                        r.getString("total_p"),
                        r.getString("balans")

                );

                rows.add(row);
            }

            // ======== loading the personal informations ====== //
            loadLoginInfo();

            // ================PRINTING==========

            try {
                // Same connect sequence as printTicketSerial. A failure is logged and the writes
                // use the previous stream.
                loadBluetoothPrinterName();
                findBluetoothPrinter();
                connectBluetooth();
            } catch (Exception e) {
                e.printStackTrace();
            }


            outputStream.write(" ".getBytes());

            outputStream.write("\n".getBytes());

            outputStream.write(alignCenterCmd);
            outputStream.write("\n".getBytes());

            byte[] convertedByte = bitmapToPrinterBytes(logo); // raster image command for the logo
            outputStream.write(PrinterCommands.imagePrefix);
            outputStream.write(convertedByte);



            // The header text starts with a newline so it begins below the raster logo.
            String ticketData = "\n";
            ticketData+=centralInfo.getString("nom")+"\n";
            ticketData+=centralInfo.getString("adresse")+"\n";
            ticketData+=centralInfo.getString("telephone")+"\n";
            ticketData+=bankInfo.getString("name")+"\n";
            ticketData+="------ Rapò ------"+"\n";
            ticketData+="Soti : "+soti;
            ticketData+="\n";
            ticketData+="Pou : "+pou;
            ticketData+="\n";
            ticketData+="Dat Rapò : "+dateRap;
            ticketData+="\n";

            ticketData+="------ Gran Total ------"+"\n";
            ticketData+="\n";
            outputStream.write(ticketData.getBytes());


            // alignLeftCmd is sent between the two text writes, so the header stays centered while
            // the totals are left-aligned.
            outputStream.write(alignLeftCmd);
            ticketData = "Total Tikè : "+totalTickets;
            ticketData+="\n";
            ticketData+="Total Tikè Genyen : "+totalGenyen;
            ticketData+="\n";
            ticketData+="Total Tikè Anile : "+totalAnile;
            ticketData+="\n";
            ticketData+="Total Vant : "+grandV+" HTG";
            ticketData+="\n";
            ticketData+="Total Pèt : "+grandP+" HTG";
            ticketData+="\n";
            // Balans is computed locally as GrandTotalV minus GrandTotalP, for example 5000 minus
            // 1200 gives 3800. The six newlines after it feed paper.
            ticketData+="Balans : "+(grandV - grandP)+" HTG";
            ticketData+="\n\n";
            ticketData+="\n\n";
            ticketData+="\n\n";
            outputStream.write(ticketData.getBytes());



        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prints the full report, with per-draw rows, over Bluetooth. Unlike the other serial methods
     * it connects before parsing data, so the socket is opened even when the JSON then proves
     * malformed.
     */
    public void printReportSerial(JSONObject data){

        try {

            logoStream = getResources().openRawResource(R.raw.imgfich);
            logo =  BitmapFactory.decodeStream(logoStream);
            try {
                loadBluetoothPrinterName();
                findBluetoothPrinter();
                connectBluetooth();
            } catch (Exception e) {
                e.printStackTrace();
            }

            org.json.JSONArray rapports = data.getJSONArray("Rapports");
            int totalTickets = data.getInt("Grandtotal");
            int totalGenyen = data.getInt("GTotalTicketG");
            int totalAnile = data.getInt("GTotalTicketCanceled");
            int grandV = data.getInt("GrandTotalV");
            int grandP = data.getInt("GrandTotalP");
            String soti = data.getString("DateDebut");
            String pou = data.getString("DateFin");
            String dateRap = data.getString("DateRapport");


            ArrayList<ReportRow> rows = new ArrayList<ReportRow>();

            for (int i = 0; i < rapports.length(); i++) {
                JSONObject r = rapports.getJSONObject(i);
                ReportRow row = new ReportRow(
                        r.getString("tirage"),
                        r.getString("nbr_ticket"),
                        r.getString("nbr_tck_gagnant"),
                        r.getString("total_v"),
                        r.getString("total_p"),
                        r.getString("balans")

                );

                rows.add(row);
            }

            // ======== loading the personal informations ====== //
            loadLoginInfo();

            // ================PRINTING==========

            outputStream.write(" ".getBytes());

            outputStream.write("\n".getBytes());

                // Center alignment covers the whole report, because no left-align command follows
                // it in this method.
                outputStream.write(alignCenterCmd);
                outputStream.write("\n".getBytes());

                byte[] convertedByte = bitmapToPrinterBytes(logo); // raster image command for the logo
                outputStream.write(PrinterCommands.imagePrefix);
                outputStream.write(convertedByte);


                    String ticketData = "";
                    // Every line here ends with a blank line, so this report uses about twice the
                    // paper height per line of printSummarySerial.
                    ticketData+=centralInfo.getString("nom")+"\n\n";
                    ticketData+=centralInfo.getString("adresse")+"\n\n";
                    ticketData+=centralInfo.getString("telephone")+"\n\n";
                    ticketData+=bankInfo.getString("name")+"\n\n";
                    ticketData += "------ Rapò ------\n\n";
                    ticketData += "Soti : " + soti;
                    ticketData += "\n\n";
                    ticketData += "Pou : " + pou;
                    ticketData += "\n\n";
                    ticketData += "Dat Rapò : " + dateRap;
                    ticketData += "\n\n";

                    // Each draw block ends with three blank lines. An empty Rapports array goes
                    // straight to the grand totals.
                    if (!rows.isEmpty()) {

                        for (ReportRow r : rows  ) {
                            ticketData += "Tiraj : " + r.tirage;
                            ticketData += "\n\n";
                            ticketData += "Tikè : " + r.ticketCount;
                            ticketData += "\n\n";
                            ticketData += "Tikè Genyen : " + r.winningTicketCount;
                            ticketData += "\n\n";
                            ticketData += "Total Vant : " + r.totalSales + "HTG";
                            ticketData += "\n\n";
                            ticketData += "Total Pèt : " + r.totalLoss + "HTG";
                            ticketData += "\n\n";
                            ticketData += "Balans : " + r.balance + "HTG";
                            ticketData += "\n\n\n\n";


                        }

                    }
                    ticketData += "------ Gran Total ------\n\n\n\n";
                    ticketData += "Total Tik\u00e8 : " + totalTickets;
                    ticketData += "\n\n";
                    ticketData += "Total Tik\u00e8 Genyen : " + totalGenyen;
                    ticketData += "\n\n";
                    ticketData += "Total Tik\u00e8 Anile : " + totalAnile;
                    ticketData += "\n\n";
                    ticketData += "Total Vant : " + grandV + " HTG";
                    ticketData += "\n\n";
                    ticketData += "Total P\u00e8t : " + grandP + " HTG";
                    ticketData += "\n\n";
                    ticketData += "Balans : " + (grandV - grandP) + " HTG";
                    ticketData += "\n\n";
                    ticketData += "\n\n";


                    outputStream.write(ticketData.getBytes());


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Entry k is the 4-bit binary form of k, so the index of a matching entry is the value of that
     * nibble. For example, "1010" is at index 10, which gives hex digit A.
     */
    public static String[] nibbleBits = {"0000","0001","0010","0011","0100","0101","0110","0111","1000","1001","1010","1011","1100","1101","1110","1111"};

    /**
     * Converts a bitmap into one ESC/POS GS v 0 raster command. Each pixel becomes a bit, each row
     * is padded to whole bytes, and the bits go through a hex string before being packed into
     * bytes. The header carries the width in bytes and the height in dots. The result is the
     * header followed by the rows, with no line breaks.
     */
    public static byte[] bitmapToPrinterBytes(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        ArrayList<String> list = new ArrayList<String>();

        StringBuffer strBuf = null;
        // n is the number of full bytes per row and remainder is the leftover pixels. A 203-pixel
        // width gives n 25 and remainder 3, so 5 zero bits are padded and each row is 26 bytes.
        int n = width / 8;
        int remainder = width % 8;
        String binStr = "";
        if (remainder > 0) {
            for (int pad = 0; pad < 8 - remainder; pad++) {
                binStr += "0";
            }
        }

        // one bit string per row: 1 for dark pixels, padded to whole bytes
        for (int row = 0; row < height; row++) {
            strBuf = new StringBuffer();
            for (int col = 0; col < width; col++) {
                int color = bitmap.getPixel(col, row);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                // A pixel counts as paper (bit 0) only when all three channels exceed 160.
                // Otherwise it prints as a dot, so (200, 200, 150) prints because its blue channel
                // is 150. Alpha is not examined.
                if (r > 160 && g > 160 && b > 160) {
                    strBuf.append("0");
                } else {
                    strBuf.append("1");
                }
            }
            if (remainder > 0) {
                strBuf.append(binStr);
            }
            list.add(strBuf.toString());
        }

        ArrayList<String> hexLines = new ArrayList<String>();
        for (String s: list) {
            StringBuffer sb = new StringBuffer();
            // Each row string has a length that is a multiple of 8 because of the padding, so
            // substring(i, i + 8) never runs past the end.
            for (int i = 0; i < s.length(); i += 8) {
                String byteBits = s.substring(i, i + 8);
                String highBits = byteBits.substring(0, 4);
                String lowBits = byteBits.substring(4, 8);
                String result = "";
                // Both nibble lookups always find exactly one entry, because the table covers all
                // sixteen 4-bit patterns. The byte "10110001" therefore becomes "B1".
                for (int k = 0; k < nibbleBits.length; k++) {
                    if (highBits.equals(nibbleBits[k])) {
                        result = result + "0123456789ABCDEF".substring(k, k + 1);
                    }
                }
                for (int k = 0; k < nibbleBits.length; k++) {
                    if (lowBits.equals(nibbleBits[k])) {
                        result = result + "0123456789ABCDEF".substring(k, k + 1);
                    }
                }
                sb.append(result);
            }
            hexLines.add(sb.toString());
        }

        // GS v 0 raster header: width in bytes and height in dots, little endian
        String widthStr = "";
        // The byte width rounds up when pixels remain. 203 pixels gives 26 bytes, which is hex
        // "1a".
        if (remainder != 0){
            widthStr = Integer.toHexString(n + 1);
        }else {
            widthStr = Integer.toHexString(n);
        }
        // The header gives each size a single low byte followed by a zero high byte. A width over
        // 255 bytes or a height over 255 dots cannot be encoded, so the method logs and returns
        // null.
        if (widthStr.length() > 2){
            Log.e("decodeBitmap error"," width is too large");
            return null;
        }else if (widthStr.length() == 1){
            widthStr = '0' + widthStr;
        }
        // Appending "00" writes the high byte after the low byte, which is the little-endian order
        // the command expects. For example, width 26 becomes "1a00".
        widthStr = widthStr + "00";

        String heightStr = Integer.toHexString(height);
        if (heightStr.length() > 2){
            Log.e("decodeBitmap error"," height is too large");
            return null;
        }else if(heightStr.length() == 1 ){
            heightStr = '0' + heightStr;
        }
        heightStr = heightStr + "00";

        ArrayList<String> commandLines = new ArrayList<String>();
        // The command is the fixed GS v 0 prefix with mode 0, then width and height. A 200 by 100
        // bitmap gives "1D76300019006400".
        commandLines.add("1D763000" + widthStr + heightStr);
        commandLines.addAll(hexLines);

        ArrayList<byte[]> byteLines = new ArrayList<byte[]>();
        for (String hexLine : commandLines) {
            byte[] arrayOfByte;
            // Each hex line is turned into bytes two characters at a time. toUpperCase is needed
            // because Integer.toHexString produced lower-case digits in the header.
            if ((hexLine == null) || (hexLine.equals(""))) {
                arrayOfByte = null;
            } else {
                String upper = hexLine.toUpperCase();
                int byteCount = upper.length() / 2;
                char[] chars = upper.toCharArray();
                arrayOfByte = new byte[byteCount];
                for (int k = 0; k < byteCount; k++) {
                    int pos = k * 2;
                    // The first digit's index is shifted into the high nibble and ORed with the
                    // second. "B1" gives 11 shifted left by 4, which is 176, ORed with 1 to make
                    // 177, stored as byte -79.
                    int high = (byte) "0123456789ABCDEF".indexOf(chars[pos]) << 4;
                    arrayOfByte[k] = (byte) ((byte) "0123456789ABCDEF".indexOf(chars[pos + 1]) | high);
                }
            }
            byteLines.add(arrayOfByte);
        }

        // The lines are concatenated into one array, in the order header first and then rows from
        // top to bottom.
        int length = 0;
        for (byte[] lineBytes : byteLines) {
            length += lineBytes.length;
        }

        byte[] arrayOfByte = new byte[length];
        int off = 0;
        for (byte[] lineBytes : byteLines) {
            System.arraycopy(lineBytes, 0, arrayOfByte, off, lineBytes.length);
            off += lineBytes.length;
        }

        return arrayOfByte;

    }



    /**
     * Redraws the bitmap into the given config, writes it as a 24-bit BMP under /sdcard/Download,
     * and then sends the redrawn bitmap to the GoCs print service. The file write and the print
     * run in separate try blocks, so a failed write still lets the print be attempted.
     */
    public void saveAndPrintBitmap(Bitmap bitmap, Bitmap.Config config) {
        // The copy has the same size as the source and is drawn at the origin, so every source
        // pixel lands on the same coordinates.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        //set a canvas
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, paint);


        // The file name comes from the bitmap config, so ARGB_8888 gives "ARGB_8888.bmp". Each
        // later call with the same config overwrites that file.
        String TempBitmapName = newBitmap.getConfig()+".bmp";
        Uri uriPath = Uri.parse("file:///sdcard/Download/" + TempBitmapName);

        int nBmpWidth = newBitmap.getWidth();
        int nBmpHeight = newBitmap.getHeight();

        // Each BMP row is 3 bytes per pixel padded to a multiple of 4, and for 24-bit rows that
        // padding equals width mod 4. A width of 10 gives 30 plus 2, so 32 bytes per row.
        int bufferSize = nBmpHeight * (nBmpWidth * 3 + nBmpWidth % 4);

        try {
            String path = FileUtils.getPathFromUri(this, uriPath);
            Log.e("jiangcunbin", "photo save path : " + path);

            File fileTxt = new File(path);
            // createNewFile runs only when the file is absent. FileOutputStream then truncates an
            // existing file, so earlier contents never remain.
            if (!fileTxt.exists()) {
                fileTxt.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(path);

            //bitmap file head structure size 14bytes
            FileUtils.writeInt(fos, 0x4D42);
            FileUtils.writeLong(fos, 54 + bufferSize);
            FileUtils.writeInt(fos, 0);
            FileUtils.writeInt(fos, 0);
            FileUtils.writeLong(fos, 54L);

            // bitmap information head structure size 40bytes
            FileUtils.writeLong(fos, 40L);
            FileUtils.writeLongBytes(fos, nBmpWidth);
            FileUtils.writeLongBytes(fos, nBmpHeight);
            FileUtils.writeInt(fos, 1);
            FileUtils.writeInt(fos, 24);
            FileUtils.writeLong(fos, 0L);
            FileUtils.writeLong(fos, 442368L);
            FileUtils.writeLongBytes(fos, 0L);
            FileUtils.writeLongBytes(fos, 0L);
            FileUtils.writeLong(fos, 0L);
            FileUtils.writeLong(fos, 0L);

            // bitmap pixels
            byte[] filecontent = new byte[bufferSize];
            // BMP stores rows bottom-up, so the lines are written in reverse order
            int nWidthAdjustment = nBmpWidth % 4;
            // Writing starts at the offset of the last file row. With height 3 and a row size of
            // 32, image row 0 goes to offset 64, row 1 to 32 and row 2 to 0. The padding bytes
            // stay zero because the array is freshly allocated.
            int nLastLineIndex = (nBmpHeight - 1) * ((nBmpWidth * 3) + nWidthAdjustment);   //pixels of last line

            int index, nCurLineOffset, color;
            for (int i = 0; i < nBmpHeight; i++) {
                nCurLineOffset = 0;
                for (int j = 0; j < nBmpWidth; j++) {
                    index = nLastLineIndex + nCurLineOffset; //the current pixel index;
                    color = newBitmap.getPixel(j, i);
                    // BMP stores each pixel as blue, green, red, which is why the channels are
                    // written in that order rather than as RGB.
                    filecontent[index] = (byte) Color.blue(color);
                    filecontent[index + 1] = (byte) Color.green(color);
                    filecontent[index + 2] = (byte) Color.red(color);
                    nCurLineOffset = nCurLineOffset + 3;
                }
                nLastLineIndex -= (nBmpWidth * 3) + nWidthAdjustment;
            }

            fos.write(filecontent);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The print is sent only when GoCsApi.service is non-null. Otherwise the log records it
        // and nothing is printed for this bitmap.
        try {
            GoCsPrinterService service = GoCsApi.service;
            if (service == null) {
                Log.e("AndroidGoCSApi", "service printer is KO");
            } else {
                Log.e("AndroidGoCSApi", "print bitmap bitmap");
                service.printBitmap(newBitmap);   // Print bitmap


            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }



/**
 * Composes a ticket on the woyou service with the same grouping, blocks and promotion matching as
 * printTicketIpos, then commits the print. It returns true after commitPrint, and false for any
 * exception, without logging, so a false result carries no detail of the cause.
 */
public boolean printTicketPos(ArrayList<Bet> bets, String selectedTirage, JSONObject ticket, ArrayList<Bet> promotions) {
    try {
            int promoId;
            String promo;
            int number;
            int betAmount;
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logo =  BitmapFactory.decodeStream(logoStream);
            ArrayList<Bet> allBets = new ArrayList<>();
            ArrayList<Bet> boulesBet = new ArrayList<>();
            ArrayList<Bet> mariyajBet = new ArrayList<>();
            ArrayList<Bet> ops3Bet = new ArrayList<>();
            ArrayList<Bet> ops4Bet = new ArrayList<>();
            ArrayList<Bet> ops5Bet = new ArrayList<>();


            for (Bet b:bets) {
                int gameId = b.getGameId();
                totalBet+=b.getBet();

                // Creating separate arrays for each type of game for a better rendering

                if(gameId ==1 ) {
                    allBets.add(b);
                    boulesBet.add(b);
                }

                if(gameId == 2){
                    mariyajBet.add(b);
                }
                if(gameId==3){
                    ops3Bet.add(b);
                }
                if (gameId == 4){
                    ops4Bet.add(b);
                }
                if(gameId==5){
                    ops5Bet.add(b);
                }
            }

            for(Bet b:ops3Bet){
                allBets.add(b);
            }

            for(Bet b:mariyajBet){
                allBets.add(b);
            }

            for(Bet b:ops4Bet){
                allBets.add(b);
            }
            for (Bet b:ops5Bet){
                allBets.add(b);
            }

            // ======== loading the personal informations ====== //
            loadLoginInfo();


            // ======== compose ticket before calling to the printing service

            woyouService.setAlignment(1,posHelper);
            woyouService.printBitmap(logo,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.setFontSize(25, posHelper);
            woyouService.printText(shopInfo.getName(),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(shopInfo.getAddress(),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(shopInfo.getTelephone(),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(bankInfo.getString("name"),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(selectedTirage,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("TNo: "+ticket.getString("ticket_number")+"   ",posHelper);
            woyouService.printText("SEQ: "+String.format("%03d",ticket.getInt("sequence")),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(ticket.getString("date"),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("==========================",posHelper);
            woyouService.lineWrap(1,posHelper);
            // resetPrinter comes between the header and the column titles. Every block below sets
            // alignment and font size again before its lines.
            woyouService.resetPrinter();

            woyouService.printText("Jwet    Boul    Ops   Miz",posHelper);
            woyouService.lineWrap(1,posHelper);


            if(!boulesBet.isEmpty()){
                promo = "Bolèt";
                woyouService.setAlignment(0, posHelper);
                woyouService.printText(promo,posHelper);
                woyouService.lineWrap(1,posHelper);
                for (Bet b:boulesBet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    woyouService.setAlignment(2, posHelper);
                    woyouService.setFontSize(25, posHelper);
                    // The column spacing here differs from the ipos and serial versions, and the
                    // promotion lines further down use their own spacing. A change to one layout
                    // does not carry over to the others.
                    woyouService.printText("        "+String.format("%02d",number)+ "             "+betAmount+ " ",posHelper);
                    woyouService.lineWrap(1,posHelper);

                }
            }


            if(!mariyajBet.isEmpty()){
                promo = "Mariyaj";
                woyouService.setAlignment(0, posHelper);
                woyouService.printText(promo,posHelper);
                woyouService.lineWrap(1,posHelper);
                for (Bet b:mariyajBet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    String mariyaj = String.format("%04d",number);
                    String firstBoule = mariyaj.substring(0,2);
                    String secondBoule = mariyaj.substring(2);
                    mariyaj = firstBoule +"x"+ secondBoule;
                    woyouService.setAlignment(2, posHelper);
                    woyouService.setFontSize(25, posHelper);
                    woyouService.printText("        "+ mariyaj + "             "+betAmount+ " ",posHelper);
                    woyouService.lineWrap(1,posHelper);

                }
            }

            if(!ops3Bet.isEmpty()){
                promo = "Loto 3";
                woyouService.setAlignment(0, posHelper);
                woyouService.printText(promo,posHelper);
                woyouService.lineWrap(1,posHelper);
                for (Bet b:ops3Bet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    woyouService.setAlignment(2, posHelper);
                    woyouService.setFontSize(25, posHelper);
                    woyouService.printText("       "+String.format("%03d",number) + "         "+betAmount + "  ",posHelper);
                    woyouService.lineWrap(1,posHelper);

                }
            }

            if(!ops4Bet.isEmpty()){
                promo = "Loto 4";
                woyouService.setAlignment(0, posHelper);
                woyouService.printText(promo,posHelper);
                woyouService.lineWrap(1,posHelper);
                for (Bet b:ops4Bet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    woyouService.setAlignment(2, posHelper);
                    woyouService.setFontSize(25, posHelper);
                    woyouService.printText("       "+String.format("%04d",number)+ "      " + b.getGameOption() +"     "+ betAmount + "  ",posHelper);
                    woyouService.lineWrap(1,posHelper);

                }
            }

            if(!ops5Bet.isEmpty()){
                promo = "Loto 5";
                woyouService.setAlignment(0, posHelper);
                woyouService.printText(promo,posHelper);
                woyouService.lineWrap(1,posHelper);
                for (Bet b:ops5Bet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    woyouService.setAlignment(2, posHelper);
                    woyouService.setFontSize(25, posHelper);
                    woyouService.printText("        "+String.format("%05d",number)+ "      " + b.getGameOption() +"      "+ betAmount + "  ",posHelper);
                    woyouService.lineWrap(1,posHelper);

                }

            }


//            -------------  Addition Of Promo

            JSONArray promos = ticket.getJSONArray("Promotion");
            // Promotion blocks follow the same rule as in printTicketIpos: the entry name, then
            // the promotions bets whose promotion id equals promoId.
            if(promos.length()>0) {
                for (int i = 0; i < promos.length(); i++) {
                    JSONObject data = promos.getJSONObject(i);
                    promo = data.getString("promotion");
                    woyouService.setAlignment(0, posHelper);
                    woyouService.printText(promo,posHelper);
                    woyouService.lineWrap(1,posHelper);
                    promoId = data.getInt("promoId");

                    for (Bet b: promotions) {
                        if (b.getPromotionId() == promoId) {
                            if (b.getGameId() == 1) {
                                number = b.getNumber();
                                betAmount = b.getBet();
                                woyouService.setAlignment(2, posHelper);
                                woyouService.setFontSize(25, posHelper);
                                woyouService.printText("        " + String.format("%02d", number) + "                " + betAmount + " ", posHelper);
                                woyouService.lineWrap(1, posHelper);
                            }

                            if (b.getGameId() == 2) {
                                number = b.getNumber();
                                betAmount = b.getBet();
                                String mariyaj = String.format("%04d", number);
                                String firstBoule = mariyaj.substring(0, 2);
                                String secondBoule = mariyaj.substring(2);
                                mariyaj = firstBoule + "x" + secondBoule;
                                woyouService.setAlignment(2, posHelper);
                                woyouService.setFontSize(25, posHelper);
                                woyouService.printText("        " + mariyaj + "             " + betAmount + " ", posHelper);
                                woyouService.lineWrap(1, posHelper);

                            }

                            if (b.getGameId() == 3) {
                                number = b.getNumber();
                                betAmount = b.getBet();
                                woyouService.setAlignment(2, posHelper);
                                woyouService.setFontSize(25, posHelper);
                                woyouService.printText("        " + String.format("%03d", number) + "           " + betAmount + "  ", posHelper);
                                woyouService.lineWrap(1, posHelper);
                            }

                            if (b.getGameId() == 4) {
                                number = b.getNumber();
                                betAmount = b.getBet();
                                woyouService.setAlignment(2, posHelper);
                                woyouService.setFontSize(25, posHelper);
                                woyouService.printText("        " + String.format("%04d", number) + "      " + b.getGameOption() + "      " + betAmount + "  ", posHelper);
                                woyouService.lineWrap(1, posHelper);
                            }

                            if (b.getGameId() == 5) {
                                number = b.getNumber();
                                betAmount = b.getBet();
                                woyouService.setAlignment(2, posHelper);
                                woyouService.setFontSize(25, posHelper);
                                woyouService.printText("        " + String.format("%05d", number) + "      " + b.getGameOption() + "      " + betAmount + "  ", posHelper);
                                woyouService.lineWrap(1, posHelper);
                            }
                        }
                    }

                }
            }


            woyouService.setAlignment(1, posHelper);
            woyouService.setFontSize(30, posHelper);
            woyouService.printText("========================",posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.setAlignment(2, posHelper);
            woyouService.setFontSize(30, posHelper);
            // The total is the ticket's "miz" string, printed right after the closing rule at font
            // size 30.
            woyouService.printText("Total:        "+ticket.getString("miz")+ " HTG",posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.setAlignment(1, posHelper);
            woyouService.setFontSize(20, posHelper);
            woyouService.printText("----- "+ticket.getString("ticket_number")+" -----",posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(shopInfo.getMessage(),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.setFontSize(18, posHelper);
            woyouService.printText("''"+shopInfo.getSlogan()+"''",posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Tel : "+shopInfo.getTelephone(),posHelper);
            woyouService.lineWrap(5,posHelper);
            // commitPrint runs last, after every text and wrap call has been issued. An exception
            // before it skips the commit and returns false.
            woyouService.commitPrint();
            return true;
    }catch(Exception e){
            return false;
}

        }


    /**
     * Prints a full sales report on the woyou service: header, date range, per-draw blocks from
     * "Rapports" and grand totals. Only JSONException and RemoteException are caught, so a
     * NullPointerException from an unset woyouService reaches the caller.
     */
    public void printReportPosSimple(JSONObject data) {

        try {

            // ==== Loading logo header bitmap
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logo = BitmapFactory.decodeStream(logoStream);


            org.json.JSONArray rapports = data.getJSONArray("Rapports");
            int totalTickets = data.getInt("Grandtotal");
            int totalGenyen = data.getInt("GTotalTicketG");
            int totalAnile = data.getInt("GTotalTicketCanceled");
            int grandV = data.getInt("GrandTotalV");
            int grandP = data.getInt("GrandTotalP");
            String soti = data.getString("DateDebut");
            String pou = data.getString("DateFin");
            String dateRap = data.getString("DateRapport");


            ArrayList<ReportRow> rows = new ArrayList<ReportRow>();

            for (int i = 0; i < rapports.length(); i++) {
                JSONObject r = rapports.getJSONObject(i);
                ReportRow row = new ReportRow(
                        r.getString("tirage"),
                        r.getString("nbr_ticket"),
                        r.getString("nbr_tck_gagnant"),
                        r.getString("total_v"),
                        r.getString("total_p"),
                        r.getString("balans")

                );

                rows.add(row);
            }

            // ======== loading the personal informations ====== //
            loadLoginInfo();

            // ======== compose ticket before calling to the printing service
            woyouService.setAlignment(1,posHelper);
            woyouService.printBitmap(logo,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.setFontSize(25, posHelper);
            woyouService.printText(shopInfo.getName(),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(shopInfo.getAddress(),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(shopInfo.getTelephone(),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(bankInfo.getString("name"),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("====== Rapò ======",posHelper);
            woyouService.lineWrap(2,posHelper);
            woyouService.setAlignment(0, posHelper);
            woyouService.printText("Soti : "+soti,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Pou : "+pou,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Dat Rapò : "+dateRap,posHelper);
            woyouService.lineWrap(2,posHelper);


            woyouService.setAlignment(0, posHelper);
            // Every draw block is left-aligned and ends with a two-line wrap. An empty Rapports
            // array leaves only the grand totals.
            if (!rows.isEmpty()) {

                for (ReportRow r : rows) {
                    woyouService.printText("Tiraj : "+r.getTirage(),posHelper);
                    woyouService.lineWrap(1,posHelper);
                    woyouService.printText("Tikè : "+r.getTicketCount(),posHelper);
                    woyouService.lineWrap(1,posHelper);
                    woyouService.printText("Tikè Genyen : "+r.getWinningTicketCount(),posHelper);
                    woyouService.lineWrap(1,posHelper);
                    woyouService.printText("Total Vant : "+ r.getTotalSales()+"HTG",posHelper);
                    woyouService.lineWrap(1,posHelper);
                    woyouService.printText("Total Pèt : "+r.getTotalLoss()+"HTG",posHelper);
                    woyouService.lineWrap(1,posHelper);
                    woyouService.printText("Balans : "+r.getBalance()+"HTG",posHelper);
                    woyouService.lineWrap(2,posHelper);
                }

            }
            woyouService.setAlignment(1, posHelper);
            woyouService.printText("====== Gran Total ======",posHelper);
            woyouService.lineWrap(2,posHelper);
           woyouService.setAlignment(0, posHelper);
            woyouService.printText("Total Tikè : "+totalTickets,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Total Tikè Genyen : "+totalGenyen,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Total Tikè Anile : "+totalAnile,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Total Vant : "+grandV+" HTG",posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Total Pèt : "+grandP+" HTG",posHelper);
            woyouService.lineWrap(1,posHelper);
            // Balans is GrandTotalV minus GrandTotalP, computed locally, for example 3000 minus
            // 500 gives 2500.
            woyouService.printText("Balans : "+(grandV - grandP)+" HTG",posHelper);
            woyouService.lineWrap(5,posHelper);
            woyouService.commitPrint();



        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }

    /**
     * Same as printReportPosSimple without the per-draw blocks. The Rapports rows must still
     * parse, because they are read before printing starts.
     */
    public void printReportPos(JSONObject data) {

        try {

            // ==== Loading logo header bitmap
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logo = BitmapFactory.decodeStream(logoStream);


            org.json.JSONArray rapports = data.getJSONArray("Rapports");
            int totalTickets = data.getInt("Grandtotal");
            int totalGenyen = data.getInt("GTotalTicketG");
            int totalAnile = data.getInt("GTotalTicketCanceled");
            int grandV = data.getInt("GrandTotalV");
            int grandP = data.getInt("GrandTotalP");
            String soti = data.getString("DateDebut");
            String pou = data.getString("DateFin");
            String dateRap = data.getString("DateRapport");


            ArrayList<ReportRow> rows = new ArrayList<ReportRow>();

            for (int i = 0; i < rapports.length(); i++) {
                JSONObject r = rapports.getJSONObject(i);
                ReportRow row = new ReportRow(
                        r.getString("tirage"),
                        r.getString("nbr_ticket"),
                        r.getString("nbr_tck_gagnant"),
                        r.getString("total_v"),
                        r.getString("total_p"),
                        r.getString("balans")

                );

                rows.add(row);
            }

            // ======== loading the personal informations ====== //
            loadLoginInfo();

            // ======== compose ticket before calling to the printing service
            woyouService.setAlignment(1,posHelper);
            woyouService.printBitmap(logo,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.setFontSize(25, posHelper);
            woyouService.printText(shopInfo.name,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(shopInfo.address,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(shopInfo.telephone,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(bankInfo.getString("name"),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("====== Rapò ======",posHelper);
            woyouService.lineWrap(2,posHelper);
            woyouService.setAlignment(0, posHelper);
            woyouService.printText("Soti : "+soti,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Pou : "+pou,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Dat Rapò : "+dateRap,posHelper);
            woyouService.lineWrap(2,posHelper);


            woyouService.setAlignment(1, posHelper);
            woyouService.printText("====== Gran Total ======",posHelper);
            woyouService.lineWrap(2,posHelper);
            woyouService.setAlignment(0, posHelper);
            woyouService.printText("Total Tikè : "+totalTickets,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Total Tikè Genyen : "+totalGenyen,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Total Tikè Anile : "+totalAnile,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Total Vant : "+grandV+" HTG",posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Total Pèt : "+grandP+" HTG",posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Balans : "+(grandV - grandP)+" HTG",posHelper);
            woyouService.lineWrap(5,posHelper);
            woyouService.commitPrint();



        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }


    /**
     * Runs two threads. One starts the thermal printer and the other composes and prints the
     * ticket once the first has finished.
     */
    public void printTicketAsync(ArrayList<Bet> bets, String selectedTirage, JSONObject ticket, ArrayList<Bet> promotions) {



        // The first thread only starts the thermal printer. A PrinterException is logged, and the
        // compose thread proceeds anyway once this thread ends.
        final Thread printerStart = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    printer.start(0);
                } catch (PrinterException e) {
                    e.printStackTrace();
                }
            }
        });
        printerStart.start();

        new   Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // join makes the compose thread wait until start(0) has returned or failed, so
                    // no command reaches the printer before its start call.
                    printerStart.join();
                    int promoId;
                    String promo;
                    int number;
                    int betAmount;
                    Integer idPromo;
                    logoStream = getResources().openRawResource(R.raw.imgfich);
                    logo = BitmapFactory.decodeStream(logoStream);
                    ArrayList<Bet> allBets = new ArrayList<>();
                    ArrayList<Bet> boulesBet = new ArrayList<>();
                    ArrayList<Bet> mariyajBet = new ArrayList<>();
                    ArrayList<Bet> ops3Bet = new ArrayList<>();
                    ArrayList<Bet> ops4Bet = new ArrayList<>();
                    ArrayList<Bet> ops5Bet = new ArrayList<>();


                    // The bets come from the ticket's Boules array, not from the bets argument,
                    // and the promotion bets from the promotions list, which the caller filled
                    // from the same Boules; neither of the caller's lists is changed.
                    JSONArray boules = ticket.getJSONArray("Boules");

                    // Each Boules entry must carry game_id, number, gameoption, bet and
                    // promotion_id as integers, or getInt throws and the whole ticket is
                    // abandoned.
                    for(int i = 0; i<boules.length(); i++ ){
                        JSONObject data = boules.getJSONObject(i);

                        int gameId = data.getInt("game_id");
                        int gNumber = data.getInt("number");
                        int gameOption = data.getInt("gameoption");
                        int gameBet = data.getInt("bet");
                        idPromo = data.getInt("promotion_id");

                        // A promotion_id of 0 marks a regular bet. Any other id marks a bet that
                        // belongs to a promotion block, printed from promotions below.
                        if(idPromo==0){

                            // A Bet is built from the JSON values, and its stake is added to
                            // totalBet from this worker thread. The same field is also updated by
                            // print methods on other threads.
                            Bet bet = new Bet(gameId, gNumber,gameOption, gameBet, idPromo);
                            totalBet+=gameBet;

                            if(gameId == 1){
                                allBets.add(bet);
                                boulesBet.add(bet);
                            }

                            if(gameId==2){
                                mariyajBet.add(bet);
                            }

                            if(gameId==3){
                                ops3Bet.add(bet);
                            }

                            if(gameId == 4){
                                ops4Bet.add(bet);
                            }

                            if(gameId==5){
                                ops5Bet.add(bet);
                            }
                        }
                    }

                    for(Bet b:ops3Bet){
                        allBets.add(b);
                    }

                    for(Bet b:mariyajBet){
                        allBets.add(b);
                    }

                    for(Bet b:ops4Bet){
                        allBets.add(b);
                    }
                    for (Bet b:ops5Bet){
                        allBets.add(b);
                    }


                    // ======== loading the personal informations ====== //
                    refreshLogin(App.this);

                    // ======== compose ticket before calling to the printing service

                    getPrinter(App.this).setDensity(7);
                    getPrinter(App.this).setLeftIndent(0);
                    getPrinter(App.this).setAlignment(1);
                    getPrinter(App.this).setBold(true);
                    // The logo is enlarged by 80 pixels in width and 50 in height before printing.
                    // scaleBitmap recycles the decoded logo, so the logo field holds a recycled
                    // bitmap after this line.
                    getPrinter(App.this).printLogo(scaleBitmap(logo, logo.getWidth()+80, logo.getHeight()+50),true);
                    getPrinter(App.this).setAlignment(1);
                    getPrinter(App.this).feedPaper(1);
                    getPrinter(App.this).setTextSize(1);
                    getPrinter(App.this).setTextSize(30);
                    // The first header line is the app_name string resource, not shopInfo's name.
                    // The address, telephone and other lines follow from shopInfo and the ticket.
                    getPrinter(App.this).addString(getString(R.string.app_name));
                    getPrinter(App.this).setBold(false);
                    getPrinter(App.this).setTextSize(25);
                    getPrinter(App.this).addString(shopInfo.getAddress());
                    getPrinter(App.this).addString(shopInfo.getTelephone());
                    getPrinter(App.this).addString(bankInfo.getString("name"));
                    getPrinter(App.this).addString(selectedTirage);
                    getPrinter(App.this).addString("TNo: " + ticket.getString("ticket_number"));
                    getPrinter(App.this).addString("SEQ: " + String.format("%03d", ticket.getInt("sequence")));
                    getPrinter(App.this).addString(ticket.getString("date"));
                    getPrinter(App.this).setAlignment(1);
                    getPrinter(App.this).setBold(true);
                    getPrinter(App.this).setTextSize(25);
                    getPrinter(App.this).addString("--------------------");
                    getPrinter(App.this).setAlignment(0);
                    getPrinter(App.this).setTextSize(25);
                    getPrinter(App.this).addString("Jwet     Boul     Ops     Miz");
                    getPrinter(App.this).setBold(false);



                    if(!boulesBet.isEmpty()){
                        promo = "Bolèt";
                        getPrinter(App.this).setAlignment(0);
                        getPrinter(App.this).addString(promo);
                        for (Bet b:boulesBet){
                            number = b.getNumber();
                            betAmount = b.getBet();
                            getPrinter(App.this).setAlignment(2);
                            getPrinter(App.this).setTextSize(25);
                            getPrinter(App.this).addString(String.format("%02d",number)+ "                         "+betAmount+ "  ");

                        }
                    }


                    if(!mariyajBet.isEmpty()){
                        promo = "Mariyaj";
                        getPrinter(App.this).setAlignment(0);
                        getPrinter(App.this).addString(promo);
                        for (Bet b:mariyajBet){
                            number = b.getNumber();
                            betAmount = b.getBet();
                            String mariyaj = String.format("%04d",number);
                            String firstBoule = mariyaj.substring(0,2);
                            String secondBoule = mariyaj.substring(2);
                            mariyaj = firstBoule +"x"+ secondBoule;
                            getPrinter(App.this).setAlignment(2);
                            getPrinter(App.this).setTextSize(25);
                            getPrinter(App.this).addString(mariyaj+"                        " +betAmount+"  ");

                        }
                    }

                    if(!ops3Bet.isEmpty()){
                        promo = "Loto 3";
                        getPrinter(App.this).setAlignment(0);
                        getPrinter(App.this).addString(promo);
                        for (Bet b:ops3Bet){
                            number = b.getNumber();
                            betAmount = b.getBet();
                            getPrinter(App.this).setAlignment(2);
                            getPrinter(App.this).setTextSize(25);
                            getPrinter(App.this).addString(String.format("%03d",number)+"                           "+betAmount+"    ");

                        }
                    }

                    if(!ops4Bet.isEmpty()){
                        promo = "Loto 4";
                        getPrinter(App.this).setAlignment(0);
                        getPrinter(App.this).addString(promo);
                        for (Bet b:ops4Bet){
                            number = b.getNumber();
                            betAmount = b.getBet();
                            getPrinter(App.this).setAlignment(2);
                            getPrinter(App.this).setTextSize(25);
                            getPrinter(App.this).addString(String.format("%04d",number)+ "              " + b.getGameOption() +"            "+ betAmount + "  ");


                        }
                    }

                    if(!ops5Bet.isEmpty()){
                        promo = "Loto 5";
                        getPrinter(App.this).setAlignment(0);
                        getPrinter(App.this).addString(promo);
                        for (Bet b:ops5Bet){
                            number = b.getNumber();
                            betAmount = b.getBet();
                            getPrinter(App.this).setAlignment(2);
                            getPrinter(App.this).setTextSize(25);
                            getPrinter(App.this).addString(String.format("%05d",number)+ "              " + b.getGameOption() +"            "+ betAmount + "  ");

                        }

                    }

//            -------------  Addition Of Promo

                    JSONArray promos = ticket.getJSONArray("Promotion");
                    // Promotion names are padded with trailing spaces. Their bets are matched
                    // against promotions by promoId, with the same per-game formats as the regular
                    // blocks.
                    if(promos.length()>0) {
                        for (int i = 0; i < promos.length(); i++) {
                            JSONObject data = promos.getJSONObject(i);
                            promo = data.getString("promotion");
                            getPrinter(App.this).setAlignment(0);
                            getPrinter(App.this).addString(promo+"                          ");
                            promoId = data.getInt("promoId");


                            for (Bet b: promotions   ) {
                                if (b.getPromotionId() == promoId) {
                                    if(b.getGameId()==1){
                                        number = b.getNumber();
                                        betAmount = b.getBet();
                                        getPrinter(App.this).setAlignment(2);
                                        getPrinter(App.this).setTextSize(25);
                                        getPrinter(App.this).addString(String.format("%02d",number)+ "                          "+betAmount+ "    ");
                                    }

                                    if(b.getGameId()==2){
                                        number = b.getNumber();
                                        betAmount = b.getBet();
                                        String mariyaj = String.format("%04d",number);
                                        String firstBoule = mariyaj.substring(0,2);
                                        String secondBoule = mariyaj.substring(2);
                                        mariyaj = firstBoule +"x"+ secondBoule;
                                        getPrinter(App.this).setAlignment(2);
                                        getPrinter(App.this).setTextSize(25);
                                        getPrinter(App.this).addString(mariyaj+"                          "+betAmount+ "    ");
                                    }

                                    if(b.getGameId()==3){
                                        number = b.getNumber();
                                        betAmount = b.getBet();
                                        getPrinter(App.this).setAlignment(2);
                                        getPrinter(App.this).setTextSize(25);
                                        getPrinter(App.this).addString(String.format("%03d",number) + "                           "+betAmount + "    ");
                                    }
                                    if(b.getGameId()==4){
                                        number = b.getNumber();
                                        betAmount = b.getBet();
                                        getPrinter(App.this).setAlignment(2);
                                        getPrinter(App.this).setTextSize(25);
                                        getPrinter(App.this).addString(String.format("%04d",number)+ "              " + b.getGameOption() +"              "+ betAmount + "    ");
                                    }
                                    if (b.getGameId()==5){
                                        number = b.getNumber();
                                        betAmount = b.getBet();
                                        getPrinter(App.this).setAlignment(2);
                                        getPrinter(App.this).setTextSize(25);
                                        getPrinter(App.this).addString(String.format("%05d",number)+ "              " + b.getGameOption() +"              "+ betAmount + "    ");
                                    }
                                }
                            }



                        }
                    }


                    getPrinter(App.this).setAlignment(1);
                    getPrinter(App.this).setTextSize(30);
                    getPrinter(App.this).addString("--------------------");
                    getPrinter(App.this).setAlignment(1);
                    getPrinter(App.this).setTextSize(30);
                    getPrinter(App.this).addString("Total:        "+ticket.getString("miz")+ " HTG");
                    getPrinter(App.this).setAlignment(1);
                    getPrinter(App.this).setTextSize(20);
                    getPrinter(App.this).addString("----- "+ticket.getString("ticket_number")+" -----");
                    getPrinter(App.this).addString(shopInfo.getMessage());
                    getPrinter(App.this).setTextSize(18);
                    getPrinter(App.this).addString("''"+shopInfo.getSlogan()+"''");
                    getPrinter(App.this).addString("Tel : "+shopInfo.getTelephone());
                    // The added strings are sent by printString, and then 15 units of paper are
                    // fed. That count is much larger than in the other printers' endings.
                    getPrinter(App.this).printString();

                    getPrinter(App.this).feedPaper(15);
                } catch (PrinterException | JSONException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }


    /*
     * reset the bitmap's size
     */
    public Bitmap scaleBitmap(Bitmap origin , int width , int height){
        // Scales a bitmap to an exact width and height through a Matrix, then recycles the source.
        // A 300 by 100 logo scaled to 380 by 150 uses factors of about 1.27 and 1.5. Callers must
        // not draw origin afterwards.
        int originWidth = origin.getWidth();
        int originHeight = origin.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float)width/originWidth);
        float scaleHeight = ((float)height/originHeight);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBit = Bitmap.createBitmap(origin,0,0,originWidth,originHeight,matrix,true);
        // Recycling frees the source pixels at once. It is why every print method decodes the logo
        // fresh instead of reusing the field.
        origin.recycle();
        return newBit;
    }


    /**
     * Publishes the instance, starts and binds the printer services, requests the draw list and
     * loads saved login and printer data. The ipos and woyou services become usable only later,
     * when their ServiceConnection callbacks fire, not when onCreate returns.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Intent intent = new Intent();
        // The receipt service is both started and bound, so it keeps running independently of this
        // binding. PrinterServiceConnection receives the binder.
        ComponentName cn = new ComponentName("recieptservice.com.recieptservice", "recieptservice.com.recieptservice.service.PrinterService");
        intent.setComponent(cn);
        startService(intent);

        bindService(intent, new PrinterServiceConnection(
                this),
                BIND_AUTO_CREATE
        );


        // instance is assigned before the PrinterService is created and before the login data
        // loads. That order makes getInstance usable from then on, even if the steps below fail.
        instance = this;
        printer = new PrinterService(this);
        // fetchTirages only enqueues the request. The draw lists are filled later on an OkHttp
        // thread, so they may still be empty after onCreate returns.
        fetchTirages();

        try {
            // Both calls share one try block. If the stored login data fails to parse,
            // loadBluetoothPrinterName is skipped, and bluetoothAddress keeps its initial value
            // until a later call.
            loadLoginInfo();
            loadBluetoothPrinterName();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try{
            // permitAll lifts StrictMode's thread checks, so disk and network work such as the
            // Bluetooth connect is not flagged when done on the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                builder.detectFileUriExposure();
            }
            new ImageParser(this);

        }catch(Exception e){}


        // Build.MANUFACTURER selects which AIDL printer service to bind. On other devices neither
        // woyouService nor iposService is ever set.
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.equals(manufacturer, "SUNMI")) {
            //Woyou

            Intent intent1 = new Intent();
            intent1.setPackage("woyou.aidlservice.jiuiv5");
            intent1.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            this.startService(intent1);
            bindService(intent1, woyouConnection, BIND_AUTO_CREATE);

        }
        // This check lower-cases the manufacturer before comparing, so any capitalisation of
        // "alps" matches. The first check compares the exact upper-case string.
        if(TextUtils.equals(manufacturer.toLowerCase(), "alps")){
            //ALPS
            Intent intent2 = new Intent();
            intent2.setPackage("com.iposprinter.iposprinterservice");
            intent2.setAction("com.iposprinter.iposprinterservice.IPosPrintService");
            this.startService(intent2);
            bindService(intent2, iposConnection, BIND_AUTO_CREATE);

        }

        Log.d("MANUFACTURER",manufacturer);

    }

    /**
     * Converts the bound binder into an IposPrinter and stores it in iposService for the ipos
     * print methods.
     */
    public ServiceConnection iposConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // resolve the AIDL interface: local instance if in-process, else a proxy
            IposPrinter printerService;
            if (service == null) {
                printerService = null;
            } else {
                IInterface localInterface = service.queryLocalInterface("com.iposprinter.iposprinterservice.IPosPrinterService");
                // queryLocalInterface returns the service object itself when it runs in this
                // process. Otherwise a Stub.Proxy wraps the binder for cross-process calls.
                printerService = localInterface != null && localInterface instanceof IposPrinter ? (IposPrinter) localInterface : new IposPrinter.Stub.Proxy(service);
            }
            iposService = printerService;
        }

        // The disconnect callback does nothing, so iposService keeps the old proxy, and calls
        // through it fail with RemoteException until a rebind.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Does the same for the woyou service, except that disconnect clears the field.
     */
    public ServiceConnection woyouConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // resolve the AIDL interface: local instance if in-process, else a proxy
            WoyouPrinter printerService;
            if (service == null) {
                printerService = null;
            } else {
                IInterface localInterface = service.queryLocalInterface("woyou.aidlservice.jiuiv5.IWoyouService");
                printerService = localInterface != null && localInterface instanceof WoyouPrinter ? (WoyouPrinter) localInterface : new WoyouPrinter.Stub.Proxy(service);
            }
            woyouService = printerService;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field means the woyou print methods see null after the service
            // disconnects.
            woyouService = null;
        }
    };


    /**
     * Opens an RFCOMM socket to printerDevice and keeps its streams in outputStream and
     * inputStream, after closing the socket and reader thread of the last connect. If
     * printerDevice is null or the connect fails, the exception is logged and the streams keep
     * their previous values. In that case the serial print methods fail on their first write.
     */
    public void connectBluetooth()
    {
        // A single outer try covers every step, so a failure at any point is logged without
        // rethrowing. The fields then keep whatever values they had reached by that point.
        try
        {
            if (serialReader != null) {
                serialReader.interrupt();
                // join blocks until the reader thread ends. The old socket is closed only after
                // nothing reads from it any more.
                serialReader.join();
            }
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
            // Fixed RFCOMM service UUID for the serial link. The insecure variant used below does
            // not require an authenticated link key.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            bluetoothSocket = printerDevice.createInsecureRfcommSocketToServiceRecord(uuid);
            // connect blocks until the link is up or fails. A failure skips setting the streams
            // and starting a reader.
            bluetoothSocket.connect();
            outputStream = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();

            try {
                // new Handler() binds to the calling thread's Looper. On a thread without one it
                // throws, and the inner catch then logs it, leaving the streams set but no reader
                // running.
                final Handler handler = new Handler();

                // this is the ASCII code for a newline character

                final byte delimiter = 10;

                stopped = false;
                bufferPos = 0;
                readBuffer = new byte[1024];
                // The reader receives this App, the newline delimiter and the Handler. It works on
                // the shared stopped, readBuffer and bufferPos fields reset just above.
                serialReader = new Thread(new SerialLineReader(this,delimiter,handler));
                serialReader.start();

            } catch (Exception ex) {
                ex.printStackTrace();
            }



        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the pending draws from the configured server asynchronously and stores the parsed
     * draws in the fields and in the "tirages" preferences. The callbacks run on an OkHttp thread,
     * not the main thread.
     */
    public void fetchTirages()  {

        String url = getString(R.string.api_server) + "tirages/pending";
        OkHttpClient httpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Call call = httpClient.newCall(builder.build());

        Callback callback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A non-successful response leaves both fields and preferences as they were. It
                // only closes the response.
                if(response.isSuccessful()) {

                    // New lists replace the old ones rather than clearing them. A reader still
                    // holding the old list keeps seeing the previous draws.
                    tirageAbbreviations = new ArrayList<>();
                    tirages = new ArrayList<>();

                    // Empty lists are saved before parsing. If the body then fails to parse, the
                    // preferences keep those empty lists, while the fields hold any draws parsed
                    // before the error.
                    SharedPreferences sp = getSharedPreferences("tirages", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();


                    Gson gson = new Gson();

                    String tirageAbr = gson.toJson(tirageAbbreviations);
                    String tirageTab = gson.toJson(tirages);

                    editor.putString("TirageAbregers", tirageAbr);
                    editor.putString("Tirages", tirageTab);
                    editor.apply();



                    // string() reads the whole body into memory. The body can be read only once.
                    String res = response.body().string();

                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        tirageJson = jsonObject.getJSONArray("Tirages");

                        for (int i = 0; i < tirageJson.length(); i++) {
                            JSONObject tirage = tirageJson.getJSONObject(i);
                            tirageAbbreviations.add(tirage.getString("abreviation"));

                            // Every key is required and getInt demands numeric values. A single
                            // incomplete draw aborts the loop, and the draws already added stay in
                            // the fields.
                            Draw draw = new Draw(
                                    tirage.getInt("id"),
                                    tirage.getInt("lottery_id"),
                                    tirage.getString("draw_id"),
                                    tirage.getString("datetirage"),
                                    tirage.getInt("status"),
                                    tirage.getString("ticketqty"),
                                    tirage.getString("totalamount"),
                                    tirage.getString("loseamount"),
                                    tirage.getString("created"),
                                    tirage.getString("modified"),
                                    tirage.getString("label"),
                                    tirage.getString("abreviation"),
                                    tirage.getInt("lotteryId"),
                                    tirage.getInt("tirage_Id"),
                                    tirage.getString("statusTirage")
                            );

                            tirages.add(draw);

                        }

                        // The filled lists are saved under the same keys, replacing the empty ones
                        // written before parsing, and apply writes them to disk asynchronously.
                        sp = getSharedPreferences("tirages", MODE_PRIVATE);
                        editor = sp.edit();

                         tirageAbr = gson.toJson(tirageAbbreviations);
                         tirageTab = gson.toJson(tirages);

                        editor.putString("TirageAbregers", tirageAbr);
                        editor.putString("Tirages", tirageTab);
                        editor.apply();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The response is closed on both success and non-success paths, so its connection
                // can be reused.
                response.close();
            }
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }
        };

        call.enqueue(callback);
    }

    public PosPrinter getPosPrinter(){
        return posPrinter;
    }



    /**
     * Picks the first paired device whose address matches the stored printer address, ignoring
     * case. If none matches, printerDevice keeps its previous value.
     */
    public void findBluetoothPrinter(){
        try
        {
            // The address is reloaded first, so a printer chosen since the last call is used.
            loadBluetoothPrinterName();
            // getDefaultAdapter returns null on a device without Bluetooth. The resulting
            // exception is caught below and printerDevice stays unchanged.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

            if(pairedDevices.size() > 0)
            {
                for (BluetoothDevice pairedDev:pairedDevices)
                {
                    if (pairedDev.getAddress().equalsIgnoreCase(bluetoothAddress))
                    {
                        this.printerDevice = pairedDev;

                        break;
                    }
                }
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds bankInfo, centralInfo and shopInfo from the "login" preferences. Each stored entry
     * wraps its fields in a "nameValuePairs" object that is unwrapped here. A missing or
     * unparsable entry, or a missing key, throws JSONException. In that case the fields assigned
     * before the failure keep their new values and the rest keep their old ones.
     */
    public final void loadLoginInfo() throws JSONException {

        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        String jsonStr = sp.getString("Bank", "");
        JSONObject json = new JSONObject(jsonStr);
        // getJSONObject throws if the stored JSON has no "nameValuePairs" object, so the Bank
        // entry must have been saved in that wrapped form.
        json = json.getJSONObject("nameValuePairs");
        bankInfo = json;


        jsonStr = sp.getString("Central", "");
        json = new JSONObject(jsonStr);
        json = json.getJSONObject("nameValuePairs");
        centralInfo = json;
        // All five Central keys must be present. centralInfo is already replaced before these
        // reads, so on a missing key shopInfo stays stale while centralInfo is new.
        String centralName = centralInfo.getString("nom");
        String centralAdresse = centralInfo.getString("adresse");
        String centralTel = centralInfo.getString("telephone");
        String centralMessage = centralInfo.getString("message");
        String centralSlogan = centralInfo.getString("slogan");

        shopInfo = new ShopInfo(centralName, centralAdresse, centralTel, centralMessage, centralSlogan);
    }


    /**
     * Reads the chosen printer's address. When none has been saved, the default leaves
     * findBluetoothPrinter matching no device.
     */
    public final void loadBluetoothPrinterName(){
        SharedPreferences sp = getSharedPreferences("blthPrinter", MODE_PRIVATE);
        bluetoothAddress = sp.getString("SGL_PRINTER_BLTH", "");
    }

    /**
     * Restores the ticket list saved under "lastTicket". If there is one, it copies the list to
     * "List_key" and opens VenteActivity.
     */
    public void restoreTickets() {
        SharedPreferences sp = getSharedPreferences("list", MODE_PRIVATE);
        // Gson returns null when nothing usable is stored, and in that case only tickets is reset
        // to an empty list.
        tickets = new Gson().fromJson(sp.getString("lastTicket", ""), new TypeToken<ArrayList<Bet>>() {}.getType());
        if (tickets == null) {
            tickets = new ArrayList<>();
        } else {
            // lastTickets gets a new list holding the same Bet objects as tickets, so a change to
            // a Bet is seen through both lists.
            lastTickets = new ArrayList<>();
            for (Bet b : tickets) {
                lastTickets.add(b);
            }
            SharedPreferences.Editor editor = getSharedPreferences("list", MODE_PRIVATE).edit();
            editor.putString("List_key", new Gson().toJson(lastTickets));
            editor.apply();
            // The call is made from the Application context, which has no activity task of its
            // own, so the screen opens in a new task.
            startActivity(new Intent(this, VenteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Prints a ticket through the GoCs path. The enlarged logo goes to saveAndPrintBitmap, and the
     * text lines go through PrinterApi.printTextWithParams with per-line size and style arguments.
     * Grouping and promotion matching follow printTicketIpos.
     */
    public void printTicketAlps(ArrayList<Bet> bets, String selectedTirage, JSONObject ticket, ArrayList<Bet> promotions) {




        // This method decodes a different raw resource for its logo. It does so outside the try
        // block, so a decode failure reaches the caller.
        logoStream = getResources().openRawResource(R.raw.imgfichmp3);
        logo =  BitmapFactory.decodeStream(logoStream);

        int promoId;
        String promo;
        int number;
        int betAmount;
        try {



            ArrayList<Bet> allBets = new ArrayList<>();
            ArrayList<Bet> boulesBet = new ArrayList<>();
            ArrayList<Bet> mariyajBet = new ArrayList<>();
            ArrayList<Bet> ops3Bet = new ArrayList<>();
            ArrayList<Bet> ops4Bet = new ArrayList<>();
            ArrayList<Bet> ops5Bet = new ArrayList<>();

            for (Bet b:bets) {
                int gameId = b.getGameId();
                totalBet+=b.getBet();

                if(gameId == 1){
                    allBets.add(b);
                    boulesBet.add(b);
                }

                if(gameId==2){
                    mariyajBet.add(b);
                }

                if(gameId==3){
                    ops3Bet.add(b);
                }

                if(gameId == 4){
                    ops4Bet.add(b);
                }

                if(gameId==5){
                    ops5Bet.add(b);
                }
            }

            for(Bet b:ops3Bet){
                allBets.add(b);
            }

            for(Bet b:mariyajBet){
                allBets.add(b);
            }

            for(Bet b:ops4Bet){
                allBets.add(b);
            }
            for (Bet b:ops5Bet){
                allBets.add(b);
            }


            // ======== loading the personal informations ====== //
            loadLoginInfo();

            // ======== compose ticket before calling to the printing service

            saveAndPrintBitmap(scaleBitmap(logo,logo.getWidth() + 80, logo.getHeight() + 50), Bitmap.Config.ARGB_8888);
            // The heading is the app_name string resource, as in printTicketAsync, and the address
            // and telephone are sent together as one two-line call.
            PrinterApi.printTextWithParams(getString(R.string.app_name), 25, 0, 2 , 1, true, false);
            String entreprise = shopInfo.getAddress()+"\n"+shopInfo.getTelephone()+"\n";
            PrinterApi.printTextWithParams(entreprise, 25, 0, 2 , 1, false, false);
            PrinterApi.printTextWithParams(bankInfo.getString("name"), 25, 0, 2 , 1, false, false);
            PrinterApi.printTextWithParams(selectedTirage, 25, 0, 2 , 1, false, false);
            PrinterApi.printTextWithParams("TNo: "+ ticket.getString("ticket_number"), 25, 0, 2 , 1, false, false);
            // Unlike the other printers, the sequence is not zero-padded here, so 7 prints as
            // "SEQ: 7" instead of "SEQ: 007".
            PrinterApi.printTextWithParams("SEQ: "+ ticket.getInt("sequence"), 25, 0, 2 , 1, false, false);
            PrinterApi.printTextWithParams(ticket.getString("date"), 25, 0, 2 , 1, false, false);
            PrinterApi.printTextWithParams("--------------------------------", 25, 0, 2 , 0, false, false);
            PrinterApi.printTextWithParams("Jwet     Boul     Ops     Miz", 25, 0, 0 , 0, false, false);

            if(!boulesBet.isEmpty()){

                promo = "Bolèt";
                PrinterApi.printTextWithParams(promo, 25, 0, 0 , 0, false, false);
                for (Bet b:boulesBet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    PrinterApi.printTextWithParams(String.format("%02d",number)+ "               "+betAmount+ " ", 25, 0, 0 , 2, false, false);
                }
            }


            if(!mariyajBet.isEmpty()){
                promo = "Mariyaj";
                PrinterApi.printTextWithParams(promo, 25, 0, 0 , 0, true, false);
                for (Bet b:mariyajBet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    String mariyaj = String.format("%04d",number);
                    String firstBoule = mariyaj.substring(0,2);
                    String secondBoule = mariyaj.substring(2);
                    mariyaj = firstBoule +"x"+ secondBoule;
                    PrinterApi.printTextWithParams(mariyaj+"              " +betAmount+" ", 25, 0, 0 , 2, false, false);
                }
            }

            if(!ops3Bet.isEmpty()){
                promo = "Loto 3";
                PrinterApi.printTextWithParams(promo, 25, 0, 2 , 0, true, false);
                for (Bet b:ops3Bet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    PrinterApi.printTextWithParams(String.format("%03d",number)+"               "+betAmount+ " ", 25, 0, 0 , 2, false, false);

                }
            }

            if(!ops4Bet.isEmpty()){
                promo = "Loto 4";
                PrinterApi.printTextWithParams(promo, 25, 0, 2 , 0, true, false);
                for (Bet b:ops4Bet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    PrinterApi.printTextWithParams(String.format("%04d",number)+ "       " + b.getGameOption() +"      "+ betAmount + " ", 25, 0, 0, 2, false, false);
                }
            }

            if(!ops5Bet.isEmpty()){
                promo = "Loto 5";
                PrinterApi.printTextWithParams(promo, 25, 0, 0 , 0, false, false);
                for (Bet b:ops5Bet){
                    number = b.getNumber();
                    betAmount = b.getBet();
                    PrinterApi.printTextWithParams(String.format("%05d",number)+ "       " + b.getGameOption() +"      "+ betAmount + " ", 25,0, 2, 2, false, false);
                }
                // printEndLine follows only the Loto 5 block, so the other game blocks have no
                // extra line end after their last bet.
                PrinterApi.printEndLine();
            }

//            -------------  Addition Of Promo

            JSONArray promos = ticket.getJSONArray("Promotion");
            if(promos.length()>0) {
                for (int i = 0; i < promos.length(); i++) {
                    JSONObject data = promos.getJSONObject(i);
                    promo = data.getString("promotion");
                    // Each promotion is preceded by an end line, and its name is printed with a
                    // trailing newline before its matching bets.
                    PrinterApi.printEndLine();
                    PrinterApi.printTextWithParams(promo+"                          \n", 25, 0, 0 , 0, false, false);
                    promoId = data.getInt("promoId");
                    for (Bet b: promotions   ) {
                        if (b.getPromotionId() == promoId) {
                           if(b.getGameId()==1){
                               number = b.getNumber();
                               betAmount = b.getBet();
                               PrinterApi.printTextWithParams(String.format("%02d",number)+ "               "+betAmount+ " ", 25, 0, 0 , 2, false, false);
                           }

                           if(b.getGameId()==2){
                               number = b.getNumber();
                               betAmount = b.getBet();
                               String mariyaj = String.format("%04d",number);
                               String firstBoule = mariyaj.substring(0,2);
                               String secondBoule = mariyaj.substring(2);
                               mariyaj = firstBoule +"x"+ secondBoule;
                               PrinterApi.printTextWithParams(mariyaj+"              "+betAmount+ " ", 25, 0, 0 , 2, false, false);
                           }

                           if(b.getGameId()==3){
                               number = b.getNumber();
                               betAmount = b.getBet();
                               PrinterApi.printTextWithParams(String.format("%03d",number) + "               "+betAmount + " ", 25, 0, 0 , 2, false, false);
                           }
                           if(b.getGameId()==4){
                               number = b.getNumber();
                               betAmount = b.getBet();
                               PrinterApi.printTextWithParams(String.format("%04d",number)+ "       " + b.getGameOption() +"      "+ betAmount + " ", 25, 0, 0 , 2, false, false);
                           }
                           if (b.getGameId()==5){
                               number = b.getNumber();
                               betAmount = b.getBet();
                               PrinterApi.printTextWithParams(String.format("%05d",number)+ "       " + b.getGameOption() +"      "+ betAmount + " ", 25, 0, 2 , 2, false, false);
                           }
                        }
                    }



                }
            }


            PrinterApi.printTextWithParams("--------------------------------", 25, 0, 2 , 0, false, false);
            PrinterApi.printTextWithParams("Total:        "+ticket.getString("miz")+ " HTG", 0, 0, 0 , 2, true, false);
            PrinterApi.printEndLine();
            PrinterApi.printTextWithParams("----- "+ticket.getString("ticket_number")+" -----", 25, 0, 2 , 1, false, false);
            PrinterApi.printTextWithParams(shopInfo.getMessage(), 50, 0, 1 , 1, false, false);
            PrinterApi.printEndLine();
            PrinterApi.printTextWithParams("''"+shopInfo.getSlogan()+"''", 50, 0, 1 , 1, false, false);
            PrinterApi.printTextWithParams(shopInfo.getTelephone(), 50, 0, 1 , 1, false, false);
            PrinterApi.printEndLine();
            PrinterApi.printEndLine();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Prints the winning tickets of a report on the woyou printer.
     */
    public void startPrintTicketGenyen(ArrayList<Ticket> tickets, String reportDate) {
        // Supplies the winning-tickets title and delegates to printTicketListPos.
        printTicketListPos("====== Tikè Genyen ======", tickets, reportDate);
    }

    /**
     * Prints the tickets of a date range with their states on the woyou printer.
     */
    public void printInvoice(ArrayList<Ticket> tickets, String reportDate) {
        // Supplies the daily-tickets title and delegates to printTicketListPos.
        printTicketListPos("====== Tikè Jounen ======", tickets, reportDate);
    }

    /**
     * Prints the header, then each ticket's number, sequence, stake, winnings and state, then the
     * total stake and winnings, through the woyou service.
     */
    public void printTicketListPos(String title, ArrayList<Ticket> tickets, String reportDate) {
        // Only JSONException and RemoteException are caught. An unset woyouService therefore
        // throws NullPointerException to the caller.
        try {
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logo = BitmapFactory.decodeStream(logoStream);
            loadLoginInfo();

            woyouService.setAlignment(1,posHelper);
            woyouService.printBitmap(logo,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.setFontSize(25, posHelper);
            woyouService.printText(shopInfo.getName(),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(shopInfo.getAddress(),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(shopInfo.getTelephone(),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(bankInfo.getString("name"),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText(title,posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Dat Rapò : "+reportDate,posHelper);
            woyouService.lineWrap(2,posHelper);
            woyouService.setAlignment(0, posHelper);
            int totalPrice = 0;
            int totalWin = 0;
            // Each ticket prints two lines and its state, and its price and winnings are summed.
            // Prices 50 and 25 with winnings 0 and 500 give Total Miz 75 and Total Genyen 500.
            for (Ticket t : tickets) {
                woyouService.printText("TNo: "+t.ticketNumber+"   SEQ: "+String.format("%03d",t.sequence),posHelper);
                woyouService.lineWrap(1,posHelper);
                woyouService.printText("Miz : "+t.price+" HTG   Genyen : "+t.winAmount+" HTG",posHelper);
                woyouService.lineWrap(1,posHelper);
                woyouService.printText(t.state,posHelper);
                woyouService.lineWrap(2,posHelper);
                totalPrice += t.price;
                totalWin += t.winAmount;
            }
            woyouService.setAlignment(1, posHelper);
            // The ticket count is the list size. An empty list prints zero for all three totals.
            woyouService.printText("Total Tikè : "+tickets.size(),posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Total Miz : "+totalPrice+" HTG",posHelper);
            woyouService.lineWrap(1,posHelper);
            woyouService.printText("Total Genyen : "+totalWin+" HTG",posHelper);
            woyouService.lineWrap(5,posHelper);
            woyouService.commitPrint();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the winning tickets of a report on the Bluetooth printer, as printTicketSerial prints a
     * ticket.
     */
    public void startPrintTicketGenyenBTPrinter(ArrayList<Ticket> tickets, String reportDate) {
        // Prints the winning tickets over Bluetooth: a centered logo and header, then left-aligned
        // ticket lines and totals. Connection failures are logged, and any later exception is
        // caught, so the caller is not told of a failure.
        try {
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logo =  BitmapFactory.decodeStream(logoStream);
            loadLoginInfo();

            try {
                loadBluetoothPrinterName();
                findBluetoothPrinter();
                connectBluetooth();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // No leading space or newline is sent before the alignment command here, unlike the
            // other serial methods.
            outputStream.write(alignCenterCmd);
            outputStream.write("\n".getBytes());
            outputStream.write(PrinterCommands.imagePrefix);
            outputStream.write(bitmapToPrinterBytes(logo));

            String ticketData = "\n";
            ticketData+=centralInfo.getString("nom")+"\n";
            ticketData+=centralInfo.getString("adresse")+"\n";
            ticketData+=centralInfo.getString("telephone")+"\n";
            ticketData+=bankInfo.getString("name")+"\n";
            ticketData+="------ Tikè Genyen ------\n";
            ticketData+="Dat Rapò : "+reportDate+"\n\n";
            outputStream.write(ticketData.getBytes());

            outputStream.write(alignLeftCmd);
            ticketData = "";
            int totalWin = 0;
            // Only winnings are summed in this version. The closing lines show the ticket count
            // and total winnings, followed by paper feed.
            for (Ticket t : tickets) {
                ticketData+="TNo: "+t.ticketNumber+"   SEQ: "+String.format("%03d",t.sequence)+"\n";
                ticketData+="Miz : "+t.price+" HTG   Genyen : "+t.winAmount+" HTG\n\n";
                totalWin += t.winAmount;
            }
            ticketData+="Total Tikè : "+tickets.size()+"\n";
            ticketData+="Total Genyen : "+totalWin+" HTG\n\n\n\n";
            outputStream.write(ticketData.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
