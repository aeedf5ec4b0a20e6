/*
 * Shows one row_report row for each ReportRow, one row per draw. The server's strings are put into
 * the six columns unchanged.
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

import model.ReportRow;

/**
 * Lists the report's lines, one per draw.
 */
public class ReportAdapter extends ArrayAdapter<ReportRow> {

    public ReportAdapter(Context context, ArrayList<ReportRow> items) {
        super(context, R.layout.row_report, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_report, parent, false);
        }
        // Every field is already a String, so setText shows it exactly as the server sent it. The
        // balance is not worked out here, unlike in BankAdapter.
        ReportRow item = getItem(position);
        ((TextView) view.findViewById(R.id.row_tirage)).setText(item.tirage);
        ((TextView) view.findViewById(R.id.row_tickets)).setText(item.ticketCount);
        ((TextView) view.findViewById(R.id.row_winning)).setText(item.winningTicketCount);
        ((TextView) view.findViewById(R.id.row_sales)).setText(item.totalSales);
        ((TextView) view.findViewById(R.id.row_loss)).setText(item.totalLoss);
        ((TextView) view.findViewById(R.id.row_balance)).setText(item.balance);
        // The same view that came in, refilled, is returned, so the list can keep reusing it.
        return view;
    }
}
