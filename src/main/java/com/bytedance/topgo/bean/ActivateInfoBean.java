/*
 * Gson fills the activation fields: a name, a primary and a backup domain with a flag that enables
 * the backup, SPA settings with the port kept as a string, and a self-signed flag with its
 * certificate text.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ActivateInfoBean implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("domain")
    public String domain;
    @SerializedName("backup_domain")
    public String backupDomain;
    @SerializedName("enable_backup_domain")
    public boolean enableBackupDomain;
    @SerializedName("enable_spa")
    public boolean spaEnable;
    @SerializedName("spa_port")
    public String spaPort;
    @SerializedName("enable_self_signed")
    public boolean enableSelfSigned;
    @SerializedName("self_signed_cert")
    public String cert;
}
