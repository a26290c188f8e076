/*
 * Keeps an in-memory map from account name to AccountItem and answers queries about the current
 * account, which is the item whose priority equals ACTION_ACCOUNT_PRIORITY, and about the most
 * recently synced account of a platform. addAccount is the single write path. It creates an item,
 * or updates an existing one when checkChanged reports a difference. When the stored item is
 * active, it clears that mark on the other items, then stores the item, persists each touched item
 * through requestToWriteAccount and fires the add and change hooks. Persisting and removing throw
 * UnsupportedOperationException here, so a subclass must override them before addAccount or
 * removeAccount can finish.
 */
package com.renrario.watching.usercredit;

import android.content.Intent;
import android.text.TextUtils;

import com.renrario.watching.share.ShareManager;
import com.renrario.watching.share.platforms.PlatformType;
import com.renrario.watching.sharesdk.AuthorizeManager;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 管理“分享和绑定”的账户，提供获取账户，修改账户信息等接口。
 *
 */
public class SinaShareAccountManager implements Serializable {

    /**
     * Created eagerly when the class loads; the field and constructor are protected, so code in
     * the package or in a subclass can reach or replace the instance.
     */
    protected static SinaShareAccountManager instance = new SinaShareAccountManager();

    public static SinaShareAccountManager getInstance() {
        return instance;
    }

    /**
     * Priority 1 marks the current account, and 0 marks an inactive one; addAccount lowers other
     * accounts to 0 when it stores one at 1.
     */
    public static final int ACTION_ACCOUNT_PRIORITY = 1;
    public static final int INACTION_ACCOUNT_PRIORITY = 0;

    /**
     * Lookups use the exact account string as the key, while addAccount compares names ignoring
     * case only when clearing the active mark.
     */
    protected Map<String, AccountItem> accountItems = new HashMap<>();

    protected SinaShareAccountManager(){}

    /**
     * 获取当前账户名称
     */
    public String getCurrentAccount() {
        AccountItem item = getCurrentAccountItem();
        return null == item ? null : item.getAccount();
    }

    /**
     * 当前是否有账户登录
     */
    public boolean isAccountLogin() {
        // TextUtils.isEmpty treats both a null and an empty account name as not logged in.
        return (!TextUtils.isEmpty(getCurrentAccount()));
    }

    /**
     * 根据账户名获取该账户的头像地址
     */
    public String getAvatar(String account) {
        AccountItem item = getAccount(account);
        return null == item ? null : item.getAvatar();
    }

    /**
     * 获取当前账户的头像
     */
    public String getCurrentAccountAvatar() {
        AccountItem item = getCurrentAccountItem();
        return null == item ? null : item.getAvatar();
    }

    /**
     * 根据账户名获取该账户的昵称
     */
    public String getNickName(String account) {
        AccountItem item = getAccount(account);
        return null == item ? null : item.getNickName();
    }

    /**
     * 获取当前账户的昵称
     */
    public String getCurrentAccountNickName() {
        AccountItem item = getCurrentAccountItem();
        return null == item ? null : item.getNickName();
    }

    /**
     * 根据账户名获取该账户的性别，未设置时返回 "1"
     */
    public String getGender(String account) {
        // The default "1" applies only to a known account whose gender is null; an unknown account
        // gives null.
        AccountItem item = getAccount(account);
        if(item != null) {
            String gender = item.getGender();
            return gender != null ? gender : "1";
        }
        return null;
    }

    /**
     * 获取当前账户的性别，未设置时返回 "1"
     */
    public String getCurrentAccountGender() {
        AccountItem item = getCurrentAccountItem();
        if(item != null) {
            String gender = item.getGender();
            return gender != null ? gender : "1";
        }
        return null;
    }

    /**
     * 根据账户名获取该账户的 resource
     */
    public String getResource(String account) {
        AccountItem item = getAccount(account);
        return null == item ? null : item.getResource();
    }

    /**
     * 获取当前账户的 resource
     */
    public String getCurrentAccountResource() {
        AccountItem item = getCurrentAccountItem();
        return null == item ? null : item.getResource();
    }

    /**
     * 获取优先级最高的账户信息
     */
    public AccountItem getCurrentAccountItem() {
        // HashMap iteration order is not fixed, so if several items carry priority 1, which one is
        // returned is not defined.
        Collection<AccountItem> itemList = accountItems.values();
        for(AccountItem item : itemList) {
            if(item != null && ACTION_ACCOUNT_PRIORITY == item.getPriority()) {
                return item;
            }
        }
        return null;
    }

    /**
     * 根据传入的平台类型，获取其中最近同步的账户，如果账户数为0，则返回null
     */
    public AccountItem getPlatformAccountItem(PlatformType type) {
        // The best time starts at 0 and the test is strictly greater, so an item with no lastSync
        // (-1) or a time of 0 is never picked; with times 5000 and 9000, the 9000 item wins.
        AccountItem item = null;
        long lastSyncTime = 0;
        Collection<AccountItem> itemList = accountItems.values();
        for(AccountItem accountItem : itemList) {
            if(accountItem != null) {
                // A protocol string matches when it equals the enum constant's name ignoring case;
                // a null type matches nothing, so the result is null.
                boolean isFriend = type != null && type.name().equalsIgnoreCase(accountItem.getProtocol());
                if(isFriend) {
                    long accountLastSyncTime = accountItem.getLastSync() == null ? -1 : accountItem.getLastSync().getTime();
                    if (accountLastSyncTime > lastSyncTime) {
                        lastSyncTime = accountLastSyncTime;
                        item = accountItem;
                    }
                }
            }
        }

        return item;
    }

    /**
     * 根据传入的平台类型，获取其中最近同步的账户名，如果账户数为0，则返回null
     */
    public String getPlatformAccount(PlatformType type) {
        AccountItem item = getPlatformAccountItem(type);
        return null == item ? null : item.getAccount();
    }


    /**
     * 获取当前账户的平台类型
     */
    public PlatformType getCurrentAccountPlatformType() {
        AccountItem accountItem = getCurrentAccountItem();
        if(accountItem != null) {
            String protocol = accountItem.getProtocol();
            // A null or unknown protocol matches no constant, because equalsIgnoreCase(null) is
            // false, and the method returns null.
            for(PlatformType platformType : PlatformType.values()) {
                if(platformType.name().equalsIgnoreCase(protocol)) {
                    return platformType;
                }
            }
        }
        return null;
    }

    /**
     * 获取当前账户的平台协议类型
     */
    public String getCurrentAccountProtocol() {
        AccountItem accountItem = getCurrentAccountItem();
        return null == accountItem ? null : accountItem.getProtocol();
    }

    /**
     * Re-enters addAccount with the item's own fields, using getUserName as the account key and
     * the current time as lastSync.
     */
    protected void updateAccount(AccountItem info) {

        if (info != null) {
            addAccount(info.getUserName(), info.getNickName(),
                    info.getAvatar(), info.getGender(), info.getProtocol(), info
                            .getUnionName(), info.getResource(), info
                            .getPassword(), info.getPriority(), new Date(),
                    info.getExpiresin(), info.getDescription());
        }
    }

    /**
     * 添加或更新本地账户信息
     */
    public AccountItem addAccount(String account, String nickName,
                                  String avatar, String gender, String protocol, String unionName,
                                  String resource, String password, int priority, Date lastSync,
                                  Date expiresin, String description) {

        new StringBuilder("ACCOUNT #1 requestAddAccount:" + account).append(
                ", nickname:").append(nickName).append(", avatar:").append(
                avatar).append(", gender:").append(gender).append(", protocol:").append(
                protocol).append(", resource:").append(resource).append(
                ", password:").append(password).append(", priority:").append(
                priority).append(", lastSync:").append(lastSync).append(
                ", expiresin:").append(expiresin).append(", description:").append(description);

        AccountItem accountItem = accountItems.get(account);
        boolean isItemExist = (null != accountItem);
        if(isItemExist) {
            // lastSync is not passed to checkChanged, so a call that differs only in lastSync
            // returns the stored item without writing or firing hooks.
            boolean isDataChanged = accountItem.checkChanged(account, nickName, avatar, gender, password, resource,
                    priority, protocol, unionName, expiresin, description);

            if (!isDataChanged) {
                new StringBuilder("ACCOUNT #2 CheckAccount:" + account).append(", "
                        + "Check NoChanges.");
                // On this early return nothing is persisted and no hook runs.
                return accountItem;
            }else{ // 更新
                accountItem.update(account, nickName, avatar, gender, password, resource, priority, protocol, unionName, lastSync, expiresin, description);
                new StringBuilder("ACCOUNT #2 CheckAccount:" + account).append(", "
                        + "Check Changed:" + account).append(", nickname:").append(
                        nickName).append(", avatar:").append(avatar).append(", gender:").append(gender).append(
                        ", protocol:").append(protocol).append(", unionName:")
                        .append(unionName).append(", resource:").append(resource)
                        .append(", password:").append(password).append(", priority:").append(priority)
                        .append(", lastSync:").append(lastSync).append(", expiresin:").append(expiresin);
            }
        }else{ //创建
            isItemExist = false;
            new StringBuilder("ACCOUNT #2 CheckAccount:" + account).append(", "
                    + "Not Exist, Create.");

            accountItem = new AccountItem(account, nickName, avatar, gender, protocol, unionName, resource, password, priority, lastSync, expiresin, description);
        }

        // The active item demotes each other item whose account differs ignoring case, persisting
        // each one as it is lowered; items with a null account are skipped.
        if (ACTION_ACCOUNT_PRIORITY == accountItem.getPriority()) {
            String currentAccount = accountItem.getAccount();
            Collection<AccountItem> itemList = accountItems.values();
            for(AccountItem item : itemList) {
                boolean isItemValid = item != null && item.getAccount() != null && !item.getAccount().equalsIgnoreCase(currentAccount);
                // 去除其他账户的优先级标记
                if (isItemValid && ACTION_ACCOUNT_PRIORITY == item.getPriority()) {
                    item.setPriority(INACTION_ACCOUNT_PRIORITY);
                    requestToWriteAccount(item);
                }
            }
        }

        new StringBuilder("ACCOUNT #3 WriteAccount:" + accountItem.getAccount())
                .append(", " + "write:" + accountItem.getAccount()).append(", ").append(
                accountItem.getNickName()).append(", ").append(accountItem.getAvatar()).append(
                ", ").append(accountItem.getGender()).append(", ").append(accountItem.getProtocol())
                .append(", ").append(accountItem.getUnionName()).append(", ")
                .append(accountItem.getResource()).append(", ").append(
                accountItem.getPassword()).append(", ").append(accountItem.getPriority())
                .append(", ").append(accountItem.getLastSync()).append(", ")
                .append(accountItem.getExpiresin()).append(", ").append(accountItem.getDescription());

        // Stored after the demotion loop, so the other items are already written at priority 0
        // before this one is written at priority 1.
        accountItems.put(accountItem.getAccount(), accountItem);
        requestToWriteAccount(accountItem);

        // A new item fires the item hook, the change hook and the state-added hook; an update
        // fires only the change hook.
        if(!isItemExist) {
            new StringBuilder("ACCOUNT #4 PostAccount:" + accountItem.getAccount())
                    .append(", " + "Post Add & Changed.");
            this.addAccount(accountItem);
            this.onAccountChanged(accountItem.getAccount());
            this.onAccountStateAdded(accountItem);
        }else{
            new StringBuilder("ACCOUNT #4 PostAccount:" + accountItem.getAccount())
                    .append(", " + "Post Changed.");
            this.onAccountChanged(accountItem.getAccount());
        }

        return accountItem;
    }

    /**
     * 保存账户信息，需由子类实现
     */
    protected void requestToWriteAccount(AccountItem accountItem) {
        // If not overridden, addAccount throws here after the map has already been updated, so its
        // hooks never run.
        throw new UnsupportedOperationException("Method requestToWriteAccount() should be implement.");
    }

    /**
     * Runs only for newly created items, before onAccountChanged; this base version only builds a
     * string.
     */
    protected void addAccount(AccountItem accountItem) {
        new StringBuilder("ACCOUNT onAccountAdded:" + accountItem);
    }

    /**
     * 账户状态变更事件
     */
    public void onAccountChanged(String account) {
    }

    /**
     * onAccountStateAdded and onAccountStateRemoved are hooks that do nothing observable in this
     * class.
     */
    public void onAccountStateAdded(AccountItem item) {
        new StringBuilder("ACCOUNT onAccountStateAdded:" + item);
    }

    public void onAccountStateRemoved(AccountItem item) {
        new StringBuilder("ACCOUNT onAccountStateRemoved:" + item);
    }

    /**
     * 根据账户名获取账户信息
     */
    public AccountItem getAccount(String account) {
        // Returns null for an unknown name.
        return accountItems.get(account);
    }

    /**
     * 删除本地账户中的某个账户
     */
    public void removeAccount(String account) {
        // The item is fetched before removal so the removed-state hook still receives it; for an
        // unknown account it receives null.
        AccountItem accountItem = getAccount(account);

        this.removeAccountWithoutCallback(account);
        this.onAccountChanged(account);
        this.onAccountStateRemoved(accountItem);
    }

    protected void removeAccountWithoutCallback(String account) {
        // If not overridden, removeAccount throws here before either callback runs.
        throw new UnsupportedOperationException("Method removeAccountWithoutCallback() should be implement.");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the authorize handler first and then to the share handler.
        AuthorizeManager.getInstance().onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
