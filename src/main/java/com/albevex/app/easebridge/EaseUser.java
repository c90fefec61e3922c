/*
 * Holds a chat contact's username, nickname and avatar. Identity depends only on the username,
 * through matching equals and hashCode, so users with the same username are equal even when their
 * nicknames differ. toString gives a display name.
 */
package com.albevex.app.easebridge;

public class EaseUser {
    protected String username;
    protected String nickname;
    protected String avatar;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNick(String nickname) {
        this.nickname = nickname;
    }

    public String getNick() {
        return nickname;
    }


    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Uses only the username, consistent with equals. A null username hashes to 0, otherwise the
     * result is its hash times 17.
     */
    @Override
    public int hashCode() {
        final int prime = 17;
        return ((username == null) ? 0 : username.hashCode()) * prime;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof EaseUser) {
            EaseUser another = (EaseUser) obj;
            String name = another.getUsername();
            // Two users that both have a null username count as equal. A null username never
            // equals a non-null one.
            if(username == null){
                if(name == null)
                    return true;
            }else{
                return username.equals(name);
            }
        }

        return false;
    }
    @Override
    public String toString() {
        // Prefers the nickname for display and falls back to the username.
        return nickname == null ? username : nickname;
    }
}
