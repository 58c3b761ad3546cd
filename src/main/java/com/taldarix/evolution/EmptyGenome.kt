package com.taldarix.evolution

/**
 * A Genome implementation that does nothing (minimal resource usage).
 */
internal object EmptyGenome : Genome {
    override val size = 0

    override fun reset() {
        // do nothing
    }

    /**
     * Holds no state, so the single instance can stand in for its own copy.
     */
    override fun copy(): Genome {
        return this
    }
}
