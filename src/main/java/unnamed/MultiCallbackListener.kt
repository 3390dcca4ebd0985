/*
 * Implements four callback interfaces in one class: month-picker changes, Glide's
 * uncaught-throwable strategy, a result callback and an RxJava ObservableOnSubscribe. The fields
 * target and extra hold whatever objects the chosen role needs. Only handleResult branches on
 * kind. The other three methods cast target and extra to fixed types, so an instance must be built
 * with the pair matching the interface it is registered under. handleResult covers phone input,
 * agreement dialogs, sign results, login orders, trace output, and VPN error reporting and
 * location choice. Kinds 0, 1, 2, 11 and 13 have no branch and fall to the VPN location case.
 */
package unnamed

import android.content.Context
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.bytedance.topgo.activity.LoginByWebActivity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.base.vpn.VpnManagerImpl
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.bean.LoginAuthOrder
import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.fragment.LoginBaseAccountFragment
import com.bytedance.topgo.fragment.LoginPasswordSetFragment
import com.bytedance.topgo.image.CorpLinkGlideModule
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.view.PrivacyCheckboxGroupLayout
import com.bumptech.glide.load.engine.executor.GlideExecutor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.lang.reflect.Type
import java.util.Calendar
import java.util.LinkedList
import kotlin.jvm.internal.Ref
import kotlin.text.Regex
import kotlinx.coroutines.launch

// Shared callback whose behaviour is selected by [kind].
class MultiCallbackListener(
    val kind: Int,
    val target: Any?,
    val extra: Any?
) : MonthChangeListener, GlideExecutor.UncaughtThrowableStrategy, ResultCallback, ObservableOnSubscribe<Any> {

    // Month picked: updates year, month and the selectable date range
    override fun onMonthChanged(i: Int) {
        val b = target as MonthPicker
        val c = extra
        // target must be the MonthPicker, and extra the Calendar that bounds the start month. i is
        // an offset from startMonth, so month can exceed 11. For example, startMonth 10 and i 3
        // give month 13, which moves currentYear to startYear + 1 and sets currentMonth to 1.
        val month = i + b.startMonth
        Logger.trace(b.tag)
        if (month > 11) {
            // The increment happens only while still on startYear, so repeated calls past December
            // keep the year at startYear + 1. A month of 11 or less resets it to startYear.
            if (b.currentYear <= b.startYear) b.currentYear++
        } else {
            if (b.currentYear > b.startYear) b.currentYear = b.startYear
        }
        b.currentMonth = month % 12
        val min = b.minDate
        val max = b.maxDate
        // The range is chosen with the unreduced month. If start and end months are equal, the
        // range is min to max. The start month runs from min to the Calendar in extra. The end
        // month runs from the first day of max's month to max. Any other month spans all of its
        // days.
        if (b.startMonth == b.endMonth) {
            b.setDateRange(min, max)
        } else if (b.startMonth == month) {
            b.setDateRange(min, c as Calendar)
        } else if (b.endMonth == month) {
            val firstOfMaxMonth = max.clone() as Calendar
            firstOfMaxMonth.set(5, 1)
            b.setDateRange(firstOfMaxMonth, max)
        } else {
            // Calendar.getInstance() begins at today's date, so the year comes from today. A month
            // above 11 rolls into the next year because Calendar is lenient by default.
            val firstDay = Calendar.getInstance()
            firstDay.set(2, month)
            firstDay.set(5, 1)
            val lastDay = firstDay.clone() as Calendar
            lastDay.set(5, lastDay.getActualMaximum(5))
            b.setDateRange(firstDay, lastDay)
        }
        // The initial day is preselected only on the start month in initialYear; otherwise
        // selectDay gets 0. Then refresh runs.
        if (b.startMonth == month && b.selectedYear == b.initialYear) b.selectDay(b.initialDay) else b.selectDay(0)
        b.refresh()
    }

    // Image loading failed because memory ran out
    override fun handle(e: Throwable) {
        // Only OutOfMemoryError is acted on; other throwables are dropped. The task is posted
        // through mainHandler, so it runs on that handler's looper rather than on the executor
        // thread.
        if (e is OutOfMemoryError) {
            val b = target as CorpLinkGlideModule
            val c = extra as Context
            b.mainHandler.post(OutOfMemoryTask(c, 0))
        }
    }

    // Parses [target] as JSON of the type in [extra]
    override fun subscribe(it: ObservableEmitter<Any>) {
        // target is the JSON text and extra the Type to parse it as. The converter is fetched from
        // JsonConverter.holder on each subscription.
        val str = target as String?
        val type = extra as Type
        var result: BaseResponse<*>? = null
        // A parse exception or a null result completes the stream with no item. Subscribers
        // therefore receive at most one BaseResponse and never onError.
        try {
            result = (JsonConverter.holder.get().value as JsonConverter).fromJson(str, type) as BaseResponse<*>?
        } catch (e: Exception) {
            it.onComplete()
            return
        }
        if (result != null) {
            it.onNext(result)
        }
        it.onComplete()
    }

    override fun handleResult(result: Any?) {
        val b = target
        val c = extra
        when (kind) {
            3 -> {
                // The login button is enabled only for a non-empty phone, and a null result throws
                // at the !! assertion.
                val phone = result as String?
                val controller = b as PhoneInputController
                Logger.info(controller.tag, "input phone=$phone")
                val button = (c as PhoneLoginBinding).loginButton as Button
                PhoneInputController.setLoginButtonEnabled(controller.host, button, phone!!.isNotEmpty())
            }
            4 -> {
                val dialog = result as AlertDialog
                val privacyLayout = b as PrivacyCheckboxGroupLayout
                privacyLayout.syncState()
                // Agreement flags are copied by index from the checkbox layout into the view
                // model's current agreement list. Positions whose item or isAgreed is null keep
                // their old value. The dialog is dismissed even when there is no bean or list.
                val agreementBean = (c as LoginBaseAccountFragment).accountViewModel().mCurrentAgreementBean
                if (agreementBean != null) {
                    val agreementList = agreementBean.agreementList
                    if (agreementList != null) {
                        val size = agreementList.size
                        for (i in 0 until size) {
                            val agreementItemBean = privacyLayout.agreementItemAt(i)
                            val isAgreed = agreementItemBean?.isAgreed
                            if (isAgreed != null) {
                                agreementList[i].isAgreed = isAgreed
                            }
                        }
                    }
                }
                dialog.dismiss()
            }
            5 -> {
                // result is only logged. The user in target is saved with a null platform and
                // AccountLoginCallback(15), and only when that user is non-null.
                Logger.info("LoginBaseAccountFragment", "sign callback ${result as Boolean?}")
                val userInfo = b as UserInfo?
                if (userInfo != null) {
                    MainActivity.SaveOtp.saveUserInfo(userInfo, null, AccountLoginCallback(c as LoginBaseAccountFragment, 15))
                }
            }
            6 -> {
                LoginByWebActivity.onSignResult(
                    b as LoginByWebActivity,
                    c as UserInfo?,
                    result as Boolean?
                )
            }
            7 -> {
                // result is cast but not used. Saving takes the login platform from the fragment's
                // password view model.
                result as Boolean?
                MainActivity.SaveOtp.saveUserInfo(
                    b as UserInfo?,
                    (c as LoginPasswordSetFragment).passwordViewModel().mLoginPlatform,
                    PasswordLoginCallback(3)
                )
            }
            8 -> {
                val loginAuthOrder = result as LoginAuthOrder?
                val activity = b as LoginV2Activity
                Logger.info(activity.activityTag, "click login authInfo=$loginAuthOrder")
                // A null order throws at !!. The dialog is read from the ObjectRef when the
                // callback runs, so it is dismissed only if it has been assigned by then.
                activity.loginWithOrder(loginAuthOrder!!)
                ((c as Ref.ObjectRef<*>).element as AuthOrderDialog?)?.dismiss()
            }
            9 -> {
                result as Boolean?
                val activity = b as LoginV2Activity
                // Loading is shown before the custom login info refresh starts. The callback gets
                // the activity and the ThirdPartyLoginInfoBean from extra.
                activity.showLoadingDialog()
                activity.mThirdLoginViewModel
                    .refreshCustomLoginInfoV2(CustomLoginInfoCallback(activity, c as ThirdPartyLoginInfoBean, 1))
            }
            10 -> {
                val signed = result as Boolean?
                val activity = b as LoginV2BaseActivity
                Logger.info(activity.logTag, "sign callback $signed")
                val userInfo = c as UserInfo?
                if (userInfo != null) {
                    // The save runs on the background dispatcher inside the activity's
                    // lifecycleScope, so it is cancelled if the activity is destroyed first. A
                    // null user skips it.
                    activity.lifecycleScope.launch(
                        CoroutineDispatchers.background,
                        block = SaveSignedUserTask(userInfo, activity, null)
                    )
                }
            }
            12 -> {
                val ids = c as IntArray
                val dialog = result as AlertDialog
                MainActivity.onDialogResult(b as MainActivity, ids, dialog)
            }
            14 -> {
                result as TraceResult?
                val lines = b as LinkedList<Any?>
                if (lines.size != 0) {
                    val size = lines.size
                    for (i in 0 until size) {
                        val line = lines[i] as String?
                        if (line == null || line == "") return
                    }
                    CollectionHelper.sortWith(lines, LineComparator(5))
                    var index = 0
                    while (index < lines.size - 1) {
                        // The hop number is the text before the first dot and the host is the
                        // second space-separated token. A line lacking either throws on parsing or
                        // indexing.
                        val hop = Integer.parseInt(Regex("\\.").split(lines[index] as CharSequence, 0).toTypedArray()[0])
                        val nextIndex = index + 1
                        val nextHop = Integer.parseInt(Regex("\\.").split(lines[nextIndex] as CharSequence, 0).toTypedArray()[0])
                        val host = Regex(" ").split(lines[index] as CharSequence, 0).toTypedArray()[1].trim { it <= ' ' }
                        val nextHost = Regex(" ").split(lines[nextIndex] as CharSequence, 0).toTypedArray()[1].trim { it <= ' ' }
                        // the same host twice in a row ends the listing
                        if (host == nextHost && host != "*") break
                        val gap = nextHop - hop
                        // missing hop numbers are filled with unanswered lines
                        for (k in 1 until gap) {
                            // For example, hops 1 and 4 insert "2. * *" and "3. * *" right after
                            // hop 1, so the list grows while it is being walked.
                            lines.add(index + k, "${hop + k}. * *")
                        }
                        // Skipping by gap lands on the next real hop, past the inserted lines.
                        // A second line of the same hop is the next one.
                        index += maxOf(gap, 1)
                    }
                    // After a break, index points at the first of the two lines with the same
                    // host, and that line is the last one appended. Without a break, index ends on
                    // the last line, so every line is written, one per row; a single-line list
                    // writes just that line.
                    if (index >= 0) {
                        for (i in 0..index) {
                            (c as StringBuilder).append(lines[i] as String).append("\n")
                        }
                    }
                }
            }
            15 -> {
                // Passes the VpnInfoBean in target, the manager in extra and the ActionError
                // result to the manager's error report.
                VpnManagerImpl.handleReportConnectError(
                    b as VpnInfoBean?,
                    c as VpnManagerImpl,
                    result as ActionError?
                )
            }
            else -> {
                // target is taken as the list of locations and extra as the VpnOperatorImplKt,
                // with the chosen VpnLocationBean passed on.
                val kt = c as VpnOperatorImplKt?
                val location = result as VpnLocationBean?
                VpnOperatorImplKt.onLocationSelected(b as List<*>?, kt, location)
            }
        }
    }
}
