package com.taldarix.evolution

/**
 * Operator that is applied to a Population.
 */
abstract class PopulationOperator {
    /**
     * Visits a Population.
     */
    abstract fun visit(population: Population)
}
