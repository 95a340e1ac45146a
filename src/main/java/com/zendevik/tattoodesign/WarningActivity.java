/*
 * Collects a free-text message and an email for one posted image. Send hands both, with the
 * image's objectId, to PostImage.setStatusWarning, which does all the saving and navigation. This
 * screen itself stores nothing.
 */
package com.zendevik.tattoodesign;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zendevik.tattoodesign.parse.PostImage;

/**
 * Report form for one PostImage, whose objectId comes in the "pi_objectId" extra. Sending marks
 * the image "warning" and writes a Warning row (PostImage.setStatusWarning), which then restarts
 * the app's launch screen.
 */
public class WarningActivity extends AppCompatActivity {

    private EditText edittext_warning_message, edittext_warning_email;
    private String pi_objectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);

        // This is null when the extra is missing, and it is passed on without a check.
        pi_objectId = getIntent().getStringExtra("pi_objectId");

        edittext_warning_message = findViewById(R.id.edittext_warning_message);
        edittext_warning_email = findViewById(R.id.edittext_warning_email);

        Button button_warning_send = findViewById(R.id.button_warning_send);
        button_warning_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at tap time, so empty fields go through as empty strings.
                // Every tap calls setStatusWarning again.
                PostImage.setStatusWarning(pi_objectId, WarningActivity.this,
                        edittext_warning_message.getText().toString(),
                        edittext_warning_email.getText().toString());
            }
        });
    }
}
