/*
 * Gathers the sender details a chat message needs from three places: the user number and names
 * from UserManager's saved user, the chat account id from the saved UserIMInfo, and the picture
 * from prefs. Every call reads anew, so the values follow login and logout without any caching
 * here.
 */
package com.brameza.xuepay.sdu.domian;

import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.model.UserIMInfo;
import com.brameza.xuepay.sdu.utils.PrefUtils;

/**
 * Who sends a chat message: the logged-in user and their chat account.
 */
public class CurrentUser {

    /** The user's number, "0" when nobody is logged in. */
    public static String getUserId() {
        return UserManager.getInstance().getUserId();
    }

    /** The user's chat account id, "" when none is saved. */
    public static String getChatUserId() {
        return UserIMInfo.load().strIMId;
    }

    public static String getChatUserNick() {
        return UserManager.getInstance().getUserInfo().getUserNickName();
    }

    public static String getChatName() {
        return UserManager.getInstance().getUserInfo().getUserName();
    }

    /** The user's picture as kept in prefs under "AvaUrl" (Base64), null when none. */
    public static String getChatUserPic() {
        return PrefUtils.getString("AvaUrl");
    }
}
