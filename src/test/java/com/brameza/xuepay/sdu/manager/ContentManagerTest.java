package com.brameza.xuepay.sdu.manager;

import com.brameza.xuepay.sdu.data.FriendCache;
import com.brameza.xuepay.sdu.model.FriendModel;
import com.brameza.xuepay.sdu.model.HomeContentInfo;
import com.brameza.xuepay.sdu.model.IMUserItem;
import com.brameza.xuepay.sdu.model.NewsItemModel;
import com.brameza.xuepay.sdu.model.UserIMInfo;
import com.brameza.xuepay.sdu.model.UserVerifyCode;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The school server's content, users and friends. */
public class ContentManagerTest extends ServerTest {

    @Test
    public void newsComesInPagesAndTabsAsItems() throws Exception {
        Result page1 = new Result();
        ContentManager.getInstance().loadNews(1, page1);
        assertEquals(0, page1.await().code);
        assertEquals("开学典礼通知", ((List<HomeContentInfo>) page1.data).get(0).getTitle());
        Result page2 = new Result();
        ContentManager.getInstance().loadNews(2, page2);
        assertEquals(2, ((List<HomeContentInfo>) page2.await().data).size());
        Result tabs = new Result();
        ContentManager.getInstance().fetchContent(tabs);
        assertEquals("Notices", ((List<NewsItemModel>) tabs.await().data).get(0).ename);
    }

    @Test
    public void scannedUserCodeResolvesToTheUsersChatAccount() throws Exception {
        login("20230001");
        Result user = new Result();
        ContentManager.getInstance().resolveUserCode("20230002", user);
        assertEquals("20230002|李四|四儿", user.await().data);
        Result im = new Result();
        UserManager.getInstance().loadUserIMInfo("20230002", im);
        assertEquals("im20230002", ((UserIMInfo) im.await().data).strIMId);

        Result nobody = new Result();
        ContentManager.getInstance().resolveUserCode("1", nobody);
        assertEquals(1, nobody.await().code);
        assertEquals("no such user", nobody.data);
    }

    @Test
    public void verifyCodeIsKeptForOffline() throws Exception {
        login("20230002");
        Result result = new Result();
        UserManager.getInstance().requestVerifyCode(result);
        String code = ((List<UserVerifyCode>) result.await().data).get(0).getVerifyCode();
        assertTrue(code.startsWith("20230002"));
        assertEquals(code, UserManager.getInstance().getLocalVerifyCode());
    }

    @Test
    public void friendsRequestsAndContactsComeFromTheServer() throws Exception {
        login("20230001");
        Result friends = new Result();
        FriendListService.getInstance().fetchFriends(1, friends);
        List<FriendModel> list = (List<FriendModel>) friends.await().data;
        assertEquals(20230002L, list.get(0).getId());
        FriendCache.getInstance().saveFriends(list);

        Result requests = new Result();
        FriendListService.getInstance().getFriendRequests(requests);
        assertEquals("王五", ((List<FriendModel>) requests.await().data).get(0).getName());
        Result contacts = new Result();
        FriendListService.getInstance().queryUsersByPhone(Arrays.asList("13800000002", "13900000000"), contacts);
        List<IMUserItem> found = (List<IMUserItem>) contacts.await().data;
        assertEquals(1, found.size());
        assertEquals("李四", found.get(0).imName);

        AccountManager.getInstance().logout();
        assertNull(FriendCache.getInstance().getFriends());
    }
}
