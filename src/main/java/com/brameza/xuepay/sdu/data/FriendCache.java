/*
 * Holds the friend list in one process-wide instance, copying it on the way in and out so that no
 * caller can change the held list; AccountManager clears it by saving null when the user is
 * forgotten.
 */
package com.brameza.xuepay.sdu.data;

import com.brameza.xuepay.sdu.model.FriendModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's friends as last fetched, for this run of the app.
 */
public class FriendCache {

    private static final FriendCache instance = new FriendCache();

    /**
     * Null means no list is saved, while an empty list is a saved list with no friends.
     */
    private ArrayList<FriendModel> friends;

    public static FriendCache getInstance() {
        return instance;
    }

    /** A copy of the saved list; null when nothing was saved yet (or after logout). */
    public List<FriendModel> getFriends() {
        return friends == null ? null : new ArrayList<FriendModel>(friends);
    }

    /** Keeps a copy of the list; null forgets it. */
    public void saveFriends(List<FriendModel> list) {
        friends = list == null ? null : new ArrayList<FriendModel>(list);
    }
}
