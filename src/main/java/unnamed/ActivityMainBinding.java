/*
 * Holds the main screen's views as final fields, each set once by the constructor, and exposes
 * root as the ViewBinding root.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of activity_main (the drawer with the navigation host and the side menu); MainActivity
 * looks the views up itself.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * root and drawerLayout are passed to the constructor separately, and getRoot returns root
     * rather than drawerLayout.
     */
    public final DrawerLayout root;
    public final DrawerLayout drawerLayout;
    public final ImageView ivCopy;
    public final RecyclerView rvMenu;
    public final TextView tvCompany;
    public final TextView tvEmail;
    public final TextView tvName;

    public ActivityMainBinding(DrawerLayout root, DrawerLayout drawerLayout, ImageView ivCopy, RecyclerView rvMenu,
                               TextView tvCompany, TextView tvEmail, TextView tvName) {
        this.root = root;
        this.drawerLayout = drawerLayout;
        this.ivCopy = ivCopy;
        this.rvMenu = rvMenu;
        this.tvCompany = tvCompany;
        this.tvEmail = tvEmail;
        this.tvName = tvName;
    }

    /**
     * getRoot narrows the View return type of ViewBinding to DrawerLayout, so callers can use the
     * drawer API without a cast.
     */
    @Override
    public DrawerLayout getRoot() {
        return root;
    }
}
