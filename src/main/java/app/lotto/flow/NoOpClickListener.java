/*
 * Dialog click listener that does nothing itself, leaving the button to the dialog's default
 * handling; TicketPayCallback uses it on its success dialog.
 */
package app.lotto.flow;

import com.example.lotto.TicketActivity;

public class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
                                /**
                                 * The activity argument is ignored.
                                 */
                                public NoOpClickListener(TicketActivity activity) {}
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                  // no-op
                                }
                             }
