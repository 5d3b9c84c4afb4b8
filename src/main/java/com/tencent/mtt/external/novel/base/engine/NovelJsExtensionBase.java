package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.external.novel.base.page.NovelPageBase;

import org.json.JSONObject;

/** Base of the module's JS bridge: the page it serves and the page's own command listener. */
public abstract class NovelJsExtensionBase {
    /** The name under which the module's own web pages give their web view the bridge of their page. */
    public static final String JS_NAME = "novel";

    /** A page's own handler of bridge commands, asked before the bridge handles them itself. */
    public interface JsListener {
        boolean handleCommand(String command, JSONObject args);

        void onCommandHandled(String command, JSONObject args);
    }

    protected NovelPageBase mNovelPage;

    protected JsListener mJsListener;
}
