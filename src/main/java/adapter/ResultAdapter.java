/*
 * Shows each ResultRow's date, draw and winning numbers in a row_result row, as the server's text.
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

import model.ResultRow;

/**
 * Lists each draw's winning numbers with its date.
 */
public class ResultAdapter extends ArrayAdapter<ResultRow> {

    public ResultAdapter(Context context, ArrayList<ResultRow> items) {
        super(context, R.layout.row_result, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // The row layout is inflated only when no recycled view is given.
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_result, parent, false);
        }
        // The three strings are shown as they are; the winning numbers are one ready-made string,
        // not a list.
        ResultRow item = getItem(position);
        ((TextView) view.findViewById(R.id.row_date)).setText(item.date);
        ((TextView) view.findViewById(R.id.row_tirage)).setText(item.tirage);
        ((TextView) view.findViewById(R.id.row_numbers)).setText(item.winningNumbers);
        return view;
    }
}
