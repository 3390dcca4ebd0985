/*
 * Packs many unrelated one-argument callbacks into a single Kotlin Function1 class. An integer
 * mode and a target object are fixed at construction, and invoke uses the mode to pick a branch
 * that casts the target and the argument to the types that branch expects. A mode paired with the
 * wrong kind of target therefore fails with ClassCastException only when invoked. Most branches
 * react to an asynchronous result or error by updating the target screen and return Unit. Some
 * forward to static handlers on the target's class and return their result, and mode 0 formats
 * collection elements as text.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.FragmentKt;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.activity.CastActivateActivity;
import com.bytedance.topgo.activity.CastSourceActivity;
import com.bytedance.topgo.activity.DiagnoseAdvancedActivity;
import com.bytedance.topgo.activity.DiagnoseProcessActivity;
import com.bytedance.topgo.activity.EmployeeWifiHomeActivity;
import com.bytedance.topgo.activity.FeedbackActivity;
import com.bytedance.topgo.activity.adapter.HomeAppSearchAdapter;
import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.bean.ApplicationListBean;
import com.bytedance.topgo.bean.CastConfigBean;
import com.bytedance.topgo.bean.GuestWifiRecordBean;
import com.bytedance.topgo.bean.LabInfoBean;
import com.bytedance.topgo.bean.LogoutReason;
import com.bytedance.topgo.bean.TokenBean;
import com.bytedance.topgo.bean.WifiSettingBean;
import com.bytedance.topgo.fragment.AccountPasswordChangeFragment;
import com.bytedance.topgo.fragment.EmployeeWifiCertFragment;
import com.bytedance.topgo.fragment.GuestWifiNoInfoFragment;
import com.bytedance.topgo.fragment.HomeAppSearchFragment;
import com.bytedance.topgo.fragment.SettingFragment;
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity;
import com.bytedance.topgo.network.BaseResponse;
import com.bytedance.topgo.network.error.ActionError;
import com.bytedance.topgo.safemode.SafeModeActivity;
import com.bytedance.topgo.view.DrawableCenterTextView;
import com.bytedance.topgo.view.LoadingButton;
import com.bytedance.topgo.viewmodel.GuestWifiViewModel;
import com.bytedance.topgo.xiaomi.MiWebViewActivity;
import com.sanqihuyu.corplink.R;

import java.util.List;

public final class ViewActionHandler implements kotlin.jvm.functions.Function1<Object, Object> {
    /**
     * Picks the branch in invoke: 0 through 14 have their own cases, and any other value falls
     * into the settings logout branch.
     */
    public final int mode;
    /**
     * Object the branch acts on; its required type depends on mode, for example a Collection for
     * 0, a fragment for 1, 6, 9, 10 and the default branch, and a Function0 for 14.
     */
    public final Object target;

    /**
     * Target comes first and mode second, the reverse of the field order.
     */
    public ViewActionHandler(Object obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }

    // mode selects which callback this instance runs on target
    @Override
    public final Object invoke(Object obj) {
        // Returned by every branch that has no value of its own, as Kotlin expects from a callback
        // returning Unit.
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                // Element formatter for rendering a collection as text: an element that is the
                // collection itself prints as "(this Collection)", which stops toString from
                // recursing into itself without end.
                return obj == ((java.util.Collection<?>) this.target) ? "(this Collection)" : String.valueOf(obj);
            case 1:
                String result = (String) obj;
                // A null result throws here, before the loading button is touched.
                Intrinsics.checkNotNullParameter(result, "s");
                AccountPasswordChangeFragment accountPasswordChangeFragment = (AccountPasswordChangeFragment) this.target;
                ContentBinding contentBinding = accountPasswordChangeFragment.pwdBinding;
                // A null binding throws below; otherwise the button always stops loading, and only
                // the exact text "success" shows the toast and navigates to the account home
                // screen, so any other result leaves the form open.
                if (contentBinding != null) {
                    ((LoadingButton) contentBinding.actionButton).stopLoading();
                    if (!TextUtils.isEmpty(result) && result.equals("success")) {
                        ToastUtils.showToast(0, TopGoApplication.instance.getString(R.string.account_modify_success));
                        FragmentKt.findNavController(accountPasswordChangeFragment).navigate(R.id.action_pwdChangeFragment_to_accountHomeFragment);
                    }
                    return unit;
                }
                // Kotlin's lateinit access error; the throw null after it is never reached because
                // the call always throws. The same pair repeats after each binding read below.
                Intrinsics.throwUninitializedPropertyAccessException("pwdBinding");
                throw null;
            case 2:
                // Modes 2 to 5, 7 and 8 hand the target and argument to a static method of the
                // target's class and return its result unchanged, so the casts there decide which
                // argument types are accepted.
                return CastActivateActivity.onActivateError((CastActivateActivity) this.target, (Throwable) obj);
            case 3:
                return CastSourceActivity.onCastConfig((CastSourceActivity) this.target, (CastConfigBean) obj);
            case 4:
                return DiagnoseAdvancedActivity.onDiagnoseResponse((DiagnoseAdvancedActivity) this.target, (BaseResponse) obj);
            case 5:
                return DiagnoseProcessActivity.onDiagnoseResponse((DiagnoseProcessActivity) this.target, (BaseResponse) obj);
            case 6:
                WifiSettingBean wifiSettingBean = (WifiSettingBean) obj;
                // A null setting throws here instead of reaching showWifiSetting.
                Intrinsics.checkNotNull(wifiSettingBean);
                ((EmployeeWifiCertFragment) this.target).showWifiSetting(wifiSettingBean);
                return unit;
            case 7:
                return EmployeeWifiHomeActivity.onWifiSetting((EmployeeWifiHomeActivity) this.target, (WifiSettingBean) obj);
            case 8:
                return FeedbackActivity.onFeedbackResponse((FeedbackActivity) this.target, (BaseResponse) obj);
            case 9:
                GuestWifiRecordBean guestWifiRecordBean = (GuestWifiRecordBean) obj;
                GuestWifiNoInfoFragment guestWifiNoInfoFragment = (GuestWifiNoInfoFragment) this.target;
                // A null record leaves the screen as it is. The binding field is read again before
                // every access, and each read throws on its own if the field is null.
                if (guestWifiRecordBean != null) {
                    GuestWifiNoInfoBinding binding = guestWifiNoInfoFragment.mBinding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((TextView) binding.content.accountText).setText(guestWifiRecordBean.getAccount());
                    binding = guestWifiNoInfoFragment.mBinding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((ImageView) binding.content.accountIcon).setVisibility(View.VISIBLE);
                    binding = guestWifiNoInfoFragment.mBinding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((ImageView) binding.content.accountIcon).setOnClickListener(new GuestWifiClickListener(guestWifiRecordBean, guestWifiNoInfoFragment, 0));
                    binding = guestWifiNoInfoFragment.mBinding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((ImageView) binding.content.passwordIcon).setOnClickListener(new GuestWifiClickListener(guestWifiRecordBean, guestWifiNoInfoFragment, 1));
                    binding = guestWifiNoInfoFragment.mBinding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((TextView) binding.content.passwordText).setText(guestWifiRecordBean.getPassword());
                    binding = guestWifiNoInfoFragment.mBinding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((ImageView) binding.content.passwordIcon).setVisibility(View.VISIBLE);
                    binding = guestWifiNoInfoFragment.mBinding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((DrawableCenterTextView) binding.content.qrButton).setVisibility(View.GONE);
                    binding = guestWifiNoInfoFragment.mBinding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    View drawableCenterTextView = (DrawableCenterTextView) binding.content.qrButton;
                    // Reads the Wi-Fi setting the view model holds at the moment this record
                    // arrives.
                    WifiSettingBean wifiSetting = (WifiSettingBean) ((GuestWifiViewModel) guestWifiNoInfoFragment.viewModel.getValue()).getWifiSetting().getValue();
                    WifiSettingBean.GuestSetting guestSetting;
                    // True only when the setting exists, has a guest setting and its enableQR is
                    // exactly Boolean.TRUE; a null or false flag gives false.
                    boolean qrEnabled = (wifiSetting == null || (guestSetting = wifiSetting.getGuestSetting()) == null) ? false : Intrinsics.areEqual(guestSetting.getEnableQR(), Boolean.TRUE);
                    // 0 and 8 are the values of View.VISIBLE and View.GONE.
                    drawableCenterTextView.setVisibility(qrEnabled ? 0 : 8);
                    binding = guestWifiNoInfoFragment.mBinding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((TextView) binding.content.actionButton).setText(guestWifiNoInfoFragment.getString(R.string.guest_wifi_password_copy));
                    binding = guestWifiNoInfoFragment.mBinding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((TextView) binding.content.actionButton).setOnClickListener(new GuestWifiClickListener(guestWifiNoInfoFragment, guestWifiRecordBean));
                    // The period row is changed only when the record has an expiration; with none,
                    // it keeps its existing visibility and text.
                    Number expiration = guestWifiRecordBean.getExpiration();
                    if (expiration != null) {
                        // expiration is in seconds
                        long expirationMillis = expiration.longValue() * 1000;
                        // The multiply above turns seconds into the milliseconds passed to
                        // formatDate, e.g. 3600 becomes 3600000; longValue drops any fraction
                        // first.
                        String periodText = TopGoApplication.instance.getString(R.string.guest_wifi_period);
                        String periodFormat = TopGoApplication.instance.getString(R.string.guest_wifi_period_format);
                        Intrinsics.checkNotNullExpressionValue(periodFormat, "getString(...)");
                        // Label and date are joined with no separator, so any spacing must come
                        // from the label resource.
                        periodText = periodText + ActivityUtils.formatDate(expirationMillis, periodFormat);
                        binding = guestWifiNoInfoFragment.mBinding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((TextView) binding.content.periodText).setText(periodText);
                        binding = guestWifiNoInfoFragment.mBinding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((TextView) binding.content.periodText).setVisibility(View.VISIBLE);
                    }
                }
                return unit;
            case 10:
                ApplicationListBean applicationListBean = (ApplicationListBean) obj;
                HomeAppSearchFragment homeAppSearchFragment = (HomeAppSearchFragment) this.target;
                // A null bean or null list leaves the screen untouched; an empty list still runs
                // through and ends with the empty layout shown.
                if (applicationListBean != null) {
                    List<LabInfoBean> applications = applicationListBean.getApplications();
                    if (applications != null) {
                        // The adapter is created on the first non-null list, given its app-click
                        // listener and attached to the result list once; later results reuse it.
                        if (homeAppSearchFragment.adapter == null) {
                            homeAppSearchFragment.adapter = new HomeAppSearchAdapter();
                            homeAppSearchFragment.adapter.setOnClickAppListener(new MultiCallbackDispatcher(homeAppSearchFragment, 10));
                            HomeAppSearchBinding homeAppSearchBinding = homeAppSearchFragment.mBinding;
                            if (homeAppSearchBinding != null) {
                                homeAppSearchBinding.resultList.setAdapter(homeAppSearchFragment.adapter);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                                throw null;
                            }
                        }
                        HomeAppSearchBinding binding = homeAppSearchFragment.mBinding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        // Default list and hint are hidden and the result list shown for every
                        // delivered list, empty ones included.
                        binding.defaultList.setVisibility(View.GONE);
                        binding = homeAppSearchFragment.mBinding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        binding.hintText.setVisibility(View.GONE);
                        binding = homeAppSearchFragment.mBinding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        binding.resultList.setVisibility(View.VISIBLE);
                        // Each use re-reads the adapter field and skips the call if it is null.
                        HomeAppSearchAdapter adapter = homeAppSearchFragment.adapter;
                        if (adapter != null) {
                            binding = homeAppSearchFragment.mBinding;
                            if (binding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                                throw null;
                            }
                            // The key is taken from the input box when the result arrives, not
                            // from the query that produced it, and is set before the new list is
                            // submitted.
                            adapter.updateSearchKey(binding.searchInput.getText().toString());
                        }
                        adapter = homeAppSearchFragment.adapter;
                        if (adapter != null) {
                            adapter.submitList(applications);
                        }
                        adapter = homeAppSearchFragment.adapter;
                        // Non-empty results show the header and hide the empty layout; for example
                        // 3 items shows the header, while 0 items, or a null adapter counted as 0,
                        // shows the empty layout and hides the header.
                        if ((adapter != null ? adapter.getItemCount() : 0) > 0) {
                            binding = homeAppSearchFragment.mBinding;
                            if (binding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                                throw null;
                            }
                            binding.resultText.setVisibility(View.VISIBLE);
                            binding = homeAppSearchFragment.mBinding;
                            if (binding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                                throw null;
                            }
                            binding.emptyLayout.root.setVisibility(View.GONE);
                            binding = homeAppSearchFragment.mBinding;
                            if (binding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                                throw null;
                            }
                            // The header text is set only on the non-empty path.
                            binding.resultText.setText(homeAppSearchFragment.getString(R.string.apps_search_result));
                        } else {
                            binding = homeAppSearchFragment.mBinding;
                            if (binding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                                throw null;
                            }
                            binding.emptyLayout.root.setVisibility(View.VISIBLE);
                            binding = homeAppSearchFragment.mBinding;
                            if (binding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                                throw null;
                            }
                            binding.resultText.setVisibility(View.GONE);
                        }
                    }
                }
                return unit;
            case 11: {
                Throwable error = (Throwable) obj;
                int state = LoginV2CountryCodeActivity.staticState;
                // Any non-null error just shows the error layout; the error is not inspected.
                Intrinsics.checkNotNullParameter(error, "it");
                ((LoginV2CountryCodeActivity) this.target).showErrorLayout();
                return unit;
            }
            case 12: {
                Throwable error = (Throwable) obj;
                int state = MiWebViewActivity.staticState;
                Intrinsics.checkNotNullParameter(error, "it");
                BaseActivityCompanion companion = BaseActivity.Companion;
                // Only an ActionError carries a logout reason; any other error passes a null
                // reason.
                LogoutReason logoutReason = error instanceof ActionError ? ((ActionError) error).logoutReason : null;
                // Kotlin's way of null-checking the companion before a static call; it does not
                // affect handleLogout.
                companion.getClass();
                BaseActivityCompanion.handleLogout((MiWebViewActivity) this.target, logoutReason);
                return unit;
            }
            case 13: {
                BaseResponse response = (BaseResponse) obj;
                int state = SafeModeActivity.staticState;
                ((SafeModeActivity) this.target).hideLoadingDialog();
                return unit;
            }
            case 14:
                // Adapts a no-argument Function0 to this one-argument interface: the argument must
                // be non-null but is otherwise ignored, and the Function0's own result is
                // returned.
                Intrinsics.checkNotNullParameter(obj, "it");
                return ((kotlin.jvm.functions.Function0<?>) this.target).invoke();
            // Every mode outside 0 to 14 lands here. The token bean is cast, so a value of another
            // type throws, but it is not otherwise read.
            default: {
                TokenBean tokenBean = (TokenBean) obj;
                SettingFragment settingFragment = (SettingFragment) this.target;
                // The progress dialog is hidden before logout, and the fixed reason "logout" is
                // used regardless of the response.
                settingFragment.hideProgressDialog();
                BaseActivityCompanion companion = BaseActivity.Companion;
                // getActivity returns null when the fragment is not attached, and that null is
                // passed on to handleLogout as is.
                FragmentActivity activity = settingFragment.getActivity();
                LogoutReason logoutReason = new LogoutReason("logout");
                companion.getClass();
                BaseActivityCompanion.handleLogout(activity, logoutReason);
                return unit;
            }
        }
    }
}
