/*
 * Shows an automatic four-digit options dialog with three amount fields and a switch, and on Ok
 * hands their contents to the hosting activity through Loto4AutoListener. onAttach takes the host
 * as the listener. onCreateDialog inflates the layout, registers the Ok handler and then binds the
 * fields. The handler reads those fields only when the button is pressed. Blank fields are sent as
 * "0" and the switch as "1" or "0", so the host gets four strings.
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
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDialogFragment;

public class Loto4AutoDialogFragment extends AppCompatDialogFragment {

    /**
     * Set in onAttach and called from the Ok handler, so the dialog must be attached to a host
     * implementing the interface before Ok can be pressed.
     */
    public Loto4AutoListener listener;
    public EditText opt1Input, opt2Input, opt3Input;
    public Switch autoSwitch;

    // The hosting activity must implement Loto4AutoListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            listener=(Loto4AutoListener) context;
        }
        catch (ClassCastException e){
            // The failed cast is rethrown with the host's toString in the message, so a wrong host
            // fails as soon as the fragment attaches rather than at the first Ok press.
            throw new ClassCastException(context.toString() + "Enplemante Dialog Loto 4 la");
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.lotto4oto, null);
        // Pase valè pou event.onClick la yo

        builder.setView(view).setTitle("Loto 4 Otomatik")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // These fields are assigned after this handler is registered. That works
                        // because onClick runs only later, once the dialog built from the same
                        // view is showing.
                        String opt1=opt1Input.getText().toString();
                        String opt2=opt2Input.getText().toString();
                        String opt3=opt3Input.getText().toString();
                        // Each blank field becomes "0". For example, "20", "" and "" go out as
                        // "20", "0", "0". Any other text is passed as typed, without parsing.
                        if (opt1.isEmpty()){
                            opt1="0";
                        }
                        if (opt2.isEmpty()){
                            opt2="0";
                        }
                        if(opt3.isEmpty()){
                            opt3="0";
                        }

                        String switchSelected;
                        // The switch state reaches the listener's fourth parameter, named reverse,
                        // as "1" when checked and "0" otherwise.
                        if (autoSwitch.isChecked()){
                            switchSelected="1";
                        }
                        else {
                            switchSelected="0";
                        }
                        listener.submit(
                                opt1,
                                opt2,
                                opt3,
                                switchSelected
                        );
                    }
                });
        opt1Input = view.findViewById(R.id.et_mizgeneralOpt1);
        opt2Input = view.findViewById(R.id.et_mizgeneralOpt2);
        opt3Input = view.findViewById(R.id.et_mizgeneralOpt3);
        autoSwitch = view.findViewById(R.id.switch1);
        return builder.create();
    }
    /**
     * Contract the host implements; all four values arrive as strings, so the host does any number
     * parsing.
     */
    public interface Loto4AutoListener{
        void submit(String opt1, String opt2, String opt3, String reverse);
    }
}
