/*
 * Builds the zone's novel context: it fixes the app type to 1 and creates the settings, storage,
 * serial and page config and URL handler for that type. The offline, book engine, data and novel
 * manager getters return zone package singletons, while the book service and EPUB processor are
 * created on first request and then reused.
 */
package com.tencent.mtt.external.novel.zone.outhost;

import com.tencent.mtt.external.novel.base.engine.EpubProcessor;
import com.tencent.mtt.external.novel.base.engine.NovelBookEngine;
import com.tencent.mtt.external.novel.base.engine.NovelDataBaseManager;
import com.tencent.mtt.external.novel.base.engine.NovelJsExtensionBase;
import com.tencent.mtt.external.novel.base.engine.NovelManagerBase;
import com.tencent.mtt.external.novel.base.engine.NovelSettings;
import com.tencent.mtt.external.novel.base.engine.SerialConfig;
import com.tencent.mtt.external.novel.base.engine.UrlHandler;
import com.tencent.mtt.external.novel.base.engine.service.NovelBookService;
import com.tencent.mtt.external.novel.base.outhost.NovelInterfaceAbstract;
import com.tencent.mtt.external.novel.base.page.NovelPageConfig;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.base.util.NovelStorage;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;
import com.tencent.mtt.external.novel.zone.engine.NovelDbHelper;
import com.tencent.mtt.external.novel.zone.engine.NovelJsExtension;
import com.tencent.mtt.external.novel.zone.engine.NovelManager;
import com.tencent.mtt.external.novel.zone.engine.NovelOfflineManager;
import com.tencent.mtt.external.novel.zone.engine.ZoneEngine;

class NovelInterfaceContext extends NovelContext{
    public NovelInterfaceContext(NovelInterfaceAbstract hostInterface) {
        super();
        appType = 1;
        storage = new NovelStorage(this);
        settings = new NovelSettings(appType);
        serialConfig = new SerialConfig(appType);
        // The page config is built from settings, so settings must be assigned first.
        pageConfig = new NovelPageConfig(settings);
        urlHandler = new UrlHandler(appType);
        eventName = "pubzone_event";
        dbHelper = new NovelDbHelper();
        novelInterface = hostInterface;
        // Cap on books set for this context.
        maxBookCount = 100;
    }
    @Override
    public com.tencent.mtt.external.novel.base.engine.NovelOfflineManager getOfflineManager() {
        // Returns the shared zone singleton rather than a per-context instance.
        return NovelOfflineManager.getInstance();
    }

    public NovelBookEngine getBookEngine() {
        return ZoneEngine.getInstance();
    }

    @Override
    public NovelBookService getBookService(){
        // Double-checked creation under this object's lock, so concurrent first callers share one
        // instance.
        if(bookService == null){
            synchronized (this){
                if(bookService == null){
                    bookService = new NovelBookService(this);
                }
            }
        }
        return bookService;
    }

    @Override
    public EpubProcessor getEpubProcessor(){
        if(epubProcessor == null){
            synchronized (this){
                if(epubProcessor == null){
                    epubProcessor = new EpubProcessor(this);
                }
            }
        }
        return epubProcessor;
    }

    @Override
    public NovelDataBaseManager getDataManager() {
        return NovelDataManager.getInstance();
    }

    @Override
    public NovelManagerBase getNovelManager() {
        return NovelManager.getInstance();
    }

    /**
     * Each call builds a new extension object.
     */
    public NovelJsExtensionBase createJsExtension(){
        return new NovelJsExtension();
    }
}
