/*
 * A Runnable whose run method does nothing at all.
 */
package com.fenraria.thirtydayabchallengefree

internal object OnPauseNoOpRunnable : Runnable {
    override fun run() {}
}
