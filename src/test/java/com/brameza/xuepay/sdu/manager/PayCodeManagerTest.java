/*
 * Checks PayCodeManager's barcode handling against the shared server. loadPayList stores the
 * answer under the loadBarCodeFKM preference and caches its barcodes. loadBarcodes replaces that
 * cache, prepareNextBarcode drops its head, and logout empties it. The second test expects code 2
 * both for a user the server refuses and for a request made after logout.
 */
package com.brameza.xuepay.sdu.manager;

import com.brameza.xuepay.sdu.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PayCodeManagerTest extends ServerTest {

    private final PayCodeManager manager = PayCodeManager.getInstance();

    @Test
    public void payListKeepsItsCodesAndEachKeptCodeComesUpOnce() throws Exception {
        login("20230001");
        Result list = new Result();
        manager.loadPayList("HOME", list);
        assertEquals(0, list.await().code);
        JSONObject stored = new JSONObject(PrefUtils.getString("loadBarCodeFKM"));
        // The cache's first code is the first entry of the stored BARCODE array.
        assertEquals(stored.getJSONArray("BARCODE").getString(0), manager.getCachedBarcodes().get(0));

        Result second = new Result();
        manager.loadBarcodes(null, "HOME", 1, second);
        List<String> codes = (List<String>) second.await().data;
        // The result type for this call is expected to be 0, and its data is the new barcode list,
        // which becomes the cache.
        assertEquals(0, second.type);
        assertEquals(codes, manager.getCachedBarcodes());
        manager.prepareNextBarcode();
        // prepareNextBarcode drops the head: a cache of [a, b, c] becomes [b, c].
        assertEquals(codes.subList(1, codes.size()), manager.getCachedBarcodes());

        AccountManager.getInstance().logout();
        assertTrue(manager.getCachedBarcodes().isEmpty());
    }

    @Test
    public void refusalsAreCode2() throws Exception {
        // The server is expected to refuse the pay list for user 20230003.
        login("20230003");
        Result list = new Result();
        manager.loadPayList("HOME", list);
        assertEquals(2, list.await().code);

        AccountManager.getInstance().logout();
        Result codes = new Result();
        manager.loadBarcodes("7", "COUPON", 0, codes);
        assertEquals(2, codes.await().code);
    }
}
