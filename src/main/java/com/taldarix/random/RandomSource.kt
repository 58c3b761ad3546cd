package com.taldarix.random

/**
 * Interface for random number sources.
 */
interface RandomSource {
    /**
     * Returns the next pseudorandom, Long value.
     */
    fun nextLong(): Long

    /**
     * Returns the next random number between 0.0 and 1.0.
     */
    fun nextDouble(): Double

    /**
     * Returns the next Gaussian distributed random number.
     */
    fun nextGaussian(): Double
    
    /**
     * Returns the next random integer in [0 - n).
     */
    fun nextInt(n: Int): Int
}
