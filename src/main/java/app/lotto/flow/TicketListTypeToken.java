/*
 * Gson TypeToken subclass capturing ArrayList<Bet> for deserializing bet lists; the activity
 * argument is ignored.
 */
package app.lotto.flow;

import com.example.lotto.FicheActivity;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

import model.Bet;

public class TicketListTypeToken extends TypeToken<ArrayList<Bet>> {

            public TicketListTypeToken(FicheActivity activity) {
            }

        }
