package com.taldarix.evolution

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

internal object PopulationEvaluator {

    /**
     * Evaluate the population [pop]. This means calling the given [eval]'s
     * methods onIndividual and onIndividualDone for each individual in the population
     * that is not marked yet, or for all of them if the population always evaluates.
     * The work is split into up to [threads] chunks that run on [executor].
     * Evaluation marks the individuals so as to prevent accidental multiple
     * evaluations.
     *
     * @param pop the population to evaluate.
     * @param eval the evaluation function to use.
     * @param executor executor to use for parallel evaluation.
     * @param threads number of threads to use for parallel evaluation.
     */
    fun evaluate(
        pop: Population,
        eval: Listener,
        executor: ExecutorService,
        threads: Int
    ) {
        pop.converged = false
        // Already marked individuals are skipped unless the population always evaluates.
        val individuals = pop.individuals.filter { !(it.isMarked && !pop.alwaysEvaluate) }
        if (individuals.isEmpty()) {
            // Nothing to do; converged stays false.
            pop.evaluationCount = 0
            return
        }

        // Clamped to between 1 and the individual count; one worker runs on the calling thread
        // without the executor.
        val workerCount = threads.coerceAtLeast(1).coerceAtMost(individuals.size)
        if (workerCount == 1) {
            for (i in individuals) {
                evaluateIndividual(eval, i)
            }
        } else {
            val tasks = ArrayList<Callable<Unit>>(workerCount)
            // Ceiling division: 10 individuals and 4 workers give chunkSize 3 and chunks of 3, 3,
            // 3, 1.
            val chunkSize = (individuals.size + workerCount - 1) / workerCount
            for (start in 0 until individuals.size step chunkSize) {
                val chunk = individuals.subList(start, minOf(start + chunkSize, individuals.size))
                tasks += Callable { evaluateChunk(chunk, eval) }
            }

            var failure: Throwable? = null
            // invokeAll blocks until every chunk finishes, so no failure is rethrown while other
            // chunks are still running.
            val futures = executor.invokeAll(tasks)
            for (future in futures) {
                try {
                    future.get()
                } catch (e: ExecutionException) {
                    // Only the first failure is kept; later ones are dropped.
                    if (failure == null) {
                        failure = e.cause ?: e
                    }
                } catch (interrupted: InterruptedException) {
                    // Restores the interrupt flag before rethrowing so callers can still see it.
                    Thread.currentThread().interrupt()
                    throw RuntimeException("Parallel evaluation interrupted", interrupted)
                }
            }

            if (failure != null) {
                throw RuntimeException("Parallel evaluation failed", failure)
            }
        }

        pop.evaluationCount = individuals.size
        pop.converged = pop.individuals.any { it.evaluated }
    }

    private fun evaluateIndividual(eval: Listener, i: Individual) {
        // marked is set only after both callbacks return, so a failing callback leaves the
        // individual unmarked.
        eval.onIndividual(i)
        eval.onIndividualDone(i)
        i.isMarked = true
    }

    fun createExecutor(threads: Int): ExecutorService {
        val counter = AtomicInteger(0)
        return Executors.newFixedThreadPool(threads.coerceAtLeast(1)) { task ->
            Thread(task, "kevolve-eval-${counter.incrementAndGet()}").apply {
                // Daemon threads do not keep the JVM alive if the pool is never shut down.
                isDaemon = true
            }
        }
    }

    private fun evaluateChunk(chunk: List<Individual>, eval: Listener) {
        for (individual in chunk) {
            evaluateIndividual(eval, individual)
        }
    }

}
