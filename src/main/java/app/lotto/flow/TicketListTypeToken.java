package app.lotto.flow;

import com.example.lotto.FicheActivity;

import java.util.ArrayList;

import model.Bet;

public class TicketListTypeToken extends json.TypeReference<ArrayList<Bet>> {

            public TicketListTypeToken(FicheActivity activity) {
                // constructor kosong
            }

        }
