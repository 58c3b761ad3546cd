package com.taldarix.evolution

/** Select an individual for recombination.
 *
 * Individual selection methods are all derived from the Selector interface.
 */
interface Selector {
    /**
     * The breeder calls this twice per child pair, once for each parent.
     */
    fun select(population: Population) : Individual
}
