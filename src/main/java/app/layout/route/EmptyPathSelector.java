/*
 * Implements m by ignoring both arguments and returning the immutable empty list, so no paths are
 * selected.
 */
package app.layout.route;

import java.util.Collections;
import java.util.List;

import app.layout.route.l;
import app.layout.route.m;

class EmptyPathSelector implements m {
    public List a(List starts, l[] pis) {
        return Collections.EMPTY_LIST;
    }
}
