/*
 * Inflates or binds the guest account list layout. Its root is a FrameLayout holding the account
 * RecyclerView with the id rv_account. inflate always inflates the view unattached and adds it
 * itself when asked, and both entry points end in bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sanqihuyu.corplink.R;

/**
 * Binding of layout_guest_account: the list of a guest token's accounts to authorise.
 */
public final class LayoutGuestAccountBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final RecyclerView recyclerView;

    private LayoutGuestAccountBinding(FrameLayout rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LayoutGuestAccountBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the layout's own root rather than parent, which
        // bind needs to cast to FrameLayout; adding it below gives the same attachment.
        View view = inflater.inflate(R.layout.layout_guest_account, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static LayoutGuestAccountBinding bind(View view) {
        // A view that is not a FrameLayout throws ClassCastException, and a missing rv_account
        // leaves recyclerView null.
        return new LayoutGuestAccountBinding((FrameLayout) view, view.findViewById(R.id.rv_account));
    }
}
