package com.taldarix.evolution

/**
 * Invoke pause with the given time
 *
 * @param t time to sleep in milliseconds
 */
fun pause(t: Long) {
    // Throws InterruptedException if the thread is interrupted while sleeping.
    Thread.sleep(t)
}
