/*
 * Stand-in for the support library's ActionBarDrawerToggle: syncState puts a navigation button on
 * the toolbar that opens the drawer, or closes it when it is open; as a drawer listener it keeps
 * the button's description at "open" or "close".
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final CharSequence openDescription;
    private final CharSequence closeDescription;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDescription = activity.getText(openDrawerContentDescRes);
        this.closeDescription = activity.getText(closeDrawerContentDescRes);
    }

    public void syncState() {
        // This stub shows a platform menu icon, where the support library draws its own animated
        // icon that turns into an arrow.
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationContentDescription(openDescription);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    /**
     * Empty here; the support library's toggle moves its icon along with the slide offset.
     */
    @Override public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override public void onDrawerOpened(View drawerView) {
        toolbar.setNavigationContentDescription(closeDescription);
    }

    @Override public void onDrawerClosed(View drawerView) {
        toolbar.setNavigationContentDescription(openDescription);
    }

    @Override public void onDrawerStateChanged(int newState) {
    }
}
