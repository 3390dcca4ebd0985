package com.bytedance.topgo.bean;

import java.io.Serializable;

import unnamed.ac1;

/**
 * Every field is a String or boolean, so instances serialize without extra work.
 */
public class ActivateInfoBean implements Serializable {
    @ac1("name")
    public String name;
    @ac1("domain")
    public String domain;
    @ac1("backup_domain")
    public String backupDomain;
    @ac1("enable_backup_domain")
    public boolean enableBackupDomain;
    @ac1("enable_spa")
    public boolean spaEnable;
    @ac1("spa_port")
    public String spaPort;
    @ac1("enable_self_signed")
    public boolean enableSelfSigned;
    @ac1("self_signed_cert")
    public String cert;
}
