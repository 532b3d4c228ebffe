/*
 * Stores the two directions of a follow relation as string flags, together with an id, and maps
 * them to the int status constants. refresh merges a newer entry into this one.
 */
package com.milavia.components.entry;

import android.text.TextUtils;

public class TRFollowEntry {
    public static final int FOLLOWED = 1;
    public static final int UN_FOLLOWED = 2;
    public static final int FRIEND = 3;
    /**
     * ME is never returned by getFollowedStatus, which yields only FOLLOWED, UN_FOLLOWED or
     * FRIEND.
     */
    public static final int ME = 4;
    

    Long id;
    String followedMe;
    String meFollowed;

    public TRFollowEntry(Long id, String followedMe, String meFollowed) {
        this.id = id;
        this.followedMe = followedMe;
        this.meFollowed = meFollowed;
    }

    public TRFollowEntry() {

    }

    public Long getId() {
        return id;
    }

    public String getFollowedMe() {
        return followedMe;
    }

    public String getMeFollowed() {
        return meFollowed;
    }

    public void refresh(TRFollowEntry entry) {
        // Merges field by field: a null or empty value in entry keeps the current one, so a
        // partial update cannot clear a known flag.
        if (entry == null) {
            return;
        }
        if (!TextUtils.isEmpty(entry.getFollowedMe())) {
            followedMe = entry.getFollowedMe();
        }
        if (!TextUtils.isEmpty(entry.getMeFollowed())) {
            meFollowed = entry.getMeFollowed();
        }

    }

    /**
     * meFollowed must be exactly "yes" (case-sensitive) to give FOLLOWED, or FRIEND when followedMe
     * is "yes" too. Null or any other value gives UN_FOLLOWED.
     */
    public int getFollowedStatus() {
        if (meFollowed != null && meFollowed.equals("yes")) {
            return (followedMe != null && followedMe.equals("yes")) ? FRIEND : FOLLOWED;
        } else {
            return UN_FOLLOWED;
        }

    }

    /**
     * Primitive overload, boxed into the Long field; the Long overload below also accepts null.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setFollowedMe(String followedMe) {
        this.followedMe = followedMe;
    }

    public void setMeFollowed(String meFollowed) {
        this.meFollowed = meFollowed;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
