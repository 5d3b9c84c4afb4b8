/*
 * Shows a given view in a dialog that fills the current activity window, and passes a cancel of
 * the dialog on to the view's own cancel listener when the view is a NovelPopupView. The
 * constructor sets the title, cancel and content options first and then stretches the window to
 * full size.
 */
package com.tencent.mtt.external.novel.zone.engine;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.common.BaseDialog;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.base.page.NovelPopupView;

class FullScreenViewDialog extends BaseDialog
{
    View contentView = null;
    public FullScreenViewDialog(final View contentView, boolean cancelable)
    {
        super(FunctionWindowManager.getInstance().getCurrentActivity(), R.style.novel_fullscreen_dialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(cancelable);
        // Cancelling by back key or outside touch is only possible when cancelable is true, and it
        // is then reported through this listener.
        this.setOnCancelListener(new DialogCancelListener(contentView));
        this.contentView = contentView;
        this.setContentView(contentView, new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));
        
        // The content layout params alone do not size the dialog window, so the window itself is
        // set to match parent after the content is in place.
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    
    /**
     * Forwards the cancel to the wrapped view's cancelListener and ignores any other kind of view.
     */
    static class DialogCancelListener implements DialogInterface.OnCancelListener
    {
        View view = null;
        public DialogCancelListener(View view)
        {
            this.view = view;
        }
        @Override
        public void onCancel(DialogInterface dialog)
        {
            if (this.view instanceof NovelPopupView) {
                DialogInterface.OnCancelListener listener = ((NovelPopupView)this.view).cancelListener;
                if (listener != null) {
                    // The popup view, not the dialog, is passed as the cancelled interface, so the
                    // listener sees the same object it is registered on.
                    listener.onCancel((NovelPopupView) this.view);
                }
            }
        }
      }
}
