/*
 * Process-wide registry of pay screens. Each screen is registered once, and clear finishes every
 * one not already finishing, then forgets them all. reset does the same as clear.
 */
package com.cj.xinhai.show.pay.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录支付界面，支付取消或得到结果后统一关闭
 */
public class PayStateManager {

    private static final PayStateManager INSTANCE = new PayStateManager();
    private final List<Activity> activities = new ArrayList<>();

    public static PayStateManager getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void clear() {
        // The list is emptied before any finish runs, so a screen that registers during finish
        // lands in a fresh list rather than the one being looped over.
        List<Activity> kept = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : kept) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void reset() {
        clear();
    }
}
