package com.talbezo.www.bean;

import java.util.List;

/**
 * The server's platform list (/sdk/platform), stored under SP_HTTP_PLATFORM.
 */
public class PlatformBean {
    private List<Integer> list;

    public List<Integer> getList() {
        return list;
    }
}
