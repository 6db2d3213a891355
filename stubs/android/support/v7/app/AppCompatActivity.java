/*
 * Stand-in for the support library's AppCompatActivity (not served by the registries here): the
 * platform Activity, with the support calls that this app makes passed to the framework's own.
 */
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
