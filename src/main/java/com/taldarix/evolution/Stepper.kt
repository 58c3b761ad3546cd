package com.taldarix.evolution

import co.touchlab.kermit.Logger

/**
 * A class that performs operations on a synchronized set of Evolvers. The
 * processing schedule of this implementation is: stepSize + 1 generations. The
 * general algorithm for processing is the following:
 *
 * generation = 0;
 *
 * while generation <= stepSize, and not converged do for each registered
 * Evolver: do following methods in order:  startEvaluation();
 * evaluateGeneration(); finishEvaluation(); selectSurvivors(); reportGeneration();
 *
 * if  NOT converged then for each registered Evolver: do following methods:
 * notifyListener(); breedGeneration();
 *
 * for each registered Evolver: finishRun();
 *
 */
class Stepper {
    private val stages: MutableList<Evolver> = ArrayList()

    /**
     * The number of evolution steps to take before exiting
     */
    private var stepSize: Double = 1.0

    /**
     * The index of the current generation.
     */
    var generation: Double = 0.0
        private set

    /**
     * Generates logging messages every generation if true.
     */
    var verbose: Boolean = false

    /**
     * Indicates that the evolution has reached its target.
     */
    private var converged: Boolean = false

    /**
     * While true, the run loop waits before advancing the generation.
     */
    @Volatile
    var isPaused: Boolean = false

    /**
     * When true, the run loop terminates before the next generation.
     */
    @Volatile
    var stopRequested = false

    /**
     * Defines the finite number of generations, limiting "run-forever"
     * processing.
     *
     * @param stepSize int
     */
    fun setStepSize(stepSize: Int) {
       // Generations run from the current generation up to stepSize inclusive, so a value of 10
       // from generation 0 runs 11 generations.
       this.stepSize = stepSize.toDouble()
    }

    /**
     * Add an Evolver to the Stepper.
     *
     * @param stage Evolver
     */
    fun addStage(stage: Evolver) {
        // Duplicates by equals are ignored, so a stage is never registered or given this stepper
        // twice.
        if (!stages.contains(stage)) {
            stages.add(stage)
            stage.stepper = this
        }
    }

    /**
     * Initialize Evolvers from engine state.
     */
    fun initializeStages() {
        for (stage in stages) {
            stage.initialize()
        }
    }

    fun run() {
        // This is reset on entry, so a stop requested before run() starts has no effect.
        stopRequested = false

        try {
            // set up populations
            initializeStages()
            // Resumes from the last generation reached by a previous run.
            var step = generation
            while (step <= stepSize && !stopRequested) {
                while (isPaused && !stopRequested)
                    // Polls every 50 ms until the run is unpaused or stopped.
                    pause(50)
                if (stopRequested) break
                generation = step
                if (verbose) {
                    LOG.i { "Generation: $generation" }
                }
                advanceGeneration()
                if (converged) {
                    break
                }
                step++
            }
        } finally {
            // Runs in finally, so finishRun is called for every stage even after a stop,
            // convergence or exception.
            for (stage in stages) {
                stage.finishRun()
            }
        }
    }

    /**
     * Basic, serial evolution step. This multi-stage mechanism allows operations on Populations to
     * be sequenced within a generation such that Populations in other Evolvers are in a known state
     * before taking action.
     */
    fun advanceGeneration() {
        // Each phase runs on every stage before the next phase starts, so stages can rely on each
        // other's state.
        converged = false
        for (stage in stages) {
            stage.startEvaluation()
        }

        for (stage in stages) {
            stage.evaluateGeneration()
        }
        // test for convergence
        for (stage in stages) {
            stage.finishEvaluation()
            // Any one stage converging ends the whole run.
            if (stage.converged) {
                converged = true
            }
        }
        for (stage in stages) {
            stage.selectSurvivors()
        }
        for (stage in stages) {
            stage.reportGeneration()
        }
        // After convergence, survivor selection and reporting still run for this generation, but
        // listeners and breedGeneration do not.
        if (converged) {
            return
        }
        // now notify listeners
        for (stage in stages) {
            stage.notifyListener()
        }
        // create a new generation of individuals
        for (stage in stages) {
            stage.breedGeneration()
        }
    }

    companion object {
        private val LOG = Logger.withTag("Stepper")
    }
}
