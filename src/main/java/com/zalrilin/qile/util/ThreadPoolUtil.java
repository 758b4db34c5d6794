package com.zalrilin.qile.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {

    private static final ExecutorService cachedPool = Executors.newCachedThreadPool();

    public static ExecutorService threadCachedPool() {
        return cachedPool;
    }
}
