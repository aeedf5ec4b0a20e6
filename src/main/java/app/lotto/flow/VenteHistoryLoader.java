package app.lotto.flow;

import app.lotto.model.Bet;

import com.example.lotto.VenteActivity;

import java.util.ArrayList;

/**
 * The constructor ignores the activity it is given.
 */
public class VenteHistoryLoader extends k2.a_2<ArrayList<Bet>> {
    public VenteHistoryLoader(VenteActivity activity) {
    }

}
