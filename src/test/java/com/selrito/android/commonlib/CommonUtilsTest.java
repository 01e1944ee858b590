/*
 * Calls shared helpers with input that is bound to fail, then checks that they give null or leave
 * nothing behind instead of throwing or keeping partial output. Robolectric runs them on the JVM.
 */
package com.selrito.android.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.selrito.android.commonlib.common.utils.FileUtils;
import com.selrito.android.commonlib.common.utils.HttpUtils;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The shared helpers' failure paths: a failed fetch, JSON that is no object, deleting, a broken copy.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void aFailedFetchGivesNoText() {
        // A request whose connection fails must give null, not an exception or empty text.
        assertNull(HttpUtils.getUrlString("http://127.0.0.1:9/"));
    }

    @Test
    public void onlyAJsonObjectIsAnObject() {
        assertEquals(1, Utils.toJSONObject("{\"a\":1}").optInt("a"));
        // A valid JSON array is still not an object, so the result is null.
        assertNull(Utils.toJSONObject("[1, 2]"));
    }

    @Test
    public void deleteFileDeletesAtOnce() throws IOException {
        File file = File.createTempFile("delete", ".txt");
        // The file must already be gone when the call returns.
        FileUtils.deleteFile(file.getPath());
        assertFalse(file.exists());
    }

    @Test
    public void aCopyBrokenOffLeavesNoFile() throws IOException {
        File file = File.createTempFile("copy", ".mp4");
        // The temp file is deleted at once, so the test only uses its unique path, which now does
        // not exist.
        file.delete();
        FileUtil.readInputStream(file.getPath(), new InputStream() {
            private int count;

            @Override
            public int read() throws IOException {
                // Reads 0 to 9 each give the byte 1; the 11th read throws, so the copy fails part
                // way after ten bytes.
                if (count++ < 10) return 1;
                throw new IOException("connection lost");
            }
        });
        // The partly written ten-byte file must have been removed.
        assertFalse(file.exists());
    }
}
