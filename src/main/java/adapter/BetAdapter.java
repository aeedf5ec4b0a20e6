/*
 * Shows each Bet of a ticket in a row_bet row. formatNumber pads or splits the number the way the
 * game prints it, and the adapter and other code both use it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.lotto.R;

import java.util.ArrayList;

import model.Bet;

/**
 * Lists bets as the printed ticket shows them: game, number, option and stake.
 */
public class BetAdapter extends ArrayAdapter<Bet> {
    /**
     * Index 0 is an empty placeholder, so a bet's type is used directly as the index: type 2 gives
     * "Mariyaj".
     */
    public static final String[] GAMES = {"", "Bolèt", "Mariyaj", "Loto 3", "Loto 4", "Loto 5"};

    public BetAdapter(Context context, ArrayList<Bet> bets) {
        super(context, R.layout.row_bet, bets);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_bet, parent, false);
        }
        Bet bet = getItem(position);
        // Types outside 1–5 show as their raw number instead of indexing past the array. The
        // option column is filled for every type of 4 and above and left empty below that.
        boolean known = bet.type >= 1 && bet.type <= 5;
        ((TextView) view.findViewById(R.id.row_game)).setText(known ? GAMES[bet.type] : String.valueOf(bet.type));
        ((TextView) view.findViewById(R.id.row_number)).setText(formatNumber(bet));
        ((TextView) view.findViewById(R.id.row_option)).setText(bet.type >= 4 ? String.valueOf(bet.option) : "");
        ((TextView) view.findViewById(R.id.row_amount)).setText(String.valueOf(bet.amount));
        return view;
    }

    /**
     * The number as the tickets print it: 2 digits for bolèt, "12x34" for maryaj, 3, 4 or 5 digits
     * for the lotos.
     */
    public static String formatNumber(Bet bet) {
        switch (bet.type) {
            case 1:
                return String.format("%02d", bet.number);
            case 2:
                // Pads to four digits and splits into two pairs: 507 becomes "0507", then "05x07".
                String mariyaj = String.format("%04d", bet.number);
                return mariyaj.substring(0, 2) + "x" + mariyaj.substring(2);
            case 3:
                return String.format("%03d", bet.number);
            case 4:
                return String.format("%04d", bet.number);
            case 5:
                return String.format("%05d", bet.number);
            default:
                // Unknown types get the plain number with no padding.
                return String.valueOf(bet.number);
        }
    }
}
