package com.taldarix.evolution

open class ElitistStep : Evolver() {

    /**
     * Initializes the first population with the first initializer and adds a
     * copy of it as a second population, if both a population and at least
     * one initializer are present.
     */
    override fun initialize() {

        // breedGeneration needs the second population that is added here.
        if (populations.isNotEmpty() && initializers.isNotEmpty()) {
            getInitializer(0).visit(getPopulation(0))
            // add a copy of the population as the second one
            addPopulation(getPopulation(0).copy())
        }
    }

    /**
     * Recombines the first population into the second one, swaps the two and
     * carries the elites of the previous population over.
     */
    override fun breedGeneration() {
        // Recombines into population 1 and then moves it to index 0, so the previous population
        // ends up at index 1, where its elites are read below.
        getBreeder(0).recombine(getPopulation(0), getPopulation(1))
        populations.add(0, populations.removeAt(1))
        // clear the elites
        getPopulation(0).clearElites()
        // now add the elites of the previous population
        getPopulation(0).addElites(getPopulation(1).elites)
    }

    /**
     * Advances the first population to the next generation if it has been
     * modified.
     */
    override fun selectSurvivors() {
        // update population generation counter
        if (getPopulation(0).modified) {
            // A new generation is counted only for a modified population.
            getPopulation(0).advanceGeneration()
        }
    }

    /**
     * Records statistics for the first population, if a statistics collector
     * is set.
     */
    override fun reportGeneration() {
        monitor?.record(getPopulation(0))
    }

    /**
     * Passes the first population to the first evaluator.
     */
    override fun startEvaluation() {
        getEvaluator(0).onPopulation(getPopulation(0))
    }

    /**
     * Hands the first evaluator to the first population and flags the step as
     * converged once the population has converged.
     */
    override fun evaluateGeneration() {
        val pop = getPopulation(0)
        pop.evaluate(getEvaluator(0))
        if (pop.converged) {
            // Stepper stops the run after this generation.
            converged = true
        }
    }

    /**
     * Tells the first evaluator that the first population is done.
     */
    override fun finishEvaluation() {
        getEvaluator(0).onPopulationDone(getPopulation(0))
    }
}
