package com.velvatra.mcommerce;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/** Collects the messages that web calls post to a main-looper handler, running the looper while a test waits. */
public final class Replies {

    private final List<Message> got = new ArrayList<>();

    public final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        Message copy = Message.obtain();
        copy.copyFrom(msg);
        got.add(copy);
        return true;
    });

    /** The next message, waiting up to 30 s for it. */
    public Message next() {
        long end = System.currentTimeMillis() + 30_000;
        while (got.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply within 30 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return got.remove(0);
    }

    /** The next message whose obj is a {@code type}, dropping the ones before it. */
    public <T> T next(Class<T> type) {
        while (true) {
            Object obj = next().obj;
            if (type.isInstance(obj)) {
                return type.cast(obj);
            }
        }
    }
}
