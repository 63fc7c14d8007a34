/*
 * Installs an app-wide crash handler, then sends a logged-in user to MainActivity and anyone else
 * to IntroActivity, closing the splash screen.
 */
package in.dornero.dornero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.dornero.dornero.entities.ExceptionHandler;
import in.dornero.dornero.helpers.SessionManager;

public class SplashActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private SessionManager session;


    private boolean isLogin = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Becomes the handler for uncaught exceptions on threads that set no handler of their own.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        System.out.println("Exception occurs in splash activity");
        setContentView(R.layout.activity_splash);


        session = new SessionManager(getApplicationContext());
        if(session.isLoggedIn()) {
            Logger.i("moving to next activity");
            movetoNextActivity(getApplication().getApplicationContext(), new MainActivity());
        }
        else{
            movetoNextActivity(getApplication().getApplicationContext(), new IntroActivity());
        }

    }

    /**
     * Only the class of nextActivity is used to build the intent. finish() removes the splash
     * screen from the back stack, so Back does not return to it.
     */
    public void movetoNextActivity(Context context, Activity nextActivity){
        Intent i = new Intent(context, nextActivity.getClass());
        startActivity(i);
        finish();
    }

}
