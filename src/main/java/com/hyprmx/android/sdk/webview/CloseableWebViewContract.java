package com.hyprmx.android.sdk.webview;

/**
 * The in-ad web view that can be shown over an ad and closed again: its view, its presenter and the
 * presenter of the screen beneath it, which hears when the web view shows or hides.
 */
public interface CloseableWebViewContract {

    interface View {
        void setPresenter(Object presenter);
    }

    interface Presenter {
        boolean onBackPressed();

        void hideWebView();

        void showUrl(String url);
    }

    interface ParentPresenter {
        void onWebViewShown();

        void onWebViewHidden();
    }
}
