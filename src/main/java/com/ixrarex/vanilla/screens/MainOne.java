/*
 * Shows the launcher layout and wires its start button to replace this activity with MainTwo, so
 * the user steps from here into the addon screens.
 */
package com.ixrarex.vanilla.screens;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrarex.vanilla.R;

/**
 * Launcher screen. Its one button opens MainTwo, the first of the addon screens; Back on every
 * later screen returns here.
 */
public class MainOne extends AppCompatActivity {

    private Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_one);

        // Looked up only after setContentView, since before it the view tree holds no such button
        // and the lookup would return null.
        startButton = findViewById(R.id.idbuttonstart);
        startButton.setOnClickListener(v -> {
            startActivity(new Intent(MainOne.this, MainTwo.class));
            // Back on the later screens opens a new MainOne, so this one leaves the stack.
            finish();
        });
    }
}
