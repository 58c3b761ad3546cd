package com.taldarix.evolution

/**
 * Root value interface for known types in the evolution framework.
 */
sealed interface Score {

    /**
     * Scalar constituent of alleles.
     */
    class Value(val value: Double): Score {
        override fun toString(): String {
            return "D(v=$value)"
        }

        override fun hashCode(): Int {
            return value.hashCode()
        }

        /**
         * Equality uses compareTo, so NaN equals NaN and 0.0 differs from -0.0, matching the
         * bit-based Double hashCode.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Value) {
                return false
            }
            if (value.compareTo(other.value) != 0) {
                return false
            }
            return true
        }
    }
}
