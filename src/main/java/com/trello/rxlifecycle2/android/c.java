/*
 * Emits the shared marker object a each time view b is detached from its window. subscribe must
 * run on the main thread and needs b set beforehand; it attaches a listener that is removed again
 * when the subscription is disposed.
 */
package com.trello.rxlifecycle2.android;

import android.view.View;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.MainThreadDisposable;

final class c implements ObservableOnSubscribe<Object> {
    static final Object a = new Object();
    View b;

    @Override
    public void subscribe(ObservableEmitter<Object> observer) throws Exception {
        MainThreadDisposable.verifyMainThread();

        // Registering the listener as the emitter's disposable is what lets disposal reach
        // onDispose and unregister it.
        a disposable = new a(observer);
        observer.setDisposable(disposable);

        b.addOnAttachStateChangeListener(disposable);
    }

    class a extends MainThreadDisposable implements View.OnAttachStateChangeListener {
        final ObservableEmitter<Object> a;

        public a(ObservableEmitter<Object> emitter) {
            this.a = emitter;
        }

        @Override
        public void onViewAttachedToWindow(View view) {

        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            a.onNext(c.a);
        }

        @Override
        protected void onDispose() {
            b.removeOnAttachStateChangeListener(this);
        }
    }

}
