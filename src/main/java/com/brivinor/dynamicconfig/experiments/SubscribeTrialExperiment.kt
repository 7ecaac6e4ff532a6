/*
 * Holds only an empty companion object and exposes no flag or function.
 */
package com.brivinor.dynamicconfig.experiments

class SubscribeTrialExperiment {
    companion object {

    }
}
