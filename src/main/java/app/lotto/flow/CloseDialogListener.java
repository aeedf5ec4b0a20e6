/*
 * Dialog button listener that dismisses its dialog whatever button index arrives in which; the
 * activity argument is neither stored nor used.
 */
package app.lotto.flow;

import android.content.DialogInterface;

import com.example.lotto.TicketgenyenActivity;

// Helper listener
       public class CloseDialogListener implements DialogInterface.OnClickListener {
                            public CloseDialogListener(TicketgenyenActivity activity) {}
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
