/*
 * Asks for a single amount in a dialog and hands it, on Ok, to the host activity through
 * MaryajAutoListener. The listener comes from the host in onAttach. The field is bound in
 * onCreateDialog after the Ok handler is registered, and the handler reads it only on click.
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

public class MaryajAutoDialogFragment extends AppCompatDialogFragment {

    public MaryajAutoListener listener;
    public EditText amountInput;

    // The hosting activity must implement MaryajAutoListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            listener=(MaryajAutoListener) context;
        }
        catch (ClassCastException e){
            // A host without MaryajAutoListener fails here, when the fragment attaches.
            throw new ClassCastException(context.toString() + "Enplemante Dialog loto 5 la");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogmaryajauto, null);
        // Pase valè pou event.onClick la yo
        builder.setView(view).setTitle("Maryaj Otomatik")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the Loto dialogs, an empty field is not replaced by "0": the
                        // listener receives the text exactly as typed, possibly empty.
                        String amountText=amountInput.getText().toString();
                       listener.submit(amountText);
                    }

                });

        amountInput = view.findViewById(R.id.et_mizgeneral);


        return builder.create();

    }

    /**
     * The host gets the raw text and must handle empty or non-numeric input itself.
     */
    public interface MaryajAutoListener{
        void submit(String amountText);

    }


}
