/*
 * Lets several WebViewClients share one WebView by building a chain of links. Each H5SharedClient
 * holds at most one plain WebViewClient and a link to the next H5SharedClient. setViewClient
 * routes a new H5SharedClient to the end of the chain and stores any other client locally. Most
 * callbacks go to the local client first and then down the chain. Some callbacks also call the
 * WebViewClient default every time, and others call it only when this link has neither a local
 * client nor a next link. Callbacks that return a value combine answers in different ways: OR of
 * all answers, first answer, or first non-null response.
 */
package com.selmetix.shell.h5hook;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selmetix.shell.helper.SSLDialogUtil;

import kotlin.jvm.functions.Function1;

/**
 * Forwards each callback to the wrapped client and then along the chain of H5SharedClients.
 */
public class H5SharedClient extends WebViewClient {
    /**
     * The one plain client of this link. Setting another replaces it, and the earlier client is no
     * longer called.
     */
    private volatile WebViewClient mViewClient;
    /**
     * Next link in the chain. The recursive forwarding, isExist and getEndH5Client all assume the
     * chain has no cycles.
     */
    private H5SharedClient mNextH5Client;

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (mViewClient != null) {
            mViewClient.doUpdateVisitedHistory(view, url, isReload);
        }

        if (mNextH5Client != null) {
            mNextH5Client.doUpdateVisitedHistory(view, url, isReload);
        }
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    /**
     * Follows the next links from this client until one has no successor. A client with no link
     * returns itself.
     */
    public H5SharedClient getEndH5Client() {
        H5SharedClient endClient = this;
        if (endClient.mNextH5Client != null) {
            while (true) {
                H5SharedClient temRef = endClient.getNextH5Client();
                if (temRef == null) {
                    break;
                } else {
                    endClient = temRef;
                }
            }
        }

        return endClient;
    }

    public H5SharedClient getNextH5Client() {
        return mNextH5Client;
    }

    /**
     * Checks identity, not equality, on this link and then recursively on every later link.
     */
    public boolean isExist(H5SharedClient h5Client) {
        if (this == h5Client) {
            return true;
        }

        if (mNextH5Client != null) {
            return mNextH5Client.isExist(h5Client);
        }

        return false;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (mViewClient != null) {
            mViewClient.onFormResubmission(view, dontResend, resend);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onFormResubmission(view, dontResend, resend);
        }
        if (mViewClient == null && mNextH5Client == null) {
            super.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (mViewClient != null) {
            mViewClient.onLoadResource(view, url);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onLoadResource(view, url);
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (mViewClient != null) {
            mViewClient.onPageCommitVisible(view, url);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onPageCommitVisible(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mViewClient != null) {
            mViewClient.onPageFinished(view, url);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mViewClient != null) {
            mViewClient.onPageStarted(view, url, favicon);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (mViewClient != null) {
            mViewClient.onReceivedClientCertRequest(view, request);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onReceivedClientCertRequest(view, request);
        }

        if (mViewClient == null && mNextH5Client == null) {
            super.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mViewClient != null) {
            mViewClient.onReceivedError(view, errorCode, description, failingUrl);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (mViewClient != null) {
            mViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
        if (mViewClient == null && mNextH5Client == null) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (mViewClient != null) {
            mViewClient.onReceivedHttpError(view, request, errorResponse);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onReceivedHttpError(view, request, errorResponse);
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (mViewClient != null) {
            mViewClient.onReceivedLoginRequest(view, realm, account, args);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onReceivedLoginRequest(view, realm, account, args);
        }
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        SSLDialogUtil.handleSslError(view, handler, error, new Function1<SslErrorHandler, Void>() {
            @Override
            public Void invoke(SslErrorHandler sslErrorHandler) {
                if (mViewClient != null) {
                    mViewClient.onReceivedSslError(view, handler, error);
                }

                if (mNextH5Client != null) {
                    mNextH5Client.onReceivedSslError(view, handler, error);
                }

                handler.cancel();
                return null;
            }
        });
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (mViewClient != null) {
            return mViewClient.onRenderProcessGone(view, detail);
        }

        if (mNextH5Client != null) {
            return mNextH5Client.onRenderProcessGone(view, detail);
        }
        return super.onRenderProcessGone(view, detail);
    }

    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        if (mViewClient != null) {
            mViewClient.onSafeBrowsingHit(view, request, threatType, callback);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onSafeBrowsingHit(view, request, threatType, callback);
        }
        super.onSafeBrowsingHit(view, request, threatType, callback);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (mViewClient != null) {
            mViewClient.onScaleChanged(view, oldScale, newScale);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onScaleChanged(view, oldScale, newScale);
        }
        super.onScaleChanged(view, oldScale, newScale);
    }

    @Deprecated
    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (mViewClient != null) {
            mViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (mViewClient != null) {
            mViewClient.onUnhandledKeyEvent(view, event);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onUnhandledKeyEvent(view, event);
        }
        super.onUnhandledKeyEvent(view, event);
    }

    /**
     * Appends to the end of the chain by recursing down the links. Passing null clears the link on
     * this client and on every later link. Passing a client that equals the receiving link does
     * nothing. For example, with A→B, A.setNextH5Client(B) reaches B.setNextH5Client(B) and stops
     * there, while A.setNextH5Client(C) gives A→B→C.
     */
    public final void setNextH5Client(H5SharedClient nextH5Client) {
        if (nextH5Client == null) {
            if (mNextH5Client != null) {
                mNextH5Client.setNextH5Client(null);
            }
            mNextH5Client = null;
        } else if (nextH5Client != this) {
            if (mNextH5Client == null) {
                mNextH5Client = nextH5Client;
            } else {
                mNextH5Client.setNextH5Client(nextH5Client);
            }
        }
    }

    /**
     * An H5SharedClient is appended to the chain instead of replacing anything, and a plain client
     * takes this link's single slot. A null argument clears the slot.
     */
    public void setViewClient(WebViewClient viewClient) {

        if (viewClient instanceof H5SharedClient) {
            setNextH5Client((H5SharedClient) viewClient);
        } else {
            mViewClient = viewClient;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        WebResourceResponse res;
        try {
            res = null;
            if (mViewClient != null) {
                res = mViewClient.shouldInterceptRequest(view, request);
            }

            if (res != null) {
                return res;
            }

            if (mNextH5Client != null) {
                res = mNextH5Client.shouldInterceptRequest(view, request);
            }

            if (res != null) {
                return res;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (mViewClient != null) {
            return mViewClient.shouldOverrideKeyEvent(view, event);
        }

        if (mNextH5Client != null) {
            return mNextH5Client.shouldOverrideKeyEvent(view, event);
        }
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean oCode = false;
        if (mViewClient != null) {
            oCode = mViewClient.shouldOverrideUrlLoading(view, url);
        }

        boolean nCode = false;

        if (mNextH5Client != null) {
            nCode = mNextH5Client.shouldOverrideUrlLoading(view, url);
        }

        return oCode || nCode;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        boolean oCode = false;
        if (mViewClient != null) {
            oCode = mViewClient.shouldOverrideUrlLoading(view, request);
        }

        boolean nCode = false;

        if (mNextH5Client != null) {
            nCode = mNextH5Client.shouldOverrideUrlLoading(view, request);
        }

        return oCode || nCode;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (mViewClient != null) {
            mViewClient.onReceivedError(view, request, error);
        }

        if (mNextH5Client != null) {
            mNextH5Client.onReceivedError(view, request, error);
        }
        if (mViewClient == null && mNextH5Client == null) {
            super.onReceivedError(view, request, error);
        }
    }

    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        WebResourceResponse res;
        try {
            res = null;
            if (mViewClient != null) {
                res = mViewClient.shouldInterceptRequest(view, url);
            }

            if (res != null) {
                return res;
            }

            if (mNextH5Client != null) {
                res = mNextH5Client.shouldInterceptRequest(view, url);
            }

            if (res != null) {
                return res;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return super.shouldInterceptRequest(view, url);
    }
}
