/*
 * Checks MersenneTwister against a known first output for seed 5489, restarting on reseed, integer
 * and double ranges, and the mean and variance of its Gaussian draws.
 */
package com.taldarix.random

import kotlin.math.abs
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class MersenneTwisterTest {
    @Test
    fun givesTheMt19937SequenceAndRestartsOnSetSeed() {
        val random = MersenneTwister(5489)
        assertEquals(-3417744637804241162L, random.nextLong())
        val next = random.nextDouble()
        // Reseeding must restart the whole stream, so the long and the double that follows it both
        // repeat.
        random.setSeed(5489)
        assertEquals(-3417744637804241162L, random.nextLong())
        assertEquals(next, random.nextDouble())
    }

    @Test
    fun drawsInRangeAndRefusesNonPositiveBounds() {
        val random = MersenneTwister(42)
        // 8 takes the power-of-two branch, 10 the rejection loop.
        for (n in listOf(8, 10)) {
            val seen = List(2000) { random.nextInt(n) }
            assertTrue(seen.all { it in 0 until n })
            // Every value from 0 until n should appear in 2000 draws, which catches a range that
            // is too narrow.
            assertEquals(n, seen.toSet().size)
        }
        assertTrue(List(2000) { random.nextDouble() }.all { it >= 0.0 && it < 1.0 })
        // A bound of 0 must be rejected rather than answered with a value.
        assertFailsWith<IllegalArgumentException> { random.nextInt(0) }
    }

    @Test
    fun gaussianIsStandardNormal() {
        val random = MersenneTwister(7)
        val values = List(20000) { random.nextGaussian() }
        val mean = values.average()
        val variance = values.sumOf { (it - mean) * (it - mean) } / values.size
        assertTrue(abs(mean) < 0.05, "mean $mean")
        // Over 20000 draws, the mean must lie within 0.05 of 0 and the variance within 0.05 of 1.
        assertTrue(abs(variance - 1.0) < 0.05, "variance $variance")
    }
}
