package com.taldarix.evolution

import java.util.concurrent.ExecutorService

/**
 * A specific instance of an [ElitistStep] that evaluates individuals in parallel using a thread pool.
 *
 * @param threadCount the number of threads to use (defaults to available processors)
 */
open class ParallelRunner(
    private val threadCount: Int = Runtime.getRuntime().availableProcessors()
) : ElitistStep() {
    private var executor: ExecutorService? = null

    override fun initialize() {
        // Recreates the pool lazily, including after finishRun has shut it down.
        if (executor == null || executor!!.isShutdown) {
            executor = PopulationEvaluator.createExecutor(threadCount)
        }
        if (populations.isEmpty() || initializers.isEmpty()) return

        getPopulation(0).clearElites()
        getInitializer(0).visit(getPopulation(0))
        // Drops the previous copy at index 1 before appending a new copy of population 0.
        if (populations.size >= 2) populations.removeAt(1)
        addPopulation(getPopulation(0).copy())
    }

    override fun evaluateGeneration() {
        // Without a pool, evaluation falls back to the superclass.
        val pool = executor ?: run {
            super.evaluateGeneration()
            return
        }

        PopulationEvaluator.evaluate(getPopulation(0), getEvaluator(0), pool, threadCount)
        if (getPopulation(0).converged) {
            converged = true
        }
    }

    /**
     * Stops any running evaluation threads; the next initialize creates a fresh pool.
     */
    override fun finishRun() {
        executor?.shutdownNow()
        executor = null
    }
}
