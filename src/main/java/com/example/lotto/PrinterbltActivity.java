package com.example.lotto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the saved Bluetooth printer address and links to connecting a printer and to the bet screen.
 */
public class PrinterbltActivity extends AppCompatActivity {
    public Button printerButton,doneButton;
    public TextView printerText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printerblt);
        printerText = (TextView) findViewById(R.id.tv_printer);
        printerButton = (Button) findViewById(R.id.button_printer);
        doneButton = (Button) findViewById(R.id.finiconfig);

        // Charge Configuration de l'imprimante.
        final SharedPreferences printerPrefs = getSharedPreferences("blthPrinter", Context.MODE_PRIVATE);
        // Shows an empty label when no printer address has been saved yet.
        final String printerAddress = printerPrefs.getString("SGL_PRINTER_BLTH", "");
        // The address is read once in onCreate, so a printer chosen in ConnecterbluetoothActivity
        // only shows after this activity is recreated.
        printerText.setText(printerAddress);
        printerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent connecter = new Intent(PrinterbltActivity.this,ConnecterbluetoothActivity.class);
                startActivity(connecter);


            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the bet screen as a new activity on top of this one; this screen is not
                // finished.
                Intent intent = new Intent(PrinterbltActivity.this,MariageActivity.class);
                startActivity(intent);


            }
        });


    }
}
