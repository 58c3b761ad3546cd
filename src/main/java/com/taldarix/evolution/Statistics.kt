package com.taldarix.evolution

import co.touchlab.kermit.Logger

/**
 * Instances of this class are Observers of
 * Populations and collect usage data.
 */
open class Statistics {
    /**
     * Tells the collector that the statistics are to be collected from the
     * current state of the supplied Population.
     *
     * @param population
     * a Population of Individuals.
     */
    open fun record(population: Population) {}

    /**
     * record does nothing by default, so subclasses override it to collect data from each
     * population.
     */
    companion object {
        private val LOG = Logger.withTag("Statistics")
    }
}
