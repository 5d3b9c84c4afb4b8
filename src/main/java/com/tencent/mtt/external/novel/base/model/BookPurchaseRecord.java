package com.tencent.mtt.external.novel.base.model;

/** A stored purchase of a book; NovelDownloadItem is the record the purchase store keeps. */
public class BookPurchaseRecord {
}
