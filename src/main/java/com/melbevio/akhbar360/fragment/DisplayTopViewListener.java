/*
 * Callbacks for showing, hiding and asking whether a top view is hidden.
 */
package com.melbevio.akhbar360.fragment;

public interface DisplayTopViewListener {

    void showTopView();

    void hideTopView();

    boolean isTopViewHidden();
}
