/*
 * Represents one document inside a user-granted document tree: a tree-based document URI, plus the
 * name and MIME type read when the document was listed. fromTreeUri queries the tree's top
 * document and listFiles queries a document's children. Both go through query, which turns each
 * cursor row into a StorageFile under the same tree. findFile searches a fresh listFiles result
 * one child at a time. The name and type are snapshots and are not refreshed afterwards.
 */
package storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * One document under a folder tree the user picked, read through DocumentsContract.
 */
public class StorageFile {
    /**
     * The order matters: query reads column 0 as the document id, column 1 as the name and column
     * 2 as the MIME type.
     */
    private static final String[] COLUMNS = {
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE
    };

    private final ContentResolver resolver;
    private final Uri uri;
    private final String name;
    private final String mimeType;

    private StorageFile(ContentResolver resolver, Uri uri, String name, String mimeType) {
        this.resolver = resolver;
        this.uri = uri;
        this.name = name;
        this.mimeType = mimeType;
    }

    /**
     * The top folder of a tree from ACTION_OPEN_DOCUMENT_TREE, or null when it cannot be found.
     */
    public static StorageFile fromTreeUri(Context context, Uri treeUri) {
        // The top document's URI is built from the tree URI and the tree's own document id, so
        // querying it returns a row for the folder itself.
        Uri top = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
        StorageFile[] found = query(context.getContentResolver(), top, top);
        return found.length > 0 ? found[0] : null;
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        // Only folders carry MIME_TYPE_DIR, so a null or other type counts as a file.
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
    }

    public StorageFile[] listFiles() {
        // Each call queries the provider again; the children's URI is built from this document's
        // id within its tree.
        return query(resolver, uri, DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri)));
    }

    /**
     * The child with this display name, or null.
     */
    public StorageFile findFile(String displayName) {
        // Matching is exact and case-sensitive, and the first child with that name is returned.
        for (StorageFile file : listFiles()) {
            if (displayName.equals(file.name)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Each row becomes a document of the tree that tree belongs to.
     */
    private static StorageFile[] query(ContentResolver resolver, Uri tree, Uri query) {
        List<StorageFile> files = new ArrayList<StorageFile>();
        // try-with-resources closes the cursor even when building a StorageFile throws.
        try (Cursor cursor = resolver.query(query, COLUMNS, null, null, null)) {
            while (cursor.moveToNext()) {
                Uri uri = DocumentsContract.buildDocumentUriUsingTree(tree, cursor.getString(0));
                files.add(new StorageFile(resolver, uri, cursor.getString(1), cursor.getString(2)));
            }
        }
        // An empty cursor gives an empty array rather than null, which fromTreeUri turns into
        // null.
        return files.toArray(new StorageFile[0]);
    }
}
