package com.taldarix.evolution

/**
 * An observer of the populations.
 */
abstract class PopulationObserver {
    /**
     * Invoked when something of interest happens to the populations.
     * 
     * @param pops
     *            the list of populations involved.
     */
    abstract fun update(pops: List<Population>)
}
