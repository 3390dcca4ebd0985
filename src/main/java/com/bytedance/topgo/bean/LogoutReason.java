/*
 * Holds why, and in what scene, a logout happened, with Gson mapping the reason and scene fields.
 * The constructor fills only scene, so reason stays null until setReason or decoding sets it.
 * isNeedLogoutCas turns the scene into a yes or no answer.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class LogoutReason implements Serializable {
    @SerializedName(value = "reason")
    private String reason;

    @SerializedName(value = "scene")
    private String scene;

    public LogoutReason(String scene) {
        this.scene = scene;
    }

    public final String getReason() {
        return this.reason;
    }

    public final String getScene() {
        return this.scene;
    }

    /**
     * Returns true only for "logout" and five scenes ending in _kick_out; null, empty or any other
     * scene gives false. For example, "admin_kick_out" gives true and "timeout" gives false. The
     * null check before the switch is needed because switching on a null String throws
     * NullPointerException.
     */
    public final boolean isNeedLogoutCas() {
        CharSequence sceneText = this.scene;
        if (sceneText == null || sceneText.length() == 0) {
            return false;
        }
        String scene = this.scene;
        if (scene == null) {
            return false;
        }
        switch (scene) {
            case "logout":
                return true;
            case "xiaomi_cas_kick_out":
                return true;
            case "admin_kick_out":
                return true;
            case "api_kick_out":
                return true;
            case "self_kick_out":
                return true;
            case "dynamic_control_kick_out":
                return true;
            default:
                return false;
        }
    }

    public final void setReason(String reason) {
        this.reason = reason;
    }

    public final void setScene(String scene) {
        this.scene = scene;
    }

    @Override
    public String toString() {
        return "LogoutReason(reason=" + this.reason + ", scene=" + this.scene + ')';
    }
}
