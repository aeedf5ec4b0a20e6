/*
 * Shows each Ticket in a row_ticket row. The sequence is padded and the amounts are marked in HTG.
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

import model.Ticket;

/**
 * Lists tickets with their number, sequence, stake, winnings and state.
 */
public class TicketAdapter extends ArrayAdapter<Ticket> {

    public TicketAdapter(Context context, ArrayList<Ticket> items) {
        super(context, R.layout.row_ticket, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_ticket, parent, false);
        }
        Ticket item = getItem(position);
        ((TextView) view.findViewById(R.id.row_ticket_number)).setText(item.ticketNumber);
        ((TextView) view.findViewById(R.id.row_sequence)).setText(String.format("%03d", item.sequence));
        ((TextView) view.findViewById(R.id.row_price)).setText(item.price + " HTG");
        ((TextView) view.findViewById(R.id.row_win)).setText(item.winAmount + " HTG");
        ((TextView) view.findViewById(R.id.row_state)).setText(item.state);
        return view;
    }
}
