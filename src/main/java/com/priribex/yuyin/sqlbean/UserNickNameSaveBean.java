/*
 * Plain holder of one row, whose id, userName and nickName mirror the columns of the same names in
 * the table SQLiteHelper creates.
 */
package com.priribex.yuyin.sqlbean;

/**
 * A row of wechat_user_nickname_save_radio: the nickname shown for a WeChat user folder.
 */
public class UserNickNameSaveBean {
    /**
     * The table's autoincrement primary key.
     */
    private int id;
    private String userName;
    private String nickName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
