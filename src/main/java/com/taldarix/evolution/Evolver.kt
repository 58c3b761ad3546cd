/*
 * Holds the populations, initializers, breeders and evaluators of one run and leaves each step of
 * that run to subclasses through abstract hooks. Each add method keeps its list free of equal
 * duplicates. The index getters throw on an index out of range.
 */
package com.taldarix.evolution

abstract class Evolver {
    private val populations_ = mutableListOf<Population>()
    private val initializers_ = mutableListOf<PopulationOperator>()
    private val breeders_ = mutableListOf<Reproduction>()
    private val evaluators_ = mutableListOf<Listener>()
    var listener: PopulationObserver? = null
    var monitor: Statistics? = null
    var stepper: Stepper? = null
    var converged: Boolean = false

    fun getBreeder(index: Int) : Reproduction = breeders_[index]

    fun getInitializer(index: Int): PopulationOperator = initializers_[index]

    val initializers: List<PopulationOperator>
        get() = initializers_

    fun getPopulation(index: Int): Population = populations_[index]

    val populations: MutableList<Population>
        get() = populations_

    fun getEvaluator(index: Int): Listener = evaluators_[index]

    fun addBreeder(b: Reproduction) {
        if (!breeders_.contains(b)) {
            breeders_.add(b)
        }
    }

    fun addInitializer(initializer: PopulationOperator) {
        if (!initializers_.contains(initializer)) {
            initializers_.add(initializer)
        }
    }

    fun addPopulation(population: Population) {
        if (!populations_.contains(population)) {
            populations_.add(population)
            // Set only on first add; a population already in the list keeps whatever evolver it
            // had.
            population.evolver = this
        }
    }

    fun addEvaluator(e:Listener) {
        if (!evaluators_.contains(e)) {
            evaluators_.add(e)
        }
    }

    abstract fun initialize()
    abstract fun breedGeneration()
    abstract fun selectSurvivors()
    abstract fun reportGeneration()
    abstract fun startEvaluation()
    abstract fun evaluateGeneration()
    abstract fun finishEvaluation()

    open fun finishRun() { }

    /**
     * Does nothing while listener is null.
     */
    fun notifyListener() {
        listener?.update(populations_)
    }
}
