package com.tencent.mtt.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts the example host: runs {@link ExampleHost} under Robolectric, which reads host actions from stdin. */
public class NovelStart {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(ExampleHost.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
