package com.norrazo.plugin.libs.event.bean;

/**
 * The sub-account that is left when the player switches sub-accounts.
 */
public class PopChangeChild {
    private String id;
    private String nickname;

    public PopChangeChild(String id, String nickname) {
        this.id = id;
        this.nickname = nickname;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }
}
