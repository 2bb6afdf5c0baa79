/*
 * Shows a no-connection message with a retry button. A retry shows the progress bar, waits one
 * second and checks ConnectionChecker. If connected, it finishes, which returns to the screen
 * below; if not, it shows the message again.
 */
package com.weather.sunrisesunset;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.weather.sunrisesunset.utils.ConnectionChecker;

public class NoItemInternet extends AppCompatActivity {

    private ProgressBar progressBar;
    private LinearLayout noConnectionLayout;
    private AppCompatButton retryButton;

    private void initViews() {
        progressBar = findViewById(R.id.progress_bar);
        noConnectionLayout = findViewById(R.id.lyt_no_connection);
        retryButton = findViewById(R.id.bt_retry);
        progressBar.setVisibility(View.GONE);
        noConnectionLayout.setVisibility(View.VISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                noConnectionLayout.setVisibility(View.GONE);

                // The check runs on the main thread after the one-second delay, so the spinner
                // stays visible at least that long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasInternet()) {
                            progressBar.setVisibility(View.GONE);
                            noConnectionLayout.setVisibility(View.VISIBLE);
                        } else {
                            finish();
                        }
                    }
                }, 1000);

            }
        });
    }

    /**
     * Creates a ConnectionChecker on the application context each time it is called.
     */
    public boolean hasInternet() {
        ConnectionChecker connectionChecker = new ConnectionChecker(getApplicationContext());
        return connectionChecker.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_item_internet_image);
        initViews();
    }
}
