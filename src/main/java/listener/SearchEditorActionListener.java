/*
 * Same behaviour as editing.SearchEditorActionListener, offered under this package.
 */
package listener;

public final class SearchEditorActionListener extends editing.SearchEditorActionListener {
    public SearchEditorActionListener(int mode, Object owner) {
        super(mode, owner);
    }
}
