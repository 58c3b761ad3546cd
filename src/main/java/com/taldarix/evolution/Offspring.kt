package com.taldarix.evolution

/**
 * Convenient way to encapsulate child [Individual]s.
 */
data class Offspring(
    /** The first child */
    val child1: Individual,
    /** The second child */
    val child2: Individual
)
