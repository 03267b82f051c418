package compat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity type the fragments are hosted by.
 */
public class HostActivity extends AppCompatActivity {
}
