/*
 * Holds agreement settings parsed by Gson: an enable flag, privacy and user-agreement strings, and
 * two item lists. The methods work only on agreementList. The three key and link helpers and
 * safeGetAgreementItem return null when that list is null or empty, so callers must handle null
 * rather than an empty result. The agreed state comes from each item's isAgreed flag, which is not
 * read from JSON.
 */
package com.bytedance.topgo.bean;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

/** 协议 **/
public final class AgreementBean {

    @SerializedName("enable")
    private boolean enable;

    @SerializedName("privacy_policy")
    private String privacyPolicy;

    @SerializedName("user_agreement")
    private String userAgreement;

    @SerializedName("agreement_list")
    private List<AgreementItemBean> agreementList;

    @SerializedName("sealsuite_agreement_list")
    private List<AgreementItemBean> sealSuiteAgreementList;

    public final List<AgreementItemBean> getAgreementList() {
        return this.agreementList;
    }

    /**
     *  获取已同意或必选协议的 key
     */
    public final int[] getAllAgreedProtocolKeys() {
        // Keeps the ids of items that are agreed or required, in list order. For example, items 1
        // (agreed), 2 (neither) and 3 (required) give [1, 3]. A non-empty list where nothing
        // matches gives an empty array, not null.
        if(agreementList == null || agreementList.isEmpty()) return null;

        ArrayList<Integer> list = new ArrayList<>();
        List<AgreementItemBean> items = agreementList;
        if(items != null) {
            for (AgreementItemBean agreementItemBean : items) {
                if(agreementItemBean.isAgreed() || agreementItemBean.isRequired()) {
                    list.add(agreementItemBean.getId());
                }
            }
        }
        return CollectionsKt.toIntArray(list);
    }

    /**
     *  获取全部协议的 key
     */
    public final int[] getAllProtocolKeys() {
        // Returns every item's id in list order, duplicates included.
        if(agreementList == null || agreementList.isEmpty()) return null;

        ArrayList<Integer> list = new ArrayList<>();
        List<AgreementItemBean> items = agreementList;
        if(items == null) {
            items = new ArrayList<>();
        }

        for (AgreementItemBean agreementItemBean : items) {
            list.add(agreementItemBean.getId());
        }

        return CollectionsKt.toIntArray(list);
    }

    /**
     * Joins the non-null links with "、", using no prefix, no postfix and no limit (-1). For
     * example, links "a", null, "b" give "a、b". If every link is null, the result is an empty
     * string.
     */
    public final String getAllProtocolLink() {
        if(agreementList == null || agreementList.isEmpty()) return null;

        ArrayList<String> list = new ArrayList<>();
        List<AgreementItemBean> items = agreementList;
        Intrinsics.checkNotNull(items);

        for (AgreementItemBean agreementItemBean : items) {
            String link = agreementItemBean.getLink();
            if(link != null) {
                list.add(link);
            }
        }

        return CollectionsKt.joinToString(list, "、", "", "", -1, "...", null);
    }

    public final boolean getEnable() {
        return this.enable;
    }

    public final String getPrivacyPolicy() {
        return this.privacyPolicy;
    }

    public final String getUserAgreement() {
        return this.userAgreement;
    }

    /**
     * Returns null instead of throwing when the list is missing or empty, or when the index is
     * outside 0..size-1. For example, index 3 on a 3-item list gives null.
     */
    public final AgreementItemBean safeGetAgreementItem(int index) {
        AgreementItemBean agreementItemBean;
        List<AgreementItemBean> list = this.agreementList;
        if(list == null || list.isEmpty()) return null;

        List<AgreementItemBean> items = this.agreementList;
        if(items != null && index >= 0 && index < items.size()) {
            agreementItemBean = items.get(index);
        } else {
            agreementItemBean = null;
        }
        return agreementItemBean;
    }

    public final void setAgreementList(List<AgreementItemBean> agreementList) {
        this.agreementList = agreementList;
    }

    public final void setEnable(boolean enable) {
        this.enable = enable;
    }

    public final void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public final void setUserAgreement(String userAgreement) {
        this.userAgreement = userAgreement;
    }
}
