/*
 * A Gson TypeToken subclass whose getType() yields ArrayList<Bet>, for parsing a JSON array of
 * bets.
 */
package app.lotto.flow;

import model.Bet;

import com.example.lotto.VenteActivity;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public class VenteHistoryLoader extends TypeToken<ArrayList<Bet>> {
    public VenteHistoryLoader(VenteActivity activity) {
    }

}
