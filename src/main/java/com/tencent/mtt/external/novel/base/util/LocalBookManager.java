package com.tencent.mtt.external.novel.base.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.external.novel.base.engine.NovelDataBaseManager;
import com.tencent.mtt.external.novel.base.engine.NovelFileUtils;
import com.tencent.mtt.external.novel.base.sync.SyncManager;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.res.NovelStringID;

import java.io.File;
import java.util.ArrayList;

/**
 * Local books (.txt, .epub) on the shelf. A book keeps its file where it is; its id is "txt_" or
 * "epub_" plus a hash of the lower-case path, and its divided chapters live in its book folder.
 */
public class LocalBookManager {
    private final NovelContext context;

    LocalBookManager(NovelContext context) {
        this.context = context;
    }

    /** Puts the file on the shelf (or finds it there); null when it cannot be read or is no book. */
    public NovelBookInfo importLocalBook(String path) {
        int type = NovelFileUtils.getFileType(path);
        if (!TxtFileInspector.checkFile(path, null) || type == 0) {
            return null;
        }
        File file = new File(path);
        NovelBookInfo book = new NovelBookInfo();
        book.bookId = (type == 1 ? "txt_" : "epub_") + Integer.toHexString(path.toLowerCase().hashCode());
        NovelDataBaseManager dm = context.getDataManager();
        NovelBookInfo old = dm.findShelfBookById(book.bookId, 0, 0);
        if (old != null) {
            return old;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        book.bookName = dot > 0 ? name.substring(0, dot) : name;
        book.filePath = path;
        book.bookUrl = path;
        book.sourceType = 0;
        book.localSize = file.length();
        dm.addToShelf(book, 311);
        LogUtils.t("LocalBookManager", "imported " + path + " as " + book.bookId);
        return book;
    }

    /** Deletes the book's divided chapters; deleteFiles also deletes the folder itself. */
    public void remove(String bookId, Object extra, boolean deleteFiles) {
        File root = context.storage.getBookDir();
        if (root != null && bookId != null) {
            File dir = new File(root, bookId);
            NovelStorage.delete(dir, deleteFiles);
        }
    }

    /** Lists the .txt and .epub files of the storage and Download folders; the chosen one is imported and shown. */
    public void showImport(Object page) {
        final ArrayList<File> files = new ArrayList<File>();
        File root = Environment.getExternalStorageDirectory();
        for (File dir : new File[] {root, new File(root, Environment.DIRECTORY_DOWNLOADS)}) {
            File[] list = dir.listFiles();
            if (list != null) {
                for (File f : list) {
                    if (f.isFile() && NovelFileUtils.getFileType(f.getPath()) != 0) {
                        files.add(f);
                    }
                }
            }
        }
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).getName();
        }
        new AlertDialog.Builder(((View) page).getContext()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NovelBookInfo book = importLocalBook(files.get(which).getPath());
                if (book != null) {
                    MttToaster.show(ResourceUtils.getString(NovelStringID.STR_NOVEL_IMPORT_TO_SHELF,
                            new Object[] {book.bookName}), Toast.LENGTH_SHORT);
                    ((SyncManager.SyncListener) page).onBooksChanged(1);
                }
            }
        }).show();
    }
}
