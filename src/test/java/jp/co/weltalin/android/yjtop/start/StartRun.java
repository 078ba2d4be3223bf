package jp.co.weltalin.android.yjtop.start;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Starts one component as the system would, prints the texts on screen and writes target/screenshot.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent intent = parse(System.getProperty("start.intent", ""), context);
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        if (Service.class.isAssignableFrom(type)) {
            Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
            System.out.println("started service " + type.getName());
        } else if (BroadcastReceiver.class.isAssignableFrom(type)) {
            type.asSubclass(BroadcastReceiver.class).getDeclaredConstructor().newInstance().onReceive(context, intent);
            System.out.println("delivered to receiver " + type.getName());
        } else {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Activity shown = follow(controller.get());
            // A dialog (such as the terms agreement) has a window of its own, drawn over the screen.
            View dialogRoot = showingDialog();
            int agree = context.getResources().getIdentifier("ButtonPositive", "id", context.getPackageName());
            if (dialogRoot != null && dialogRoot.findViewById(agree) != null) {
                // The start's agreement step: shown and drawn, then answered as the user would.
                printTexts(dialogRoot);
                screenshot(shown.getWindow().getDecorView(), dialogRoot, "target/screenshot-agreement.png");
                System.out.println("agreed: " + ((TextView) dialogRoot.findViewById(agree)).getText());
                dialogRoot.findViewById(agree).performClick();
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                shown = follow(shown);
                dialogRoot = showingDialog();
            }
            View root = shown.getWindow().getDecorView();
            if (dialogRoot != null) printTexts(dialogRoot);
            screenshot(root, dialogRoot, "target/screenshot.png");
        }
    }

    /** Follows the activities started one after the other, printing each screen; returns the last. */
    private static Activity follow(Activity shown) throws Exception {
        printScreen(shown);
        Intent next = Shadows.shadowOf(shown).getNextStartedActivity();
        while (next != null && next.getComponent() != null) {
            System.out.println("started activity " + next.getComponent().getClassName());
            shown = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            printScreen(shown);
            next = Shadows.shadowOf(shown).getNextStartedActivity();
        }
        return shown;
    }

    private static void printScreen(Activity shown) {
        if (shown.isFinishing()) return;
        System.out.println("screen: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        for (String text : ComposeNodes.texts(root)) System.out.println("text: " + text);
    }

    private static View showingDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    private static Intent parse(String spec, Context context) {
        Intent intent = new Intent();
        for (String part : spec.trim().split("\\s+")) {
            int eq = part.indexOf('=');
            if (eq < 0) continue;
            String key = part.substring(0, eq), value = part.substring(eq + 1);
            if (key.equals("component")) intent.setComponent(new ComponentName(context, value));
            else if (key.equals("action")) intent.setAction(value);
            else if (key.equals("data")) intent.setData(Uri.parse(value));
            else if (key.startsWith("extra.")) intent.putExtra(key.substring(6), value);
        }
        if (intent.getComponent() == null) {
            if (intent.getAction() == null) {
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            }
            intent.setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) found = context.getPackageManager().queryIntentServices(intent, 0);
            if (found.isEmpty()) found = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            if (found.isEmpty()) throw new IllegalStateException("nothing answers " + intent);
            ResolveInfo info = found.get(0);
            String name = info.activityInfo != null ? info.activityInfo.name : info.serviceInfo.name;
            intent.setComponent(new ComponentName(context, name));
        }
        return intent;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("text: " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void screenshot(View root, View dialogRoot, String path) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogRoot != null) {
            canvas.drawColor(0x99000000);
            canvas.translate((width - dialogRoot.getWidth()) / 2f, Math.max(0, (height - dialogRoot.getHeight()) / 2f));
            dialogRoot.draw(canvas);
        }
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
