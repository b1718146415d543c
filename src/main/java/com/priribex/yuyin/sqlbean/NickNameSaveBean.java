/*
 * Plain holder of one row, whose id, friendName and nickName mirror the columns of the same names
 * in the table SQLiteHelper creates.
 */
package com.priribex.yuyin.sqlbean;

/**
 * A row of wechat_nickname_save_radio: the nickname shown for a friend.
 */
public class NickNameSaveBean {
    /**
     * The table's autoincrement primary key.
     */
    private int id;
    private String friendName;
    private String nickName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
