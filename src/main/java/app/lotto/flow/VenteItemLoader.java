package app.lotto.flow;

import app.lotto.model.Bet;

import com.example.lotto.VenteActivity;

import java.util.ArrayList;

/**
 * The constructor ignores the activity it is given.
 */
public class VenteItemLoader extends k2.a_2<ArrayList<Bet>> {
    public VenteItemLoader(VenteActivity activity) {
    }
}
