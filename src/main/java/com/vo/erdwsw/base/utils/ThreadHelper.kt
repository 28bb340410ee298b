package com.vo.erdwsw.base.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One shared pool for work that must leave the main thread, such as copying a video file.
 */
class ThreadHelper private constructor() {
    /**
     * Makes a new thread whenever none is idle, so tasks never wait in a queue.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }

    companion object {
        /**
         * lazy is synchronized by default, so every thread gets the same instance.
         */
        private val sharedHelper: ThreadHelper by lazy { ThreadHelper() }

        @JvmStatic
        fun getInstance(): ThreadHelper {
            return sharedHelper
        }
    }
}
