/*
 * Read-only holder for a list of SmallRole sub-accounts.
 */
package com.norrazo.plugin.core.data;

import java.util.List;

public class SmallLists {
    private List<SmallRole> lists;

    public List<SmallRole> getLists() {
        return lists;
    }
}
