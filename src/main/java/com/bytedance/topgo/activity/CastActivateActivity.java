/*
 * Reads the device's identity from the intent, loads buildings through CastViewModel and lets the
 * user pick a room before sending the activation. onBuildings copies and sorts the list through
 * IndexedComparator, which uses comparePrimary and compareSecondary, and then publishes it.
 * chooseRoom opens the picker with that list, and the pick comes back through
 * MultiCallbackDispatcher to onCastRoomLoaded, which enables the button. activate disables the
 * button while the request runs; success finishes the screen, and an error re-enables the button
 * if a room is still chosen.
 */
package com.bytedance.topgo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.bean.CastBuildingBean;
import com.bytedance.topgo.bean.CastRoomBean;
import com.bytedance.topgo.viewmodel.CastViewModel;
import com.sanqihuyu.corplink.R;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.comparisons.ComparisonsKt;
import unnamed.CastChooseRoomDialog;
import unnamed.CompareCallback;
import unnamed.IndexedComparator;
import unnamed.MultiCallbackDispatcher;
import unnamed.TitleBarBinding;
import unnamed.ToastUtils;
import unnamed.ViewActionHandler;

/**
 * Activates a meeting room's screen (scanned from its code: device_sn, device_mac, device_name):
 * the user picks the room among the server's buildings, and the server ties the screen to it.
 */
public class CastActivateActivity extends BaseActivity {
    private String deviceSn;
    private String deviceMac;
    private String deviceName;
    private CastViewModel viewModel;
    /** The buildings, sorted by name, each with its rooms sorted by name; null until loaded. */
    public ArrayList<CastBuildingBean> buildings;
    /**
     * Null until the user picks a room, and activate does nothing while it is null.
     */
    public CastRoomBean selectedRoom;
    private TextView roomView;
    private View activateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_activate);
        TitleBarBinding titleBar = TitleBarBinding.bind(findViewById(R.id.title_bar));
        titleBar.tvTitle.setText(R.string.title_cast_activate);
        titleBar.tvBack.setOnClickListener(v -> finish());
        deviceSn = getIntent().getStringExtra("device_sn");
        deviceMac = getIntent().getStringExtra("device_mac");
        // Any of these extras may be absent, in which case the field is null.
        deviceName = getIntent().getStringExtra("device_name");
        ((TextView) findViewById(R.id.tv_cast_device)).setText(getString(R.string.cast_device, deviceName, deviceSn));
        roomView = findViewById(R.id.tv_cast_room);
        roomView.setOnClickListener(v -> chooseRoom());
        activateButton = findViewById(R.id.btn_cast_activate);
        activateButton.setOnClickListener(v -> activate());

        viewModel = new ViewModelProvider(this).get(CastViewModel.class);
        viewModel.getCastBuildings().observe(this, this::onBuildings);
        // The emitted value is ignored: any emission counts as success and closes the screen.
        viewModel.getActivated().observe(this, done -> {
            ToastUtils.showToast(R.string.cast_activate_success);
            finish();
        });
        viewModel.getActivateError().observe(this, new ViewActionHandler(this, 2)::invoke);
        viewModel.loadCastBuildings();
    }

    private void onBuildings(ArrayList<CastBuildingBean> list) {
        // The observed list is copied before sorting, so the view model's own list keeps its
        // order; the rooms, however, are sorted in place inside each building.
        ArrayList<CastBuildingBean> sorted = new ArrayList<>(list);
        sorted.sort(new IndexedComparator((CompareCallback) item -> ((CastBuildingBean) item).getBuildingStr(), 0));
        for (CastBuildingBean building : sorted) {
            building.getChildren().sort(new IndexedComparator((CompareCallback) item -> ((CastRoomBean) item).getRoomStr(), 1));
        }
        // Assigned only after sorting. From then on, chooseRoom opens the picker instead of
        // showing the loading toast.
        buildings = sorted;
    }

    private void chooseRoom() {
        // Until the first emission, a tap only shows the loading toast.
        if (buildings == null) {
            ToastUtils.showToast(R.string.cast_rooms_loading);
            return;
        }
        // Passes the current pick, which is null the first time the picker opens.
        CastChooseRoomDialog dialog = new CastChooseRoomDialog(buildings, selectedRoom);
        dialog.selectListener = new MultiCallbackDispatcher(this, 4);
        dialog.show(getSupportFragmentManager(), dialog.tag);
    }

    private void activate() {
        if (selectedRoom == null) {
            return;
        }
        // Disabled so that repeated taps can't send duplicate requests; onActivateError turns it
        // back on.
        activateButton.setEnabled(false);
        // String.valueOf turns a missing extra into the text "null" instead of passing null on.
        viewModel.activateDevice(String.valueOf(deviceSn), String.valueOf(deviceMac), String.valueOf(deviceName), selectedRoom.getId());
    }

    /** Buildings by name (IndexedComparator 0). */
    public static int comparePrimary(CompareCallback key, Object a, Object b) {
        // compareValues puts null before any value, so a building without a name sorts first; for
        // example, names B, null, A sort to null, A, B.
        return ComparisonsKt.compareValues(key.key(a), key.key(b));
    }

    /** Rooms of a building by name (IndexedComparator 1). */
    public static int compareSecondary(CompareCallback key, Object a, Object b) {
        // Applies the same ordering as comparePrimary to the room names within one building.
        return ComparisonsKt.compareValues(key.key(a), key.key(b));
    }

    /** The room chosen in CastChooseRoomDialog (MultiCallbackDispatcher 4). */
    public static void onCastRoomLoaded(CastActivateActivity activity, CastRoomBean room) {
        activity.selectedRoom = room;
        activity.roomView.setText(room.getFullNameStrForShow());
        // Any pick enables the button, including a pick made after a failed attempt.
        activity.activateButton.setEnabled(true);
    }

    /** A failed activation shows its message; the user may try again (ViewActionHandler 2). */
    public static Object onActivateError(CastActivateActivity activity, Throwable error) {
        ToastUtils.showToast(0, error.getMessage());
        // Re-enabled only if a room is still chosen. The method returns Unit because the handler
        // invokes it as a Kotlin function.
        activity.activateButton.setEnabled(activity.selectedRoom != null);
        return Unit.INSTANCE;
    }
}
