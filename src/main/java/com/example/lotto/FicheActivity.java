/*
 * Shows the pending bets saved on the device, lets the seller remove one bet or all of them, and
 * submits them as a ticket for a chosen draw. onCreate reads the saved bet list, sums its amounts,
 * groups the bets by type for display and printing, and sets up a Bluetooth printer on devices
 * outside a fixed list of names. Pressing print opens a draw chooser, and picking a draw calls
 * submitTicket. submitTicket builds the ticket JSON, posts it on a background thread, then asks
 * the server to save the returned ticket number through OkHttp. Once that save succeeds, the
 * ticket is printed, the stored bet list and pending uid are cleared, and the seller is sent back
 * to VenteActivity.
 */
package com.example.lotto;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import model.Bet;
import model.Draw;
import model.ShopInfo;

import adapter.BetAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.lotto.flow.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen state in public fields. The per-type bet lists are filled once in onCreate and
 * later read by the printing code in submitTicket, so a change made to bets alone only shows up
 * after recreate() rebuilds them.
 */
public class FicheActivity extends AppCompatActivity {

	/**
	 * Id and name of the draw picked in the print dialog. Both stay unset until a tapped name
	 * matches a Draw name, and submitTicket sends tirageId as tirage_id.
	 */
	public int tirageId;
	public String tirageName;
	/**
	 * Logo decoded from a raw resource just before printing on built-in printers; the stream it
	 * was read from is kept in the next field.
	 */
	public Bitmap logoBitmap;
	public InputStream logoStream;
	/**
	 * Header and footer text for the printed ticket, built in submitTicket from the stored Central
	 * session entry.
	 */
	public ShopInfo central;
	// Android UI
	public TextView totalText;
	public Button printButton;
	public Button trashButton;
	public ListView bouletList;
	/**
	 * First bound to allBets in onCreate; the delete and trash handlers rebind it to bets.
	 */
	public BetAdapter bouletAdapter;
	/**
	 * Sum of every saved bet's amount, computed once in onCreate and sent as the ticket price. For
	 * example, bets of 10 and 25 give 35.
	 */
	public int totalPrice = 0;
	/**
	 * Pending ticket uid, read from or written to the uid preferences in submitTicket. It stays
	 * stored there until clearUid empties it.
	 */
	public String ticketUid = null;
	
	// user session
	public JSONObject userJson = null;
	/**
	 * Session records parsed from the login preferences during submitTicket, each taken from its
	 * nameValuePairs member.
	 */
	public JSONObject bankJson = null;
	public JSONObject centralJson = null;

	// tirages
	public ArrayList<String> tirageNames = new ArrayList<>();
	/**
	 * Draws loaded by loadTirages. The chooser lists tirageNames and maps a picked name back to a
	 * Draw here by a case-insensitive name match.
	 */
	public ArrayList<Draw> tirages = new ArrayList<>();
	/**
	 * Stored Bluetooth printer address. An empty value means no printer has been paired through
	 * ConnecterbluetoothActivity.
	 */
	public String printerAddress = "";


	/**
	 * Bets still to be sold, loaded from the List_key preference. After a successful create call
	 * it is refilled with the server's non-promotion bets.
	 */
	public ArrayList<Bet> bets = new ArrayList<>();
	/**
	 * Display list in section order: type 1 first, then types 3, 2, 4 and 5. A row index in
	 * bouletList therefore points into this list, not into bets.
	 */
	public ArrayList<Bet> allBets = new ArrayList<>();
	/**
	 * Per-type groups filled in onCreate from bet.type values 1 to 5. The built-in printer
	 * branches print one section for each group that is not empty.
	 */
	public ArrayList<Bet> boletBets = new ArrayList<>();
	public ArrayList<Bet> loto3Bets = new ArrayList<>();
	public ArrayList<Bet> loto4Bets = new ArrayList<>();
	public ArrayList<Bet> loto5Bets = new ArrayList<>();
	public ArrayList<Bet> marriageBets = new ArrayList<>();
	/**
	 * Bets written to the lastTicket preference after a ticket is printed.
	 */
	public ArrayList<Bet> lastTicketBets = new ArrayList<>();
	/**
	 * Server-returned bets with a non-zero promotion_id, printed under their promotion's name.
	 */
	public ArrayList<Bet> promotionBets = new ArrayList<>();

	/**
	 * Builds the ticket request and runs the create call on a new thread. The progress dialog
	 * shown here is dismissed later by the response branch that ends the flow. It needs tirageId
	 * set and the login preferences filled: a missing User, Bank or Central entry makes the
	 * JSONObject constructor throw JSONException out of this method before anything is sent.
	 */
	public void submitTicket() throws JSONException{
		Toast.makeText(FicheActivity.this,"Tanpri Tann...", Toast.LENGTH_SHORT).show();
		final ProgressDialog progressDialog = new ProgressDialog(FicheActivity.this);
		progressDialog.setTitle("Chajman");
		progressDialog.setMessage("Tanpri Tann...");
		progressDialog.setCancelable(false);
		// Not cancelable, so the seller cannot start a second submission while this one runs.
		progressDialog.show();

		// Gson turns the bet objects into a JSON tree, and org.json then parses that text again to
		// give the array sent as boules.
		JsonElement boules = new GsonBuilder().create().toJsonTree(bets);

		JSONArray game = new JSONArray(boules.toString());

		//get  user_id
		userJson = new JSONObject(getSharedPreferences("login", MODE_PRIVATE).getString("User","")).getJSONObject("nameValuePairs");
		// The id is stored as a string and parsed here; a non-numeric id throws
		// NumberFormatException, which nothing in this method catches.
		int user_id = Integer.parseInt(userJson.getString("id"));

		SharedPreferences session = getSharedPreferences("login", MODE_PRIVATE);

		//get bank
		bankJson = new JSONObject(session.getString("Bank","")).getJSONObject("nameValuePairs");

		//get central
		centralJson = new JSONObject(session.getString("Central","")).getJSONObject("nameValuePairs");
		// Every one of these keys must be present, since getString throws JSONException for a
		// missing key.
		central = new ShopInfo(
				centralJson.getString("nom"),
				centralJson.getString("adresse"),
				centralJson.getString("telephone"),
				centralJson.getString("message"),
				centralJson.getString("slogan")
		);
		int bank_id = Integer.parseInt(bankJson.getString("id"));

		//get timestamp for Uid
		SharedPreferences mPrefs = getSharedPreferences("uid", MODE_PRIVATE);
		// A non-empty uid here means an earlier submission never reached clearUid, so the same uid
		// is sent again instead of a new one.
		ticketUid = mPrefs.getString("UIDz","");
		String mTimeStampRaw = mPrefs.getString("TSTP", "");
		
		// A fresh uid is made only when none is pending. Its numeric tail is a counter kept in
		// TSTP that grows by one for each new uid.
		if(ticketUid.isEmpty()){
			//Get last TSTP
			 if(mTimeStampRaw.isEmpty()){
				 
				//No stored TSTP: use the date of the first tirage as timestamp
				long mTimeStamp = 0L;	
				// The first draw's date, parsed as yyyy-MM-dd into milliseconds, seeds the
				// counter. If tirages is empty or null, or the date does not parse, the exception
				// is caught and the seed stays 0, so the first stamp is 1.
				try {
					SimpleDateFormat mDate = new SimpleDateFormat("yyyy-MM-dd");
					mTimeStamp = mDate.parse(tirages.get(0).date).getTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
				 
				  mTimeStampRaw = String.valueOf(mTimeStamp);
				 
			 }else {
				//Read the stored TSTP
				mTimeStampRaw = getSharedPreferences("uid", MODE_PRIVATE).getString("TSTP","");

			 }
			 //Increment the TSTP by one
			 long nextStamp =  1 + Long.parseLong(mTimeStampRaw) ;
			 // For example, a stored TSTP of 41 becomes 42 and is written back before the uid is
			 // built, so the next fresh uid uses 43.
			 mTimeStampRaw = String.valueOf(nextStamp);
			
			//Store the new TSTP for future use
			SharedPreferences.Editor mEditor  = getSharedPreferences("uid", MODE_PRIVATE).edit();
			mEditor.putString("TSTP", mTimeStampRaw);
			// apply() writes to disk asynchronously, but the in-memory preferences already hold
			// the new value for the next read.
			mEditor.apply();
			
			//Build ticket Uid from user id, bank id and TSTP
			try {
				// With user id 12, bank id 3 and stamp 42 this gives u12B3ts42. If the ids cannot
				// be read, the uid keeps the empty string read above.
				ticketUid = "u"+Integer.parseInt(userJson.getString("id")) + "B"+Integer.parseInt(bankJson.getString("id")) + "ts"+nextStamp;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			//Save ticket Uid, reset after the ticket is saved
			SharedPreferences.Editor mEditor1  = getSharedPreferences("uid", MODE_PRIVATE).edit();
			// Stored so that a retry after a refused or failed save sends this same uid. clearUid
			// resets it once the printed ticket is handled, or when the bets are trashed.
			mEditor1.putString("UIDz", ticketUid);
			mEditor1.apply();	 

		}

		///------------------> Ticket UID Generator End

		//phone identifier (IMEI, ANDROID_ID)
		String deviceIdentifier = "";
		String model = android.os.Build.MODEL;
		TelephonyManager tm;
		// Below Android 10, the telephony device id is used when it is not null; from Android 10
		// on, or when it is null, ANDROID_ID is sent instead. The assignment to tm inside the
		// condition only runs once the version check passes, and getDeviceId needs the phone-state
		// permission at run time.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q
				&& (tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() != null) {
			// Numéro de série (IMEI)
			deviceIdentifier = tm.getDeviceId();

		}else{
			// ANDROID_ID
			deviceIdentifier = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);

		}
		///------------------> phone identifier End

		String ticket_arg;
		// These field names are what the create/ticket call receives. price is the local total and
		// boules is the client's bet array.
		JSONObject bilet = new JSONObject();
		try {
			bilet.put("idm", deviceIdentifier);
			bilet.put("uid",ticketUid);
			bilet.put("system", "MOBILE_POS "+model);
			bilet.put("user_id",user_id);
			bilet.put("tirage_id",tirageId);
			bilet.put("bank_id",bank_id);
			bilet.put("price",totalPrice);
			bilet.put("boules", game);
			ticket_arg = bilet.toString();
		} catch (JSONException e) {
			// If a put fails, the object is still sent with the fields added before the failure.
			e.printStackTrace();
			ticket_arg = bilet.toString();
		}

		final String request_arg = ticket_arg;
		//Create ticket request
		Log.d("REQUEST_RESPONSE", request_arg);

		// api_server is joined directly to the path, so it has to end with a slash for the URL to
		// be well formed.
		final String url = getString(R.string.api_server) + "create/ticket";
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread. responseCode and response are read right after send
				// returns, so this code relies on send finishing the whole exchange before it
				// returns.
				final HttpRequest request = new HttpRequest(FicheActivity.this, url);
				request.setMethod("post");
				request.body = request_arg;
				request.authRequired =true;
				// start request
				request.send();

				// handle the response on the UI thread
				FicheActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each status has its own branch. Every branch except 200 dismisses the
						// progress dialog here; the 200 branch leaves that to the save callback.
						int responseCode = request.responseCode;
						if (responseCode == 200) {
							JSONObject jObj = null;
							try {
								// The body must hold message and a Ticket object with a Boules
								// array; a missing key ends this branch in the JSONException catch
								// below.
								jObj = new JSONObject(request.response.toString());
								String resp = jObj.getString("message");
								final JSONObject ticket = jObj.getJSONObject("Ticket");
								JSONArray boules = ticket.getJSONArray("Boules");
									// bets is replaced by the server's copy of the bets, so the
									// printer helpers get what the server stored. Bets tied to a
									// promotion go to promotionBets instead.
									bets.clear();
								for (int j = 0; j < boules.length(); j++) {
									JSONObject boule = boules.getJSONObject(j);
									int game_id = boule.getInt("game_id");
									int boul = boule.getInt("number");
									int option = boule.getInt("gameoption");
									int miz = boule.getInt("bet");
									Integer promotion_id = boule.getInt("promotion_id");
									// A promotion_id of 0 marks an ordinary bet.
									if(promotion_id == 0){
										bets.add(new Bet(game_id, boul, option, miz, promotion_id));
									}else{
										promotionBets.add(new Bet(game_id, boul, option, miz, promotion_id));
									}

								}

								Toast.makeText(FicheActivity.this, resp, Toast.LENGTH_SHORT).show();
								int bank_id = bankJson.getInt("id");
								//Save ticket
								final String ticket_url = getString(R.string.api_server)+"save/ticket?ticket_number="+ticket.getString("ticket_number");
								final OkHttpClient httpClient = new OkHttpClient();
								Request.Builder requestBuilder = new Request.Builder();
								requestBuilder.url(ticket_url);
								Call call = httpClient.newCall(requestBuilder.build());
								// OkHttp calls onResponse on its own worker thread for any HTTP
								// status, not only success. Printing, saving and navigation all
								// happen there once the save succeeded; a refused or failed save
								// keeps the bets and the uid, so that printing again retries it.
								Callback callback = new Callback() {
									@Override
									public void onResponse(Call call, Response response) {
										// The body is never read, so the response is closed at
										// once; the status code is still available after closing.
										response.close();
										// isSuccessful covers codes 200 to 299. Any other status
										// leaves bets, promotionBets and the pending uid in place
										// and only shows the code.
										if (!response.isSuccessful()) {
											final int code = response.code();
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													progressDialog.dismiss();
													Toast.makeText(FicheActivity.this, "Erè " + code, Toast.LENGTH_SHORT).show();
												}
											});
											return;
										}
										// The printing path is chosen from the device's
										// manufacturer and model strings. Some tests are exact and
										// some ignore case, so a new device name has to match the
										// form its test uses.
										String model = android.os.Build.MODEL;
										String manufacturer = android.os.Build.MANUFACTURER;
										
										//Print ticket
										if(TextUtils.equals(manufacturer,"SUNMI")){
											// This exact manufacturer prints through
											// printTicketPos. Any exception is only logged, so the
											// clean-up further down still runs.
											try {
												App.getInstance().printTicketPos(bets,tirageName,ticket,promotionBets);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}else if(TextUtils.equals(manufacturer,"Mobiwire") || TextUtils.equals(manufacturer,"MOBIIOT")){
											// These two manufacturer names print through
											// printTicketAlps.
											App.getInstance().printTicketAlps(bets,tirageName,ticket,promotionBets);
										}else if(TextUtils.equals(manufacturer.toLowerCase(),"alps") || model.equalsIgnoreCase("alps POSH5-OS01") || model.equalsIgnoreCase("alpsll 5501L")
												|| model.equalsIgnoreCase("TPS390") || model.equalsIgnoreCase("TPS320") || model.equalsIgnoreCase("TPS520")
												|| model.equalsIgnoreCase("TPS570") || model.equalsIgnoreCase("TPS900") || model.equalsIgnoreCase("TPS900B")
										        || TextUtils.equals(manufacturer.toLowerCase(),"unknow") || model.equalsIgnoreCase("POSC-OS01") ){
											// This branch matches a lowercased manufacturer or one
											// of several model names compared without case. It
											// calls two App printing helpers and then also prints
											// the full layout itself through getPosPrinter.
											try {
												App.getInstance().printTicketIpos(bets,tirageName,ticket,promotionBets);
												App.getInstance().printTicketAsync(bets,tirageName,ticket,promotionBets);
												
												// The logo is read from a raw resource and printed
												// before the text header.
												logoStream = getResources().openRawResource(R.raw.imgfich);
												logoBitmap = BitmapFactory.decodeStream(logoStream);
												App.getInstance().getPosPrinter().setAlignment(1);
												App.getInstance().getPosPrinter().printBitmap(logoBitmap);
												App.getInstance().getPosPrinter().lineFeed(2);
												App.getInstance().getPosPrinter().setAlignment(1);
												App.getInstance().getPosPrinter().printText(getString(R.string.app_name));
												App.getInstance().getPosPrinter().lineFeed(2);
												App.getInstance().getPosPrinter().printText(central.getName()+"\n"+ central.getSlogan()+"\n");
												App.getInstance().getPosPrinter().printText(bankJson.getString("name")+"\n");
												App.getInstance().getPosPrinter().printText(tirageName+"\n");
												App.getInstance().getPosPrinter().printText("TNo: "+ ticket.getString("ticket_number")+"\n");
												// sequence is read with getInt, so a non-numeric
												// value throws and sends the rest of the printout
												// into the catch below.
												App.getInstance().getPosPrinter().printText(("SEQ: "+ ticket.getInt("sequence")+"\n"));
												App.getInstance().getPosPrinter().printText("Dat "+ ticket.getString("date")+"\n");
												App.getInstance().getPosPrinter().printText("--------------------------------\n");
												App.getInstance().getPosPrinter().printText("Jwet     Boul     Opsyon     Miz\n");
												// A section prints only when its group is not empty.
												// The groups come from the bets read in onCreate,
												// not from the server's Boules list.
												if(!boletBets.isEmpty()) {
													App.getInstance().getPosPrinter().setAlignment(0);
													App.getInstance().getPosPrinter().printText("Bolèt\n");
													App.getInstance().getPosPrinter().setAlignment(2);
													for (Bet bet : boletBets) {
														// Type 1 numbers are zero-padded to two digits, so 7
														// prints as 07.
														App.getInstance().getPosPrinter().printText(String.format("%02d", bet.getNumber()) + "               " + bet.getAmount() + " \n");
													}
												}
												if(!marriageBets.isEmpty()) {
													App.getInstance().getPosPrinter().setAlignment(0);
													App.getInstance().getPosPrinter().printText("Mariyaj\n");
													App.getInstance().getPosPrinter().setAlignment(2);
													for (Bet bet : marriageBets) {
														// A marriage number is padded to four digits and
														// split in the middle: 512 becomes 0512 and prints
														// as 05x12.
														String marriageNumber = String.format("%04d", bet.getNumber());
														String mariage = marriageNumber.substring(0, 2) + "x" + marriageNumber.substring(2);
														App.getInstance().getPosPrinter().printText(mariage + "              " + bet.getAmount() + " \n");

													}
												}
												if(!loto3Bets.isEmpty()) {
													App.getInstance().getPosPrinter().setAlignment(0);
													App.getInstance().getPosPrinter().printText("Loto 3\n");
													App.getInstance().getPosPrinter().setAlignment(2);
													for (Bet bet : loto3Bets) {
														// Loto 3 pads to three digits, so 45 prints as 045.
														App.getInstance().getPosPrinter().printText(String.format("%03d", bet.getNumber()) + "               " + bet.getAmount() + " \n");
													}
												}
												if(!loto4Bets.isEmpty()) {
													App.getInstance().getPosPrinter().setAlignment(0);
													App.getInstance().getPosPrinter().printText("Loto 4\n");
													App.getInstance().getPosPrinter().setAlignment(2);
													for (Bet bet : loto4Bets) {
														// Loto 4 and Loto 5 rows also print the bet option
														// between the number and the amount. For example,
														// 1234 with option 2 and amount 10 prints 1234, 2
														// and 10 separated by spaces.
														App.getInstance().getPosPrinter().printText(String.format("%04d", bet.getNumber()) + "       " + bet.getOption() + "      " + bet.getAmount() + " \n");
													}
												}
												if(!loto5Bets.isEmpty()) {
													App.getInstance().getPosPrinter().setAlignment(0);
													App.getInstance().getPosPrinter().printText("Loto 5\n");
													App.getInstance().getPosPrinter().setAlignment(2);
													for (Bet bet : loto5Bets) {
														App.getInstance().getPosPrinter().printText(String.format("%05d", bet.getNumber()) + "       " + bet.getOption() + "      " + bet.getAmount() + " \n");
													}
												}

												// The ticket must contain a Promotion array. Each
												// entry gives a promotion name and a promoId, and
												// the lines under it are the promotionBets with that
												// id.
												JSONArray tickPromotion = ticket.getJSONArray("Promotion");
												if(tickPromotion.length()>0){
													for (int i = 0;i<tickPromotion.length();i++){
														JSONObject proObj = tickPromotion.getJSONObject(i);
														String proName = proObj.getString("promotion");
														App.getInstance().getPosPrinter().setAlignment(0);
														App.getInstance().getPosPrinter().printText(proName+"\n");
														int proId = proObj.getInt("promoId");
														for (Bet bet : promotionBets) {
															if(bet.getPromotionId() == proId) {
																// Game ids 1 to 5 use the same formats as the type
																// sections above; a promotion bet with any other
																// game id prints nothing.
																if (bet.getGameId() == 1) {
																	App.getInstance().getPosPrinter().printText(String.format("%02d", bet.getNumber()) + "               " + bet.getAmount() + " \n");
																}
																if (bet.getGameId() == 2) {
																	String marriageNumber = String.format("%04d", bet.getNumber());
																	String mariage = marriageNumber.substring(0, 2) + "x" + marriageNumber.substring(2);
																	App.getInstance().getPosPrinter().printText(mariage + "              " + bet.getAmount() + " \n");

																}

																if (bet.getGameId() == 3) {
																	App.getInstance().getPosPrinter().printText(String.format("%03d", bet.getNumber()) + "               " + bet.getAmount() + " \n");
																}

																if (bet.getGameId() == 4) {
																	App.getInstance().getPosPrinter().printText(String.format("%04d", bet.getNumber()) + "       " + bet.getOption() + "      " + bet.getAmount() + " \n");
																}

																if (bet.getGameId() == 5) {
																	App.getInstance().getPosPrinter().printText(String.format("%05d", bet.getNumber()) + "       " + bet.getOption() + "      " + bet.getAmount() + " \n");
																}
															}

														}
													}
												}

												App.getInstance().getPosPrinter().printText("--------------------------------\n");
												App.getInstance().getPosPrinter().setAlignment(2);
												// The printed total is the server's miz value, not
												// the local totalPrice.
												App.getInstance().getPosPrinter().printText("Total:        "+ticket.getString("miz")+" HTG\n");
												App.getInstance().getPosPrinter().lineFeed(1);
												App.getInstance().getPosPrinter().setAlignment(1);
												App.getInstance().getPosPrinter().printText("----- "+ ticket.getString("ticket_number")+" -----\n");
												App.getInstance().getPosPrinter().printText(central.getAddress()+"\n");
												App.getInstance().getPosPrinter().printText("''"+central.getMessage()+"''\n");
												App.getInstance().getPosPrinter().printText(central.getSlogan()+"\n");
												App.getInstance().getPosPrinter().lineFeed(2);
												App.getInstance().getPosPrinter().lineFeed(2);
												
												
											} catch (RemoteException e) {
												// RemoteException is caught apart from other
												// exceptions, but both are only logged, so a
												// printing error still lets the bets and uid be
												// cleared below.
												e.printStackTrace();
											}catch (Exception e){
												e.printStackTrace();
											}
											
										}else if(model.equalsIgnoreCase("POSC-OS01") || model.equalsIgnoreCase("POS-OS01")){
									
											// Prints the same layout as the branch above without
											// calling the App helpers; the only difference is two
											// line feeds after the total instead of one.
											try {
												logoStream = getResources().openRawResource(R.raw.imgfich);
												logoBitmap = BitmapFactory.decodeStream(logoStream);
												App.getInstance().getPosPrinter().setAlignment(1);
												App.getInstance().getPosPrinter().printBitmap(logoBitmap);
												App.getInstance().getPosPrinter().lineFeed(2);
												App.getInstance().getPosPrinter().setAlignment(1);
												App.getInstance().getPosPrinter().printText(getString(R.string.app_name));
												App.getInstance().getPosPrinter().lineFeed(2);
												App.getInstance().getPosPrinter().printText(central.getName()+"\n"+ central.getSlogan()+"\n");
												App.getInstance().getPosPrinter().printText(bankJson.getString("name")+"\n");
												App.getInstance().getPosPrinter().printText(tirageName+"\n");
												App.getInstance().getPosPrinter().printText("TNo: "+ ticket.getString("ticket_number")+"\n");
												App.getInstance().getPosPrinter().printText(("SEQ: "+ ticket.getInt("sequence")+"\n"));
												App.getInstance().getPosPrinter().printText("Dat "+ ticket.getString("date")+"\n");
												App.getInstance().getPosPrinter().printText("--------------------------------\n");
												App.getInstance().getPosPrinter().printText("Jwet     Boul     Opsyon     Miz\n");
												if(!boletBets.isEmpty()) {
													App.getInstance().getPosPrinter().setAlignment(0);
													App.getInstance().getPosPrinter().printText("Bolèt\n");
													App.getInstance().getPosPrinter().setAlignment(2);
													for (Bet bet : boletBets) {
														App.getInstance().getPosPrinter().printText(String.format("%02d", bet.getNumber()) + "               " + bet.getAmount() + " \n");
													}
												}
												if(!marriageBets.isEmpty()) {
													App.getInstance().getPosPrinter().setAlignment(0);
													App.getInstance().getPosPrinter().printText("Mariyaj\n");
													App.getInstance().getPosPrinter().setAlignment(2);
													for (Bet bet : marriageBets) {
														String marriageNumber = String.format("%04d", bet.getNumber());
														String mariage = marriageNumber.substring(0, 2) + "x" + marriageNumber.substring(2);
														App.getInstance().getPosPrinter().printText(mariage + "              " + bet.getAmount() + " \n");

													}
												}
												if(!loto3Bets.isEmpty()) {
													App.getInstance().getPosPrinter().setAlignment(0);
													App.getInstance().getPosPrinter().printText("Loto 3\n");
													App.getInstance().getPosPrinter().setAlignment(2);
													for (Bet bet : loto3Bets) {
														App.getInstance().getPosPrinter().printText(String.format("%03d", bet.getNumber()) + "               " + bet.getAmount() + " \n");
													}
												}
												if(!loto4Bets.isEmpty()) {
													App.getInstance().getPosPrinter().setAlignment(0);
													App.getInstance().getPosPrinter().printText("Loto 4\n");
													App.getInstance().getPosPrinter().setAlignment(2);
													for (Bet bet : loto4Bets) {
														App.getInstance().getPosPrinter().printText(String.format("%04d", bet.getNumber()) + "       " + bet.getOption() + "      " + bet.getAmount() + " \n");
													}
												}
												if(!loto5Bets.isEmpty()) {
													App.getInstance().getPosPrinter().setAlignment(0);
													App.getInstance().getPosPrinter().printText("Loto 5\n");
													App.getInstance().getPosPrinter().setAlignment(2);
													for (Bet bet : loto5Bets) {
														App.getInstance().getPosPrinter().printText(String.format("%05d", bet.getNumber()) + "       " + bet.getOption() + "      " + bet.getAmount() + " \n");
													}
												}

												JSONArray tickPromotion = ticket.getJSONArray("Promotion");
												if(tickPromotion.length()>0){
													for (int i = 0;i<tickPromotion.length();i++){
														JSONObject proObj = tickPromotion.getJSONObject(i);
														String proName = proObj.getString("promotion");
														App.getInstance().getPosPrinter().setAlignment(0);
														App.getInstance().getPosPrinter().printText(proName+"\n");
														int proId = proObj.getInt("promoId");
														for (Bet bet : promotionBets) {
															if(bet.getPromotionId() == proId) {
																if (bet.getGameId() == 1) {
																	App.getInstance().getPosPrinter().printText(String.format("%02d", bet.getNumber()) + "               " + bet.getAmount() + " \n");
																}
																if (bet.getGameId() == 2) {
																	String marriageNumber = String.format("%04d", bet.getNumber());
																	String mariage = marriageNumber.substring(0, 2) + "x" + marriageNumber.substring(2);
																	App.getInstance().getPosPrinter().printText(mariage + "              " + bet.getAmount() + " \n");

																}

																if (bet.getGameId() == 3) {
																	App.getInstance().getPosPrinter().printText(String.format("%03d", bet.getNumber()) + "               " + bet.getAmount() + " \n");
																}

																if (bet.getGameId() == 4) {
																	App.getInstance().getPosPrinter().printText(String.format("%04d", bet.getNumber()) + "       " + bet.getOption() + "      " + bet.getAmount() + " \n");
																}

																if (bet.getGameId() == 5) {
																	App.getInstance().getPosPrinter().printText(String.format("%05d", bet.getNumber()) + "       " + bet.getOption() + "      " + bet.getAmount() + " \n");
																}
															}

														}
													}
												}

												App.getInstance().getPosPrinter().printText("--------------------------------\n");
												App.getInstance().getPosPrinter().setAlignment(2);
												App.getInstance().getPosPrinter().printText("Total:        "+ticket.getString("miz")+" HTG\n");
												App.getInstance().getPosPrinter().lineFeed(2);
												App.getInstance().getPosPrinter().setAlignment(1);
												App.getInstance().getPosPrinter().printText("----- "+ ticket.getString("ticket_number")+" -----\n");
												App.getInstance().getPosPrinter().printText(central.getAddress()+"\n");
												App.getInstance().getPosPrinter().printText("''"+central.getMessage()+"''\n");
												App.getInstance().getPosPrinter().printText(central.getSlogan()+"\n");
												App.getInstance().getPosPrinter().lineFeed(2);
												App.getInstance().getPosPrinter().lineFeed(2);
												
											}catch (Exception e){
												e.printStackTrace();
											}

										}else{
											// other devices use the bluetooth printer
											try {
												// Devices that match none of the names above print
												// over the Bluetooth connection opened in onCreate.
												App.getInstance().printTicketSerial(bets,tirageName,ticket,promotionBets);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										//clear the last ticket before replacing it
										lastTicketBets.clear();
										// The last-ticket preference is first written empty, then
										// written again with the bets just printed.
										saveLastTicket();
										// From here lastTicketBets and bets are the same list
										// object, so the save on the next line has to come before
										// bets.clear() empties that shared list.
										lastTicketBets = bets;
										saveLastTicket();
										bets.clear();
										// Saving the empty list means the next onCreate shows no
										// bets, and clearUid lets the next submission make a fresh
										// uid.
										saveBets();
										clearUid();
										progressDialog.dismiss();
										// These steps run on OkHttp's worker thread. finish()
										// closes this screen, so Back does not return to the
										// cleared ticket.
										Intent myIntent = new Intent(FicheActivity.this, VenteActivity.class);
										startActivity(myIntent);
										finish();

									}

									// Called when the save call fails with no HTTP response. The
									// bets and the pending uid are kept, so printing again resends
									// with the same uid.
									@Override
									public void onFailure(Call call, IOException e) {
										e.printStackTrace();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												progressDialog.dismiss();
												showError("Tanpri verifye koneksyon entènèt la epi eseye ankò!");
											}
										});
									}
								};
								// enqueue returns at once and the callback runs later, so the
								// toast below appears before the save call has completed.
								call.enqueue(callback);



								Toast.makeText(FicheActivity.this, "Tikè byen anrejistre", Toast.LENGTH_SHORT).show();

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else if(responseCode == 402) {
							// 402 and 422 both show the server's msg text; a body without msg is
							// only logged.
							progressDialog.dismiss();
							JSONObject jObj = null;
							try {
								jObj = new JSONObject(request.response.toString());
								String message = jObj.getString("msg");

								showError(message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if(responseCode == 422) {
							progressDialog.dismiss();
							JSONObject jObj = null;
							try {
								jObj = new JSONObject(request.response.toString());
								String message = jObj.getString("msg");
								showError(message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if(responseCode == 401) {
							// For 401 the body carries data.number and data.max. A max of 0 or
							// less means that number cannot be sold any more; otherwise max is the
							// highest stake allowed on it. The cast from get works only when max
							// was parsed as an Integer.
							progressDialog.dismiss();
							JSONObject jObj = null;
							try {
								jObj = new JSONObject(request.response.toString());
								String message = jObj.getString("msg");
								JSONObject limitData = jObj.getJSONObject("data");
								int max = (int) limitData.get("max");
								if(max <= 0){
									showError("Limit boul "+limitData.getString("number")+" la rive, ou paka vann li ankò.");
								}else{
									showError("Miz Maksimòm ou ka fè sou "+limitData.getString("number")+" se "+limitData.getString("max"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// Any other status only shows its number.
							progressDialog.dismiss();
							Toast.makeText(FicheActivity.this, "Erè " + responseCode, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
		// The create call runs on this new thread because Android does not allow network access on
		// the main thread.
		Thread mThread = new Thread(runnable);
		mThread.start();

	}

	/**
	 * Starts VenteActivity with NEW_TASK and CLEAR_TASK, which clears the task's activity stack,
	 * before the default Back handling finishes this screen.
	 */
	public void onBackPressed(){
		Intent intent = new Intent(this, VenteActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		super.onBackPressed();
	}

	/**
	 * Fills the screen from stored state in a fixed order: draws, saved bets, total and groups,
	 * printer setup, list binding, then the listeners. A missing draw list is only logged and
	 * leaves tirageNames empty, so the chooser has no entries.
	 */
	public void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().hide();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fiche);

		// setup UI
		totalText = (TextView) findViewById(R.id.miztotal);
		printButton = (Button) findViewById(R.id.btn_print);
		trashButton = (Button) findViewById(R.id.btn_trash_ticket);
		try {
			loadTirages();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//get saved bets
		SharedPreferences mPrefs = getSharedPreferences("list", MODE_PRIVATE);
		Gson gson = new Gson();
		// An empty stored string makes Gson return null, and the check below turns that into an
		// empty list.
		String json = mPrefs.getString("List_key", "");
		Type type = new TypeToken<ArrayList<Bet>>() {}.getType();
		bets = gson.fromJson(json, type);
		if (bets == null) bets = new ArrayList<>();

		//Generate total
		for (Bet bet : bets){
		    // In this loop each bet adds its amount to totalPrice and joins the group for its
		    // type. A type outside 1 to 5 still counts in the total but appears in no group and no
		    // row.
		    totalPrice += bet.amount;
			if(bet.type == 1){
				// Type 1 bets enter allBets here; the loops below then append the other groups in
				// the order 3, 2, 4, 5.
				allBets.add(bet);
				boletBets.add(bet);
			}
			if(bet.type == 2){
				marriageBets.add(bet);
			}
			if(bet.type == 3){
				loto3Bets.add(bet);
			}
			if(bet.type == 4){
				loto4Bets.add(bet);
			}
			if(bet.type == 5){
				loto5Bets.add(bet);
			}
		}
		for (Bet boule : loto3Bets){
			allBets.add(boule);
		}
		for (Bet boule : marriageBets){
			allBets.add(boule);
		}
		for (Bet boule : loto4Bets){
			allBets.add(boule);
		}
		for (Bet boule : loto5Bets){
			allBets.add(boule);
		}

		//Printer Connection
		String[] builtInPrinterDevices = {"Mobiwire","MOBIIOT", "SUNMI", "alps", "POS-OS01","POSC-OS01","TPS320","TPS390","TPS520","TPS570","TPS900","TPS900B","unknow","POSC-OS01"};
		// Only a device whose manufacturer or model equals one of these strings exactly skips the
		// Bluetooth setup; both contains checks are case-sensitive.
		if(!Arrays.asList(builtInPrinterDevices).contains(android.os.Build.MANUFACTURER) && !Arrays.asList(builtInPrinterDevices).contains(android.os.Build.MODEL)){
			mPrefs = getSharedPreferences("blthPrinter", MODE_PRIVATE);
			printerAddress = mPrefs.getString("SGL_PRINTER_BLTH","");

			// With no saved address, the seller is sent to ConnecterbluetoothActivity to pair a
			// printer.
			if (printerAddress.equalsIgnoreCase("")) {
				showError("Konekte yon enprimant tanpri");
				startActivity(new Intent(this, ConnecterbluetoothActivity.class));

			} else {
				// With a saved address, App finds and connects the printer, and then a newline is
				// written to its output stream; a failed write is only logged.
				App.instance.findBluetoothPrinter();
				App.instance.connectBluetooth();
				try {
					App.instance.outputStream.write("\n".getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		totalText.setText(totalPrice + " HTG");
		bouletList = (ListView) findViewById(R.id.lisboulebolet);
		bouletAdapter = new BetAdapter(FicheActivity.this, allBets);
		bouletList.setAdapter(bouletAdapter);

		// printerAddress is read again here for every device, including those with a built-in
		// printer.
		mPrefs = getSharedPreferences("blthPrinter", MODE_PRIVATE);
		printerAddress = mPrefs.getString("SGL_PRINTER_BLTH","");

		printButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty bet list shows an error instead of the draw chooser.
				if(bets.isEmpty()){
					showError("Ajoute boul tanpri.");
				}else{
					//Select tirage to save ticket
					AlertDialog.Builder builder = new AlertDialog.Builder(FicheActivity.this);
					builder.setTitle("Tiraj");
					String[] names = tirageNames.toArray(new String[tirageNames.size()]);
					// Item 0 starts checked, but submitTicket runs only when the seller taps an
					// item, since the dialog has no confirm button.
					builder.setSingleChoiceItems(names, 0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Every draw whose name equals the tapped name, ignoring case, sets
							// tirageId and tirageName. With duplicate names the last one in
							// tirages wins; with no match, both keep their earlier values.
							for (int j = 0; j < tirages.size(); j++) {
								Draw tirage = tirages.get(j);
								if (tirageNames.get(i).equalsIgnoreCase(tirage.name)) {
									tirageId = tirage.id;
									tirageName = tirageNames.get(i);
								}
							}
							Toast.makeText(FicheActivity.this, tirageName, Toast.LENGTH_SHORT).show();
							dialogInterface.dismiss();
							try {
								// A JSONException from reading the session data inside
								// submitTicket is only logged here.
								submitTicket();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).show();

				}
			}
		});

		bouletList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
				new AlertDialog.Builder(FicheActivity.this)
						.setTitle("Eskew si?")
						.setMessage("Eske w vle retire boul sa")

						.setPositiveButton("Wi", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// the list shows allBets, so take the clicked bet from it
								bets.remove(allBets.get(i));
								// The shorter list is saved, and recreate() reruns onCreate, which
								// reloads it and rebuilds the total, the groups and allBets; the
								// adapter set just before is replaced by that rebuild.
								saveBets();
								totalText.setText(totalPrice+ " HTG");
								bouletAdapter = new BetAdapter(FicheActivity.this, bets);
								bouletList.setAdapter(bouletAdapter);
								recreate();
							}

						}).setNegativeButton("non", null).show();

				return true;
			}
		});

		trashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(FicheActivity.this)
						.setTitle("Eskew si?")
						.setMessage("Eske w vle efase tout boul sa yo?")

						.setPositiveButton("Wi", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Clearing the uid means the next ticket gets a fresh one, and the
								// empty list is saved before leaving for VenteActivity.
								clearUid();
								bets.clear();
								saveBets();
								Toast.makeText(FicheActivity.this,"Tout boul yo efase",Toast.LENGTH_SHORT).show();
								bouletAdapter = new BetAdapter(FicheActivity.this, bets);
								bouletList.setAdapter(bouletAdapter);
								Intent myIntent = new Intent(FicheActivity.this, VenteActivity.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(myIntent);

							}

						}).setNegativeButton("non", null).show();

			}
		});
	}

	/**
	 * TirageAbregers must hold a JSON array of draw names and Tirages a Gson list of Draw. An
	 * empty TirageAbregers string makes the JSONArray constructor throw before either list is
	 * changed.
	 */
	public void loadTirages() throws JSONException {

		SharedPreferences mPrefs = getSharedPreferences("tirages",MODE_PRIVATE);
		Gson gson = new Gson();
		String listetirage = mPrefs.getString("TirageAbregers", "");
		JSONArray tirages = new JSONArray(listetirage);
		for (int i = 0; i < tirages.length(); i++) {
			tirageNames.add(tirages.getString(i));
		}
		String json = mPrefs.getString("Tirages", "");
		Type type = new TypeToken<ArrayList<Draw>>() {}.getType();
		// This assigns the field, not the local JSONArray of the same name. An empty Tirages
		// string leaves the field null.
		this.tirages = gson.fromJson(json, type);      
	}

	/**
	 * Serializes whatever lastTicketBets holds at call time and stores it under lastTicket in the
	 * list preferences.
	 */
	public void saveLastTicket(){
		SharedPreferences sharedPreferences = getSharedPreferences("list", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Gson gson = new Gson();
		String json = gson.toJson(lastTicketBets);
		editor.putString("lastTicket", json);
		editor.apply();
	}

	/**
	 * Writes bets under List_key, the key onCreate reads, so this is what the screen shows after
	 * recreate or the next launch.
	 */
	public void saveBets(){
		SharedPreferences sharedPreferences = getSharedPreferences("list", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Gson gson = new Gson();
		String json = gson.toJson(bets);
		editor.putString("List_key", json);
		editor.apply();
	}

	/**
	 * Shows an error dialog whose single Ok button only dismisses it; like any dialog, it has to
	 * be called on the UI thread.
	 */
	public final void showError(String msg){
		new AlertDialog.Builder(FicheActivity.this)
				.setTitle("Erè")
				.setIcon(R.drawable.ic_warning)
				.setMessage(msg)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

					}

				}).show();
	}

	/**
	 * Only the pending uid is emptied. TSTP is kept, so the next fresh uid continues from the last
	 * stamp.
	 */
	public void clearUid(){
		SharedPreferences sharedPreferences = getSharedPreferences("uid", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("UIDz","");
		editor.apply();
	}

}
