package jp.co.weltalin.android.yjtop.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs {@link StartRun} under Robolectric (the host here).
 * Argument: empty for the manifest's launcher activity, or an intent as
 * {@code component=CLASS action=ACTION data=URI extra.KEY=VALUE} (space separated); intents and a user's steps
 * ({@code type=ID_NAME:TEXT}, {@code tap=ID_NAME}, {@code tap=ID_NAME:POSITION}, {@code tap=TEXT},
 * {@code tap=compose#N}, {@code longtap=TARGET[:POSITION]}, {@code menu=ITEM}, {@code back}, {@code swipe=TARGET:DIRECTION},
 * {@code query=content://...}, {@code wait=15m}) separated by {@code " ; "}.
 */
public final class StartApp {
    public static void main(String[] args) {
        System.setProperty("start.intent", String.join(" ", args));
        // The threads there before the app (the JVM's, the build tool's): not the app's when the start waits for it.
        System.setProperty("start.threads", Thread.getAllStackTraces().keySet().stream()
                .map(thread -> String.valueOf(thread.getId())).collect(java.util.stream.Collectors.joining(",")));
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
