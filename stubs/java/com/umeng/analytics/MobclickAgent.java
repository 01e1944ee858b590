/*
 * Stand-in for Umeng's MobclickAgent (com.umeng.analytics): keeps its setting and sends nothing.
 */
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL}

    public static PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
