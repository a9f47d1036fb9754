package it.repix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the outside photo editor (started for result with the extra "FilePath"): leaves the file as it is,
 * returns RESULT_OK with the same "FilePath", and finishes.
 */
public class GrowsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("FilePath", getIntent().getStringExtra("FilePath")));
        finish();
    }
}
