/*
 * Builds the title bar shown over a novel's content. On the left is a back button whose text
 * follows the current chapter's title. On the right are a favorite icon (id 102) and a second icon
 * (id 103), laid out differently for landscape and portrait. The constructors store the listener,
 * book and orientation, then setupViews creates the views and registers each by id in viewsById.
 * setTopRightIcon toggles a dot badge on a registered view and records the id in visibleIconIds,
 * so onConfigurationChanged can rebuild the icons for the new orientation and put the badges back.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.titlebar.BaseTitleBar;
import com.tencent.mtt.external.novel.base.model.ChapterContentInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.widget.IconItemView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageButtonView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;
import com.tencent.mtt.uifw2.base.ui.widget.WidgetStyle;

import java.util.HashMap;
import java.util.HashSet;

@SuppressLint({ "UseSparseArrays" })
public class NovelContentTitleBar extends BaseTitleBar {
	// Recreated on every setupRightIcons call and starts INVISIBLE; nothing in this class makes it
	// visible.
	private ImageButtonView favoriteIcon;
	private ImageButtonView moreIcon;
	// Maps view id to view so setTopRightIcon can find a view by id; rebuilt views reuse their
	// ids, so re-registering overwrites the old entries.
	HashMap<Integer, View> viewsById = new HashMap<Integer, View>();
	// Ids whose badge is currently on; it outlives view rebuilds so badges can be reapplied.
	HashSet<Integer> visibleIconIds = new HashSet<Integer>();
	private Context context;
	private String titleText;
	// Holds a Configuration.ORIENTATION_* value and selects the layout branch in setupRightIcons.
	private int orientation;
	// Null when the second constructor is used, so the local-book check in setupRightIcons is
	// skipped.
	private NovelBookInfo bookInfo;
	// Null when the second constructor is used, so views get no listener and item enabled states
	// are never queried.
	private NovelContentListener clickListener;

	public NovelContentTitleBar(Context context,
			NovelContentListener clickListener, NovelBookInfo bookInfo) {
		super(context);
		highlightColor = ColorRes.title_icon_mask;
		LogUtils.t("BookContentTitleBar", "NovelContentTitleBar create.");
		this.clickListener = clickListener;
		this.context = context;
		// The first constructor takes its orientation from the shared reader settings, not from
		// the current Configuration.
		orientation = NovelInterfaceImpl.getInstance().sContext.settings
				.getScreenOrientation();
		this.bookInfo = bookInfo;
		setupViews();
	}

	// Used without a listener or book; the flag picks landscape or portrait directly.
	public NovelContentTitleBar(Context context, boolean horizontal) {
		super(context);
		this.context = context;
		orientation = horizontal ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;
		setupViews();
	}

	private void setupViews() {
		titleLabel = createTextView("", DrawableRes.title_icon, clickListener, 70);

		setupTitle();
		setupRightIcons();

		this.setClickable(true);
		// Registration must follow setupTitle and setupRightIcons because those calls create the
		// views; titleLabel is not registered, so setTopRightIcon cannot reach it.
		View[] views = { backButton, favoriteIcon, moreIcon, };
		for (View v : views) {
			if (v != null) {
				viewsById.put(v.getId(), v);
			}
		}

		updateLayout(true, null);
	}

	private void setupTitle() {
		// The back button is created once and reused after configuration changes, but its listener
		// and styling are reapplied on every call.
		if (backButton == null) {
			backButton = createTextView(ResourceUtils.getString(StringRes.content_title_default),
					WidgetStyle.TITLE, 1, -1);
		}
		backButton.setOnClickListener(clickListener);
		backButton.setTextColorIds(ColorRes.title_text_normal, ColorRes.title_text_pressed, 0, 127);
		backButton.setBackgroundImage(ResourceUtils.getDrawable(DrawableRes.title_back_button));
		backButton.setOrientation(LinearLayout.HORIZONTAL);
		backButton.textView.setGravity(Gravity.CENTER);
	}

	private void setupRightIcons() {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// The container is created once and reused; removeAllViews below drops the previous
			// icons so repeated calls don't stack duplicates.
			if (rightContainer == null) {
				rightContainer = createIconView("", DrawableRes.mode_change_icon,
						clickListener, 103);
			}

			rightContainer.setPadding(sidePadding * 2,
					rightContainer.getPaddingTop(), sidePadding,
					rightContainer.getPaddingBottom());
			rightContainer.removeAllViews();
			rightContainer.setOrientation(LinearLayout.HORIZONTAL);
			// The container itself gets no click handling or focus, so only the child icons
			// respond.
			rightContainer.setOnClickListener(null);
			rightContainer.setFocusable(false);

			favoriteIcon = new ImageButtonView(context);

			favoriteIcon.setImageNormalPressDisableIntIds(
					DrawableRes.favorite_add_icon,
					0, 0,
					ColorRes.title_icon_mask, 0, 127);
			
			favoriteIcon.setFocusable(true);
			favoriteIcon.setOnClickListener(clickListener);
			favoriteIcon.setId(102);
			favoriteIcon.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams leftImageParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Integer math, e.g. group width 120 and spacing 16 give a right margin of 120/2 - 16
			// = 44.
			leftImageParams.rightMargin = ResourceUtils.getDimen(DimenRes.landscape_icon_group_width) / 2
					- ResourceUtils.getDimen(DimenRes.landscape_icon_spacing);

			favoriteIcon.setPadding(0, 0,
					ResourceUtils.getDimen(DimenRes.landscape_icon_spacing), 0);
			rightContainer.addView(favoriteIcon, leftImageParams);

			moreIcon = new ImageButtonView(context);

			moreIcon.setOnClickListener(clickListener);
			moreIcon.setFocusable(true);
			moreIcon.setId(103);

			// The enabled state comes from the listener only when one exists; otherwise the icon
			// keeps its default state.
			if (clickListener != null) {
				moreIcon.setEnabled(clickListener
						.isItemEnabled(103));
			}

			moreIcon.setImageNormalPressDisableIntIds(DrawableRes.mode_change_icon,
					0, 0,
					highlightColor, 0, 127);			
			moreIcon.setPadding(0, 0, ResourceUtils.getDimen(DimenRes.landscape_icon_right_padding), 0);
			LinearLayout.LayoutParams rightImageParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			rightImageParams.gravity = Gravity.RIGHT;
			rightContainer.addView(moreIcon, rightImageParams);
		} else {
			if (rightContainer == null) {
				rightContainer = createIconView("", DrawableRes.mode_change_icon,
						clickListener, 103);
			}
			rightContainer.removeAllViews();
			rightContainer.setFocusable(false);
			rightContainer.setPadding(0, rightContainer.getPaddingTop(), 0,
					rightContainer.getPaddingBottom());
			rightContainer.setOrientation(LinearLayout.HORIZONTAL);
			rightContainer.setOnClickListener(null);

			favoriteIcon = new ImageButtonView(context);
			favoriteIcon.setImageNormalPressDisableIntIds(
					DrawableRes.favorite_add_icon,
					0, 0,
					ColorRes.title_icon_mask, 0, 127);
			favoriteIcon.setOnClickListener(clickListener);
			favoriteIcon.setVisibility(View.INVISIBLE);
			favoriteIcon.setId(102);
			LinearLayout.LayoutParams leftImageParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			leftImageParams.rightMargin = ResourceUtils.getDimen(DimenRes.portrait_icon_right_margin);
			// leftMargin is the margin plus a third of it, with integer division, e.g. 20 + 20/3 =
			// 26.
			leftImageParams.leftMargin = ResourceUtils.getDimen(DimenRes.portrait_icon_margin)
					+ ResourceUtils.getDimen(DimenRes.portrait_icon_margin) / 3;
			favoriteIcon.setFocusable(true);

			rightContainer.addView(favoriteIcon, leftImageParams);

			moreIcon = new ImageButtonView(context);
			moreIcon.setOnClickListener(clickListener);
			moreIcon.setId(103);

			moreIcon.setImageNormalPressDisableIntIds(DrawableRes.mode_change_icon,
					0, 0,
					highlightColor, 0, 127);
			moreIcon.setFocusable(true);

			if (clickListener != null) {
				moreIcon.setEnabled(clickListener
						.isItemEnabled(103));
			}
			moreIcon.setPadding(0, 0, ResourceUtils.getDimen(DimenRes.portrait_icon_margin), 0);
			LinearLayout.LayoutParams rightImageParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			rightContainer.addView(moreIcon, rightImageParams);
		}
		// For local books the whole right group is hidden; INVISIBLE keeps its space in the
		// layout.
		if (bookInfo != null
				&& NovelBookInfo.isLocalBook(bookInfo.bookId)) {
			if (rightContainer != null) {
				rightContainer.setVisibility(View.INVISIBLE);
			}
		}
	}

	// Sets the back button's visibility and text from the display mode and the cached content of
	// chapter chapterCnt of bookId.
	public void updateTitle(int displayMode, String bookId, String defaultTitle, int chapterCnt) {
		if (backButton == null) {
			return;
		}

		NovelInterfaceImpl ni = NovelInterfaceImpl.getInstance();
		// The global display mode takes precedence: when it is 1, the button is hidden whatever
		// displayMode is passed.
		if (ni.sContext.displayMode == 1) {
			backButton.setEnabled(false);
			backButton.setVisibility(View.INVISIBLE);
		} else if (displayMode == 0) {
			backButton.setEnabled(true);
			backButton.setVisibility(View.VISIBLE);
			titleText = defaultTitle;
			NovelDataManager dataManager = NovelDataManager.getInstance();
			// When nothing is cached, titleText becomes defaultTitle but the button keeps its
			// previous text and icon.
			ChapterContentInfo curChapterContentInfo = dataManager.getCachedContent(bookId, chapterCnt);
			if (curChapterContentInfo != null) {
				String chapterTitle = curChapterContentInfo.title;
				// The subtitle is used only when the title is empty and the subtitle is not.
				if (TextUtils.isEmpty(chapterTitle)
						&& !TextUtils.isEmpty(curChapterContentInfo.subtitle)) {
					chapterTitle = curChapterContentInfo.subtitle;
				}
				if (!TextUtils.isEmpty(chapterTitle)) {
					titleText = chapterTitle;
					backButton.setIconIds(DrawableRes.title_left_icon, 0, 0,
							ColorRes.title_icon_mask);
					backButton.setIconPadding(ResourceUtils
							.getDimen(DimenRes.title_icon_padding));
					backButton.setText(titleText);
				} else {
					// If both title and subtitle are empty, the default string is shown and the
					// left icon is cleared.
					titleText = ResourceUtils.getString(StringRes.content_title_default);
					backButton.setIconIds(0, 0, 0, 0);
					backButton.setText(titleText);
				}
			}
		} else {
			backButton.setEnabled(false);
			backButton.setVisibility(View.INVISIBLE);
		}
	}

	public void setTopRightIcon(int id, boolean needIcon) {
		LogUtils.t("BookContentTitleBar", "setTopRightIcon(" + id + ", "
				+ needIcon + ")");
		// Unregistered ids skip the badge change but are still recorded below.
		if (viewsById.containsKey(id)) {
			View topRightIconView = viewsById.get(id);
			// The badge call depends on the view's runtime type; a view matching none of these
			// types gets no badge.
			if (topRightIconView instanceof TextItemView) {
				((TextItemView) topRightIconView).showTopRightIcon(needIcon);
			} else if (topRightIconView instanceof BaseTitleBar.TitleItem) {
				((BaseTitleBar.TitleItem) topRightIconView)
						.showTopRightIcon(needIcon);
			} else if (topRightIconView instanceof ImageButtonView) {
				int dotSize = ResourceUtils.getDimen(DimenRes.top_right_dot_size);
				// The dot offset adds the view's right padding so the dot sits relative to the
				// image, e.g. offset 4 plus padding 10 gives 14.
				int dotRight = ResourceUtils.getDimen(DimenRes.top_right_dot_offset)
						+ topRightIconView.getPaddingRight();
				((ImageButtonView) topRightIconView).setNeedtopRightIcon(needIcon, null, dotSize, dotRight, 1);
				
			} else if (topRightIconView instanceof ImageTextView) {
				((ImageTextView) topRightIconView).showTopRightIcon(needIcon);
			} else if (topRightIconView instanceof IconItemView) {
				((IconItemView) topRightIconView).showTopRightIcon(needIcon);
			}
		}

		// Recording happens even for unknown ids, so a badge applies once a view with that id is
		// registered after a rebuild.
		if (needIcon) {
			visibleIconIds.add(id);
		} else {
			visibleIconIds.remove(id);
		}
	}

	public void setTitle(String title) {
		if (titleLabel != null) {
			titleLabel.setText(title);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new orientation must be stored before setupRightIcons runs, because it selects the
		// layout branch.
		orientation = newConfig.orientation;
		LogUtils.t("BookContentTitleBar", "mOrientation:"
				+ orientation);
		// Rebuilds the icons; favoriteIcon and moreIcon become new instances, so their badges must
		// be set again below.
		setupTitle();
		setupRightIcons();

		// Re-register the rebuilt views and restore their top-right icons
		View[] views = { backButton, favoriteIcon, moreIcon, };
		for (View v : views) {
			if (v != null) {
				viewsById.put(v.getId(), v);
				// setTopRightIcon adds the id to visibleIconIds again; the set ignores the
				// duplicate.
				if (visibleIconIds.contains(v.getId())) {
					setTopRightIcon(v.getId(), true);
				}
			}
		}
	}

	@Override
	public void switchSkin() {
		super.switchSkin();

		// The two icons are refreshed explicitly after the base skin switch, with null checks
		// because the fields are assigned only in setupRightIcons.
		if (moreIcon != null) {
			moreIcon.switchSkin();
		}
		if (favoriteIcon != null) {
			favoriteIcon.switchSkin();
		}
	}
}
