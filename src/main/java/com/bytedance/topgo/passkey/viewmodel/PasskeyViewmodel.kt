package com.bytedance.topgo.passkey.viewmodel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bytedance.fido_sdk.api.IAuthApi
import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.base.data.AuthenticatorAssertionResult
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.passkey.api.PasskeyApi
import com.bytedance.topgo.passkey.bean.AuthenticatorCriteria
import com.bytedance.topgo.passkey.bean.BeginLoginRequestBean
import com.bytedance.topgo.passkey.bean.BeginLoginResponseBean
import com.bytedance.topgo.passkey.bean.BeginRegistrationResponseBean
import com.bytedance.topgo.passkey.bean.BeginRegistrationResponseBeanKt
import com.bytedance.topgo.passkey.bean.CredentialExclude
import com.bytedance.topgo.passkey.bean.FinishLoginRequestBean
import com.bytedance.topgo.passkey.bean.FinishRegisterBean
import com.bytedance.topgo.passkey.bean.PasskeyItemBean
import com.bytedance.topgo.passkey.view.CredentialChooser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import unnamed.ApiClient
import unnamed.BaseViewModel
import unnamed.PasskeyCallback
import unnamed.PasskeyLoginTask

/**
 * Passkeys over PasskeyApi with the device's authenticator (the FIDO SDK's IAuthApi): sign-in
 * (begin, the authenticator's assertion, finish), the second factor of a sign-in, registration of
 * a new passkey, and the user's list with rename and delete. A failure stops the screen's loading
 * and shows its message (a cancelled choice of passkey shows none).
 */
class PasskeyViewmodel(application: Application) : BaseViewModel(application) {
    /** The signed-in user's passkeys (getCredentialList). */
    val passkeyList = MutableLiveData<ArrayList<PasskeyItemBean>>()

    private val api: PasskeyApi get() = ApiClient.instance.retrofit.create(PasskeyApi::class.java)

    /** Passkey sign-in, first step: the server's challenge goes to onBegin (LoginV2ResultCallback 6). */
    fun beginLogin(onBegin: (Any?) -> Any?) {
        viewModelScope.launch {
            try {
                val response = api.beginLogin(json(BeginLoginRequestBean()))
                if (response.code != 0 || response.data == null) {
                    throw ActionError(response.code, response.message, response.action, response.logoutReason)
                }
                onBegin(response.data)
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    /**
     * Signs the server's challenge (begin) with a passkey of this device (one of allowCredentials
     * unless it is empty; the user chooses when several match) on activity; task takes the
     * server's answer to the signed challenge, callback hears whether that answer came.
     */
    fun launchLogin(begin: BeginLoginResponseBean, allowCredentials: List<CredentialExclude>, activity: Activity, task: PasskeyLoginTask, callback: PasskeyCallback) {
        viewModelScope.launch {
            val answered = try {
                val assertion = sign(begin, allowCredentials, activity)
                task.invoke(api.finishLogin(json(FinishLoginRequestBean.Companion(null).from(assertion, begin.webauthnSession))))
                true
            } catch (e: Exception) {
                fail(e)
                false
            }
            callback.onResult(answered)
        }
    }

    /**
     * The passkey second factor of account's sign-in (uid: the server's passkey_uid): the server's
     * answer to the signed challenge goes to onAnswer (LoginV2MfaCallback 1).
     */
    fun launchVerify(account: String, uid: String?, activity: Activity, onAnswer: (Any?) -> Unit) {
        viewModelScope.launch {
            try {
                val begin = api.beginVerify(json(mapOf("account" to account, "passkey_uid" to uid)))
                val options = begin.body()
                if (!begin.isSuccessful || options == null) {
                    throw ActionError(begin.code(), begin.message(), null)
                }
                val assertion = sign(options, options.allowCredentials.orEmpty(), activity)
                val answer = api.finishVerify(json(FinishLoginRequestBean.Companion(null).from(assertion, options.webauthnSession)))
                onAnswer(answer.body())
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    /** Makes a passkey of the signed-in user on this device and registers it; onDone hears whether it was added. */
    fun register(activity: Activity, onDone: (Boolean) -> Unit) {
        viewModelScope.launch {
            val added = try {
                val begin = api.beginRegistration(json(AuthenticatorCriteria()))
                val options = begin.body()
                val status = options?.baseResp
                if (!begin.isSuccessful || options == null || (status != null && status.statusCode != 0)) {
                    throw ActionError(status?.statusCode ?: begin.code(), status?.statusMessage ?: begin.message(), null)
                }
                val util = ByteArrayUtil.INSTANCE
                val result = IAuthApi.of(activity).create(
                    BeginRegistrationResponseBeanKt.toRPE(options.relyingPartyEntity),
                    BeginRegistrationResponseBeanKt.toUE(options.user),
                    util.decodeBase64(options.challenge),
                    options.credentialParameters.orEmpty().map { BeginRegistrationResponseBeanKt.toPKCP(it) },
                    options.credentialExcludeList.orEmpty().map { it.credId() },
                )
                val bean = FinishRegisterBean.create(util.encodeBase64URL(result.credentialId),
                    util.encodeBase64URL(result.attestationObject), util.encodeBase64URL(result.clientDataJson.toByteArray()))
                checked(api.finishRegistration(json(bean)))
                true
            } catch (e: Exception) {
                fail(e)
                false
            }
            onDone(added)
        }
    }

    fun getCredentialList() {
        launch({ api.getCredentialList() }, passkeyList) { loadingState.value = false }
    }

    /** Renames the passkey id; onDone runs once the server took the name. */
    fun updateCredential(id: Int, name: String, onDone: () -> Unit) {
        change({ api.updateCredential(json(mapOf("id" to id, "name" to name))) }, onDone)
    }

    /** Deletes the passkey id; onDone runs once the server removed it. */
    fun deleteCredential(id: Int, onDone: () -> Unit) {
        change({ api.deleteCredential(json(mapOf("id" to id))) }, onDone)
    }

    private fun change(request: suspend () -> BaseResponse<CommonStringResultBean>, onDone: () -> Unit) {
        viewModelScope.launch {
            try {
                checked(request())
                onDone()
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    /** The authenticator's assertion over begin's challenge for its relying party. */
    private suspend fun sign(begin: BeginLoginResponseBean, allowCredentials: List<CredentialExclude>, activity: Activity): AuthenticatorAssertionResult =
        IAuthApi.of(activity).get(begin.rpId, ByteArrayUtil.INSTANCE.decodeBase64(begin.challenge), allowCredentials.map { it.credId() }) {
            CredentialChooser.choose(activity, it)
        }

    private fun <T> checked(response: BaseResponse<T>): BaseResponse<T> {
        if (response.code != 0) {
            throw ActionError(response.code, response.message, response.action, response.logoutReason)
        }
        return response
    }

    private fun fail(e: Exception) {
        loadingState.value = false
        if (e !is CancellationException) {
            handleNetworkError(e)
        }
    }

    private fun json(body: Any): RequestBody =
        TopGoApplication.getGson().toJson(body).toRequestBody("application/json; charset=utf-8".toMediaType())
}
