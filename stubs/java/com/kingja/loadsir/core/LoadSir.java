/*
 * Stand-in for LoadSir (com.kingja.loadsir.core): the state pages set up once, then registered
 * around views.
 */
package com.kingja.loadsir.core;

import android.view.View;

import com.kingja.loadsir.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class LoadSir {

    private static LoadSir sDefault = new LoadSir(new Builder());

    final List<Callback> callbacks;
    final Class<? extends Callback> defaultCallback;

    private LoadSir(Builder builder) {
        callbacks = builder.callbacks;
        defaultCallback = builder.defaultCallback;
    }

    public static Builder beginBuilder() {
        return new Builder();
    }

    public static LoadSir getDefault() {
        return sDefault;
    }

    /**
     * Takes only a View, whereas LoadSir itself also registers around an Activity.
     */
    public LoadService register(View view, Callback.OnReloadListener listener) {
        return new LoadService(this, view, listener);
    }

    public static class Builder {
        private final List<Callback> callbacks = new ArrayList<>();
        private Class<? extends Callback> defaultCallback;

        public Builder addCallback(Callback callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder setDefaultCallback(Class<? extends Callback> callback) {
            defaultCallback = callback;
            return this;
        }

        public void commit() {
            sDefault = new LoadSir(this);
        }
    }
}
