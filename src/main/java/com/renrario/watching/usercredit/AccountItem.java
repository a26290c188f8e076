/*
 * Holds one user account's profile and credential strings plus a priority and sync and expiry
 * dates. Values come in through the constructor or update, which overwrite every field at once,
 * and checkChanged compares a candidate set of values against the stored ones. To edit, callers
 * take cloneAttributes, chain the update* setters on the copy, and submit it to the account
 * manager singleton.
 */
package com.renrario.watching.usercredit;

import android.content.Context;

import java.util.Date;

/**
 * 账户信息: one account on a platform (protocol), with its token (resource). Stored as JSON by
 * UserManager, so it keeps plain fields.
 */
public class AccountItem {

    private String account;
    private String nickName;
    private String avatar;
    private String gender;
    private String protocol;
    private String unionName;
    private String resource;
    private String password;
    /**
     * Primitive, so the no-arg constructor leaves it 0 while every other field starts null.
     */
    private int priority;
    private Date lastSync;
    private Date expiresin;
    private String description;

    public AccountItem() {
    }

    public AccountItem(String account, String nickName, String avatar, String gender, String protocol,
                       String unionName, String resource, String password, int priority, Date lastSync,
                       Date expiresin, String description) {
        // update takes password, resource and priority before protocol and unionName, unlike this
        // constructor; all are Strings, so a swap in either list still compiles and stores values
        // in the wrong fields.
        update(account, nickName, avatar, gender, password, resource, priority, protocol, unionName, lastSync,
                expiresin, description);
    }

    /**
     * True when any of the given values differs from this item's.
     */
    public boolean checkChanged(String account, String nickName, String avatar, String gender, String password,
                                String resource, int priority, String protocol, String unionName, Date expiresin,
                                String description) {
        // lastSync has no parameter here, so two value sets that differ only in sync time count as
        // unchanged; priority is compared with != and the rest through same.
        return !same(this.account, account) || !same(this.nickName, nickName) || !same(this.avatar, avatar)
                || !same(this.gender, gender) || !same(this.password, password)
                || !same(this.resource, resource) || this.priority != priority
                || !same(this.protocol, protocol) || !same(this.unionName, unionName)
                || !same(this.expiresin, expiresin) || !same(this.description, description);
    }

    public void update(String account, String nickName, String avatar, String gender, String password,
                       String resource, int priority, String protocol, String unionName, Date lastSync,
                       Date expiresin, String description) {
        this.account = account;
        this.nickName = nickName;
        this.avatar = avatar;
        this.gender = gender;
        this.password = password;
        this.resource = resource;
        this.priority = priority;
        this.protocol = protocol;
        this.unionName = unionName;
        this.lastSync = lastSync;
        this.expiresin = expiresin;
        this.description = description;
    }

    /**
     * A copy to change with the update* methods and then submit.
     */
    public AccountItem cloneAttributes() {
        // The copy holds the same Date objects as this item, so mutating a Date through one shows
        // in the other.
        return new AccountItem(account, nickName, avatar, gender, protocol, unionName, resource, password,
                priority, lastSync, expiresin, description);
    }

    /**
     * Each update* setter returns this so calls chain, e.g.
     * cloneAttributes().updateNickName(n).updateAvatar(a) before submit.
     */
    public AccountItem updateNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public AccountItem updateAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public AccountItem updateGender(String gender) {
        this.gender = gender;
        return this;
    }

    public AccountItem updateDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Stores this item's values in the account manager, synced now.
     */
    public void submit(Context context) {
        // Passes this instance itself, not a copy.
        SinaShareAccountManager.getInstance().updateAccount(this);
    }

    /**
     * Null-safe equality: two nulls match, null against a value does not, and Dates compare by
     * their millisecond time.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public String getAccount() {
        return account;
    }

    /**
     * The account name, same as getAccount().
     */
    public String getUserName() {
        // Returns the same field as getAccount, so the two never differ.
        return account;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUnionName() {
        return unionName;
    }

    public String getResource() {
        return resource;
    }

    public String getPassword() {
        return password;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Date getLastSync() {
        return lastSync;
    }

    public Date getExpiresin() {
        return expiresin;
    }

    public String getDescription() {
        return description;
    }
}
