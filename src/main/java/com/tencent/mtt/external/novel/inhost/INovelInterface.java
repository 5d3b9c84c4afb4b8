package com.tencent.mtt.external.novel.inhost;

import java.util.Map;

/** The module's entry object as the host sees it. */
public interface INovelInterface {
    /** Host window id to the id of the novel page open in it. */
    Map<Integer, String> getWindowToNovelID();
}
