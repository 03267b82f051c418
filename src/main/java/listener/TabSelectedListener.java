/*
 * Same behaviour as tabs.TabSelectionListener, offered under this package.
 */
package listener;

import tabs.TabSelectionListener;

public final class TabSelectedListener extends TabSelectionListener {
    public TabSelectedListener(int mode, Object owner) {
        super(mode, owner);
    }
}
