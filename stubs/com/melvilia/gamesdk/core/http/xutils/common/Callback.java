/*
 * Stand-in for the xUtils library: the callback types of a request and the handle that cancels it.
 */
package com.melvilia.gamesdk.core.http.xutils.common;

public interface Callback {

    interface CommonCallback<ResultType> {

        void onSuccess(ResultType result);

        /**
         * isOnCallback is true when the exception came out of onSuccess itself.
         */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        /**
         * Called last, after whichever of the three above was called.
         */
        void onFinished();
    }

    interface Cancelable {

        void cancel();

        boolean isCancelled();
    }

    class CancelledException extends RuntimeException {

        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
