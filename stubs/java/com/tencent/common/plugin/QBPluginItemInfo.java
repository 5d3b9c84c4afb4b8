package com.tencent.common.plugin;

/** Stand-in for the host's plug-in item description (the module only passes it on). */
public class QBPluginItemInfo {
}
