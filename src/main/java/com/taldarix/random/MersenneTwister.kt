package com.taldarix.random

import java.util.concurrent.atomic.AtomicLong
import kotlin.math.ln
import kotlin.math.sqrt
import kotlin.time.TimeSource

/**
 * A Mersenne Twister MT19937 random number generator. Requires 2.5k of state
 * but offers a long period (2^19937 - 1).
 */
class MersenneTwister(
    seed: Long = generateSeed()
) : RandomSource {
    // generator state
    private var state: IntArray
    /**
     * Overwritten by setSeed, which leaves index at N so the first nextInt32 call regenerates the
     * state.
     */
    private var index = N + 1
    private var mag01: IntArray
    private var nextGaussianValue = 0.0
    private var haveNextGaussian = false

    init {
        state = IntArray(N)
        mag01 = intArrayOf(0, MATRIX_CONSTANT)
        setSeed(seed)
    }

    /**
     * Sets seed for the generator. Only the lower 32 bits of the seed are used.
     */
    fun setSeed(seed: Long) {
        // A cached second Gaussian belongs to the old sequence, so reseeding must drop it.
        haveNextGaussian = false
        state = IntArray(N)
        mag01 = intArrayOf(0, MATRIX_CONSTANT)
        // Only the lower 32 bits are kept, so seeds that differ only in the upper half give the
        // same sequence.
        state[0] = (seed and 0xffffffffL).toInt()
        index = 1
        while (index < N) {
            // Int multiplication wraps modulo 2^32, which gives the unsigned 32-bit arithmetic
            // this recurrence relies on.
            state[index] = 1812433253 * (state[index - 1] xor (state[index - 1] ushr 30)) + index
            index++
        }
    }

    /**
     * Regenerates the state vector.
     */
    private fun regenerateState() {
        val state = this.state
        val mag01 = this.mag01
        var i = 0
        var tempVal: Int
        // The work is split into three loops so that i + M never indexes past N. The second loop
        // wraps with i + M - N, and the last element pairs with state[0].
        while (i < N - M) {
            tempVal = (state[i] and 0x80000000.toInt()) or (state[i + 1] and 0x7fffffff)
            // mag01 picks 0 or MATRIX_CONSTANT from the low bit without a branch.
            state[i] = state[i + M] xor (tempVal ushr 1) xor mag01[tempVal and 0x00000001]
            i++
        }
        while (i < N - 1) {
            tempVal = (state[i] and 0x80000000.toInt()) or (state[i + 1] and 0x7fffffff)
            state[i] = state[i + (M - N)] xor (tempVal ushr 1) xor mag01[tempVal and 0x00000001]
            i++
        }
        tempVal = (state[N - 1] and 0x80000000.toInt()) or (state[0] and 0x7fffffff)
        state[N - 1] = state[M - 1] xor (tempVal ushr 1) xor mag01[tempVal and 0x00000001]
        index = 0
    }

    /**
     * Generates the next integer in the sequence.
     */
    private fun nextInt32(): Int {
        if (index >= N) {
            // generate N ints in one 'block'
            regenerateState()
        }

        var tempVal = state[index++]

        //perform tempering
        tempVal = tempVal xor (tempVal ushr 11)
        tempVal = tempVal xor ((tempVal shl 7) and TEMPERING_MASK_B)
        tempVal = tempVal xor ((tempVal shl 15) and TEMPERING_MASK_C)
        return tempVal xor (tempVal ushr 18)
    }

    /**
     * Returns a pseudo-random, uniformly distributed int value in [0, n).
     */

    override fun nextInt(n: Int): Int {
        require(n > 0) { "n must be positive, got: $n" }

        // For n > 0 this is true only for powers of two. The top bits are then used directly, e.g.
        // n = 8 keeps the top 3 of 31 bits.
        if(n and (-n) == n) {  // i.e., n is a power of 2
            return ((n.toLong() * (nextInt32() ushr 1)) shr 31).toInt()
        }

        var tempVal: Int
        var returnVal: Int
        do {
            tempVal = nextInt32() ushr 1
            returnVal = tempVal % n
        } while (tempVal - returnVal + (n - 1) < 0)
        return returnVal
    }

    override fun nextLong(): Long {
        return (nextInt32().toLong() shl 32) + nextInt32()
    }

    /**
     * Joins 26 and 27 random bits into a 53-bit integer divided by 2^53, so the result is in [0.0,
     * 1.0). The largest value is (2^53 - 1) / 2^53.
     */
    override fun nextDouble(): Double {
        /*
         * weird mathematical manipulation to use combine 32-bit,
         * integer equivalents in order to form a 64-bit double
         */
        return (((nextInt32() ushr 6).toLong() shl 27) + (nextInt32() ushr 5)) / (1L shl 53).toDouble()
    }

    /**
     * Generates a normally distributed random number with mean 0.0 and standard deviation of 1.0.
     *
     */
    override fun nextGaussian(): Double {
        // Values come in pairs, so the second one from the previous call is returned before
        // drawing more.
        if (haveNextGaussian) {
            haveNextGaussian = false
            return nextGaussianValue
        }

        var firstVal: Double
        var secondVal: Double
        var sum: Double
        do {
            // two uniform samples in [-1.0, 1.0), rejected unless they lie inside the unit circle
            firstVal = 2.0 * ((((nextInt32() ushr 6).toLong() shl 27) + (nextInt32() ushr 5)) / (1L shl 53).toDouble()) - 1.0
            secondVal = 2.0 * ((((nextInt32() ushr 6).toLong() shl 27) + (nextInt32() ushr 5)) / (1L shl 53).toDouble()) - 1.0

            sum = firstVal * firstVal + secondVal * secondVal
        } while (sum >= 1.0 || sum == 0.0)

        // Polar method. A sum of 0.0 is rejected above because ln(0) would be negative infinity.
        val multiplier = sqrt(-2.0 * ln(sum) / sum)
        nextGaussianValue = secondVal * multiplier
        haveNextGaussian = true

        return firstVal * multiplier
    }

    companion object {
        private val instanceCounter = AtomicLong(0L)

        private val startTime = TimeSource.Monotonic.markNow()

        private const val N = 624

        private const val M = 397

        private const val MATRIX_CONSTANT = -0x66f74f21

        private const val TEMPERING_MASK_B = -0x62d3a980

        private const val TEMPERING_MASK_C = -0x103a0000

        /**
         * Derives a seed from the elapsed time and a global instance counter.
         */
        private fun generateSeed(): Long {
            val instanceNumber = instanceCounter.addAndGet(1)
            val now = startTime.elapsedNow()
            // Multiplying the counter by an odd constant is one-to-one modulo 2^32. Instances
            // created at the same elapsed time still get different lower 32 bits, which are what
            // setSeed keeps.
            return now.inWholeNanoseconds xor (instanceNumber * -0x61C8864680B583EBL)
        }
    }
}
