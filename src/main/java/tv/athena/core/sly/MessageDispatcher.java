package tv.athena.core.sly;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers posted events to the registered objects through their generated `Class$$SlyBinder`
 * classes: each binder names the event classes it takes, and how (MessageSpec), and hands an event
 * on to its target's method (handlerMessage).
 */
public class MessageDispatcher {
    private static final String TAG = "MessageDispatcher";

    /** The generated part: which events the target takes, and the call into the target. */
    public interface MessageBinder {
        ArrayList<MessageSpec> messages();

        void handlerMessage(Message message);
    }

    /**
     * One event class a binder takes: on the main thread or the posting one; inline (sync) or
     * queued; after delayMs.
     */
    public static class MessageSpec {
        public final Class<?> eventClass;
        public final boolean mainThread;
        public final boolean sync;
        public final long delayMs;

        public MessageSpec(Class<?> eventClass, boolean mainThread, boolean sync, long delayMs) {
            this.eventClass = eventClass;
            this.mainThread = mainThread;
            this.sync = sync;
            this.delayMs = delayMs;
        }
    }

    private final Map<Object, List<MessageBinder>> binders = new IdentityHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Binds the target through the binder of its class and of each superclass that has one; a
     * target without any binder, or already registered, is left as it is.
     */
    public synchronized void register(Object target) {
        if (target == null || binders.containsKey(target)) {
            return;
        }
        List<MessageBinder> list = new ArrayList<>();
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            MessageBinder binder = createBinder(c, target);
            if (binder != null) {
                list.add(binder);
            }
        }
        if (!list.isEmpty()) {
            binders.put(target, list);
        }
    }

    public synchronized void unregister(Object target) {
        if (target != null) {
            binders.remove(target);
        }
    }

    public void post(Object event) {
        if (event == null) {
            return;
        }
        List<Map.Entry<MessageBinder, MessageSpec>> targets = new ArrayList<>();
        synchronized (this) {
            for (List<MessageBinder> list : binders.values()) {
                for (MessageBinder binder : list) {
                    for (MessageSpec spec : binder.messages()) {
                        if (spec.eventClass.isInstance(event)) {
                            targets.add(new java.util.AbstractMap.SimpleEntry<>(binder, spec));
                            break;
                        }
                    }
                }
            }
        }
        for (Map.Entry<MessageBinder, MessageSpec> entry : targets) {
            deliver(entry.getKey(), entry.getValue(), event);
        }
    }

    private void deliver(final MessageBinder binder, MessageSpec spec, final Object event) {
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        Runnable call = new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.obj = event;
                binder.handlerMessage(message);
            }
        };
        if (spec.sync && spec.delayMs <= 0 && (onMain || !spec.mainThread)) {
            call.run();
        } else if (spec.mainThread) {
            mainHandler.postDelayed(call, spec.delayMs);
        } else if (Looper.myLooper() != null) {
            new Handler(Looper.myLooper()).postDelayed(call, spec.delayMs);
        } else {
            call.run();
        }
    }

    private MessageBinder createBinder(Class<?> c, Object target) {
        try {
            Class<?> binderClass = Class.forName(c.getName() + "$$SlyBinder", true, c.getClassLoader());
            for (Constructor<?> constructor : binderClass.getDeclaredConstructors()) {
                if (constructor.getParameterTypes().length == 2) {
                    constructor.setAccessible(true);
                    return (MessageBinder) constructor.newInstance(target, this);
                }
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(TAG, "cannot bind " + c.getName(), e);
        }
        return null;
    }
}
