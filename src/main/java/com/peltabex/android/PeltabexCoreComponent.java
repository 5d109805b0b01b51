package com.peltabex.android;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The objects every extension shares: one bus, one Gson, one JSON parser, a background scheduler
 * to subscribe on and a main-thread scheduler to observe on.
 */
public class PeltabexCoreComponent {
    private final Bus mBus = new Bus(ThreadEnforcer.ANY);
    private final Gson mGson = new Gson();
    private final JsonParser mJsonParser = new JsonParser();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Scheduler mMainScheduler = Schedulers.from(mMainHandler::post);

    public Bus bus() {
        return mBus;
    }

    public Gson gson() {
        return mGson;
    }

    public JsonParser jsonParser() {
        return mJsonParser;
    }

    public Scheduler subscribeOnScheduler() {
        return Schedulers.io();
    }

    public Scheduler observeOnScheduler() {
        return mMainScheduler;
    }
}
