/*
 * Checks AppConfigManager against the shared server: the order and content of the listener reports
 * during refresh, and the app, menu and panel lists it builds. It also checks the failure code
 * when the profile server cannot be reached, and the version request. Listeners are added to the
 * singleton and removed when done so they do not hear later tests. The profile-server address is
 * read from the xuepay.server system property, which one test points at a closed port and then
 * restores.
 */
package com.brameza.xuepay.sdu.manager;

import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.model.AppType;
import com.brameza.xuepay.sdu.model.MenuItemModel;
import com.brameza.xuepay.sdu.model.VersionBean;
import com.brameza.xuepay.sdu.model.ViewConfig;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppConfigManagerTest extends ServerTest {

    private final AppConfigManager manager = AppConfigManager.getInstance();

    @Test
    public void refreshTellsAppsMenuTopAppsAndViewConfig() throws Exception {
        final List<Integer> types = new ArrayList<Integer>();
        final Object[] viewConfig = new Object[1];
        ResultCallback listener = new ResultCallback() {
            @Override
            public void onResult(int type, int code, Object data) {
                // Every report during the refresh is expected to succeed. A failed assertion here
                // is thrown from the callback while await runs the looper, and so fails the test.
                assertEquals(0, code);
                types.add(type);
                if (type == 7) {
                    viewConfig[0] = data;
                }
            }
        };
        manager.addListener(listener);
        manager.refresh();
        TestSupport.await(() -> types.contains(7));
        manager.removeListener(listener);

        // The refresh reports types 6, 0, 4, 5 and 7 in that order, ending with the view config,
        // which is why the wait above is on type 7.
        assertEquals("[6, 0, 4, 5, 7]", types.toString());
        assertEquals("#1E88E5", ((ViewConfig) viewConfig[0]).getTitle_backgroundcolor());
        assertEquals(3, manager.getApps().size());
        assertEquals("示例大学", manager.getTitle());
        // the saved app config is there at the next start
        manager.init("9910422");
        assertEquals(5, manager.getTopApps().size());
        assertTrue(manager.getTopApps().get(1).IsEnable());
    }

    @Test
    public void menuKeepsEnabledItemsAndPanelsSortByPlace() throws Exception {
        manager.refresh();
        // Menu items arrive asynchronously, so the wait is for a non-empty list.
        TestSupport.await(() -> manager.getMenuItems().size() > 0);

        List<MenuItemModel> menu = manager.getMenuItems();
        assertEquals(4, menu.size());
        assertEquals("首页", menu.get(0).getName());
        assertEquals("Home", menu.get(0).getEName());
        assertEquals("mainpage0401", menu.get(3).getMenuId());
        List<AppType> panels = manager.getAppTypes();
        // AppType is Comparable, and sorting orders the panels by place, so 20002 comes first and
        // 20005 third.
        Collections.sort(panels);
        assertEquals("20002", panels.get(0).getPanelType());
        assertEquals("20005", panels.get(2).getPanelType());
    }

    @Test
    public void profileWithoutAnswerIsCode2() throws Exception {
        Result result = new Result();
        manager.addListener(result);
        String url = System.getProperty("xuepay.server");
        // Nothing listens on port 1, so the connection is refused and the load reports code 2. The
        // finally block restores the property and the listener even if the wait times out.
        System.setProperty("xuepay.server", "http://localhost:1");
        try {
            manager.loadConfig("9910422");
            assertEquals(2, result.await().code);
        } finally {
            System.setProperty("xuepay.server", url);
            manager.removeListener(result);
        }
        // A failed load leaves the profile that was already held in place.
        assertEquals("9910422", manager.config.getSchoolId());
    }

    @Test
    public void versionComesFromTheServer() throws Exception {
        Result result = new Result();
        manager.requestVersion(result);
        assertEquals(0, result.await().code);
        // The version arrives as a VersionBean in the result's data, with version code 2.
        assertEquals(2, ((VersionBean) result.data).getVersionCode());
    }
}
