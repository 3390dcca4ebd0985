package com.bytedance.topgo.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.OTPBean
import com.bytedance.topgo.viewmodel.HomeViewModel
import com.sanqihuyu.corplink.R
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.AppState
import unnamed.OtpOrderSaver
import unnamed.OtpPrefs
import unnamed.ValueObserver
import unnamed.loadOtpList

/**
 * The home page's OTP card: the stored OTP accounts (the server OTP and the scanned ones, in their
 * stored order), their codes hidden until the user shows them. Showing them while an account needs
 * a verification asks for it instead; more (opens the actions sheet), delete and need-verify go to
 * the listeners HomeFragment sets. The sheet's "Edit" sets autoMigrateForce and calls refresh(): in
 * that edit mode a long press drags a code to another place, and each move is saved as the order.
 * A reload (refreshOtpList) or the sheet again leaves it.
 */
class HomeOtpLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    val TAG = "HomeOtpLayout"
    val mBinding: Binding
    val mAdapter = OtpAdapter()
    val mOtpSp: OtpPrefs by lazy { OtpPrefs() }
    var otpList: ArrayList<OTPBean> = ArrayList()
    var isOtpShow = false
    var autoMigrateForce = false
    private var onMoreClickListener: ValueObserver? = null
    private var onDeleteClickListener: ValueObserver? = null
    private var onNeedVerifyListener: ValueObserver? = null

    class Binding(view: View) {
        val tvHide: TextView = view.findViewById(R.id.tv_hide)
        val ivShow: ImageView = view.findViewById(R.id.iv_show)
        val ivMore: ImageView = view.findViewById(R.id.iv_more)
        val rvOtp: RecyclerView = view.findViewById(R.id.rv_otp)
    }

    init {
        orientation = VERTICAL
        mBinding = Binding(LayoutInflater.from(context).inflate(R.layout.layout_home_otp, this, true))
        mBinding.rvOtp.adapter = mAdapter
        ItemTouchHelper(DragCallback()).attachToRecyclerView(mBinding.rvOtp)
        mBinding.ivShow.setOnClickListener {
            val needVerify = otpList.firstOrNull { it.isNeedVerify }
            if (needVerify != null) onNeedVerifyListener?.onValueChanged(needVerify) else setShow(true)
        }
        mBinding.tvHide.setOnClickListener { setShow(false) }
        mBinding.ivMore.setOnClickListener {
            autoMigrateForce = false
            onMoreClickListener?.onValueChanged(otpList.isNotEmpty())
        }
    }

    fun setShow(show: Boolean) {
        isOtpShow = show
        mBinding.tvHide.visibility = if (show) View.VISIBLE else View.GONE
        mBinding.ivShow.visibility = if (show) View.GONE else View.VISIBLE
        for (bean in otpList) {
            bean.setOtpShow(show)
        }
        mAdapter.updateData(otpList, isOtpShow)
        updateOtpState()
    }

    fun setOnMoreClickListener(listener: ValueObserver?) {
        onMoreClickListener = listener
    }

    fun setOnDeleteClickListener(listener: ValueObserver?) {
        onDeleteClickListener = listener
    }

    fun setOnNeedVerifyListener(listener: ValueObserver?) {
        onNeedVerifyListener = listener
    }

    /** The smallest stored order (list position); new scans go before it. */
    fun getMinOtpOrder(): Int = AppState.getOtpDb().minOrder()

    /** Shows the card only when it holds an account. */
    fun updateOtpState() {
        mBinding.rvOtp.visibility = if (otpList.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Reloads the codes, in the edit mode while autoMigrateForce is set. */
    fun refresh() {
        val edit = autoMigrateForce
        refreshOtpList()
        autoMigrateForce = edit
    }

    /**
     * Reloads the stored accounts, leaving the edit mode, and stores their order (the server OTP's
     * place among them).
     */
    fun refreshOtpList() {
        autoMigrateForce = false
        otpList = loadOtpList()
        for (bean in otpList) {
            bean.setOtpShow(isOtpShow)
        }
        mAdapter.updateData(otpList, isOtpShow)
        updateOtpState()
        saveOrder()
    }

    /** Stores each account's list position as its order, and the default and needs-verify positions. */
    fun saveOrder() {
        GlobalScope.launch(Dispatchers.Main, block = OtpOrderSaver(this))
    }

    /** Drags a code up or down in the edit mode; each move changes the list and saves the order. */
    inner class DragCallback : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
            makeMovementFlags(if (autoMigrateForce) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0, 0)

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            if (from < 0 || to < 0) return false
            otpList.add(to, otpList.removeAt(from))
            mAdapter.move(from, to)
            saveOrder()
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    }

    inner class OtpAdapter : RecyclerView.Adapter<OtpAdapter.OtpViewHolder>() {
        private var items: List<OTPBean> = emptyList()
        private var show = false

        fun updateData(list: List<OTPBean>, isShow: Boolean) {
            items = ArrayList(list)
            show = isShow
            notifyDataSetChanged()
        }

        fun move(from: Int, to: Int) {
            items = ArrayList(items).apply { add(to, removeAt(from)) }
            notifyItemMoved(from, to)
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            OtpViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_otp, parent, false))

        override fun onBindViewHolder(holder: OtpViewHolder, position: Int) {
            val bean = items[position]
            holder.tvEmail.text = "${bean.issuer ?: ""} ${bean.email ?: ""}".trim()
            holder.tvCode.text = if (show && !bean.isNeedVerify) code(bean) else "*".repeat(bean.digits)
            holder.itemView.setOnClickListener {
                if (bean.isNeedVerify) onNeedVerifyListener?.onValueChanged(bean)
            }
            holder.itemView.setOnLongClickListener {
                // in the edit mode a long press starts a drag
                if (autoMigrateForce) return@setOnLongClickListener false
                onDeleteClickListener?.onValueChanged(bean)
                onDeleteClickListener != null
            }
        }

        inner class OtpViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvEmail: TextView = view.findViewById(R.id.tv_otp_email)
            val tvCode: TextView = view.findViewById(R.id.tv_otp_code)
        }
    }

    companion object {
        /** The account of an otpauth://totp/ URL (label "issuer:account"), or null for any other text. */
        @JvmStatic
        fun parseOtpUrl(url: String?): OTPBean? {
            if (url == null || !url.startsWith("otpauth://totp/")) return null
            val uri = Uri.parse(url)
            val secret = uri.getQueryParameter("secret")
            if (secret.isNullOrEmpty()) return null
            val bean = OTPBean()
            val label = uri.lastPathSegment ?: ""
            bean.email = if (label.contains(":")) label.substringAfter(":").trim() else label
            bean.issuer = uri.getQueryParameter("issuer") ?: if (label.contains(":")) label.substringBefore(":") else ""
            bean.secret = secret
            bean.algorithm = uri.getQueryParameter("algorithm")
            uri.getQueryParameter("digits")?.toIntOrNull()?.let { bean.digits = it }
            uri.getQueryParameter("period")?.toIntOrNull()?.let { bean.period = it }
            return bean
        }

        /** The time-based code (RFC 6238) of the bean's secret at a time, by default now on the server's clock. */
        @JvmStatic
        @JvmOverloads
        fun code(bean: OTPBean, timeMillis: Long = System.currentTimeMillis() + HomeViewModel.timeDiff): String =
            codeAt(bean, timeMillis / 1000 / bean.period)

        /** The code of the bean's secret for one time step (the counter); the VPN connect uses it too. */
        @JvmStatic
        fun codeAt(bean: OTPBean, step: Long): String {
            val key = base32(bean.secret ?: return "")
            val alg = when (bean.algorithm?.uppercase()) {
                "SHA256" -> "HmacSHA256"
                "SHA512" -> "HmacSHA512"
                else -> "HmacSHA1"
            }
            val mac = Mac.getInstance(alg)
            mac.init(SecretKeySpec(key, alg))
            val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array())
            val offset = hash[hash.size - 1].toInt() and 0xf
            val binary = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
            var mod = 1
            repeat(bean.digits) { mod *= 10 }
            return (binary % mod).toString().padStart(bean.digits, '0')
        }

        @JvmStatic
        fun base32(text: String): ByteArray {
            val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
            val out = java.io.ByteArrayOutputStream()
            var buffer = 0
            var bits = 0
            for (c in text.uppercase().trimEnd('=')) {
                val value = alphabet.indexOf(c)
                if (value < 0) continue
                buffer = (buffer shl 5) or value
                bits += 5
                if (bits >= 8) {
                    out.write((buffer shr (bits - 8)) and 0xff)
                    bits -= 8
                }
            }
            return out.toByteArray()
        }
    }
}
