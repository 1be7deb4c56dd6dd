package com.selmetix.messagechannel.util;

/**
 * ThreadType:执行subscriber的线程模式，有5种，
 * POSTING - 同一线程执行订阅方法，
 * MAIN - UI线程执行订阅方法，
 * MAIN_ORDERED - UI线程异步执行订阅方法，
 * BACKGROUND - 后台线程里执行订阅方法，
 * ASYNC - 另起线程执行订阅方法
 */
public enum ThreadType {
    /**
     * Subscriber will be called in the same thread posted the event.
     */
    POSTING,

    /**
     * Subscriber will be called in Android's main thread (sometimes referred to as UI thread).
     * If the posting thread is the main thread, subscriber methods will be called directly,
     * blocking the posting thread. Otherwise the event is queued for delivery (non-blocking).
     */
    MAIN,

    /**
     * Subscriber will be called in Android's main thread (sometimes referred to as UI thread).
     * The event is always queued for delivery. This ensures that the post call is non-blocking.
     */
    MAIN_ORDERED,

    /**
     * Subscriber will be called in a background thread. If posting thread is not the main thread, subscriber methods
     * will be called in the posting thread. Subscribers using this mode should try to
     * return quickly to avoid blocking the background thread.
     */
    BACKGROUND,

    /**
     * Event handler methods are called in a separate thread. This is always independent from the posting thread and the
     * main thread. Posting events never wait for subscriber methods using this mode. Subscriber methods should use this
     * mode if their execution might take some time, e.g. for network access. Avoid triggering a large number of long
     * running asynchronous subscriber methods at the same time to limit the number of concurrent threads.
     */
    ASYNC
}
