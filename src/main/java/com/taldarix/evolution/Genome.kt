package com.taldarix.evolution

/**
 * Interface for genomic encoding of individuals in a population.
 */
interface Genome {
    /**
     * @return size of the genome
     */
    val size: Int
    /**
     * Restores the genome to an initial state.
     */
    fun reset()

    /**
     * @return a copy of this genome
     */
    fun copy(): Genome
}
