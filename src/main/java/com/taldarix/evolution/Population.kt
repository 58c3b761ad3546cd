/*
 * Keeps one generation of individuals with a separate elite list, evaluates them through a
 * Listener and carries the best forward. Adding or setting an individual makes this population its
 * owner. advanceGeneration merges the elites back in, sorts by the first objective, copies the
 * first numElites as new elites and trims the list to its earlier size.
 */
package com.taldarix.evolution

import co.touchlab.kermit.Logger

open class Population(val prototype: Individual) {
    companion object {
        private val logger = Logger.withTag("Population")
    }

    inner class FitnessComparator : Comparator<Individual> {
        override fun compare(i1: Individual, i2: Individual): Int {
            // Descending: the higher accumulated fitness sorts first.
            return i2.accumulatedFitness.compareTo(i1.accumulatedFitness)
        }
    }

    inner class ObjectiveComparator(private val objectiveIndex: Int = 0) :
        Comparator<Individual> {
        override fun compare(i1: Individual, i2: Individual): Int {
            // Ascending: the lowest value of the chosen objective sorts first, so sortIndividuals
            // puts it at index 0.
            return i1.objective(objectiveIndex).compareTo(i2.objective(objectiveIndex))
        }
    }

    var alwaysEvaluate: Boolean = false

    var generation: Int = 0

    var modified: Boolean = false

    var numElites: Int = 0

    var evolver : Evolver? = null

    var individuals: MutableList<Individual> = mutableListOf()
        private set

    // elites are kept apart from the individuals list
    var elites: MutableList<Individual> = mutableListOf()
        private set

    var evaluationCount: Int = 0

    var converged: Boolean = false

    val size: Int
        get() = individuals.size

    fun addIndividual(i: Individual) {
        if (!individuals.contains(i)) {
            individuals.add(i)
            i.setOwner(this)
        }
    }

    /**
     * Replaces an existing slot without a duplicate check. The index must be below size, or the
     * list throws.
     */
    fun setIndividual(index: Int, individual: Individual) {
        individuals[index] = individual
        individual.setOwner(this)
    }

    fun insertIndividual(index: Int, individual: Individual) {
        if (!individuals.contains(individual)) {
            individuals.add(index, individual)
            individual.setOwner(this)
        }
    }

    fun getIndividual(index: Int): Individual = individuals[index]

    fun removeIndividual(index: Int) {
        if (0 <= index && index < individuals.size)
            individuals.removeAt(index)
    }

    fun clearIndividuals() {
        individuals.clear()
    }

    fun addElite(i: Individual) {
        if (!elites.contains(i)) {
            elites.add(i)
        }
    }

    fun addElites(elites: List<Individual>) {
        // Unlike addElite, this adds every item with no duplicate check.
        this.elites.addAll(elites)
    }

    fun clearElites() {
        elites.clear()
    }

    fun sortIndividuals() {
        individuals.sortWith(ObjectiveComparator())
    }

    fun evaluate(listener: Listener) {
        evaluateAll(listener)
    }

    private fun evaluateAll(listener: Listener) {
        evaluationCount = 0
        converged = false //yet

        for (i in individuals) {
            // Runs the listener when the individual is unmarked or alwaysEvaluate is true; marking
            // it makes later passes skip it. evaluationCount counts only these.
            if (!(i.isMarked && !alwaysEvaluate)) {
                listener.onIndividual(i)
                listener.onIndividualDone(i)
                i.isMarked = true
                evaluationCount += 1
            }
            // Checked for every individual, skipped or not, so one with evaluated set leaves
            // converged true.
            if (i.evaluated)
                converged = true
        }
    }


    open fun advanceGeneration() {
        val originalSize = individuals.size
        for (i in elites) {
            addIndividual(i)
        }
        sortIndividuals()
        clearElites()
        // Copies are taken after sorting, so the elites hold the lowest first-objective values of
        // the merged list; a numElites above that list's size throws.
        for (i in 0 until numElites) {
            val elite = individuals[i].copy()
            elites.add(elite)
        }
        // drop everything beyond the original size
        for (i in individuals.size - originalSize - 1 downTo 0) {
            // Removing from the highest index down keeps lower indices valid: with originalSize 10
            // and two elites merged, size is 12, i runs 1 then 0, removing 11 then 10.
            individuals.removeAt(originalSize + i)
        }

        if (elites.size != numElites) {
            logger.e { "Num elites " + elites.size + " is wrong" }
        }
        if (individuals.size != originalSize) {
            logger.e { "Population size " + individuals.size + " is wrong" }
        }

    }

    protected open fun createEmpty(): Population {
        return Population(prototype)
    }

    open fun copy(): Population {
        val result = createEmpty()
        result.generation = generation
        result.modified = modified
        result.numElites = numElites
        result.alwaysEvaluate = alwaysEvaluate
        result.evolver = evolver
        result.evaluationCount = evaluationCount
        result.converged = converged

        // The copy starts with empty lists: individuals are copied one by one below, elites are
        // not carried over, and evolver is shared.
        result.individuals = mutableListOf()
        result.elites = mutableListOf()

        for (i in individuals) {
            result.addIndividual(i.copy())
        }

        return result
    }

}
