/*
 * Holds the views of the room picker dialog: a search field, a close icon, a divider, one list of
 * locations and one of rooms, and the OK text. getRoot returns the outer ConstraintLayout that
 * contains them.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/** Binding of dialog_cast_select_location, the cast room picker (CastChooseRoomDialog). */
public final class DialogCastSelectLocationBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final EditText searchInput;
    public final ImageView closeButton;
    public final View line;
    public final RecyclerView locationList;
    public final RecyclerView roomList;
    public final TextView okButton;

    /**
     * Nothing is looked up here: each view arrives already found and is stored as given, even if
     * null.
     */
    public DialogCastSelectLocationBinding(ConstraintLayout rootView, EditText searchInput, ImageView closeButton, View line,
                                           RecyclerView locationList, RecyclerView roomList, TextView okButton) {
        this.rootView = rootView;
        this.searchInput = searchInput;
        this.closeButton = closeButton;
        this.line = line;
        this.locationList = locationList;
        this.roomList = roomList;
        this.okButton = okButton;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
