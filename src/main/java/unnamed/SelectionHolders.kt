package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.CountryInfoItemBean

// Rows of the sign-in pickers (sign-in order, country code, plain text, passkey credential) and
// the owners their clicks report to (ClickDispatcher kinds 18 to 22). Each row keeps the item it
// shows; each owner keeps the callback a picked row is handed to.

class AuthOrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var order: Any? = null
}

class AuthOrderCallbackHolder {
    var callback: AuthOrderCallback? = null
}

fun interface AuthOrderCallback {
    fun onAuthOrderSelected(order: Any)
}

class ListenerOrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var order: Any? = null
}

class ListenerHolder {
    var listener: ResultHandler? = null
}

fun interface ResultHandler {
    fun handleResult(result: Any?)
}

class CountryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var item: CountryInfoItemBean? = null
}

class CountryCallbackHolder {
    var consumer: ValueConsumer<CountryInfoItemBean>? = null
}

class StringHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var value: String? = null
}

class StringCallbackHolder {
    var dispatcher: Callback? = null
}

class CredentialHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var item: Any? = null
}

class CredentialCallbackHolder {
    var callback: CredentialCallback? = null
}

fun interface CredentialCallback {
    fun onCredentialSelected(item: Any)
}
