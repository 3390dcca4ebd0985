package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sanqihuyu.corplink.R;

/** Binding of layout_recycler_list: a screen that is one vertical list. */
public final class RecyclerListBinding {
    public final RecyclerView recyclerView;

    private RecyclerListBinding(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static RecyclerListBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.layout_recycler_list, parent, false);
        view.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return new RecyclerListBinding(view);
    }
}
