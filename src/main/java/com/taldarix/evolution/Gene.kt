package com.taldarix.evolution

/**
 * Interface for gene operations used in evolutionary algorithms.
 */
interface Gene<T> {
    /**
     * Get new allele value score.
     */
    fun create(): Score

    /**
     * Mutate allele value using this gene's mutation mechanism.
     */
    fun mutate(candidate: Score): Score
}
