package com.brameza.xuepay.sdu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;

import com.brameza.xuepay.sdu.model.UserMe;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The payment, user and page codes the screens show or read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CodesTest {

    @Test
    public void paymentCodeQrAndBarcodeDecodeToTheCode() throws Exception {
        assertEquals("134567890123456789", decode(BarcodeUtils.createQrCode("134567890123456789", 0)));
        assertEquals("134567890123456789", decode(BarcodeUtils.createBarcode("134567890123456789")));
        assertEquals("1345 6789 0123 4567 89", StringUtils.formatBarcode("134567890123456789"));
    }

    @Test
    public void userQrCodeCarriesTheUserPrefixTheScannersLookFor() throws Exception {
        UserMe user = new UserMe(new JSONObject("{\"user_sno\":\"201700301\"}"));
        assertEquals("user:201700301", decode(BarcodeUtils.createQrCode(user)));
    }

    @Test
    public void barcodeOfTextCode128CannotHoldIsNull() {
        assertNull(BarcodeUtils.createBarcode("学号"));
    }

    @Test
    public void pageParametersDecryptToWhatWasEncrypted() throws Exception {
        String text = "/Phone/Index?sMenuName=缴费||1||1||#FF0000";
        String sealed = CipherUtils.encrypt(CipherUtils.DEFAULT_KEY, text);
        assertNotEquals(sealed, CipherUtils.encrypt(CipherUtils.DEFAULT_KEY, text));
        assertEquals(text, CipherUtils.decrypt(sealed));
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
