/*
 * Follows the same flow as the four-digit options dialog, but for five-digit play with its own
 * layout and field ids. onAttach takes the host as Loto5Listener, and onCreateDialog inflates the
 * view, registers the Ok handler and binds the three fields. On Ok, the field texts are sent to
 * the host, with "0" in place of any empty one.
 */
package com.example.lotto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;

public class Loto5DialogFragment extends AppCompatDialogFragment {
    public EditText opt1Input, opt2Input, opt3Input;
    public Loto5Listener listener;

    // The hosting activity must implement Loto5Listener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            listener=(Loto5Listener) context;
        }
        catch (ClassCastException e){
            // The cast failure is rethrown at attach time with the host's toString in the message.
            throw new ClassCastException(context.toString() + "Enplemante Dialog loto 5 la");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_loto5, null);

        // Pase valè pou event.onClick la yo

        builder.setView(view).setTitle("Obsyon Loto 5")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read on click, after the binding below has run.
                        String opt1=opt1Input.getText().toString();
                        String opt2=opt2Input.getText().toString();
                        String opt3=opt3Input.getText().toString();

                        // For example, "5", "" and "30" go out as "5", "0", "30". Text is not
                        // parsed or range-checked here.
                        if (opt1.isEmpty()){
                            opt1="0";
                        }
                        if (opt2.isEmpty()){
                            opt2="0";
                        }
                        if (opt3.isEmpty()){
                            opt3="0";
                        }
                       listener.submit(opt1,opt2,opt3);
                    }

                });

        // These ids belong to the five-digit layout. Binding must come after the inflate above and
        // before the dialog can be clicked.
        opt1Input = view.findViewById(R.id.loto5_opt1);
        opt2Input = view.findViewById(R.id.loto5_opt2);
        opt3Input = view.findViewById(R.id.loto5_opt3);


        return builder.create();

    }

    /**
     * The host receives the three options as strings and does any conversion itself.
     */
    public interface Loto5Listener{
        void submit(String opt1, String opt2, String opt3);

    }


}
