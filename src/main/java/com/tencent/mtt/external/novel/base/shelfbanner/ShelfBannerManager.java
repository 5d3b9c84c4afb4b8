package com.tencent.mtt.external.novel.base.shelfbanner;

import android.os.Bundle;

import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.browser.window.StatActionBuilder;
import com.tencent.mtt.external.novel.base.engine.NovelEngine;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The shelf's banner slots: slot 1 is a header in the list, slot 2 a dialog. A slot shows only
 * while it holds a banner (its text and target url).
 */
public class ShelfBannerManager implements AccountManager.LoginListener {

    public static final int CATEGORY_FIRST = 1;
    public static final int CATEGORY_SECOND = 2;

    public interface BannerListener {
        void onBannerChanged(int category);
    }

    private final ArrayList<BannerListener> listeners = new ArrayList<BannerListener>();
    final Map<Integer, String[]> banners = new HashMap<Integer, String[]>();

    public ShelfBannerManager() {
        AccountManager.getInstance().addLoginListener(this);
        onLoginSuccess();
    }

    /** Asks the novel server for the user's banners; both slots are replaced and their listeners told. */
    @Override
    public void onLoginSuccess() {
        new NovelEngine(null).send("banner.list", new JSONObject(), new NovelEngine.Reply() {
            @Override
            public void onReply(JSONObject rsp) {
                JSONArray list = rsp == null ? null : rsp.optJSONArray("banners");
                if (list == null) {
                    return;
                }
                banners.clear();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject b = list.optJSONObject(i);
                    banners.put(b.optInt("category"), new String[] { b.optString("text"), b.optString("url") });
                }
                for (int category = CATEGORY_FIRST; category <= CATEGORY_SECOND; category++) {
                    for (BannerListener l : new ArrayList<BannerListener>(listeners)) {
                        l.onBannerChanged(category);
                    }
                }
            }
        });
    }

    @Override
    public void onLoginFailed(int code, String msg) {
    }

    public void addListener(BannerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BannerListener listener) {
        listeners.remove(listener);
    }

    public boolean needShow(int category) {
        return banners.containsKey(category);
    }

    /** Slot 1 gives a BannerView; slot 2 a dialog with the banner's text. */
    public Object createBanner(final NovelPageBase page, int category) {
        final String[] banner = banners.get(category);
        if (banner == null) {
            return null;
        }
        BannerView view = new BannerView(page.getContext(), banner[0]);
        if (category == CATEGORY_FIRST) {
            return view;
        }
        android.app.Dialog dialog = new android.app.Dialog(page.getContext());
        dialog.setContentView(view);
        return dialog;
    }

    /** Opens a banner's url in the store page of the container, or in the browser without one. */
    public static void open(String url, Object extra, NovelBaseContainer container, Bundle bundle) {
        if (container == null) {
            new StatActionBuilder(url).setOpenType(1).setFromWhere((byte) 0).openUrl();
            return;
        }
        Bundle args = bundle == null ? new Bundle() : bundle;
        args.putString("book_url", url);
        container.openPage(23, args, true);
    }
}
