/*
 * Stand-in for the support library's v4 DialogFragment: the framework's DialogFragment, shown
 * through AppCompatActivity.getSupportFragmentManager().
 */
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
