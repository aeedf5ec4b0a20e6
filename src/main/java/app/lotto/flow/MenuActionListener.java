/*
 * Handles popup-menu clicks for two screens, chosen by which constructor built the listener. On
 * the bank screen one item locks and another unlocks the selected bank: each shows a
 * non-cancelable progress dialog, builds a JSON body from selectedBankId and the user's id, and
 * starts a background thread running BankLockTask or BankUnlockTask, which dismiss the dialog and
 * toast the result; then it calls loadBanks. On the sales screen each item fills one list of a
 * fresh NumberSelection with ten numbers from 0 to 99, points the activity's selectedNumbers at
 * that list and opens a ToolsFragment.
 */
package app.lotto.flow;

import android.app.ProgressDialog;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.example.lotto.KayResponActivity;
import com.example.lotto.R;
import com.example.lotto.ToolsFragment;
import com.example.lotto.VenteActivity;

import java.util.List;

import data.NumberSelection;

import org.json.JSONException;
import org.json.JSONObject;

public final class MenuActionListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Selects the branch in onMenuItemClick: 0 when built for a KayResponActivity, 1 for a
     * VenteActivity; host is cast back to that class there.
     */
    public final int kind;
    public final Object host;

    /**
     * Bank-screen listener; its clicks go to the lock and unlock cases.
     */
    public MenuActionListener(KayResponActivity activity) {
        kind = 0;
        host = activity;
    }

    /**
     * Sales-screen listener; its clicks go to the number-list cases.
     */
    public MenuActionListener(VenteActivity activity) {
        kind = 1;
        host = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any kind other than 0 falls to the default branch; only the two constructors set kind,
        // so the VenteActivity cast there matches the host they stored.
        switch (kind) {
            case 0: {
                KayResponActivity activity = (KayResponActivity) host;

                Thread thread;
                // Each matching case assigns thread; unmatched items return before thread.start(),
                // so it is never read unassigned.
                switch (item.getItemId()) {
                    case R.id.it_opt_bnk_lok:
                        ProgressDialog progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("Chajman");
                        progressDialog.setMessage("Tanpri Tann...");
                        // Not cancelable, so the dialog stays up until the task's UI callback
                        // dismisses it.
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        JSONObject parms = new JSONObject();

                        // The keys are added in order; if one put fails, for example when userJson
                        // has no int "id", the later keys are left out and the request still goes
                        // out with what was added.
                        try {
                            parms.put("banque_id" , activity.selectedBankId);
                            parms.put("user_id" , activity.userJson.getInt("id"));
                            // The lock case sends statut "INACTIVE"; the unlock case below differs
                            // only in "ACTIVE", its path and its task class.
                            parms.put("statut" , "INACTIVE");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String parmsString = parms.toString();
                        // The path is joined with no separator, so a server value ending in "/"
                        // yields ".../lockbank/respon".
                        String url = activity.getString(R.string.api_server) +"lockbank/respon";

                        // The thread is only built here; it starts after the switch.
                        thread = new Thread(new BankLockTask(activity, url, parmsString, progressDialog));

                        break;
                    case R.id.it_opt_bnk_delok:
                        ProgressDialog progressDialog2 = new ProgressDialog(activity);
                        progressDialog2.setTitle("Chajman");
                        progressDialog2.setMessage("Tanpri Tann...");
                        progressDialog2.setCancelable(false);
                        progressDialog2.show();

                        JSONObject parms2 = new JSONObject();

                        try {
                            parms2.put("banque_id" , activity.selectedBankId);
                            parms2.put("user_id" , activity.userJson.getInt("id"));
                            parms2.put("statut" , "ACTIVE");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String parmsString2 = parms2.toString();
                        String url2 = activity.getString(R.string.api_server) +"unlockbank/respon";

                        thread = new Thread(new BankUnlockTask(activity, url2, parmsString2, progressDialog2));
                        break;
                    // Reports the item as not handled; nothing has been shown or started yet on
                    // this path.
                    default:
                        return false;
                }

                // loadBanks runs on this thread right after start, so it does not wait for the
                // lock or unlock response.
                thread.start();
                activity.loadBanks();

                return true;
            }
            default: {
                // Each option fills its list in a fresh activity.store and then hands that list to
                // the tools dialog.
                VenteActivity activity = (VenteActivity) host;
                // The store is replaced before the switch, so an unmatched item still leaves the
                // activity with an empty NumberSelection.
                activity.store = new NumberSelection();
                // Created for every item but shown only once a case has matched.
                ToolsFragment zoutiDilog = new ToolsFragment();
                List<Integer> selectedNumbers;

                switch (item.getItemId()) {
                    // Each blok case adds ten consecutive values from its lower to its upper
                    // bound, both included; blok30_39 adds 30 through 39.
                    case R.id.blok0_9:
                        // The <= bound keeps 9, giving ten entries, 0 to 9.
                        for (int i = 0; i <= 9; i++) {
                            activity.store.block0to9.add(i);
                        }
                        selectedNumbers = activity.store.block0to9;
                        break;
                    case R.id.blok10_19:
                        for (int i = 10; i <= 19; i++) {
                            activity.store.block10to19.add(i);
                        }
                        selectedNumbers = activity.store.block10to19;
                        break;
                    case R.id.blok20_29:
                        for (int i = 20; i <= 29; i++) {
                            activity.store.block20to29.add(i);
                        }
                        selectedNumbers = activity.store.block20to29;
                        break;
                    case R.id.blok30_39:
                        for (int i = 30; i <= 39; i++) {
                            activity.store.block30to39.add(i);
                        }
                        selectedNumbers = activity.store.block30to39;
                        break;
                    case R.id.blok40_49:
                        for (int i = 40; i <= 49; i++) {
                            activity.store.block40to49.add(i);
                        }
                        selectedNumbers = activity.store.block40to49;
                        break;
                    case R.id.blok50_59:
                        for (int i = 50; i <= 59; i++) {
                            activity.store.block50to59.add(i);
                        }
                        selectedNumbers = activity.store.block50to59;
                        break;
                    case R.id.blok60_69:
                        for (int i = 60; i <= 69; i++) {
                            activity.store.block60to69.add(i);
                        }
                        selectedNumbers = activity.store.block60to69;
                        break;
                    case R.id.blok70_79:
                        for (int i = 70; i <= 79; i++) {
                            activity.store.block70to79.add(i);
                        }
                        selectedNumbers = activity.store.block70to79;
                        break;
                    case R.id.blok80_89:
                        for (int i = 80; i <= 89; i++) {
                            activity.store.block80to89.add(i);
                        }
                        selectedNumbers = activity.store.block80to89;
                        break;
                    case R.id.blok90_99:
                        for (int i = 90; i <= 99; i++) {
                            activity.store.block90to99.add(i);
                        }
                        selectedNumbers = activity.store.block90to99;
                        break;
                    // The ten multiples of 11 from 0 to 99, the values whose two digits are equal
                    // when written with two digits, such as 0 as 00 or 44.
                    case R.id.diboulpe:
                        activity.store.doubles.add(0);
                        activity.store.doubles.add(11);
                        activity.store.doubles.add(22);
                        activity.store.doubles.add(33);
                        activity.store.doubles.add(44);
                        activity.store.doubles.add(55);
                        activity.store.doubles.add(66);
                        activity.store.doubles.add(77);
                        activity.store.doubles.add(88);
                        activity.store.doubles.add(99);
                        selectedNumbers = activity.store.doubles;
                        break;
                    case R.id.pwent0:
                        // Each endingInN list (menu item pwentN) holds the ten values from 0 to 99 that end in digit N;
                        // for N=3 that is 3, 13, ..., 93.
                        activity.store.endingIn0.add(0);
                        activity.store.endingIn0.add(10);
                        activity.store.endingIn0.add(20);
                        activity.store.endingIn0.add(30);
                        activity.store.endingIn0.add(40);
                        activity.store.endingIn0.add(50);
                        activity.store.endingIn0.add(60);
                        activity.store.endingIn0.add(70);
                        activity.store.endingIn0.add(80);
                        activity.store.endingIn0.add(90);
                        selectedNumbers = activity.store.endingIn0;
                        break;
                    case R.id.pwent1:
                        activity.store.endingIn1.add(1);
                        activity.store.endingIn1.add(11);
                        activity.store.endingIn1.add(21);
                        activity.store.endingIn1.add(31);
                        activity.store.endingIn1.add(41);
                        activity.store.endingIn1.add(51);
                        activity.store.endingIn1.add(61);
                        activity.store.endingIn1.add(71);
                        activity.store.endingIn1.add(81);
                        activity.store.endingIn1.add(91);
                        selectedNumbers = activity.store.endingIn1;
                        break;
                    case R.id.pwent2:
                        activity.store.endingIn2.add(2);
                        activity.store.endingIn2.add(12);
                        activity.store.endingIn2.add(22);
                        activity.store.endingIn2.add(32);
                        activity.store.endingIn2.add(42);
                        activity.store.endingIn2.add(52);
                        activity.store.endingIn2.add(62);
                        activity.store.endingIn2.add(72);
                        activity.store.endingIn2.add(82);
                        activity.store.endingIn2.add(92);
                        selectedNumbers = activity.store.endingIn2;
                        break;
                    case R.id.pwent3:
                        activity.store.endingIn3.add(3);
                        activity.store.endingIn3.add(13);
                        activity.store.endingIn3.add(23);
                        activity.store.endingIn3.add(33);
                        activity.store.endingIn3.add(43);
                        activity.store.endingIn3.add(53);
                        activity.store.endingIn3.add(63);
                        activity.store.endingIn3.add(73);
                        activity.store.endingIn3.add(83);
                        activity.store.endingIn3.add(93);
                        selectedNumbers = activity.store.endingIn3;
                        break;
                    case R.id.pwent4:
                        activity.store.endingIn4.add(4);
                        activity.store.endingIn4.add(14);
                        activity.store.endingIn4.add(24);
                        activity.store.endingIn4.add(34);
                        activity.store.endingIn4.add(44);
                        activity.store.endingIn4.add(54);
                        activity.store.endingIn4.add(64);
                        activity.store.endingIn4.add(74);
                        activity.store.endingIn4.add(84);
                        activity.store.endingIn4.add(94);
                        selectedNumbers = activity.store.endingIn4;
                        break;
                    case R.id.pwent5:
                        activity.store.endingIn5.add(5);
                        activity.store.endingIn5.add(15);
                        activity.store.endingIn5.add(25);
                        activity.store.endingIn5.add(35);
                        activity.store.endingIn5.add(45);
                        activity.store.endingIn5.add(55);
                        activity.store.endingIn5.add(65);
                        activity.store.endingIn5.add(75);
                        activity.store.endingIn5.add(85);
                        activity.store.endingIn5.add(95);
                        selectedNumbers = activity.store.endingIn5;
                        break;
                    case R.id.pwent6:
                        activity.store.endingIn6.add(6);
                        activity.store.endingIn6.add(16);
                        activity.store.endingIn6.add(26);
                        activity.store.endingIn6.add(36);
                        activity.store.endingIn6.add(46);
                        activity.store.endingIn6.add(56);
                        activity.store.endingIn6.add(66);
                        activity.store.endingIn6.add(76);
                        activity.store.endingIn6.add(86);
                        activity.store.endingIn6.add(96);
                        selectedNumbers = activity.store.endingIn6;
                        break;
                    case R.id.pwent7:
                        activity.store.endingIn7.add(7);
                        activity.store.endingIn7.add(17);
                        activity.store.endingIn7.add(27);
                        activity.store.endingIn7.add(37);
                        activity.store.endingIn7.add(47);
                        activity.store.endingIn7.add(57);
                        activity.store.endingIn7.add(67);
                        activity.store.endingIn7.add(77);
                        activity.store.endingIn7.add(87);
                        activity.store.endingIn7.add(97);
                        selectedNumbers = activity.store.endingIn7;
                        break;
                    case R.id.pwent8:
                        activity.store.endingIn8.add(8);
                        activity.store.endingIn8.add(18);
                        activity.store.endingIn8.add(28);
                        activity.store.endingIn8.add(38);
                        activity.store.endingIn8.add(48);
                        activity.store.endingIn8.add(58);
                        activity.store.endingIn8.add(68);
                        activity.store.endingIn8.add(78);
                        activity.store.endingIn8.add(88);
                        activity.store.endingIn8.add(98);
                        selectedNumbers = activity.store.endingIn8;
                        break;
                    case R.id.pwent9:
                        activity.store.endingIn9.add(9);
                        activity.store.endingIn9.add(19);
                        activity.store.endingIn9.add(29);
                        activity.store.endingIn9.add(39);
                        activity.store.endingIn9.add(49);
                        activity.store.endingIn9.add(59);
                        activity.store.endingIn9.add(69);
                        activity.store.endingIn9.add(79);
                        activity.store.endingIn9.add(89);
                        activity.store.endingIn9.add(99);
                        selectedNumbers = activity.store.endingIn9;
                        break;
                    // Returns before selectedNumbers is set, so the activity keeps its previous
                    // selectedNumbers while its store is already empty.
                    default:
                        return false;
                }

                // The same list object held in store, not a copy, so a change through either
                // reference is seen through the other.
                activity.selectedNumbers = selectedNumbers;

                // Shown under the tag "Zouti"; selectedNumbers is assigned first, so it is already
                // set when the fragment transaction runs.
                zoutiDilog.show(activity.getSupportFragmentManager(), "Zouti");
                // True marks the click as handled.
                return true;
            }
        }

    }
}
