/*
 * Empty abstract base over AppCompatActivity for the app's screens.
 */
package base;

import androidx.appcompat.app.AppCompatActivity;

abstract public class HostActivity extends AppCompatActivity {
}
