package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * An invisible view that holds subscriptions for the row it sits in. Values are delivered on the
 * main thread, and every subscription is disposed when the view leaves its window.
 */
public class RxAwareView extends View {
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public RxAwareView(Context context) {
        super(context);
    }

    public RxAwareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RxAwareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public <T> void subscribe(Observable<T> source, Consumer<? super T> onNext) {
        subscriptions.add(source.observeOn(AndroidSchedulers.mainThread()).subscribe(onNext));
    }

    public void unsubscribeAll() {
        subscriptions.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        unsubscribeAll();
        super.onDetachedFromWindow();
    }
}
