/*
 * A BasePlatform whose platform class list is empty, so it names no SDK classes.
 */
package com.talbezo.www.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * 匿名用户
 */

public class AnonymouslyPlatform extends BasePlatform {
    @Override
    protected List<String> getPlatformClass() {
        List<String> list = new ArrayList<>();
        return list;
    }
}
