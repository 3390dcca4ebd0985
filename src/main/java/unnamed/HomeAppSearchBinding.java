/*
 * Inflates the app search page and looks up its input, its hint and result texts, the history and
 * result lists, and the empty block. The empty block is wrapped in a SearchEmptyBinding. The
 * constructor also gives both lists a vertical LinearLayoutManager, so callers only need to set
 * adapters.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sanqihuyu.corplink.R;

/** Binding of fragment_home_app_search: the search input, the history and result lists, the empty result. */
public final class HomeAppSearchBinding {
    public final View root;
    public final EditText searchInput;
    public final TextView hintText;
    public final TextView resultText;
    public final RecyclerView defaultList;
    public final RecyclerView resultList;
    public final SearchEmptyBinding emptyLayout;

    private HomeAppSearchBinding(View root) {
        this.root = root;
        this.searchInput = root.findViewById(R.id.search_input);
        this.hintText = root.findViewById(R.id.hint_text);
        this.resultText = root.findViewById(R.id.result_text);
        this.defaultList = root.findViewById(R.id.default_list);
        this.resultList = root.findViewById(R.id.result_list);
        this.emptyLayout = new SearchEmptyBinding(root.findViewById(R.id.empty_layout));
        // A RecyclerView without a layout manager lays out no items, so this must happen before
        // the lists are shown. A list id missing from the layout would make these calls throw.
        defaultList.setLayoutManager(new LinearLayoutManager(root.getContext()));
        resultList.setLayoutManager(new LinearLayoutManager(root.getContext()));
    }

    public static HomeAppSearchBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return new HomeAppSearchBinding(inflater.inflate(R.layout.fragment_home_app_search, parent, false));
    }
}
