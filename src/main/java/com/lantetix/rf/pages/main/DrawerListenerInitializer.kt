package com.lantetix.rf.pages.main

// Creates the drawer listener used by MainFragment.
internal object DrawerListenerInitializer : (() -> MainFragment.DrawerListener) {
    /**
     * Builds a new listener on every call, so no instance is shared between callers.
     */
    override fun invoke(): MainFragment.DrawerListener {
        return MainFragment.DrawerListener()
    }
}
