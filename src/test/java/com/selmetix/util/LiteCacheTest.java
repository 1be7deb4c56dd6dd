package com.selmetix.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiteCacheTest {

    // Cached lists (server blocks, agreements, crash zip info) are read back as lists of their element type.
    @Test
    public void savedListIsReadBackAsList() {
        LiteCache.saveCacheList("sites", Arrays.asList("sh-1", "sz-2"));

        List<String> read = LiteCache.getCacheList("sites", String.class);

        assertEquals(Arrays.asList("sh-1", "sz-2"), read);
    }
}
