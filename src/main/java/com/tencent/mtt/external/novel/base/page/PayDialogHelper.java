/*
 * Tracks at most one pay prompt per book key in a map, and remembers each prompt with the
 * container it floats in and an optional dismiss listener. Showing a prompt for a key first closes
 * any earlier one for that key. Dismissing removes the map entry, takes the prompt off its
 * container and then notifies its dismiss listener. Confirm leaves the prompt up, while cancel
 * closes it before passing the cancel on.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.DialogInterface;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.res.StringRes;

import java.util.HashMap;
import java.util.Map;

/** Shows one "buy the book" prompt per book key in a container and reports the user's answer. */
public class PayDialogHelper {

    public interface Callback {
        void onConfirm(Object[] args);

        void onCancel(Object[] args);
    }

    final NovelContext novelContext;
    final Map<String, Shown> shown = new HashMap<String, Shown>();

    public PayDialogHelper(NovelContext novelContext) {
        this.novelContext = novelContext;
    }

    /** Closes the prompt of that book, if one is showing. */
    public void dismiss(String bookKey) {
        // The entry is removed from the map first, so a second dismiss of the same key does
        // nothing.
        Shown s = shown.remove(bookKey);
        if (s != null) {
            s.container.removeFloatingView(s.dialog);
            if (s.dismissListener != null) {
                s.dismissListener.onDismiss(s.dialog);
            }
        }
    }

    /**
     * Confirm calls callback.onConfirm({bookKey}), which closes the prompt when done with it; Back calls
     * cancelListener and callback.onCancel({bookKey}).
     */
    public void showPayDialog(final String bookKey, NovelBaseContainer container,
            final DialogInterface.OnCancelListener cancelListener, DialogInterface.OnDismissListener dismissListener,
            final Callback callback) {
        // Closing an earlier prompt for the same key here fires its dismiss listener before the
        // new prompt is shown.
        dismiss(bookKey);
        // Both callbacks share this one array, so each receives the same {bookKey}.
        final Object[] args = new Object[] { bookKey };
        PromptDialog dialog = new PromptDialog(container.getContext(), "PROMPT_PAY");
        dialog.header = ResourceUtils.getString(StringRes.buyPromptHeader);
        dialog.buttonText = ResourceUtils.getString(StringRes.buyPromptButton);
        dialog.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm(args);
            }
        };
        dialog.cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Closing comes before the listeners run, so they see the prompt already gone and
                // the key free for a new prompt.
                dismiss(bookKey);
                cancelListener.onCancel(d);
                callback.onCancel(args);
            }
        };
        // build reads the fields set above, so it must be called after them.
        dialog.build();
        // The entry is stored before the prompt is added, so dismiss can find it as soon as it is
        // on screen.
        shown.put(bookKey, new Shown(dialog, container, dismissListener));
        container.addFloatingView(dialog, true);
    }

    static class Shown {
        final PromptDialog dialog;
        final NovelBaseContainer container;
        final DialogInterface.OnDismissListener dismissListener;

        Shown(PromptDialog dialog, NovelBaseContainer container, DialogInterface.OnDismissListener dismissListener) {
            this.dialog = dialog;
            this.container = container;
            this.dismissListener = dismissListener;
        }
    }
}
