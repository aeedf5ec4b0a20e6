/*
 * Shows one row_bank row per Bank, filled from the bank's own fields. The balance and commission
 * figures are worked out again each time a row is drawn.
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

import model.Bank;

/**
 * Lists a responsab's banks with sales, losses, balance and the commission earned on the sales.
 */
public class BankAdapter extends ArrayAdapter<Bank> {

    public BankAdapter(Context context, ArrayList<Bank> items) {
        super(context, R.layout.row_bank, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled row comes in as view and is only refilled. Only a null view is inflated,
            // with attach false so that the list adds the row itself.
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_bank, parent, false);
        }
        // Balance is sales minus loss and can go below zero. Commission is a whole percent with
        // integer division, so sales 999 at 5 gives 4995 / 100 = 49 htg, and the fraction is
        // dropped.
        Bank item = getItem(position);
        ((TextView) view.findViewById(R.id.row_name)).setText(item.name);
        ((TextView) view.findViewById(R.id.row_sales)).setText(item.sales + " htg");
        ((TextView) view.findViewById(R.id.row_loss)).setText(item.loss + " htg");
        ((TextView) view.findViewById(R.id.row_balance)).setText((item.sales - item.loss) + " htg");
        ((TextView) view.findViewById(R.id.row_commission)).setText((item.sales * item.commission) / 100 + " htg");
        return view;
    }
}
