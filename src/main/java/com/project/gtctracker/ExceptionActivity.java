/*
 * Shows an error dialog as soon as the activity is created, with two ways out. One leaves for the
 * home screen and ends the process; the other restarts the app from SplashActivity. No layout is
 * set, so the dialog is the only visible content.
 */
package com.project.gtctracker;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.project.gtctracker.widget.dialog.DialogButtonsClickListener;
import com.project.gtctracker.widget.dialog.DialogHelper;

public class ExceptionActivity extends BaseActivity {
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        String message = getString( R.string.error_happend1 );
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogHelper.showDialog(fragmentManager , getString(R.string.error) ,
                message ,
                getString( R.string.close ) ,
                getString( R.string.go_to_app ) , false ,
                false ,
                new DialogButtonsClickListener() {
                    @Override
                    public void onFirstButtonClick() {
                        // The home intent is started before the process is killed, so the launcher
                        // comes to the front instead of the app's earlier activity stack.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        finish();
                    }

                    @Override
                    public void onSecondButtonClick() {
                        // This activity finishes after SplashActivity starts, so back navigation
                        // does not return to the error screen.
                        startActivity(new Intent(ExceptionActivity.this,SplashActivity.class));
                        finish();
                    }

                    @Override
                    public void onThreeButtonClick() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                } );
    }
}
