package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrario.watching.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way a phone does and shows each screen it reaches: it starts the API
 * stand-in, grants the manifest's permissions, launches the launcher activity, starts the
 * activities and services the app asks for, advances time and taps what a user taps. Run with
 * {@code mvn -B test -Dtest=AppLauncher} (the normal test run leaves it out); screens go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> running = new ArrayList<>();
    private int screens;

    @Test
    public void launch() throws Exception {
        StandIn.server();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        show("splash");
        advance(3000);
        show("login");
        tap("iv_weibo_login");
        advance(2000);
        show("home: news tab");
        tap(listRow(0));
        advance(2000);
        pageLoaded();
        show("news page");
        back();
        tapTab(1);
        show("home: web tab");
        followWebLink(1);
        advance(2000);
        show("picture page (from the web tab)");
        back();
        tapTab(2);
        show("home: mine tab");
    }

    private Activity top() {
        return running.get(running.size() - 1);
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        running.add(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** Runs the clock and the other threads, starting what the app asks the system to start. */
    private void advance(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            for (Activity activity : new ArrayList<>(running)) {
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    start(next);
                }
                if (activity.isFinishing()) {
                    running.remove(activity);
                }
            }
        }
    }

    private void tap(String idName) throws Exception {
        tap(top().findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName())));
    }

    private void tap(View view) throws Exception {
        if (view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        advance(500);
    }

    private void tapTab(int index) throws Exception {
        ViewGroup tabs = top().findViewById(app.getResources().getIdentifier("TabPageIndicator", "id", app.getPackageName()));
        tap(tabs.getChildAt(index));
    }

    /** The first list row under the news tab that shows a news item. */
    private View listRow(int index) throws Exception {
        ListView list = find(top().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < 50 && list.getChildCount() <= list.getHeaderViewsCount() + index; i++) {
            advance(200);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        return list.getChildAt(list.getHeaderViewsCount() + index);
    }

    /** A WebView loads nothing here: report the page as fully loaded, as the engine would. */
    private void pageLoaded() throws Exception {
        WebView webView = find(top().getWindow().getDecorView(), WebView.class);
        ShadowWebView shadow = shadowOf(webView);
        if (shadow.getWebChromeClient() != null) {
            shadow.getWebChromeClient().onProgressChanged(webView, 100);
        }
        if (shadow.getWebViewClient() != null) {
            shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        }
        // a page waits 1.5 s by the real clock before it asks for related news
        Thread.sleep(1500);
        advance(2000);
    }

    /** Follows the n-th zaikan:// link of the page the web tab loaded, as its script would. */
    private void followWebLink(int n) throws Exception {
        WebView webView = find(top().getWindow().getDecorView(), WebView.class);
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        File page = new File(url.substring("file://".length(), url.indexOf('?')));
        String html = new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8");
        java.util.regex.Matcher links = java.util.regex.Pattern.compile("href='(zaikan://[^']+)'").matcher(html);
        for (int i = 0; i <= n; i++) {
            links.find();
        }
        System.out.println("web tab follows " + links.group(1));
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, links.group(1));
        advance(500);
    }

    private void back() throws Exception {
        top().onBackPressed();
        advance(500);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the visible text of the top screen and writes it as a PNG. */
    private void show(String name) throws Exception {
        Activity activity = top();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectText(root, texts);
        System.out.println("== screen " + (++screens) + ": " + name + " (" + activity.getClass().getSimpleName() + ")");
        System.out.println("   " + String.join(" | ", texts));

        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // pictures fade in from their first drawing, as on a screen: draw again once they have
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", screens, name.replaceAll("[^A-Za-z0-9]+", "-"))))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectText(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
