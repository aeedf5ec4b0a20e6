/*
 * Dialog click listener that dismisses the dialog for any button; TicketPayCallback attaches it to
 * its payment-failure warning.
 */
package app.lotto.flow;

import com.example.lotto.TicketActivity;

public class DismissClickListener2 implements android.content.DialogInterface.OnClickListener {
                                /**
                                 * The activity argument is accepted but not kept.
                                 */
                                public DismissClickListener2(TicketActivity activity) {
                }

                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }
