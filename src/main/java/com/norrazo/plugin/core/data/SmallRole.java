/*
 * A sub-account's id and nickname; toString renders both, for example SmallRole{id=7,
 * nickname=abc}.
 */
package com.norrazo.plugin.core.data;

/**
 * 小号
 */
public class SmallRole {
    private String id;
    private String nickname;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        return "SmallRole{id=" + id + ", nickname=" + nickname + "}";
    }
}
