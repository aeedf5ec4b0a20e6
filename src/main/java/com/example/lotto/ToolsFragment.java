/*
 * Shows a dialog with one stake field and passes the typed text to the hosting activity through
 * ToolsCallback when Ok is pressed. onAttach has to run before onCreateDialog so that callback is
 * set when the button is used.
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

/**
 * Dialog of the sales screen's tools: asks the stake that each number of the chosen group gets.
 */
public class ToolsFragment extends AppCompatDialogFragment {
    public EditText stakeInput;
    public ToolsCallback callback;

    // The hosting activity must implement ToolsCallback
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            callback=(ToolsCallback) context;
        }
        catch (ClassCastException e){
            // Rethrows with the host's description added, so the crash names the activity that
            // lacks the interface.
            throw new ClassCastException(context.toString() + "Enplemante Dialog zouti a");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with no parent because the AlertDialog supplies its own container.
        View view = inflater.inflate(R.layout.dialogmaryajauto, null);
        builder.setView(view).setTitle("Zouti")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // stakeInput is read when Ok is clicked, not when the button is built, so
                        // setting it after setPositiveButton still works.
                        callback.applyStake(stakeInput.getText().toString());
                    }
                });
        stakeInput = view.findViewById(R.id.et_mizgeneral);
        return builder.create();
    }

    /**
     * Every activity that hosts this dialog must implement this interface, or onAttach throws.
     */
    public interface ToolsCallback{
        void applyStake(String stakeText);
    }
}
