/*
 * Provides one shared PopFactory instance, created when the class loads and returned by every init
 * call, plus a listener interface for copy and delete taps that setOnPopClickListener stores on
 * that instance.
 */
package com.albevex.app.widget;

import android.app.Activity;

public class PopFactory {
    enum PopType {
        ONLY_COPY,
        ONLY_DELETE,
        COPY_DELETE
    }

    private PopClickListener mListener;
    private static PopFactory mFactory = new PopFactory();

    public static PopFactory init(Activity activity, PopType type) {
        return mFactory;
    }

    public interface PopClickListener {
        void clickCopy();
        void clickDelete();
    }

    public void setOnPopClickListener(PopClickListener listener) {
        mListener = listener;
    }
}
