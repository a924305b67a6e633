package com.miretra.seaview.browser.common.search;

import com.miretra.widgets.popup.PopupMenuBuilder;
import com.miretra.widgets.popup.TablePopupHandler;

// Popup handler for the search result table.
class SearchResultView extends TablePopupHandler {

    /**
     * Passes the builder straight to TablePopupHandler. SearchDialog installs this on its result
     * table.
     */
    public SearchResultView(PopupMenuBuilder builder) {
        super(builder);
    }
}
