package unnamed

import android.app.Dialog
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.activity.adapter.LoginAuthAdapter
import com.bytedance.topgo.bean.LoginAuthOrder

/** The list of sign-in methods to choose from; the chosen one goes to listener as a LoginAuthOrder. */
class AuthOrderDialog(context: Context, orders: List<String>, listener: ResultCallback) : Dialog(context) {
    val list = RecyclerView(context)

    init {
        val adapter = LoginAuthAdapter(orders)
        adapter.setOnItemClickListener { listener.handleResult(LoginAuthOrder(it as String)) }
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        setContentView(list)
    }
}
