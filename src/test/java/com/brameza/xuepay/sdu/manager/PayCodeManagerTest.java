package com.brameza.xuepay.sdu.manager;

import com.brameza.xuepay.sdu.model.PayListModel;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PayCodeManagerTest extends ServerTest {

    private final PayCodeManager manager = PayCodeManager.getInstance();

    @Test
    public void payListGivesAccountsAndKeepsItsCodes() throws Exception {
        login("20230001");
        Result result = new Result();
        manager.loadPayList("HOME", result);
        assertEquals(0, result.await().code);

        List<PayListModel> accounts = (List<PayListModel>) result.data;
        assertEquals(2, accounts.size());
        assertEquals("100001", accounts.get(0).getAccount());
        JSONObject stored = new JSONObject(PrefUtils.getString("loadBarCodeFKM"));
        assertEquals(10, stored.getJSONArray("BARCODE").length());
        assertEquals(stored.getJSONArray("BARCODE").getString(0), manager.getCachedBarcodes().get(0));
    }

    @Test
    public void codesAreFreshAndEachKeptCodeComesUpOnce() throws Exception {
        login("20230001");
        Result list = new Result();
        manager.loadPayList("HOME", list);
        list.await();
        List<String> firstCodes = manager.getCachedBarcodes();
        Result second = new Result();
        manager.loadBarcodes(null, "HOME", 1, second);
        List<String> codes = (List<String>) second.await().data;

        assertEquals(0, second.type);
        assertEquals(10, codes.size());
        assertFalse(firstCodes.contains(codes.get(0)));
        assertEquals(codes, manager.getCachedBarcodes());
        manager.prepareNextBarcode();
        assertEquals(codes.subList(1, 10), manager.getCachedBarcodes());

        AccountManager.getInstance().logout();
        assertTrue(manager.getCachedBarcodes().isEmpty());
    }

    @Test
    public void refusalsCarryTheServersMessage() throws Exception {
        login("20230003");
        Result list = new Result();
        manager.loadPayList("HOME", list);
        assertEquals(2, list.await().code);
        assertEquals("no pay account", ((JsonObject) list.data).get("errmsg").getAsString());

        AccountManager.getInstance().logout();
        Result codes = new Result();
        manager.loadBarcodes("7", "COUPON", 0, codes);
        assertEquals(2, codes.await().code);
        assertEquals("token expired", codes.data);
    }
}
