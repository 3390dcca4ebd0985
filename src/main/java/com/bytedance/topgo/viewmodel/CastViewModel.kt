package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.CastBuildingBean
import com.bytedance.topgo.bean.CastConfigBean
import unnamed.BaseViewModel
import unnamed.ValueConsumer
import unnamed.MainApi

/** The screen-casting keys of the tenant; the rooms and the activation of a room's screen. */
class CastViewModel(application: Application) : BaseViewModel(application) {
    val castConfigBean = MutableLiveData<CastConfigBean>()
    val castBuildings = MutableLiveData<ArrayList<CastBuildingBean>>()
    val activated = MutableLiveData<Boolean>()
    val activateError = MutableLiveData<Throwable>()

    /** A reply without data leaves castConfigBean unchanged. */
    fun getCastConfig() {
        request(MainApi.get().getCastConfig(), ValueConsumer { if (it != null) castConfigBean.value = it })
    }

    /** A failure shows its message as a toast. */
    fun loadCastBuildings() {
        request(MainApi.get().getCastBuildings(), ValueConsumer { castBuildings.value = it ?: ArrayList() }, null, true)
    }

    fun activateDevice(sn: String, mac: String, name: String, roomId: String) {
        val body = mapOf("sn" to sn, "mac" to mac, "name" to name, "room_id" to roomId)
        request(MainApi.get().activateCastDevice(body), ValueConsumer { activated.value = true }, ValueConsumer { activateError.value = it })
    }
}
