package com.taldarix.evolution

/**
 * Something that can modify the genome of [Individual]s.
 */
interface Mutator {
    /**
     * Perform mutation on the indiviual, according to the specific implementation of the mutator.
     * 
     * @param indiv the individual to mutate, must not be null.
     */
    fun mutate(indiv: Individual)
}
