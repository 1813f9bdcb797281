package com.dorlelor.adsdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorlelor.adsdk.inner.model.info.UserInfo;
import com.dorlelor.adsdk.util.SdkInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void store() {
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        SdkInitializer.init(c);
        UserInfo.getInstance().putString("a", "b");
        assertEquals("b", UserInfo.getInstance().getValue("a"));
        assertEquals("com.dorlelor.adsdk", c.getPackageName());
    }
}
