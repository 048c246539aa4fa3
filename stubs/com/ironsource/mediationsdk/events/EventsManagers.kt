// Stand-in for ironSource's event managers, which no registry here serves: each keeps a started
// event thread in the field mEventThread of its superclass, which AdManager quits.
package com.ironsource.mediationsdk.events

import android.os.HandlerThread

abstract class BaseEventsManager {
    private val mEventThread = HandlerThread(javaClass.simpleName).apply { start() }
}

class RewardedVideoEventsManager : BaseEventsManager() {
    companion object {
        private val instance = RewardedVideoEventsManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

class InterstitialEventsManager : BaseEventsManager() {
    companion object {
        private val instance = InterstitialEventsManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
