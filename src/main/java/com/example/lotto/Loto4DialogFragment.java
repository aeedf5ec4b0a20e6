/*
 * Collects three option amounts for four-digit play in a dialog and, when Ok is pressed, passes
 * them to the hosting activity through Loto4Listener. onAttach takes the host as the listener.
 * onCreateDialog inflates the layout, wires the Ok handler and binds the three fields, which the
 * handler reads later on click. Empty fields are replaced by "0" before the call.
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

public class Loto4DialogFragment extends AppCompatDialogFragment {

    public EditText opt1Input, opt2Input, opt3Input;
    public Loto4Listener listener;

    // The hosting activity must implement Loto4Listener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            listener=(Loto4Listener) context;
        }
        catch (ClassCastException e){
            // Rethrowing here, with the host named in the message, surfaces a host without
            // Loto4Listener when the fragment attaches instead of when Ok is pressed.
            throw new ClassCastException(context.toString() + "Enplemante Dialog loto 4 la");
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_loto4, null);

        // Pase valè pou event.onClick la yo

        builder.setView(view).setTitle("Obsyon Loto 4")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // Runs after onCreateDialog has bound the three fields below, so they
                            // are set when read.
                            String opt1=opt1Input.getText().toString();
                            String opt2=opt2Input.getText().toString();
                            String opt3=opt3Input.getText().toString();

                            // For example, "", "15" and "" are submitted as "0", "15", "0".
                            // Non-empty text is passed unchanged.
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

        opt1Input = view.findViewById(R.id.loto4_opt1);
        opt2Input = view.findViewById(R.id.loto4_opt2);
        opt3Input = view.findViewById(R.id.loto4_opt3);
        return builder.create();

    }
    /**
     * Unlike the automatic four-digit dialog, this callback carries no switch value, only the
     * three option strings.
     */
    public interface Loto4Listener{
        void submit(String opt1, String opt2, String opt3);
    }
}
