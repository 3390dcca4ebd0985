/*
 * Shows a fixed list of method names given at construction, one name per row as it stands. There
 * is no update method, so a new list needs a new adapter. A click goes through the holder's
 * companion, which reads orders at the row's current position.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sanqihuyu.corplink.R
import unnamed.Callback

/**
 * The sign-in methods offered (the login setting's `loginOrders`), one a row. A click hands the
 * chosen method to the listener.
 */
class LoginAuthAdapter(private val orders: List<String>) : RecyclerView.Adapter<LoginAuthAdapter.LoginAuthViewHolder>() {
    /**
     * While this is null, a click on a row has no effect.
     */
    private var itemClickListener: Callback? = null

    fun setOnItemClickListener(listener: Callback?) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoginAuthViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_login_auth, parent, false)
        return LoginAuthViewHolder(view as TextView)
    }

    override fun onBindViewHolder(holder: LoginAuthViewHolder, position: Int) {
        holder.tvName.text = orders[position]
        holder.itemView.setOnClickListener { LoginAuthViewHolder.onItemClick(holder, this, it) }
    }

    class LoginAuthViewHolder(val tvName: TextView) : RecyclerView.ViewHolder(tvName) {
        companion object {
            @JvmStatic
            fun onItemClick(holder: LoginAuthViewHolder, adapter: LoginAuthAdapter, view: View) {
                val position = holder.bindingAdapterPosition
                // A row with no adapter position drops the click instead of indexing orders with
                // -1.
                if (position == RecyclerView.NO_POSITION) return
                adapter.itemClickListener?.onResult(adapter.orders[position])
            }
        }
    }
}
