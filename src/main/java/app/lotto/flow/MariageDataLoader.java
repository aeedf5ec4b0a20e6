/*
 * Captures the ArrayList<Bet> type for Gson through TypeToken's generic superclass; the activity
 * argument is ignored.
 */
package app.lotto.flow;

import com.example.lotto.MariageActivity;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;
import model.Bet;

public class MariageDataLoader extends TypeToken<ArrayList<Bet>> {
    public MariageDataLoader(final MariageActivity activity) {
    }
}
