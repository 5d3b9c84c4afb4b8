/*
 * Shows the balance from the bundle as one centred, full-page text, formatted through the
 * account_balance string and followed by the coin unit. The text is set only in the constructor,
 * so a new balance needs a new page.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.StringRes;

/** Page 39: the reader's account balance, from key_account_balence. */
public class ReaderPage extends NovelPageBase {

    public ReaderPage(Context context, NovelContainer container, Bundle bundle) {
        super(context, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT), container, bundle);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(ResourceUtils.getColor(ColorRes.text_primary));
        // bundle must not be null here. getInt gives 0 for a missing key, so a balance that was
        // never put shows as 0. The key must match the opener's spelling exactly.
        text.setText(ResourceUtils.formatString(R.string.account_balance,
                new Object[] { bundle.getInt("key_account_balence") }) + " " + ResourceUtils.getString(StringRes.coinUnit));
        addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
