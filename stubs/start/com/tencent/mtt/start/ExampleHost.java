package com.tencent.mtt.start;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WindowController;
import com.tencent.mtt.external.novel.base.engine.NovelJsExtensionBase;
import com.tencent.mtt.external.novel.base.reader.ReaderPluginManager;
import com.tencent.mtt.external.novel.inhost.base.NovelUrlUtils;
import com.tencent.mtt.external.novel.zone.engine.NovelJsExtension;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: does the host browser's part under Robolectric. It starts the main activity,
 * shows the module's shelf in the current window and then reads host actions from stdin, one a line:
 * url, tap, back, js, host, login, logout, net, plugin, rm, wait, shot, quit. After each it prints the page and the texts shown.
 * Tests drive the module through the same host: start(), act(line), shownTexts(), currentPage(), received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {
    public MainActivity activity;
    private int toasts;
    /** The last Bitmap a host call was given or returned. */
    private Bitmap bitmap;
    /** What the host's web page, or the shown module web page, received from the module, in order. */
    public final List<String> received = new ArrayList<String>();
    private final Map<WebView, String> lastScripts = new HashMap<WebView, String>();

    /** A web page of the host: keeps what the module answers it. */
    public final IX5WebView webView = new IX5WebView() {
        private String url = "https://novel.example/store";
        public String getUrl() { return url; }
        public String getOriginalUrl() { return url; }
        public void loadUrl(String u) { received.add(u); }
    };

    /** The JSON of the i-th reply the page received, javascript:(cb.call(this,"<escaped json>")) without X5. */
    public String reply(int i) {
        String r = received.get(i);
        return r.substring(r.indexOf("this,\"") + 6, r.length() - 3).replace("\\\"", "\"");
    }

    /** Starts the main activity and shows the module's shelf in the current window. */
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 262144, 262144, 262144); // the device has 1 GB free
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NovelInterfaceImpl.getInstance();
        BrowserWindowManager.getInstance().getCurrentWindow().loadUrl("qb://ext/cbnovel/shelf", (byte) 0, 0);
        settle(300);
    }

    @Test
    public void run() throws Exception {
        // The device's storage is a fixed folder, where a user can put a .txt to import.
        File storage = new File("target/sdcard").getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        start();
        System.out.println("device storage: " + Environment.getExternalStorageDirectory()
                + ", app files: " + activity.getFilesDir());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            System.out.println("> " + line);
            int seen = received.size();
            try {
                act(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle(300);
            for (String r : received.subList(seen, received.size())) {
                System.out.println("page receives: " + r);
            }
            print();
        }
    }

    /** One host action, as typed to the example host. */
    public void act(String line) throws Exception {
        String[] w = line.split(" ", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        switch (w[0]) {
            case "url":
                BrowserWindowManager.getInstance().getCurrentWindow().loadUrl(arg, (byte) 0, 0);
                break;
            case "tap":
                View v = find(arg);
                // Like a touch: the tap goes to the nearest clickable view around the text, or to its row in a list.
                while (v != null && !v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                    v = (View) v.getParent();
                }
                System.out.println(v == null ? "nothing shows " + arg : "tapped " + v.getClass().getSimpleName());
                if (v != null && v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int row = list.getPositionForView(v);
                    list.performItemClick(v, row, list.getItemIdAtPosition(row));
                } else if (v != null && v.isEnabled()) {
                    v.performClick();
                }
                break;
            case "back":
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) {
                    d.onBackPressed();
                } else {
                    BrowserWindowManager.getInstance().getCurrentWindow().back(true);
                }
                break;
            case "js":
                String[] js = arg.split(" ", 2);
                WebView page = pageWebView();
                Object bridge = page == null ? null : shadowOf(page).getJavascriptInterface(NovelJsExtensionBase.JS_NAME);
                if (bridge != null) {
                    // The shown module web page's script calls the bridge its page gave the web view.
                    ((NovelJsExtension) bridge).ReqBrowser(js[0], js.length > 1 ? js[1] : "", "cb");
                } else {
                    NovelInterfaceImpl.getInstance().jsEx_ReqBrowser(js[0], js.length > 1 ? js[1] : "", "cb", webView, 0);
                }
                settle(300);
                break;
            case "host":
                host(arg.split(" "));
                break;
            case "login":
                AccountManager.getInstance().login(arg);
                break;
            case "logout":
                AccountManager.getInstance().logout();
                break;
            case "net":
                NetworkInfo info = arg.equals("off") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        arg.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED);
                shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .setActiveNetworkInfo(info);
                // As a device does on a change: the connectivity broadcast with the new network.
                Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
                change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
                change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, info == null);
                activity.getApplicationContext().sendBroadcast(change);
                break;
            case "plugin":
                String[] p = arg.split(" ");
                ReaderPluginManager.getInstance().getReader(p[0]).finish(p[1].equals("-") ? null : p[1],
                        p.length > 2 ? Integer.parseInt(p[2]) : 0);
                break;
            case "rm":
                File f = new File(arg).isAbsolute() ? new File(arg) : new File(activity.getFilesDir(), arg);
                System.out.println((f.delete() ? "removed " : "cannot remove ") + f);
                break;
            case "wait":
                settle(Integer.parseInt(arg));
                break;
            case "shot":
                String[] file = arg.split(" ");
                Bitmap bmp = bitmap;
                if (file.length > 1) {
                    // The last Bitmap a host call filled.
                    System.out.println("bitmap " + (bmp == null ? "none" : bmp.getWidth() + "x" + bmp.getHeight()));
                } else {
                    View root = activity.getWindow().getDecorView();
                    bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bmp));
                }
                if (bmp != null) {
                    try (FileOutputStream out = new FileOutputStream(file[0])) {
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("wrote " + file[0]);
                }
                break;
            default:
                System.out.println("unknown action: " + w[0]);
        }
    }

    /**
     * A host call by name on NovelInterfaceImpl, else on its content activity's interface, with int, boolean,
     * String, Bundle (a query "k=v&k2=v2"), web view (the host's page), activity (any word), Bitmap (null or
     * a new WxH one) or Rect (an empty one, any word, printed after the call) arguments.
     */
    private void host(String[] a) throws Exception {
        NovelInterfaceImpl module = NovelInterfaceImpl.getInstance();
        for (Object target : new Object[] {module, module.getActivityInterface()}) {
            for (Method m : target == null ? new Method[0] : target.getClass().getMethods()) {
                if (!m.getName().equals(a[0]) || m.getParameterTypes().length != a.length - 1) {
                    continue;
                }
                Object[] args = new Object[a.length - 1];
                Class<?>[] types = m.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    String s = a[i + 1];
                    args[i] = types[i] == int.class ? (Object) Integer.parseInt(s)
                            : types[i] == boolean.class ? (Object) Boolean.parseBoolean(s)
                            : types[i] == Bundle.class ? NovelUrlUtils.parseUrlParams("?" + s)
                            : types[i] == IX5WebView.class ? webView
                            : types[i] == Bitmap.class ? bitmap(s)
                            : types[i] == Rect.class ? new Rect()
                            : types[i].isInstance(activity) ? activity : s;
                }
                Object r = m.invoke(target, args);
                System.out.println("host " + a[0] + " returns " + r);
                for (Object arg : args) {
                    if (arg instanceof Rect) {
                        System.out.println("rect: " + ((Rect) arg).toShortString());
                    }
                }
                if (r instanceof Bitmap) {
                    bitmap = (Bitmap) r;
                }
                return;
            }
        }
        System.out.println("no host call " + a[0] + " with " + (a.length - 1) + " arguments");
    }

    /** A host call's Bitmap argument: null, or a new one w x h ("1080x150") that shot can save after the call. */
    private Bitmap bitmap(String s) {
        String[] wh = s.split("x");
        bitmap = s.equals("null") ? null : Bitmap.createBitmap(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]),
                Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /** Lets the module's clock and threads run for ms; a script run in the shown module web page is received. */
    public void settle(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            WebView page = pageWebView();
            String script = page == null ? null : shadowOf(page).getLastEvaluatedJavascript();
            if (script != null && script != lastScripts.put(page, script)) { // each reply is a new string
                received.add("javascript:" + script);
            }
        }
    }

    /** The web view of the shown module web page (store, forum, person centre), or null. */
    private WebView pageWebView() {
        Object page = currentPage();
        return page instanceof View ? findWebView((View) page) : null;
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** Lets the module's clock and threads run until done holds, for at most 20 s; returns whether it holds. */
    public boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int t = 0; t < 20000 && !done.getAsBoolean(); t += 50) {
            settle(50);
        }
        return done.getAsBoolean();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<View>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /** The shown view with that text, or with id #n, or null; the topmost window (a dialog) first. */
    public View find(String what) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            View v = findText(root, what);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The shown view with that text, the last drawn first, or with id #n, in tree order as findViewById. */
    private static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        boolean byId = text.startsWith("#");
        if (byId ? v.getId() == Integer.parseInt(text.substring(1))
                : v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            int n = ((ViewGroup) v).getChildCount();
            for (int i = n - 1; i >= 0; i--) {
                View f = findText(((ViewGroup) v).getChildAt(byId ? n - 1 - i : i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The module's page shown in the current window, or null. */
    public Object currentPage() {
        Object page = WindowController.getInstance().getWindowsManager().getCurrentPage();
        return page instanceof PageHost ? ((PageHost) page).getCurrentPage() : page;
    }

    /** The texts shown in the activity and its dialogs. */
    public List<String> shownTexts() {
        List<String> texts = new ArrayList<String>();
        for (View root : roots()) {
            texts(root, texts);
        }
        return texts;
    }

    private void print() {
        Object page = currentPage();
        System.out.println("page: " + (page == null ? "none" : page.getClass().getSimpleName()));
        System.out.println("shows: " + shownTexts());
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        toasts = ShadowToast.shownToastCount();
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString().replace('\n', ' '));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
