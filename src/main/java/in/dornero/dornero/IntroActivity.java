/*
 * Entry screen with one button. Tapping it logs the move, starts LoginActivity and finishes this
 * activity, so Back from the login screen does not come back here.
 */
package in.dornero.dornero;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * First screen for a signed-out user. Get Started opens LoginActivity and closes this screen.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        Button getStarted = (Button) findViewById(R.id.intro_get_started);
        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i("Intro: moving to login");
                startActivity(new Intent(IntroActivity.this, LoginActivity.class));
                // Finishing after startActivity takes this screen off the back stack, while the
                // login screen is already queued to open.
                finish();
            }
        });
    }
}
