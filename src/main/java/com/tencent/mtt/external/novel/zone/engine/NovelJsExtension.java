/*
 * Bridges calls from a novel web page's JavaScript into native novel features and sends answers
 * back to the page. ReqBrowser is the script-facing entry point: it drops a request identical to
 * one seen within the last second, then posts the rest to a main-looper Handler, which calls
 * handleRequest. handleRequest parses the JSON argument and picks a branch by command name,
 * ignoring case, to open books and pages, change the shelf, pay, log in or share; if a callback
 * name was given, it then builds a reply with buildResponse and runs it through callJsFunction.
 * Commands that need a login are parked in pendingCommands or mNovelCommand and replayed or
 * answered in onLoginSuccess. Each constructor registers the instance as a login listener, and
 * destroy removes it.
 */
package com.tencent.mtt.external.novel.zone.engine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.browser.account.AccountTokenRefresher;
import com.tencent.mtt.browser.account.service.IRefreshTokenCallback;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.WebEngine;
import com.tencent.mtt.browser.share.ShareBundle;
import com.tencent.mtt.browser.window.BrowserPage;
import com.tencent.mtt.browser.window.StatActionBuilder;
import com.tencent.mtt.external.res.IntegerRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.engine.EpubProcessor;
import com.tencent.mtt.external.novel.base.engine.NovelJsExtensionBase;
import com.tencent.mtt.external.novel.base.engine.offline.OfflineDownloader;
import com.tencent.mtt.external.novel.base.outhost.NovelContentActivityBase;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.novel.base.page.NovelQuanPage;
import com.tencent.mtt.external.novel.base.report.NovelErrorReporter;
import com.tencent.mtt.external.novel.base.report.StatReporter;
import com.tencent.mtt.external.novel.inhost.ActivityInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelChannelUtils;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.zone.outhost.NovelZoneOutHost;
import com.tencent.mtt.external.novel.zone.shelf.NovelContainer;
import com.tencent.mtt.external.novel.zone.shelf.StorePage;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelJsExtension extends NovelJsExtensionBase implements AccountManager.LoginListener, OfflineDownloader.Listener, EpubProcessor.EpubProcessListener {
	/**
	 * Receives callback script when no novel page is bound; set by the web-view constructor or
	 * setJsClient.
	 */
	IX5WebView webView = null;
	/**
	 * Time in milliseconds of the last openbook request that was accepted, used for the two-second
	 * guard in handleRequest.
	 */
	long lastOpenTime = 0;
	/**
	 * Created by initHandler on the main looper; ReqBrowser posts every accepted request through
	 * it.
	 */
	Handler handler = null;
	/**
	 * Maps a JavaScript callback name to the command waiting on login (only "login" is stored, by
	 * startLogin); onLoginSuccess answers and removes these entries.
	 */
	public Map<String, String> mNovelCommand = new HashMap<String, String>();
	/**
	 * Keyed by command name, so a second queued call of the same command replaces the first one's
	 * arguments; the value holds {jsonString, functionString}. Replayed on login success, cleared
	 * on login failure.
	 */
	Map<String, String[]> pendingCommands = new HashMap<String, String[]>();
	/**
	 * Book built by the last offlinebook request; onOfflineUnsupport requests its cache again.
	 */
	NovelBookInfo pendingBook = null;

	/**
	 * Each entry is {Long time, command, json, callback}, with null or empty strings stored as "";
	 * ReqBrowser scans it to reject repeats within one second.
	 */
	LinkedList<Object[]> recentRequests = new LinkedList<Object[]>();

	/**
	 * Binds neither a page nor a view; setJsClient can supply the view later.
	 */
	public NovelJsExtension() {
		initHandler();
		AccountManager.getInstance().addLoginListener(this);
	}
	/**
	 * Binds to a native novel page, so callJsFunction delivers script through
	 * mNovelPage.onUrlChanged rather than a web view.
	 */
	public NovelJsExtension(com.tencent.mtt.external.novel.base.page.NovelPageBase page,int clientId) {
		mNovelPage = page;
		initHandler();

		AccountManager.getInstance().addLoginListener(this);
	}

	/**
	 * Binds to a web view directly; callbacks are loaded into it with loadUrl.
	 */
	public NovelJsExtension(IX5WebView webview,int clientId) {
		this.webView = webview;
		initHandler();
		AccountManager.getInstance().addLoginListener(this);
	}

	/**
	 * 获取url fragment，用于渠道收集
	 */
	private String getUrlFragment() {
		// Takes the page's title text when a page is bound, otherwise the web view's URL, and
		// returns what follows the first '#'. For "x#ch=5" the result is "ch=5"; for "x#" it is
		// "".
		String fragment = null;
		if (mNovelPage != null) {
			String url = mNovelPage.getPageTitle();
			if (!TextUtils.isEmpty(url) && url.contains("#")) {
				int index = url.indexOf("#");
				if (index < url.length()) {
					fragment = url.substring(index + 1);
				}
			} else {
				fragment = url;
			}

		} else if (webView != null) {
			// For the web view, a URL with no '#' is returned whole, and a missing URL gives null.
			fragment = webView.getUrl();
			if (fragment != null && fragment.contains("#")) {
				fragment = fragment.substring(fragment.indexOf("#") + 1);
			}
		}
		return fragment;
	}

	/**
	 * Builds the object sent to the page's callback. Only the query commands below create an
	 * object; for every other command resObj stays null, and callJsFunction then sends nothing.
	 * bResult becomes rtncode "0" for success or "-1" for failure.
	 */
	private JSONObject buildResponse(String command, String callback, JSONObject result, boolean bHandled) {
		boolean bResult = false;
		JSONObject resObj = null;
		if (command != null) {
			if(command.equalsIgnoreCase("getofflineprogress")){
				try {
					String bookId = "";
					resObj = new JSONObject();
					if(result != null) {
						// bookid is read as an int and turned into a string; a missing or
						// non-numeric id throws, so the reply carries rtncode -1 and only the
						// fields written before the throw.
						bookId = result.getInt("bookid")+ "";
					}
					NovelBookInfo book = NovelDataManager.getInstance().findShelfBookById(bookId, 2, 0);
					int nOfflineProgress =  NovelOfflineManager.getInstance().getOfflineProgress(bookId, book);
					resObj.put("offlineprogress", nOfflineProgress);
					// The same progress value is reported under two keys.
					resObj.put("finishrate", nOfflineProgress);


					if(book != null) {
						resObj.put("serialid", book.getSerialId());
						BookCacheInfo bookCache = NovelOfflineManager.getInstance().getCacheInfo(bookId);
						if(bookCache != null) {
							// The cache state is reported only for books on the shelf; otherwise
							// serialid and offlinestatus are 0.
							resObj.put("offlinestatus", bookCache.state);
						} else {
							resObj.put("offlinestatus", 0);
						}

					} else {
						resObj.put("serialid", 0);
						resObj.put("offlinestatus", 0);
					}
					resObj.put("bookid", bookId);
					bResult = true;
				} catch (JSONException e) {
					bResult = false;
				}
			} else if (command.equalsIgnoreCase("getuserbookshelf")) {
				resObj = new JSONObject();
				String bookShelfList = "";
				ArrayList<NovelBookInfo> bookShelfs = NovelDataManager.getInstance().getShelfBooks(0);
				if (bookShelfs != null) {
					for(NovelBookInfo book : bookShelfs) {
						// Ids are joined with a trailing '|' after each one, so books 12 and 34
						// give "12|34|", and an empty or missing shelf gives "".
						bookShelfList = bookShelfList + book.bookId+"|";
					}
				}

				bResult = false;
				try {
					resObj.put("bookshelf", bookShelfList);
					bResult = true;
				} catch (JSONException e) {

				}

			} else if (command.equalsIgnoreCase("isNativemode")) {
				resObj = new JSONObject();
				bResult = true;
				try {

					// Always reports native mode as true.
					resObj.put("isNative", true);
				} catch (JSONException e) {
					bResult = false;
				}
			} else if (command.equalsIgnoreCase("getbookshelf")) {
				resObj = new JSONObject();
				bResult = false;
				JSONArray bookList = new JSONArray();
				try {
					ArrayList<NovelBookInfo> bookShelfs = NovelDataManager.getInstance().getShelfBooks(0);
					if(bookShelfs != null) {
						for(NovelBookInfo book : bookShelfs) {
							JSONObject bookInfo = new JSONObject();
							bookInfo.put("bookid", book.bookId);
							NovelDataManager.getInstance().findShelfBookById(book.bookId, 2, 0);

							bookInfo.put("readtime", book.readTime);
							bookInfo.put("readchapterid", book.readChapterId);
							bookList.put(bookInfo);
						}
					}
					resObj.put("bookshelf", bookList);
					bResult = true;
				} catch (JSONException e) {

				}

			} else if (command.equalsIgnoreCase("getuserinfo") && isNovelServicePage()) {
				resObj = new JSONObject();
				AccountInfo userInfo = AccountManager.getInstance().getCurrentUserInfo();

				String guid = GuidManager.getInstance().getGuid();
				String sid = userInfo.getSid();
				String account = userInfo.getQQorWxId();
				String skey = userInfo.skey;

				bResult = false;
				try {
					resObj.put("guid", guid);
					resObj.put("account", account);
					resObj.put("sid", sid);
					resObj.put("skey",skey);
					bResult = true;
				} catch (JSONException e) {
					bResult = false;
				}

			} else if(command.equalsIgnoreCase("getrecentopenbook")) {
				resObj = new JSONObject();
				bResult = false;
				ArrayList<NovelBookInfo> recentbooks = NovelDataManager.getInstance().getRecentBooks(0);
				// Only the first entry of the recent list is reported; an empty list still
				// produces a reply, with rtncode -1 and no book fields.
				if(recentbooks != null && recentbooks.size() > 0) {
					NovelBookInfo data = recentbooks.get(0);
					try {
						resObj.put("bookid", data.bookId);
						resObj.put("owner", data.authorName);
						resObj.put("booktitle", data.bookName);
						bResult = true;
					} catch (JSONException e) {
						bResult = false;
					}

				}

			} else if(command.equalsIgnoreCase("isinbookshelf")) {
				resObj = new JSONObject();
				// The answer is carried only by rtncode: "0" when the book is on the shelf, "-1"
				// when it is not or the id cannot be read.
				bResult = bHandled;
				if(result != null) {
					try {
						String bookid = result.getInt("bookid") + "";
						NovelBookInfo book = NovelDataManager.getInstance().findShelfBookById(bookid, 0, 0);
						if(book != null) {
							bResult = true;
						} else {
							bResult = false;
						}
					} catch (JSONException e) {
						bResult = false;
					}
				}

			} else if(command.equalsIgnoreCase("login") || command.equalsIgnoreCase("userinvalid")) {
				// No object is built here, so no reply is sent right away; login is answered later
				// in onLoginSuccess, and userinvalid in the token-refresh callback.
				bResult = bHandled;
			} else {
				bResult = bHandled;
			}
			// rtncode is added only when a branch above built an object.
			if (resObj != null) {
				if (bResult) {
					try {
						resObj.put("rtncode", "0");
					} catch (JSONException e) {

					}

				} else {
					try {
						resObj.put("rtncode", "-1");
					} catch (JSONException e) {

					}
				}
			}
		}

		return resObj;
	}

	/** The session (sid, skey) goes only to pages of the novel service; others get no reply. */
	private boolean isNovelServicePage() {
		// Uses the bound page's URL, else the web view's, and passes null when neither is set.
		return NovelBaseContainer.isAllowedUrl(mNovelPage != null ? mNovelPage.getUrl()
				: webView != null ? webView.getUrl() : null);
	}

	/**
	 * 启动登陆
	 */
	private void startLogin(String functionString) {
		// Opens the login window (function window 106) with the novel login source. It then
		// records the callback name so that onLoginSuccess can send the session to the page. A
		// repeated call with the same callback keeps a single entry.
		Bundle bundle = new Bundle();
		bundle.putInt(ResourceUtils.getString(StringRes.login_from_key), ResourceUtils.getInteger(IntegerRes.login_from_novel));
		FunctionWindowManager.getInstance().startFunctionWindow(106, bundle);
		this.mNovelCommand.put(functionString, "login");
	}
	/**
	 * Convert json to bundle
	 * @param data Source json object
	 * @return Result bundle object.
	 */
	public static Bundle json2Bundle(JSONObject data) {
		// Copies the known store fields into bundle keys under new names; absent keys are skipped,
		// and null data gives an empty bundle. Because one try surrounds all the copies, a value
		// of the wrong type, such as "finish":"yes", stops the copy at that key, and the later
		// keys (bookpicurl onward) are left out.
		Bundle bundle = new Bundle();

		try {
			if (data != null){
				if (data.has("bookid")) {
					bundle.putString("book_id", data.getString("bookid"));
				}
				if (data.has("booktitle")) {
					bundle.putString("book_title", data.getString("booktitle"));
				}

				if (data.has("owner")) {
					bundle.putString("book_author_name", data.getString("owner"));
				}

				if (data.has("finish")) {
					bundle.putInt("book_is_finish", data.getInt("finish"));
				}

				if (data.has("bookpicurl")) {
					bundle.putString("book_thumbnail_url", data.getString("bookpicurl"));
				}

				if (data.has("lastserialname")) {
					bundle.putString("book_last_serial_name", data.getString("lastserialname"));

				}

				if (data.has("serialid")) {
					bundle.putInt("book_serial_id", data.getInt("serialid"));
				}
			}
		}  catch (JSONException e) {
		}

		return bundle;
	}

	@JavascriptInterface
	public void ReqBrowser(String command, String jsonString,
						   String functionString) {
		// Called from the page's script. A request identical to one accepted less than 1000 ms
		// earlier is dropped; otherwise it is recorded and handed to the main-thread handler.
		LogUtils.t("NovelJsExtension","ReqBrowser sCommand:"+ command);
		long curTime = System.currentTimeMillis();
		// Null strings are mapped to "" so the equals comparison below never meets null; null and
		// empty arguments therefore count as the same.
		Object objs[] = { curTime , TextUtils.isEmpty(command)?"":command, TextUtils.isEmpty(jsonString)?"":jsonString, TextUtils.isEmpty(functionString)?"":functionString};
		Iterator<Object[]> iterator = recentRequests.iterator();
		while (iterator.hasNext()) {
			Object[] next = iterator.next();
			long savedTime = (Long) next[0];
			// Entries 1000 ms old or older are pruned during the scan. For example, an entry saved
			// at t=5000 is removed by a call at t=6000, and that call is accepted.
			if (curTime - savedTime >= 1000) {
				iterator.remove();
				continue;
			}
			boolean bSame = true;
			// Compares command, json and callback in order and stops at the first difference.
			for (int i = 1; i < next.length; i++) {
				if (bSame) {
					bSame = bSame && next[i].equals(objs[i]);
				} else {
					break;
				}
			}
			// All three match an entry from the last second, so the call is ignored and the page
			// gets no callback.
			if (bSame) {
				//last few requests are similar, reject this one
				return;
			}
		}
		// Only accepted requests are recorded, so a dropped repeat does not extend the window.
		recentRequests.addLast(objs);
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("sCommand", command);
		data.putString("jsonString", jsonString);
		data.putString("functionString", functionString);
		msg.setData(data);
		// what 0 is the only case the handler from initHandler handles.
		msg.what = 0;

		handler.sendMessage(msg);
	}
	void queuePendingCommand(String command, String jsonString,String functionString) {
		// Stores the arguments so onLoginSuccess can replay this command, then opens the login
		// window with two extra flags set.
		pendingCommands.put(command, new String[]{jsonString, functionString});
		Bundle bundle = new Bundle();
		bundle.putInt(ResourceUtils.getString(StringRes.login_from_key), ResourceUtils.getInteger(IntegerRes.login_from_novel));
		FunctionWindowManager.getInstance().startFunctionWindow(106, bundle, true, true);
	}

	void callJsFunction(String functionString, JSONObject val) {
		// Builds a javascript: URL that calls the named function with the reply. With X5 the JSON
		// is passed as an object literal, e.g. javascript:(cb.call(this,{"a":1})); otherwise it is
		// passed as a string with its quotes escaped, e.g. javascript:(cb.call(this,"{\"a\":1}")).
		// Nothing is sent when the name is empty or val is null.
		if (!TextUtils.isEmpty(functionString) && val != null) {
			String result;
			try {
				if (WebEngine.getInstance().isX5Enabled()) {
					result = "javascript:("+functionString + ".call(this,"+val.toString()+"))";
				}else{
					result = "javascript:("+functionString + ".call(this,\""+val.toString().replace("\"", "\\\"")+"\"))";
				}
				LogUtils.t("NovelJsExtension", " result = "+result);
				// A bound page receives the script through onUrlChanged; otherwise it is loaded
				// into the web view.
				if(mNovelPage != null) {
					mNovelPage.onUrlChanged(result);
				} else {
					webView.loadUrl(result);
				}
			} catch (Exception e) {

			}
		}
	}

	public void destroy() {
		// Unregisters from the login manager and the epub processor and drops the JS listener, so
		// no later login or epub event reaches this instance.
		AccountManager.getInstance().removeLoginListener(this);
		NovelInterfaceImpl.getInstance().sContext.getEpubProcessor().removeListener(this);

		mJsListener = null;
	}

	/**Entry point for JS extension command calls
	 */
	public void handleRequest(String command, String jsonString,String functionString) {
		// Runs on the main thread through the handler. The arguments must parse as a JSON object;
		// if jsonString is empty or invalid, nothing happens, not even a callback. bHandled starts
		// true and is cleared by some branches on parse errors. After a branch, mJsListener is
		// notified and the reply is sent. Branches that return early skip both steps.
		LogUtils.t("NovelJsExtension","handleRequest() sCommand = " + command + "\njsonString = " + jsonString + "\nfunctionString = " + functionString);

		JSONObject result = null;
		if (!TextUtils.isEmpty(jsonString)){
			try {
				result = new JSONObject(jsonString);
			} catch (JSONException e) {

			}
		}

		if (result != null) {
			boolean bHandled = true;
			if (command != null) {
				if(command.equalsIgnoreCase("showsoftinput")){//debug软键盘
					// The soft-input command is handed to the listener, whose result decides
					// bHandled.
					if(mJsListener!=null)
					{
						bHandled = mJsListener.handleCommand(command, result);
					}
				}else if (command.equalsIgnoreCase("openBalanceView")) {
					//用户点击账户余额
					if(!AccountManager.getInstance().isUserLogined()){
						// While logged out, the command is queued and the login window opened;
						// onLoginSuccess replays it, and the balance page is then opened.
						queuePendingCommand(command, jsonString,functionString);
						//提醒用户登录
					}else{
						try {
							int nBalance = result.getInt("balance");
							Bundle bundle = new Bundle();
							bundle.putInt("key_account_balence", nBalance);
							PageHost container =  mNovelPage != null ? mNovelPage.getContainer() : null;
							// Page 39 opens inside a bound novel container, or through
							// NovelManager when no page is bound; a bound page whose container is
							// some other type opens nothing.
							if(container != null && container instanceof NovelBaseContainer){
								((NovelBaseContainer)container).openPage(39, bundle, true);
							} else if (mNovelPage == null) {
								NovelManager.getInstance().openNovelPage(39, bundle, true);
							}

						} catch (JSONException e) {
						}
					}


				} else if (command.equalsIgnoreCase("gotopage")) {
					String sUrl;
					String sBarTitle = "";
					String pageType;
					try {
						// url and page are both required; a missing key throws, so nothing opens,
						// but the reply is still sent.
						sUrl = result.getString("url");
						pageType = result.getString("page");

						if(result.has("bartitle")) {
							sBarTitle = result.getString("bartitle");
						}

						if (TextUtils.isEmpty(sUrl)) {
							// An empty url returns at once, with no listener notice and no reply.
							return;
						}
						if("forums".equalsIgnoreCase(pageType)) {
							if (mNovelPage != null) {
								PageHost nativeContainer = mNovelPage.getContainer();
								// Forum pages open only inside a novel container of a bound page.
								// The url is stored under both post and info keys, and a
								// NovelQuanPage's titlebar flag is carried over.
								if (nativeContainer != null && nativeContainer instanceof NovelContainer) {
									Bundle bundle = new Bundle();
									bundle.putString("book_quan_post_info_url", sUrl);
									bundle.putString("book_quan_info_url", sUrl);
									if(!TextUtils.isEmpty(sBarTitle)) {
										bundle.putString("book_quan_post_bar_title", sBarTitle);
									}

									Bundle originBundle = mNovelPage.getArgs();
									if(originBundle != null && mNovelPage instanceof NovelQuanPage) {
										if(originBundle.containsKey("book_quan_from_titlebar")) {
											bundle.putBoolean("book_quan_from_titlebar", originBundle.getBoolean("book_quan_from_titlebar"));
										}
									}

									((NovelBaseContainer) nativeContainer).openPage(
											30, bundle,
											true);
								} else {
									LogUtils.t("NovelJsExtension",
											"unexpected js call while mNovelPage.getContainer() is not a novel container");
								}
							} else {
								LogUtils.t("NovelJsExtension",
										"unexpected js call while mNovelPage == null");
							}
						}else if("catalog".equalsIgnoreCase(pageType))
						{
							// Closes the proxy activity (window 125) if it is showing, then opens
							// the store route. That route's url parameter is the encoded store
							// schema and host followed by the path the page sent.
							Activity currentActivity = FunctionWindowManager.getInstance().findActivity(125);
							if(currentActivity != null && currentActivity instanceof NovelProxyActivity) {
								((NovelProxyActivity)currentActivity).finishWithAnim(true, false);
							}
							String url = "qb://ext/novel/store/?url=";
							url += UrlUtils.encode(UrlUtils.getSchema(StorePage.STORE_URL)+ UrlUtils.getHost(StorePage.STORE_URL)+sUrl);
							StatActionBuilder builder = new StatActionBuilder(url);
							builder.setOpenType(1).setFromWhere((byte)39).openUrl();
						}
						else if("award".equalsIgnoreCase(pageType)) {
							if (mNovelPage != null) {

									Bundle bundle = new Bundle();
									bundle.putString("book_quan_post_info_url", sUrl);
									if(!TextUtils.isEmpty(sBarTitle)) {
										bundle.putString("book_quan_post_bar_title", sBarTitle);
									}
									// The award page opens with an empty right-hand title.
									bundle.putString("book_quan_post_bar_title_right", "");
										PageHost nativeContainer = mNovelPage.getContainer();
										if(nativeContainer != null) {
										if (nativeContainer instanceof NovelContainer) {
											((NovelBaseContainer) nativeContainer).openPage(
													30, bundle,
													true);
										} else {
											LogUtils.t("NovelJsExtension",
													"unexpected js call while mNovelPage.getContainer() is not a novel container");
										}
									}

							} else {
								LogUtils.t("NovelJsExtension",
										"unexpected js call while mNovelPage == null");
							}
						}else {
							LogUtils.t("NovelJsExtension", "unexpected js call with unknown pageType: "+pageType);
						}
					} catch (JSONException e) {
					}

				}else if (command.equalsIgnoreCase("openbook")) {
					LogUtils.t("NovelJsExtension","OPENBOOK:"+(System.currentTimeMillis() - lastOpenTime)+","+lastOpenTime);
					// A second openbook within 2000 ms of the last accepted one is dropped with no
					// reply; for example, last open at 10000 and a call at 11500 gives 1500 <
					// 2000. Dropped calls do not reset lastOpenTime.
					if (System.currentTimeMillis() - lastOpenTime < 2000){
						return;
					}
					lastOpenTime = System.currentTimeMillis();

					// The channel comes from the bound page, else from the web view's original
					// URL, and may stay null.
					String bookchannel = NovelChannelUtils.getBookChannel(mNovelPage);
					if (bookchannel == null && webView != null){
						bookchannel = NovelChannelUtils.getChannelFromUrl(webView.getOriginalUrl());
					}
					try {
						Bundle bundle = json2Bundle(result);
						// bookid, serialid, cpid and serialnum are required; any one missing or of
						// the wrong type jumps to the catch below, which opens page 20 instead.
						String id = result.getString("bookid");
						if(TextUtils.isEmpty(id)) {
							MttToaster.show(StringRes.novel_book_id_empty, Toast.LENGTH_LONG);
							return;
						}
						int payType = 0;
						if (result.has("paytype")){
							payType = result.getInt("paytype");
						}
						int serialId = result.getInt("serialid");
						int cpId = result.getInt("cpid");
						NovelBookInfo shelfInfo = NovelDataManager.getInstance().findShelfBookById(id, 2, 0);
						LogUtils.t("NovelJsExtension","shelfInfo:"+shelfInfo);
						// A serial id of zero or less falls back to the shelf copy's serial and
						// word count, or to serial 1 with 0 words for a book not on the shelf.
						if(serialId <= 0) {
							if(shelfInfo != null) {
								bundle.putInt("book_serial_id", shelfInfo.getSerialId());
								bundle.putInt("book_serial_words_num", shelfInfo.serialWordsNum);
								bundle.putString("book_serial_name", shelfInfo.serialName);
							} else {
								bundle.putInt("book_serial_id", 1);
								bundle.putInt("book_serial_words_num", 0);
							}

						} else {
							bundle.putInt("book_serial_id", serialId);
						}
						int serialNum = 100;
						// getString accepts a number as well as text; text that does not parse as
						// an int leaves serialNum at 100.
						String serial = result.getString("serialnum");

						try {
							serialNum = Integer.parseInt(serial);
						} catch (NumberFormatException e) {
						}
						bundle.putInt("book_serial_num", serialNum);
						bundle.putInt("book_copyright_cp_id", cpId);
						bundle.putString("book_serial_url", "");
						// The source is "native" only when the bound page's novel container is in
						// native mode; every other case counts as the store.
						if(mNovelPage != null && mNovelPage.getContainer() instanceof NovelContainer) {
							if(((NovelBaseContainer)mNovelPage.getContainer()).isNativeMode()) {
								bundle.putString("book_from_where", ResourceUtils.getString(StringRes.novel_from_native));
							} else {
								bundle.putString("book_from_where", ResourceUtils.getString(StringRes.novel_from_store));
							}
						} else {
							bundle.putString("book_from_where", ResourceUtils.getString(StringRes.novel_from_store));
						}

                        bundle.putString("book_content_from_channel", this.getUrlFragment()); //渠道收集
						bundle.putInt("book_pay_type", payType);
						bundle.putInt("book_import_src_cp_id", 0);
						bundle.putInt("book_user_cp_id", 0);
						bundle.putInt("book_use_words", 1);
						bundle.putBoolean("book_get_novel_info", true);

						// Type 3 is chosen when the shelf copy is an epub or, for a book not on
						// the shelf, when supporttype is 2 or 3. book_file_type is set only when
						// the shelf copy or supporttype is present.
						int openBookType = 0;
						if(shelfInfo != null) {

							if(shelfInfo.isEpubBook()) {
								openBookType = 3;
								shelfInfo.epubMode = 1;
							}
							bundle.putInt("book_file_type", openBookType);
						} else {
							if(result.has("supporttype")) {
								int supporttype = result.getInt("supporttype");
								if(supporttype == 2 || supporttype == 3) {
									openBookType = 3;
								}
								bundle.putInt("book_file_type", openBookType);
								bundle.putInt("book_support_type", supporttype);
							}
						}
						BookCacheInfo cacheInfo = NovelInterfaceImpl.getInstance().sContext.getOfflineManager().getCacheInfo(id);
						LogUtils.t("NovelJsExtension", "get offline info:"+cacheInfo);
						// A type-3 book that is not fully cached (state is not 3) goes through the
						// epub processor with task 1; onEpubProcessFinish then opens the content
						// page. Any other book opens directly with its channel.
						if((cacheInfo == null || cacheInfo.state != 3)
								&& (( shelfInfo == null || shelfInfo.isEpubBook()) && openBookType == 3 )) {

							NovelInterfaceImpl.getInstance().sContext.getEpubProcessor().addListener(this);
							NovelBaseContainer nativeContainer = null;
							if(mNovelPage == null) {
								// With no bound page, a new NovelContainer is created on the main
								// activity for the processor.
								MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
								nativeContainer = new NovelContainer(activity, 1);
							} else {
								nativeContainer = (NovelBaseContainer)mNovelPage.getContainer();
							}
							NovelInterfaceImpl.getInstance().sContext.getEpubProcessor().processEpub(id, "", 5, 2, true, nativeContainer, 1);

						} else {
							if (bookchannel != null){
								bundle.putString("book_url_channel", bookchannel);
							}
							NovelManager.getInstance().openNovelContentPage(bundle);
						}




					} catch (JSONException e) {
						// The fallback still opens a page, but the reply reports failure.
						bHandled = false;
						Bundle bundle = json2Bundle(result);
                        bundle.putString("book_content_from_channel", this.getUrlFragment()); //渠道收集
						if (bookchannel != null){
							bundle.putString("book_url_channel", bookchannel);
						}
						NovelManager.getInstance().openNovelPage(20, bundle,
								true);
					}

				}
				else if (command.equalsIgnoreCase("getuserinfo")) {

				}
				else if (command.equalsIgnoreCase("getofflineprogress")) {
					LogUtils.t("NovelJsExtension","handleRequest() JS_COMMAND_KEY_GETOFFLINEPROGRESS");

				}
				else if (command.equalsIgnoreCase("getuserbookshelf")) {

				} else if (command.equalsIgnoreCase("isNativemode")) {

				} else if (command.equalsIgnoreCase("getbookshelf")) {

				}

				else if (command.equalsIgnoreCase("offlinebook")) {

					try {
						// bookid, booktitle, serialnum and cpid are all required; a missing one
						// sets bHandled false and no cache request is made.
						result = new JSONObject(jsonString);
						NovelBookInfo book = new NovelBookInfo();

						book.bookId = result.getInt("bookid") + "";
						book.bookName = result.getString("booktitle");
						book.serialNum = result.getInt("serialnum");
						book.copyRightCpId = result.getInt("cpid");
						book.shelfCpId = 0;
						book.offlineType = 1;
						book.offlineBatchId = 0;
						// A cache request is made only with a bound page; pendingBook is kept so
						// onOfflineUnsupport can repeat the request.
						if (mNovelPage != null) {
							NovelErrorReporter errorReporter = new NovelErrorReporter(book.bookId);
							errorReporter.putExtra("store", Integer.valueOf(book.copyRightCpId), false);

							pendingBook = book;

							NovelDataManager.getInstance().requestBookCache(book, (NovelBaseContainer)mNovelPage.getContainer(), 303, null);
						}

					} catch (JSONException e) {
						bHandled = false;
					}
				}
				else if (command.equalsIgnoreCase("setbartitle")) {
					try {
						// barpos and bartitle are required. The listener gets the first chance,
						// then the bound page's container; if neither applies, bHandled stays
						// true.
						int barpos = result.getInt("barpos");
						String bartitle = result.getString("bartitle");
						String callback = "";
						if (result.has("callback")){
							callback = result.getString("callback");
						}
						boolean hideline = false;
						if (result.has("hideline")){
							hideline = result.getBoolean("hideline");
						}
						if (mJsListener != null && mJsListener.handleCommand(command, result)) {
							bHandled = true;
						} else if (mNovelPage != null &&mNovelPage.getContainer() instanceof NovelBaseContainer){
							bHandled = ((NovelBaseContainer)mNovelPage.getContainer()).dispatchPageAction(barpos, bartitle, callback, hideline);
						}
					} catch (JSONException e) {
						bHandled = false;
					}

				}
				else if (command.equalsIgnoreCase("add2bookshelf")) {
					// The fragment is read first so both the main path and the fallback pass the
					// same referrer to the shelf tip.
					String referrer = getUrlFragment();
					try {
						Bundle bundle = new Bundle();
						bundle.putInt("book_import_src_cp_id", 0);
						bundle.putInt("shelf_cp_id", 0);
						String bookid = result.getInt("bookid") + "";
						NovelBookInfo book = new NovelBookInfo();
						book.bookId = bookid;
						book.shelfCpId = 0;
						book.copyRightCpId = result.getInt("cpid");
						if (result.has("booktitle")) {
							book.bookName = result.getString("booktitle");
						}
						if (result.has("owner")) {
							book.authorName = result.getString("owner");
						}
						if(result.has("owner")) {
							book.authorName = result.getString("owner");
						}
						NovelBookInfo info = NovelDataManager.getInstance().findShelfBookById(bookid, 2, 0);
						if(info != null) {
							book.serialId = info.serialId;
							book.serialName = info.serialName;
							book.serialWordsNum = info.serialWordsNum;
							book.copyRightCpId = info.copyRightCpId;
							book.cpFlag = info.cpFlag;
						} else {
							if(result.has("supporttype")) {
								int supporttype = result.getInt("supporttype");
								if(supporttype == 2 || supporttype == 3) {
									book.epubMode = 1;
								}
							}
						}

						NovelDataManager.getInstance().addToShelf(book, 311);

						String title = ResourceUtils.getString(StringRes.novel_add_shelf_title);
						String content = ResourceUtils.getString(StringRes.novel_add_shelf_content);

						NovelManager.getInstance().showAddShelfTip(referrer,
								title, content, bundle);

					} catch (JSONException e) {
						// If bookid, cpid or another read above fails, the shelf add is retried
						// with only id and title; if that fails too, bHandled is false and nothing
						// is added.
						NovelBookInfo book = new NovelBookInfo();
						try{
							book.bookId = result.getInt("bookid") + "";
							book.bookName = result.getString("booktitle");
							book.shelfCpId = 0;
							Bundle bundle = new Bundle();
							bundle.putInt("book_import_src_cp_id", 0);
							bundle.putInt("shelf_cp_id", 0);
							NovelDataManager.getInstance().addToShelf(book, 311);

							String title = ResourceUtils.getString(StringRes.novel_add_shelf_title);
							String content = ResourceUtils.getString(StringRes.novel_add_shelf_content);

							NovelManager.getInstance().showAddShelfTip(referrer,
									title, content, bundle);
						} catch (JSONException e1) {
							bHandled = false;
						}
					}
				}
				else if (command.equalsIgnoreCase("showtoaster")) {
					String content;
					try {
						content = result.getString("toastercontent");
						// An empty message shows the default text; a missing key shows nothing.
						MttToaster.show(TextUtils.isEmpty(content)?ResourceUtils.getString(StringRes.novel_default_toast):content, Toast.LENGTH_SHORT);
					} catch (JSONException e) {

					}
				}
				else if (command.equalsIgnoreCase("openurlbybrowser")) { // 小说打开书库内部网页
					String url;
					try {
						url = result.getString("url");
						// Closes the proxy activity (window 125) if present, then opens the URL in
						// the browser with source 13.
						Activity activity = FunctionWindowManager.getInstance().findActivity(
								125);
						if (activity instanceof NovelProxyActivity) {
							((NovelProxyActivity) activity).finishWithAnim(
									true, false);
						}
						new StatActionBuilder(url)
								.setOpenType(1).setFromWhere((byte) 13).openUrl();
					} catch (JSONException e) {

					}
				}
				else if (command.equalsIgnoreCase("payment")) {
					String bookId = "";
					int payType = -1;
					try {
						// Read errors are ignored: the pay flow starts anyway, with "" and -1 or
						// with whatever was read before the failing key.
						bookId = result.getString("bookid");
						payType = result.getInt("paytype");
						result.getInt("price");
						if(result.has("serialnum")) {
							result.getInt("serialnum");
						}
					} catch (JSONException e) {

					}
					StatReporter.getInstance().record(10);
					StatReporter.getInstance().record(20);
					PayFlowController.PayParams params = new PayFlowController.PayParams(bookId, 0, 0);
					params.payType = payType;
					PayFlowController ctrl = new PayFlowController(NovelInterfaceImpl.getInstance().sContext);
					// The pay flow runs in the bound page's container, or with null when none is
					// bound; only a completed payment shows a toast.
					ctrl.startPayFlow(params, mNovelPage !=null?mNovelPage.getContainer():null, new PayFlowController.PayFlowListener() {
						@Override
						public void onResult(PayFlowController.PayParams params, PayFlowController.PayResult result) {

						}

						@Override
						public void onPaid(PayFlowController.PayParams params) {
							MttToaster.show(ResourceUtils.getString(StringRes.novel_pay_success), Toast.LENGTH_SHORT);
						}
					});

				} else if (command.equalsIgnoreCase("prepay")){
					QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
					PrepayManager.getInstance().startPrepay(activity, mNovelPage, null);
				} else if (command.equalsIgnoreCase("chapterlist")){
					// Like openbook, chapterlist chooses an epub path from the shelf copy or
					// supporttype; read errors leave the id empty and the type at 0.
					StatManager.getInstance().reportAction("AKP45");
					Bundle bundle = json2Bundle(result);
					bundle.putInt("book_import_src_cp_id", 0);
					bundle.putInt("book_user_cp_id", 0);
					bundle.putInt("book_chapterlist_from", 1);
					bundle.putString("book_from_where", ResourceUtils.getString(StringRes.novel_store));
					bundle.putString("titlebar_left", ResourceUtils.getString(StringRes.novel_store));
					String id = "";

					NovelBookInfo shelfInfo = null;
					int openBookType = 0;
					try {
						id = result.getString("bookid");

						shelfInfo = NovelDataManager.getInstance().findShelfBookById(id, 2, 0);
						if(shelfInfo != null) {

							if(shelfInfo.isEpubBook()) {
								openBookType = 3;
							}
							bundle.putInt("book_file_type", openBookType);
						} else {
							if(result.has("supporttype")) {
								int supporttype = result.getInt("supporttype");
								if(supporttype == 2 || supporttype == 3) {
									openBookType = 3;
								}
								bundle.putInt("book_file_type", openBookType);
							}
						}

					} catch (JSONException e) {

					}
					BookCacheInfo cacheInfo = NovelInterfaceImpl.getInstance().sContext.getOfflineManager().getCacheInfo(id);
					LogUtils.t("NovelJsExtension", "get offline info:"+cacheInfo);
					// An uncached type-3 book goes through the epub processor with task 2 and
					// returns without a reply; onEpubProcessFinish opens nothing for task 2.
					if((cacheInfo == null || cacheInfo.state != 3)
							&& ((shelfInfo == null || shelfInfo.isEpubBook() ) &&  openBookType == 3)){

						NovelInterfaceImpl.getInstance().sContext.getEpubProcessor().addListener(this);
						NovelBaseContainer nativeContainer = null;
						if(mNovelPage == null) {
							MainActivity activity =FunctionWindowManager.getInstance().getMainActivity();
							nativeContainer = new NovelContainer(activity, 1);
						} else {
							nativeContainer = (NovelBaseContainer)mNovelPage.getContainer();
						}

						NovelInterfaceImpl.getInstance().sContext.getEpubProcessor().processEpub(id, "", 5, 2, true, nativeContainer, 2);
						return;
					} else {
						ActivityInterface activityInterface = NovelInterfaceImpl.getInstance().getActivityInterface();
						NovelContentActivityBase contentHost = null;
						// The out-host container is used only when the activity interface is a
						// NovelZoneOutHost holding a NovelContainer; otherwise NovelManager opens
						// page 25.
						if(activityInterface instanceof NovelZoneOutHost) {
							contentHost = (NovelContentActivityBase)activityInterface;
						}

						if (contentHost != null && contentHost.novelContainer instanceof NovelContainer) {
							contentHost.novelContainer.openPage(25, bundle, true);
						} else {
							NovelManager.getInstance().openNovelPage(25, bundle, true);
						}

					}
				}  else if(command.equalsIgnoreCase("openbookshelf")) {
					Bundle bundle = new Bundle();
					bundle.putInt("shelf_cp_id", 0);
					// Opens the shelf (page 22) with source 3.
					bundle.putInt("page_from_key", 3);
					NovelManager.getInstance().openNovelPage(22, bundle,
							true);
				} else if(command.equalsIgnoreCase("login") && isNovelServicePage()) {
					startLogin(functionString);

				} else if(command.equalsIgnoreCase("userinvalid") && isNovelServicePage()) {
					AccountInfo userInfo = AccountManager.getInstance().getCurrentUserInfo();
					// Refreshes the current token. On success the page's callback gets the new
					// session fields; on failure or null account it gets rtncode -1. This reply
					// arrives after the refresh, apart from the empty one buildResponse sends now.
					AccountTokenRefresher.getInstance().refreshToken(userInfo, new IRefreshTokenCallback() {
						@Override
						public void onRefreshToken(AccountInfo ai, int nResult) {
							JSONObject resObj = new JSONObject();
							if(nResult == 0  && ai != null) {
								String guid = GuidManager.getInstance().getGuid();

								try {
									resObj.put("guid", guid);
									resObj.put("account", ai.getQQorWxId());
									resObj.put("sid", ai.getSid());
									resObj.put("skey", ai.skey);
								} catch (JSONException e) {
								}
								callJsFunction(functionString, resObj);

							} else {
								try {
									resObj.put("rtncode", "-1");
								} catch (JSONException e) {
								}
								callJsFunction(functionString, resObj);

							}
						}
						// The callback is used in this process, so there is no binder to return.
						public IBinder asBinder() {
							return null;
						}
					});
				} else if(command.equalsIgnoreCase("gotoshare")) {
					// Shares the current browser page's share bundle with source 16 and returns
					// without a reply. A page without a bundle shows a toast instead; with no page
					// nothing happens.
					BrowserPage page = BrowserEngine.getInstance().getCurrentPage();
					if(page != null) {
						ShareBundle share = page.getShareBundle();
						if(share != null) {
							share.setShareFrom(16);
							BrowserEngine.getInstance().share(share);
							return;
						} else {
							MttToaster.show(StringRes.novel_share_unavailable, Toast.LENGTH_SHORT);
						}
					}
				}

				// Every command that reaches here, including unknown ones, is passed to the
				// listener.
				if (mJsListener != null) {
					// give caller an opportunity to handle this command
					// at a later time
					mJsListener.onCommandHandled(command, result);
				}
			}
			// The reply is sent only when a callback was named and buildResponse produced an
			// object.
			if (functionString != null) {
				JSONObject resObj = buildResponse(command, functionString, result, bHandled);
				callJsFunction(functionString, resObj);
			}
		}
	}


	/**
	 * 初始化handler
	 */
	public void initHandler() {
		// Bound to the main looper, so requests from ReqBrowser run one at a time on the UI
		// thread, in arrival order. Each constructor calls this.
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						Bundle data = msg.getData();
						String sCommand = data.getString("sCommand");
						String jsonString = data.getString("jsonString");
						String functionString = data.getString("functionString");
						handleRequest(sCommand, jsonString, functionString);
						break;
				}

			}

		};
	}
	public void setJsClient(IX5WebView view,int clientId) {
		// Replaces the web view that callbacks are loaded into.
		webView = view;
	}

	public void onEpubDownload(String id) {
	}
	public void onEpubProcessFinish(String id, boolean result, int task) {
		// Only a successful task 1 (started by openbook) opens the content page, as an epub, using
		// the shelf copy's serial or the defaults of serial 1 with 0 words. Failures and task 2 do
		// nothing here.
		LogUtils.t("NovelJsExtension",id+","+result+","+task);
		if(result == true) {
			if(task == 1) {
				Bundle bundle = new Bundle();
				bundle.putString("book_id", id);
				NovelBookInfo shelfInfo = NovelDataManager.getInstance().findShelfBookById(id, 2, 0);

				if(shelfInfo != null) {
					bundle.putInt("book_serial_id", shelfInfo.getSerialId());
					bundle.putInt("book_serial_words_num", shelfInfo.serialWordsNum);
					bundle.putString("book_serial_name", shelfInfo.serialName);
				} else {
					bundle.putInt("book_serial_id", 1);
					bundle.putInt("book_serial_words_num", 0);
				}

				bundle.putInt("book_file_type", 3);
				NovelManager.getInstance().openNovelContentPage(bundle);
			}

		}

	}


	@Override
	public void onLoginSuccess() {
		// First answers each callback that startLogin recorded, sending the new session and
		// removing the entry through the iterator while the map is walked; then replays each
		// queued command through handleRequest and clears the queue.
		Iterator<Map.Entry<String, String>> commandIterator = mNovelCommand.entrySet().iterator();
		while (commandIterator.hasNext()) {
			Map.Entry<String, String> e = commandIterator.next();
			String command = e.getValue();
			String functionString = e.getKey();
			if (TextUtils.isEmpty(command) == false){
				if (command.equalsIgnoreCase("login")){
					JSONObject resObj = new JSONObject();
					AccountInfo userInfo = AccountManager.getInstance().getCurrentUserInfo();

					String guid = GuidManager.getInstance().getGuid();
					String sid = userInfo.getSid();
					String account = userInfo.getQQorWxId();
					String skey = userInfo.skey;

					try {
						resObj.put("guid", guid);
						resObj.put("account", account);
						resObj.put("sid", sid);
						resObj.put("skey", skey);
					} catch (JSONException t) {

					}
					callJsFunction(functionString, resObj);
					commandIterator.remove();
				}
			}
		}

		for (Map.Entry<String, String[]> e : pendingCommands.entrySet()) {
			String command = e.getKey();
			String args[] = e.getValue();
			LogUtils.t("NovelJsExtension","onLoginSuccess() -> pending command: " + command);
			handleRequest(command, args[0], args[1]);
		}
		pendingCommands.clear();

	}
	@Override
	public void onLoginFailed(int errorCode, String s) {
		// Drops queued commands; callbacks recorded by startLogin stay, so a later successful
		// login still answers them.
		pendingCommands.clear();
	}

	@Override
	public void onOfflineLoaingViewState(String bookid, boolean isShow) {

	}

	@Override
	public void onOfflineUnsupport(String bookid, boolean request) {
		// Repeats the cache request for the book from the last offlinebook call; this assumes that
		// call ran with a bound page, which is the only case that sets pendingBook.
		NovelDataManager.getInstance().requestBookCache(pendingBook, (NovelBaseContainer)mNovelPage.getContainer(), 303, null);
	}

	@Override
	public void onOfflineRefresh(String bookid) {

	}

	@Override
	public void onOfflineDialogShow(String bookid, int offlineRequestType, OfflineDownloader dialog) {

	}

}
