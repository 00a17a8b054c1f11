/*
 * Blocking screen shown on rooted devices. Its only button moves the whole task to the back
 * instead of closing the activity, and back presses are ignored, so navigating back cannot leave
 * this screen.
 */
package com.rennovio.request.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rennovio.request.R;

public class Rooted_Device extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooted_device);
        Button quit = (Button) findViewById(R.id.quit_unsecure_app);

        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTaskToBack(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
    }
}
