/*
 * Shows a list of buildings beside a list of the rooms in one building, starting with the first
 * building's rooms, plus a search field, an OK button and a close button whose actions live in
 * separate handler classes. onCreateView inflates the layout and fills binding, and onViewCreated
 * needs that binding to attach the adapters and listeners, so the fragment lifecycle order
 * matters. onStart sizes the window as a bottom-anchored panel three quarters of the screen tall.
 * setBuildings later swaps the building list and resets the room list to the new first building,
 * working through the same adapter fields.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.activity.adapter.CastBuildingAdapter;
import com.bytedance.topgo.activity.adapter.CastRoomAdapter;
import com.bytedance.topgo.bean.CastBuildingBean;
import com.bytedance.topgo.bean.CastRoomBean;
import com.sanqihuyu.corplink.R;

import java.util.ArrayList;

public final class CastChooseRoomDialog extends DialogFragment {
    /**
     * Set in onCreateView; onViewCreated reads it without a null check, so it is only valid once
     * the view exists.
     */
    public DialogCastSelectLocationBinding binding;
    /**
     * Initial buildings from the constructor; onViewCreated casts its elements to
     * CastBuildingBean, so every element must be one.
     */
    public final ArrayList buildingList;
    /**
     * The list currently shown in the building list; replaced by setBuildings and by
     * onViewCreated.
     */
    public ArrayList buildings;
    /**
     * Null until onViewCreated creates it.
     */
    public CastBuildingAdapter buildingAdapter;
    /**
     * Room to mark as selected when the room adapter is first filled; may be null, meaning no
     * preselection.
     */
    public final CastRoomBean selectedRoom;
    public MultiCallbackDispatcher selectListener;
    public final String tag;
    /**
     * Stays null if the constructor list was empty, because onViewCreated creates it only for a
     * non-empty list.
     */
    public CastRoomAdapter roomAdapter;

    public CastChooseRoomDialog(ArrayList list, CastRoomBean castRoomBean) {
        this.buildingList = list;
        this.selectedRoom = castRoomBean;
        this.tag = "CastChooseRoom";
    }

    /**
     * Resets the building selection to position 0 and shows the first building's rooms, or an
     * empty room list when the new list is empty; for example [A, B] shows A's children. The list
     * must not be null because isEmpty is called on it. Before onViewCreated both adapters are
     * null, so only the field changes, and onViewCreated then overwrites it with buildingList.
     */
    public final void setBuildings(ArrayList buildings) {
        this.buildings = buildings;
        CastBuildingAdapter castBuildingAdapter = this.buildingAdapter;
        if (castBuildingAdapter != null) {
            castBuildingAdapter.updateSelectPosition(0);
        }
        CastBuildingAdapter castBuildingAdapter2 = this.buildingAdapter;
        if (castBuildingAdapter2 != null) {
            castBuildingAdapter2.updateData(buildings);
        }
        // With an empty list the room adapter receives a fresh empty list, so rooms of the
        // previous building do not stay visible.
        if (!buildings.isEmpty()) {
            Object firstBuilding = buildings.get(0);
            ArrayList<CastRoomBean> children = ((CastBuildingBean) firstBuilding).getChildren();
            CastRoomAdapter castRoomAdapter = this.roomAdapter;
            if (castRoomAdapter != null) {
                castRoomAdapter.updateData(children);
                return;
            }
            return;
        }
        CastRoomAdapter castRoomAdapter2 = this.roomAdapter;
        if (castRoomAdapter2 != null) {
            castRoomAdapter2.updateData(new ArrayList());
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 1 is STYLE_NO_TITLE; setStyle has to run here in onCreate, before the dialog is
        // built, to take effect.
        setStyle(1, R.style.custom_dialog);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Feature 1 is FEATURE_NO_TITLE, requested before the content view is attached.
            dialog.requestWindowFeature(1);
        }
        // Each required child is checked in turn. missingId holds the id of the view being checked, so the
        // exception below names the first missing one.
        View viewInflate = layoutInflater.inflate(R.layout.dialog_cast_select_location, viewGroup, false);
        int missingId = R.id.et_search;
        EditText searchInput = (EditText) ViewBindings.findChildViewById(viewInflate, R.id.et_search);
        if (searchInput != null) {
            missingId = R.id.iv_close;
            ImageView closeButton = (ImageView) ViewBindings.findChildViewById(viewInflate, R.id.iv_close);
            if (closeButton != null) {
                missingId = androidx.media.R.id.line1;
                View line = ViewBindings.findChildViewById(viewInflate, androidx.media.R.id.line1);
                if (line != null) {
                    missingId = R.id.rv_location;
                    RecyclerView locationList = (RecyclerView) ViewBindings.findChildViewById(viewInflate, R.id.rv_location);
                    if (locationList != null) {
                        missingId = R.id.rv_room;
                        RecyclerView roomList = (RecyclerView) ViewBindings.findChildViewById(viewInflate, R.id.rv_room);
                        if (roomList != null) {
                            missingId = R.id.tv_location_label;
                            TextView locationLabel = (TextView) ViewBindings.findChildViewById(viewInflate, R.id.tv_location_label);
                            if (locationLabel != null) {
                                missingId = R.id.tv_ok;
                                TextView okButton = (TextView) ViewBindings.findChildViewById(viewInflate, R.id.tv_ok);
                                if (okButton != null) {
                                    missingId = R.id.tv_room_label;
                                    TextView roomLabel = (TextView) ViewBindings.findChildViewById(viewInflate, R.id.tv_room_label);
                                    if (roomLabel != null) {
                                        // The layout root must be a ConstraintLayout; the two
                                        // label TextViews only have to exist and are not kept in
                                        // the binding.
                                        ConstraintLayout root = (ConstraintLayout) viewInflate;
                                        DialogCastSelectLocationBinding dialogCastSelectLocationBinding = new DialogCastSelectLocationBinding(root, searchInput, closeButton, line, locationList, roomList, okButton);
                                        this.binding = dialogCastSelectLocationBinding;
                                        return root;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null; getResourceName turns missingId into a readable
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onStart() {
        Window window;
        WindowManager windowManager;
        Display defaultDisplay;
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Fields start at zero, so if no display is found below, heightPixels stays 0 and the
            // dialog height computes to 0.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Activity activity = getActivity();
            // Each link of the activity, window manager and display chain may be null; any null
            // skips filling the metrics.
            if (activity != null && (windowManager = activity.getWindowManager()) != null && (defaultDisplay = windowManager.getDefaultDisplay()) != null) {
                defaultDisplay.getMetrics(displayMetrics);
            }
            WindowManager.LayoutParams attributes = ((window = dialog.getWindow()) != null ? window.getAttributes() : null);
            if (attributes != null) {
                // 80 is Gravity.BOTTOM, anchoring the dialog to the bottom edge; width -1 is
                // MATCH_PARENT.
                attributes.gravity = 80;
            }
            if (attributes != null) {
                attributes.width = -1;
            }
            if (attributes != null) {
                // Example: heightPixels 2401 gives 1800.75, truncated by the int cast to 1800.
                attributes.height = (int) (displayMetrics.heightPixels * 0.75d);
            }
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // Writing the params back is what applies gravity, width and height to the window.
                dialogWindow.setAttributes(attributes);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ArrayList buildingList = this.buildingList;
        // buildings now refers to the same list object, not a copy.
        this.buildings = buildingList;
        CastBuildingAdapter castBuildingAdapter = new CastBuildingAdapter();
        castBuildingAdapter.updateData(buildingList);
        this.buildingAdapter = castBuildingAdapter;
        // With an empty list no room adapter is created, rv_room gets no adapter and later
        // setBuildings calls cannot fill rooms.
        if (!buildingList.isEmpty()) {
            Object firstBuilding = buildingList.get(0);
            ArrayList<CastRoomBean> children = ((CastBuildingBean) firstBuilding).getChildren();
            CastRoomAdapter castRoomAdapter = new CastRoomAdapter();
            this.roomAdapter = castRoomAdapter;
            CastRoomBean castRoomBean = this.selectedRoom;
            if (castRoomBean != null) {
                // The constructor's room is marked before the first building's rooms are loaded;
                // null leaves no selection.
                castRoomAdapter.updateSelectedRoom(castRoomBean);
            }
            CastRoomAdapter castRoomAdapter2 = this.roomAdapter;
            if (castRoomAdapter2 != null) {
                castRoomAdapter2.updateData(children);
            }
            DialogCastSelectLocationBinding dialogCastSelectLocationBinding = this.binding;
            dialogCastSelectLocationBinding.roomList.setAdapter(this.roomAdapter);
        }
        DialogCastSelectLocationBinding dialogCastSelectLocationBinding2 = this.binding;
        // The building list always gets an adapter, even when the list is empty.
        dialogCastSelectLocationBinding2.locationList.setAdapter(this.buildingAdapter);
        CastBuildingAdapter castBuildingAdapter2 = this.buildingAdapter;
        if (castBuildingAdapter2 != null) {
            // Both lists use ItemClickHandler, told apart by the second argument: 0 for buildings,
            // 1 for rooms; the room listener is skipped when roomAdapter is null.
            castBuildingAdapter2.setOnItemClickListener(new ItemClickHandler(this, 0));
        }
        CastRoomAdapter castRoomAdapter3 = this.roomAdapter;
        if (castRoomAdapter3 != null) {
            castRoomAdapter3.setOnItemClickListener(new ItemClickHandler(this, 1));
        }
        DialogCastSelectLocationBinding dialogCastSelectLocationBinding3 = this.binding;
        // Every text change in the search field reaches TextWatcherAdapter with this dialog.
        dialogCastSelectLocationBinding3.searchInput.addTextChangedListener(new TextWatcherAdapter(this, 0));
        DialogCastSelectLocationBinding dialogCastSelectLocationBinding4 = this.binding;
        // ClickHandler is likewise selected by index: 0 for the OK button, 1 for the close button.
        dialogCastSelectLocationBinding4.okButton.setOnClickListener(new ClickHandler(this, 0));
        DialogCastSelectLocationBinding dialogCastSelectLocationBinding5 = this.binding;
        dialogCastSelectLocationBinding5.closeButton.setOnClickListener(new ClickHandler(this, 1));
    }
}
